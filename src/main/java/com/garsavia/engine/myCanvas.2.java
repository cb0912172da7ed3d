package com.garsavia.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import com.openfeint.api.a.az;
import com.openfeint.api.a.bf;
import com.openfeint.internal.w;
import com.galsaria.game.ArcadeCanvas;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Game canvas whose state lives in static fields: a 128-slot actor pool, a 256-slot effect pool
 * and the shared bitmaps. Every instance therefore works on the same game data.
 */
public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {

	static int gameMode;

	static Actor[] actors;
	static int actorCount;

	private static LinkedList drawQueue;

	private static int score;
	private static int mapStyle;

	static boolean arcadeMode;

	private static Bitmap[] fontBitmaps;
	private static Bitmap backBuffer;
	private static Bitmap backgroundBitmap, uiUnitsBitmap, controlSheet;

	private static int backdropStyle;

	private static int dimCounter;

	private static Bullet[] effectPool;
	private static int effectPoolCount;

	private static int currentPage, helpPageCount;
	private static int currentLevel;

	private static int cameraX2, cameraY;

	private SaveData save;

	private static int initEffect = -1; // audio id that plays even with sound off
	private static int secondarySoundId = -1; // second audio id
	/**
	 * Holds achievement ids already unlocked; an entry of 0 or less is a free slot.
	 */
	private int[] levelFlags = new int[48];
	/**
	 * Counts plays of secondarySoundId, which playSound caps.
	 */
	private static int coinSoundCount;
	private int frameCount;

	private static SoundPool soundPool;

	private long currentWeek;

	private Calendar calendar = Calendar.getInstance();

	public Date startDate;

	// Loads the shop bitmaps and resets the page counters
	private void loadBitmaps() {

		backgroundBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.logoshop);

		controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);

		fontBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.uishop);

		uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);

		currentLevel = 1;

		cameraX2 = 1;
		cameraY = 0;

		currentPage = 0;
		helpPageCount = 0;

		frameCount = 0;

		// Reports the stored achievement progress every time these bitmaps load.
		submitScore(save.achievementId, save.achievementProgress);

		gameState = 63;
	}

	/**
	 * Spawn a new actor at the given position with the requested kind and
	 * variant.
	 * 
	 * @param kind
	 *            Actor kind ID
	 * @param posX
	 *            World X coordinate
	 * @param posY
	 *            World Y coordinate
	 * @param layer
	 *            Render layer
	 * @param variant
	 *            Variant / subtype for this actor
	 */
	public static void spawnActor(int kind, int posX, int posY, int layer,
			int variant) {

		// ok, find an available actor.
		int idx = 0;

		// A slot with inactive true is free. Slots below actorCount are searched first. If none is
		// free, the scan stops at actorCount and that next slot is taken.
		while (!actors[idx].inactive && idx < actorCount)
			idx++;

		// it is possible there are no available actors. check the pool limit.
		if (idx < 128) {

			actors[idx].inactive = false;

			actors[idx].kind = kind;
			actors[idx].variant = variant;
			actors[idx].posX = posX;
			actors[idx].posY = posY;
			actors[idx].targetX = actors[idx].posX;
			actors[idx].targetY = actors[idx].posY;
			actors[idx].layer = layer;
			actors[idx].cooldown = 8;
			actors[idx].visible = true;
			actors[idx].health = -1;
			actors[idx].tint = actors[idx].health;

			actors[idx].dirty = false;
			actors[idx].hidden = true;
			actors[idx].rotation = 0;
			actors[idx].nearTarget = false;

			switch (actors[idx].kind) {

			case 0:
				switch (actors[idx].variant) {

				case 0:
					actors[idx].frame = 128;
					actors[idx].palette = 128;
					actors[idx].frameDelay = 0;
					break;

				case 1:
					actors[idx].frame = 16;
					actors[idx].palette = 16;
					actors[idx].animTick = randomInt(2) * 16;
					actors[idx].frameDelay = 0;
					break;
				}
				break;

			case 1:
				actors[idx].frame = 24;
				actors[idx].palette = 48;
				// Each variant steps animTick by 24, for example variant 2 gives 48.
				actors[idx].animTick = (actors[idx].variant * 24);
				// This cycles with the backdrop style: styles 1 to 4 give 0, 48, 96 and 144, and
				// style 5 wraps back to 0.
				actors[idx].spriteIndex = (((backdropStyle - 1) % 4) * 48);
				actors[idx].frameDelay = 2;
				actors[idx].posY -= 24;
				break;
			case 2:

				actors[idx].frame = 24;
				actors[idx].palette = 27;
				actors[idx].animTick = 24;
				actors[idx].spriteIndex = 0;
				actors[idx].frameDelay = 2;

				actors[idx].moving = true;
				actors[idx].stepDelta = 24;

				switch (actors[idx].variant) {
				case 0:
					actors[idx].layer = 4;
					actors[idx].health = 1;
					actors[idx].range = 5;
					break;
				case 1:
					actors[idx].health = 2;
					actors[idx].layer = 11;

					// Game mode 1 gives variants 1 to 3 health of 3, 8 and 14 instead of 2, 3 and
					// 4.
					if (gameMode == 1)
						actors[idx].health = 3;
					else
						actors[idx].health = 2;

					actors[idx].range = 3;
					break;

				case 2:
					if (gameMode == 1)
						actors[idx].health = 8;
					else
						actors[idx].health = 3;
					actors[idx].layer = 7;
					actors[idx].range = 4;
					break;

				case 3:
					if (gameMode == 1)
						actors[idx].health = 14;
					else
						actors[idx].health = 4;
					actors[idx].layer = 9;
					actors[idx].range = 2;
					break;
				}

				actors[idx].phase = 0;
				// The posY argument is ignored for this kind; it always starts at -24.
				actors[idx].posY = -24;

				break;

			case 3:

				actors[idx].frame = 31;
				actors[idx].palette = 21;
				actors[idx].animTick = 0;
				actors[idx].spriteIndex = 0;

				actors[idx].speedX = 5;
				// Variants 1 and 2 undo both of these shifts below, keeping the given posX and the
				// original posY.
				actors[idx].posX = -32;
				actors[idx].pauseTimer = 2;
				actors[idx].posY -= 64;
				actors[idx].phase = 0;
				actors[idx].frameDelay = 24;

				if (actors[idx].variant == 1 || actors[idx].variant == 2) {
					actors[idx].posX = posX;
					actors[idx].posY += 64;
					actors[idx].phase = 10;
					actors[idx].actionTimer = 2;

					actors[idx].speedX = 12;

				}
				break;

			case 4:

				actors[idx].frame = 24;
				actors[idx].palette = 24;
				actors[idx].animTick = 0;
				actors[idx].spriteIndex = 21;

				// For this kind the variant argument doubles as the Y position and overrides posY.
				actors[idx].posY = actors[idx].variant;

				actors[idx].phase = 0;
				actors[idx].frameDelay = 24;

				break;

			case 5:
				actors[idx].frame = 10;
				actors[idx].palette = 10;
				actors[idx].animTick = 48;
				actors[idx].spriteIndex = 32;

				// As for kind 4, the variant is used as the Y position.
				actors[idx].posY = actors[idx].variant;

				actors[idx].phase = 0;
				actors[idx].frameDelay = 24;
				break;

			case 6:
				actors[idx].frame = 24;
				actors[idx].palette = 24;
				actors[idx].animTick = actors[idx].variant * 24;
				actors[idx].spriteIndex = 0;

				actors[idx].posY = -24;
				actors[idx].phase = 0;
				actors[idx].frameDelay = 24;
				break;

			case 7:
				actors[idx].frame = 24;
				actors[idx].palette = 24;
				actors[idx].animTick = 0;
				actors[idx].spriteIndex = actors[idx].variant * 24;

				actors[idx].dropSpeed = -4;
				actors[idx].phase = 0;
				actors[idx].targetY = actors[idx].posY;

				break;
			}
			// In game mode 1, tint mirrors the health chosen by the kind switch, for example 14
			// for kind 2 variant 3. In every other mode it is -1.
			if (gameMode == 1)
				actors[idx].tint = actors[idx].health;
			else
				actors[idx].tint = -1;

		}

		// actorCount grows only when the slot just past it was used, and stops at 128.
		if (idx == actorCount && actorCount < 128)
			actorCount++;
	}

	/**
	 * Spawn a new projectile / effect in the shared effect pool.
	 * 
	 * @param fromX
	 *            Launch position X
	 * @param fromY
	 *            Launch position Y
	 * @param shotType
	 *            Type of shot (controls sprite, speed and behaviour)
	 * @param variant
	 *            Variant / sub-type of the shot
	 * @param overrideX
	 *            Target X
	 * @param overrideY
	 *            Target Y
	 */
	public static void spawnShot(int fromX, int fromY, int shotType,
			int variant, int overrideX, int overrideY) {
		int idx = 0;
		// Here a slot whose active flag is true is free: resetGame sets the flag and spawning
		// clears it. Slots below effectPoolCount are searched first. If none is free, the scan
		// stops at effectPoolCount and that slot is taken.
		while (effectPool[idx].active == false && idx < effectPoolCount) {
			idx++;
		}

		if (idx < 256) {

			effectPool[idx].active = false;

			effectPool[idx].layer = 3;
			effectPool[idx].posX = fromX;
			effectPool[idx].posY = fromY;

			effectPool[idx].state = shotType;
			effectPool[idx].subState = variant;

			effectPool[idx].limitX = overrideX;
			effectPool[idx].limitY = overrideY;

			effectPool[idx].velocityY = 0;
			effectPool[idx].velocityX = 0;
			effectPool[idx].timerReset = 2;
			effectPool[idx].animStep = 0;
			effectPool[idx].energy = 255;
			effectPool[idx].extra = 0;

			effectPool[idx].visible = true;

			effectPool[idx].dead = false;

			switch (effectPool[idx].state) {
			case 2:

				effectPool[idx].velocityY = -4;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 32;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].frame = 100;
				break;

			case 3:

				effectPool[idx].velocityY = -8;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 16;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].frame = 100;
				break;

			case 4:

				effectPool[idx].velocityY = -4;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 32;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].frame = 100;
				break;

			case 5:
				effectPool[idx].spriteId = 160;
				effectPool[idx].variant = 32;
				effectPool[idx].animTick = 0;
				effectPool[idx].rotation = 32;

				effectPool[idx].timer = 32;

				effectPool[idx].velocityY = -1;
				effectPool[idx].frame = 100;
				break;

			case 6:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 8;
				effectPool[idx].animTick = 0;
				effectPool[idx].animStep = 0;
				effectPool[idx].timer = 1;
				effectPool[idx].rotation = 0;
				effectPool[idx].frame = 1;
				effectPool[idx].energy = 200;
				break;

			case 7:

				effectPool[idx].spriteId = 11;
				effectPool[idx].variant = 11;
				effectPool[idx].animTick = 24;
				effectPool[idx].animStep = 0;
				effectPool[idx].rotation = 0;
				effectPool[idx].energy = 255;
				effectPool[idx].timerReset = 200;
				effectPool[idx].frame = 2;
				break;

			case 8:

				effectPool[idx].spriteId = 5;
				effectPool[idx].variant = 5;
				effectPool[idx].animTick = 35;
				effectPool[idx].rotation = 0;

				switch (effectPool[idx].subState) {
				case 0: // going UP
					effectPool[idx].velocityX = -(randomInt(3) + 1);
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 1;
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;

				case 2:
					effectPool[idx].velocityX = -(randomInt(2) + 2);
					effectPool[idx].velocityY = -(randomInt(2) + 2);
					break;
				}

				effectPool[idx].timerReset = 8;
				effectPool[idx].frame = 2;

				break;

			case 9:

				effectPool[idx].spriteId = 3;
				effectPool[idx].variant = 3;
				effectPool[idx].animTick = 35;
				effectPool[idx].rotation = 5;

				switch (effectPool[idx].subState) {
				case 0: // going UP
					effectPool[idx].velocityX = -(randomInt(3) + 1);
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 1;
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;

				case 2:
					effectPool[idx].velocityX = -(randomInt(2) + 2);
					effectPool[idx].velocityY = -(randomInt(2) + 2);
					break;
				}

				effectPool[idx].timerReset = 8;
				effectPool[idx].frame = 2;
				break;

			case 10:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 27;
				effectPool[idx].animTick = 120;
				effectPool[idx].animStep = 0;
				effectPool[idx].timerReset = 20;
				effectPool[idx].baseY = effectPool[idx].posY;
				effectPool[idx].frame = 2;

				// subState 4 to 7 act as directions 0 to 3, but on layer 0 instead of layer 4.
				// Rotation then steps by 27, for example direction 2 gives 54.
				if (effectPool[idx].subState > 3) {
					effectPool[idx].layer = 0;
					effectPool[idx].subState -= 4;
				} else
					effectPool[idx].layer = 4;

				effectPool[idx].rotation = effectPool[idx].subState * 27;
				effectPool[idx].stage = 0;
				effectPool[idx].pauseTimer = 2;

				switch (effectPool[idx].subState) {
				case 0: // going UP+LEFT
					effectPool[idx].velocityX = -6;
					effectPool[idx].velocityY = -4;
					break;
				case 1:
					effectPool[idx].velocityX = 0;
					effectPool[idx].velocityY = -6;
					break;

				case 2:
					effectPool[idx].velocityX = 6;
					effectPool[idx].velocityY = -4;
					break;

				case 3:
					effectPool[idx].velocityX = 0;
					effectPool[idx].velocityY = 6;
					break;
				}

				break;

			case 11:

				effectPool[idx].spriteId = 16;
				effectPool[idx].variant = 16;
				effectPool[idx].rotation = 11;

				// subState 4 has its own sprite. Other values step animTick by 16, for example 3
				// gives 48.
				if (effectPool[idx].subState == 4) {
					effectPool[idx].animTick = 136;
					effectPool[idx].spriteId = 22;
				} else
					effectPool[idx].animTick = (effectPool[idx].subState << 4);

				effectPool[idx].velocityY = -8;

				effectPool[idx].baseY = effectPool[idx].posY;
				effectPool[idx].timerReset = 14;
				effectPool[idx].frame = 4;
				break;

			case 12:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 24;
				effectPool[idx].rotation = 0;
				effectPool[idx].animTick = 3 * 24;

				effectPool[idx].timerReset = 1;
				effectPool[idx].frame = 24;
				break;

			case 13:

				effectPool[idx].spriteId = 16;
				effectPool[idx].variant = 16;
				effectPool[idx].animTick = randomInt(6) * 16;
				effectPool[idx].rotation = 27;
				effectPool[idx].energy = 255;

				effectPool[idx].timer = 1;

				effectPool[idx].frame = 24;

				break;

			case 14:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 24;
				effectPool[idx].rotation = 43;
				effectPool[idx].animTick = 0;

				effectPool[idx].timerReset = 3;
				effectPool[idx].animStep = 24;

				effectPool[idx].frame = 6;

				break;

			case 15:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 24;
				effectPool[idx].animTick = 3 * 40;
				effectPool[idx].animStep = 24;
				effectPool[idx].timerReset = 2;
				effectPool[idx].baseY = effectPool[idx].posY;
				effectPool[idx].frame = 2;

				// This uses the same folding as type 10: a subState above 3 moves to layer 6 and
				// drops by 4. Rotation steps by 24, for example direction 3 gives 72.
				if (effectPool[idx].subState > 3) {
					effectPool[idx].layer = 6;
					effectPool[idx].subState -= 4;
				} else
					effectPool[idx].layer = 7;

				effectPool[idx].rotation = effectPool[idx].subState * 24;

				effectPool[idx].pauseTimer = 20;
				break;

			case 16:

				effectPool[idx].spriteId = 16;
				effectPool[idx].variant = 16;
				effectPool[idx].rotation = 67;
				effectPool[idx].animTick = 0;

				effectPool[idx].animStep = 16;
				effectPool[idx].timerReset = 2;
				effectPool[idx].velocityY = -1;
				effectPool[idx].frame = 10;
				break;

			case 17:

				effectPool[idx].spriteId = 8;
				effectPool[idx].variant = 8;

				// Backdrop style 6 uses animTick 128; all others use 96.
				if (backdropStyle == 6)
					effectPool[idx].animTick = (8 * 16);
				else
					effectPool[idx].animTick = (8 * 12);

				effectPool[idx].animStep = 0;
				// subState is taken as 1-based here, so a variant of 3 yields rotation 16.
				effectPool[idx].subState -= 1;
				effectPool[idx].rotation = 0;
				effectPool[idx].rotation += (effectPool[idx].subState * 8);

				effectPool[idx].timerReset = 96;
				effectPool[idx].energy = 255;
				effectPool[idx].frame = 1;
				break;

			case 18:

				effectPool[idx].layer = 13;
				effectPool[idx].frame = 100;
				effectPool[idx].spriteId = 96;
				effectPool[idx].variant = 72;
				effectPool[idx].velocityX = -1;
				effectPool[idx].velocityY = 1;

				effectPool[idx].animTick = 0;
				effectPool[idx].animStep = 0;
				effectPool[idx].rotation = 0;

				break;

			case 19:

				// pick the direction from the target relative to the start
				if (effectPool[idx].limitX < effectPool[idx].posX)
					effectPool[idx].subState = 1;
				else if (effectPool[idx].limitX > effectPool[idx].posX)
					effectPool[idx].subState = 0;
				else if (effectPool[idx].limitY < effectPool[idx].posY)
					effectPool[idx].subState = 2;
				else
					effectPool[idx].subState = 3;

				// The subState argument is ignored for this type. Horizontal difference wins over
				// vertical, and a target equal to the start gives direction 3.
				switch (effectPool[idx].subState) {
				case 0:
					effectPool[idx].spriteId = 6;
					effectPool[idx].variant = 4;
					effectPool[idx].animTick = (12 * 8) + 9;
					effectPool[idx].rotation = 0;

					effectPool[idx].velocityX = 10;
					effectPool[idx].posY += 16;
					break;
				case 1:

					effectPool[idx].spriteId = 6;
					effectPool[idx].variant = 4;
					effectPool[idx].animTick = (13 * 8) + 7;
					effectPool[idx].rotation = 0;

					effectPool[idx].velocityX = -10;
					effectPool[idx].limitX += 16;
					effectPool[idx].posY += 16;
					break;

				case 2:
					effectPool[idx].spriteId = 4;
					effectPool[idx].variant = 6;
					effectPool[idx].animTick = (14 * 8) + 5;
					effectPool[idx].rotation = 0;

					effectPool[idx].velocityY = -10;
					effectPool[idx].limitY += 16;
					effectPool[idx].posX += 8;
					break;

				case 3:
					effectPool[idx].spriteId = 4;
					effectPool[idx].variant = 6;
					effectPool[idx].animTick = (14 * 8) + 5;
					effectPool[idx].rotation = 6;

					effectPool[idx].velocityY = 10;
					effectPool[idx].posX += 16;
					break;
				}

				// This is applied after the direction switch, so rotation ends as 24 on map styles
				// 3 and 4 and as 0 otherwise. The rotation values set per direction above do not
				// survive.
				if (mapStyle == 3 || mapStyle == 4)
					effectPool[idx].rotation = 3 * 8;
				else
					effectPool[idx].rotation = 0;

				effectPool[idx].timerReset = 0;
				break;

			case 20:

				// pick the direction from the target relative to the start
				if (effectPool[idx].limitX < effectPool[idx].posX)
					effectPool[idx].subState = 1;
				else if (effectPool[idx].limitX > effectPool[idx].posX)
					effectPool[idx].subState = 0;
				else if (effectPool[idx].limitY < effectPool[idx].posY)
					effectPool[idx].subState = 2;
				else
					effectPool[idx].subState = 3;

				// Direction is chosen exactly as for type 19, so the passed subState is ignored
				// here too.
				switch (effectPool[idx].subState) {
				case 0:
					effectPool[idx].spriteId = 12;
					effectPool[idx].variant = 7;
					effectPool[idx].animTick = (12 * 8) + 9;
					effectPool[idx].rotation = 5;

					effectPool[idx].velocityX = 10;
					effectPool[idx].posY += 16;
					break;
				case 1:

					effectPool[idx].spriteId = 12;
					effectPool[idx].variant = 7;
					effectPool[idx].animTick = (12 * 8) + 9;
					effectPool[idx].rotation = 11;

					effectPool[idx].velocityX = -10;
					effectPool[idx].limitX += 16;
					effectPool[idx].posY += 16;
					break;

				case 2:
					effectPool[idx].spriteId = 7;
					effectPool[idx].variant = 12;
					effectPool[idx].animTick = (15 * 8) + 2;
					effectPool[idx].rotation = 0;

					effectPool[idx].velocityY = -10;
					effectPool[idx].limitY += 16;
					effectPool[idx].posX += 8;
					break;

				case 3:
					effectPool[idx].spriteId = 7;
					effectPool[idx].variant = 12;
					effectPool[idx].animTick = (15 * 8) + 2;
					effectPool[idx].rotation = 12;

					effectPool[idx].velocityY = 10;
					effectPool[idx].posX += 16;
					break;
				}

				// As with type 19, this replaces the per-direction rotation: 24 on map styles 3
				// and 4, 0 otherwise.
				if (mapStyle == 3 || mapStyle == 4)
					effectPool[idx].rotation = 3 * 8;
				else
					effectPool[idx].rotation = 0;

				effectPool[idx].timerReset = 2;
				break;

			case 21:

				effectPool[idx].spriteId = 8;
				effectPool[idx].variant = 8;
				effectPool[idx].animTick = 64;
				effectPool[idx].rotation = 67;

				effectPool[idx].timerReset = 2;

				effectPool[idx].animStep = 8;
				effectPool[idx].energy = 255;
				break;

			case 22:

				effectPool[idx].spriteId = 24;
				effectPool[idx].variant = 48;
				effectPool[idx].animTick = 0;
				effectPool[idx].rotation = 83;
				effectPool[idx].animStep = 24;

				effectPool[idx].timerReset = 2;

				break;

			case 23:
				effectPool[idx].spriteId = randomInt(2) + 2;
				effectPool[idx].variant = randomInt(2) + 2;

				effectPool[idx].rotation = 0;
				effectPool[idx].animTick = 35;
				effectPool[idx].animStep = 0;
				effectPool[idx].timer = 2;
				effectPool[idx].velocityY = randomInt(3) + 1;
				effectPool[idx].velocityX = randomInt(4) - 2;
				effectPool[idx].energy = 255;
				break;

			case 24:

				effectPool[idx].spriteId = 5;
				effectPool[idx].variant = 5;
				effectPool[idx].animTick = 40;
				effectPool[idx].rotation = 0;

				switch (effectPool[idx].subState) {
				case 0: // going UP
					effectPool[idx].velocityX = -(randomInt(3) + 1);
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 1;
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;

				case 2:
					effectPool[idx].velocityX = -(randomInt(2) + 2);
					effectPool[idx].velocityY = -(randomInt(2) + 2);
					break;
				}

				effectPool[idx].timerReset = 8;
				effectPool[idx].frame = 2;
				break;

			case 25:

				effectPool[idx].spriteId = 3;
				effectPool[idx].variant = 3;
				effectPool[idx].animTick = 40;
				effectPool[idx].rotation = 5;

				switch (effectPool[idx].subState) {
				case 0: // going UP
					effectPool[idx].velocityX = -(randomInt(3) + 1);
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 1;
					effectPool[idx].velocityY = -(randomInt(3) + 2);
					break;

				case 2:
					effectPool[idx].velocityX = -(randomInt(2) + 2);
					effectPool[idx].velocityY = -(randomInt(2) + 2);
					break;
				}
				effectPool[idx].timerReset = 8;
				effectPool[idx].frame = 2;
				break;

			case 26:

				effectPool[idx].spriteId = 8;
				effectPool[idx].variant = 8;

				effectPool[idx].timerReset = 8;
				effectPool[idx].frame = 2;

				switch (effectPool[idx].subState) {
				case 0: // going UP+LEFT
					effectPool[idx].velocityX = -(randomInt(3) + 4);
					effectPool[idx].velocityY = -(randomInt(3) + 6);
					effectPool[idx].animTick = (14 * 8);
					effectPool[idx].rotation = 6 * 8;
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 4;
					effectPool[idx].velocityY = -(randomInt(3) + 6);
					effectPool[idx].animTick = (15 * 8);
					effectPool[idx].rotation = 6 * 8;
					break;

				case 2:
					effectPool[idx].velocityX = -randomInt(2);
					effectPool[idx].velocityY = -(randomInt(2) + 6);
					effectPool[idx].animTick = (15 * 8);
					effectPool[idx].rotation = 7 * 8;
					break;

				case 3:
					effectPool[idx].velocityX = -randomInt(2);
					effectPool[idx].velocityY = -(randomInt(2) + 6);
					effectPool[idx].animTick = (14 * 8);
					effectPool[idx].rotation = 7 * 8;
					break;
				}

				break;

			case 27:
				effectPool[idx].spriteId = 48;
				effectPool[idx].variant = 48;
				effectPool[idx].animTick = 0;
				effectPool[idx].animStep = 48;
				effectPool[idx].rotation = 64 + 48 + 19;
				effectPool[idx].timerReset = 2;
				effectPool[idx].frame = 100;
				break;

			case 28:
				effectPool[idx].spriteId = 12;
				effectPool[idx].variant = 12;
				effectPool[idx].animTick = (19 * 8) + 6;
				effectPool[idx].rotation = 0;
				effectPool[idx].animStep = 12;

				effectPool[idx].timerReset = 2;

				effectPool[idx].frame = 100;
				break;
			}

			// This runs after the switch, so timer always starts equal to timerReset. A timer
			// assigned inside a case, such as 32 for type 2, does not survive. To change a shot's
			// starting timer, change timerReset.
			effectPool[idx].timer = effectPool[idx].timerReset;
			effectPool[idx].dead = false;

		}

		// The count grows only when the slot just past it was used, and never beyond the 256-slot
		// limit.
		if (idx == effectPoolCount) {
			if (effectPoolCount < 256) {
				effectPoolCount++;
			}
		}

	}

	/**
	 * Writes displayValue as right-aligned decimal digits with leading zeros, for example 407 into
	 * five digits gives 0,0,4,0,7. Zero gives all zeros. A value with more digits than the array
	 * keeps only its lowest ones: 123456 into five digits gives 2,3,4,5,6.
	 */
	private static void setDigits(int displayValue, int[] counterDigits) {
		for (int i = 0; i < counterDigits.length; i++)
			counterDigits[i] = 0;

		for (int i = counterDigits.length - 1; i >= 0; i--) {
			counterDigits[i] = displayValue % 10;
			displayValue /= 10;

			// Setting i to -1 ends the loop once no digits remain, and the leading entries cleared
			// above stay 0.
			if (displayValue == 0)
				i = -1;
		}

	}

	private static void drawCenteredText(String textToDraw, int textY) {

		int textPixelWidth = (int) paint.measureText(textToDraw);
		// Example: a 480-wide canvas and 100-pixel text give x = 240 - 50 = 190.
		int textX = (canvas.getWidth() >> 1) - (textPixelWidth >> 1);

		// REPLACE resets the clip to the whole canvas, so a clip left by earlier drawing cannot
		// cut the text off. The wider clip stays in force after this call returns.
		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(),
				Region.Op.REPLACE);

		canvas.drawText(textToDraw, textX, textY, paint);
	}

	private void playSound(int soundId) {

		// eliminate too many coin sounds
		if (soundId == initEffect || save.soundEnabled) {
			// secondarySoundId plays at most five times, while coinSoundCount runs from 0 to 4.
			// This method never resets the count.
			if (soundId != secondarySoundId || coinSoundCount <= 4) {
				soundPool.play(soundId, 1, 1, 1, 0, 1);

				if (soundId == secondarySoundId)
					coinSoundCount++;
			}
		}
	}

	// unlock an achievement with OpenFeint once, remembering its id in
	// levelFlags
	private void unlockAchievement(int achievementID) {

		if (w.a().f()) {

			boolean levelComplete = false;
			int freeFlagIndex = -1;

			// A matching id means the achievement was already handled. Otherwise the last slot
			// holding 0 or less is remembered as free.
			for (int idx = 0; idx < levelFlags.length; idx++) {

				if (levelFlags[idx] == achievementID) {
					levelComplete = true;
					break;
				} else if (levelFlags[idx] <= 0)
					freeFlagIndex = idx;
			}

			if (levelComplete == false) {
				// The id is stored before the request goes out, so a second call for the same id
				// sends nothing.
				levelFlags[freeFlagIndex] = achievementID;

				bf unlockA = new bf(
						Integer.toString(achievementID));
				unlockA.a(new UnlockListener(this, unlockA));
			}

		}
	}

	// performed when starting/ending a game
	private static void resetGame() {

		effectPoolCount = 0;
		// The flags are inverted between the two pools: active true frees an effect slot, and
		// inactive true frees an actor slot.
		for (int idx = effectPool.length - 1; --idx >= 0;)
			effectPool[idx].active = true;

		actorCount = 0;
		for (int idx = actors.length - 1; --idx >= 0;)
			actors[idx].inactive = true;

		drawQueue.clear();

		backBuffer = null;
		// Entries 1 and 3 are kept; loadBitmaps reloads entry 0.
		fontBitmaps[0] = null;
		fontBitmaps[2] = null;
		fontBitmaps[4] = null;
		fontBitmaps[5] = null;
		fontBitmaps[6] = null;
		fontBitmaps[7] = null;
		fontBitmaps[8] = null;
		fontBitmaps[9] = null;
		fontBitmaps[10] = null;
		fontBitmaps[11] = null;
	}

	private void submitWeeklyScore() {
		if (w.a().f()) {

			// startDate must be set before this runs, because Calendar.setTime needs a date.
			calendar.setTime(startDate);
			// currentWeek is a long, and the shift into bigScore depends on that. In Java an int
			// shifted by 32 comes back unchanged, so the week would be added to the score instead
			// of sitting above it. Example: two years past the base year and week 10 give 2 * 52 +
			// 10 = 114.
			currentWeek = ((calendar.get(Calendar.YEAR) - 2011) * 52) + calendar.get(Calendar.WEEK_OF_YEAR);

			// Only a later week resets the weekly score. An equal or earlier week keeps the stored
			// one.
			if (save.scoreWeek < currentWeek) { // new week: reset the weekly score
				save.scoreWeek = currentWeek;
				save.weeklyScore = 0;
			}

			if (score > save.highScore)
				save.highScore = score;

			// Within one week the weekly score only rises. With week 114 and a weekly score of
			// 5000, the submitted value is 114 * 2^32 + 5000.
			if (score > save.weeklyScore)
				save.weeklyScore = score;
			
			// the week number goes in the high 32 bits, so scores of a later
			// week always sort above those of earlier weeks
			final long bigScore = ((currentWeek << 32) + save.weeklyScore);
			arcadeMode = true;

			// submit the score to the leaderboard, showing only the weekly score
			az submitWeeklyScore = new az(
					bigScore);
			submitWeeklyScore.e_3 = Integer.toString(save.weeklyScore);
			submitWeeklyScore.a(new com.openfeint.api.a.n(
					"624864"), new CanvasUpdateTask(
					this));

		}
	}

	// report progress on an achievement to OpenFeint
	private void submitScore(int scoreValue, float percentage) {

		// Nothing is sent unless w.a().f() returns true, the same guard used before every
		// OpenFeint call in this class.
		if (w.a().f()) {

			bf submitScore = new bf(Integer.toString(scoreValue));
			submitScore.a(new ScoreUpdateListener(this,
					submitScore, percentage));
		}
	}

}
