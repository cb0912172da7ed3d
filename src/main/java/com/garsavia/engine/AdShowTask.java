/*
 * Shows the canvas's ad view at a fixed 320 by 50 pixel size. The view is centered horizontally
 * and pinned to the parent's top when canvas.adAtTop is set, or to its bottom otherwise, and it
 * can then take focus and clicks.
 */
package com.garsavia.engine;

import android.view.View;
import android.widget.RelativeLayout;

final class AdShowTask implements Runnable {

  private myCanvas canvas;
  AdShowTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    // A fresh params object is built on each run, so rules from an earlier show don't carry over
    // and a changed adAtTop takes effect the next time this runs.
    RelativeLayout.LayoutParams layoutParams =

      new RelativeLayout.LayoutParams(320, 50);
    if (canvas.adAtTop) {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }
    canvas.adView.setLayoutParams(layoutParams);
    canvas.adView.setVisibility(View.VISIBLE);
    canvas.adView.setFocusable(true);
    canvas.adView.setClickable(true);
  }
}
