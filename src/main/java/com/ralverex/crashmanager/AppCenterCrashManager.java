/*
 * Starts App Center crash reporting when a splash creates it, then calls the splash's onDone once.
 * That happens when App Center answers whether the last session crashed, or when TIMEOUT_MS passes
 * first. attach must run before onCreate, because onCreate uses the stored activity and enabled
 * flag and finish runs the stored onDone. The same object is reused, so onCreate resets its state
 * for each new splash.
 */
package com.ralverex.crashmanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.ralverex.FriendsApplication;
import com.ralverex.LifecycleListener;
import com.ralverex.logging.Logger;

/**
 * Starts App Center crash reporting and tells the splash when it may go on: once App Center has
 * checked the last session, or when that takes longer than TIMEOUT_MS.
 */
public class AppCenterCrashManager extends CrashManagerBase implements LifecycleListener {
    static final long TIMEOUT_MS = 3000;

    private final Logger logger = Logger.forClass(AppCenterCrashManager.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper if no answer has come in time. timedOut is set before finish so that
     * finish logs the warning.
     */
    private final Runnable timeout = () -> {
        timedOut = true;
        finish();
    };

    private Activity activity;
    private boolean enabled;
    private Runnable onDone;
    private boolean done;
    private boolean timedOut;

    /**
     * Binds the one manager to the splash that is starting now.
     */
    void attach(final Activity activity, final boolean enabled, final Runnable onDone) {
        this.activity = activity;
        this.enabled = enabled;
        this.onDone = onDone;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        done = false;
        timedOut = false;
        // App Center is started once per process. A later splash reuses the configured SDK and
        // only changes the enabled flag.
        if (!AppCenter.isConfigured()) {
            AppCenter.start(activity.getApplication(), FriendsApplication.getInstance().getAppCenterSecret(), Crashes.class);
        }
        Crashes.setEnabled(enabled);

        handler.postDelayed(timeout, TIMEOUT_MS);
        Crashes.hasCrashedInLastSession().thenAccept(crashed -> {
            logger.info("hasCrashedInLastSession = " + crashed);
            finish();
        });
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * done makes finish run its body once per onCreate: whichever of the answer and the timeout
     * comes second returns here.
     */
    private void finish() {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        if (timedOut) {
            logger.warning("App Center did not answer in " + TIMEOUT_MS + " ms");
        }
        onDone.run();
    }
}
