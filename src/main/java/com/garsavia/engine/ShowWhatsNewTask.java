package com.garsavia.engine;

/**
 * Shows the what's-new dialog; posted to the UI thread from the render thread.
 */
final class ShowWhatsNewTask implements Runnable {

  private myCanvas canvas;
  ShowWhatsNewTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void run() {
    canvas.whatsNewDialog.show();
  }
}
