package com.garsavia.engine;

/**
 * Shows the message dialog with the canvas's messageResId as title and messageText as text.
 */
final class ShowMessageTask implements Runnable {

  private myCanvas canvas;
  ShowMessageTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.messageDialog.setTitle(canvas.messageResId);
    canvas.messageDialog.setMessage(canvas.messageText);
    canvas.messageDialog.show();
  }
}
