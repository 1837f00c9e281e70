// Stand-in for the analytics agent's builder option (obfuscated b.b.a.f); the project passes only d.
package b.b.a;

public enum f {
    d
}
