/*
 * Checks two startup paths under Robolectric. With the default settings, the splash hands over to
 * MainActivity and finishes. With a custom storage path, a refused write permission brings a toast
 * and later a fresh permission request. CustomStorageApp moves the second test onto the permission
 * path through the @Config application.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralverex.bigfish.BigFishManager;
import com.ralverex.bigfishreplacer.PurchaseController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.s;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /** Saves on a custom storage path, which needs the write permission. */
    public static class CustomStorageApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // Set after super.onCreate so it overrides the resource value. Being non-empty, it
            // makes hasCustomStoragePath, and so needsStoragePermission, true.
            customStoragePath = new File(getCacheDir(), "custom").getAbsolutePath();
        }
    }

    @Test
    public void splashHandsOverToTheGameScreen() throws Exception {
        final ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, GameRunner.launcherIntent()).setup();
        // No permission is granted here, so under the default settings the splash has to move on
        // without one.
        final Intent next = GameRunner.awaitNextActivity(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        final MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertSame(game, Cocos2dxActivity.N());
        // The game screen is also expected to run with PurchaseController as the manager's
        // platform.
        assertTrue(BigFishManager.getInstance().getPlatform() instanceof PurchaseController);
    }

    @Config(application = CustomStorageApp.class)
    @Test
    public void refusedStoragePermissionShowsToastThenAsksAgain() {
        final SplashActivity splash =
                Robolectric.buildActivity(SplashActivity.class, GameRunner.launcherIntent()).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        final ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Rationale true is the platform's signal that the user refused without choosing not to be
        // asked again. That is the case in which the splash is expected to warn and ask once more.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(s.d), ShadowToast.getTextOfLatestToast());

        // Advancing the main looper by 3000 ms runs any delayed re-request the splash posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // A different request object means the splash asked for the permission again.
        assertNotSame(request, shadow.getLastRequestedPermission());
    }
}
