// Stand-in for the Cocos2d-x build's view id holder, read by the project's code.
package org.cocos2dx.lib;

public final class q {
    public static final int a = R.id.a;
    public static final int b = R.id.b;
}
