package com.garsavia.engine;

import com.openfeint.api.a.bf;

/**
 * Unlocks the achievement once it has loaded, unless it already is.
 */
final class UnlockListener extends com.openfeint.api.a.l {

  private myCanvas canvas;
  private bf achievement;
  UnlockListener(myCanvas c, bf achievement) {
    this.canvas = c;
    this.achievement = achievement;
  }
  @Override
  public final void a() {
    if (!achievement.c) {
      achievement.b();
    }
  }
}
