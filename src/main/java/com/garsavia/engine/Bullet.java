/*
 * Moves one short-lived effect per update call, with its behaviour picked by state. Each call
 * counts timer down, and on reaching 0 it steps the sprite frame by srcXStep and applies the
 * state's end check. It then applies the state's per-update motion and adds the velocity to the
 * position. For states 6 and above it also queues a DrawItem while visible. An effect ends only by
 * setting dead, and update always returns true. Calls to myCanvas.spawnShot chain further effects;
 * for example, state 20 leaves a state-21 effect at each frame step.
 */
package com.garsavia.engine;

import java.util.LinkedList;

public final class Bullet {
  public int posX;
  public int posY;
  public int velocityX;
  public int velocityY;
  public int depth;
  public int width;
  public int height;
  public int state;
  public int subState;
  public int timer;
  public int timerReset;
  /**
   * Passed in the DrawItem slot where Creature passes 255. The fading states count it down and die
   * once it would drop below 0.
   */
  public int energy;
  public boolean visible;
  public int sheet;
  public int groundY;
  public int limitX;
  public int limitY;
  public int pauseTimer;
  public boolean dead;
  public int stage;
  public boolean free = true;
  public int extra;
  public int srcX;
  public int srcXStep;
  public int srcY;
  public final boolean update(LinkedList drawList) {
    // Only reaching exactly 0 starts a frame step. States 7, 13 and 17, and state 10 while stage
    // is 0, set timer back up later in every call, so from then on their frame never steps here.
    timer = timer - 1;
    if (timer == 0) {
      timer = timerReset;
      srcX = srcX + srcXStep;
      {
        switch (state) {
          case 10:
          case 18:
          case 23: {
            break;
          }
          // States 16, 21, 14, 27, 22 and 28 end once srcX passes their threshold.
          case 16: {
            if (srcX > 48) {
              dead = true;
            }
            break;
          }
          case 21: {
            if (srcX > 88) {
              dead = true;
            }
            break;
          }
          case 14: {
            if (srcX > 72) {
              dead = true;
            }
            break;
          }
          case 20: {
            // Drops a state-21 effect at its current spot at each frame step while it travels
            // toward limitX and limitY.
            myCanvas.spawnShot(posX, posY, 21, 0, 0, 0);
            break;
          }
          case 27: {
            if (srcX > 192) {
              dead = true;
            }
            break;
          }
          case 22: {
            if (srcX > 120) {
              dead = true;
            }
            break;
          }
          case 28: {
            if (srcX > 194) {
              dead = true;
            }
            break;
          }
          case 15: {
            if (srcX > 120) {
              // Freezes on the frame after srcX passes 120. Its end then comes from pauseTimer
              // below instead.
              srcXStep = 0;
            }
            break;
          }
          default: {
            // one-shot animations end after their first frame step
            dead = true;
            break;
          }
        }
      }
    }
    {
      switch (state) {
        case 3: {
          // Gravity, capped at 2 px per update.
          if (velocityY < 2) {
            velocityY = velocityY + 1;
          }
          break;
        }
        case 7: {
          // Fades by 16 per update. For example, energy 64 goes 48, 32, 16, 0, and the fifth
          // update gives -16, which is clamped to 0 and ends the effect.
          energy = energy - 16;
          timer = 18;
          if (energy < 0) {
            energy = 0;
            dead = true;
          }
          break;
        }
        case 17: {
          energy = energy - 6;
          timer = 20;
          if (energy < 0) {
            energy = 0;
            dead = true;
          }
          break;
        }
        case 18: {
          // Drifts until x passes -96, then ends.
          if (posX < -96) {
            dead = true;
          }
          break;
        }
        case 21: {
          if (energy > 0) {
            // Energy only shrinks here; the end comes from the frame check once srcX passes 88.
            energy -= 2;
          }
          break;
        }
        case 13: {
          timer = 16;
          energy = energy - 8;
          if (energy < 0) {
            energy = 0;
            dead = true;
          }
          break;
        }
        case 19: {
          // ends once the target point is reached on either axis
          if (velocityX < 0 && posX <= limitX) {
            dead = true;
          } else if (velocityX > 0 && posX >= limitX) {
            dead = true;
          }
          if (velocityY < 0 && posY <= limitY) {
            dead = true;
          } else if (velocityY > 0 && posY >= limitY) {
            dead = true;
          }
          break;
        }
        case 20: {
          if (velocityX < 0 && posX <= limitX) {
            dead = true;
          } else if (velocityX > 0 && posX >= limitX) {
            dead = true;
          }
          if (velocityY < 0 && posY <= limitY) {
            dead = true;
          } else if (velocityY > 0 && posY >= limitY) {
            dead = true;
          }
          break;
        }
        case 10: {
          {
            if (stage == 0) {
              // In stage 0 the physics runs on every second call, because pauseTimer alternates
              // between 1 and 0, while the position below still moves on every call.
              if (pauseTimer > 0) {
                pauseTimer--;
              } else {
                pauseTimer = 1;
                switch (subState) {
                  // SubStates 0 and 2 are mirror images: each slows the horizontal speed to 0,
                  // adds gravity up to 4 and lands on groundY. SubStates 1 and 3 only slow the
                  // vertical speed. For example, velocityX -3 reaches 0 after three physics steps,
                  // which is six calls.
                  case 0: {
                    if (velocityX < 0) {
                      velocityX++;
                    }
                    if (velocityY < 4) {
                      velocityY++;
                    }
                    if (posY > groundY) {
                      posY = groundY;
                      velocityY = 0;
                    }
                    break;
                  }
                  case 1: {
                    if (velocityY < 0) {
                      velocityY++;
                    }
                    break;
                  }
                  case 2: {
                    if (velocityX > 0) {
                      velocityX = velocityX - 1;
                    }
                    if (velocityY < 4) {
                      velocityY++;
                    }
                    if (posY > groundY) {
                      posY = groundY;
                      velocityY = 0;
                    }
                    break;
                  }
                  case 3: {
                    if (velocityY > 0) {
                      velocityY--;
                    }
                    break;
                  }
                }
                // at rest: switch to the blinking stage
                if (velocityX == 0 && velocityY == 0) {
                  stage = 1;
                  pauseTimer = 32;
                  srcX = 144;
                }
                // Each physics step drops a state-6 effect at groundY + 22.
                myCanvas.spawnShot(posX, groundY + 22, 6, 0, 0, 0);
              }
              // Resetting the timer here keeps the frame step from firing during stage 0.
              timer = 20;
            } else {
              // The blink stage counts pauseTimer down from 32. The effect is shown from 31 to 16;
              // below 16, a remainder of 0 or 1 modulo 4 hides it, so 15 and 14 show, 13 and 12
              // hide, and so on. The effect ends on the call after the count reaches 0.
              if (pauseTimer > 0) {
                pauseTimer--;
                visible = true;
                if (pauseTimer < 16) {
                  if (pauseTimer % 4 < 2) {
                    visible = false;
                  }
                }
              } else {
                dead = true;
              }
            }
            break;
          }
        }
        case 11: {
          if (velocityY < 4) {
            velocityY++;
          }
          if (posY > groundY) {
            // Each landing relaunches it at -2, so it keeps hopping on groundY until the first
            // frame step ends it through the default case.
            posY = groundY;
            velocityY = -2;
          }
          break;
        }
        case 15: {
          // Blinks on the same countdown as state 10's second stage. While counting, it also sheds
          // a state-16 effect at a random horizontal offset on every update.
          if (pauseTimer > 0) {
            pauseTimer--;
            visible = true;
            if (pauseTimer < 16) {
              if (pauseTimer % 4 < 2) {
                visible = false;
              }
            }
            myCanvas.spawnShot(posX + myCanvas.randomInt(8), posY, 16, 0, 0, 0);
          } else {
            dead = true;
          }
          break;
        }
        case 4: {
          // Lasts pauseTimer updates while its upward speed decays to 0, though its first frame
          // step ends it sooner through the default case.
          if (pauseTimer > 0) {
            pauseTimer--;
          } else {
            dead = true;
          }
          if (velocityY < 0) {
            velocityY++;
          }
          break;
        }
        case 26: {
          if (velocityY < 4) {
            velocityY++;
          }
          break;
        }
        case 2: {
          // Upward speed settles at -1 rather than 0, so it keeps rising.
          if (velocityY < -1) {
            velocityY++;
          }
          break;
        }
        case 23: {
          // A fresh random velocity on every update gives a jittery path, which ends once posY
          // reaches limitY.
          velocityX = myCanvas.randomInt(4) - 1;
          velocityY = myCanvas.randomInt(3);
          if (posY >= limitY) {
            dead = true;
          }
          break;
        }
      }
    }
    posX += velocityX;
    posY += velocityY;
    // States below 6 still move but are never queued for drawing here.
    if (state < 6) {
    } else {
      if (visible) {
        drawList.add(
          new DrawItem(sheet, posX, posY, width, height, srcX, srcY, energy, 0, depth, -1, -1));
      }
    }
    // Always true; removal is signalled only through dead.
    return true;
  }
}
