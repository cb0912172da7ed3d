/*
 * Runs one grid-based actor for one frame on 24-px cells, with behaviour picked by kind and phase.
 * update first compares the actor's cell with the soldier's last and target cells to set
 * steppedOn, the four side flags and the cell distances. That pass can set the engagement fields
 * on myCanvas, fire shots and, in timed mode, trade health. The kind switch then reads those
 * values to move, animate, drop onto targetY, or destroy kind-2 actors found in myCanvas.actors.
 * Ending is signalled by dirty or phase 999, and a visible actor queues a DrawItem carrying health
 * and maxHealth.
 */
package com.garsavia.engine;

import java.util.LinkedList;

public final class Creature {

  int srcX;
  int width;
  int depth;
  int srcY;
  int rotation;
  int height;
  /**
   * Updates remaining until a kind-2 actor may fire again. It is counted down once at the top of
   * update and reset to randomInt(6) + 8 after each shot.
   */
  int cooldown;
  int actionTimer;
  /**
   * Number of cells within which an engaged actor sets nearTarget, which drives the timed-mode
   * health trade.
   */
  int range;
  int pauseTimer;
  public int maxHealth;
  int targetX;
  int targetY;
  int stepDelta;
  /**
   * Starts true. The cell scans over myCanvas.actors skip any actor with this set.
   */
  boolean inactive = true;
  public int posY;
  public int posX;
  public int health;
  /**
   * Set when the actor ends or is hit during an update; update sets it but never clears it.
   */
  boolean dirty;
  private boolean needsDraw;
  int sheet;
  int kind;
  /**
   * Per-kind step. Neither 999 nor -1 matches any case, so an actor parked there does nothing in
   * the kind switch and no longer matches the kind-2 scans, which need phase 1.
   */
  int phase;
  int speedX;
  int variant;
  boolean nearTarget;
  boolean moving;
  /**
   * Fall speed for kind 7, which grows by 1 per update up to 12.
   */
  int dropSpeed;
  boolean attacking, visible, finished, hidden;
  /**
   * Order matters here: the alignment pass must run before the kind switch, which reads top,
   * bottom, left, right, horzDist, vertDist, tx and ty from it. The four side flags stay 0 unless
   * the soldier is alive and shares this row or column.
   */
  public final void update(TileMap map, LinkedList drawList, Soldier soldier, SaveData save) {
    int tx;
    int ty;
    int horzDist;
    int vertDist;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int left = 0;
    boolean steppedOn;
    attacking = false;
    finished = false;
    // the soldier touches this creature when its last position snaps to the same cell
    int lastSnapX = (soldier.lastX / 24) * 24;
    int lastSnapY = (soldier.lastY / 24) * 24;
    // Java division truncates toward zero, so any value from -23 to 23 snaps to 0. For example,
    // lastX 50 and posX 60 both snap to 48, which puts them in the same cell.
    int ownSnapX   = (posX / 24) * 24;
    int ownSnapY   = (posY / 24) * 24;
    // Also requires a live soldier and soldier.moved, so a soldier standing still in the cell does
    // not count.
    steppedOn = (!soldier.dead && lastSnapX == ownSnapX
    &&  lastSnapY == ownSnapY
     &&  soldier.moved);
    if (cooldown > 0) cooldown--;

   {
    tx = posX / 24;
    ty = posY / 24;
    {
      // Distances are whole cells measured to the soldier's target cell. For example, tx 3 against
      // targetX 120 (cell 5) gives horzDist 2.
      horzDist = Math.abs(tx - soldier.targetX / 24);
      vertDist = Math.abs(ty - soldier.targetY / 24);
      nearTarget = false;
      {
        // soldier in the same row
        if (!soldier.dead && ty == (soldier.targetY / 24)) {
          // An equal x counts as the right side.
          if (soldier.x < posX) {
            left = 1;
            // A placed kind-2 actor engages only when soldier.dir matches this side and the
            // soldier is within 5 cells. The sides use dir 1, 3, 2 and 4, write enemySide codes 0,
            // 1, 3 and 2, and pass shot arguments 1, 0, 2 and 3. If the soldier shares both the
            // row and the column, the column block runs last and its values win.
            if (kind == 2 && phase == 1
            &&  soldier.dir == 1 && horzDist < 5) {
              myCanvas.engaged = true;
              myCanvas.enemySide = 0;
              myCanvas.enemyX = this.posX;
              myCanvas.enemyY = this.posY;
              if (cooldown == 0) {
                // Firing needs cooldown at 0, and in timed mode an actor at 0 health stops firing.
                // Variant 2 uses shot type 20 and the others use 19, both aimed at the soldier's
                // pixel position.
                if (health > 0 || myCanvas.gameMode != myCanvas.GAMEMODE_TIMED) {
                  attacking = true;
                  if (variant == 2) {
                    myCanvas.spawnShot(posX, posY, 20, 1, soldier.x, soldier.y);
                  } else {
                    myCanvas.spawnShot(posX, posY, 19, 1, soldier.x, soldier.y);
                  }
                  cooldown = myCanvas.randomInt(6) + 8;
                }
              }
              // nearTarget means the soldier is within range cells on this axis.
              if (horzDist < this.range) {
                nearTarget = true;
                right = 0;
                left = 1;
              }
            }
          } else {
            right = 1;
            if (kind == 2 && phase == 1
            &&  soldier.dir == 3 && horzDist < 5) {
              myCanvas.engaged = true;
              myCanvas.enemySide = 1;
              myCanvas.enemyX = this.posX;
              myCanvas.enemyY = this.posY;
              if (cooldown == 0) {
                if (health > 0 || myCanvas.gameMode != myCanvas.GAMEMODE_TIMED) {
                  attacking = true;
                  if (variant == 2) {
                    myCanvas.spawnShot(posX, posY, 20, 0, soldier.x, soldier.y);
                  } else {
                    myCanvas.spawnShot(posX, posY, 19, 0, soldier.x, soldier.y);
                  }
                  cooldown = myCanvas.randomInt(6) + 8;
                }
              }
              if (horzDist < this.range) {
                nearTarget = true;
              }
            }
          }
        }
        // soldier in the same column
        if (!soldier.dead && tx == soldier.targetX / 24) {
          if (soldier.y < posY) {
            top = 1;
            if (kind == 2 && phase == 1
            &&  soldier.dir == 2 && vertDist < 5) {
              myCanvas.engaged = true;
              myCanvas.enemySide = 3;
              myCanvas.enemyX = this.posX;
              myCanvas.enemyY = this.posY;
              if (cooldown == 0) {
                if (health > 0 || myCanvas.gameMode != myCanvas.GAMEMODE_TIMED) {
                  attacking = true;
                  if (variant == 2) {
                    myCanvas.spawnShot(posX, posY, 20, 2, soldier.x, soldier.y);
                  } else {
                    myCanvas.spawnShot(posX, posY, 19, 2, soldier.x, soldier.y);
                  }
                  cooldown = myCanvas.randomInt(6) + 8;
                }
              }
              if (vertDist < this.range) {
                nearTarget = true;
                bottom = 0;
                top = 1;
              }
            }
          } else {
            bottom = 1;
            if (kind == 2 && phase == 1
            &&  soldier.dir == 4 && vertDist < 5) {
              myCanvas.engaged = true;
              myCanvas.enemySide = 2;
              myCanvas.enemyX = this.posX;
              myCanvas.enemyY = this.posY;
              if (cooldown == 0) {
                if (health > 0 || myCanvas.gameMode != myCanvas.GAMEMODE_TIMED) {
                  attacking = true;
                  if (variant == 2) {
                    myCanvas.spawnShot(posX, posY, 20, 3, soldier.x, soldier.y);
                  } else {
                    myCanvas.spawnShot(posX, posY, 19, 3, soldier.x, soldier.y);
                  }
                  cooldown = myCanvas.randomInt(6) + 8;
                }
              }
              if (vertDist < this.range) {
                nearTarget = true;
              }
            }
          }
        }
      }
      // In gameMode 1 a near creature loses myCanvas.firePower health every frame, clamped at
      // 0. While health remains, pendingDamage rises by a random amount set by variant, and
      // variants outside 0 to 3 add nothing. At 0 the engagement ends.
      if (!nearTarget || myCanvas.gameMode != myCanvas.GAMEMODE_TIMED) { } else {
        health = health - myCanvas.firePower;
        if (health < 0) {
          health = 0;
        }
        if (health > 0) {
          switch (variant) {
            case 0: {
              myCanvas.pendingDamage = myCanvas.pendingDamage + myCanvas.randomInt(2);
              break;
            }
            case 1: {
              myCanvas.pendingDamage = myCanvas.pendingDamage + myCanvas.randomInt(3);
              break;
            }
            case 2: {
              myCanvas.pendingDamage = myCanvas.pendingDamage + myCanvas.randomInt(6);
              break;
            }
            case 3: {
              myCanvas.pendingDamage = myCanvas.pendingDamage + myCanvas.randomInt(10);
              break;
            }
          }
        } else {
          myCanvas.engaged = false;
        }
      }
    }
   }
    switch (kind) {
      case 1: {
        {
          // Kind 1 is marked dirty once the map tile at its target cell is anything but 2.
          if (map.getTile((targetX / 24), (targetY / 24)) != 2) {
            dirty = true;
          }
          break;
        }
      }
      case 2: {
        {
          switch (phase) {
            case 0: {
              // Eases down by a quarter of the remaining distance and snaps once within 4 px. For
              // example, posY 0 with targetY 96 goes 24, 42, 55, 65 and so on. A start below
              // targetY snaps on the first update.
              posY += (targetY - posY) >> 2;
              if (posY >= targetY - 4) {
                posY = targetY;
                phase = 1;
              } else {
                // While still falling it trails a type-12 shot, 22 px up for variant 0 and 18 px
                // up otherwise.
                if (variant == 0) {
                  myCanvas.spawnShot(posX, posY - 22, 12, 0, 0, 0);
                } else {
                  myCanvas.spawnShot(posX, posY - 18, 12, 0, 0, 0);
                }
              }
              myCanvas.spawnShot(targetX, targetY + 22, 6, 0, 0, 0);
              break;
            }
            case 1: {
              // The sprite follows the dominant axis. When the two distances are equal, the
              // previous srcY is kept.
              if (top != 0 && vertDist > horzDist) {
                // Sprite rows are 81 when the soldier has a smaller y, 27 when larger, 0 when to
                // the right and 54 when to the left.
                srcY = 81;
              } else if (bottom != 0 && vertDist > horzDist) {
                srcY = 27;
              } else if (right != 0 && vertDist < horzDist) {
                srcY = 0;
              } else if (left != 0 && vertDist < horzDist) {
                srcY = 54;
              }
              if (moving) {
                if (pauseTimer > 0) {
                  pauseTimer--;
                } else {
                  pauseTimer = 2;
                  // Steps every third frame. From 24 with stepDelta 24 the cycle runs 24, 72, 96,
                  // 72, 24, so 48 is never shown. This depends on srcX and stepDelta staying
                  // multiples of 24 in this range.
                  srcX = (srcX + stepDelta);
                  if (srcX == 48) {
                    if (stepDelta > 0) {
                      srcX = 72;
                    } else {
                      srcX = 24;
                      stepDelta = 24;
                    }
                  } else if (srcX == 96) {
                    stepDelta = -24;
                  }
                }
              }
              // A stepped-on actor trades health with the soldier, and the result decides between
              // a kill and a mere hit.
              if (steppedOn) {
                if (myCanvas.gameMode == myCanvas.GAMEMODE_TIMED) {
                  this.health = this.health - 1;
                  if (health >= 0) {
                    // soldier.damage receives the actor's remaining health; for example, 2 after
                    // dropping from 3.
                    soldier.damage(health);
                  }
                } else {
                  // Outside timed mode the soldier's whole health is subtracted at once. For
                  // example, health 3 against soldier.health 5 leaves -2, so the actor is
                  // destroyed.
                  this.health = this.health - soldier.health;
                }
                // When destroyed, attack plays the kill effects and shot 11 gets argument 1. A
                // survivor gets argument 0 and is only marked dirty.
                if (health <= 0) {
                  attack(soldier);
                  myCanvas.spawnShot(posX, posY, 11, 1, 0, 0);
                } else {
                  dirty = true;
                  myCanvas.spawnShot(posX, posY, 11, 0, 0, 0);
                }
              } else if (map.getTile(tx, ty) > 0) {
                if (soldier.moved) {
                  attack(soldier);
                  myCanvas.spawnShot(posX, posY, 11, 1, 0, 0);
                }
              }
              break;
            }
          }
          break;
        }
      }
      case 3: {
        {
          {
            // Moves right by speedX each update. Once past surfaceWidth it marks dirty and returns
            // at once, skipping the draw at the end.
            posX = (posX + speedX);
            if (posX > myCanvas.surfaceWidth) {
              dirty = true;
              return;
            }
            // Passing targetX spawns a kind-4 actor at posX and targetY with this sheet and posY.
            // The move to phase 1 keeps that from repeating.
            if (phase == 0 && posX > targetX) {
              phase = 1;
              myCanvas.spawnActor(4, posX, targetY, sheet, posY);
            }
            // Phase 10 sweeps once posX passes 24, on every sixth update as actionTimer runs from
            // 5 down to 0.
            if (phase == 10 && posX > 24) {
              if (actionTimer > 0) {
                actionTimer--;
              } else {
                actionTimer = 5;
                myCanvas.spawnShot(
                  posX - (myCanvas.randomInt(8) + 64),
                  targetY, 27, 1, 0, 0);
                // hit every row in the three columns behind
                int cellY;
                cellY = map.height;
                while ((--cellY) >= 0) {
                  // For example, posX 120 checks columns 2, 3 and 4, in every row from map.height
                  // - 1 down to 0.
                  engageAt(
                    (posX - 64) / 24,
                    cellY,
                    soldier);
                  engageAt((posX - 44) / 24, cellY, soldier);
                  engageAt((posX - 24) / 24, cellY, soldier);
                }
              }
            }
            // pauseTimer cycles 4, 3, 2, 1, 0. That draws it 30 px wide for three frames, then 31
            // px wide for two.
            if (pauseTimer > 0) {
              pauseTimer--;
            } else {
              pauseTimer = 4;
            }
            if (pauseTimer < 2) {
              width = 31;
            } else {
              width = 30;
            }
            myCanvas.spawnShot(posX, targetY + 22, 6, 0, 0, 0);
            myCanvas.spawnShot(posX - 12, posY, 13, 0, 0, 0);
            break;
          }
        }
      }
      case 4: {
        {
          switch (phase) {
            case 0: {
              // depth decays toward 2 while falling and is forced to 2 on landing.
              if (depth > 2) {
                depth--;
              }
              // Falls 2 px per update until it passes targetY, then snaps to it.
              posY = posY + 2;
              if (posY > targetY) {
                posY = targetY;
                phase = 1;
                srcX = 24;
                depth = 2;
                // Landing sends 6 type-24 and 4 type-25 debris shots, each with a random argument.
                // The pre-decrement loops run exactly 6 and 4 times.
                int bigBits = 6;
                while ((--bigBits) >= 0) {
                  myCanvas.spawnShot(posX, posY, 24, myCanvas.randomInt(3), 0, 0);
                }
                int smallBits = 4;
                while ((--smallBits) >= 0) {
                  myCanvas.spawnShot(posX, posY, 25, myCanvas.randomInt(3), 0, 0);
                }
              } else {
                myCanvas.spawnShot(posX, posY - 22, 12, 0, 0, 0);
              }
              myCanvas.spawnShot(posX, targetY + 22, 6, 0, 0, 0);
              break;
            }
            case 1: {
              if (steppedOn) {
                // If stepped on outside score-attack mode while slot 0 is ready (cooldown at or
                // below 0, charge count nonzero), it spends one charge, sets the cooldown to 8 and
                // ends at phase 999. Otherwise it bursts with debris and a type-11 shot whose
                // argument is 4 in score-attack mode and 3 otherwise.
                if (myCanvas.gameMode != myCanvas.GAMEMODE_SCOREATTACK && save.cooldowns[0] <= 0 && save.charges[0] != 0) {
                  phase = 999;
                  save.charges[0] = save.charges[0] - 1;
                  save.cooldowns[0] = 8;
                  dirty = true;
                  myCanvas.spawnShot(posX, posY, 22, 0, 0, 0);
                  myCanvas.spawnShot(posX, posY, 11, 2, 0, 0);
                  myCanvas.spawnShot(posX, posY - 20, 22, 0, 0, 0);
                } else {
                  int bigBits = 6;
                  while ((--bigBits) >= 0) {
                    myCanvas.spawnShot(posX, posY, 8, myCanvas.randomInt(3), 0, 0);
                  }
                  int smallBits = 4;
                  while ((--smallBits) >= 0) {
                    myCanvas.spawnShot(posX, posY, 9, myCanvas.randomInt(3), 0, 0);
                  }
                  dirty = true;
                  myCanvas.spawnShot(posX, posY, 22, 0, 0, 0);
                  myCanvas.spawnShot(posX, posY, 11, 2, 0, 0);
                  myCanvas.spawnShot(posX, posY - 20, 22, 0, 0, 0);
                  if (myCanvas.gameMode == myCanvas.GAMEMODE_SCOREATTACK) {
                    myCanvas.spawnShot(posX + 24, posY - 8, 11, 4, 0, 0);
                  } else {
                    myCanvas.spawnShot(posX + 24, posY - 8, 11, 3, 0, 0);
                  }
                }
              }
              // This scan runs whether or not the actor was stepped on. A live, placed kind-2
              // actor in this cell is destroyed through its attack, and in timed mode its phase -1
              // becomes 999. Each hit also ends this actor.
              int checkX = posX / 24;
              int checkY = posY / 24;
              int actorIndex = 0;
              while (actorIndex < myCanvas.actorCount) {
                if (!myCanvas.actors[actorIndex].inactive && myCanvas.actors[actorIndex].kind == 2
                &&  myCanvas.actors[actorIndex].phase == 1
                &&  myCanvas.actors[actorIndex].posX / 24 == checkX && myCanvas.actors[actorIndex].posY / 24 == checkY) {
                  myCanvas.actors[actorIndex].attack(soldier);
                  if (myCanvas.gameMode == myCanvas.GAMEMODE_TIMED) {
                    myCanvas.actors[actorIndex].phase = 999;
                  }
                  dirty = true;
                  phase = 999;
                  myCanvas.spawnShot(posX, posY, 22, 0, 0, 0);
                }
                actorIndex++;
              }
              break;
            }
          }
          break;
        }
      }
      case 5: {
        {
          switch (phase) {
            case 0: {
              if (depth > 2) {
                depth--;
              }
              // Falls diagonally, 8 px down and 8 px left per update.
              posY = posY + 8;
              posX = posX - 8;
              if (posY > targetY) {
                posY = targetY;
                phase = 1;
                depth = 2;
              }
              break;
            }
            case 1: {
              // Runs exactly once: it destroys any placed kind-2 actor in its cell, bursts, and
              // parks at phase 999.
              int checkX = posX / 24;
              int checkY = posY / 24;
              int actorIndex = 0;
              while (actorIndex < myCanvas.actorCount) {
                if (!myCanvas.actors[actorIndex].inactive && myCanvas.actors[actorIndex].kind == 2
                &&  myCanvas.actors[actorIndex].phase == 1
                &&  myCanvas.actors[actorIndex].posX / 24 == checkX && myCanvas.actors[actorIndex].posY / 24 == checkY) {
                  myCanvas.actors[actorIndex].attack(soldier);
                  if (myCanvas.gameMode == myCanvas.GAMEMODE_TIMED) {
                    myCanvas.actors[actorIndex].phase = 999;
                  }
                }
                actorIndex++;
              }
              myCanvas.spawnShot(posX, posY, 22, 0, 0, 0);
              int bigBits = 6;
              while ((--bigBits) >= 0) {
                myCanvas.spawnShot(posX, posY, 8, myCanvas.randomInt(3), 0, 0);
              }
              int smallBits = 4;
              while ((--smallBits) >= 0) {
                myCanvas.spawnShot(posX, posY, 9, myCanvas.randomInt(3), 0, 0);
              }
              dirty = true;
              phase = 999;
              break;
            }
          }
          break;
        }
      }
      case 6: {
        {
          switch (phase) {
            case 0: {
              if (depth > 2) {
                depth--;
              }
              posY = posY + 2;
              if (posY > targetY) {
                posY = targetY;
                phase = 1;
                depth = 2;
              } else {
                myCanvas.spawnShot(posX, posY - 12, 12, 0, 0, 0);
              }
              myCanvas.spawnShot(posX, targetY + 22, 6, 0, 0, 0);
              break;
            }
            case 1: {
              // Once landed it only waits to be stepped on, then marks dirty while its phase stays
              // 1.
              if (steppedOn) {
                dirty = true;
              }
              break;
            }
          }
          break;
        }
      }
      case 7: {
        {
          switch (phase) {
            case 0: {
              // Moves dropSpeed px and then speeds up by 1, until the speed reaches 12.
              posY = posY + dropSpeed;
              if (dropSpeed < 12) {
                dropSpeed++;
              }
              if (posY > targetY) {
                posY = targetY;
                phase = 1;
                // Stays landed for 80 updates and fires type 28 on landing and again on expiry.
                // attacking is cleared at the top of each update, so it holds only for the landing
                // update.
                actionTimer = (40 << 1);
                attacking = true;
                myCanvas.spawnShot(posX, posY, 28, 0, posX, posY);
              }
              break;
            }
            case 1: {
              if (actionTimer > 0) {
                actionTimer--;
              } else {
                dirty = true;
                myCanvas.spawnShot(posX, posY, 28, 0, posX, posY);
                finished = true;
                // This break skips the blink and steppedOn checks on the expiry update, and
                // finished is true only for that update.
                break;
              }
              // blink during the last frames
              if (actionTimer <= 8 && actionTimer % 2 != 0) {
                visible = false;
              } else {
                visible = true;
              }
              // Stepped on before expiry, it ends at phase 999 without the expiry shot.
              if (steppedOn) {
                phase = 999;
                dirty = true;
              }
              break;
            }
          }
          break;
        }
      }
    }
    needsDraw = false;
    if (visible) {
      // A kind-1 actor with ty below 0, meaning posY at or below -24, is drawn 8 px lower.
      if (kind == 1 && ty < 0) {
        drawList.add(
          new DrawItem(

            sheet, posX, posY + 8, width,
            height, srcX, srcY,
            255, rotation, depth, health, maxHealth));
      } else {
        drawList.add(
          new DrawItem(

            sheet, posX, posY, width, height,
              srcX, srcY, 255, rotation,
              depth, health, maxHealth));
      }
    }
  }
  /**
   * Scans every slot below actorCount. Each live, placed kind-2 actor in cell tx, ty is destroyed
   * through its attack. Each hit marks this actor dirty, sets phase 999 and spawns a type-22 shot,
   * so several hits give several shots.
   */
  private void engageAt(int tx, int ty, Soldier soldier) {
    {
      int i;
      for (i = 0; i < myCanvas.actorCount; i++) {
        if (myCanvas.actors[i].inactive) {
          continue;
        }
        if (myCanvas.actors[i].kind != 2) {
          continue;
        }
        if (myCanvas.actors[i].phase != 1) {
          continue;
        }
        if (myCanvas.actors[i].posX / 24 == tx) {
          if (myCanvas.actors[i].posY / 24 == ty) {
            myCanvas.actors[i].attack(soldier);
            dirty = true;
            // Phase 999 ends a kind-3 sweep after the current pass, because the phase 10 check
            // fails from the next update on.
            phase = 999;
            myCanvas.spawnShot(posX, posY, 22, 0, 0, 0);
          }
        }
      }
    }
  }
  /**
   * Marks any kind dirty, but only kind 2 plays a kill, moving to phase -1 so neither the scans
   * nor its own phase switch act on it again.
   */
  private void attack(Soldier soldier) {
    dirty = true;
    switch (kind) {
      case 2: {
        {
          phase = -1;
          // soldier.dir sets the type-7 shot's offset and the argument of the type-10 (variant 0)
          // or type-15 shot. Dir 2 gives +16, 0 and argument 3; dir 4 gives 0, +16 and argument 1;
          // dir 1 gives -4, +16 and argument 2; any other gives +16, +16 and argument 0. Non-zero
          // variants also fire four type-26 shots with arguments 0 to 3.
          if (soldier.dir == 2) {
            myCanvas.spawnShot(posX + 16, posY, 7, 0, 0, 0);
            if (variant == 0) {
              myCanvas.spawnShot(posX, posY, 10, 3, 0, 0);
            } else {
              myCanvas.spawnShot(posX, posY, 15, 3, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 0, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 1, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 2, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 3, 0, 0);
            }
          } else if (soldier.dir == 4) {
            myCanvas.spawnShot(posX, posY + 16, 7, 0, 0, 0);
            if (variant == 0) {
              myCanvas.spawnShot(posX, posY, 10, 1, 0, 0);
            } else {
              myCanvas.spawnShot(posX, posY, 15, 1, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 0, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 1, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 2, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 3, 0, 0);
            }
          } else if (soldier.dir == 1) {
            myCanvas.spawnShot(posX - 4, posY + 16, 7, 0, 0, 0);
            if (variant == 0) {
              myCanvas.spawnShot(posX, posY, 10, 2, 0, 0);
            } else {
              myCanvas.spawnShot(posX, posY, 15, 2, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 0, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 1, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 2, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 3, 0, 0);
            }
          } else {
            myCanvas.spawnShot(posX + 16, posY + 16, 7, 0, 0, 0);
            if (variant == 0) {
              myCanvas.spawnShot(posX, posY, 10, 0, 0, 0);
            } else {
              myCanvas.spawnShot(posX, posY, 15, 0, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 0, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 1, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 2, 0, 0);
              myCanvas.spawnShot(posX, posY, 26, 3, 0, 0);
            }
          }
          int bigBits = 6;
          while ((--bigBits) >= 0) {
            myCanvas.spawnShot(posX, posY, 8, myCanvas.randomInt(3), 0, 0);
          }
          int smallBits = 4;
          while ((--smallBits) >= 0) {
            myCanvas.spawnShot(posX, posY, 9, myCanvas.randomInt(3), 0, 0);
          }
          break;
        }
      }
    }
  }
}
