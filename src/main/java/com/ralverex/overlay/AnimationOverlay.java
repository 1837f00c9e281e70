/*
 * Shows an overlay that is inflated into a caller's container. It scales a first-frame bitmap to
 * the container's height, measured as if in landscape, and plays a frame animation in a second
 * image view on a 16 ms timer. The first show inflates the layout and waits for its first global
 * layout, because initFrames needs the measured size; only then does it load frames, apply the
 * stored visibility and draw the first tick. Subclasses supply canShow and onPrepareFrames, which
 * runs after measuring and before frame loading. Visibility changes fade alpha over 400 ms, and
 * hiding applies GONE only after the fade ends.
 */
package com.ralverex.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.graphics.FrameAnimator;
import com.ralverex.graphics.ImageSize;
import com.ralverex.graphics.ImageUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.q;
import org.cocos2dx.lib.r;

public abstract class AnimationOverlay implements OverlayController {
  /**
   * Filled by initFrames through measure; onPrepareFrames may then call computeOverlaySize and
   * computeFrameOffset, which depend on those results.
   */
  protected final LayoutMetrics layoutMetrics = new LayoutMetrics();
  private final Handler handler = new Handler();
  /**
   * firstFrameResId must be set before the first layout. The other frame settings are read only
   * after onPrepareFrames, so a subclass may set them there.
   */
  protected int firstFrameResId;
  protected int framesResId;
  protected float frameScale;
  protected int frameDelay;
  /**
   * scaledSize and offset are in 768-tall design units and are multiplied by layoutMetrics.scale,
   * and for the size also by layoutScale.
   */
  protected ImageSize scaledSize;
  protected ImageSize offset;
  protected float layoutScale;
  private FrameLayout overlayLayout;
  private ViewGroup container;
  private Activity activity;
  private ImageView firstImageView;
  private ImageView secondImageView;
  private Timer frameTimer;
  /**
   * visible is the requested state, and ready turns true in initFrames; until then
   * animateVisibility and tickFrame do nothing, so a request made early is applied after the first
   * layout.
   */
  private boolean visible;
  private boolean ready;
  private FrameAnimator frameAnimator;

  protected abstract void onPrepareFrames();

  protected AnimationOverlay() {}

  private boolean isLayoutVisible() {
    // firstImageView stays null until the first show, so it also tells whether the layout has been
    // inflated at all.
    return firstImageView != null && overlayLayout.getVisibility() == View.VISIBLE;
  }

  @Override
  public boolean isShowing() {
    return isLayoutVisible();
  }

  private void setVisibleState(boolean visible, boolean animated) {
    this.visible = visible;
    animateVisibility(animated);
  }

  @Override
  public void hide(boolean animated) {
    // When canShow returns false, hide and show are both no-ops.
    if (!canShow()) return;
    setVisibleState(false, animated);
  }

  @Override
  public void show(Activity activity, ViewGroup container, boolean animated) {
    if (!canShow()) return;
    // Inflation happens only on the first show, and the activity and container from later calls
    // are ignored.
    if (this.activity == null) {
      this.activity = activity;
      this.container = container;
      this.overlayLayout = (FrameLayout) activity.getLayoutInflater().inflate(r.c, null, false);
      this.container.addView(overlayLayout);
      firstImageView = overlayLayout.findViewById(q.a);
      secondImageView = overlayLayout.findViewById(q.b);
      // Kept visible so the layout gets measured and the global layout listener fires with real
      // sizes.
      overlayLayout.setVisibility(View.VISIBLE);
      ViewTreeObserver observer = overlayLayout.getViewTreeObserver();
      observer.addOnGlobalLayoutListener(new LayoutListener(animated));
    }
    // On the first call ready is still false, so this only records the state and LayoutListener
    // applies it.
    setVisibleState(true, animated);
  }

  /**
   * ready is set first so the tickFrame and animateVisibility calls that follow in onGlobalLayout
   * can run.
   */
  protected void initFrames() {
    ready = true;
    Bitmap bitmap = ImageUtils.decodeBitmap(container.getContext(), firstFrameResId);
    firstImageView.setImageBitmap(bitmap);
    layoutMetrics.measure(bitmap);
    ImageUtils.layoutView(firstImageView, layoutMetrics.centerOffset, layoutMetrics.scaledBitmapSize);
    onPrepareFrames();
    ArrayList<Drawable> frames =
        ImageUtils.loadFrames(container.getContext(), framesResId, scaledSize, null, frameScale);
    frameAnimator = new FrameAnimator(secondImageView, frames, frames.size(), frameDelay);
  }

  /**
   * Runs on the Timer thread; it returns while hidden and hops to the UI thread because views may
   * only change there.
   */
  private void tickFrame() {
    if (!ready || overlayLayout == null) return;
    if (!isLayoutVisible()) return;
    activity.runOnUiThread(this::advanceFrame);
  }

  private void postVisibilityChange(long delay) {
    final Runnable apply = this::applyVisibility;
    // Dropping every pending change lets only the latest one win; for example, a show within 400
    // ms of an animated hide cancels the delayed GONE.
    handler.removeCallbacksAndMessages(null);
    if (delay == 0) apply.run();
    else handler.postDelayed(apply, delay);
  }

  private void animateVisibility(boolean animated) {
    if (!ready || overlayLayout == null || firstImageView == null || secondImageView == null) {
      return;
    }
    int targetVisibility = visible ? View.VISIBLE : View.GONE;
    boolean visibilityChanged = overlayLayout.getVisibility() != targetVisibility;
    // Work is needed when the timer disagrees with the requested state or the layout's visibility
    // differs; for example, a show while the timer is null starts one.
    boolean animatingNeeded =
        (visible && frameTimer == null) || (!visible && frameTimer != null) || visibilityChanged;
    if (!animatingNeeded) return;
    if (visible) {
      // Ticks every 16 ms after a 16 ms delay, about 62 frames per second.
      frameTimer = new Timer();
      frameTimer.scheduleAtFixedRate(
          new TimerTask() {
            @Override
            public void run() {
              AnimationOverlay.this.tickFrame();
            }
          },
          16,
          16);
    } else {
      if (frameTimer != null) frameTimer.cancel();
      // A cancelled Timer cannot be scheduled again, so the field is cleared and the next show
      // creates a fresh one.
      frameTimer = null;
    }
    if (animated) {
      if (visible) {
        postVisibilityChange(0);
        // Resumes an interrupted fade from its current alpha; for example, 0.4 left by a fade-out
        // fades in from 0.4, while 1.0 restarts from 0.
        float start = overlayLayout.getAlpha() < 0.9 ? overlayLayout.getAlpha() : 0f;
        ImageUtils.animateAlpha(overlayLayout, 400, start, 1f);
      } else {
        ImageUtils.animateAlpha(overlayLayout, 400, overlayLayout.getAlpha(), 0f);
        // GONE is applied only once the 400 ms fade-out has finished, so the fade stays on screen.
        postVisibilityChange(400);
      }
    } else {
      postVisibilityChange(0);
    }
  }

  private void advanceFrame() {
    if (frameAnimator != null) frameAnimator.nextFrame();
  }

  private void applyVisibility() {
    final int visibility = visible ? View.VISIBLE : View.GONE;
    overlayLayout.setVisibility(visibility);
  }

  protected abstract boolean canShow();

  /**
   * Fits a design 768 units tall into the canvas height and centres the first-frame bitmap in it.
   */
  public class LayoutMetrics {
    public ImageSize canvasSize;
    public float scale;
    public ImageSize bitmapSize;
    public ImageSize scaledBitmapSize;
    public ImageSize centerOffset;
    public ImageSize overlaySize;
    public ImageSize frameOffset;

    protected LayoutMetrics() {}

    public void measure(Bitmap bitmap) {
      canvasSize = new ImageSize(overlayLayout.getWidth(), overlayLayout.getHeight());
      // Always measure in landscape orientation
      if (canvasSize.width < canvasSize.height) {
        canvasSize = new ImageSize(canvasSize.height, canvasSize.width);
      }
      // Example: a 1920x1080 canvas gives scale 1.40625, so a 1024x768 bitmap becomes 1440x1080
      // and centerOffset becomes (240, 0).
      scale = canvasSize.height / 768f;
      bitmapSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
      scaledBitmapSize =
          new ImageSize((int) (bitmapSize.width * scale), (int) (bitmapSize.height * scale));
      centerOffset =
          new ImageSize(
              (canvasSize.width - scaledBitmapSize.width) / 2,
              (canvasSize.height - scaledBitmapSize.height) / 2);
    }

    /**
     * Needs measure and the subclass's scaledSize and layoutScale; for example, 200x100 at scale
     * 1.40625 and layoutScale 1 gives 281x140.
     */
    public void computeOverlaySize() {
      overlaySize =
          new ImageSize(
              (int) (scaledSize.width * scale * layoutScale),
              (int) (scaledSize.height * scale * layoutScale));
    }

    /**
     * Must follow computeOverlaySize. It centres the overlay on the bitmap's centre, then shifts
     * it by offset times scale.
     */
    public void computeFrameOffset() {
      frameOffset =
          new ImageSize(
              (int)
                  (centerOffset.width
                      + scaledBitmapSize.width / 2
                      - overlaySize.width / 2
                      + offset.width * scale),
              (int)
                  (centerOffset.height
                      + scaledBitmapSize.height / 2
                      - overlaySize.height / 2
                      + offset.height * scale));
    }
  }

  /**
   * One-shot listener that finishes setup once the inflated layout has a measured size.
   */
  private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final boolean animated;

    public LayoutListener(boolean animated) {
      this.animated = animated;
    }

    @SuppressLint("NewApi")
    public void removeListener(FrameLayout layout) {
      // removeOnGlobalLayoutListener exists from API 16; older devices use the earlier name for
      // the same removal.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      else layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
      // Removed first so that later layout passes do not run initFrames again.
      removeListener(overlayLayout);
      initFrames();
      animateVisibility(animated);
      // Draws a frame right away rather than waiting for the first 16 ms timer tick.
      tickFrame();
    }
  }
}
