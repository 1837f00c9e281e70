package com.ralverex.bigfish;

import android.app.Activity;

import com.ralverex.bigfishreplacer.ReplacerBackend;
import com.ralverex.bigfishreplacer.ReplacerManager;

/**
 * Every factory method returns the replacer implementations; swap them here to change the backend.
 */
public class BigFishFactory {
    public static BigFishManager createManager(final Activity activity) {
        return new ReplacerManager(activity);
    }

    public static LifecycleActivity.LifecycleCallbacks createLifecycle(final Activity activity) {
        return new LifecycleActivity.LifecycleCallbacks(activity);
    }

    public static BigFishBackend createBackend() {
        return new ReplacerBackend();
    }
}
