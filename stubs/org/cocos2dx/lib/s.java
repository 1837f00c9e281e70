// Stand-in for the Cocos2d-x build's string resource holder, read by the project's code.
package org.cocos2dx.lib;

public final class s {
    public static final int a = R.string.a;
    public static final int b = R.string.b;
    public static final int c = R.string.c;
    public static final int d = R.string.d;
    public static final int e = R.string.e;
    public static final int f = R.string.f;
    public static final int g = R.string.g;
    public static final int h = R.string.h;
    public static final int i = R.string.i;
    public static final int j = R.string.j;
}
