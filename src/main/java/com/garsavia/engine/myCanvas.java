/*
 * Runs the whole game on one drawing surface: the splash and title animation, the menus, help,
 * stats, control picker, army and field selection, shop, weekly leaderboard and the play rounds
 * themselves. onOtherState switches on gameState for every non-play screen, and onStateTwo holds
 * the per-frame play logic. A round is a column of Soldier units led by units[0], with pooled
 * Creature actors and pooled Bullet effects around it; all of them queue DrawItems into drawQueue,
 * which drawScene sorts and paints over a prebuilt background bitmap. Almost all state sits in
 * static fields shared by these methods, so a round must pass through resetGame and the state-52
 * setup before play, and onFadeComplete must have allocated the pools first. Settings, unlocks,
 * coins and records live in a SaveData object that is loaded in the constructor and persisted at
 * round ends, menu exits and saveState.
 */
package com.garsavia.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.OpenFeintInternal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * SensorEventListener feeds onSensorChanged, whose count of consecutive shake samples arms the
 * airstrike in onStateTwo; onAccuracyChanged is left empty.
 */
public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {

	/**
	 * One of the three GAMEMODE constants, written by the start methods. It picks enemy and
	 * recruit health, spawn pacing, HUD pieces, the end-of-round rules and which leaderboard
	 * receives the score.
	 */
	static int gameMode;
	/**
	 * Creature pool allocated with 256 slots in onFadeComplete. spawnActor only hands out slots
	 * below 128, so actorCount stays at or under 128. The update loop in onStateTwo scans just
	 * that prefix and skips any slot whose inactive flag is set.
	 */
	static Creature[] actors;
	static int actorCount;
	/**
	 * Read by onStateTwo to decide whether units fire and whether the timed-mode leader takes
	 * pendingDamage. It is cleared after the unit pass, so whatever raises it must raise it again
	 * each frame.
	 */
	static boolean engaged;
	private static int targetWidth;
	private static Bitmap spriteSheets[];
	private static Bitmap backBuffer;
	private static int backgroundWidth;
	private static int backgroundHeight;
	/**
	 * Raw LinkedList of DrawItem entries that units, actors and effects fill during a frame.
	 * onStateTwo clears it at the start of each frame. drawScene sorts it with Collections.sort
	 * and paints it from the last element back to the first.
	 */
	private static LinkedList drawQueue;
	/**
	 * Bullet pool of 512 objects. spawnShot only ever claims indices below 256, and
	 * effectPoolCount marks how far the frame loop scans.
	 */
	private static Bullet[] effectPool;
	private static int effectPoolCount;
	private static int score;
	/**
	 * Nine decimal digits of the score for the HUD, most significant first, filled by setDigits
	 * whenever score changes.
	 */
	private static int[] scoreDigits;
	/**
	 * Seconds left on the score-attack clock. startBonusGame sets it to 60, so the two entries of
	 * timeDigits are enough to show it.
	 */
	private static int timeLeft;
	/**
	 * Seconds that the score-attack clock skips counting down. A collected time bonus sets it to
	 * 2, and while it is nonzero the HUD clock digits blink on odd values.
	 */
	private static int clockFreeze;
	private static int stage;
	/**
	 * Selects the unit sprite set in loadLevelGraphics. It is copied from save.selectedArmy at
	 * each start, except that backdrop 6 forces it to 500. Values 3 and 4 also switch the bullet
	 * sprite row in spawnShot.
	 */
	private static int armyStyle;
	/**
	 * Passed to spawnShot as the shot variant when a unit fires, with enemyX and enemyY as the
	 * target point. Below 2 a unit must share the leader's row to fire; otherwise it must share
	 * the leader's column.
	 */
	static int enemySide;
	static int enemyX;
	static int enemyY;
	/**
	 * Reset to 0 before each unit pass and summed from every shot fired in it. Heavier unit types
	 * add larger random amounts.
	 */
	static int firePower;
	static int waveNumber;
	/**
	 * True while a leaderboard request is outstanding. While it is true, the weekly board draws a
	 * blinking wait icon instead of the score rows.
	 */
	static boolean scoresLoading;
	private static Bitmap backgroundBitmap;
	private static Bitmap helpImage;
	private static Bitmap uiUnitsBitmap;
	/**
	 * Digits and HUD art from state 3, used for the score glyphs in row 0, the small digits in row
	 * 118, the health bars and various icons.
	 */
	private static Bitmap hudBitmap;
	private static Bitmap bannerBitmap;
	/**
	 * Reassigned by several screens: the joystick art during rounds and the panel with arrows and
	 * buttons on menu screens.
	 */
	private static Bitmap controlSheet;
	/**
	 * Horizontal offset of the lower splash band in onGameState. Each call removes a quarter of
	 * it, so 100 becomes 75 and then 57, easing toward 0.
	 */
	private static int bgScrollX;
	private static int lastKillType;
	/**
	 * Frames since the round began, raised once per onStateTwo call. enemyTimer, crateTimer,
	 * pickupTimer, timeBonusTimer and speedTimer hold absolute frame numbers that are compared
	 * against it. The HUD shows the level card while it is below 64, or below 24 in score attack.
	 */
	private static int playFrame;
	/**
	 * Cap on live enemies for the spawn loop: 32 in normal mode, 12 in timed mode and 8 in score
	 * attack, set in state 52.
	 */
	private static int maxEnemies;
	/**
	 * Frame number after which the next enemy may spawn. Each spawn pushes it forward by a gap
	 * that depends on the mode.
	 */
	private static int enemyTimer;
	private static int dragY;
	private static int weatherTimer;
	/**
	 * Frame deadline for the speed-up. On the frame playFrame passes it, every unit gains 1 speed
	 * up to 8, and the deadline moves 512 frames on.
	 */
	private static int speedTimer;
	private static int crateTimer;
	private static boolean drawGrid;
	private static int weatherType;
	/**
	 * End-of-round countdown. It is set to 80 when the round ends; drawHud counts it down while
	 * showing the game-over banner and pins it at 2 once the follow-up fade is queued.
	 */
	private static int bonusTimer;
	/**
	 * Mission-complete countdown, set to 80 when armyStrength reaches targetStrength in normal
	 * mode. While it is nonzero every unit's speed is forced to 0, and the spawn loops are
	 * skipped.
	 */
	private static int bannerTimer;
	private static Bitmap bonusBitmap;
	/**
	 * Starts at 3 in score attack and drops to 0 the first time an obstacle costs a unit. Only a
	 * round that keeps the value above 2 earns the matching bonus.
	 */
	private static int escapeFreeCount;
	/**
	 * Used in two ways. At round end it is the write index into bonusChoices. It is then reset to
	 * 0 and counted up to 100 by drawHud, which reveals one chosen bonus at each multiple of 16.
	 */
	private static int bonusIndex;
	/**
	 * Holds the on-screen score while end-of-round bonuses are added for submission. It is written
	 * back into score straight after.
	 */
	private static int savedScore;
	private static int timePickups;
	private static boolean timeRanOut;
	private static int backdropStyle;
	/**
	 * Level within a campaign, starting at 1, or at 3 in score attack. State 52 derives the
	 * starting armyStrength, leader speed, obstacle count and targetStrength from it. The fade
	 * after the mission banner raises it, and reaching 5 counts as a won campaign.
	 */
	private static int baseLevel;
	/**
	 * armyStrength needed to finish a normal-mode level: baseLevel times 10, so level 3 needs 30.
	 */
	private static int targetStrength;
	private static int enemyCount;
	private static int killCount;
	private static int frameCount2;
	/**
	 * Damage applied to the leader in timed mode on frames where engaged is set; it is zeroed once
	 * applied.
	 */
	static int pendingDamage;
	private static int selectedUnit;
	private static int unitCost;
	private static int dragStartX;
	private static int dragStartY;
	private static int spawnTimer;
	private static int markerCount;
	private static int redUnits;
	private static int blueUnits;
	private static int redKills;
	private static int blueKills;
	private static int waveTimer;
	private static int shakeTimer;
	private static int flashTimer;
	private static int bonusLevel;
	private static TileMap map;
	private static int soundIndex;
	private static boolean bigArmy;
	private static boolean eliteStreak;
	private static boolean bonusFlagC;
	private static double speedFactor;
	private static boolean soundEnabled;
	private static int tickCount;
	private static SoundPool soundPool;
	/**
	 * Two clock digits, enough because timeLeft starts at 60; setDigits would drop any hundreds
	 * digit.
	 */
	private static int[] timeDigits = new int[2];
	private static int[] buttonStates = new int[4];
	private static Matrix scaleMatrix = new Matrix();
	/**
	 * Up to three earned bonus ids for a score-attack round, with -1 meaning empty. Id n is also
	 * strip n of bonusBitmap, counted from 1.
	 */
	private static int[] bonusChoices = new int[3];
	/**
	 * Sound ids start at -1 and are replaced by SoundPool.load in the constructor; playSound
	 * passes them to SoundPool.play.
	 */
	private static int splashSound = -1;
	private static int clickSound = -1;
	private static int landSound = -1;
	private static int soundAye1 = -1;
	private static int soundAye2 = -1;
	private static int soundAye3 = -1;
	private static int soundAye4 = -1;
	private static int soundAye5 = -1;
	private static int soundAye6 = -1;
	private static int sfxVictory = -1;
	private static int sfxDefeated = -1;
	private static int sfxShoot = -1;
	private static int sfxExplode = -1;
	private static int sfxExplode2 = -1;
	private static int sfxMedkit = -1;
	private static int sfxShoot2 = -1;
	private static int soundOuch1 = -1;
	private static int soundOuch2 = -1;
	private static int soundOuch3 = -1;
	private static int soundOuch4 = -1;
	private static int sfxComplete = -1;
	private static int sfxStreak = -1;
	private static int sfxDynamite = -1;
	private static int sfxCash = -1;
	private static int sfxAirstrike = -1;
	private static int sfxTick = -1;
	private static int sfxPowerup = -1;
	private static int sfxStopClock = -1;
	AdView adView;
	/**
	 * Set just before each post of showAdsTask: true when play begins or resumes, false for the
	 * menus, pause and board screens.
	 */
	boolean adAtTop;
	public String versionText;
	private int menuPage;
	private float accelX;
	private float stickX;
	private float stickY;
	private int lastTouchX;
	private int lastTouchY;
	private int touchState;
	private int scrollX;
	private int scrollY;
	private Typeface typeface;
	private Canvas backCanvas;
	/**
	 * Read by state 65 as a list of Score entries from the weekly leaderboard.
	 */
	List leaderboardEntries;
	int messageResId;
	String buyMessage;
	String messageText;
	/**
	 * Source of the week number in submitWeeklyScore and requestWeeklyScores. It must be set
	 * before either runs.
	 */
	public Date startDate;
	/**
	 * Set when a round starts or resumes. Play time is measured from it at pause and at round end.
	 */
	private Long playStartTime;
	private Long pauseTime;
	private int elapsedSeconds;
	private long lastFrameTime;
	private long lastSensorTime;
	private float tiltX;
	private float tiltY;
	private float tiltZ;
	private Handler uiHandler = new Handler();
	private Runnable showAdsTask = new AdShowTask(this);
	private Runnable hideAdsTask = new AdHideTask(this);
	private Rect srcRect = new Rect();
	private Rect destRect = new Rect();
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Coin price per shop item, indexed by the centred shop row minus 1; maxCharges below caps how
	 * many charges each item may hold.
	 */
	private int[] prices = new int[] { 120, 200, 1000 };
	private int[] maxCharges = new int[] { 9, 9, 9 };
	AlertDialog whatsNewDialog = new AlertDialog.Builder(getContext()).setTitle("What's new")
			.setIcon(R.drawable.icon).setMessage(R.string.versioninfo)
			.setPositiveButton("Cool!", new DismissClickListener(this)).create();
	private Runnable showWhatsNewTask = new ShowWhatsNewTask(this);
	private Runnable showMessageTask = new ShowMessageTask(this);
	final AlertDialog messageDialog = new AlertDialog.Builder(getContext())
			.setPositiveButton("Okay!", new DismissClickListener(this)).create();
	Runnable hideMessageTask = new HideMessageTask(this);
	/**
	 * Achievement ids already sent during this view's life. A value of 0 or below marks a free
	 * slot.
	 */
	private int handledAchievements[] = new int[16 * 3];
	private SaveData save;

	private static int dimCounter;

	/**
	 * Page counters shared by the help pager (pages 1 to 3) and the list screens, which reset them
	 * to 0.
	 */
	private static int currentPage, helpPageCount;
	/**
	 * Entry drawn centred on the selection and shop lists. It moves to targetEntry once the scroll
	 * animation completes.
	 */
	private static int shownEntry;

	/**
	 * targetEntry is the entry the arrows asked for, and entryScroll is the pixel progress of the
	 * slide toward it, from 0 to 76.
	 */
	private static int targetEntry, entryScroll;
	/**
	 * Counts plays of sfxShoot, which playSound caps.
	 */
	private static int shotSoundCount;

	/**
	 * Week counter: 52 weeks per year from the base year plus the week of the year. A startDate
	 * two years past the base, in week 10, gives 2 * 52 + 10 = 114.
	 */
	private long currentWeek;
	/**
	 * Soldier column with room for 256 units. units[0] leads, and each later unit walks into the
	 * cell of the unit ahead. unitCount counts the live entries, which the spawn and removal code
	 * keeps packed from index 0.
	 */
	private static Soldier[] units;
	private static int unitCount;
	/**
	 * Column length that the recruit step fills up to. It starts at 1, grows by one per enemy kill
	 * and shrinks when removeUnit drops a unit in normal or timed mode.
	 */
	private static int maxUnits;
	/**
	 * Change in overlay alpha per updateState call. A positive value darkens toward black, a
	 * negative one clears the overlay, and 0 means no fade is running.
	 */
	private int fadeStep;
	/**
	 * State to enter once a fade ends, or -1 for none. drawHud sets it when a banner finishes, and
	 * updateState acts on it.
	 */
	private int pendingState;
	/**
	 * Scale for the zoom-in of logos and banners. It is set to 2.8 and reduced by 0.6 per frame,
	 * so after three frames it is clamped at 1.0 and the shake and landing sound follow.
	 */
	private float zoomScale;
	private int overlayAlpha;
	private Long currentTime;
	/**
	 * Weighted size of the column. Each recruit adds lastKillType + 1 and each removeUnit
	 * subtracts 1. It decides which enemy variants may spawn and, in normal mode, ends the level
	 * at targetStrength.
	 */
	private static int armyStrength;

	static final int GAMEMODE_NORMAL = 0;

	static final int GAMEMODE_TIMED = 1;

	static final int GAMEMODE_SCOREATTACK = 2;

	public static final int STATE_GAME_TITLEANIM = 50;

	/**
	 * Frames left before the kill streak lapses. A kill sets it to 72, or to 64 in score attack;
	 * when it reaches 0, killStreak and scoreMultiplier reset.
	 */
	private static int comboTimer;

	private static int killStreak;

	/**
	 * Kill points are multiplied by this value. It starts at 1 and rises by one at each streak
	 * milestone of 5, 10, 15, 20 and 25 kills.
	 */
	private static int scoreMultiplier;

	private int dragDeltaX;

	private int dragDeltaY;
	private static int pickupTimer;
	private static int timeBonusTimer;
	private static int heliKills;
	private Runnable boughtTask = new BoughtTask(this);
	private static int zoomMode;
	private static Bitmap streakBitmap;
	private static Bitmap skin;
	/**
	 * Running total of enemy weights: each spawn adds variant + 1, and each kill subtracts the
	 * killed variant + 1.
	 */
	private static int enemyStrength;
	/**
	 * Raised for one frame by the variant 1 pickup. That frame's unit pass lowers every unit's
	 * speed by 2, to no less than 1, and the flag is cleared right after the pass.
	 */
	private static boolean slowed;
	/**
	 * Per-frame tallies of unit types in the column, zeroed and rebuilt during each onStateTwo
	 * unit pass.
	 */
	private static int rank0Count;
	private static int rank1Count;
	private static int rank2Count;
	private static int rank3Count;
	private static int streakBannerTimer;
	private static int streakBannerX;
	private static int streakBannerY;
	/**
	 * Set by onSensorChanged. shakeCount counts consecutive samples above the speed threshold and
	 * falls back to 0 on the first calm sample.
	 */
	private static boolean shaking;
	private static int shakeCount;
	/**
	 * Variants of the last four kills, oldest first. A new kill shifts the window left, and the
	 * window feeds the mixed-kill achievements.
	 */
	private static int[] recentKills = new int[4];
	private float last_x;
	private float last_y;
	private float last_z;

	/**
	 * Runs once per view. It loads the splash image and the saved profile, sizes the score digits
	 * and loads every sound into one SoundPool. Pools and sprite arrays are not allocated until
	 * onFadeComplete.
	 */
	public myCanvas(Context context, AttributeSet set) {
		super(context, set);
		// helpImage first holds the splash art drawn by the title states. State 50 recycles it,
		// and showHelp later loads help pages into the same field.
		helpImage = BitmapFactory.decodeResource(resources, R.drawable.spl);
		targetWidth = 640;
		save = new SaveData();
		// Saved settings are loaded here because the start methods copy armyStyle and backdropStyle
		// from save.
		save.load(getContext(), "miniarmy");
		scoreDigits = new int[9];

		// Up to 32 streams on the music stream. SoundPool.load returns an id at once while
		// decoding continues in the background, so a sound played too early may stay silent.
		soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		splashSound = soundPool.load(getContext(), R.raw.fxsplash, 1);
		clickSound = soundPool.load(getContext(), R.raw.fxmnu, 1);
		landSound = soundPool.load(getContext(), R.raw.fxclang, 1);
		soundAye1 = soundPool.load(getContext(), R.raw.fxaye1, 1);
		soundAye2 = soundPool.load(getContext(), R.raw.fxaye2, 1);
		soundAye3 = soundPool.load(getContext(), R.raw.fxaye3, 1);
		soundAye4 = soundPool.load(getContext(), R.raw.fxaye4, 1);
		soundAye5 = soundPool.load(getContext(), R.raw.fxaye5, 1);
		soundAye6 = soundPool.load(getContext(), R.raw.fxaye6, 1);
		sfxVictory = soundPool.load(getContext(), R.raw.fxvictory, 1);
		sfxDefeated = soundPool.load(getContext(), R.raw.fxdefeated, 1);
		sfxShoot = soundPool.load(getContext(), R.raw.fxshoot, 1);
		// Same raw file as sfxShoot under its own id, so the burst cap in playSound, which matches
		// only sfxShoot, never limits it.
		sfxShoot2 = soundPool.load(getContext(), R.raw.fxshoot, 1);
		sfxExplode = soundPool.load(getContext(), R.raw.fxexplode, 1);
		sfxMedkit = soundPool.load(getContext(), R.raw.fxmedkit, 1);
		soundOuch1 = soundPool.load(getContext(), R.raw.fxouch1, 1);
		soundOuch2 = soundPool.load(getContext(), R.raw.fxouch2, 1);
		soundOuch3 = soundPool.load(getContext(), R.raw.fxouch3, 1);
		soundOuch4 = soundPool.load(getContext(), R.raw.fxouch4, 1);
		sfxComplete = soundPool.load(getContext(), R.raw.fxcomplete, 1);
		sfxExplode2 = soundPool.load(getContext(), R.raw.fxexplode2, 1);
		sfxStreak = soundPool.load(getContext(), R.raw.fxstreak, 1);
		sfxDynamite = soundPool.load(getContext(), R.raw.fxdynamite, 1);
		sfxCash = soundPool.load(getContext(), R.raw.fxcash, 1);
		sfxAirstrike = soundPool.load(getContext(), R.raw.fxairstrike, 1);
		sfxTick = soundPool.load(getContext(), R.raw.fxtick, 1);
		sfxPowerup = soundPool.load(getContext(), R.raw.fxpowerup, 1);
		sfxStopClock = soundPool.load(getContext(), R.raw.fxstopclock, 1);
		soundIndex = 0;
	}

	private void playRandomAye() {
		// Integer division turns randomInt(60) into one of six buckets of ten. A draw of 37, for
		// example, gives 3 and plays soundAye4.
		int ranScream = randomInt(60) / 10;
		switch (ranScream) {
		case 0:
			playSound(soundAye1);
			break;
		case 1:
			playSound(soundAye2);
			break;
		case 2:
			playSound(soundAye3);
			break;
		case 3:
			playSound(soundAye4);
			break;
		case 4:
			playSound(soundAye5);
			break;
		case 5:
			playSound(soundAye6);
			break;
		}
	}

	private void playRandomOuch() {
		// Four buckets of ten: a draw of 25 gives 2 and plays soundOuch3.
		int ranOuch = randomInt(40) / 10;
		switch (ranOuch) {
		case 0:
			playSound(soundOuch1);
			break;
		case 1:
			playSound(soundOuch2);
			break;
		case 2:
			playSound(soundOuch3);
			break;
		case 3:
			playSound(soundOuch4);
			break;
		}
	}

	/**
	 * Builds the round's background bitmap and sprite sheets. It must run after resetGame has
	 * dropped the old sheets and after state 3 has created map. It reads backdropStyle and
	 * armyStyle, which the start methods copy from save.
	 */
	private void loadLevelGraphics() {

		int i;

		controlSheet = BitmapFactory
				.decodeResource(resources, R.drawable.joystick);
		uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);
		bannerBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.wrdmscomplete);

		// The background is built at the surface size but never wider than 569 by 320; drawScene
		// stretches it back over the whole surface.
		backgroundWidth = surfaceWidth;

		backgroundHeight = surfaceHeight;
		if (surfaceWidth > 569) {
			backgroundWidth = 569;
			backgroundHeight = 320;
		}

		backBuffer = Bitmap.createBitmap(backgroundWidth, backgroundHeight,
				Bitmap.Config.RGB_565);
		backCanvas = new Canvas(backBuffer);

		// Full alpha so the backdrop pieces are painted opaque, whatever earlier drawing left on
		// the shared paint.
		paint.setAlpha(255); // FF is solid, 00 is completely transparent

		// Obstacle sheet 12 gets its default here, and only backdrop 6 swaps it.
		spriteSheets[12] = BitmapFactory.decodeResource(resources, R.drawable.o01);

		// Each backdrop paints its main image at the left and a narrow edge piece at the right
		// edge. Values without a case, including 1, fall to the desk1 set.
		switch (backdropStyle) {
		default:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk1), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk1r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 2:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk2), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk2r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);

			// Backdrop 2 seeds twelve type-23 particles. Each gets a random column, a random limit
			// row ay kept inside the surface, and a start row below that limit.
			for (i = 12; --i >= 0;) {
				int ax = randomInt(surfaceWidth);
				int ay = randomInt(surfaceHeight - 8) + 4;
				spawnShot(ax, randomInt(ay), 23, 0, 0, ay);
			}
			break;

		case 3:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk3), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk3r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 4:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk4), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk4r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 5:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk5), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk5r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;

		// The case 6 backdrop also sets armyStyle to 500, and the armyStyle switch below reads it.
		// This switch must therefore run first, or backdrop 6 would not get the a3 unit sprites.
		case 6:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk6), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk6r), backgroundWidth - 48, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			spriteSheets[12] = BitmapFactory.decodeResource(resources,
					R.drawable.o02);
			armyStyle = 500;
			break;

		case 7:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk7), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk7r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;

		case 8:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;
		}

		// load gamasets
		switch (armyStyle) {
		default:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);
			break;

		case 500:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a3soldier);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a3soldier_red);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a3plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a3tank);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a3tank_red);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a3heli);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a3heli_red);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a3jeep);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a3jeep_red);
			break;

		case 2:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep);
			break;

		case 3:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier_red);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a2plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank_red);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli_red);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep_red);
			break;

		case 4:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier_red);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a2plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank_red);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli_red);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep_red);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep);
			break;

		case 5:

			spriteSheets[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a4soldier);
			spriteSheets[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			spriteSheets[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			spriteSheets[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a4tank);
			spriteSheets[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			spriteSheets[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a4heli);
			spriteSheets[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			spriteSheets[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a4jeep);
			spriteSheets[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);

			// Effects
			effectPoolCount = 0;
			// Army style 5 empties the effect pool, which discards any particles backdrop 2
			// spawned. It then repaints the background as style 8, whatever the first switch drew,
			// so army 5 always plays on field 8.
			i = effectPool.length - 1;
			while (--i >= 0) {
				effectPool[i].free = true;
			}

			backdropStyle = 8;
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8r), backgroundWidth - 32, 0, paint);
			spriteSheets[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;
		}

		// init level data
		int sx = map.width;
		while (--sx >= 0) {
			randomInt(8);
			randomInt(8);
			map.setTile(sx, 0, 1); // wall
			map.setTile(sx, 1, 1);// wall
		}

		// left and right border
		for (sx = 0; sx < map.height; sx++) {
			map.setTile(0, sx, 1);// wall
			map.setTile(map.width - 1, sx, 1);// wall
		}

	}

	/**
	 * Clears the pools, zeroes the score and records the start time. It then sets gameState 52, so
	 * the next onOtherState call builds the first level with baseLevel 1.
	 */
	private void startNormalGame() {
		resetGame();

		stage = 1;

		score = 0;
		setDigits(score, scoreDigits);
		menuPressed = false;
		playStartTime = System.currentTimeMillis();

		armyStyle = save.selectedArmy;
		backdropStyle = save.selectedField;
		baseLevel = 1;
		gameMode = GAMEMODE_NORMAL;
		gameState = 52;
	}

	/**
	 * Same as startNormalGame but in timed mode, where enemies and recruits carry more health and
	 * each level gets exactly six obstacles.
	 */
	private void startTimedGame() {
		resetGame();

		stage = 1;

		score = 0;
		setDigits(score, scoreDigits);
		menuPressed = false;

		armyStyle = save.selectedArmy;
		backdropStyle = save.selectedField;
		baseLevel = 1;

		playStartTime = System.currentTimeMillis();
		gameMode = GAMEMODE_TIMED;
		gameState = 52;
	}

	/**
	 * Starts score attack with a 60-second clock and baseLevel 3. It loads the bonus strip image
	 * and clears every end-of-round bonus flag, and setting bonusChoices to -1 keeps drawHud from
	 * revealing anything until bonuses are chosen.
	 */
	private void startBonusGame() {
		resetGame();

		stage = 1;

		score = 0;
		setDigits(0, scoreDigits);

		// 60 seconds on the clock
		timeLeft = 60;
		clockFreeze = 0;
		setDigits(timeLeft, timeDigits);

		bonusBitmap = BitmapFactory.decodeResource(resources, R.drawable.uibonus);
		menuPressed = false;
		bonusLevel = 1;
		playStartTime = System.currentTimeMillis();

		armyStyle = save.selectedArmy;
		backdropStyle = save.selectedField;
		baseLevel = 3;
		gameMode = GAMEMODE_SCOREATTACK;
		gameState = 52;

		savedScore = 0;
		timePickups = 0;
		timeRanOut = false;
		eliteStreak = false;
		bonusFlagC = false;
		bigArmy = false;
		// An obstacle hit drops this to 0, so only a round without one keeps the value above 2
		// that earns the bonus.
		escapeFreeCount = 3;
		bonusIndex = 0;
		bonusChoices[0] = -1;
		bonusChoices[1] = -1;
		bonusChoices[2] = -1;
	}

	// Loads the shop bitmaps and resets the page counters
	private void showShop() {

		backgroundBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.logoshop);

		controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);

		spriteSheets[0] = BitmapFactory.decodeResource(resources, R.drawable.uishop);

		uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);
		setDigits(save.coins, save.coinDigits);

		// The list opens with entry 1 centred. State 63 draws three rows around shownEntry and
		// animates toward targetEntry.
		shownEntry = 1;

		targetEntry = 1;
		entryScroll = 0;

		currentPage = 0;
		helpPageCount = 0;

		menuPage = 0;

		// Resends the achievement progress stored in save; reportProgress does nothing while no
		// user is signed in.
		reportProgress(save.achievementId, save.achievementProgress);

		// State 63 draws and handles the shop from the next frame.
		gameState = 63;
	}

	/**
	 * Spawn a new actor at the given position with the requested kind and
	 * variant.
	 * 
	 * @param kind
	 *            Creature kind ID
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

		// Stops at the first reusable slot below actorCount. With none free it stops at
		// actorCount, so the new actor extends the used range by one.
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
			actors[idx].sheet = layer;
			actors[idx].cooldown = 8;
			actors[idx].visible = true;
			// Health -1 means the actor carries no health value; kinds that fight overwrite it
			// below.
			actors[idx].health = -1;
			actors[idx].maxHealth = actors[idx].health;

			actors[idx].dirty = false;
			actors[idx].hidden = true;
			actors[idx].rotation = 0;
			actors[idx].nearTarget = false;

			// Kind picks size, sprite origin and motion. Spawn sites in this class use 1 for
			// obstacles, 2 for enemies, 3 for crates and airstrike planes, 6 for pickups and 7 for
			// time bonuses.
			switch (actors[idx].kind) {

			case 0:
				switch (actors[idx].variant) {

				case 0:
					actors[idx].width = 128;
					actors[idx].height = 128;
					actors[idx].depth = 0;
					break;

				case 1:
					actors[idx].width = 16;
					actors[idx].height = 16;
					actors[idx].srcX = randomInt(2) * 16;
					actors[idx].depth = 0;
					break;
				}
				break;

			case 1:
				actors[idx].width = 24;
				actors[idx].height = 48;
				// Each variant steps srcX by 24, for example variant 2 gives 48.
				actors[idx].srcX = (actors[idx].variant * 24);
				// The obstacle art row follows the backdrop: style 6 gives (5 % 4) * 48 = 48, and
				// style 3 gives 96.
				actors[idx].srcY = (((backdropStyle - 1) % 4) * 48);
				actors[idx].depth = 2;
				// Raised by 24 so the 48-pixel sprite stands with its base on the 24-pixel tile it
				// was placed on.
				actors[idx].posY -= 24;
				break;
			case 2:

				actors[idx].width = 24;
				actors[idx].height = 27;
				actors[idx].srcX = 24;
				actors[idx].srcY = 0;
				actors[idx].depth = 2;

				actors[idx].moving = true;
				actors[idx].stepDelta = 24;

				// Variant sets the enemy's sheet, health and range. Timed mode gives variants 1 to
				// 3 far more health, for example 14 instead of 4 for variant 3.
				switch (actors[idx].variant) {
				case 0:
					actors[idx].sheet = 4;
					actors[idx].health = 1;
					actors[idx].range = 5;
					break;
				case 1:
					actors[idx].health = 2;
					actors[idx].sheet = 11;

					if (gameMode == GAMEMODE_TIMED)
						actors[idx].health = 3;
					else
						actors[idx].health = 2;

					actors[idx].range = 3;
					break;

				case 2:
					if (gameMode == GAMEMODE_TIMED)
						actors[idx].health = 8;
					else
						actors[idx].health = 3;
					actors[idx].sheet = 7;
					actors[idx].range = 4;
					break;

				case 3:
					if (gameMode == GAMEMODE_TIMED)
						actors[idx].health = 14;
					else
						actors[idx].health = 4;
					actors[idx].sheet = 9;
					actors[idx].range = 2;
					break;
				}

				actors[idx].phase = 0;
				// posY is moved above the screen, while targetY, copied before this switch, keeps
				// the requested tile row.
				actors[idx].posY = -24;

				break;

			case 3:

				actors[idx].width = 31;
				actors[idx].height = 21;
				actors[idx].srcX = 0;
				actors[idx].srcY = 0;

				// Crates (variant 0) start left of the screen at posX -32 and 64 pixels above the
				// given row. Airstrike variants 1 and 2 keep the given position, start in phase 10
				// and move at 12 instead of 5.
				actors[idx].speedX = 5;
				actors[idx].posX = -32;
				actors[idx].pauseTimer = 2;
				actors[idx].posY -= 64;
				actors[idx].phase = 0;
				actors[idx].depth = 24;

				if (actors[idx].variant == 1 || actors[idx].variant == 2) {
					actors[idx].posX = posX;
					actors[idx].posY += 64;
					actors[idx].phase = 10;
					actors[idx].actionTimer = 2;

					actors[idx].speedX = 12;

				}
				break;

			case 4:

				actors[idx].width = 24;
				actors[idx].height = 24;
				actors[idx].srcX = 0;
				actors[idx].srcY = 21;

				// For kinds 4 and 5 the variant argument is used as the Y coordinate, replacing
				// the posY passed in.
				actors[idx].posY = actors[idx].variant;

				actors[idx].phase = 0;
				actors[idx].depth = 24;

				break;

			case 5:
				actors[idx].width = 10;
				actors[idx].height = 10;
				actors[idx].srcX = 48;
				actors[idx].srcY = 32;

				actors[idx].posY = actors[idx].variant;

				actors[idx].phase = 0;
				actors[idx].depth = 24;
				break;

			case 6:
				actors[idx].width = 24;
				actors[idx].height = 24;
				actors[idx].srcX = actors[idx].variant * 24;
				actors[idx].srcY = 0;

				// Pickups start above the top edge like enemies, and the variant picks their
				// 24-pixel column on the sprite sheet.
				actors[idx].posY = -24;
				actors[idx].phase = 0;
				actors[idx].depth = 24;
				break;

			case 7:
				actors[idx].width = 24;
				actors[idx].height = 24;
				actors[idx].srcX = 0;
				actors[idx].srcY = actors[idx].variant * 24;

				// Time bonuses start with a drop speed of -4 and keep their spawn row in targetY.
				actors[idx].dropSpeed = -4;
				actors[idx].phase = 0;
				actors[idx].targetY = actors[idx].posY;

				break;
			}
			// In game mode 1, maxHealth mirrors the health chosen by the kind switch, for example 14
			// for kind 2 variant 3. In every other mode it is -1.
			if (gameMode == GAMEMODE_TIMED)
				actors[idx].maxHealth = actors[idx].health;
			else
				actors[idx].maxHealth = -1;

		}

		// The count grows only when the slot used was the one at the end; reusing a slot inside
		// the range leaves it unchanged.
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
		// A slot is available while its free flag is set: resetGame sets the flag and spawning
		// clears it. Slots below effectPoolCount are searched first. If none is free, the scan
		// stops at effectPoolCount and that slot is taken.
		while (effectPool[idx].free == false && idx < effectPoolCount) {
			idx++;
		}

		// Only the first 256 of the 512 pooled Bullets are handed out; at that limit the request
		// is dropped.
		if (idx < 256) {

			effectPool[idx].free = false;

			// Sheet 3 is the effects bitmap loaded in state 3. Types 10, 15 and 18 switch to other
			// sheets below.
			effectPool[idx].sheet = 3;
			effectPool[idx].posX = fromX;
			effectPool[idx].posY = fromY;

			effectPool[idx].state = shotType;
			effectPool[idx].subState = variant;

			effectPool[idx].limitX = overrideX;
			effectPool[idx].limitY = overrideY;

			effectPool[idx].velocityY = 0;
			effectPool[idx].velocityX = 0;
			effectPool[idx].timerReset = 2;
			effectPool[idx].srcXStep = 0;
			// For the text effect types (2, 3 and 4) onStateTwo uses energy as the text alpha, so
			// 255 starts them fully opaque.
			effectPool[idx].energy = 255;
			effectPool[idx].extra = 0;

			effectPool[idx].visible = true;

			effectPool[idx].dead = false;

			// Each case overrides the size, sprite origin, velocity, timer reset and depth for its
			// type. Any field a case leaves alone keeps the defaults set above.
			switch (effectPool[idx].state) {
			case 2:

				effectPool[idx].velocityY = -4;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 32;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].depth = 100;
				break;

			case 3:

				effectPool[idx].velocityY = -8;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 16;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].depth = 100;
				break;

			case 4:

				effectPool[idx].velocityY = -4;
				effectPool[idx].energy = 255;
				effectPool[idx].pauseTimer = 32;
				effectPool[idx].timer = effectPool[idx].pauseTimer;
				effectPool[idx].depth = 100;
				break;

			case 5:
				effectPool[idx].width = 160;
				effectPool[idx].height = 32;
				effectPool[idx].srcX = 0;
				effectPool[idx].srcY = 32;

				effectPool[idx].timer = 32;

				effectPool[idx].velocityY = -1;
				effectPool[idx].depth = 100;
				break;

			case 6:

				effectPool[idx].width = 24;
				effectPool[idx].height = 8;
				effectPool[idx].srcX = 0;
				effectPool[idx].srcXStep = 0;
				effectPool[idx].timer = 1;
				effectPool[idx].srcY = 0;
				effectPool[idx].depth = 1;
				effectPool[idx].energy = 200;
				break;

			case 7:

				effectPool[idx].width = 11;
				effectPool[idx].height = 11;
				effectPool[idx].srcX = 24;
				effectPool[idx].srcXStep = 0;
				effectPool[idx].srcY = 0;
				effectPool[idx].energy = 255;
				effectPool[idx].timerReset = 200;
				effectPool[idx].depth = 2;
				break;

			case 8:

				effectPool[idx].width = 5;
				effectPool[idx].height = 5;
				effectPool[idx].srcX = 35;
				effectPool[idx].srcY = 0;

				switch (effectPool[idx].subState) {
				case 0: // going UP
					// Sub-states 0 to 2 fling debris up-left, up-right or steeply up-left. Draws
					// of 2 and then 1 give velocityX -3 and velocityY -3 in sub-state 0.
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
				effectPool[idx].depth = 2;

				break;

			case 9:

				effectPool[idx].width = 3;
				effectPool[idx].height = 3;
				effectPool[idx].srcX = 35;
				effectPool[idx].srcY = 5;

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
				effectPool[idx].depth = 2;
				break;

			case 10:

				effectPool[idx].width = 24;
				effectPool[idx].height = 27;
				effectPool[idx].srcX = 120;
				effectPool[idx].srcXStep = 0;
				effectPool[idx].timerReset = 20;
				effectPool[idx].groundY = effectPool[idx].posY;
				effectPool[idx].depth = 2;

				// subState 4 to 7 act as directions 0 to 3, but on sheet 0 instead of sheet 4.
				// srcY then steps by 27, for example direction 2 gives 54.
				if (effectPool[idx].subState > 3) {
					effectPool[idx].sheet = 0;
					effectPool[idx].subState -= 4;
				} else
					effectPool[idx].sheet = 4;

				effectPool[idx].srcY = effectPool[idx].subState * 27;
				effectPool[idx].stage = 0;
				effectPool[idx].pauseTimer = 2;

				// Direction 3 is the only one thrown downward. The others rise, with direction 1
				// going straight up at 6.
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

				effectPool[idx].width = 16;
				effectPool[idx].height = 16;
				effectPool[idx].srcY = 11;

				// subState 4 has its own sprite. Other values step srcX by 16, for example 3
				// gives 48.
				if (effectPool[idx].subState == 4) {
					effectPool[idx].srcX = 136;
					effectPool[idx].width = 22;
				} else
					effectPool[idx].srcX = (effectPool[idx].subState << 4);

				effectPool[idx].velocityY = -8;

				effectPool[idx].groundY = effectPool[idx].posY;
				effectPool[idx].timerReset = 14;
				effectPool[idx].depth = 4;
				break;

			case 12:

				effectPool[idx].width = 24;
				effectPool[idx].height = 24;
				effectPool[idx].srcY = 0;
				effectPool[idx].srcX = 3 * 24;

				effectPool[idx].timerReset = 1;
				effectPool[idx].depth = 24;
				break;

			case 13:

				effectPool[idx].width = 16;
				effectPool[idx].height = 16;
				effectPool[idx].srcX = randomInt(6) * 16;
				effectPool[idx].srcY = 27;
				effectPool[idx].energy = 255;

				effectPool[idx].timer = 1;

				effectPool[idx].depth = 24;

				break;

			case 14:

				effectPool[idx].width = 24;
				effectPool[idx].height = 24;
				effectPool[idx].srcY = 43;
				effectPool[idx].srcX = 0;

				effectPool[idx].timerReset = 3;
				effectPool[idx].srcXStep = 24;

				effectPool[idx].depth = 6;

				break;

			case 15:

				effectPool[idx].width = 24;
				effectPool[idx].height = 24;
				effectPool[idx].srcX = 3 * 40;
				effectPool[idx].srcXStep = 24;
				effectPool[idx].timerReset = 2;
				effectPool[idx].groundY = effectPool[idx].posY;
				effectPool[idx].depth = 2;

				// This uses the same folding as type 10: a subState above 3 moves to sheet 6 and
				// drops by 4. srcY steps by 24, for example direction 3 gives 72.
				if (effectPool[idx].subState > 3) {
					effectPool[idx].sheet = 6;
					effectPool[idx].subState -= 4;
				} else
					effectPool[idx].sheet = 7;

				effectPool[idx].srcY = effectPool[idx].subState * 24;

				effectPool[idx].pauseTimer = 20;
				break;

			case 16:

				effectPool[idx].width = 16;
				effectPool[idx].height = 16;
				effectPool[idx].srcY = 67;
				effectPool[idx].srcX = 0;

				effectPool[idx].srcXStep = 16;
				effectPool[idx].timerReset = 2;
				effectPool[idx].velocityY = -1;
				effectPool[idx].depth = 10;
				break;

			case 17:

				effectPool[idx].width = 8;
				effectPool[idx].height = 8;

				// Backdrop style 6 uses srcX 128; all others use 96.
				if (backdropStyle == 6)
					effectPool[idx].srcX = (8 * 16);
				else
					effectPool[idx].srcX = (8 * 12);

				effectPool[idx].srcXStep = 0;
				// subState is taken as 1-based here, so a variant of 3 yields srcY 16.
				effectPool[idx].subState -= 1;
				effectPool[idx].srcY = 0;
				effectPool[idx].srcY += (effectPool[idx].subState * 8);

				// A timer reset of 96 makes these last far longer than most effects, whose resets
				// run from 0 to 20.
				effectPool[idx].timerReset = 96;
				effectPool[idx].energy = 255;
				effectPool[idx].depth = 1;
				break;

			case 18:

				// Clouds are drawn from sheet 13, the clouds bitmap loaded in state 3, at depth
				// 100.
				effectPool[idx].sheet = 13;
				effectPool[idx].depth = 100;
				effectPool[idx].width = 96;
				effectPool[idx].height = 72;
				effectPool[idx].velocityX = -1;
				effectPool[idx].velocityY = 1;

				effectPool[idx].srcX = 0;
				effectPool[idx].srcXStep = 0;
				effectPool[idx].srcY = 0;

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

				// Direction 0 moves right, 1 left, 2 up and 3 down, each at speed 10. Left and up
				// shots shift their target by 16, while right and down shots shift their start
				// instead.
				switch (effectPool[idx].subState) {
				case 0:
					effectPool[idx].width = 6;
					effectPool[idx].height = 4;
					effectPool[idx].srcX = (12 * 8) + 9;
					effectPool[idx].srcY = 0;

					effectPool[idx].velocityX = 10;
					effectPool[idx].posY += 16;
					break;
				case 1:

					effectPool[idx].width = 6;
					effectPool[idx].height = 4;
					effectPool[idx].srcX = (13 * 8) + 7;
					effectPool[idx].srcY = 0;

					effectPool[idx].velocityX = -10;
					effectPool[idx].limitX += 16;
					effectPool[idx].posY += 16;
					break;

				case 2:
					effectPool[idx].width = 4;
					effectPool[idx].height = 6;
					effectPool[idx].srcX = (14 * 8) + 5;
					effectPool[idx].srcY = 0;

					effectPool[idx].velocityY = -10;
					effectPool[idx].limitY += 16;
					effectPool[idx].posX += 8;
					break;

				case 3:
					effectPool[idx].width = 4;
					effectPool[idx].height = 6;
					effectPool[idx].srcX = (14 * 8) + 5;
					effectPool[idx].srcY = 6;

					effectPool[idx].velocityY = 10;
					effectPool[idx].posX += 16;
					break;
				}

				// This is applied after the direction switch, so srcY ends as 24 on map styles
				// 3 and 4 and as 0 otherwise. The srcY values set per direction above do not
				// survive.
				if (armyStyle == 3 || armyStyle == 4)
					effectPool[idx].srcY = 3 * 8;
				else
					effectPool[idx].srcY = 0;

				// A reset of 0 gives these bullets a starting timer of 0, where type 20 starts at
				// 2.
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

				switch (effectPool[idx].subState) {
				case 0:
					effectPool[idx].width = 12;
					effectPool[idx].height = 7;
					effectPool[idx].srcX = (12 * 8) + 9;
					effectPool[idx].srcY = 5;

					effectPool[idx].velocityX = 10;
					effectPool[idx].posY += 16;
					break;
				case 1:

					effectPool[idx].width = 12;
					effectPool[idx].height = 7;
					effectPool[idx].srcX = (12 * 8) + 9;
					effectPool[idx].srcY = 11;

					effectPool[idx].velocityX = -10;
					effectPool[idx].limitX += 16;
					effectPool[idx].posY += 16;
					break;

				case 2:
					effectPool[idx].width = 7;
					effectPool[idx].height = 12;
					effectPool[idx].srcX = (15 * 8) + 2;
					effectPool[idx].srcY = 0;

					effectPool[idx].velocityY = -10;
					effectPool[idx].limitY += 16;
					effectPool[idx].posX += 8;
					break;

				case 3:
					effectPool[idx].width = 7;
					effectPool[idx].height = 12;
					effectPool[idx].srcX = (15 * 8) + 2;
					effectPool[idx].srcY = 12;

					effectPool[idx].velocityY = 10;
					effectPool[idx].posX += 16;
					break;
				}

				// As with type 19, this replaces the per-direction srcY: 24 on map styles 3
				// and 4, 0 otherwise.
				if (armyStyle == 3 || armyStyle == 4)
					effectPool[idx].srcY = 3 * 8;
				else
					effectPool[idx].srcY = 0;

				effectPool[idx].timerReset = 2;
				break;

			case 21:

				effectPool[idx].width = 8;
				effectPool[idx].height = 8;
				effectPool[idx].srcX = 64;
				effectPool[idx].srcY = 67;

				effectPool[idx].timerReset = 2;

				effectPool[idx].srcXStep = 8;
				effectPool[idx].energy = 255;
				break;

			case 22:

				effectPool[idx].width = 24;
				effectPool[idx].height = 48;
				effectPool[idx].srcX = 0;
				effectPool[idx].srcY = 83;
				effectPool[idx].srcXStep = 24;

				effectPool[idx].timerReset = 2;

				break;

			case 23:
				// Small falling specks used by backdrop 2 and by weather type 2, each with its own
				// random size, fall speed and sideways drift.
				effectPool[idx].width = randomInt(2) + 2;
				effectPool[idx].height = randomInt(2) + 2;

				effectPool[idx].srcY = 0;
				effectPool[idx].srcX = 35;
				effectPool[idx].srcXStep = 0;
				effectPool[idx].timer = 2;
				effectPool[idx].velocityY = randomInt(3) + 1;
				effectPool[idx].velocityX = randomInt(4) - 2;
				effectPool[idx].energy = 255;
				break;

			case 24:

				effectPool[idx].width = 5;
				effectPool[idx].height = 5;
				effectPool[idx].srcX = 40;
				effectPool[idx].srcY = 0;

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
				effectPool[idx].depth = 2;
				break;

			case 25:

				effectPool[idx].width = 3;
				effectPool[idx].height = 3;
				effectPool[idx].srcX = 40;
				effectPool[idx].srcY = 5;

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
				effectPool[idx].depth = 2;
				break;

			case 26:

				effectPool[idx].width = 8;
				effectPool[idx].height = 8;

				effectPool[idx].timerReset = 8;
				effectPool[idx].depth = 2;

				// Four chunk directions, each with its own 8-pixel tile at column 14 or 15 and row
				// 6 or 7 of the sheet. All four rise at speed 6 or more.
				switch (effectPool[idx].subState) {
				case 0: // going UP+LEFT
					effectPool[idx].velocityX = -(randomInt(3) + 4);
					effectPool[idx].velocityY = -(randomInt(3) + 6);
					effectPool[idx].srcX = (14 * 8);
					effectPool[idx].srcY = 6 * 8;
					break;
				case 1:
					effectPool[idx].velocityX = randomInt(3) + 4;
					effectPool[idx].velocityY = -(randomInt(3) + 6);
					effectPool[idx].srcX = (15 * 8);
					effectPool[idx].srcY = 6 * 8;
					break;

				case 2:
					effectPool[idx].velocityX = -randomInt(2);
					effectPool[idx].velocityY = -(randomInt(2) + 6);
					effectPool[idx].srcX = (15 * 8);
					effectPool[idx].srcY = 7 * 8;
					break;

				case 3:
					effectPool[idx].velocityX = -randomInt(2);
					effectPool[idx].velocityY = -(randomInt(2) + 6);
					effectPool[idx].srcX = (14 * 8);
					effectPool[idx].srcY = 7 * 8;
					break;
				}

				break;

			case 27:
				effectPool[idx].width = 48;
				effectPool[idx].height = 48;
				effectPool[idx].srcX = 0;
				effectPool[idx].srcXStep = 48;
				// Row 131 holds the 48-pixel frames, which srcXStep walks across.
				effectPool[idx].srcY = 64 + 48 + 19;
				effectPool[idx].timerReset = 2;
				effectPool[idx].depth = 100;
				break;

			case 28:
				effectPool[idx].width = 12;
				effectPool[idx].height = 12;
				effectPool[idx].srcX = (19 * 8) + 6;
				effectPool[idx].srcY = 0;
				effectPool[idx].srcXStep = 12;

				effectPool[idx].timerReset = 2;

				effectPool[idx].depth = 100;
				break;
			}

			// The timer always restarts from timerReset here, replacing the timer values set by
			// types 2 to 6, 13 and 23. Type 2, for instance, ends with timer 2 while its
			// pauseTimer keeps 32.
			effectPool[idx].timer = effectPool[idx].timerReset;
			effectPool[idx].dead = false;

		}

		// The count grows only when the slot taken was at the end of the scanned range, and it
		// stops at 256.
		if (idx == effectPoolCount) {
			if (effectPoolCount < 256) {
				effectPoolCount++;
			}
		}

	}

	/**
	 * Writes a value as decimal digits with the units digit in the last slot: 1234 in nine slots
	 * gives 0,0,0,0,0,1,2,3,4. The array is zeroed first and the loop stops once the value runs
	 * out, so leading slots stay 0. Digits beyond the array's length are dropped, so 123 in two
	 * slots reads 2 and 3. The HUD skips leading zeros but always draws the last slot, so a value
	 * of 0 shows as a single 0.
	 */
	private static void setDigits(int displayValue, int[] counterDigits) {
		for (int i = 0; i < counterDigits.length; i++)
			counterDigits[i] = 0;

		for (int i = counterDigits.length - 1; i >= 0; i--) {
			counterDigits[i] = displayValue % 10;
			displayValue /= 10;

			if (displayValue == 0)
				i = -1;
		}

	}

	/**
	 * Centres the text by subtracting half its measured width from half the canvas width. The clip
	 * is reset to the whole canvas first because earlier drawing may have left a narrow band
	 * clipped.
	 */
	private static void drawCenteredText(String textToDraw, int textY) {

		int textPixelWidth = (int) paint.measureText(textToDraw);
		int textX = (canvas.getWidth() >> 1) - (textPixelWidth >> 1);

		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(),
				Region.Op.REPLACE);

		canvas.drawText(textToDraw, textX, textY, paint);
	}

	/**
	 * Plays once at full volume through SoundPool. The splash sound ignores the sound setting;
	 * every other id needs save.soundEnabled.
	 */
	private void playSound(int soundId) {

		// eliminate too many shot sounds
		if (soundId == splashSound || save.soundEnabled) {
			// sfxShoot plays at most five times in a burst, while shotSoundCount runs from 0 to 4.
			// This method never lowers the count; play lowers it every eighth frame.
			if (soundId != sfxShoot || shotSoundCount <= 4) {
				soundPool.play(soundId, 1, 1, 1, 0, 1);

				if (soundId == sfxShoot)
					shotSoundCount++;
			}
		}
	}

	// unlock an achievement with OpenFeint once, remembering its id in
	// handledAchievements
	private void unlockAchievement(int achievementID) {

		if (OpenFeintInternal.getInstance().isUserLoggedIn()) {

			boolean alreadyHandled = false;
			int freeFlagIndex = -1;

			// One pass both looks for the id and remembers the last slot holding 0 or less. An id
			// is therefore recorded once and not sent again during this view's life.
			for (int idx = 0; idx < handledAchievements.length; idx++) {

				if (handledAchievements[idx] == achievementID) {
					alreadyHandled = true;
					break;
				} else if (handledAchievements[idx] <= 0)
					freeFlagIndex = idx;
			}

			if (alreadyHandled == false) {
				handledAchievements[freeFlagIndex] = achievementID;

				Achievement achievement = new Achievement(
						Integer.toString(achievementID));
				// The unlock goes through an OpenFeint Achievement load, with UnlockListener as
				// its callback.
				achievement.load(new UnlockListener(this, achievement));
			}

		}
	}

	// performed when starting/ending a game
	private static void resetGame() {

		// Every start method and state 52 call this, so each round begins with empty pools, an
		// empty draw queue and no background. loadLevelGraphics rebuilds the sheets and backBuffer
		// afterward.
		effectPoolCount = 0;
		// A set flag marks a slot as available in both pools: free for effects, inactive for
		// actors.
		for (int idx = effectPool.length - 1; --idx >= 0;)
			effectPool[idx].free = true;

		actorCount = 0;
		for (int idx = actors.length - 1; --idx >= 0;)
			actors[idx].inactive = true;

		drawQueue.clear();

		// With backBuffer dropped, drawScene must not run until loadLevelGraphics has made a new
		// one.
		backBuffer = null;
		// Entries 1 and 3 are kept; showShop reloads entry 0.
		spriteSheets[0] = null;
		spriteSheets[2] = null;
		spriteSheets[4] = null;
		spriteSheets[5] = null;
		spriteSheets[6] = null;
		spriteSheets[7] = null;
		spriteSheets[8] = null;
		spriteSheets[9] = null;
		spriteSheets[10] = null;
		spriteSheets[11] = null;
	}

	private void submitWeeklyScore() {
		if (OpenFeintInternal.getInstance().isUserLoggedIn()) {

			// startDate must be set, because Calendar.setTime does not take null. The week number
			// counts 52 weeks per year from the base year and then adds the week of the year.
			calendar.setTime(startDate);
			currentWeek = ((calendar.get(Calendar.YEAR) - 2011) * 52) + calendar.get(Calendar.WEEK_OF_YEAR);

			if (save.scoreWeek < currentWeek) { // new week: reset the weekly score
				save.scoreWeek = currentWeek;
				save.weeklyScore = 0;
			}

			// bestMode2 is raised here, and the round-end code in onStateTwo may adjust it again
			// afterward.
			if (score > save.bestMode2)
				save.bestMode2 = score;

			if (score > save.weeklyScore)
				save.weeklyScore = score;
			
			// the week number goes in the high 32 bits, so scores of a later
			// week always sort above those of earlier weeks
			final long bigScore = ((currentWeek << 32) + save.weeklyScore);
			// scoresLoading goes true so the weekly board shows its wait icon. The
			// CanvasUpdateTask passed to submitTo is the submission's callback.
			scoresLoading = true;

			// submit the score to the leaderboard, showing only the weekly score
			Score submitWeeklyScore = new Score(
					bigScore);
			// Only the weekly score is shown as text, while the week-tagged long decides the
			// ranking. State 65 later splits entries by comparing score >> 32 with currentWeek.
			submitWeeklyScore.displayText = Integer.toString(save.weeklyScore);
			// requestWeeklyScores reads back from this same leaderboard id, so the two must stay
			// in step.
			submitWeeklyScore.submitTo(new Leaderboard(
					"624864"), new CanvasUpdateTask(
					this));

		}
	}

	// report progress on an achievement to OpenFeint
	private void reportProgress(int achievementId, float percentage) {

		// Nothing is sent unless a player is signed in, the same guard used before every
		// OpenFeint call in this class.
		if (OpenFeintInternal.getInstance().isUserLoggedIn()) {

			Achievement achievement = new Achievement(Integer.toString(achievementId));
			achievement.load(new ScoreUpdateListener(this,
					achievement, percentage));
		}
	}

	// puts the coins just earned into the digits the banner shows beside the coin icon
	private void showCoinsEarned(int coinsEarned, int[] earnedDigits) {
		setDigits(coinsEarned, earnedDigits);
	}

   /**
    * Returns to the title menu. It shows ads at the bottom, clears the pools and applies the key
    * options of schemes 8 and 9. It then loads the menu art and applies the seasonal art and
    * unlocks. It reports achievement progress when arriving from play or pause, persists save and
    * sets gameState 1.
    */
   private void startPlay() {
      this.adAtTop = false;
      this.uiHandler.post(this.showAdsTask);
      resetGame();
      menuPressed = false;
      // Only scheme 8 turns on swapDirectionKeys and only scheme 9 turns on extraKeysEnabled;
      // every other scheme clears both inherited flags.
      if (this.save.controlScheme == 8) {
         swapDirectionKeys = true;
      } else {
         swapDirectionKeys = false;
      }

      if (this.save.controlScheme == 9) {
         extraKeysEnabled = true;
      } else {
         extraKeysEnabled = false;
      }

      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo);
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uimenu);
      spriteSheets[0] = BitmapFactory.decodeResource(resources, R.drawable.logob);
      // The logo zoom runs 2.8, 2.2, 1.6 and then about 1.0, where drawLogo clamps it to 1, starts
      // a six-frame shake and plays the landing sound.
      this.zoomScale = 2.8F;
      this.shakeTimer = 0;
      this.menuPage = 0;
      // seasonal logo from October 23 on
      if (this.calendar.get(Calendar.MONTH) == Calendar.OCTOBER && this.calendar.get(Calendar.DAY_OF_MONTH) >= 23) {
         backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logoh);
         spriteSheets[0] = BitmapFactory.decodeResource(resources, R.drawable.logobh);
      }

      // seasonal unlocks from October 23 to November 6
      if ((this.calendar.get(Calendar.MONTH) == Calendar.OCTOBER && this.calendar.get(Calendar.DAY_OF_MONTH) >= 23 || this.calendar.get(Calendar.MONTH) == Calendar.NOVEMBER && this.calendar.get(Calendar.DAY_OF_MONTH) < 7)
         && !this.save.armyUnlocked[5]) {
         // Each seasonal unlock is applied once; unlocksChanged records that save gained a new
         // unlock.
         this.save.armyUnlocked[5] = true;
         this.save.unlocksChanged = true;
      }

      if ((this.calendar.get(Calendar.MONTH) == Calendar.OCTOBER && this.calendar.get(Calendar.DAY_OF_MONTH) >= 23 || this.calendar.get(Calendar.MONTH) == Calendar.NOVEMBER && this.calendar.get(Calendar.DAY_OF_MONTH) < 7)
         && !this.save.fieldUnlocked[8]) {
         this.save.fieldUnlocked[8] = true;
         this.save.unlocksChanged = true;
      }

      // Progress is reported only when leaving play (state 2) or the pause screen (state 60).
      // Minutes are whole, so 7 minutes reports 70 toward the ten-minute goal and 35 toward the
      // twenty-minute one, and each goal stops being reported once reached.
      if (gameState == 2 || gameState == 60) {
         if (this.save.playSeconds / 60 < 10) {
            reportProgress(600152, 10.0F * (this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 20) {
            reportProgress(600162, 5.0F * (this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 30) {
            reportProgress(600172, 3.3333333F * (this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 60) {
            reportProgress(635582, 1.6666666F * (this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 120) {
            reportProgress(637834, 0.8333333F * (this.save.playSeconds / 60));
         }

         // Campaign and kill goals report progress the same way, each stopped by its own < check.
         if (this.save.campaignsWon < 10) {
            reportProgress(604242, this.save.campaignsWon * 10.0F);
         }

         if (this.save.campaignsWon < 50) {
            reportProgress(604232, this.save.campaignsWon * 2.0F);
         }

         if (this.save.tankKills < 500) {
            reportProgress(604252, this.save.tankKills * 0.2F);
         }

         if (this.save.heliKills < 500) {
            reportProgress(604262, this.save.heliKills * 0.2F);
         }
      }

      // Unlocks and settings changed above are written before the menu appears.
      this.save.persist(this.getContext(), "miniarmy");
      gameState = 1;
   }

   /**
    * Removes the column's leader by shifting every unit's data one slot forward. The former second
    * unit's state lands in units[0]'s Soldier object, and the tail slot is freed. With only one
    * unit left, that unit is killed and blocked instead, which the round-end checks then see.
    */
   private void removeUnit() {
      if (unitCount != 1) {
         // Score attack keeps maxUnits, so the recruit step can regrow the column there. The other
         // modes lower it, so the lost unit is not replaced at once.
         if (gameMode == GAMEMODE_NORMAL) {
            maxUnits--;
         } else if (gameMode == GAMEMODE_TIMED) {
            maxUnits--;
         }

         // shift every unit one slot down the list
         for (int i = 0; i < unitCount - 1; i++) {
            Soldier deadUnit = units[i];
            Soldier replacement = units[i + 1];
            // Each slot's old cell is cleared before the slot takes the next unit's position, and
            // occupyTile then marks the new cell.
            deadUnit.clearWall(map);
            // A breaker keeps its own heading and targets the cell it was on; other units inherit
            // the next unit's heading and target.
            if (!deadUnit.breaker) {
               deadUnit.pendingDir = replacement.pendingDir;
               deadUnit.dir = replacement.dir;
               deadUnit.targetX = replacement.targetX;
               deadUnit.targetY = replacement.targetY;
            } else {
               deadUnit.targetX = deadUnit.x;
               deadUnit.targetY = deadUnit.y;
            }

            deadUnit.x = replacement.x;
            deadUnit.y = replacement.y;
            deadUnit.lastX = replacement.lastX;
            deadUnit.lastY = replacement.lastY;
            deadUnit.sheet = replacement.sheet;
            deadUnit.type = replacement.type;
            deadUnit.health = replacement.health;
            deadUnit.maxHealth = replacement.maxHealth;
            deadUnit.speed = replacement.speed;
            // The dead and exploding flags are reset rather than copied, so every shifted unit is
            // alive afterward.
            deadUnit.dead = false;
            deadUnit.blocked = replacement.blocked;
            deadUnit.exploding = false;
            deadUnit.occupyTile(map);
            deadUnit.cooldown = replacement.cooldown;
         }

         // The tail's old cell is cleared from map, and its slot is set to null before unitCount
         // and armyStrength drop by one.
         Soldier lastDeadUnit = units[unitCount - 1];
         lastDeadUnit.clearWall(map);
         units[unitCount - 1] = null;
         unitCount--;
         armyStrength--;
         this.playRandomOuch();
      } else {
         units[0].die();
         units[0].blocked = true;
      }
   }

   /**
    * Draws the title background and, except on the list screens 51, 62 and 63, the logo from sheet
    * 0 with its zoom-in landing effect.
    */
   private void drawLogo() {
      int offsetX = 0;
      int offsetY = 0;
      // During a shake both offsets move by randomInt(8) - 4, and this method counts shakeTimer
      // down itself.
      if (this.shakeTimer > 0) {
         this.shakeTimer--;
         offsetX += this.randomInt(8) - 4;
         offsetY += this.randomInt(8) - 4;
      }

      paint.setARGB(255, 0, 0, 0);
      this.destRect.set(0 + offsetX, 0 + offsetY, surfaceWidth + offsetX, surfaceHeight + offsetY);
      // The source is clamped to 569 by 320 and stretched over the whole surface.
      if (surfaceWidth > 569) {
         this.srcRect.set(0, 0, 569, 320);
      } else {
         this.srcRect.set(0, 0, surfaceWidth, 320);
      }

      canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
      if (gameState != 51 && gameState != 62 && gameState != 63) {
         offsetX += 8;
         offsetY += 8;
         if (this.zoomScale > 1.0F) {
            this.zoomScale -= 0.6F;
            scaleMatrix.setScale(this.zoomScale, this.zoomScale, offsetX, offsetY);
            canvas.save();
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(spriteSheets[0], offsetX, offsetY, paint);
            canvas.restore();
            if (this.zoomScale <= 1.0F) {
               this.zoomScale = 1.0F;
               this.shakeTimer = 6;
               this.playSound(landSound);
            }
         } else {
            canvas.drawBitmap(spriteSheets[0], offsetX, offsetY, paint);
         }
      }

      paint.setTextSize(12.0F);
      paint.setARGB(164, 255, 255, 255);
      // Version text sits at the bottom-left in 12-point translucent white. The text size is then
      // set back to 20 for the callers.
      canvas.drawText(this.versionText, 0.0F, surfaceHeight - 1, paint);
      paint.setTextSize(20.0F);
   }

   /**
    * Paints backBuffer stretched over the surface with the same shake jitter as the HUD, then
    * every queued DrawItem. It only reads shakeTimer; drawHud and the other screens count it down.
    */
   private void drawScene() {
      canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
      paint.setAntiAlias(true);
      int offsetX = 0;
      int offsetY = 0;
      if (this.shakeTimer > 0) {
         offsetX += this.randomInt(8) - 4;
         offsetY += this.randomInt(8) - 4;
      }

      this.destRect.set(0 + offsetX, 0 + offsetY, surfaceWidth + offsetX, surfaceHeight + offsetY);
      this.srcRect.set(0, 0, backgroundWidth, backgroundHeight);
      canvas.drawBitmap(backBuffer, this.srcRect, this.destRect, paint);
      // Paint order comes from DrawItem's own comparison.
      Collections.sort(drawQueue);
      int queueIndex = drawQueue.size();

      while (true) {
         queueIndex--;
         if (queueIndex < 0) {
            return ;
         }

         DrawItem item = (DrawItem)drawQueue.get(queueIndex);
         // spriteSheets is indexed by the item's sheet, so every queued sheet must be a valid
         // index into that array.
         Bitmap spriteSheet = spriteSheets[item.sheet];
         paint.setAlpha(item.alpha);
         canvas.drawBitmap(spriteSheet, item.srcRect, item.destRect, paint);
         paint.setAlpha(255);
         // bar above the item: frame, then the filled part
         if (item.barMax > 0) {
            int filledAmount = item.barValue;
            int capacity = item.barMax;
            int barX = item.x;
            int barY = item.y - 8;
            item.destRect.set(barX, barY, barX + 24, barY + 7);
            item.srcRect.set(212, 85, 236, 92);
            canvas.drawBitmap(hudBitmap, item.srcRect, item.destRect, paint);
            barX++;
            barY++;
            // The width divides before it multiplies, so it grows in whole pixels per unit:
            // capacity 4 with 3 filled gives 22 / 4 = 5, times 3 = 15 pixels, not 16. The barMax >
            // 0 check keeps the divisor nonzero.
            item.destRect.set(barX, barY, barX + 22 / capacity * filledAmount, barY + 5);
            item.srcRect.set(212, 91, 234, 95);
            canvas.drawBitmap(hudBitmap, item.srcRect, item.destRect, paint);
         }
      }
   }

   /**
    * Loads the stats background, hides ads and sets state 61, which redraws the totals from save
    * every frame.
    */
   private void showStatsScreen() {
      paint.setARGB(255, 255, 255, 255);
      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logostat);
      this.uiHandler.post(this.hideAdsTask);
      gameState = 61;
   }

   /**
    * Loads the control diagrams and the arrow panel, hides ads and opens the picker in state 62.
    */
   private void showPadsScreen() {
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uipads);
      controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
      this.uiHandler.post(this.hideAdsTask);
      gameState = 62;
   }

   /**
    * Opens the three-page help pager in state 53 at page 1, setting text size and colour for that
    * screen.
    */
   private void showHelp() {
      paint.setTextSize(16.0F);
      paint.setARGB(255, 255, 255, 255);
      controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
      currentPage = 1;
      helpPageCount = 3;
      this.loadHelpImage();
      this.uiHandler.post(this.hideAdsTask);
      gameState = 53;
   }

   /**
    * Pages 1 and 2 are help images and page 3 the credits; any other value leaves helpImage as it
    * was.
    */
   private void loadHelpImage() {
      switch (currentPage) {
         case 1:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.help);
            break;
         case 2:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.help2);
            break;
         case 3:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.credits);
      }
   }

   /**
    * Opens the weekly board, state 65, with ads at the bottom.
    */
   private void showWeeklyBoard() {
      paint.setARGB(255, 255, 255, 255);
      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logostat);
      this.adAtTop = false;
      this.uiHandler.post(this.showAdsTask);
      gameState = 65;
   }

   /**
    * Opens the pause screen, state 60, when the menu key is pressed during play. It adds the whole
    * seconds played so far to save.playSeconds.
    */
   private void showTimeout() {
      bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.wrdtimeout);
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uimenu);
      this.zoomScale = 2.8F;
      this.shakeTimer = 0;
      menuPressed = false;
      // pendingState holds the state to act on when a fade ends. Here it keeps the state that the
      // timeout interrupted.
      this.pendingState = gameState;
      gameState = 60;
      this.currentTime = System.currentTimeMillis();
      // Adds only the whole seconds since playStartTime, and the remainder is dropped.
      this.save.playSeconds = (int)(this.save.playSeconds + (this.currentTime - this.playStartTime) / 1000L);
      this.adAtTop = false;
      this.uiHandler.post(this.showAdsTask);
   }

   /**
    * Opens the army and field list in state 51, with entry 1 centred and the page-0 art loaded.
    */
   private void showSelectionScreen() {
      controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
      shownEntry = 1;
      targetEntry = 1;
      entryScroll = 0;
      currentPage = 0;
      this.menuPage = 0;
      this.loadSelectionImage();
      gameState = 51;
   }

   private void loadSelectionImage() {
      // menuPage picks the image, but only page 0 loads one. Other pages leave spriteSheets[0]
      // unchanged.
      switch (this.menuPage) {
         case 0:
            switch (currentPage) {
               case 0:
                  spriteSheets[0] = BitmapFactory.decodeResource(resources, R.drawable.selarmy);
            }
            break;
         case 1:
            switch (currentPage) {
               case 0:
                  spriteSheets[0] = BitmapFactory.decodeResource(resources, R.drawable.seltop);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Runs the fade. It draws a black overlay at overlayAlpha, steps the alpha by fadeStep and,
    * once the step is spent, acts on pendingState. A step of 16 from 0 passes 255 after 16 frames,
    * and -16 from 255 drops below 0 just as fast.
    */
   private void updateState() {
      if (this.fadeStep != 0) {
         paint.setARGB(this.overlayAlpha, 0, 0, 0);
         canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
         canvas.drawPaint(paint);
      }

      this.overlayAlpha += this.fadeStep;
      if (this.overlayAlpha > 255) {
         this.overlayAlpha = 255;
         this.fadeStep = 0;
      } else if (this.overlayAlpha < 0) {
         this.overlayAlpha = 0;
         this.fadeStep = 0;
      }

      // fade finished: switch to the pending state
      if (this.fadeStep == 0) {
         // This runs on every call while no fade is running, but each pending state leaves state 2,
         // the only one that calls this, and state 2 starts again with pendingState -1.
         switch (this.pendingState) {
            case 1:
               this.startPlay();
               break;
            // Leaving the mission banner: the level rises and save is persisted, then reaching
            // levels 3 and 4 unlocks fields and reaching 5 counts a won campaign and unlocks an
            // army.
            case 52:
               baseLevel++;
               this.save.persist(this.getContext(), "miniarmy");
               if (baseLevel == 3) {
                  this.unlockAchievement(600202);
                  if (!this.save.fieldUnlocked[2]) {
                     this.save.fieldUnlocked[2] = true;
                     this.save.unlocksChanged = true;
                  }
               }

               if (baseLevel == 4) {
                  this.unlockAchievement(600212);
                  if (!this.save.fieldUnlocked[5]) {
                     this.save.fieldUnlocked[5] = true;
                     this.save.unlocksChanged = true;
                  }
               }

               if (baseLevel == 5) {
                  this.save.campaignsWon++;
                  this.save.armyUnlocked[4] = true;
                  this.unlockAchievement(600182);
                  if (!this.save.armyUnlocked[4]) {
                     this.save.armyUnlocked[4] = true;
                     this.save.unlocksChanged = true;
                  }

                  if (this.save.campaignsWon >= 10) {
                     this.unlockAchievement(604242);
                  }

                  if (this.save.campaignsWon >= 50) {
                     this.unlockAchievement(604232);
                  }
               }

               // State 52 then builds the next level with the raised baseLevel.
               gameState = 52;
               break;
            case 64:
               baseLevel++;
               gameState = 64;
               break;
            // pendingState 65 is the 13 + 52 that drawHud sets after a score-attack round, so the
            // weekly board follows it.
            case 65:
               this.showWeeklyBoard();
         }
      }

      paint.setAlpha(255);
   }

	/**
	 * Draws the in-play overlay: score and best digits, the score-attack multiplier and clock,
	 * weapon slots, the mission and game-over banners, the level card and the on-screen controls.
	 * It also advances shared counters: weapon cooldowns, shakeTimer, bannerTimer, bonusTimer and
	 * bonusIndex.
	 */
	private void drawHud() {
		this.paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		
		// shake the score display while the shake timer runs
		int offx = 0;
		int offy = 0;
		if (this.shakeTimer > 0) {
			shakeTimer--;
			
			offx = this.randomInt(10) - 5;
			offy = this.randomInt(10) - 5;
		}

		int hx = 4 + offx;
		int hy = 4 + offy;

		// Digits skip leading zeros, but the last one is always drawn. Each glyph is 26 by 40 at x
		// = digit * 26 in hudBitmap and is drawn 40 by 44 at 32-pixel steps, so neighbours
		// overlap.
		boolean written = false;
		for (int n = 0; n < 9; n++) {
			if (scoreDigits[n] != 0 || written == true || n == 8) {
				this.destRect.set(hx, hy, hx + 40, hy + 44);
				this.srcRect.set(scoreDigits[n] * 26, 0, (scoreDigits[n] * 26) + 26, 40);
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

				hx = hx + 32;
				written = true;
			}
		}

		// The multiplier badge appears only from 2 upward and sits just right of the last score
		// digit.
		if (gameMode == GAMEMODE_SCOREATTACK && scoreMultiplier>1) {
			// right piece of hud
			hx = hx + 24;
			this.destRect.set(hx, 4, hx + 52, 50);
			if (scoreMultiplier > 4) {
				// scoreMultiplier 2..4 picks from the sprite row at y 137; 5 and above pick from the row
				// at y 183, each 52 px apart. For example, scoreMultiplier 3 reads x 184..236.
				this.srcRect.set(132+(52*(scoreMultiplier-5)), 183, 132+(52*(scoreMultiplier-5)) + 52, 229);
			} else {
				this.srcRect.set( 132+(52* (scoreMultiplier-2) ), 137, 132+(52* (scoreMultiplier-2) ) + 52, 182);	
			}
			this.canvas.drawBitmap(this.hudBitmap, srcRect, destRect, this.paint);
		}
		
		if (gameMode == GAMEMODE_SCOREATTACK) {
			
			// rounds number on hud
			int rx = surfaceWidth-72;
			// The rounds are drawn only on even clockFreeze values, so a nonzero timer makes them
			// blink.
			if (clockFreeze==0 || clockFreeze%2==0) {
				written = false;
				for (int n = 0; n < 2; n++) {
					if (timeDigits[n] != 0 || written == true || n == 1) {
						this.destRect.set(rx, 4, rx + 40, 48);
						
						this.srcRect.set(timeDigits[n] * 26, 0, (timeDigits[n] * 26) + 26, 40);
						this.canvas.drawBitmap(hudBitmap, this.srcRect, this.destRect, this.paint);
		
						rx = rx + 32;
						written = true;
					}
				}
			}
		}

		// fading score piece
		if (killStreak>1) {
			// Worked example: killStreak 5 gives 255-51 = 204. With comboTimer 24, this becomes
			// 204/48 = 4, then 4*24 = 96. The integer division runs before the multiply.
			int z = 255-(255/killStreak);
			if (this.comboTimer < 48) {
				z = z/48;
				z = z*this.comboTimer;
			}
			// While comboTimer is 48 or more the full z is used, so the icon fades only over the
			// streak's last 48 frames.
			this.paint.setAlpha(z);
			
			int rx = (surfaceWidth>>1)-12;
			int ry = (surfaceHeight-48);
			
			this.destRect.set(rx, ry, rx + 24, ry + 24);
			this.srcRect.set(246, 70, 246+ 24, 70 + 24);
			this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

			this.paint.setAlpha(0xFF);
		}

		int lx = 0;

		// draw ICON STAR & CUP / level
		if (gameMode == GAMEMODE_NORMAL && score > save.bestNormal) setDigits(score, save.bestDigits);
		// Once the live score passes the stored best for the mode, the best line shows the live
		// score, without changing the stored best.
		if (gameMode == GAMEMODE_TIMED && score > save.bestTimed) setDigits(score, save.bestDigits);
		if (gameMode == GAMEMODE_SCOREATTACK && score > save.bestMode2) setDigits(score, save.bestDigits);

		// star and cup icon
		this.destRect.set(4, 48, 44, 48 + 20);
		this.srcRect.set(130, 118, 130 + 40, 118 + 20);
		this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

		// Best digits use the 13 by 20 small font at row 118 of hudBitmap, 10 pixels apart.
		lx = 4 + 38 + 4;
		written = false;
		for (int n = 0; n < 9; n++) {
			if (save.bestDigits[n] != 0 || written == true || n == 8) {
				this.destRect.set(lx, 48, lx + 13, 48 + 20);
				this.srcRect.set(save.bestDigits[n] * 13, 118, (save.bestDigits[n] * 13) + 13, 138);
				this.canvas.drawBitmap(this.hudBitmap, srcRect, destRect, this.paint);
				
				lx = lx + 10;
				written = true;
			}
		}

		/// weapon back pieces
		if (gameMode != GAMEMODE_SCOREATTACK) {			
			// Slots are laid out right to left from surfaceWidth - 48, 34 pixels apart, and only
			// unlocked slots take space. Every slot's cooldown drops by one here per frame. A slot
			// with charges and no cooldown shows its icon and charge count; otherwise the empty
			// frame is shown.
			int rx = surfaceWidth - 48;
			for (int i = 9; --i>=0;) {
				if (save.cooldowns[i]>0) save.cooldowns[i]--;
				if (save.upgradeUnlocked[i] == true) {
					this.destRect.set(rx, 4, rx + 32, 4+32);
					if (save.charges[i] != 0 && save.cooldowns[i]<=0) {
						this.srcRect.set(i * 32, 7, (i * 32) + 32, 39);
						this.canvas.drawBitmap(this.uiUnitsBitmap, srcRect, destRect, this.paint);
						
						rx += 21;
						this.destRect.set(rx, 5+22, rx+6, 5+29);
						this.srcRect.set(save.charges[i]*6, 0, (save.charges[i]*6)+6, 7);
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
		
		// Mission-complete banner: it zooms in like the logo, then shows a dark strip with the
		// coins earned, taken from save.earnedDigits.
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
				// A 34-pixel strip from y 220 is darkened by clipping to it, painting the clip,
				// and restoring the full clip.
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
				int timey = 227;
				
				this.destRect.set(timex, timey, timex+32, timey+20);
				this.srcRect.set(176, 118, 176+32, 118+20);
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);
							
				timex = timex + 38;
				
				boolean wri = false;
				for (int t=0;t<9;t++) {
					if (this.save.earnedDigits[t] != 0 || wri == true || t == 8) {
						this.destRect.set(timex, timey, timex+13, timey+20);

						this.srcRect.set(this.save.earnedDigits[t]*13, 118, (this.save.earnedDigits[t]*13)+13, 118+20);
						canvas.drawBitmap(this.hudBitmap, this.srcRect, this.destRect, this.paint);
						
						timex = timex + 10;
						wri = true;
					}
				}
				
			}

			// Once the timer drops below 3 it is pinned at 2, so the banner stays up. pendingState ==
			// -1 marks the follow-up fade as not started, so the fade is started only once.
			if (this.bannerTimer < 3) {
				// pendingState 52 and fade step 16 begin the fade from alpha 0.
				if (this.pendingState == -1) {
					this.pendingState = 52;
					this.overlayAlpha = 0;
					this.fadeStep = 16;
				}

				this.bannerTimer = 2;
			}
		}

		// Game-over banner. In timed mode it repeats the coin strip; in score attack it reveals
		// the chosen bonuses. At 4 frames left it persists save, and below 3 it queues the next
		// state once.
		if ( this.bonusTimer > 0) {
			this.bonusTimer--;

			int sx = (surfaceWidth>>1) - 97;
				int sy = (surfaceHeight>>1) - 68;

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
						this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);
									
						timex = timex + 38;
						
						boolean wri = false;
						for (int t=0;t<9;t++) {
							if (this.save.earnedDigits[t] != 0 || wri == true || t == 8) {
								this.destRect.set(timex, timey, timex+13, timey+20);

								this.srcRect.set(this.save.earnedDigits[t]*13, 118, (this.save.earnedDigits[t]*13)+13, 118+20);
								canvas.drawBitmap(this.hudBitmap, this.srcRect, this.destRect, this.paint);
								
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
					// bonusIndex values 16, 32 and 48 reveal bonusChoices[0], [1] and [2]. Each
					// revealed bonus adds to the shown score the same amount that was added for
					// submission at round end; an empty slot (-1) adds nothing.
					if (bonusIndex%16 == 0 && (bonusIndex>>4)<=3) {
						if (bonusChoices[(bonusIndex>>4)-1]>0) {
							shakeTimer = 6;
							playSound(landSound);
						}
						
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
					
					// Rows stack downward 33 pixels apart. Bonus id n reads the nth 32-pixel strip
					// of bonusBitmap, so id 3 reads y 64 to 96.
					if (bonusIndex > 16 && bonusChoices[0]>0) {
						this.destRect.set(nx, ny, nx+200, ny+32);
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

			// save is written once near the end of the banner.
			if (this.bonusTimer == 4) {
				save.persist(this.getContext(), "miniarmy");
			}
			
			// In score attack the board follows after every reveal has run or after a tap, while
			// the other modes return to the title. baseLevel is zeroed either way.
			if (this.bonusTimer < 3) {
				if (this.pendingState == -1) {
					if (gameMode == GAMEMODE_SCOREATTACK) {
						if (bonusIndex > 99 ||
								(touchReleased == true && touchX>0 && touchY>0)) {
							touchReleased = true;
							
							this.pendingState = 13+52;							
						}
					} else {
						this.pendingState = 1;
					}

					baseLevel = 0;
					
					this.overlayAlpha = 0;
					this.fadeStep = 16;
				}

				this.bonusTimer = 2;
			}
			
			
		}

		// register extra unit
		if ((playFrame < 64 && gameMode == GAMEMODE_NORMAL)) {
			// Level card for the first 64 frames of a normal round: a 169 by 78 panel with the
			// level number at its right. Levels 10 and up draw a 1 glyph followed by baseLevel -
			// 10, so 12 shows as 1 then 2.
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
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

				cx = cx + 148;
				cy = cy + 12;
				if (baseLevel < 10) {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					
					this.srcRect.set(baseLevel * 26, 0, (baseLevel * 26) + 26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					this.canvas.restore();
				} else {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set(1*26, 0, (1*26)+26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					cx = cx+22;
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set((baseLevel-10) * 26, 0, ((baseLevel-10) * 26) + 26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					this.canvas.restore();
				}

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				// The level glyph branches below end with a restore, so they need a save to match.
				this.canvas.save();
				this.destRect.set(cx, cy, cx + 169, cy + 78);
				this.srcRect.set(0, 40, 169, 118);
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

				cx = cx + 148;
				cy = cy + 12;
				if (baseLevel < 10) {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					
					this.srcRect.set(baseLevel * 26, 0, (baseLevel * 26) + 26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					this.canvas.restore();
				} else {
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set(1*26, 0, (1*26)+26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					cx = cx+22;
					this.destRect.set(cx, cy, cx + 26, cy+40);
					this.srcRect.set((baseLevel-10) * 26, 0, ((baseLevel-10) * 26) + 26, 40);
					this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);

					this.canvas.restore();
				}
			}
		} else if (gameMode == GAMEMODE_SCOREATTACK && (playFrame < 24)) {
			
			// Score-attack card for the first 24 frames, taken from the 114 by 75 area at row 138
			// of hudBitmap.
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
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);
				this.canvas.restore();

				if (this.zoomScale <= 1.0f) {
					this.zoomScale = 1.0f;
					this.shakeTimer = 6;

					playSound(landSound);
				}
			} else {
				this.destRect.set(cx, cy, cx+114, cy + 75);
				this.srcRect.set(0, 138, 114, 138+75);
				this.canvas.drawBitmap(hudBitmap, srcRect, destRect, this.paint);				
				
			}
		}
		
		int cx;
		int cy;
		// Touch overlays per control scheme, drawn at alpha 180 and enlarged at 255 while their
		// input is active. Schemes 0, 4, 5, 8 and 9 draw nothing here.
		switch (this.save.controlScheme) {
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
			// Highlighted while the pad logic earlier in this frame left a nonzero stick offset.
			if (this.stickX != 0.0f || stickY!=0.0f) {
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
			if (this.stickX != 0.0f || stickY!=0.0f) {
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
			
			if (this.stickX > 0.0f || stickY>0.0f) {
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
			if (this.stickX > 0.0f || stickY>0.0f) {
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

	/**
	 * Stores the current state, profile key and touch flag in the bundle, and persists save when
	 * one exists.
	 */
	@Override
	public final Bundle saveState(Bundle map) {

		map.putInt("GameState", gameState);

		map.putString("PROFILEID", "miniarmy");

		map.putBoolean("touchreleased", touchReleased);

		if (save != null) {
			save.persist(this.getContext(), "miniarmy");
		}

		return map;
	}

	/**
	 * Allocates the shared pools and arrays the game states index into: 32 sprite sheets, 512
	 * Bullets, 256 Creatures, the draw queue and 256 Soldier slots. It then enters the title
	 * animation, state 50, so it must run before any state that touches them.
	 */
	@Override
	public final void onFadeComplete() {
		typeface = Typeface.createFromAsset(this.getActivity().getAssets(),
				"fonts/myfont.ttf");

		spriteSheets = new Bitmap[32];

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

		// The frame tick restarts from 0 for the 72-tick title animation.
		this.setFrameTick(0);

		playSound(splashSound);

		gameState = STATE_GAME_TITLEANIM;
	}

    /**
     * Draws and handles every non-play screen, chosen by gameState. Taps count only while
     * touchReleased is true, and each handler clears it so one tap triggers one button. Back-key
     * handlers set backLatched.
     */
    @Override
    public final void onOtherState() {
        paint.setTypeface(this.typeface);
        switch (gameState) {
            case 1: {
                drawLogo();
                // Top-right icons for sound, controls and an external page are hidden on the
                // play-mode page 2, where that corner holds the shop label.
                if (this.menuPage != 2) {
                    paint.setAlpha(255);
                    int tempXpos = surfaceWidth - 52;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    if (save.soundEnabled) {
                        this.srcRect.set(0, 0, 48, 48);
                    } else {
                        this.srcRect.set(48, 0, 96, 48);
                    }
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        // The flag is toggled before the click plays, so switching sound on is
                        // heard and switching it off is silent.
                        save.soundEnabled = !save.soundEnabled;
                        playSound(clickSound);
                    }
                    tempXpos -= 80;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    this.srcRect.set(96, 0, 144, 48);
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        showPadsScreen();
                    }
                    tempXpos -= 80;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    this.srcRect.set(144, 0, 192, 48);
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://twitter.com/examplestudio"));
                        getActivity().startActivity(i);
                    }
                }
                // A 34-pixel dark strip 100 pixels above the bottom holds the menu labels. Each
                // hit box spans the label's row, from baseY to baseY + 32, over a fixed x range.
                int panelY = surfaceHeight - 100;
                canvas.clipRect(0.0F, panelY, surfaceWidth, panelY + 34, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setAlpha(255);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                // menuPage 0 is the main menu, 1 the headquarters page and 2 the play-mode page.
                switch (this.menuPage) {
                    case 0: {
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 91.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            this.zoomScale = 2.8F;
                            this.shakeTimer = 0;
                            this.menuPage = 2;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_howto), 135.0F, baseY + 30, paint);
                        if (touchX >= 135.0F && touchY >= baseY && touchX < 225.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            // pendingState 1 is set before the help screen opens.
                            this.pendingState = 1;
                            showHelp();
                            return;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_hq), 257.0F, baseY + 30, paint);
                        if (touchX >= 257.0F && touchY >= baseY && touchX < 301.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            this.zoomScale = 2.8F;
                            this.shakeTimer = 0;
                            this.menuPage = 1;
                            save.showIntro = false;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_profile), 337.0F, baseY + 30, paint);
                        if (touchX >= 337.0F && touchY >= baseY && touchX < 381.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Dashboard.open();
                        }
                        break;
                    }
                    case 1: {
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_stats), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 83.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            showStatsScreen();
                        }
                        canvas.drawText(getResources().getString(R.string.menu_blog), 155.0F, baseY + 30, paint);
                        if (touchX >= 155.0F && touchY >= baseY && touchX < 231.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent r = new Intent(Intent.ACTION_VIEW);
                            r.setData(Uri.parse("http://studio.example/miniarmy/"));
                            getActivity().startActivity(r);
                        }
                        canvas.drawText(getResources().getString(R.string.menu_more), 265.0F, baseY + 30, paint);
                        if (touchX >= 265.0F && touchY >= baseY && touchX < 341.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent internalIntent = new Intent(Intent.ACTION_VIEW);
                            internalIntent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
                            getActivity().startActivity(internalIntent);
                        }
                        canvas.drawText(getResources().getString(R.string.menu_army), 375.0F, baseY + 30, paint);
                        if (touchX >= 375.0F && touchY >= baseY && touchX < 451.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            showSelectionScreen();
                        }
                        break;
                    }
                    case 2: {
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_classic), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 91.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            startNormalGame();
                        }
                        baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_arcade), 155.0F, baseY + 30, paint);
                        if (touchX >= 155.0F && touchY >= baseY && touchX < 219.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            // scoresLoading is set before both calls below.
                            scoresLoading = true;
                            requestWeeklyScores();
                            showWeeklyBoard();
                        }
                        canvas.drawText(getResources().getString(R.string.menu_moremodes), 265.0F, baseY + 30, paint);
                        if (touchX >= 265.0F && touchY >= baseY && touchX < 341.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent o = new Intent(Intent.ACTION_VIEW);
                            o.setData(Uri.parse("market://details?id=com.miniarmy.engine"));
                            getActivity().startActivity(o);
                        }
                        int shopX = surfaceWidth - 70;
                        canvas.drawText(getResources().getString(R.string.menu_shop), shopX, 38.0F, paint);
                        if (touchX >= shopX && touchY >= 8.0F && touchX < shopX + 56 && touchY < 40.0F && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            showShop();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Back acts once per press. From a sub page it returns to page 0 and leaves the
                // switch; on page 0 it persists save and finishes.
                if (backHeld && !backLatched) {
                    backLatched = true;
                    // back from a sub menu returns to the main menu, else leaves the game
                    if (this.menuPage > 0) {
                        playSound(clickSound);
                        this.zoomScale = 2.8F;
                        this.shakeTimer = 0;
                        this.menuPage = 0;
                        break;
                    }
                    save.persist(getContext(), "miniarmy");
                    finishWithResult();
                }
                break;
            }
            case 3: {
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(24.0F);
                // One-time setup after the title animation. It loads the HUD, effect, obstacle,
                // cloud and pickup sheets, then creates a map of surfaceWidth / 24 columns and
                // (surfaceHeight - 48) / 24 + 1 rows, so 480 by 320 gives 20 by 12.
                hudBitmap = BitmapFactory.decodeResource(resources, R.drawable.uidigits);
                spriteSheets[3] = BitmapFactory.decodeResource(resources, R.drawable.fx);
                spriteSheets[12] = BitmapFactory.decodeResource(resources, R.drawable.o01);
                spriteSheets[13] = BitmapFactory.decodeResource(resources, R.drawable.clouds);
                spriteSheets[14] = BitmapFactory.decodeResource(resources, R.drawable.pu);
                map = new TileMap(surfaceWidth / 24, (surfaceHeight - 48) / 24 + 1);
                int version = Integer.valueOf(getResources().getString(R.string.newinfo));
                // The what's-new dialog shows when the stored count is older than the value in
                // resources or above 99, and the new value is then stored.
                if (save.newInfoCount < version || save.newInfoCount > 99) {
                    uiHandler.post(this.showWhatsNewTask);
                    save.newInfoCount = version;
                }
                startPlay();
                break;
            }
            case STATE_GAME_TITLEANIM: {
                canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
                paint.setAlpha(255);
                canvas.drawRGB(255, 255, 255);
                canvas.clipRect(0.0F, (canvas.getHeight() >> 1) - 100, canvas.getWidth(), (canvas.getHeight() >> 1) - 100 + 155, Region.Op.REPLACE);
                canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
                canvas.clipRect(0.0F, (canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
                canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
                // After 72 frame ticks the splash bitmap is recycled, so helpImage must be
                // reloaded before it is drawn again.
                if (getFrameTick() > 72) {
                    gameState = 3;
                    helpImage.recycle();
                }
                break;
            }
            case 51: {
                paint.setAntiAlias(true);
                drawLogo();
                // scroll the list towards the target entry
                if (targetEntry != shownEntry) {
                    // The shift applies after the subtraction, so each step is half the remaining
                    // distance and at least 4. entryScroll runs 0, 39, 58, 68, 73, 77 and finishes
                    // in five frames.
                    int step = 78 - entryScroll >> 1;
                    entryScroll += step < 4 ? 4 : step;
                    if (entryScroll > 76) {
                        shownEntry = targetEntry;
                        entryScroll = 0;
                    }
                }
                int baseY = 10;
                // Moving forward slides rows up by entryScroll and moving back slides them down.
                // Once shownEntry catches up the list rests at 10.
                if (targetEntry > shownEntry) {
                    baseY = 10 - entryScroll;
                } else if (targetEntry < shownEntry) {
                    baseY = entryScroll + 10;
                }
                // Five rows 78 pixels apart, starting one entry above shownEntry; the second row
                // (i == 1) is the centred, active one. Entries 1 to 5 are armies and 6 to 13 are
                // fields.
                int currentUpgrade = shownEntry - 1;
                for (int i = 0; i < 5; i++) {
                    if (currentUpgrade > 0 && currentUpgrade < 14) {
                        int locked = 1;
                        // Indices below 6 read armyUnlocked and the left 220 px column. The rest
                        // read fieldUnlocked at index - 5 and the right column, e.g. index 8
                        // draws from (220, 192) to (440, 256).
                        if (currentUpgrade < 6) {
                            if (save.armyUnlocked[currentUpgrade]) {
                                locked = 0;
                            }
                        } else if (save.fieldUnlocked[currentUpgrade - 5]) {
                            locked = 0;
                        }
                        if (i == 1 && shownEntry == targetEntry && locked == 0) {
                            paint.setAlpha(255);
                        } else {
                            paint.setAlpha(80);
                        }
                        this.destRect.set(16, baseY, 236, baseY + 64);
                        if (locked != 0) {
                            if (currentUpgrade < 6) {
                                this.srcRect.set(0, 0, 220, 64);
                            } else {
                                this.srcRect.set(220, 0, 440, 64);
                            }
                        } else if (currentUpgrade < 6) {
                            this.srcRect.set(0, currentUpgrade * 64, 220, currentUpgrade * 64 + 64);
                        } else {
                            this.srcRect.set(220, (currentUpgrade - 5) * 64, 440, (currentUpgrade - 5) * 64 + 64);
                        }
                        canvas.drawBitmap(spriteSheets[0], this.srcRect, this.destRect, paint);
                        if (i == 1) {
                            if (locked != 0) {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.locked), 270.0F, 102.0F, paint);
                                paint.setTextSize(24.0F);
                                // The lock hint string id is a fixed base plus currentUpgrade - 1.
                                canvas.drawText(getResources().getString(2131099730 + (currentUpgrade - 1)), 270.0F, 128.0F, paint);
                            } else if ((currentUpgrade >= 6 || save.selectedArmy != currentUpgrade) && (currentUpgrade <= 5 || save.selectedField != currentUpgrade - 5)) {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.unlocked), 270.0F, 102.0F, paint);
                                paint.setTextSize(20.0F);
                                canvas.drawText(getResources().getString(R.string.presstosel), 270.0F, 128.0F, paint);
                                // Narrow surfaces place the button under the text; wider ones
                                // place it at x 430.
                                if (surfaceWidth < 480) {
                                    this.destRect.set(270, 130, 296, 156);
                                    this.srcRect.set(104, 0, 130, 26);
                                    canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                                    if (touchX >= 270.0F && touchY >= 130.0F && touchX <= 300.0F && touchY <= 156.0F && touchReleased) {
                                        touchReleased = false;
                                        playSound(clickSound);
                                        if (currentUpgrade < 6) {
                                            save.selectedArmy = currentUpgrade;
                                        } else {
                                            save.selectedField = currentUpgrade - 5;
                                        }
                                    }
                                } else {
                                    this.destRect.set(430, 125, 456, 151);
                                    this.srcRect.set(104, 0, 130, 26);
                                    canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                                    if (touchX >= 430.0F && touchY >= 125.0F && touchX <= 476.0F && touchY <= 151.0F && touchReleased) {
                                        touchReleased = false;
                                        playSound(clickSound);
                                        if (currentUpgrade < 6) {
                                            save.selectedArmy = currentUpgrade;
                                        } else {
                                            save.selectedField = currentUpgrade - 5;
                                        }
                                    }
                                }
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.selected), 270.0F, 102.0F, paint);
                            }
                        }
                    }
                    baseY += 78;
                    currentUpgrade++;
                }
                paint.setAlpha(255);
                int arrowY = surfaceHeight - 48;
                this.destRect.set(16, arrowY, 42, arrowY + 26);
                if (targetEntry > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                // targetEntry stays within 1 to 13. Each step reloads the selection art.
                if (targetEntry > 1 && touchX >= 16.0F && touchY >= arrowY && touchX < 64.0F && touchY < arrowY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    targetEntry--;
                    loadSelectionImage();
                }
                int baseX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(baseX, nextY, baseX + 26, nextY + 26);
                if (targetEntry < 13) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (targetEntry < 13 && touchX >= baseX && touchY >= nextY && touchX < baseX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    targetEntry++;
                    loadSelectionImage();
                }
                // The latch keeps the held key from also acting on the menu.
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    // startPlay resets menuPage to 0, so the headquarters page is set afterward.
                    startPlay();
                    this.menuPage = 1;
                }
                break;
            }
            case 52: {
                // Level setup: clears the pools and the map, places a single leader, seeds
                // obstacles, sets the per-mode timers and fades in, then enters play state 2.
                resetGame();
                setFrameTick(99);
                int i2 = 9;
                // Slots with charges are unlocked for this round, and every cooldown restarts at
                // 0.
                while (--i2 >= 0) {
                    if (save.charges[i2] > 0) {
                        save.upgradeUnlocked[i2] = true;
                    } else {
                        save.upgradeUnlocked[i2] = false;
                    }
                    save.cooldowns[i2] = 0;
                }
                bannerTimer = 0;
                bonusTimer = 0;
                int tileX = map.width;
                while (--tileX >= 0) {
                    int tileY = map.height;
                    while (--tileY >= 0) {
                        map.setTile(tileX, tileY, 0);
                    }
                }
                unitCount = 1;
                if (gameMode == GAMEMODE_NORMAL) {
                    armyStrength = baseLevel;
                } else {
                    armyStrength = 2;
                }
                maxUnits = 1;
                targetStrength = baseLevel * 10;
                units[0] = new Soldier();
                // The leader starts in the middle half of the map; on 20 columns baseX is 5 plus
                // randomInt(10). It faces toward the farther side.
                int baseX = (map.width >> 2) + randomInt(map.width >> 1);
                int baseY = (map.height >> 2) + randomInt(map.height >> 1);
                units[0].spawn(baseX * 24, baseY * 24, true);
                selectedUnit = 0;
                units[0].speed = baseLevel + 2;
                if (units[0].x > surfaceWidth >> 1) {
                    units[0].pendingDir = 3;
                } else {
                    units[0].pendingDir = 1;
                }
                units[0].emerge();
                enemyCount = 0;
                killCount = 0;
                frameCount2 = 0;
                lastKillType = 0;
                heliKills = 0;
                // Graphics load after the map is cleared because loadLevelGraphics lays the border
                // walls into it.
                loadLevelGraphics();
                // Fade in from black: alpha 255 stepping by -16, with nothing pending.
                this.overlayAlpha = 255;
                this.fadeStep = -16;
                this.pendingState = -1;
                // place obstacles away from the starting unit and off occupied tiles
                if (gameMode == GAMEMODE_TIMED) {
                    int count = 6;
                    while (--count >= 0) {
                        int tempXpos = randomInt(map.width - 6) + 3;
                        int tempYpos = randomInt(map.height - 6) + 3;
                        // Obstacles stay at least 8 cells (Manhattan distance) from the leader's
                        // start and off marked tiles, retrying until a spot fits. Tile 2 then
                        // keeps enemies and pickups from spawning there.
                        while (Math.abs(tempXpos - baseX) + Math.abs(tempYpos - baseY) < 8 || map.getTile(tempXpos, tempYpos) > 0) {
                            tempXpos = randomInt(map.width - 6) + 3;
                            tempYpos = randomInt(map.height - 6) + 3;
                        }
                        spawnActor(1, tempXpos * 24, tempYpos * 24, 2, randomInt(4));
                        map.setTile(tempXpos, tempYpos, 2);
                    }
                } else {
                    // Outside timed mode the count is baseLevel * 2, so level 3 gets six
                    // obstacles.
                    int count = baseLevel << 1;
                    while (--count >= 0) {
                        int tempXpos = randomInt(map.width - 6) + 3;
                        int tempYpos = randomInt(map.height - 6) + 3;
                        while (Math.abs(tempXpos - baseX) + Math.abs(tempYpos - baseY) < 8 || map.getTile(tempXpos, tempYpos) > 0) {
                            tempXpos = randomInt(map.width - 6) + 3;
                            tempYpos = randomInt(map.height - 6) + 3;
                        }
                        spawnActor(1, tempXpos * 24, tempYpos * 24, 2, randomInt(4));
                        map.setTile(tempXpos, tempYpos, 2);
                    }
                }
                playFrame = 0;
                speedTimer = 512;
                crateTimer = 24;
                pickupTimer = 1024;
                // Per-mode tuning. Mode 2 also raises pickupTimer to 4800, lowers speedTimer to 480 and sets
                // timeBonusTimer; modes 0 and 1 keep speedTimer 512 and pickupTimer 1024.
                if (gameMode == GAMEMODE_NORMAL) {
                    maxEnemies = 32;
                    dragY = 10;
                } else if (gameMode == GAMEMODE_TIMED) {
                    maxEnemies = 12;
                    dragY = 20;
                } else if (gameMode == GAMEMODE_SCOREATTACK) {
                    maxEnemies = 8;
                    dragY = 25;
                    speedTimer = 480;
                    pickupTimer = 4800;
                    timeBonusTimer = 128;
                }
                enemyTimer = 0;
                weatherTimer = 0;
                drawGrid = false;
                weatherType = randomInt(16);
                resetInputState();
                this.shakeTimer = 0;
                this.zoomScale = 2.8F;
                scoreMultiplier = 1;
                killStreak = 0;
                comboTimer = 0;
                // The best line starts from the stored best of this round's mode.
                if (gameMode == GAMEMODE_TIMED) {
                    setDigits(save.bestTimed, save.bestDigits);
                } else if (gameMode == GAMEMODE_SCOREATTACK) {
                    setDigits(save.bestMode2, save.bestDigits);
                } else {
                    setDigits(save.bestNormal, save.bestDigits);
                }
                // Ads move to the top during play.
                this.adAtTop = true;
                this.uiHandler.post(this.showAdsTask);
                gameState = 2;
                break;
            }
            // Help pager: a page counter at the bottom-left and previous and next arrows greyed at
            // the ends; back returns to the title.
            case 53: {
                paint.setARGB(255, 206, 227, 90);
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(helpImage, this.srcRect, this.destRect, paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int baseY = surfaceHeight - 22;
                canvas.drawText(currentPage + " / " + helpPageCount, 48.0F, baseY, paint);
                baseY = surfaceHeight - 48;
                this.destRect.set(16, baseY, 42, baseY + 26);
                if (currentPage > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (currentPage > 1 && touchX >= 16.0F && touchY >= baseY && touchX < 64.0F && touchY < baseY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    currentPage--;
                    loadHelpImage();
                }
                int baseX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(baseX, nextY, baseX + 26, nextY + 26);
                if (currentPage < helpPageCount) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (currentPage < helpPageCount && touchX >= baseX && touchY >= nextY && touchX < baseX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    currentPage++;
                    loadHelpImage();
                }
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            // Pause screen over the current scene. The banner loaded by showTimeout zooms in, with
            // a sound toggle and play, quit and restart labels.
            case 60: {
                drawScene();
                int originX = (surfaceWidth >> 1) - 113;
                int originY = (surfaceHeight >> 1) - 120;
                if (this.shakeTimer > 0) {
                    this.shakeTimer--;
                    originX += randomInt(8) - 4;
                    originY += randomInt(8) - 4;
                }
                if (this.zoomScale > 1.0F) {
                    this.zoomScale -= 0.6F;
                    scaleMatrix.setScale(this.zoomScale, this.zoomScale, originX, originY);
                    canvas.save();
                    canvas.setMatrix(scaleMatrix);
                    canvas.drawBitmap(bannerBitmap, originX, originY, paint);
                    canvas.restore();
                    if (this.zoomScale <= 1.0F) {
                        this.zoomScale = 1.0F;
                        this.shakeTimer = 6;
                        playSound(landSound);
                    }
                } else {
                    canvas.drawBitmap(bannerBitmap, originX, originY, paint);
                }
                paint.setAlpha(255);
                int baseX = surfaceWidth - 54;
                this.destRect.set(baseX, 6, baseX + 48, 54);
                if (save.soundEnabled) {
                    this.srcRect.set(0, 0, 48, 48);
                } else {
                    this.srcRect.set(48, 0, 96, 48);
                }
                canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                if (touchX >= baseX && touchY >= 6.0F && touchX < baseX + 48 && touchY < 54.0F && touchReleased) {
                    touchReleased = false;
                    save.soundEnabled = !save.soundEnabled;
                    playSound(clickSound);
                }
                canvas.clipRect(0.0F, 220.0F, surfaceWidth, 254.0F, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, 251.0F, paint);
                if (touchX >= 35.0F && touchY >= 221.0F && touchX < 91.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);
                    // Resuming resets playStartTime to now, so time spent paused is not counted
                    // from the old start.
                    this.playStartTime = System.currentTimeMillis();
                    gameState = 2;
                    this.adAtTop = true;
                    this.uiHandler.post(this.showAdsTask);
                    this.pendingState = -1;
                }
                canvas.drawText(getResources().getString(R.string.menu_quit), 155.0F, 251.0F, paint);
                if (touchX >= 155.0F && touchY >= 221.0F && touchX < 211.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    save.persist(getContext(), "miniarmy");
                    startPlay();
                }
                canvas.drawText(getResources().getString(R.string.menu_restart), 275.0F, 251.0F, paint);
                if (touchX >= 275.0F && touchY >= 221.0F && touchX < 331.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    // Restart reruns the start method of the current mode; break leaves the switch
                    // once one has run.
                    if (gameMode == GAMEMODE_TIMED) {
                        startTimedGame();
                        break;
                    }
                    if (gameMode == GAMEMODE_NORMAL) {
                        startNormalGame();
                        break;
                    }
                    if (gameMode == GAMEMODE_SCOREATTACK) {
                        startBonusGame();
                    }
                }
                break;
            }
            // Stats: play time as hours and minutes, coins, campaigns and kills per type, each
            // right-aligned 80 pixels from the edge. 7384 seconds is 123 whole minutes, shown as 2
            // hours and 3 minutes.
            case 61: {
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int baseX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.stats_title)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.stats_title), baseX, 34.0F, paint);
                paint.setTextSize(24.0F);
                canvas.drawText(getResources().getString(R.string.stats_playtime), 80.0F, 66.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(String.format(getResources().getString(R.string.stats_playtime02),
                        Integer.valueOf(save.playSeconds / 60 / 60), Integer.valueOf(save.playSeconds / 60 % 60)));
                canvas.drawText(String.format(getResources().getString(R.string.stats_playtime02),
                        Integer.valueOf(save.playSeconds / 60 / 60), Integer.valueOf(save.playSeconds / 60 % 60)), baseX, 66.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_coins), 80.0F, 98.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.coins));
                canvas.drawText(Integer.toString(save.coins), baseX, 98.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_mission4), 80.0F, 130.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.campaignsWon));
                canvas.drawText(Integer.toString(save.campaignsWon), baseX, 130.0F, paint);
                baseX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.stats_kills)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.stats_kills), baseX, 162.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_soldiers), 80.0F, 194.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.soldierKills));
                canvas.drawText(Integer.toString(save.soldierKills), baseX, 194.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_jeeps), 80.0F, 226.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.jeepKills));
                canvas.drawText(Integer.toString(save.jeepKills), baseX, 226.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_tanks), 80.0F, 258.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.tankKills));
                canvas.drawText(Integer.toString(save.tankKills), baseX, 258.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_helis), 80.0F, 290.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.heliKills));
                canvas.drawText(Integer.toString(save.heliKills), baseX, 290.0F, paint);
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                    this.menuPage = 1;
                }
                break;
            }
            // Control picker: shows the diagram or icon for save.controlScheme and its name, with
            // arrows stepping between 0 and 9.
            case 62: {
                drawLogo();
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(24.0F);
                int baseX = (surfaceWidth >> 1) - 128;
                int baseY = (surfaceHeight >> 1) - 108;
                this.destRect.set(baseX, baseY, baseX + 256, baseY + 148);
                switch (save.controlScheme) {
                    case 0:
                        this.srcRect.set(0, 0, 256, 148);
                        break;
                    case 1:
                        this.srcRect.set(256, 0, 512, 148);
                        break;
                    case 2:
                        this.srcRect.set(0, 148, 256, 296);
                        break;
                    case 3:
                        this.srcRect.set(256, 148, 512, 296);
                        break;
                    // Schemes 4, 5, 8 and 9 show a smaller centred icon, so destRect is replaced.
                    case 4: {
                        int iconX = (surfaceWidth >> 1) - 32;
                        int iconY = (surfaceHeight >> 1) - 24;
                        this.destRect.set(iconX, iconY, iconX + 64, iconY + 64);
                        this.srcRect.set(512, 0, 578, 64);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 5: {
                        int iconX = (surfaceWidth >> 1) - 48;
                        int iconY = (surfaceHeight >> 1) - 16;
                        this.destRect.set(iconX, iconY, iconX + 96, iconY + 55);
                        this.srcRect.set(0, 296, 96, 351);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 6:
                        this.srcRect.set(256, 296, 512, 444);
                        break;
                    case 7:
                        this.srcRect.set(256, 444, 512, 592);
                        break;
                    case 8: {
                        int iconX = (surfaceWidth >> 1) - 62;
                        int iconY = (surfaceHeight >> 1) - 16;
                        this.destRect.set(iconX, iconY, iconX + 124, iconY + 32);
                        this.srcRect.set(0, 352, 124, 384);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 9: {
                        int iconX = (surfaceWidth >> 1) - 104;
                        int iconY = (surfaceHeight >> 1) - 24;
                        this.destRect.set(iconX, iconY, iconX + 208, iconY + 48);
                        this.srcRect.set(0, 384, 208, 432);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    default:
                        break;
                }
                canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                drawCenteredText(getResources().getString(R.string.controls), baseY - 16);
                // The scheme name is read from a fixed base id plus the scheme number.
                String schemeText = getResources().getString(2131099762 + save.controlScheme);
                baseY += 180;
                drawCenteredText(schemeText, baseY);
                int arrowY = surfaceHeight - 48;
                this.destRect.set(16, arrowY, 42, arrowY + 26);
                if (save.controlScheme > 0) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (save.controlScheme > 0 && touchX >= 16.0F && touchY >= arrowY && touchX < 64.0F && touchY < arrowY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    save.controlScheme--;
                    if (save.controlScheme < 0) {
                        save.controlScheme = 0;
                    }
                }
                int nextX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(nextX, nextY, nextX + 26, nextY + 26);
                if (save.controlScheme < 9) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (save.controlScheme < 9 && touchX >= nextX && touchY >= nextY && touchX < nextX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    save.controlScheme++;
                }
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            // Shop list with the coin total at the bottom. The centred row shows the item's icon,
            // charge count, four text lines and a buy button.
            case 63: {
                paint.setAntiAlias(true);
                drawLogo();
                // scroll the list towards the target entry
                if (targetEntry != shownEntry) {
                    int step = 78 - entryScroll >> 1;
                    entryScroll += step < 4 ? 4 : step;
                    if (entryScroll > 76) {
                        shownEntry = targetEntry;
                        entryScroll = 0;
                    }
                }
                int baseY = 10;
                if (targetEntry > shownEntry) {
                    baseY = 10 - entryScroll;
                } else if (targetEntry < shownEntry) {
                    baseY = entryScroll + 10;
                }
                paint.setAlpha(255);
                int coinY = surfaceHeight - 32;
                this.destRect.set(292, coinY, 312, coinY + 22);
                this.srcRect.set(176, 116, 196, 138);
                canvas.drawBitmap(hudBitmap, this.srcRect, this.destRect, paint);
                int digitX = 292 + 24;
                int digitY = coinY + 2;
                // skip leading zeros, always draw the last digit
                int digitStarted = 0;
                for (int d = 0; d < 9; d++) {
                    if (save.coinDigits[d] != 0 || digitStarted != 0 || d == 8) {
                        this.destRect.set(digitX, digitY, digitX + 13, digitY + 20);
                        this.srcRect.set(save.coinDigits[d] * 13, 118, save.coinDigits[d] * 13 + 13, 138);
                        canvas.drawBitmap(hudBitmap, this.srcRect, this.destRect, paint);
                        digitX += 10;
                        digitStarted = 1;
                    }
                }
                int currentUpgrade = shownEntry - 1;
                int i = 0;
                while (i < 3) {
                    if (currentUpgrade > 0 && currentUpgrade < 14) {
                        if (i == 1 && shownEntry == targetEntry) {
                            paint.setAlpha(255);
                        } else {
                            paint.setAlpha(80);
                        }
                        this.destRect.set(16, baseY, 237, baseY + 64);
                        // Rows come from sheet 0, the shop art loaded by showShop, at 64 pixels
                        // per entry; the clip keeps them inside the list panel while scrolling.
                        this.srcRect.set(0, (currentUpgrade - 1) * 64, 221, (currentUpgrade - 1) * 64 + 64);
                        canvas.clipRect(14.0F, 12.0F, 236.0F, 278.0F, Region.Op.REPLACE);
                        canvas.drawBitmap(spriteSheets[0], this.srcRect, this.destRect, paint);
                        canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                        if (i == 1) {
                            paint.setARGB(255, 255, 255, 255);
                            paint.setTextSize(20.0F);
                            this.destRect.set(256, 23, 288, 55);
                            this.srcRect.set((currentUpgrade - 1) * 32, 7, (currentUpgrade - 1) * 32 + 32, 39);
                            canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                            this.destRect.set(277, 46, 283, 53);
                            this.srcRect.set(save.charges[currentUpgrade - 1] * 6, 0, save.charges[currentUpgrade - 1] * 6 + 6, 7);
                            canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                            // Four description lines per item, at a fixed base id plus 4 per
                            // entry.
                            canvas.drawText(getResources().getString(2131099749 + (currentUpgrade - 1) * 4), 256.0F, 72.0F, paint);
                            canvas.drawText(getResources().getString(2131099750 + (currentUpgrade - 1) * 4), 256.0F, 102.0F, paint);
                            canvas.drawText(getResources().getString(2131099751 + (currentUpgrade - 1) * 4), 256.0F, 132.0F, paint);
                            canvas.drawText(getResources().getString(2131099752 + (currentUpgrade - 1) * 4), 256.0F, 162.0F, paint);
                            this.destRect.set(254, 184, 280, 210);
                            this.srcRect.set(104, 0, 130, 26);
                            canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                            canvas.drawText(getResources().getString(R.string.shop_buy), 285.0F, 204.0F, paint);
                            if (touchX >= 255.0F && touchY >= 184.0F && touchX <= 455.0F && touchY <= 232.0F && touchReleased) {
                                touchReleased = false;
                                // A purchase needs enough coins and a charge count below the cap.
                                // A successful one spends the price, adds one charge, refreshes
                                // the coin digits and posts the bought notice to the UI thread; a
                                // failure posts a message dialog instead.
                                if (save.coins < this.prices[currentUpgrade - 1]) {
                                    this.messageResId = R.string.shop_funds;
                                    this.messageText = getResources().getString(R.string.shop_notenough);
                                    uiHandler.post(this.showMessageTask);
                                    playSound(clickSound);
                                } else if (save.charges[currentUpgrade - 1] >= this.maxCharges[currentUpgrade - 1]) {
                                    this.messageResId = R.string.shop_max;
                                    this.messageText = getResources().getString(R.string.shop_maxunit);
                                    uiHandler.post(this.showMessageTask);
                                    playSound(clickSound);
                                } else {
                                    save.coins -= this.prices[currentUpgrade - 1];
                                    save.charges[currentUpgrade - 1]++;
                                    setDigits(save.coins, save.coinDigits);
                                    playSound(sfxCash);
                                    this.buyMessage = getResources().getString(R.string.shop_bought);
                                    uiHandler.post(this.boughtTask);
                                }
                            }
                        }
                    }
                    i++;
                    baseY += 78;
                    currentUpgrade++;
                }
                paint.setAlpha(255);
                this.destRect.set(12, 235, 38, 261);
                if (targetEntry > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (targetEntry > 1 && touchX >= 12.0F && touchY >= 235.0F && touchX < 60.0F && touchY < 283.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    targetEntry--;
                }
                this.destRect.set(200, 235, 226, 261);
                if (targetEntry < 13) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                // Only the centre row indexes prices and maxCharges, at currentUpgrade - 1. Both
                // hold three entries, so targetEntry may not grow past 3.
                if (targetEntry < 3 && touchX >= 200.0F && touchY >= 235.0F && touchX < 248.0F && touchY < 283.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    targetEntry++;
                }
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                    // The title reopens on the play-mode page.
                    this.menuPage = 2;
                }
                break;
            }
            case 65: {
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
                int panelY = surfaceHeight - 85;
                canvas.clipRect(0.0F, panelY, surfaceWidth, panelY + 34, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setAlpha(255);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                // Despite its name, baseX is a row position here: the label band starts 84 pixels
                // above the bottom.
                int baseX = surfaceHeight - 84;
                canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, baseX + 30, paint);
                if (touchX >= 35.0F && touchY >= baseX && touchX < 91.0F && touchY < baseX + 32 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    startBonusGame();
                }
                canvas.drawText(getResources().getString(R.string.menu_back), 155.0F, baseX + 30, paint);
                if (touchX >= 155.0F && touchY >= baseX && touchX < 211.0F && touchY < baseX + 32 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    startPlay();
                }
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int titleX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.weekly_title)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.weekly_title), titleX, 34.0F, paint);
                paint.setTextSize(20.0F);
                int baseY = 34 + 24;
                // While nobody is signed in, only a prompt is shown, and tapping its row opens
                // the dashboard.
                if (!OpenFeint.isUserLoggedIn()) {
                    int loginX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.menu_loginprofile)) / 2.0F);
                    int loginY = surfaceHeight >> 1;
                    paint.setARGB(255, 255, 255, 255);
                    canvas.drawText(getResources().getString(R.string.menu_loginprofile), loginX, loginY, paint);
                    if (touchX >= 4.0F && touchY >= loginY - 24 && touchX <= surfaceWidth - 8 && touchY <= loginY && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        Dashboard.open();
                        // signed in now: fetch the board this screen waits for
                        requestWeeklyScores();
                    }
                } else if (!scoresLoading) {
                    // Ranks count only this week's entries, in list order. Older entries follow
                    // unranked, with the no-score label.
                    int rank = 1;
                    // entries of the current week first, ranked
                    for (int entry = 0; entry < leaderboardEntries.size(); entry++) {
                        // First pass: only entries whose score shifted right by 32 equals
                        // currentWeek get a rank. Rows stop before the button band at surfaceHeight - 84.
                        if (baseY < surfaceHeight - 84 && ((Score) leaderboardEntries.get(entry)).score >> 32 == this.currentWeek) {
                            // The signed-in player's rows are drawn yellow.
                            if (((Score) leaderboardEntries.get(entry)).user.userID().equals(OpenFeint.getCurrentUser().userID())) {
                                paint.setARGB(255, 255, 240, 0);
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                            }
                            canvas.drawText(Integer.toString(rank), 80.0F, baseY, paint);
                            canvas.drawText(((Score) leaderboardEntries.get(entry)).user.name, 128.0F, baseY, paint);
                            int scoreX = surfaceWidth - 100 - (int) paint.measureText(((Score) leaderboardEntries.get(entry)).displayText);
                            canvas.drawText(((Score) leaderboardEntries.get(entry)).displayText, scoreX, baseY, paint);
                            rank++;
                            baseY += 22;
                        }
                    }
                    // then the others, without a score for this week
                    for (int entry = 0; entry < leaderboardEntries.size(); entry++) {
                        if (baseY < surfaceHeight - 84 && ((Score) leaderboardEntries.get(entry)).score >> 32 != this.currentWeek) {
                            if (((Score) leaderboardEntries.get(entry)).user.userID().equals(OpenFeint.getCurrentUser().userID())) {
                                paint.setARGB(255, 255, 240, 0);
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                            }
                            canvas.drawText(((Score) leaderboardEntries.get(entry)).user.name, 128.0F, baseY, paint);
                            int scoreX = surfaceWidth - 100 - (int) paint.measureText(getResources().getString(R.string.weekly_none));
                            canvas.drawText(getResources().getString(R.string.weekly_none), scoreX, baseY, paint);
                            baseY += 22;
                        }
                    }
                } else if (frameTick % 16 < 8) {
                    int iconX = (surfaceWidth >> 1) - 12;
                    int iconY = (surfaceHeight >> 1) - 13;
                    this.destRect.set(iconX, iconY, iconX + 24, iconY + 26);
                    this.srcRect.set(212, 96, 236, 122);
                    canvas.drawBitmap(hudBitmap, this.srcRect, this.destRect, paint);
                }
                if (backHeld && !backLatched) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Splash frame: a white background and the splash image in two clipped bands, with the lower
     * band offset by bgScrollX and both drawn at getFadeAlpha.
     */
    @Override
    public final void onGameState() {
        canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        paint.setAlpha(255);
        canvas.drawRGB(255, 255, 255);
        paint.setAlpha(getFadeAlpha());
        bgScrollX -= bgScrollX >> 2;
        canvas.clipRect(0.0F, (canvas.getHeight() >> 1) - 100, canvas.getWidth(), (canvas.getHeight() >> 1) - 100 + 155, Region.Op.REPLACE);
        canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
        canvas.clipRect(0.0F, (canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126 + bgScrollX, (canvas.getHeight() >> 1) - 100, paint);
    }

	// directions: 1 right, 2 down, 3 left, 4 up
	@Override
	public final void onStateTwo() {
		// One play frame, in order: timers and the unit pass, airstrike, weather, recruits, level
		// completion, spawns, input, actor and effect updates, the score-attack clock and the
		// round-end checks. Drawing, the HUD and either the pause screen or the fade step come
		// last.
		paint.setTypeface(typeface);
		// Outside score attack the airstrike slot's cooldown drops here as well as in drawHud, so
		// it counts down twice per frame.
		if (save.cooldowns[2] > 0) {
			save.cooldowns[2]--;
		}
		// Without a fresh kill the streak lapses when comboTimer reaches 0, and the multiplier
		// goes back to 1.
		if (comboTimer > 0) {
			comboTimer--;
		} else {
			killStreak = 0;
			scoreMultiplier = 1;
		}
		drawQueue.clear();
		if (++playFrame % 8 == 0 && shotSoundCount > 0) {
			shotSoundCount--;
		}
		rank0Count = 0;
		rank1Count = 0;
		rank2Count = 0;
		rank3Count = 0;
		// Timed mode: pending damage hits the leader, and dead leaders are removed one by one
		// while more than one unit remains and the leader is not blocked.
		if (gameMode == GAMEMODE_TIMED && units[0].onGrid) {
			if (engaged) {
				units[0].damage(pendingDamage);
				pendingDamage = 0;
			}
			while (unitCount > 1 && units[0].dead && !units[0].blocked) {
				removeUnit();
			}
		}
		// A column of 12 or more units earns the big-army bonus at round end.
		if (unitCount > 11) {
			bigArmy = true;
		}
		firePower = 0;
		// The tail is handled first so the followers mark their cells before the leader picks its
		// next one. The unit ahead has not stepped yet, so its x/y is the cell it leaves now; its
		// lastX/lastY still holds the cell before that, which would open a gap in the column.
		for (int unit = unitCount - 1; unit >= 0; unit--) {
			if (unit > 0 && units[0].onGrid) {
				// each follower walks to where the one ahead of it was
				Soldier follower = units[unit];
				follower.targetX = units[unit - 1].x;
				follower.targetY = units[unit - 1].y;
				follower.lastX = follower.x;
				follower.lastY = follower.y;
				if (follower.targetX > follower.x) {
					follower.dir = 1;
				} else if (follower.targetX < follower.x) {
					follower.dir = 3;
				} else if (follower.targetY > follower.y) {
					follower.dir = 2;
				} else if (follower.targetY < follower.y) {
					follower.dir = 4;
				}
				if (units[unit - 1].dead || units[unit - 1].blocked) {
					units[unit].die();
				}
				if (units[unit - 1].exploding) {
					if (units[unit - 1].type == 0) {
						playRandomOuch();
					} else {
						playSound(sfxExplode);
					}
					units[unit - 1].exploding = false;
				}
			}
			// Every unit gains 1 speed on the frame speedTimer is passed; the deadline itself
			// moves later in this method.
			if (speedTimer < playFrame && units[unit].speed < 8) {
				units[unit].speed++;
			}
			if (slowed) {
				units[unit].speed -= 2;
				if (units[unit].speed <= 0) {
					units[unit].speed = 1;
				}
			}
			if (bannerTimer > 0) {
				units[unit].speed = 0;
			}
			// Only the tail passes true as update's third argument.
			if (unit == unitCount - 1) {
				units[unit].update(map, drawQueue, true, save);
			} else {
				units[unit].update(map, drawQueue, false, save);
			}
			// A unit fires only when it is off cooldown, faces the leader's way and lines up with
			// the leader: the same row when enemySide is 0 or 1, otherwise the same column.
			// Heavier guns add more firePower.
			if (engaged && units[unit].cooldown == 0 && units[unit].dir == units[0].dir
					&& (enemySide < 2 && units[unit].y == units[0].y
							|| enemySide > 1 && units[unit].x == units[0].x)) {
				if (units[unit].type == 3) {
					spawnShot(units[unit].x, units[unit].y, 20, enemySide, enemyX, enemyY);
					playSound(sfxShoot2);
					firePower += randomInt(4) + 6;
				} else if (units[unit].type == 2) {
					spawnShot(units[unit].x, units[unit].y, 20, enemySide, enemyX, enemyY);
					playSound(sfxShoot2);
					firePower += randomInt(2) + 4;
				} else {
					spawnShot(units[unit].x, units[unit].y, 19, enemySide, enemyX, enemyY);
					playSound(sfxShoot);
					firePower += randomInt(2) + 1;
				}
				units[unit].cooldown = randomInt(8) + 8;
			}
			switch (units[unit].type) {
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
		// It also needs no banner, no score attack, a token and an expired cooldown.
		if (shakeCount > 2 && bannerTimer == 0 && bonusTimer == 0 && gameMode != GAMEMODE_SCOREATTACK) {
			// result unused, only advances the random generator
			randomInt(map.height - 2);
			if (save.charges[2] > 0 && save.cooldowns[2] == 0) {
				// airstrike
				int rowY = 28;
				// Five planes on rows 28 to 228, 50 pixels apart, each starting at least 96 pixels
				// left of the screen. The bottom plane is variant 2 and the rest variant 1.
				for (int plane = 4; plane >= 0; plane--) {
					if (plane == 0) {
						spawnActor(3, -96 - randomInt(160), rowY, 5, 2);
					} else {
						spawnActor(3, -96 - randomInt(160), rowY, 5, 1);
					}
					rowY += 50;
				}
				playSound(sfxAirstrike);
				// A 64-frame shake, one charge spent and a 64-frame cooldown on the slot.
				shakeTimer = 64;
				save.charges[2]--;
				save.cooldowns[2] = 64;
			}
		}

		// weatherType comes from randomInt(16) in state 52, so most rounds have no weather. Types
		// 1 and 3 send clouds, and type 2 sends falling specks every randomInt(16) + 4 frames.
		if (weatherType == 1 || weatherType == 3) {
			if (weatherTimer > 0) {
				weatherTimer--;
			} else {
				// Weather 1 and 3: start positions range over surfaceWidth + 200. Those inside the
				// width begin above the top edge, the rest at a random height, e.g. 480..679 on a
				// 480-wide screen.
				weatherTimer = randomInt(96) + 96;
				int startX = randomInt(surfaceWidth + 200);
				spawnShot(startX, startX < surfaceWidth ? 0 - randomInt(72) : randomInt(surfaceHeight), 18, 0, 0, 0);
			}
		} else if (weatherType == 2) {
			if (weatherTimer > 0) {
				weatherTimer--;
			} else {
				weatherTimer = randomInt(16) + 4;
				spawnShot(randomInt(surfaceWidth), -4, 23, 0, 0, randomInt(surfaceHeight));
			}
		}

		// One recruit per frame while below maxUnits, which grows by one per kill. The recruit
		// starts on the tail's tile and copies its speed so the line keeps pace.
		if (bannerTimer == 0 && units[0].onGrid && unitCount < maxUnits && bonusTimer == 0) {
			units[unitCount] = new Soldier();
			units[unitCount].spawn(units[unitCount - 1].x, units[unitCount - 1].y, false);
			// Upgraded once per rank of the last kill: lastKillType 3 walks type 0 to 3, ending at
			// sheet 8 and health 18 in mode 1. Outside mode 1 maxHealth stays -1.
			for (int upgrades = lastKillType; upgrades > 0; upgrades--) {
				Soldier recruit = units[unitCount];
				recruit.type++;
				switch (recruit.type) {
					case 1:
						recruit.sheet = 10;
						if (gameMode == GAMEMODE_TIMED) {
							recruit.health = 7;
						} else {
							recruit.health = 2;
						}
						break;
					case 2:
						recruit.sheet = 6;
						if (gameMode == GAMEMODE_TIMED) {
							recruit.health = 10;
						} else {
							recruit.health = 3;
						}
						break;
					case 3:
						recruit.sheet = 8;
						if (gameMode == GAMEMODE_TIMED) {
							recruit.health = 18;
						} else {
							recruit.health = 4;
						}
						break;
					default:
						break;
				}
				if (gameMode == GAMEMODE_TIMED) {
					recruit.maxHealth = recruit.health;
				} else {
					recruit.maxHealth = -1;
				}
			}
			units[unitCount].speed = units[unitCount - 1].speed;
			// A recruit that follows a variant-2 kill adds 3 to armyStrength.
			armyStrength += lastKillType + 1;
			unitCount++;
		}

		engaged = false;

		// Normal mode only: pays (baseLevel - 1) * 25 + 5 coins, so 55 at level 3, and starts the
		// mission banner's zoom.
		if (armyStrength >= targetStrength && bannerTimer == 0 && gameMode == GAMEMODE_NORMAL && bonusTimer == 0) {
			bannerTimer = 80;
			save.coins += (baseLevel - 1) * 25 + 5;
			showCoinsEarned((baseLevel - 1) * 25 + 5, save.earnedDigits);
			playSound(sfxComplete);
			bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.wrdmscomplete);
			zoomScale = 2.8F;
			shakeTimer = 0;
		}

		if (bannerTimer == 0) {
			// Spawns until the deadline is ahead of playFrame or the cap is met. An empty field
			// after frame 32 forces a spawn regardless.
			while (enemyTimer < playFrame && enemyCount < maxEnemies || enemyCount == 0 && playFrame > 32) {
				// find a free tile without a living enemy on it
				int tileX;
				int tileY;
				boolean occupied;
				do {
					tileX = randomInt(map.width - 6) + 3;
					tileY = randomInt(map.height - 6) + 3;
					occupied = map.getTile(tileX, tileY) != 0;
					for (int a = 0; !occupied && a < actorCount; a++) {
						if (!actors[a].inactive && !actors[a].dirty && actors[a].kind == 2
								&& actors[a].posX / 24 == tileX && actors[a].posY / 24 == tileY) {
							occupied = true;
						}
					}
				} while (occupied);

				int enemyType;
				// The enemy mix widens as armyStrength grows; small normal-mode columns face only
				// variant 0, drawn from sheet 4.
				if (gameMode == GAMEMODE_NORMAL) {
					if (armyStrength > 20) {
						enemyType = randomInt(4);
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 12) {
						enemyType = randomInt(3);
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 6) {
						enemyType = randomInt(2);
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					} else {
						spawnActor(2, tileX * 24, tileY * 24, 4, 0);
						enemyType = 0;
					}
				} else if (gameMode == GAMEMODE_TIMED) {
					if (armyStrength > 10) {
						enemyType = randomInt(4);
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					} else if (armyStrength > 6) {
						enemyType = randomInt(3);
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					} else {
						if (randomInt(4) < 2) {
							enemyType = 0;
						} else {
							enemyType = 1;
						}
						spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
					}
				} else if (gameMode == GAMEMODE_SCOREATTACK) {
					enemyType = randomInt(4);
					spawnActor(2, tileX * 24, tileY * 24, 7, enemyType);
				} else {
					enemyType = 0;
				}
				enemyStrength += enemyType + 1;
				enemyCount++;
				if (gameMode == GAMEMODE_NORMAL) {
					// Normal-mode spacing shrinks as the column grows: armyStrength 10 gives 76
					// frames.
					enemyTimer += 96 - (armyStrength << 1);
				} else if (gameMode == GAMEMODE_TIMED) {
					enemyTimer += 64;
				} else if (gameMode == GAMEMODE_SCOREATTACK) {
					enemyTimer += 24;
				}
			}

			// Crates come every 640 frames outside timed mode, on any unmarked tile inside the
			// outer ring.
			while (crateTimer < playFrame && (gameMode == GAMEMODE_NORMAL || gameMode == GAMEMODE_SCOREATTACK)) {
				int tileX = randomInt(map.width - 2) + 1;
				int tileY = randomInt(map.height - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.width - 2) + 1;
					tileY = randomInt(map.height - 2) + 1;
				}
				spawnActor(3, tileX * 24, tileY * 24, 5, 0);
				crateTimer += 640;
			}

			// Pickups, always variant 1 here, follow pickupTimer in every mode, at an interval
			// that depends on the mode.
			while (pickupTimer < playFrame) {
				int tileX = randomInt(map.width - 2) + 1;
				int tileY = randomInt(map.height - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.width - 2) + 1;
					tileY = randomInt(map.height - 2) + 1;
				}
				spawnActor(6, tileX * 24, tileY * 24, 12, 1);
				if (gameMode == GAMEMODE_TIMED) {
					pickupTimer += 2048;
				} else if (gameMode == GAMEMODE_SCOREATTACK) {
					pickupTimer += 4096;
				} else {
					pickupTimer += 640;
				}
			}

			// Time bonuses appear only in score attack, each 256 or more frames after the previous
			// one.
			while (timeBonusTimer < playFrame && gameMode == GAMEMODE_SCOREATTACK) {
				int tileX = randomInt(map.width - 2) + 1;
				int tileY = randomInt(map.height - 2) + 1;
				while (map.getTile(tileX, tileY) != 0) {
					tileX = randomInt(map.width - 2) + 1;
					tileY = randomInt(map.height - 2) + 1;
				}
				spawnActor(7, tileX * 24, tileY * 24, 14, 0);
				timeBonusTimer += randomInt(128) + 256;
			}
		}

		// touch events
		int touchGesture = -1;
		// touchGesture picks up a direction from 1 to 4 from the active scheme, or stays -1.
		switch (save.controlScheme) {
			case 0:
				// Scheme 0: a fresh tap beside the leader turns it across its current axis. Moving
				// vertically, a tap more than 16 pixels left of x turns left, and one more than 40
				// pixels right of it turns right.
				if (touching && touchReleased && !units[0].dead && units[0].pendingDir == 0) {
					if (units[0].dir == 4 || units[0].dir == 2) {
						if (touchX < units[0].x - 16) {
							touchGesture = 3;
						} else if (touchX > units[0].x + 40) {
							touchGesture = 1;
						}
					} else if (units[0].dir == 3 || units[0].dir == 1) {
						if (touchY < units[0].y - 16) {
							touchGesture = 4;
						} else if (touchY > units[0].y + 40) {
							touchGesture = 2;
						}
					}
					touchReleased = false;
				}
				break;
			case 1:
				// Scheme 1: the left and right halves, minus 28 pixels each side of centre and the
				// top 20 pixels, turn the leader left or right relative to its heading. Facing
				// right, the left half turns up and the right half turns down.
				if (!units[0].dead && units[0].pendingDir == 0) {
					leftHeld = false;
					rightHeld = false;
					if (touchX < (surfaceWidth >> 1) - 28 && touchY > 20.0F) {
						leftHeld = true;
						if (touchReleased) {
							switch (units[0].dir) {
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
					} else if (touchX > (surfaceWidth >> 1) + 28 && touchY > 20.0F) {
						rightHeld = true;
						if (touchReleased) {
							switch (units[0].dir) {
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
				// Pad centre is (68, surfaceHeight - 68). An axis offset beyond 128 px is dropped, only
				// the larger axis counts, and 32 px is the dead zone. delta is centre minus touch,
				// so a negative stickX means the touch is to the right.
				int padY = surfaceHeight - 128 + 60;
				stickX = 0.0F;
				stickY = 0.0F;
				if (touching) {
					stickX = 68.0F - touchX;
					stickY = padY - touchY;
					if (stickX < -128.0F || stickX > 128.0F) {
						stickX = 0.0F;
					}
					if (stickY < -128.0F || stickY > 128.0F) {
						stickY = 0.0F;
					}
					if (Math.abs(stickX) > Math.abs(stickY)) {
						stickY = 0.0F;
					} else {
						stickX = 0.0F;
					}
					if (stickX < -32.0F) {
						touchGesture = 1;
					} else if (stickX > 32.0F) {
						touchGesture = 3;
					} else if (stickY < -32.0F) {
						touchGesture = 2;
					} else if (stickY > 32.0F) {
						touchGesture = 4;
					}
				}
				break;
			}
			case 3: {
				int padX = surfaceWidth - 128 + 60;
				int padY = surfaceHeight - 128 + 60;
				stickX = 0.0F;
				stickY = 0.0F;
				if (touching) {
					stickX = padX - touchX;
					stickY = padY - touchY;
					if (stickX < -128.0F || stickX > 128.0F) {
						stickX = 0.0F;
					}
					if (stickY < -128.0F || stickY > 128.0F) {
						stickY = 0.0F;
					}
					if (Math.abs(stickX) > Math.abs(stickY)) {
						stickY = 0.0F;
					} else {
						stickX = 0.0F;
					}
					if (stickX < -32.0F) {
						touchGesture = 1;
					} else if (stickX > 32.0F) {
						touchGesture = 3;
					} else if (stickY < -32.0F) {
						touchGesture = 2;
					} else if (stickY > 32.0F) {
						touchGesture = 4;
					}
				}
				break;
			}
			case 4:
				// Scheme 4: a trackball flag is consumed only when the leader can turn that way.
				if (trackballLeft && units[0].canChangeTo(3)) {
					trackballLeft = false;
					touchGesture = 3;
				} else if (trackballRight && units[0].canChangeTo(1)) {
					trackballRight = false;
					touchGesture = 1;
				} else if (trackballUp && units[0].canChangeTo(4)) {
					trackballUp = false;
					touchGesture = 4;
				} else if (trackballDown && units[0].canChangeTo(2)) {
					trackballDown = false;
					touchGesture = 2;
				}
				break;
			case 6:
				// Scheme 6: up and down buttons stacked at the left edge, left and right at the
				// bottom-right. The held flags are rebuilt every frame for drawHud.
				leftHeld = false;
				rightHeld = false;
				upHeld = false;
				downHeld = false;
				if (touchX < 68.0F && touchX > 0.0F) {
					if (touchY >= surfaceHeight - 72) {
						downHeld = true;
						touchGesture = 2;
					} else if (touchY >= surfaceHeight - 132) {
						upHeld = true;
						touchGesture = 4;
					}
				}
				if (touchY > surfaceHeight - 74) {
					if (touchX >= surfaceWidth - 62) {
						rightHeld = true;
						touchGesture = 1;
					} else if (touchX >= surfaceWidth - 122) {
						leftHeld = true;
						touchGesture = 3;
					}
				}
				break;
			case 7:
				// Scheme 7 mirrors scheme 6, with up and down at the right and left and right at
				// the bottom-left.
				leftHeld = false;
				rightHeld = false;
				upHeld = false;
				downHeld = false;
				if (touchX > surfaceWidth - 68) {
					if (touchY >= surfaceHeight - 72) {
						downHeld = true;
						touchGesture = 2;
					} else if (touchY >= surfaceHeight - 132) {
						upHeld = true;
						touchGesture = 4;
					}
				}
				if (touchY > surfaceHeight - 74) {
					if (touchX <= 68.0F) {
						leftHeld = true;
						touchGesture = 3;
					} else if (touchX <= 128.0F) {
						rightHeld = true;
						touchGesture = 1;
					}
				}
				break;
			case 999: {
				// Scheme 999: a press that starts on the pad records its point, then the drag from
				// that point, clamped to 48 on each axis and reduced to the larger axis, steers
				// once it passes 32.
				int padTop = surfaceHeight - 128 + 60 - 32;
				if (touchReleased) {
					stickX = 0.0F;
					stickY = 0.0F;
					dragDeltaX = 0;
					dragDeltaY = 0;
					// a swipe only starts inside the pad area
					if (touchX >= 36.0F && touchX <= 100.0F && touchY >= padTop && touchY <= padTop + 64) {
						stickX = touchX;
						stickY = touchY;
						touchReleased = false;
					}
				} else {
					dragDeltaX = (int) (touchX - stickX);
					if (dragDeltaX < -48) {
						dragDeltaX = -48;
					}
					if (dragDeltaX > 48) {
						dragDeltaX = 48;
					}
					dragDeltaY = (int) (touchY - stickY);
					if (dragDeltaY < -48) {
						dragDeltaY = -48;
					}
					if (dragDeltaY > 48) {
						dragDeltaY = 48;
					}
					if (Math.abs(dragDeltaX) > Math.abs(dragDeltaY)) {
						dragDeltaY = 0;
					} else {
						dragDeltaX = 0;
					}
				}
				if (dragDeltaX < -32) {
					touchGesture = 3;
				} else if (dragDeltaX > 32) {
					touchGesture = 1;
				} else if (dragDeltaY < -32) {
					touchGesture = 4;
				} else if (dragDeltaY > 32) {
					touchGesture = 2;
				}
				break;
			}
			default:
				// Other schemes read held keys, each latched so that a hold turns only once.
				if (leftHeld && !leftLatched) {
					if (units[0].canChangeTo(3)) {
						leftLatched = true;
						touchGesture = 3;
					}
				} else if (rightHeld && !rightLatched) {
					if (units[0].canChangeTo(1)) {
						rightLatched = true;
						touchGesture = 1;
					}
				} else if (upHeld && !upLatched) {
					if (units[0].canChangeTo(4)) {
						upLatched = true;
						touchGesture = 4;
					}
				} else if (downHeld && !downLatched && units[0].canChangeTo(2)) {
					downLatched = true;
					touchGesture = 2;
				}
				break;
		}

		if (touchGesture >= 0) {
			// a turn along the current axis, or a repeat of the queued one, is ignored
			Soldier leader = units[0];
			boolean blocked;
			switch (touchGesture) {
				case 1:
					blocked = leader.dir == 3 || leader.dir == 1 || leader.pendingDir == 1;
					break;
				case 2:
					blocked = leader.dir == 4 || leader.dir == 2 || leader.pendingDir == 2;
					break;
				case 3:
					blocked = leader.dir == 1 || leader.dir == 3 || leader.pendingDir == 3;
					break;
				case 4:
					blocked = leader.dir == 2 || leader.dir == 4 || leader.pendingDir == 4;
					break;
				default:
					blocked = false;
					break;
			}
			if (!blocked) {
				leader.pendingDir = touchGesture;
				// Off the grid the turn waits in pendingDir.
				if (leader.onGrid) {
					leader.dir = leader.pendingDir;
				}
				playRandomAye();
			}
		}

		// Deadline for the next speed-up, 512 frames on.
		if (speedTimer < playFrame) {
			speedTimer += 512;
		}

		// Actors update only while the game is not paused. Dirty actors are resolved by kind below
		// and then freed.
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].inactive) {
				continue;
			}
			if (!menuPressed) {
				actors[i].update(map, drawQueue, units[0], save);
				if (actors[i].attacking) {
					if (actors[i].kind == 2) {
						if (actors[i].variant == 2) {
							playSound(sfxShoot2);
						} else {
							playSound(sfxShoot);
						}
					} else if (actors[i].kind == 7) {
						playSound(sfxExplode2);
					}
					actors[i].attacking = false;
				}
				if (actors[i].finished) {
					actors[i].finished = false;
				}
			}
			if (actors[i].dirty) {
				switch (actors[i].kind) {
					case 1:
						playSound(sfxDynamite);
						break;
					case 2:
						// Phase -1 marks a kill; any other dirty enemy reached the leader.
						if (actors[i].phase == -1) {
							killCount++;
							int killedType = actors[i].variant;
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
							// Two types that each appear twice among the last four kills, such as
							// 0,0,2,2, unlock one achievement, and four different types unlock
							// another.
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
							switch (actors[i].variant) {
								case 0:
									save.soldierKills++;
									playRandomOuch();
									break;
								case 1:
									save.jeepKills++;
									playSound(sfxExplode);
									break;
								case 2:
									save.tankKills++;
									unlockAchievement(600132);
									if (!save.armyUnlocked[2]) {
										save.armyUnlocked[2] = true;
										save.unlocksChanged = true;
									}
									if (save.tankKills >= 500) {
										unlockAchievement(604252);
									}
									playSound(sfxExplode);
									break;
								case 3:
									save.heliKills++;
									unlockAchievement(601422);
									if (save.heliKills >= 500) {
										unlockAchievement(604262);
									}
									playSound(sfxExplode);
									break;
								default:
									break;
							}
							// Every kill lengthens the column by one and scores (variant + 1)
							// times the multiplier, so a variant 2 kill at multiplier 3 scores 9.
							maxUnits++;
							enemyCount--;
							score += (actors[i].variant + 1) * scoreMultiplier;
							setDigits(score, scoreDigits);
							shakeTimer = 4;
							lastKillType = actors[i].variant;
							enemyStrength -= lastKillType + 1;
							killStreak++;
							if (gameMode == GAMEMODE_SCOREATTACK) {
								comboTimer = 64;
							} else {
								comboTimer = 72;
							}
							boolean streakReached = true;
							// A milestone adds the multiplier times the streak, then raises the
							// multiplier: the fifth kill at multiplier 1 adds 5 more and sets it
							// to 2.
							if (killStreak == 25) {
								streakBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.ksoverkill);
								unlockAchievement(601412);
								score += scoreMultiplier * 25;
								scoreMultiplier++;
							} else if (killStreak == 20) {
								streakBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.kscarnage);
								unlockAchievement(601402);
								score += scoreMultiplier * 20;
								scoreMultiplier++;
							} else if (killStreak == 15) {
								streakBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.ksrage);
								unlockAchievement(601392);
								score += scoreMultiplier * 15;
								scoreMultiplier++;
							} else if (killStreak == 10) {
								streakBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.ksmental);
								unlockAchievement(601382);
								score += scoreMultiplier * 10;
								scoreMultiplier++;
							} else if (killStreak == 5) {
								streakBitmap = BitmapFactory.decodeResource(resources,
										R.drawable.ksrambo);
								unlockAchievement(601372);
								score += scoreMultiplier * 5;
								scoreMultiplier++;
							} else {
								streakReached = false;
							}
							if (streakReached) {
								setDigits(score, scoreDigits);
								// Banner time drops 7 frames per baseLevel with a floor of 8: baseLevel 5
								// gives 37, baseLevel 10 gives 8. It is always 16 in score attack.
								streakBannerTimer = 72 - baseLevel * 7;
								if (gameMode == GAMEMODE_SCOREATTACK) {
									streakBannerTimer = 16;
								}
								if (streakBannerTimer < 8) {
									streakBannerTimer = 8;
								}
								playSound(sfxStreak);
								streakBannerX = surfaceWidth - 200;
								streakBannerY = 32;
							}
							switch (randomInt(2)) {
								case 0:
									playSound(sfxVictory);
									break;
								case 1:
									playSound(sfxDefeated);
									break;
								default:
									break;
							}
							break;
						}
						// the enemy reached the leader
						units[0].die();
						// The leader is marked dying and then revived, so removeUnit shifts the
						// column forward instead of the round ending. dirty is cleared, so this
						// enemy stays active.
						units[0].dead = false;
						removeUnit();
						actors[i].dirty = false;
						break;
					case 4:
						// Unless phase is 999, this costs a unit, resets escapeFreeCount and
						// takes 5 points (10 in score attack), floored at 0.
						if (actors[i].phase != 999) {
							zoomMode = 1;
							removeUnit();
							escapeFreeCount = 0;
							if (gameMode == GAMEMODE_SCOREATTACK) {
								score -= 10;
							} else {
								score -= 5;
							}
							if (score < 0) {
								score = 0;
							}
							setDigits(score, scoreDigits);
						}
						playSound(sfxDynamite);
						break;
					case 6:
						switch (actors[i].variant) {
							case 1:
								// The variant 1 pickup slows the whole column on the next unit
								// pass.
								slowed = true;
								playSound(sfxMedkit);
								break;
							case 2:
								// The variant 2 pickup adds a charge to slot 1 and unlocks it.
								save.charges[1]++;
								save.upgradeUnlocked[1] = true;
								playSound(sfxPowerup);
								break;
							default:
								break;
						}
						break;
					case 7:
						// Time bonuses count only when collected, which is phase 999; each one
						// freezes the clock for two seconds.
						if (actors[i].phase == 999) {
							switch (actors[i].variant) {
								case 0:
									clockFreeze = 2;
									playSound(sfxStopClock);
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
				if (actors[i].dirty) {
					actors[i].inactive = true;
				}
			}
		}

		canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);

		// Free slots are skipped. For state 4, subState is a string resource id.
		for (int i = 0; i < effectPoolCount; i++) {
			if (effectPool[i].free) {
				continue;
			}
			if (!menuPressed) {
				effectPool[i].update(drawQueue);
			}
			// Dead effects free their slot. Text effects 2, 3 and 4 are drawn directly, with
			// energy as alpha, rather than through the draw queue.
			if (effectPool[i].dead) {
				effectPool[i].free = true;
			} else if (effectPool[i].state == 2) {
				int x = effectPool[i].posX;
				int y = effectPool[i].posY;
				paint.setARGB(effectPool[i].energy, 255, 255, 255);
				paint.setTextSize(48.0F);
				canvas.drawText("x" + Integer.toString(effectPool[i].subState), x, y, paint);
			} else if (effectPool[i].state == 3) {
				int x = effectPool[i].posX;
				int y = effectPool[i].posY;
				paint.setARGB(effectPool[i].energy, 255, 255, 255);
				paint.setTextSize(22.0F);
				canvas.drawText("+" + Integer.toString(effectPool[i].subState), x, y, paint);
			} else if (effectPool[i].state == 4) {
				int x = effectPool[i].posX;
				int y = effectPool[i].posY;
				paint.setARGB(effectPool[i].energy, 255, 255, 255);
				canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
				paint.setTextSize(16.0F);
				canvas.drawText(getResources().getString(effectPool[i].subState), x, y, paint);
			}
		}

		/* score attack clock */
		if (gameMode == GAMEMODE_SCOREATTACK) {
			/* tick down... */
			if (secondElapsed && bonusTimer == 0) {
				// A frozen clock spends the second on clockFreeze. Otherwise timeLeft drops, and
				// at 0 the leader dies, which ends the round below.
				if (clockFreeze > 0) {
					clockFreeze--;
				} else if (--timeLeft <= 0) {
					timeLeft = 0;
					timeRanOut = true;
					units[0].die();
				}
				if (clockFreeze == 0 && timeLeft < 10 && timeLeft > 3) {
					playSound(sfxTick);
				}
				setDigits(timeLeft, timeDigits);
				secondElapsed = false;
			}
			// In the last three seconds the tick also repeats every four frames.
			if (clockFreeze == 0 && timeLeft < 4 && playFrame % 4 == 0 && timeLeft > 0 && bonusTimer == 0) {
				playSound(sfxTick);
			}
		}

		// The round ends on a dead leader in normal mode, on a lone dead unit in any mode, or on a
		// blocked leader in timed mode. In score attack it ends on a dead leader or an empty
		// clock. Except in score attack, the mission banner must also be idle.
		if (units[0].dead && bonusTimer == 0 && bannerTimer == 0 && gameMode == GAMEMODE_NORMAL
				|| unitCount == 1 && units[0].dead && bonusTimer == 0 && bannerTimer == 0
				|| units[0].blocked && bonusTimer == 0 && bannerTimer == 0 && gameMode == GAMEMODE_TIMED
				|| (units[0].dead || timeLeft == 0) && bonusTimer == 0 && gameMode == GAMEMODE_SCOREATTACK) {
			bonusTimer = 80;
			currentTime = System.currentTimeMillis();
			save.lastSeconds = save.playSeconds;
			// Adds this round's whole seconds to the running total; lastSeconds keeps the previous
			// total. playStartTime is a Long unboxed here, so it must have been set before the
			// round ends.
			save.playSeconds = (int) (save.playSeconds + (currentTime - playStartTime) / 1000L);
			if (gameMode == GAMEMODE_SCOREATTACK && timeLeft == 0) {
				bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.timeup);
				playSound(sfxComplete);
			} else {
				bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.gameover);
			}
			zoomScale = 2.8F;
			shakeTimer = 0;
			if (stage == 5 && gameMode != GAMEMODE_SCOREATTACK) {
				unlockAchievement(665992);
			}
			if (gameMode == GAMEMODE_NORMAL) {
				if (score >= save.bestNormal && score > 0) {
					save.bestNormal = score;
				}
				if (save.bestNormal > 0) {
					new Score(save.bestNormal).submitTo(new Leaderboard("495543"), null);
				}
			} else if (gameMode == GAMEMODE_TIMED) {
				if (score >= save.bestTimed && score > 0) {
					save.bestTimed = score;
				}
				// Timed mode pays one coin per kill.
				save.coins += killCount;
				showCoinsEarned(killCount, save.earnedDigits);
				if (save.bestTimed > 0) {
					new Score(save.bestTimed).submitTo(new Leaderboard("519764"), null);
				}
			} else if (gameMode == GAMEMODE_SCOREATTACK) {
				// end-of-round bonuses count towards the submitted score only
				savedScore = score;
				bonusIndex = 0;
				// Bonuses are checked in a fixed order, and at most three are taken. A no-hit
				// round with a big army, for example, takes ids 3 and 7 for 65 points.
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
				// The weekly submission reads score while it still includes the bonuses.
				submitWeeklyScore();
				if (save.bestMode2 > 90000) {
					save.bestMode2 = score;
				}
				if (save.bestMode2 > 0) {
					new Score(save.bestMode2).submitTo(new Leaderboard("625154"), null);
				}
				// The shown score drops back to the pre-bonus value, and drawHud adds each bonus
				// again as it is revealed.
				score = savedScore;
				savedScore = 0;
			}
			// Total kills of all four types go to a separate leaderboard.
			new Score(save.soldierKills + save.jeepKills + save.tankKills + save.heliKills)
					.submitTo(new Leaderboard("515534"), null);
			// Play-time milestones of 120, 60, 30, 20 and 10 minutes unlock achievements together
			// with fields or an army.
			if (save.playSeconds / 60 >= 120) {
				unlockAchievement(637834);
				if (!save.fieldUnlocked[7]) {
					save.fieldUnlocked[7] = true;
					save.unlocksChanged = true;
				}
			}
			if (save.playSeconds / 60 >= 60) {
				unlockAchievement(635582);
				if (!save.fieldUnlocked[6]) {
					save.fieldUnlocked[6] = true;
					save.unlocksChanged = true;
				}
			}
			if (save.playSeconds / 60 >= 30) {
				unlockAchievement(600172);
				if (!save.fieldUnlocked[4]) {
					save.fieldUnlocked[4] = true;
					save.unlocksChanged = true;
				}
			}
			if (save.playSeconds / 60 >= 20) {
				unlockAchievement(600162);
				if (!save.fieldUnlocked[3]) {
					save.fieldUnlocked[3] = true;
					save.unlocksChanged = true;
				}
			}
			if (save.playSeconds / 60 >= 10) {
				unlockAchievement(600152);
				if (!save.armyUnlocked[3]) {
					save.armyUnlocked[3] = true;
					save.unlocksChanged = true;
				}
			}
			save.persist(getContext(), "miniarmy");
		}

		// clearWall runs on every unit, tail first, after all of the frame's map reads.
		for (int unit = unitCount - 1; unit >= 0; unit--) {
			units[unit].clearWall(map);
		}

		drawScene();

		// Clears any matrix left on the canvas before the HUD draws.
		canvas.setMatrix(null);

		drawHud();

		// The streak banner jitters by a few pixels each frame while its timer runs.
		if (streakBannerTimer > 0) {
			streakBannerTimer--;
			int x = streakBannerX + randomInt(4) - 2;
			int y = streakBannerY + randomInt(4) - 2;
			paint.setAlpha(255);
			canvas.drawBitmap(streakBitmap, x, y, paint);
		}

		// Pausing waits while a banner plays, and the fade step runs only when not pausing.
		if (menuPressed && bonusTimer == 0 && bannerTimer == 0) {
			showTimeout();
		} else {
			updateState();
		}
	}

	/**
	 * Only raises menuPressed. The next play frame freezes updates and, once no banner is running,
	 * opens the pause screen.
	 */
	public final void pauseGame() {
		menuPressed = true;
	}

	public final void requestWeeklyScores() {
		// Recomputes currentWeek as submitWeeklyScore does, so startDate must be set. It then asks
		// the weekly leaderboard for its entries, with LeaderboardListener as the callback.
		if (OpenFeintInternal.getInstance().isUserLoggedIn()) {
			calendar.setTime(startDate);
			currentWeek = ((calendar.get(Calendar.YEAR) - 2011) * 52) + calendar.get(Calendar.WEEK_OF_YEAR);
			new Leaderboard("624864").getScores(new LeaderboardListener(this));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only orientation events are used; their values are angles in degrees.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			tiltY = event.values[1] / 9.80665F;

			long curTime = System.currentTimeMillis();

			// Samples less than 50 ms after the last accepted one are ignored.
			if ((curTime - lastSensorTime) > 50L) {
				long diffTime = (curTime - lastSensorTime);
				lastSensorTime = curTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// a large change between two samples counts as a shake
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000.0F;

				// The summed angle change is scaled per millisecond: 30 degrees over 60 ms gives
				// 30 / 60 * 10000 = 5000, just below the threshold.
				if (speed > 5000.0F) {
					shaking = true;
					shakeCount++;
				} else {
					shaking = false;
					shakeCount = 0;
				}

				// Stored only on accepted samples, so the next difference spans more than 50 ms.
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}
}
