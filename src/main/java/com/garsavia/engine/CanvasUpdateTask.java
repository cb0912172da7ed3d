package com.garsavia.engine;

/**
 * Passes the base class's a() callback on to canvas.requestWeeklyScores.
 */
final class CanvasUpdateTask extends com.openfeint.api.a.l {

  private myCanvas canvas;
  CanvasUpdateTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void a() {
    canvas.requestWeeklyScores();
  }
}
