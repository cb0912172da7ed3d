package com.garsavia.engine;

/**
 * Reverses AdShowTask and also removes focus and clicks, so the hidden view takes no input.
 */
final class AdHideTask implements Runnable {

  private myCanvas canvas;
  AdHideTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.adView.setVisibility(8);/*GONE*/
    canvas.adView.setFocusable(false);
    canvas.adView.setClickable(false);
  }
}
