package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Does the launcher's part: starts SplashActivity, grants storage if it asks, and runs the main
 * looper until the splash starts the next activity.
 */
public final class GameRunner {
    private GameRunner() {
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Grants the last permission request of the activity, as a user tapping Allow. */
    public static boolean grantRequestedPermissions(Activity activity) {
        // Only the latest request is granted; earlier ones stay unanswered.
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        // Granted in the shadow first, so later permission checks agree with the results passed
        // below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        final int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Called directly, as Android would after the dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs the main looper, with real time for App Center's thread, until the splash moves on. */
    public static Intent awaitNextActivity(Activity splash) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(splash);
        // 200 rounds of 50 ms looper time give 10 s, enough for the 3000 ms App Center timeout
        // after 60 rounds. The real sleeps add about 4 s in all.
        for (int i = 0; i < 200; i++) {
            final Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time, so App Center's own thread can answer.
            Thread.sleep(20);
        }
        throw new AssertionError("the splash started no activity");
    }

    /** From the launcher to the running game screen. */
    public static ActivityController<MainActivity> startGame() throws InterruptedException {
        final ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // Returns false when the splash asked for nothing, and startup goes on.
        grantRequestedPermissions(splash.get());
        final Intent next = awaitNextActivity(splash.get());
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the tasks that the game screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }


    /** The messages logged under a tag, oldest first. */
    public static List<String> logs(String tag) {
        // Only the message text; level and tag are dropped.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
