package com.garsavia.engine;

import com.openfeint.api.resource.ScoresCallback;
import java.util.List;

/**
 * Stores the received entries on the canvas and clears the static scoresLoading flag.
 */
final class LeaderboardListener extends ScoresCallback {

  private myCanvas canvas;
  LeaderboardListener(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void onSuccess(List entries) {
    canvas.leaderboardEntries = entries;
    myCanvas.scoresLoading = false;
  }
}
