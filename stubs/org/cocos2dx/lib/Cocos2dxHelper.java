// Stand-in for the Cocos2d-x engine's helper: the GL thread is the main looper here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return Cocos2dxActivity.N();
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The engine's openURL catches failures and returns false; this one throws instead.
     */
    public static void openURL(String url) {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
