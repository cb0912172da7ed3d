/*
 * A completion callback holding an achievement and a progress value; when the load succeeds it
 * hands that value to the achievement's updateProgression.
 */
package com.garsavia.engine;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.DoneCallback;

/**
 * Reports the achievement's progress, in percent, once it has loaded.
 */
final class ScoreUpdateListener extends DoneCallback {

  private myCanvas canvas;
  private Achievement achievement;
  /**
   * Passed on exactly as given; nothing here limits it to a 0 to 100 range.
   */
  private float percent;
  ScoreUpdateListener(myCanvas c, Achievement achievement, float percent) {
    this.canvas = c;
    this.achievement = achievement;
    this.percent = percent;
  }
  @Override
  public final void onSuccess() {
    achievement.updateProgression(percent);
  }
}
