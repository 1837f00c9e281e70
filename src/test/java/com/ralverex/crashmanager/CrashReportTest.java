/*
 * Robolectric tests of crash reporting through App Center, with network requests turned off and
 * verbose logging so App Center's own log lines can be checked. One test reports a handled error
 * and polls, because App Center works on its own thread. The other blocks that thread to drive the
 * crash manager's timeout and checks that its callback runs once, even when App Center answers
 * late.
 */
package com.ralverex.crashmanager;

import static com.ralverex.GameRunner.idle;
import static com.ralverex.GameRunner.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.MainActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** App Center runs offline here, with a secret of the test's own (the build has none). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportTest.ReportingApp.class)
public class CrashReportTest {
    public static class ReportingApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            appCenterSecret = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
        }
    }

    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        // Both settings must be in place before startGame, so that startup runs offline and writes
        // the verbose line the first test looks for.
        AppCenter.setNetworkRequestsAllowed(false);
        AppCenter.setLogLevel(Log.VERBOSE);
        game = GameRunner.startGame().get();
    }

    @Test
    public void luaCrashIsReportedAsAHandledError() throws Exception {
        BigFishNativeBridge.SaveJavaDummyException();
        // Polls for up to 100 × 20 ms = 2 s for a handledError line from App Center's thread, then
        // checks the exact persistence line.
        for (int i = 0; i < 100 && !logs("AppCenter").stream().anyMatch(l -> l.contains("handledError")); i++) {
            Thread.sleep(20);
        }
        assertTrue(logs("AppCenter").contains(
                "Storing a log to the Persistence database for log type handledError with flags=1"));
    }

    @Test
    public void crashManagerGoesOnOnceWhenAppCenterDoesNotAnswerInTime() throws Exception {
        // Finds App Center's looper thread by name among live threads; get() throws if that thread
        // was not started.
        final HandlerThread appCenterThread = (HandlerThread) Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("AppCenter.Looper")).findFirst().get();
        final CountDownLatch release = new CountDownLatch(1);
        // A task that waits on the latch holds the looper, so App Center cannot answer until
        // release.countDown().
        new Handler(appCenterThread.getLooper()).post(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        final AtomicInteger calls = new AtomicInteger();
        final AppCenterCrashManager manager = CrashManagerHolder.getOrCreate(game, true, calls::incrementAndGet);
        manager.onCreate(null);
        // Advancing the main looper by TIMEOUT_MS fires the timeout: the callback runs once and
        // the manager is marked timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppCenterCrashManager.TIMEOUT_MS));
        assertEquals(1, calls.get());
        assertTrue(manager.isTimedOut());

        // Releases the blocked thread and lets the late answer arrive. Then idle() runs anything
        // it posted, and the count must still be one.
        release.countDown();
        Thread.sleep(200);
        idle();
        assertEquals(1, calls.get());
    }
}
