/*
 * Runs the launch as a single Robolectric test. It builds SplashActivity from the launcher intent,
 * grants its storage request if there is one, and waits for the activity the splash starts. It
 * then builds that activity and prints its view tree to standard output. The next activity's class
 * is read from the intent, so the test follows whichever screen the splash chose.
 */
package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the host (Robolectric) launches the game as the launcher would and prints what
 * shows. Run with: mvn -B -q test -Dtest=StartGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        final ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, GameRunner.launcherIntent()).setup();
        System.out.println("[start] showing " + splash.get().getClass().getSimpleName());
        // Returns false when the splash asked for no permission, and then nothing is printed.
        if (GameRunner.grantRequestedPermissions(splash.get())) {
            System.out.println("[start] storage permission granted");
        }
        final Intent next = GameRunner.awaitNextActivity(splash.get());
        System.out.println("[start] splash started " + next.getComponent().getShortClassName()
                + ", splash finishing: " + splash.get().isFinishing());

        // The unchecked cast is needed because Class.forName returns Class<?>.
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> nextClass =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        final Activity game = Robolectric.buildActivity(nextClass, next).setup().get();
        // Runs the tasks posted during setup before the views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] showing " + game.getClass().getSimpleName() + ", its root view holds:");
        print(game.findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints one line per view, depth-first, with its class, size and a hidden marker, each level
     * indented two more spaces.
     */
    private static void print(View view, String indent) {
        System.out.println("[start] " + indent + view.getClass().getSimpleName()
                + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
