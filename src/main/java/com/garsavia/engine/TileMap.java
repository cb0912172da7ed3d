package com.garsavia.engine;

/**
 * The playfield as a grid of 24-pixel cells. 0 is free, 1 is a wall (the soldiers' own column
 * while a frame runs), 2 is an obstacle.
 */
public final class TileMap {

  public final int width;
  public final int height;
  private final int[] tiles;

  public TileMap(int width, int height) {
    this.width = width;
    this.height = height;
    tiles = new int[width * height];
  }

  /**
   * A cell outside the map reads as a wall, so a unit walking off any edge, including the bottom
   * row that has no wall row under it, is stopped.
   */
  public int getTile(int x, int y) {
    if (x < 0 || y < 0 || x >= width || y >= height) {
      return 1;
    }
    return tiles[y * width + x];
  }

  /** Writes outside the map are ignored. */
  public void setTile(int x, int y, int value) {
    if (x < 0 || y < 0 || x >= width || y >= height) {
      return;
    }
    tiles[y * width + x] = value;
  }
}
