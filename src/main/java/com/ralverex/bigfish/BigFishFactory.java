/*
 * Chooses the concrete classes behind the bigfish types: BigFishServices as the manager, plain
 * no-op LifecycleCallbacks for LifecycleActivity, and SupportEmailController as the backend. Each
 * call returns a new object.
 */
package com.ralverex.bigfish;

import android.app.Activity;

import com.ralverex.bigfishreplacer.BigFishServices;
import com.ralverex.bigfishreplacer.SupportEmailController;

public class BigFishFactory {
    public static BigFishManager createManager(final Activity activity) {
        return new BigFishServices(activity);
    }

    public static LifecycleActivity.LifecycleCallbacks createLifecycle(final Activity activity) {
        return new LifecycleActivity.LifecycleCallbacks(activity);
    }

    public static BigFishBackend createBackend() {
        return new SupportEmailController();
    }
}
