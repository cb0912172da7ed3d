package com.garsavia.engine;

import com.openfeint.api.a.bf;

/**
 * Reports the achievement's progress, in percent, once it has loaded.
 */
final class ScoreUpdateListener extends com.openfeint.api.a.l {

  private myCanvas canvas;
  private bf achievement;
  private float percent;
  ScoreUpdateListener(myCanvas c, bf achievement, float percent) {
    this.canvas = c;
    this.achievement = achievement;
    this.percent = percent;
  }
  @Override
  public final void a() {
    achievement.a(percent);
  }
}
