package com.garsavia.engine;

import android.graphics.Rect;

/**
 * One sprite queued for drawScene: a w by h piece of sheet taken at (srcX, srcY) and drawn at
 * (x, y). drawScene sorts the queue and draws it from the end, so whatever sorts first is drawn
 * last and ends up on top.
 */
public final class DrawItem implements Comparable<DrawItem> {

  public final int sheet;
  public final int x;
  public final int y;
  public final int alpha;
  /** Larger is higher up: falling things, planes and clouds sit above units (2) and dust (1). */
  public final int depth;
  /** Filled part of the bar drawn above the sprite. */
  public final int barValue;
  /** Capacity of that bar; the bar is drawn only when this is above 0. */
  public final int barMax;
  /** drawScene reuses both rects for the bar, so they stop describing the sprite after that. */
  public final Rect srcRect;
  public final Rect destRect;

  /** rotation is accepted from the callers but nothing draws it, so it is not kept. */
  public DrawItem(int sheet, int x, int y, int w, int h, int srcX, int srcY, int alpha,
      int rotation, int depth, int barValue, int barMax) {
    this.sheet = sheet;
    this.x = x;
    this.y = y;
    this.alpha = alpha;
    this.depth = depth;
    this.barValue = barValue;
    this.barMax = barMax;
    srcRect = new Rect(srcX, srcY, srcX + w, srcY + h);
    destRect = new Rect(x, y, x + w, y + h);
  }

  /**
   * Larger depth sorts first, then larger y, so within a layer whatever stands lower on screen is
   * drawn in front.
   */
  @Override
  public int compareTo(DrawItem other) {
    if (depth != other.depth) {
      return Integer.compare(other.depth, depth);
    }
    return Integer.compare(other.y, y);
  }
}
