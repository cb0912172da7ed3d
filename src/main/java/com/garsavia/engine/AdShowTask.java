package com.garsavia.engine;

import android.widget.RelativeLayout;

final class AdShowTask implements Runnable {

  private myCanvas canvas;
  AdShowTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    RelativeLayout.LayoutParams layoutParams =

      new RelativeLayout.LayoutParams(320, 50);
    // 10 = align parent top, 12 = align parent bottom, 14 = center horizontal
    if (canvas.adShown) {
      layoutParams.addRule(10, 1);
      layoutParams.addRule(14, 1);
    } else {
      layoutParams.addRule(12, 1);
      layoutParams.addRule(14, 1);
    }
    canvas.adView.setLayoutParams(layoutParams);
    // 0 means VISIBLE.
    canvas.adView.setVisibility(0);
    canvas.adView.setFocusable(true);
    canvas.adView.setClickable(true);
  }
}
