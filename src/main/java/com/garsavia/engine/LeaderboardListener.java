package com.garsavia.engine;

import java.util.List;

/**
 * Stores the received entries on the canvas and clears the static arcadeMode flag.
 */
final class LeaderboardListener extends com.openfeint.api.a.i {

  private myCanvas canvas;
  LeaderboardListener(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void a(List entries) {
    canvas.leaderboardEntries = entries;
    myCanvas.arcadeMode = false;
  }
}
