package com.garsavia.engine;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import com.openfeint.api.a.az;
import com.openfeint.internal.w;
import com.galsaria.game.ArcadeCanvas;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {

	static int gameMode;
	static Creature[] actors;
	static int actorCount;
	static boolean fireRequested;
	private static LinkedList drawQueue;
	private static Bullet[] weaponPool;
	private static int weaponPoolCount;
	private static int score;
	private static int[] scoreDigits;
	private static int timeLeft;
	private static int clockFreeze;
	private static int zoomMode;
	private static int stage;
	static int mergeAxis;
	static int mergeOffset;
	static int mergeOffsetB;
	static int shotWeight;
	static int pendingDamage;
	private static Bitmap backgroundBitmapA;
	private static Bitmap banner;
	private static Bitmap skin;
	private static int frameCount;
	private static int spawnFrequency;
	private static int enemyCount;
	private static int maxEnemies;
	private static int enemyStrength;
	private static int speedTimer;
	private static int crateTimer;
	private static int pickupTimer;
	private static int timeBonusTimer;
	private static boolean slowed;
	private static int weatherTimer;
	private static int bonusTimer;
	private static int bannerTimer;
	private static int savedScore;
	private static int bonusIndex;
	private static int timePickups;
	private static int escapeFreeCount;
	private static boolean timeRanOut;
	private static int weatherType;
	private static int level;
	private static int targetStrength;
	private static int rank0Count;
	private static int rank1Count;
	private static int rank2Count;
	private static int rank3Count;
	private static Soldier[] soldiers;
	private static int unitCount;
	private static int maxUnits;
	private static int lastKillType;
	private static int armyStrength;
	private static int killCount;
	private static int comboTimer;
	private static int killStreak;
	private static int streakBannerTimer;
	private static int streakBannerX;
	private static int streakBannerY;
	private static int bonusTicksEarned;
	private static TileMap map;
	private static int coinSoundCount;
	private static boolean eliteStreak;
	private static boolean bigArmy;
	private static double tiltY;
	private static boolean shaking;
	private static int shakeCount;
	private static int[] timeDigits = new int[2];
	private static int[] recentKills = new int[4];
	private static int[] bonusChoices = new int[3];
	private static int soundKillA = -1;
	private static int soundKillB = -1;
	private static int soundShot = -1;
	private static int soundDeath = -1;
	private static int soundSplat = -1;
	private static int soundFreeze = -1;
	private static int soundBigShot = -1;
	private static int soundComplete = -1;
	private static int soundStreak = -1;
	private static int soundPickup = -1;
	private static int soundHelicopter = -1;
	private static int soundTick = -1;
	private static int soundBonusAppear = -1;
	private static int soundTimeBonus = -1;
	private int screenShake;
	private float bannerZoomLevel;
	private float deltaX;
	private float deltaY;
	private int swipeX;
	private int swipeY;
	private Typeface gameFont;
	public Date startDate;
	private Long startTime;
	private Long endTime;
	private long weekNumber;
	private long lastTime;
	private float last_x;
	private float last_y;
	private float last_z;
	private Calendar calendar = Calendar.getInstance();
	private SaveData save;

	// directions: 1 right, 2 down, 3 left, 4 up
	@Override
	public final void onStateTwo() {
		paint.setTypeface(gameFont);
		if (save.cooldowns[2] > 0) {
			save.cooldowns[2]--;
		}
		// A kill reloads comboTimer. When it reaches zero, the streak and the score multiplier
		// reset to 0 and 1.
		if (comboTimer > 0) {
			comboTimer--;
		} else {
			killStreak = 0;
			bonusTicksEarned = 1;
		}
		drawQueue.clear();
		if (++frameCount % 8 == 0 && coinSoundCount > 0) {
			coinSoundCount--;
		}
		rank0Count = 0;
		rank1Count = 0;
		rank2Count = 0;
		rank3Count = 0;
		if (gameMode == 1 && soldiers[0].onGrid) {
			if (fireRequested) {
				soldiers[0].damage(pendingDamage);
				pendingDamage = 0;
			}
			while (unitCount > 1 && soldiers[0].dead && !soldiers[0].slideFinished) {
				removeUnit();
			}
		}
		if (unitCount > 11) {
			bigArmy = true;
		}
		shotWeight = 0;
		// The tail is handled first so each follower copies the oldX/oldY its predecessor had last
		// frame, before that predecessor's own step overwrites them. Running head-first would make
		// followers target the current position of the unit ahead.
		for (int unit = unitCount - 1; unit >= 0; unit--) {
			if (unit > 0 && soldiers[0].onGrid) {
				// each follower walks to where the one ahead of it was
				Soldier follower = soldiers[unit];
				follower.destX = soldiers[unit - 1].oldX;
				follower.destY = soldiers[unit - 1].oldY;
				follower.oldX = follower.currentX;
				follower.oldY = follower.currentY;
				if (follower.destX > follower.currentX) {
					follower.facing = 1;
				} else if (follower.destX < follower.currentX) {
					follower.facing = 3;
				} else if (follower.destY > follower.currentY) {
					follower.facing = 2;
				} else if (follower.destY < follower.currentY) {
					follower.facing = 4;
				}
				// A unit behind a dead or finished-sliding one is made to die too.
				if (soldiers[unit - 1].dead || soldiers[unit - 1].slideFinished) {
					soldiers[unit].die();
				}
				if (soldiers[unit - 1].spark) {
					if (soldiers[unit - 1].guntype == 0) {
						playRandomOuch();
					} else {
						playSound(soundDeath);
					}
					// Cleared so the hit sound plays once.
					soldiers[unit - 1].spark = false;
				}
			}
			// Runs before speedTimer is advanced further down, so every unit gets the +1 in the
			// same frame. That is once per 512 frames, capped at 8.
			if (speedTimer < frameCount && soldiers[unit].moveDelay < 8) {
				soldiers[unit].moveDelay++;
			}
			// slowed is set while actors are processed and cleared after this loop, so a freeze
			// pickup lowers the next frame's delays once by 2, e.g. 8 to 6, never below 1.
			if (slowed) {
				soldiers[unit].moveDelay -= 2;
				if (soldiers[unit].moveDelay <= 0) {
					soldiers[unit].moveDelay = 1;
				}
			}
			if (bannerTimer > 0) {
				soldiers[unit].moveDelay = 0;
			}
			if (unit == unitCount - 1) {
				soldiers[unit].update(map, drawQueue, true, save);
			} else {
				soldiers[unit].update(map, drawQueue, false, save);
			}
			// A unit fires only when it is off cooldown, faces the leader's way and lines up with
			// the leader: the same row when mergeAxis is 0 or 1, otherwise the same column.
			// Heavier guns add more shotWeight.
			if (fireRequested && soldiers[unit].cantShoot == 0 && soldiers[unit].facing == soldiers[0].facing
					&& (mergeAxis < 2 && soldiers[unit].currentY == soldiers[0].currentY
							|| mergeAxis > 1 && soldiers[unit].currentX == soldiers[0].currentX)) {
				if (soldiers[unit].guntype == 3) {
					spawnW(soldiers[unit].currentX, soldiers[unit].currentY, 20, mergeAxis, mergeOffset, mergeOffsetB);
					playSound(soundBigShot);
					shotWeight += randomInt(4) + 6;
				} else if (soldiers[unit].guntype == 2) {
					spawnW(soldiers[unit].currentX, soldiers[unit].currentY, 20, mergeAxis, mergeOffset, mergeOffsetB);
					playSound(soundBigShot);
					shotWeight += randomInt(2) + 4;
				} else {
					spawnW(soldiers[unit].currentX, soldiers[unit].currentY, 19, mergeAxis, mergeOffset, mergeOffsetB);
					playSound(soundShot);
					shotWeight += randomInt(2) + 1;
				}
				soldiers[unit].cantShoot = randomInt(8) + 8;
			}
			switch (soldiers[unit].guntype) {
				case 0:
					rank0Count++;
					break;
				case 1:
					rank1Count++;
					break;
				case 2:
					rank2Count++;
					break;
				case 3:
					rank3Count++;
					break;
				default:
					break;
			}
		}

		slowed = false;
		// shakeCount only counts consecutive shake samples, so the airstrike needs three in a row.
		// It also needs no banner, no timed mode, a token and an expired cooldown.
		if (shakeCount > 2 && bannerTimer == 0 && bonusTimer == 0 && gameMode != 2) {
			// result unused, only advances the random generator
			randomInt(map.mapsizeY - 2);
			if (save.tokens[2] > 0 && save.cooldowns[2] == 0) {
				// airstrike
				int rowY = 28;
				// Five planes on rows 28, 78, 128, 178 and 228, each starting left of the screen
				// at a random offset. Only the last gets variant 2.
				for (int plane = 4; plane >= 0; plane--) {
					if (plane == 0) {
						spawnA(3, -96 - randomInt(160), rowY, 5, 2);
					} else {
						spawnA(3, -96 - randomInt(160), rowY, 5, 1);
					}
					rowY += 50;
				}
				playSound(soundHelicopter);
				screenShake = 64;
				save.tokens[2]--;
				// Cooldown is 64 frames, counted down at the top of each frame.
				save.cooldowns[2] = 64;
			}
		}

		if (weatherType == 1 || weatherType == 3) {
			if (weatherTimer > 0) {
				weatherTimer--;
			} else {
				// Weather 1 and 3: start positions range over SCREENW + 200. Those inside the
				// width begin above the top edge, the rest at a random height, e.g. 480..679 on a
				// 480-wide screen.
				weatherTimer = randomInt(96) + 96;
				int startX = randomInt(SCREENW + 200);
				spawnW(startX, startX < SCREENW ? 0 - randomInt(72) : randomInt(SCREENH), 18, 0, 0, 0);
			}
		} else if (weatherType == 2) {
			if (weatherTimer > 0) {
				weatherTimer--;
			} else {
				weatherTimer = randomInt(16) + 4;
				spawnW(randomInt(SCREENW), -4, 23, 0, 0, randomInt(SCREENH));
			}
		}

		// One recruit per frame while below maxUnits, which grows by one per kill. The recruit
		// starts on the tail's tile and copies its moveDelay so the line keeps pace.
		if (bannerTimer == 0 && soldiers[0].onGrid && unitCount < maxUnits && bonusTimer == 0) {
			soldiers[unitCount] = new Soldier();
			soldiers[unitCount].spawn(soldiers[unitCount - 1].currentX, soldiers[unitCount - 1].currentY, false);
			// Upgraded once per rank of the last kill: lastKillType 3 walks guntype 0 to 3, ending
			// at tileX 8 and hp 18 in mode 1. Outside mode 1 originalHP stays -1.
			for (int upgrades = lastKillType; upgrades > 0; upgrades--) {
				Soldier recruit = soldiers[unitCount];
				recruit.guntype++;
				switch (recruit.guntype) {
					case 1:
						recruit.tileX = 10;
						if (gameMode == 1) {
							recruit.hp = 7;
						} else {
							recruit.hp = 2;
						}
						break;
					case 2:
						recruit.tileX = 6;
						if (gameMode == 1) {
							recruit.hp = 10;
						} else {
							recruit.hp = 3;
						}
						break;
					case 3:
						recruit.tileX = 8;
						if (gameMode == 1) {
							recruit.hp = 18;
						} else {
							recruit.hp = 4;
						}
						break;
					default:
						break;
				}
				if (gameMode == 1) {
					recruit.originalHP = recruit.hp;
				} else {
					recruit.originalHP = -1;
				}
			}
			soldiers[unitCount].moveDelay = soldiers[unitCount - 1].moveDelay;
			// Army strength adds rank + 1 per recruit, matching the enemyStrength bookkeeping.
			armyStrength += lastKillType + 1;
			unitCount++;
		}

		fireRequested = false;

		if (armyStrength >= targetStrength && bannerTimer == 0 && gameMode == 0 && bonusTimer == 0) {
			bannerTimer = 80;
			save.coins += (level - 1) * 25 + 5;
			submitActualScore((level - 1) * 25 + 5, save.rankKey);
			playSound(soundComplete);
			banner = BitmapFactory.decodeResource(resources, com.garsavia.engine.R.drawable.wrdmscomplete);
			bannerZoomLevel = 2.8F;
			screenShake = 0;
		}

		if (bannerTimer == 0) {
			// && binds tighter than ||, so this reads (due and below maxEnemies) or (no enemies
			// and past frame 32). The second arm forces one enemy onto an empty map whatever the
			// cap, and enemyCount++ ends it after one pass.
			while (spawnFrequency < frameCount && enemyCount < maxEnemies || enemyCount == 0 && frameCount > 32) {
				// find a free tile without a living enemy on it
				int tileX;
				int tileY;
				boolean occupied;
				do {
					// A margin of 3 tiles from every edge. Tiles are 24 pixels, matching the /24
					// below.
					tileX = randomInt(map.mapsizeX - 6) + 3;
					tileY = randomInt(map.mapsizeY - 6) + 3;
					occupied = map.getTile(tileX, tileY) != 0;
					for (int a = 0; !occupied && a < actorCount; a++) {
						if (!actors[a].removed && !actors[a].markedForDeath && actors[a].actorType == 2
								&& actors[a].currentX / 24 == tileX && actors[a].currentY / 24 == tileY) {
							occupied = true;
						}
					}
				} while (occupied);

				int enemyType;
				if (gameMode == 0) {
					if (armyStrength > 20) {
						enemyType = randomInt(4);
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 12) {
						enemyType = randomInt(3);
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 6) {
						enemyType = randomInt(2);
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					} else {
						spawnA(2, tileX * 24, tileY * 24, 4, 0);
						enemyType = 0;
					}
				} else if (gameMode == 1) {
					if (armyStrength > 10) {
						enemyType = randomInt(4);
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 6) {
						enemyType = randomInt(3);
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					} else {
						if (randomInt(4) < 2) {
							enemyType = 0;
						} else {
							enemyType = 1;
						}
						spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
					}
				} else if (gameMode == 2) {
					enemyType = randomInt(4);
					spawnA(2, tileX * 24, tileY * 24, 7, enemyType);
				} else {
					enemyType = 0;
				}
				enemyStrength += enemyType + 1;
				enemyCount++;
				if (gameMode == 0) {
					// The gap shrinks as the army grows: armyStrength 10 gives 96 - 20 = 76
					// frames. From 48 upward the step is zero or negative, so spawning runs until
					// maxEnemies is reached.
					spawnFrequency += 96 - (armyStrength << 1);
				} else if (gameMode == 1) {
					spawnFrequency += 64;
				} else if (gameMode == 2) {
					spawnFrequency += 24;
				}
			}

			// Crates every 640 frames, only in modes 0 and 2.
			while (crateTimer < frameCount && (gameMode == 0 || gameMode == 2)) {
				int tileX = randomInt(map.mapsizeX - 2) + 1;
				int tileY = randomInt(map.mapsizeY - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.mapsizeX - 2) + 1;
					tileY = randomInt(map.mapsizeY - 2) + 1;
				}
				spawnA(3, tileX * 24, tileY * 24, 5, 0);
				crateTimer += 640;
			}

			while (pickupTimer < frameCount) {
				int tileX = randomInt(map.mapsizeX - 2) + 1;
				int tileY = randomInt(map.mapsizeY - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.mapsizeX - 2) + 1;
					tileY = randomInt(map.mapsizeY - 2) + 1;
				}
				spawnA(6, tileX * 24, tileY * 24, 12, 1);
				if (gameMode == 1) {
					pickupTimer += 2048;
				} else if (gameMode == 2) {
					pickupTimer += 4096;
				} else {
					// Pickups come every 640 frames by default, 2048 in mode 1 and 4096 in mode 2.
					pickupTimer += 640;
				}
			}

			while (timeBonusTimer < frameCount && gameMode == 2) {
				int tileX = randomInt(map.mapsizeX - 2) + 1;
				int tileY = randomInt(map.mapsizeY - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.mapsizeX - 2) + 1;
					tileY = randomInt(map.mapsizeY - 2) + 1;
				}
				spawnA(7, tileX * 24, tileY * 24, 14, 0);
				// Time bonuses every 256 frames plus a random part under 128.
				timeBonusTimer += randomInt(128) + 256;
			}
		}

		// touch events
		int touchGesture = -1;
		switch (save.controlMode) {
			case 0:
				// Only turns at right angles: the tap must land more than 16 px left/above or 40
				// px right/below the leader. Clearing touchReleased allows one turn per tap.
				if (touching && touchReleased && !soldiers[0].dead && soldiers[0].nextFacing == 0) {
					if (soldiers[0].facing == 4 || soldiers[0].facing == 2) {
						if (touchX < soldiers[0].currentX - 16) {
							touchGesture = 3;
						} else if (touchX > soldiers[0].currentX + 40) {
							touchGesture = 1;
						}
					} else if (soldiers[0].facing == 3 || soldiers[0].facing == 1) {
						if (touchY < soldiers[0].currentY - 16) {
							touchGesture = 4;
						} else if (touchY > soldiers[0].currentY + 40) {
							touchGesture = 2;
						}
					}
					touchReleased = false;
				}
				break;
			// Left of centre turns counter-clockwise, right turns clockwise. There is a 28 px dead
			// band around the middle, and the top 20 px are ignored.
			case 1:
				if (!soldiers[0].dead && soldiers[0].nextFacing == 0) {
					leftTouch = false;
					rightTouch = false;
					if (touchX < (SCREENW >> 1) - 28 && touchY > 20.0F) {
						leftTouch = true;
						if (touchReleased) {
							switch (soldiers[0].facing) {
								case 1:
									touchGesture = 4;
									break;
								case 2:
									touchGesture = 1;
									break;
								case 3:
									touchGesture = 2;
									break;
								case 4:
									touchGesture = 3;
									break;
								default:
									break;
							}
							playRandomAye();
						}
						touchReleased = false;
					} else if (touchX > (SCREENW >> 1) + 28 && touchY > 20.0F) {
						rightTouch = true;
						if (touchReleased) {
							switch (soldiers[0].facing) {
								case 1:
									touchGesture = 2;
									break;
								case 2:
									touchGesture = 3;
									break;
								case 3:
									touchGesture = 4;
									break;
								case 4:
									touchGesture = 1;
									break;
								default:
									break;
							}
						}
						touchReleased = false;
					}
				}
				break;
			case 2: {
				// Pad centre is (68, SCREENH - 68). An axis offset beyond 128 px is dropped, only
				// the larger axis counts, and 32 px is the dead zone. delta is centre minus touch,
				// so a negative deltaX means the touch is to the right.
				int padY = SCREENH - 128 + 60;
				deltaX = 0.0F;
				deltaY = 0.0F;
				if (touching) {
					deltaX = 68.0F - touchX;
					deltaY = padY - touchY;
					if (deltaX < -128.0F || deltaX > 128.0F) {
						deltaX = 0.0F;
					}
					if (deltaY < -128.0F || deltaY > 128.0F) {
						deltaY = 0.0F;
					}
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						deltaY = 0.0F;
					} else {
						deltaX = 0.0F;
					}
					if (deltaX < -32.0F) {
						touchGesture = 1;
					} else if (deltaX > 32.0F) {
						touchGesture = 3;
					} else if (deltaY < -32.0F) {
						touchGesture = 2;
					} else if (deltaY > 32.0F) {
						touchGesture = 4;
					}
				}
				break;
			}
			case 3: {
				// Same pad mirrored to the right edge.
				int padX = SCREENW - 128 + 60;
				int padY = SCREENH - 128 + 60;
				deltaX = 0.0F;
				deltaY = 0.0F;
				if (touching) {
					deltaX = padX - touchX;
					deltaY = padY - touchY;
					if (deltaX < -128.0F || deltaX > 128.0F) {
						deltaX = 0.0F;
					}
					if (deltaY < -128.0F || deltaY > 128.0F) {
						deltaY = 0.0F;
					}
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						deltaY = 0.0F;
					} else {
						deltaX = 0.0F;
					}
					if (deltaX < -32.0F) {
						touchGesture = 1;
					} else if (deltaX > 32.0F) {
						touchGesture = 3;
					} else if (deltaY < -32.0F) {
						touchGesture = 2;
					} else if (deltaY > 32.0F) {
						touchGesture = 4;
					}
				}
				break;
			}
			case 4:
				// A flag stays set until canChangeTo allows the turn, so an early press waits.
				if (trackballLeft && soldiers[0].canChangeTo(3)) {
					trackballLeft = false;
					touchGesture = 3;
				} else if (trackballRight && soldiers[0].canChangeTo(1)) {
					trackballRight = false;
					touchGesture = 1;
				} else if (trackballUp && soldiers[0].canChangeTo(4)) {
					trackballUp = false;
					touchGesture = 4;
				} else if (trackballDown && soldiers[0].canChangeTo(2)) {
					trackballDown = false;
					touchGesture = 2;
				}
				break;
			case 6:
				leftTouch = false;
				rightTouch = false;
				upTouch = false;
				downTouch = false;
				// Left column: bottom 72 px is down, the next 60 px up. The bottom-right buttons
				// are checked afterwards and win if both match.
				if (touchX < 68.0F && touchX > 0.0F) {
					if (touchY >= SCREENH - 72) {
						downTouch = true;
						touchGesture = 2;
					} else if (touchY >= SCREENH - 132) {
						upTouch = true;
						touchGesture = 4;
					}
				}
				if (touchY > SCREENH - 74) {
					if (touchX >= SCREENW - 62) {
						rightTouch = true;
						touchGesture = 1;
					} else if (touchX >= SCREENW - 122) {
						leftTouch = true;
						touchGesture = 3;
					}
				}
				break;
			case 7:
				leftTouch = false;
				rightTouch = false;
				upTouch = false;
				downTouch = false;
				if (touchX > SCREENW - 68) {
					if (touchY >= SCREENH - 72) {
						downTouch = true;
						touchGesture = 2;
					} else if (touchY >= SCREENH - 132) {
						upTouch = true;
						touchGesture = 4;
					}
				}
				if (touchY > SCREENH - 74) {
					if (touchX <= 68.0F) {
						leftTouch = true;
						touchGesture = 3;
					} else if (touchX <= 128.0F) {
						rightTouch = true;
						touchGesture = 1;
					}
				}
				break;
			case 999: {
				int padTop = SCREENH - 128 + 60 - 32;
				if (touchReleased) {
					deltaX = 0.0F;
					deltaY = 0.0F;
					swipeX = 0;
					swipeY = 0;
					// a swipe only starts inside the pad area
					if (touchX >= 36.0F && touchX <= 100.0F && touchY >= padTop && touchY <= padTop + 64) {
						deltaX = touchX;
						deltaY = touchY;
						touchReleased = false;
					}
				} else {
					swipeX = (int) (touchX - deltaX);
					if (swipeX < -48) {
						swipeX = -48;
					}
					if (swipeX > 48) {
						swipeX = 48;
					}
					swipeY = (int) (touchY - deltaY);
					if (swipeY < -48) {
						swipeY = -48;
					}
					if (swipeY > 48) {
						swipeY = 48;
					}
					if (Math.abs(swipeX) > Math.abs(swipeY)) {
						swipeY = 0;
					} else {
						swipeX = 0;
					}
				}
				if (swipeX < -32) {
					touchGesture = 3;
				} else if (swipeX > 32) {
					touchGesture = 1;
				} else if (swipeY < -32) {
					touchGesture = 4;
				} else if (swipeY > 32) {
					touchGesture = 2;
				}
				break;
			}
			default:
				// Release flags let each button turn once per press.
				if (leftTouch && !leftRelease) {
					if (soldiers[0].canChangeTo(3)) {
						leftRelease = true;
						touchGesture = 3;
					}
				} else if (rightTouch && !rightRelease) {
					if (soldiers[0].canChangeTo(1)) {
						rightRelease = true;
						touchGesture = 1;
					}
				} else if (upTouch && !upRelease) {
					if (soldiers[0].canChangeTo(4)) {
						upRelease = true;
						touchGesture = 4;
					}
				} else if (downTouch && !downRelease && soldiers[0].canChangeTo(2)) {
					downRelease = true;
					touchGesture = 2;
				}
				break;
		}

		if (touchGesture >= 0) {
			// a turn along the current axis, or a repeat of the queued one, is ignored
			Soldier leader = soldiers[0];
			boolean blocked;
			switch (touchGesture) {
				case 1:
					blocked = leader.facing == 3 || leader.facing == 1 || leader.nextFacing == 1;
					break;
				case 2:
					blocked = leader.facing == 4 || leader.facing == 2 || leader.nextFacing == 2;
					break;
				case 3:
					blocked = leader.facing == 1 || leader.facing == 3 || leader.nextFacing == 3;
					break;
				case 4:
					blocked = leader.facing == 2 || leader.facing == 4 || leader.nextFacing == 4;
					break;
				default:
					blocked = false;
					break;
			}
			if (!blocked) {
				leader.nextFacing = touchGesture;
				// Off the grid the turn waits in nextFacing.
				if (leader.onGrid) {
					leader.facing = leader.nextFacing;
				}
				playRandomAye();
			}
		}

		if (speedTimer < frameCount) {
			speedTimer += 512;
		}

		for (int i = 0; i < actorCount; i++) {
			if (actors[i].removed) {
				continue;
			}
			// While paused, actors neither move nor play sounds, but removals still run.
			if (!menuPressed) {
				actors[i].update(map, drawQueue, soldiers[0], save);
				if (actors[i].soundPending) {
					if (actors[i].actorType == 2) {
						if (actors[i].enemyType == 2) {
							playSound(soundBigShot);
						} else {
							playSound(soundShot);
						}
					} else if (actors[i].actorType == 7) {
						playSound(soundBonusAppear);
					}
					actors[i].soundPending = false;
				}
				if (actors[i].soundDone) {
					actors[i].soundDone = false;
				}
			}
			if (actors[i].markedForDeath) {
				switch (actors[i].actorType) {
					case 1:
						playSound(soundSplat);
						break;
					case 2:
						if (actors[i].hitCode == -1) {
							killCount++;
							int killedType = actors[i].enemyType;
							// Sliding window of the last four killed enemy types, oldest first.
							// Until four kills are made, the zero-initialised slots count as type
							// 0.
							recentKills[0] = recentKills[1];
							recentKills[1] = recentKills[2];
							recentKills[2] = recentKills[3];
							recentKills[3] = killedType;
							int type0 = 0;
							int type1 = 0;
							int type2 = 0;
							int type3 = 0;
							for (int k = 3; k >= 0; k--) {
								switch (recentKills[k]) {
									case 0:
										type0++;
										break;
									case 1:
										type1++;
										break;
									case 2:
										type2++;
										break;
									case 3:
										type3++;
										break;
									default:
										break;
								}
							}
							int pairedTypes = 0;
							if (type0 > 1) {
								pairedTypes++;
							}
							if (type1 > 1) {
								pairedTypes++;
							}
							if (type2 > 1) {
								pairedTypes++;
							}
							if (type3 > 1) {
								pairedTypes++;
							}
							// Exactly two repeated types among four kills means two pairs, such as
							// 0,0,1,1.
							if (pairedTypes == 2) {
								unlockAchievement(637844);
							}
							if (type0 == 1 && type1 == 1 && type2 == 1 && type3 == 1) {
								unlockAchievement(637864);
							}
							if (recentKills[0] == 3 && recentKills[1] == 3 && recentKills[2] == 3 && recentKills[3] == 3) {
								unlockAchievement(637854);
								eliteStreak = true;
							}
							switch (actors[i].enemyType) {
								case 0:
									save.killCount0++;
									playRandomOuch();
									break;
								case 1:
									save.killCount1++;
									playSound(soundDeath);
									break;
								case 2:
									save.killCount2++;
									unlockAchievement(600132);
									if (!save.badgeEarned[2]) {
										save.badgeEarned[2] = true;
										save.needsSave = true;
									}
									if (save.killCount2 >= 500) {
										unlockAchievement(604252);
									}
									playSound(soundDeath);
									break;
								case 3:
									save.killCount3++;
									unlockAchievement(601422);
									if (save.killCount3 >= 500) {
										unlockAchievement(604262);
									}
									playSound(soundDeath);
									break;
								default:
									break;
							}
							maxUnits++;
							enemyCount--;
							// Kill value is (type + 1) times the streak multiplier, e.g. a type 3
							// kill at multiplier 2 gives 8.
							score += (actors[i].enemyType + 1) * bonusTicksEarned;
							setDigits(score, scoreDigits);
							screenShake = 4;
							lastKillType = actors[i].enemyType;
							enemyStrength -= lastKillType + 1;
							killStreak++;
							if (gameMode == 2) {
								comboTimer = 64;
							} else {
								comboTimer = 72;
							}
							// Milestones at 5, 10, 15, 20 and 25 add streak times the multiplier
							// and raise the multiplier. At multiplier 1, streak 5 gives +5 and
							// multiplier 2, then streak 10 gives +20 and multiplier 3. The
							// multiplier returns to 1 only when comboTimer runs out.
							boolean streakReached = true;
							if (killStreak == 25) {
								backgroundBitmapA = BitmapFactory.decodeResource(resources,
										com.garsavia.engine.R.drawable.ksoverkill);
								unlockAchievement(601412);
								score += bonusTicksEarned * 25;
								bonusTicksEarned++;
							} else if (killStreak == 20) {
								backgroundBitmapA = BitmapFactory.decodeResource(resources,
										com.garsavia.engine.R.drawable.kscarnage);
								unlockAchievement(601402);
								score += bonusTicksEarned * 20;
								bonusTicksEarned++;
							} else if (killStreak == 15) {
								backgroundBitmapA = BitmapFactory.decodeResource(resources,
										com.garsavia.engine.R.drawable.ksrage);
								unlockAchievement(601392);
								score += bonusTicksEarned * 15;
								bonusTicksEarned++;
							} else if (killStreak == 10) {
								backgroundBitmapA = BitmapFactory.decodeResource(resources,
										com.garsavia.engine.R.drawable.ksmental);
								unlockAchievement(601382);
								score += bonusTicksEarned * 10;
								bonusTicksEarned++;
							} else if (killStreak == 5) {
								backgroundBitmapA = BitmapFactory.decodeResource(resources,
										com.garsavia.engine.R.drawable.ksrambo);
								unlockAchievement(601372);
								score += bonusTicksEarned * 5;
								bonusTicksEarned++;
							} else {
								streakReached = false;
							}
							if (streakReached) {
								setDigits(score, scoreDigits);
								// Banner time drops 7 frames per level with a floor of 8: level 5
								// gives 37, level 10 gives 8. It is always 16 in timed mode.
								streakBannerTimer = 72 - level * 7;
								if (gameMode == 2) {
									streakBannerTimer = 16;
								}
								if (streakBannerTimer < 8) {
									streakBannerTimer = 8;
								}
								playSound(soundStreak);
								streakBannerX = SCREENW - 200;
								streakBannerY = 32;
							}
							switch (randomInt(2)) {
								case 0:
									playSound(soundKillA);
									break;
								case 1:
									playSound(soundKillB);
									break;
								default:
									break;
							}
							break;
						}
						// the enemy reached the leader
						soldiers[0].die();
						soldiers[0].dead = false;
						removeUnit();
						actors[i].markedForDeath = false;
						break;
					case 4:
						// Unless hitCode is 999, this costs a unit, resets escapeFreeCount and
						// takes 5 points (10 in timed mode), floored at 0.
						if (actors[i].hitCode != 999) {
							zoomMode = 1;
							removeUnit();
							escapeFreeCount = 0;
							if (gameMode == 2) {
								score -= 10;
							} else {
								score -= 5;
							}
							if (score < 0) {
								score = 0;
							}
							setDigits(score, scoreDigits);
						}
						playSound(soundSplat);
						break;
					case 6:
						switch (actors[i].enemyType) {
							case 1:
								slowed = true;
								playSound(soundFreeze);
								break;
							case 2:
								save.tokens[1]++;
								save.tokenSeen[1] = true;
								playSound(soundPickup);
								break;
							default:
								break;
						}
						break;
					case 7:
						if (actors[i].hitCode == 999) {
							switch (actors[i].enemyType) {
								case 0:
									// Freezes the countdown for the next two seconds.
									clockFreeze = 2;
									playSound(soundTimeBonus);
									timePickups++;
									break;
								default:
									break;
							}
						}
						break;
					default:
						break;
				}
				// Only actors still marked are removed, which is why the enemy that hit the leader
				// stays.
				if (actors[i].markedForDeath) {
					actors[i].removed = true;
				}
			}
		}

		canvas.clipRect(0.0F, 0.0F, SCREENW, SCREENH, Region.Op.REPLACE);

		// Dirty slots are free. For kind 4, value is a string resource id.
		for (int i = 0; i < weaponPoolCount; i++) {
			if (weaponPool[i].dirty) {
				continue;
			}
			if (!menuPressed) {
				weaponPool[i].update(drawQueue);
			}
			if (weaponPool[i].clear) {
				weaponPool[i].dirty = true;
			} else if (weaponPool[i].kind == 2) {
				int x = weaponPool[i].offsetX;
				int y = weaponPool[i].offsetY;
				paint.setARGB(weaponPool[i].alpha, 255, 255, 255);
				paint.setTextSize(48.0F);
				canvas.drawText("x" + Integer.toString(weaponPool[i].value), x, y, paint);
			} else if (weaponPool[i].kind == 3) {
				int x = weaponPool[i].offsetX;
				int y = weaponPool[i].offsetY;
				paint.setARGB(weaponPool[i].alpha, 255, 255, 255);
				paint.setTextSize(22.0F);
				canvas.drawText("+" + Integer.toString(weaponPool[i].value), x, y, paint);
			} else if (weaponPool[i].kind == 4) {
				int x = weaponPool[i].offsetX;
				int y = weaponPool[i].offsetY;
				paint.setARGB(weaponPool[i].alpha, 255, 255, 255);
				canvas.clipRect(0.0F, 0.0F, SCREENW, SCREENH, Region.Op.REPLACE);
				paint.setTextSize(16.0F);
				canvas.drawText(getResources().getString(weaponPool[i].value), x, y, paint);
			}
		}

		/* timed mode */
		if (gameMode == 2) {
			/* tick down... */
			if (secondElapsed && bonusTimer == 0) {
				// Frozen seconds are used up before the clock moves. Reaching zero ends the round
				// through the leader's death and timeRanOut.
				if (clockFreeze > 0) {
					clockFreeze--;
				} else if (--timeLeft <= 0) {
					timeLeft = 0;
					timeRanOut = true;
					soldiers[0].die();
				}
				// One tick per second from 9 down to 4; below 4 the next check ticks every fourth
				// frame.
				if (clockFreeze == 0 && timeLeft < 10 && timeLeft > 3) {
					playSound(soundTick);
				}
				setDigits(timeLeft, timeDigits);
				secondElapsed = false;
			}
			if (clockFreeze == 0 && timeLeft < 4 && frameCount % 4 == 0 && timeLeft > 0 && bonusTimer == 0) {
				playSound(soundTick);
			}
		}

		// One of four end conditions: mode 0 with the leader dead; any mode with one unit left and
		// dead; mode 1 with the leader's slide finished; mode 2 with the leader dead or time at
		// zero. Setting bonusTimer to 80 makes the block run once per round, since every branch
		// needs it at 0.
		if (soldiers[0].dead && bonusTimer == 0 && bannerTimer == 0 && gameMode == 0
				|| unitCount == 1 && soldiers[0].dead && bonusTimer == 0 && bannerTimer == 0
				|| soldiers[0].slideFinished && bonusTimer == 0 && bannerTimer == 0 && gameMode == 1
				|| (soldiers[0].dead || timeLeft == 0) && bonusTimer == 0 && gameMode == 2) {
			bonusTimer = 80;
			endTime = System.currentTimeMillis();
			save.lastSeconds = save.totalSeconds;
			// Adds this round's whole seconds to the running total; lastSeconds keeps the previous
			// total. startTime is a Long unboxed here, so it must have been set before the round
			// ends.
			save.totalSeconds = (int) (save.totalSeconds + (endTime - startTime) / 1000L);
			if (gameMode == 2 && timeLeft == 0) {
				banner = BitmapFactory.decodeResource(resources, com.garsavia.engine.R.drawable.timeup);
				playSound(soundComplete);
			} else {
				banner = BitmapFactory.decodeResource(resources, com.garsavia.engine.R.drawable.gameover);
			}
			bannerZoomLevel = 2.8F;
			screenShake = 0;
			if (stage == 5 && gameMode != 2) {
				unlockAchievement(665992);
			}
			if (gameMode == 0) {
				if (score >= save.bestScore && score > 0) {
					save.bestScore = score;
				}
				if (save.bestScore > 0) {
					new az(save.bestScore).a(new com.openfeint.api.a.n("495543"), null);
				}
			} else if (gameMode == 1) {
				if (score >= save.bestScoreB && score > 0) {
					save.bestScoreB = score;
				}
				save.coins += killCount;
				submitActualScore(killCount, save.rankKey);
				if (save.bestScoreB > 0) {
					new az(save.bestScoreB).a(new com.openfeint.api.a.n("519764"), null);
				}
			} else if (gameMode == 2) {
				// end-of-round bonuses count towards the submitted score only
				savedScore = score;
				bonusIndex = 0;
				// Up to three bonuses in this priority order, e.g. escapeFreeCount 3 with bigArmy
				// adds 40 + 25. The score < 5 check sees bonuses already added above it.
				if (escapeFreeCount > 2 && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 3;
					bonusIndex++;
					score += 40;
				}
				if (score < 5 && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 6;
					bonusIndex++;
					score += 35;
				}
				if (bigArmy && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 7;
					bonusIndex++;
					score += 25;
				}
				if (eliteStreak && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 5;
					bonusIndex++;
					score += 20;
				}
				if (timePickups > 2 && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 1;
					bonusIndex++;
					score += 15;
				}
				if (timeRanOut && bonusIndex < 3) {
					bonusChoices[bonusIndex] = 2;
					bonusIndex++;
					score += 10;
				}
				bonusIndex = 0;
				submitWeeklyScore();
				if (save.bestTimed > 90000) {
					save.bestTimed = score;
				}
				if (save.bestTimed > 0) {
					new az(save.bestTimed).a(new com.openfeint.api.a.n("625154"), null);
				}
				// The plain score is restored after submission; bonusChoices keeps the picked ids.
				score = savedScore;
				savedScore = 0;
			}
			new az(save.killCount0 + save.killCount1 + save.killCount2 + save.killCount3)
					.a(new com.openfeint.api.a.n("515534"), null);
			// Play-time thresholds in minutes. Each sets its save flag only once and marks the
			// save dirty.
			if (save.totalSeconds / 60 >= 120) {
				unlockAchievement(637834);
				if (!save.achievementDone[7]) {
					save.achievementDone[7] = true;
					save.needsSave = true;
				}
			}
			if (save.totalSeconds / 60 >= 60) {
				unlockAchievement(635582);
				if (!save.achievementDone[6]) {
					save.achievementDone[6] = true;
					save.needsSave = true;
				}
			}
			if (save.totalSeconds / 60 >= 30) {
				unlockAchievement(600172);
				if (!save.achievementDone[4]) {
					save.achievementDone[4] = true;
					save.needsSave = true;
				}
			}
			if (save.totalSeconds / 60 >= 20) {
				unlockAchievement(600162);
				if (!save.achievementDone[3]) {
					save.achievementDone[3] = true;
					save.needsSave = true;
				}
			}
			if (save.totalSeconds / 60 >= 10) {
				unlockAchievement(600152);
				if (!save.badgeEarned[3]) {
					save.badgeEarned[3] = true;
					save.needsSave = true;
				}
			}
			save.persist(getContext(), "miniarmy");
		}

		// Walls are cleared after all logic and before drawing.
		for (int unit = unitCount - 1; unit >= 0; unit--) {
			soldiers[unit].clearWall(map);
		}

		drawScene();

		// Resets the scene transform so the HUD draws in screen coordinates.
		canvas.setMatrix(null);

		drawHud();

		if (streakBannerTimer > 0) {
			streakBannerTimer--;
			int x = streakBannerX + randomInt(4) - 2;
			int y = streakBannerY + randomInt(4) - 2;
			paint.setAlpha(255);
			canvas.drawBitmap(backgroundBitmapA, x, y, paint);
		}

		// Banners keep advancing even when the menu was pressed.
		if (menuPressed && bonusTimer == 0 && bannerTimer == 0) {
			showTimeout();
		} else {
			updateState();
		}
	}

	public final void pauseGame() {
		menuPressed = true;
	}

	public final void requestWeeklyScores() {
		if (w.a().f()) {
			calendar.setTime(startDate);
			// Weeks are counted from a base year at 52 per year: one year past it, week 10 gives
			// 62.
			weekNumber = (long) ((calendar.get(Calendar.YEAR) - 2011) * 52) + calendar.get(Calendar.WEEK_OF_YEAR);
			new com.openfeint.api.a.n("624864").a(new WeeklyScoresCallback(this));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// Orientation values[1] is divided by standard gravity.
			tiltY = event.values[1] / 9.80665F;

			long curTime = System.currentTimeMillis();

			// Samples closer than 50 ms are skipped.
			if ((curTime - lastTime) > 50L) {
				long diffTime = (curTime - lastTime);
				lastTime = curTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// a large change between two samples counts as a shake
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000.0F;

				if (speed > 5000.0F) {
					shaking = true;
					shakeCount++;
				} else {
					shaking = false;
					shakeCount = 0;
				}

				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

}
