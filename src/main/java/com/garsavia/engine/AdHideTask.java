/*
 * Hides the canvas's ad view with GONE, which also frees its layout space, and turns off its focus
 * and clicks.
 */
package com.garsavia.engine;

import android.view.View;

final class AdHideTask implements Runnable {

  private myCanvas canvas;
  AdHideTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.adView.setVisibility(View.GONE);
    canvas.adView.setFocusable(false);
    canvas.adView.setClickable(false);
  }
}
