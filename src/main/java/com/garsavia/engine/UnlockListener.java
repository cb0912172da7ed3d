package com.garsavia.engine;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.DoneCallback;

/**
 * Unlocks the achievement once it has loaded, unless it already is.
 */
final class UnlockListener extends DoneCallback {

  private myCanvas canvas;
  private Achievement achievement;
  UnlockListener(myCanvas c, Achievement achievement) {
    this.canvas = c;
    this.achievement = achievement;
  }
  @Override
  public final void onSuccess() {
    if (!achievement.isUnlocked) {
      achievement.unlock();
    }
  }
}
