package com.ralverex.overlay;

import static com.ralverex.GameRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.GameRunner;
import com.ralverex.MainActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import org.cocos2dx.lib.q;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The game runs in landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LongOperationOverlayTest {
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        // Blocks until the game activity is handed back.
        game = GameRunner.startGame().get();
    }

    private View overlay() {
        return (View) game.findViewById(q.a).getParent();
    }

    /** Lets the 16 ms timer tick in real time, then runs what it handed to the UI thread. */
    private void tick(long fakeMs) throws InterruptedException {
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMs));
    }

    @Test
    public void overlayShowsAnimatesAndHidesAfterItsFade() throws Exception {
        BigFishNativeBridge.ShowLongOperationUI();
        idle();
        assertSame(game.S(), overlay().getParent());
        assertEquals(View.VISIBLE, overlay().getVisibility());
        final ImageView panel = game.findViewById(q.a);
        assertNotNull(panel.getDrawable());
        final FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // Equal left and right margins mean the panel is centred, within a pixel for rounding.
        assertEquals(overlay().getWidth(), 2 * placed.leftMargin + placed.width, 1);

        final ImageView spinner = game.findViewById(q.b);
        tick(0);
        final Drawable firstFrame = spinner.getDrawable();
        assertNotNull(firstFrame);
        // The fake clock moves 150 ms so a new frame is due; the second tick runs it.
        tick(150);
        tick(0);
        assertNotSame(firstFrame, spinner.getDrawable());

        BigFishNativeBridge.HideLongOperationUI();
        // Hiding fades out first, so the overlay is still visible right after the call.
        assertEquals(View.VISIBLE, overlay().getVisibility());
        // 400 ms covers the whole fade; after it the overlay is gone with alpha near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, overlay().getVisibility());
        assertEquals(0f, overlay().getAlpha(), 0.01f);
    }

    @Test
    public void showDuringTheFadeOutWins() {
        BigFishNativeBridge.ShowLongOperationUI();
        idle();
        BigFishNativeBridge.HideLongOperationUI();
        // This show arrives mid-fade and must cancel the pending hide.
        BigFishNativeBridge.ShowLongOperationUI();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertEquals(1f, overlay().getAlpha(), 0.01f);
        assertTrue(game.Q().isShowing());
    }
}
