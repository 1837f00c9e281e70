package com.ralverex.overlay;

import com.ralverex.R;
import com.ralverex.graphics.ImageSize;

/**
 * The loading overlay: a panel with a spinner whose frames change every FRAME_DELAY_MS.
 */
public class LongOperationOverlay extends AnimationOverlay {
  /**
   * Ten frames a second.
   */
  private static final int FRAME_DELAY_MS = 100;

  public LongOperationOverlay() {
    firstFrameResId = R.drawable.overlay_panel;
  }

  @Override
  protected void onPrepareFrames() {
    framesResId = R.array.overlay_frames;
    // The frames' size on a 768-pixel-high screen
    scaledSize = new ImageSize(64, 64);
    frameScale = layoutMetrics.scale;
    frameDelay = FRAME_DELAY_MS;
  }

  /**
   * Shown under any condition.
   */
  @Override
  protected boolean canShow() {
    return true;
  }
}
