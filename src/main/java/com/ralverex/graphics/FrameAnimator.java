package com.ralverex.graphics;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the frames in turn in one view. nextFrame is called on every tick and moves on only once
 * the frame delay has passed since the last change; the first call shows the first frame.
 */
public class FrameAnimator {
    private final ImageView view;
    private final List<Drawable> frames;
    private final int count;
    private final int delayMs;
    /**
     * -1 means nothing is shown yet, so the first call skips the delay check.
     */
    private int index = -1;
    private long shownAt;

    public FrameAnimator(ImageView view, List<Drawable> frames, int count, int delayMs) {
        this.view = view;
        this.frames = frames;
        this.count = count;
        this.delayMs = delayMs;
    }

    public void nextFrame() {
        // With no frames there is nothing to show. count must not exceed frames.size().
        if (count == 0) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        // uptimeMillis stops while the device sleeps, so sleep time does not count toward the
        // delay.
        if (index >= 0 && now - shownAt < delayMs) {
            return;
        }
        // Wraps around: with count 4, the indices run 0, 1, 2, 3, 0.
        index = (index + 1) % count;
        shownAt = now;
        view.setImageDrawable(frames.get(index));
    }
}
