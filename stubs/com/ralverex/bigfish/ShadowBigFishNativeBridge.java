// Stand-in for the native game library (the Cocos2d-x game's .so), which can't run here: a
// Robolectric shadow of BigFishNativeBridge's native methods, listed in robolectric.properties.
// It keeps the game's purchased flag and logs each call.
package com.ralverex.bigfish;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BigFishNativeBridge.class)
public class ShadowBigFishNativeBridge {
    private static final String TAG = "NativeGame";
    private static boolean purchased;

    @Implementation
    protected static boolean nativeIsPurchased() {
        return purchased;
    }

    @Implementation
    protected static void nativeLogToConsole(String message) {
        Log.i(TAG, "console: " + message);
    }

    @Implementation
    protected static void nativeLogToConsoleOnly(String message) {
        Log.i(TAG, "console only: " + message);
    }

    @Implementation
    protected static void nativeOnPurchaseCompleted(String event) {
        Log.i(TAG, "onPurchaseCompleted(" + event + ")");
        purchased = true;
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String event) {
        Log.i(TAG, "onPurchaseFailed(" + event + ")");
        if ("ACTION_REVOKE_PURCHASE".equals(event)) {
            purchased = false;
        }
    }
}
