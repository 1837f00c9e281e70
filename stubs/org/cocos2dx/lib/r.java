// Stand-in for the Cocos2d-x build's layout holder, read by the project's code.
package org.cocos2dx.lib;

public final class r {
    public static final int c = R.layout.c;
}
