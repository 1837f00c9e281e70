/*
 * Launch screen that waits for its permission base class to report readiness, starts a crash
 * manager, and opens the application's main activity once that manager calls back, then finishes
 * itself. Control runs through onPermissionsReady, initCrashManager, onCrashManagerDone,
 * scheduleMainActivity and startMainActivityDelayed in that order. The inherited
 * lifecycleListeners list is the shared state: initCrashManager adds the crash manager to it, and
 * scheduleMainActivity looks it up again to choose the delay.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.bigfishreplacer.BigFishServices;
import com.ralverex.crashmanager.AppCenterCrashManager;
import com.ralverex.crashmanager.CrashManagerHolder;
import com.ralverex.logging.Logger;
import com.ralverex.permission.StoragePermissionActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SplashActivity extends StoragePermissionActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private final Logger logger = Logger.forClass(SplashActivity.class);

    private final Handler handler = new Handler();


    /**
     * The result is not used here; the launch continues from onPermissionsReady.
     */
    @Override
    protected void onPermissionsResult(Permissions permissions) {
    }

    @Override
    protected void onPermissionsReady() {
        initCrashManager();
    }

    private void initCrashManager() {
        Cocos2dxActivity.d0(this);

        final LifecycleListener crashManager = CrashManagerHolder.getOrCreate(this, true, this::onCrashManagerDone);
        // Registered so scheduleMainActivity can find it by class later; the manager's own
        // onCreate is then called by hand with no saved state.
        lifecycleListeners.add(crashManager);

        crashManager.onCreate(null);
    }

    private void onCrashManagerDone() {
        scheduleMainActivity();
    }

    private void scheduleMainActivity() {
        final AppCenterCrashManager manager =
                lifecycleListeners.find(AppCenterCrashManager.class);

        // A timed-out manager launches at once, while any other waits 1000 ms on the handler
        // before the main activity opens.
        final long delay = manager.isTimedOut() ? 0 : 1000;
        startMainActivityDelayed(this, handler, delay);
    }

    /**
     * Static, so any activity can use it; a zero delay or a null handler runs the launch
     * synchronously on the caller's thread.
     */
    public static void startMainActivityDelayed(final Activity activity, final Handler handler, final long delay) {
        final Runnable runActivity = () -> {
            activity.startActivity(new Intent(activity, FriendsApplication.getInstance().getMainActivityClass()));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing keeps the splash out of the back stack.
            activity.finish();
            Logger.logInfo(TAG, "ShowMainActivity runActivity end");
        };

        if (delay > 0 && handler != null) {
            handler.postDelayed(runActivity, delay);
        } else {
            runActivity.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launch into an existing task closes this copy and returns before analytics
        // start.
        if (!isTaskRoot()) {
            finish();

            logger.warning("[Workaround] Ignore the activity started from icon!");
            return;
        }

        // The startup banner is logged only when no storage permission is needed or it was already
        // granted.
        if (!FriendsApplication.needsStoragePermission() || isPermissionGranted()) {
            logger.info("------------------------------------------------");
            logger.info("------------------------------------------------");
            logger.info("------------------------------------------------");
            logger.info("onCreate");
        }

        // Runs on every path but the early return above, which only a non-root task takes.
        BigFishServices.initAnalytics(this);
    }
}
