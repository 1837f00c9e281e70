package com.ralverex.crashmanager;

import android.app.Activity;

import com.microsoft.appcenter.crashes.Crashes;

public class CrashManagerHolder {
    private static AppCenterCrashManager instance;

    /**
     * One crash manager serves the process; each splash binds it anew. enabled turns crash
     * reporting on or off, onDone runs once the manager lets startup go on.
     */
    public static AppCenterCrashManager getOrCreate(final Activity activity, final boolean enabled, final Runnable onDone) {
        // Created on the first call, then reused for the rest of the process.
        if (instance == null) {
            instance = new AppCenterCrashManager();
        }
        // Every call rebinds, so the latest splash's activity, flag and callback are the ones
        // used.
        instance.attach(activity, enabled, onDone);
        return instance;
    }

    /**
     * Sends a handled error report with this message.
     */
    public static void reportJavaException(final String message) {
        // The report carries the stack of this call, not of the place where the error arose.
        Crashes.trackError(new Exception(message));
    }
}
