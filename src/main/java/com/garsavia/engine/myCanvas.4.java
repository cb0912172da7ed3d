package com.garsavia.engine;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import java.util.LinkedList;

/**
 * Game surface for the three modes. Static pools and HUD state are shared by every instance.
 */
public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {
	private SaveData save;

	static final int GAMEMODE_NORMAL = 0;

	static final int GAMEMODE_TIMED = 1;

	static final int GAMEMODE_SCOREATTACK = 2;

	public static final int STATE_GAME_TITLEANIM = 50;

	private static Bitmap[] fontBitmaps;

	static Creature[] actors;

	private static LinkedList drawQueue;

	static int actorCount;

	private static Bullet[] effectPool;

	static private int effectPoolCount;

	private static int score;

	private static int[] scoreDigits;

	private static int blinkTimer;

	static int gameMode;

	private static Bitmap uiUnitsBitmap;

	private static Bitmap barImage;

	static private Bitmap bannerBitmap;

	private static Bitmap controlSheet;

	private static int cameraX;

	private static int bonusTimer;

	private static int bannerTimer;

	private static Bitmap bonusBitmap;

	private static int bonusIndex;

	private static int baseLevel;

	private static Soldier[] units;

	private static int comboTimer;

	private static int clockTimer;

	private static int bonusTick;

	private static int[] roundCounts = new int[2];

	private static Matrix scaleMatrix = new Matrix();

	private static int[] bonusChoices = new int[3];

	/**
	 * -1 means no sound has been assigned yet.
	 */
	private static int initEffect = -1;

	private static int landSound = -1;

	private int shakeTimer;

	private float zoomScale;

	private float accelY;

	private float accelZ;

	private int dragDeltaX;

	private int dragDeltaY;

	private int fadeAlpha2;

	private int fadeStep;

	private int hudY;

	private Typeface typeface;

	private Rect destRect = new Rect();

	private Rect srcRect = new Rect();

	private void drawHud() {
		this.paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		
		// shake the score display while the shake timer runs
		int offx = 0;
		int offy = 0;
		// shakeTimer is also decremented by each banner drawn below, so a shake runs out faster
		// while banners are showing.
		if (this.shakeTimer > 0) {
			shakeTimer--;
			
			offx = this.randomInt(10) - 5;
			offy = this.randomInt(10) - 5;
		}

		int hx = 4 + offx;
		int hy = 4 + offy;

		boolean written = false;
		for (int n = 0; n < 9; n++) {
			// Leading zeros are skipped. The last of the nine digits is always drawn, so a score
			// of 0 still shows "0". Each glyph is 26 px wide in the sheet and is drawn 40 px wide
			// at a 32 px advance.
			if (scoreDigits[n] != 0 || written == true || n == 8) {
				this.destRect.set(hx, hy, hx + 40, hy + 44);
				this.srcRect.set(scoreDigits[n] * 26, 0, (scoreDigits[n] * 26) + 26, 40);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

				hx = hx + 32;
				written = true;
			}
		}

		if (gameMode == GAMEMODE_SCOREATTACK && bonusTick>1) {
			// right piece of hud
			hx = hx + 24;
			this.destRect.set(hx, 4, hx + 52, 50);
			if (bonusTick > 4) {
				// bonusTick 2..4 picks from the sprite row at y 137; 5 and above pick from the row
				// at y 183, each 52 px apart. For example, bonusTick 3 reads x 184..236.
				this.srcRect.set(132+(52*(bonusTick-5)), 183, 132+(52*(bonusTick-5)) + 52, 229);
			} else {
				this.srcRect.set( 132+(52* (bonusTick-2) ), 137, 132+(52* (bonusTick-2) ) + 52, 182);	
			}
			this.canvas.drawBitmap(this.barImage, srcRect, destRect, this.paint);
		}
		
		if (gameMode == GAMEMODE_SCOREATTACK) {
			
			// rounds number on hud
			int rx = surfaceWidth-72;
			// The rounds are drawn only on even blinkTimer values, so a nonzero timer makes them
			// blink.
			if (blinkTimer==0 || blinkTimer%2==0) {
				written = false;
				for (int n = 0; n < 2; n++) {
					if (roundCounts[n] != 0 || written == true || n == 8) {
						this.destRect.set(rx, 4, rx + 40, 48);
						
						this.srcRect.set(roundCounts[n] * 26, 0, (roundCounts[n] * 26) + 26, 40);
						this.canvas.drawBitmap(barImage, this.srcRect, this.destRect, this.paint);
		
						rx = rx + 32;
						written = true;
					}
				}
			}
		}

		// fading score piece
		if (clockTimer>1) {
			// Worked example: clockTimer 5 gives 255-51 = 204. With comboTimer 24, this becomes
			// 204/48 = 4, then 4*24 = 96. The integer division runs before the multiply.
			int z = 255-(255/clockTimer);
			if (this.comboTimer < 48) {
				z = z/48;
				z = z*this.comboTimer;
			}
			this.paint.setAlpha(z);
			
			int rx = (surfaceWidth>>1)-12;
			int ry = (surfaceHeight-48);
			
			this.destRect.set(rx, ry, rx + 24, ry + 24);
			this.srcRect.set(246, 70, 246+ 24, 70 + 24);
			this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

			// Alpha is reset so the HUD parts after the clock icon are drawn opaque.
			this.paint.setAlpha(0xFF);
		}

		int lx = 0;

		// draw ICON STAR & CUP / level
		if (gameMode == GAMEMODE_NORMAL && score > save.bestNormal) setDigits(score, save.bestDigits);
		if (gameMode == GAMEMODE_TIMED && score > save.bestTimed) setDigits(score, save.bestDigits);
		if (gameMode == GAMEMODE_SCOREATTACK && score > save.bestMode2) setDigits(score, save.bestDigits);

		// star and cup icon
		this.destRect.set(4, 48, 44, 48 + 20);
		this.srcRect.set(130, 118, 130 + 40, 118 + 20);
		this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

		lx = 4 + 38 + 4;
		written = false;
		for (int n = 0; n < 9; n++) {
			if (save.bestDigits[n] != 0 || written == true || n == 8) {
				this.destRect.set(lx, 48, lx + 13, 48 + 20);
				this.srcRect.set(save.bestDigits[n] * 13, 118, (save.bestDigits[n] * 13) + 13, 138);
				this.canvas.drawBitmap(this.barImage, srcRect, destRect, this.paint);
				
				lx = lx + 10;
				written = true;
			}
		}

		/// weapon back pieces
		if (gameMode != GAMEMODE_SCOREATTACK) {			
			int rx = surfaceWidth - 48;
			// Slots are walked from 8 down to 0, starting at the right edge and stepping 34 px
			// left for each unlocked slot. Cooldowns tick once per HUD frame, for locked slots as
			// well.
			for (int i = 9; --i>=0;) {
				if (save.cooldowns[i]>0) save.cooldowns[i]--;
				if (save.slotUnlocked[i] == true) {
					this.destRect.set(rx, 4, rx + 32, 4+32);
					// The icon appears only when the slot has a nonzero icon and its cooldown has
					// run out. Otherwise the empty frame at y 39 is drawn.
					if (save.slotIcon[i] != 0 && save.cooldowns[i]<=0) {
						this.srcRect.set(i * 32, 7, (i * 32) + 32, 39);
						this.canvas.drawBitmap(this.uiUnitsBitmap, srcRect, destRect, this.paint);
						
						// The small 6x7 badge sits 21 px into the slot; rx is moved back so the
						// slot spacing is unchanged.
						rx += 21;
						this.destRect.set(rx, 5+22, rx+6, 5+29);
						this.srcRect.set(save.slotIcon[i]*6, 0, (save.slotIcon[i]*6)+6, 7);
						this.canvas.drawBitmap(this.uiUnitsBitmap, srcRect, destRect, this.paint);
						rx -= 21;
					} else {
						this.srcRect.set(0, 39, 32, 71);
						this.canvas.drawBitmap(this.uiUnitsBitmap, srcRect, destRect, this.paint);
					}
					rx -= 34;
				}
			}
		}
		
		if (this.bannerTimer > 0) {
			this.bannerTimer--;

			int sx = (surfaceWidth>>1)-178;
			int sy = (surfaceHeight>>1)-59;

			if (this.shakeTimer > 0) {
				this.shakeTimer--;

				int os = 8;
				int oz = os >> 1;
				sx += this.randomInt(os) - oz;
				sy += this.randomInt(os) - oz;
			}
			
			// zoomScale is shared by all three banners. It shrinks by 0.6 per frame about the
			// banner's top-left corner; from 4.0 that is 3.4, 2.8, 2.2, 1.6, then about 1.0. On
			// landing it is clamped to 1, which starts a 6-frame shake and plays landSound.
			if (this.zoomScale > 1.0f) {
				this.zoomScale -= 0.6f;
				this.scaleMatrix.setScale(this.zoomScale, this.zoomScale, sx, sy);

				this.canvas.save();
				this.canvas.setMatrix(this.scaleMatrix);
				this.canvas.drawBitmap(myCanvas.bannerBitmap, sx, sy, paint);
				this.canvas.restore();

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				// The clip limits drawPaint to the strip at y 220..254, which gives a translucent
				// dark bar. The clip is then reset to the whole surface before the banner is
				// drawn.
				this.canvas.clipRect(0.0f, 220.0f, this.surfaceWidth, 220.0f+34,
						Region.Op.REPLACE);

				// draw background
				this.paint.setARGB(0xA0, 0x00, 0x00, 0x00);
				this.canvas.drawPaint(paint);
				
				this.canvas.clipRect(0.0f, 0.0f, this.surfaceWidth, this.surfaceHeight,
						Region.Op.REPLACE);				

				// draw banner
				this.paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
				this.paint.setTextSize(32.0f);
				this.canvas.drawBitmap(myCanvas.bannerBitmap, sx, sy, paint);
				
				// draw time survival
				int timex = (surfaceWidth>>1)-28;
				// y 227 keeps the 20 px time digits inside the dark strip. The digits use the same
				// leading-zero rule with 13 px glyphs at a 10 px advance.
				int timey = 227;
				
				this.destRect.set(timex, timey, timex+32, timey+20);
				this.srcRect.set(176, 118, 176+32, 118+20);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);
							
				timex = timex + 38;
				
				boolean wri = false;
				for (int t=0;t<9;t++) {
					if (this.save.timeDigits[t] != 0 || wri == true || t == 8) {
						this.destRect.set(timex, timey, timex+13, timey+20);

						this.srcRect.set(this.save.timeDigits[t]*13, 118, (this.save.timeDigits[t]*13)+13, 118+20);
						canvas.drawBitmap(this.barImage, this.srcRect, this.destRect, this.paint);
						
						timex = timex + 10;
						wri = true;
					}
				}
				
			}

			// Once the timer drops below 3 it is pinned at 2, so the banner stays up. hudY == -1
			// marks the follow-up fade as not started, so the fade is started only once.
			if (this.bannerTimer < 3) {
				// hudY 52 and fade step 16 begin the fade from alpha 0.
				if (this.hudY == -1) {
					this.hudY = 52;
					this.fadeAlpha2 = 0;
					this.fadeStep = 16;
				}

				this.bannerTimer = 2;
			}
		}

		if ( this.bonusTimer > 0) {
			this.bonusTimer--;

			int sx = (surfaceWidth>>1) - 97;
				int sy = (surfaceHeight>>1) - 68;

				// In score attack the banner moves to the top to leave room for the bonus rows
				// below the centre.
				if (gameMode == GAMEMODE_SCOREATTACK) sy = 8;
				
			if (this.shakeTimer > 0) {
				this.shakeTimer--;

				int os = 8;
				int oz = os >> 1;
				sx += this.randomInt(os) - oz;
				sy += this.randomInt(os) - oz;
			}
			
			if (this.zoomScale > 1.0f) {
				this.zoomScale -= 0.6f;
				this.scaleMatrix.setScale(this.zoomScale, this.zoomScale, sx, sy);

				this.canvas.save();
				this.canvas.setMatrix(this.scaleMatrix);
				this.canvas.drawBitmap(bannerBitmap, sx, sy, paint);
				this.canvas.restore();

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				this.canvas.drawBitmap(bannerBitmap, sx, sy, paint);				
				
				///////////// DRAW GUI PANEL
				
				if (gameMode == GAMEMODE_TIMED) {
					this.canvas.clipRect(0.0f, 220.0f, this.surfaceWidth, 220.0f+34,
							Region.Op.REPLACE);

					{
						// draw background
						this.paint.setARGB(0xA0, 0x00, 0x00, 0x00);
						this.canvas.drawPaint(paint);
						
						this.canvas.clipRect(0.0f, 0.0f, this.surfaceWidth, this.surfaceHeight,
								Region.Op.REPLACE);				
						
						this.paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
						this.paint.setTextSize(32.0f);
						this.canvas.drawBitmap(myCanvas.bannerBitmap, sx, sy, paint);
						
						// draw time survival
						int timex = (surfaceWidth>>1)-28;
						int timey = 227;
						
						this.destRect.set(timex, timey, timex+32, timey+20);
						this.srcRect.set(176, 118, 176+32, 118+20);
						this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);
									
						timex = timex + 38;
						
						boolean wri = false;
						for (int t=0;t<9;t++) {
							if (this.save.timeDigits[t] != 0 || wri == true || t == 8) {
								this.destRect.set(timex, timey, timex+13, timey+20);

								this.srcRect.set(this.save.timeDigits[t]*13, 118, (this.save.timeDigits[t]*13)+13, 118+20);
								canvas.drawBitmap(this.barImage, this.srcRect, this.destRect, this.paint);
								
								timex = timex + 10;
							
								wri = true;
							}
						}
						
					}
					
				}
				if (gameMode == GAMEMODE_SCOREATTACK) {
					int nx = (surfaceWidth>>1)-100;
					int ny = surfaceHeight>>1;
					
					// every 16 ticks reveal the next bonus and add its points
					if (bonusIndex < 100) bonusIndex++;
					// bonusIndex counts up once per frame and stops at 100. At 16, 32 and 48,
					// bonusIndex>>4 gives 1..3, so each bonusChoices slot is revealed once, 16
					// frames apart. From 64 on, the shift gives 4 or more and nothing further is
					// revealed.
					if (bonusIndex%16 == 0 && (bonusIndex>>4)<=3) {
						if (bonusChoices[(bonusIndex>>4)-1]>0) {
							shakeTimer = 6;
							playSound(landSound);
						}
						
						// Choice ids 1,2,3,5,6,7 add 15,10,40,20,35,25 points. Any other id adds
						// nothing. A choice of 0 also skips the shake and the landing sound.
						switch (bonusChoices[(bonusIndex>>4)-1]) {
						case 1:
							score += 15;
							break;
						case 2:
							score += 10;
							break;
						case 3:
							score += 40;
							break;
						case 5:
							score += 20;
							break;
						case 6:
							score += 35;
							break;
						case 7:
							score += 25;
							break;
						}
						setDigits(score, scoreDigits);
					}
					
					if (bonusIndex > 16 && bonusChoices[0]>0) {
						this.destRect.set(nx, ny, nx+200, ny+32);
						// Choice c uses sprite row 32*(c-1)..32*c in bonusBitmap, so choice 3
						// reads y 64..96. Rows stack 33 px apart below the screen centre.
						this.srcRect.set(0, (32*bonusChoices[0])-32, 200, 32*bonusChoices[0]);
						this.canvas.drawBitmap(this.bonusBitmap, srcRect, destRect, this.paint);
						
						ny += 32+1;
					}
					if (bonusIndex > 32 && bonusChoices[1]>0) {
						this.destRect.set(nx, ny, nx+200, ny+32);
						this.srcRect.set(0, (32*bonusChoices[1])-32, 200, 32*bonusChoices[1]);
						this.canvas.drawBitmap(this.bonusBitmap, srcRect, destRect, this.paint);
						
						ny += 32+1;
					}
					if (bonusIndex > 48 && bonusChoices[2]>0) {
						this.destRect.set(nx, ny, nx+200, ny+32);
						this.srcRect.set(0, (32*bonusChoices[2])-32, 200, 32*bonusChoices[2]);
						this.canvas.drawBitmap(this.bonusBitmap, srcRect, destRect, this.paint);
					}
				}
				
			}

			// The timer passes 4 only once on the way down, because it is later pinned at 2. So
			// the save is written once per banner.
			if (this.bonusTimer == 4) {
				save.store(this.getContext(), "miniarmy");
			}
			
			// Score attack holds here until all bonuses have been revealed (bonusIndex reaches
			// 100) or a released tap at positive coordinates arrives. The other modes move on at
			// once.
			if (this.bonusTimer < 3) {
				if (this.hudY == -1) {
					if (gameMode == GAMEMODE_SCOREATTACK) {
						if (bonusIndex > 99 ||
								(touchReleased == true && touchX>0 && touchY>0)) {
							touchReleased = true;
							
							this.hudY = 13+52;							
						}
					} else {
						this.hudY = 1;
					}

					// Resetting baseLevel makes the level badge start from 0 next time it is
					// shown.
					baseLevel = 0;
					
					this.fadeAlpha2 = 0;
					this.fadeStep = 16;
				}

				this.bonusTimer = 2;
			}
			
			
		}

		// register extra unit
		if ((cameraX < 64 && gameMode == GAMEMODE_NORMAL)) {
			int cx = (surfaceWidth>>1)-84;
			int cy = 16;

			if (this.shakeTimer > 0) {
				this.shakeTimer--;

				int os = 8;
				int oz = os >> 1;
				cx += this.randomInt(os) - oz;
				cy += this.randomInt(os) - oz;
			}
			
			
			if (this.zoomScale > 1.0f) {
				this.zoomScale -= 0.6f;
				this.scaleMatrix.setScale(this.zoomScale, this.zoomScale, cx, cy);

				this.canvas.save();
				this.canvas.setMatrix(this.scaleMatrix);

				this.destRect.set(cx, cy, cx + 169, cy + 78);
				this.srcRect.set(0, 40, 169, 118);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

				cx = cx + 148;
				cy = cy + 12;
				// Levels 0..9 use one glyph. From 10 on, a "1" glyph is followed by glyph
				// baseLevel-10, so 13 draws "1","3".
				if (baseLevel < 10) {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					
					this.srcRect.set(baseLevel * 26, 0, (baseLevel * 26) + 26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					this.canvas.restore();
				} else {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set(1*26, 0, (1*26)+26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					cx = cx+22;
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set((baseLevel-10) * 26, 0, ((baseLevel-10) * 26) + 26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					this.canvas.restore();
				}

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				this.destRect.set(cx, cy, cx + 169, cy + 78);
				this.srcRect.set(0, 40, 169, 118);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

				cx = cx + 148;
				cy = cy + 12;
				if (baseLevel < 10) {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					
					this.srcRect.set(baseLevel * 26, 0, (baseLevel * 26) + 26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					this.canvas.restore();
				} else {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set(1*26, 0, (1*26)+26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					cx = cx+22;
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set((baseLevel-10) * 26, 0, ((baseLevel-10) * 26) + 26, 40);
					this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

					this.canvas.restore();
				}
			}
		} else if (gameMode == GAMEMODE_SCOREATTACK && (cameraX < 24)) {
			
			int cx = (surfaceWidth>>1)-57;
			int cy = 16;

			if (this.shakeTimer > 0) {
				this.shakeTimer--;

				int os = 8;
				int oz = os >> 1;
				cx += this.randomInt(os) - oz;
				cy += this.randomInt(os) - oz;
			}
			
			if (this.zoomScale > 1.0f) {
				this.zoomScale -= 0.6f;
				this.scaleMatrix.setScale(this.zoomScale, this.zoomScale, cx, cy);

				this.canvas.save();
				this.canvas.setMatrix(this.scaleMatrix);

				this.destRect.set(cx, cy, cx+114, cy + 75);
				this.srcRect.set(0, 138, 114, 138+75);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				this.destRect.set(cx, cy, cx+114, cy + 75);
				this.srcRect.set(0, 138, 114, 138+75);
				this.canvas.drawBitmap(barImage, srcRect, destRect, this.paint);				
				
			}
		}
		
		int cx;
		int cy;
		// A held control is drawn opaque and grown by 8 px; an idle control is drawn at alpha 180.
		// Controls on the left edge grow only to the right so they stay on screen. Paint alpha is
		// left as set by the last control drawn.
		switch (this.save.controlLayout) {
		case 1:
			cx = 0;
			cy = surfaceHeight-12-60;
			if (leftHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx, cy-8, cx+60+24, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx+8, cy, cx+60+8, cy+60);
			}
			this.srcRect.set(0, 0, 60, 60);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			
			cx = surfaceWidth-68;
			cy = surfaceHeight-12-60;			
			if (rightHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+60+16, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+60, cy+60);
			}
			this.srcRect.set(60, 0, 120, 60);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			break;
		case 2:
			cx = 8;
			cy = surfaceHeight-128;
			if (this.accelY != 0.0f || accelZ!=0.0f) {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+120+16, cy+120+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+120, cy+120);
			}

			this.srcRect.set(0, 60, 120, 180);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			break;			
		case 3:
			cx = surfaceWidth-128;
			cy = surfaceHeight-128;
			if (this.accelY != 0.0f || accelZ!=0.0f) {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+120+16, cy+120+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+120, cy+120);
			}

			this.srcRect.set(0, 60, 120, 180);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			break;						
		case 6:
			cx = 0;
			cy = surfaceHeight-12-60;
			if (downHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx, cy-8, cx+60+24, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx+8, cy, cx+60+8, cy+60);
			}
			this.srcRect.set(168, 180, 228, 240);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			
			cx = 0;
			cy = surfaceHeight-12-120;
			if (upHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx, cy-8, cx+60+24, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx+8, cy, cx+60+8, cy+60);
			}
			this.srcRect.set(168, 120, 228, 180);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
						
			cx = surfaceWidth-68; 
			cy = surfaceHeight-12-60;
			if (rightHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+60+16, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+60, cy+60);
			}
			this.srcRect.set(168, 0, 228, 60);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			
			cx = surfaceWidth-68-60;
			cy = surfaceHeight-12-60;			
			if (leftHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+60+16, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+60, cy+60);
			}
			this.srcRect.set(168, 60, 228, 120);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			break;	
		case 7:
			cx = surfaceWidth-68; 
			cy = surfaceHeight-12-60;
			if (downHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+60+16, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+60, cy+60);
			}
			this.srcRect.set(168, 180, 228, 240);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);

			cx = surfaceWidth-68;
			cy = surfaceHeight-12-120;
			if (upHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx-8, cy-8, cx+60+16, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx, cy, cx+60, cy+60);
			}
			this.srcRect.set(168, 120, 228, 180);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);

			cx = 0;
			cy = surfaceHeight-12-60;
			if (leftHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx, cy-8, cx+60+24, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx+8, cy, cx+60+8, cy+60);
			}
			this.srcRect.set(168, 60, 228, 120);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);

			cx = 0+60;
			cy = surfaceHeight-12-60;
			if (rightHeld)  {
				this.paint.setAlpha(255);
				this.destRect.set(cx, cy-8, cx+60+24, cy+60+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(cx+8, cy, cx+60+8, cy+60);
			}
			this.srcRect.set(168, 0, 228, 60);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);
			break;		
		case 999:
			// stationary joystick
			int jx = 8;
			int jy = surfaceHeight-128;
			
			if (this.accelY > 0.0f || accelZ>0.0f) {
				this.paint.setAlpha(255);
				this.destRect.set(jx-8, jy-8, jx+120+16, jy+120+16);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(jx, jy, jx+120, jy+120);
			}

			this.srcRect.set(0, 60, 120, 180);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);			

			// draw sticker
			jx = jx + 36+dragDeltaX;
			jy = jy + 36+dragDeltaY;
			if (this.accelY > 0.0f || accelZ>0.0f) {
				this.paint.setAlpha(255);
				this.destRect.set(jx-8, jy-8, jx+48+8, jy+48+8);
			} else {
				this.paint.setAlpha(180);
				this.destRect.set(jx, jy, jx+48, jy+48);
			}

			this.srcRect.set(120, 0, 168, 48);
			this.canvas.drawBitmap(controlSheet, srcRect, destRect, this.paint);

			
			break;
		}
		
	}

	@Override
	public final Bundle saveState(Bundle map) {

		map.putInt("GameState", gameState);

		map.putString("PROFILEID", "miniarmy");

		map.putBoolean("touchreleased", touchReleased);

		// The save is persisted only when one has been assigned; the bundle values are written
		// either way.
		if (save != null) {
			save.store(this.getContext(), "miniarmy");
		}

		return map;
	}

	@Override
	public final void onFadeComplete() {
		typeface = Typeface.createFromAsset(this.getActivity().getAssets(),
				"fonts/myfont.ttf");

		fontBitmaps = new Bitmap[32];

		// The pools are filled up front so gameplay reuses these objects. units gets 256 slots but
		// no Soldier objects.
		effectPool = new Bullet[512];
		for (int i = effectPool.length; --i >= 0;) {
			effectPool[i] = new Bullet();
		}

		effectPoolCount = 0;

		actors = new Creature[256];
		for (int i = actors.length; --i >= 0;) {
			actors[i] = new Creature();
		}

		actorCount = 0;

		drawQueue = new LinkedList();

		units = new Soldier[256];

		this.setFrameTick(0);

		playSound(initEffect);

		// The state is set last, so the title animation starts only after all pools and counters
		// are ready.
		gameState = STATE_GAME_TITLEANIM;
	}
}
