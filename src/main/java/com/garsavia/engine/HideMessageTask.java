/*
 * A runnable that, when run, dismisses the canvas's shared message dialog.
 */
package com.garsavia.engine;

final class HideMessageTask implements Runnable {

  private myCanvas canvas;
  HideMessageTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.messageDialog.dismiss();
  }
}
