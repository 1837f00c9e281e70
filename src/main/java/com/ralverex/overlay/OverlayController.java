/*
 * Contract for an overlay that is shown in an activity's container, hidden and queried.
 */
package com.ralverex.overlay;

import android.app.Activity;
import android.view.ViewGroup;

public interface OverlayController {
  boolean isShowing();

  void hide(boolean animated);

  void show(Activity activity, ViewGroup container, boolean animated);
}
