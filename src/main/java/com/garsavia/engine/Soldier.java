package com.garsavia.engine;

import java.util.LinkedList;

/**
 * One unit of the player's column on a grid of 24-pixel cells. The breaker (units[0]) picks its
 * own way; every follower is handed its next cell by myCanvas: the cell the unit ahead stands on
 * as it steps off. Directions are 1 right, 2 down, 3 left, 4 up.
 */
public final class Soldier {

  // cell offsets by direction; index 0 is unused
  private static final int[] STEP_X = {0, 1, 0, -1, 0};
  private static final int[] STEP_Y = {0, 0, 1, 0, -1};

  /** Pixel top-left of the sprite; a multiple of 24 while standing on a cell. */
  public int x;
  public int y;
  /** The cell it stood on at the previous grid step. */
  public int lastX;
  public int lastY;
  /** The cell it is walking to, in pixels. */
  public int targetX;
  public int targetY;
  public int dir;
  /** A queued turn, taken on the next cell; 0 is none. */
  public int pendingDir;
  public int health;
  /** -1 outside gameMode 1, where no health bar is drawn. */
  public int maxHealth;
  /** Gun rank, 0 to 3. */
  public int type;
  /** Sprite sheet, an index into myCanvas.spriteSheets: 0 soldier, 10 jeep, 6 tank, 8 heli. */
  public int sheet;
  /** Pixels per frame; 0 stands still. */
  public int speed;
  /** Frames until it may shoot again. */
  public int cooldown;
  public boolean dead;
  /** Its death is over: it stays where it is from now on. */
  public boolean blocked;
  /** It was just hit. myCanvas plays the hit sound once and clears this. */
  public boolean exploding;
  /** Its position changed during the last update. */
  public boolean moved;
  /** It stood exactly on its target cell after the last update. */
  public boolean onGrid;
  /** The leader, the unit that picks its own way. */
  public boolean breaker;
  private int animTick;

  /** Places it standing still on the given cell, alive and unranked. */
  public void spawn(int x, int y, boolean breaker) {
    this.x = x;
    this.y = y;
    lastX = x;
    lastY = y;
    targetX = x;
    targetY = y;
    this.breaker = breaker;
    dir = 1;
    pendingDir = 0;
    type = 0;
    sheet = 0;
    speed = 0;
    cooldown = 0;
    if (myCanvas.gameMode == myCanvas.GAMEMODE_TIMED) {
      health = 5;
      maxHealth = 5;
    } else {
      health = 1;
      maxHealth = -1;
    }
    dead = false;
    blocked = false;
    exploding = false;
    moved = false;
    onGrid = true;
  }

  /** Starts the leader off in its queued direction. */
  public void emerge() {
    if (pendingDir != 0) {
      dir = pendingDir;
      pendingDir = 0;
    }
  }

  /**
   * Once a frame. Unless isTail, its cell is marked as a wall for the rest of the frame; the tail
   * leaves its cell free because it is stepping out of it, so the leader may step in.
   */
  public void update(TileMap map, LinkedList drawList, boolean isTail, SaveData save) {
    int startX = x;
    int startY = y;
    if (cooldown > 0) {
      cooldown--;
    }
    // A dead follower stops at once. A dead leader first finishes the step it was taking, so
    // myCanvas sees it on its cell (onGrid) and can shift the column forward onto it.
    if (dead && (!breaker || onTarget())) {
      blocked = true;
    } else {
      if (breaker && !dead && onTarget()) {
        chooseNextCell(map);
      }
      walk();
    }
    moved = x != startX || y != startY;
    onGrid = onTarget();
    if (moved) {
      // 4 frames per picture: 24, 48, 72, 96
      animTick = (animTick + 1) & 15;
    }
    if (!isTail) {
      occupyTile(map);
    }
    // In gameMode 1 maxHealth is above 0, so the bar shows health out of maxHealth.
    drawList.add(new DrawItem(sheet, x, y, 24, 27, 24 + (animTick >> 2) * 24, (dir - 1) * 27,
        255, 0, 2, Math.max(health, 0), maxHealth));
  }

  /**
   * The leader on its cell: this cell becomes lastX/lastY, a queued turn is taken, and the
   * neighbouring cell in dir becomes the target. If that cell is not free (wall, obstacle, off
   * the map, or the column itself) it dies where it stands instead.
   */
  private void chooseNextCell(TileMap map) {
    lastX = x;
    lastY = y;
    if (pendingDir != 0) {
      dir = pendingDir;
      pendingDir = 0;
    }
    int cellX = x / 24 + STEP_X[dir];
    int cellY = y / 24 + STEP_Y[dir];
    if (map.getTile(cellX, cellY) != 0) {
      die();
      return;
    }
    targetX = cellX * 24;
    targetY = cellY * 24;
  }

  /** Up to speed pixels toward the target, x first, never past it. */
  private void walk() {
    if (x != targetX) {
      x += Math.max(-speed, Math.min(speed, targetX - x));
    } else if (y != targetY) {
      y += Math.max(-speed, Math.min(speed, targetY - y));
    }
  }

  private boolean onTarget() {
    return x == targetX && y == targetY;
  }

  /** Sets only dead and exploding; myCanvas may revive the leader by clearing dead. */
  public void die() {
    dead = true;
    exploding = true;
  }

  /** A hit of 0 or less is ignored, so it plays no hit sound. */
  public void damage(int amount) {
    if (amount <= 0) {
      return;
    }
    health -= amount;
    exploding = true;
    if (health <= 0) {
      die();
    }
  }

  /** A turn to d may be queued: alive, nothing queued yet, and d crosses the current axis. */
  public boolean canChangeTo(int d) {
    return !dead && pendingDir == 0 && d >= 1 && d <= 4 && (d & 1) != (dir & 1);
  }

  public void occupyTile(TileMap map) {
    map.setTile(x / 24, y / 24, 1);
  }

  public void clearWall(TileMap map) {
    map.setTile(x / 24, y / 24, 0);
  }
}
