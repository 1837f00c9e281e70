/*
 * Robolectric tests that call the game's native bridge entry points on a started MainActivity and
 * check what they cause: analytics log lines, started activity intents, rating dialogs, window
 * flags, the text field and the Java log. Each test gets a new game from startGame(). The nested
 * application subclasses change one inherited flag after the base onCreate, and a test opts into
 * one through @Config(application = ...). Logged effects are read per tag through GameRunner.logs,
 * and effects posted to the main looper are run first through idle().
 */
package com.ralverex.bigfish;

import static com.ralverex.GameRunner.idle;
import static com.ralverex.GameRunner.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.MainActivity;
import com.ralverex.ShadowFlurryAgent;
import com.ralverex.logging.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFlurryAgent.class)
public class GameServicesTest {
    /**
     * Turns on the store flag inherited from FriendsApplication once the base onCreate has run, so
     * a test using this application starts the game with that flag set.
     */
    public static class AmazonApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            amazonStore = true;
        }
    }

    /**
     * Same pattern as AmazonApp, but it clears the review flag, which the rate test below expects
     * to silence the review request.
     */
    public static class NoReviewApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            reviewSupported = false;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        controller = GameRunner.startGame();
        game = controller.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call needs exactly one new
     * activity start since the last call; with none queued it returns null and getDataString
     * throws.
     */
    private String openedAddress() {
        return shadowOf(game).getNextStartedActivity().getDataString();
    }

    /**
     * GAME_HINT_REQUEST is reported but missing from the expected list, so the exact-list
     * assertion also checks that it never reaches analytics. The unknown id 99 leaves no analytics
     * line, only a bridge log. The calls that take an extra value send it as param1.
     */
    @Test
    public void eventsReachAnalyticsByName() {
        BigFishNativeBridge.ReportEvent(BigFishEvent.MAIN_MENU_SHOWN.id);
        BigFishNativeBridge.ReportEvent(BigFishEvent.GAME_HINT_REQUEST.id);
        BigFishNativeBridge.ReportEvent(99);
        BigFishNativeBridge.ReportEventWithID(BigFishEvent.GAME_COMPLETED.id, "7");
        BigFishNativeBridge.ReportCustomEvent("EVENT_SHOP", "footer");
        assertEquals(List.of("logEvent MAIN_MENU_SHOWN", "logEvent GAME_COMPLETED {param1=7}",
                "logEvent EVENT_SHOP {param1=footer}"), logs("Analytics"));
        assertTrue(logs("BigFishNativeBridge").contains("ReportEvent doesn't exists with id = 99"));
    }

    /**
     * Without the Play Store, the review flow fails under Robolectric; idle() runs the queued
     * callback so its failure line is logged before the check.
     */
    @Test
    public void rateAsksPlayForAReviewWhichFailsWithoutPlayStore() {
        BigFishNativeBridge.OnRateTriggered();
        idle();
        assertEquals(List.of("requestReviewFlow end fail"), logs("GooglePlatformHelper"));
    }

    @Config(application = NoReviewApp.class)
    @Test
    public void rateDoesNothingWhereReviewIsOff() {
        BigFishNativeBridge.OnRateTriggered();
        idle();
        assertTrue(logs("GooglePlatformHelper").isEmpty());
    }

    /**
     * The neutral button only dismisses the dialog, so the next trigger builds a new dialog. The
     * negative button stores dontshowagain in the apprater preferences, and after that a trigger
     * shows nothing.
     */
    @Config(application = AmazonApp.class)
    @Test
    public void amazonRateDialogComesBackUntilAnswered() {
        BigFishNativeBridge.OnRateTriggered();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());

        BigFishNativeBridge.OnRateTriggered();
        final AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        BigFishNativeBridge.OnRateTriggered();
        // No new dialog was created, so getLatestDialog still returns the second dialog, which was
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("amzn://apps/android?s=com.example.developer", moreGames());
    }

    private String moreGames() {
        BigFishNativeBridge.OnMoreGamesPressed();
        return openedAddress();
    }

    /**
     * Each press must start one activity before openedAddress reads it, because reading removes
     * the queued intent.
     */
    @Test
    public void linksOpenTheirAddresses() {
        BigFishNativeBridge.OnPrivacyPolicyPressed();
        assertEquals("http://developer.example/privacy-policy/", openedAddress());
        BigFishNativeBridge.OnTermsOfUsePressed();
        assertEquals("http://developer.example/terms-and-conditions/", openedAddress());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", moreGames());
    }

    @Test
    public void gameInfoComesFromTheSettingsAndManifest() {
        assertFalse(BigFishNativeBridge.IsFullGame());
        assertFalse(BigFishNativeBridge.IsVersionAmazon());
        assertFalse(BigFishNativeBridge.IsDebugDefined());
        assertTrue(BigFishNativeBridge.IsEnabledCryptedSavefiles());
        assertEquals(0, BigFishNativeBridge.GetScriptPackingMode());
        assertEquals("1.2.0 (12)", BigFishNativeBridge.GetGameVersion());
        // The memory figure depends on the host, so only its sign is checked.
        assertTrue(BigFishNativeBridge.GetMemoryUsageInKb() >= 0);
        assertTrue(BigFishNativeBridge.IsInternetConnectionPresent());
        assertTrue(BigFishNativeBridge.IsCanShowNewsletterButton());
        assertFalse(BigFishNativeBridge.IsCanShowMainMenuRateButton());
    }

    @Test
    public void keyboardAndScreenFollowTheGame() {
        // These arguments cap the field at five characters and reject some input. Tracing "ab!c
        // d-efg" one character at a time: a and b are kept, ! is dropped, c is kept, the space is
        // dropped, d is kept, - is dropped, e is kept, and f and g exceed the cap. The result is
        // "abcde".
        BigFishNativeBridge.SetKeyboardProperties(5, true);
        final EditText editText = game.getGLSurfaceView().getCocos2dxEditText();
        for (char typed : "ab!c d-efg".toCharArray()) {
            editText.append(String.valueOf(typed));
        }
        assertEquals("abcde", editText.getText().toString());

        BigFishNativeBridge.PreventDeviceFromSleeping(true);
        // Masking with the flag checks only the keep-screen-on bit, whatever other window flags
        // are set.
        final int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, game.getWindow().getAttributes().flags & keepOn);
        BigFishNativeBridge.PreventDeviceFromSleeping(false);
        assertEquals(0, game.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void javaLogWaitsForTheGameScreenThenReachesTheConsoleInOrder() throws Exception {
        // Destroying the activity first means no game screen exists when the lines are logged. The
        // assertion below shows that they are held back and do not reach NativeGame yet.
        controller.pause().stop().destroy();
        Logger.logInfo("Test", "first");
        Logger.logWarning("Test", "second");
        idle();
        assertFalse(logs("NativeGame").stream().anyMatch(line -> line.endsWith("first")));

        // A new activity gives the held lines a screen to go to, and idle() lets them be
        // delivered.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        final List<String> console = logs("NativeGame");
        // Finding the index of the first line and then checking the line right after it shows the
        // two were delivered next to each other and in the order they were logged.
        final int first = console.indexOf(console.stream().filter(l -> l.endsWith("I/Test: first")).findFirst().get());
        assertTrue(console.get(first + 1).endsWith("W/Test: second"));
        // The same lines are also written to LogJava.txt under the data path, each ending in a
        // newline.
        final String file = Files.readString(new File(FriendsApplication.getDataPath(), "LogJava.txt").toPath());
        assertTrue(file.contains("I/Test: first\n"));
    }
}
