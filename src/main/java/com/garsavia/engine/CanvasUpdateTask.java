package com.garsavia.engine;

import com.openfeint.api.resource.DoneCallback;

/**
 * Passes the submission's onSuccess() callback on to canvas.requestWeeklyScores.
 */
final class CanvasUpdateTask extends DoneCallback {

  private myCanvas canvas;
  CanvasUpdateTask(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void onSuccess() {
    canvas.requestWeeklyScores();
  }
}
