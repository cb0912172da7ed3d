package com.garsavia.engine;

/**
 * Shows the canvas's buyMessage in the message dialog and hides it again after a second and a half.
 */
final class BoughtTask implements Runnable {

  private myCanvas canvas;
  BoughtTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.messageDialog.setTitle(canvas.buyMessage);
    canvas.messageDialog.setMessage("");
    canvas.messageDialog.show();
    canvas.postDelayed(canvas.hideMessageTask, 1500);
  }
}
