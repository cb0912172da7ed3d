package com.garsavia.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.google.ads.AdView;
import com.galsaria.game.ArcadeCanvas;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Game view holding sprites, sounds and play state. Most state is static, so every instance of
 * this view shares it.
 */
public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {

	static int gameMode;
	static Creature[] actors;
	static int actorCount;
	static boolean paused;
	private static int targetWidth;
	private static Bitmap fontBitmaps[];
	private static Bitmap backBuffer;
	private static int backgroundWidth;
	private static int backgroundHeight;
	private static LinkedList drawQueue;
	private static Bullet[] effectPool;
	private static int effectPoolCount;
	private static int score;
	private static int[] scoreDigits;
	private static int timeLeft;
	private static int blinkTimer;
	private static int stage;
	private static int mapStyle;
	static int mergeAxis;
	static int fastMode;
	static int mergeOffsetB;
	static int levelComplete;
	static int waveNumber;
	static boolean arcadeMode;
	private static Bitmap backgroundBitmap;
	private static Bitmap splashBitmap;
	private static Bitmap uiUnitsBitmap;
	private static Bitmap barImage;
	private static Bitmap bannerBitmap;
	private static Bitmap controlSheet;
	private static int bgScrollX;
	private static int lastWave;
	private static int cameraX;
	private static int spawnBudget;
	private static int dragX;
	private static int dragY;
	private static int fireCooldown;
	private static int ammo;
	private static int crateBudget;
	private static boolean drawGrid;
	private static int cursorX;
	private static int bonusTimer;
	private static int bannerTimer;
	private static Bitmap bonusBitmap;
	private static int bonusLives;
	private static int bonusIndex;
	private static int bonusScore;
	private static int bonusTimer2;
	private static boolean ammoOut;
	private static int backdropStyle;
	private static int baseLevel;
	private static int budget;
	private static int enemiesLeft;
	private static int soldiersKilled;
	private static int frameCount2;
	private static int gameOver;
	private static int selectedUnit;
	private static int unitCost;
	private static int dragStartX;
	private static int dragStartY;
	private static int spawnTimer;
	private static Marker[] markers;
	private static int markerCount;
	private static int redUnits;
	private static int blueUnits;
	private static int redKills;
	private static int blueKills;
	private static int waveTimer;
	private static int shakeTimer;
	private static int flashTimer;
	private static int touchX;
	private static int touchY;
	private static int bonusLevel;
	private static TileMap map;
	private static int soundIndex;
	private static boolean bonusFlagA;
	private static boolean bonusFlagB;
	private static boolean bonusFlagC;
	private static double speedFactor;
	private static boolean soundEnabled;
	private static int tickCount;
	private static SoundPool soundPool;
	private static int[] timeDigits = new int[2];
	private static int[] buttonStates = new int[4];
	private static Matrix matrix = new Matrix();
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it. Because this field
	 * is static, that is the thread that initializes the class.
	 */
	private static Handler mainHandler = new Handler();
	private static int[] bonusChoices = new int[3];
	private static int initEffect = -1;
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
	boolean adVisible;
	public String statusText;
	private int frameCounter;
	private float accelX;
	private float accelY;
	private float accelZ;
	private int lastTouchX;
	private int lastTouchY;
	private int touchState;
	private int scrollX;
	private int scrollY;
	private Typeface font;
	private Canvas backCanvas;
	List scoreList;
	int dialogState;
	String dialogTitle;
	String dialogMessage;
	public Date lastPlayDate;
	private Long startTime2;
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
	private int[] rewardThresholds = new int[] { 120, 200, 1000 };
	private int[] rewardValues = new int[] { 9, 9, 9 };
	/**
	 * Field initializers run after super(context, set) returns, so getContext() already holds the
	 * constructor's context when these dialogs are built.
	 */
	AlertDialog whatsNewDialog = new AlertDialog.Builder(getContext()).setTitle("What's new")
			.setIcon(R.drawable.icon).setMessage(R.string.versioninfo)
			.setPositiveButton("Cool!", new WhatsNewClickListener(this)).create();
	private Runnable showWhatsNewTask = new ShowWhatsNewTask(this);
	private Runnable showMessageTask = new ShowMessageTask(this);
	final AlertDialog messageDialog = new AlertDialog.Builder(getContext())
			.setPositiveButton("Okay!", new MessageClickListener(this)).create();
	private Runnable hideMessageTask = new HideMessageTask(this);
	/**
	 * 48 flag slots, sized as 16 by 3.
	 */
	private int levelFlags[] = new int[16 * 3];
	private SaveData save;

	public myCanvas(Context context, AttributeSet set) {
		super(context, set);
		splashBitmap = BitmapFactory.decodeResource(resources, R.drawable.spl);
		// The constructor always sets the target width to 640; no other input changes it.
		targetWidth = 640;
		save = new SaveData();
		// Saved settings are loaded here because the start methods copy mapStyle and backdropStyle
		// from save.
		save.load(getContext(), "miniarmy");
		// Nine digit slots for setDigits to write the score into.
		scoreDigits = new int[9];

		// stream type 3 is the music stream
		soundPool = new SoundPool(32, 3, 0);
		initEffect = soundPool.load(getContext(), R.raw.fxsplash, 1);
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
		// This loads the same file as sfxShoot again, so the two shots get separate sample IDs.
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
		// Dividing by 10 groups the roll into bands of ten, one band per clip. For example, 37 /
		// 10 = 3 plays soundAye4.
		int ranScream = randomInt(50) / 10;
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
		// Same banding as playRandomAye. For example, 25 / 10 = 2 plays soundOuch3.
		int ranOuch = randomInt(30) / 10;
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

	private void loadLevelGraphics() {

		int i;

		controlSheet = BitmapFactory
				.decodeResource(resources, R.drawable.joystick);
		uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);
		bannerBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.wrdmscomplete);

		backgroundWidth = surfaceWidth;

		backgroundHeight = surfaceHeight;
		// Surfaces wider than 569 get a fixed 569x320 back buffer, whatever their height. For
		// example, an 800x480 surface gets a 569x320 buffer, while a 480x320 surface keeps its own
		// size.
		if (surfaceWidth > 569) {
			backgroundWidth = 569;
			backgroundHeight = 320;
		}

		// RGB_565 has no alpha channel and uses two bytes per pixel, so the capped buffer takes
		// 569 * 320 * 2 = 364,160 bytes.
		backBuffer = Bitmap.createBitmap(backgroundWidth, backgroundHeight,
				Bitmap.Config.RGB_565);
		backCanvas = new android.graphics.Canvas(backBuffer);

		paint.setAlpha(255); // FF is solid, 00 is completely transparent

		// This default is loaded before the backdrop switch so that only case 6 has to override
		// slot 12.
		fontBitmaps[12] = BitmapFactory.decodeResource(resources, R.drawable.o01);

		switch (backdropStyle) {
		default:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk1), 0, 0, paint);
			// The right-hand piece is anchored 32 pixels in from the buffer's right edge (48 for
			// backdrop 6), so it follows the buffer width.
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk1r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 2:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk2), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk2r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);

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
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 4:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk4), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk4r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a1a01);
			break;

		case 5:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk5), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk5r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;

		// The case 6 backdrop also sets mapStyle to 500, and the mapStyle switch below reads it.
		// This switch must therefore run first, or backdrop 6 would not get the a3 unit sprites.
		case 6:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk6), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk6r), backgroundWidth - 48, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			fontBitmaps[12] = BitmapFactory.decodeResource(resources,
					R.drawable.o02);
			mapStyle = 500;
			break;

		case 7:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk7), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk7r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;

		case 8:
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
					R.drawable.a2a01);
			break;
		}

		// load gamasets
		switch (mapStyle) {
		default:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);
			break;

		case 500:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a3soldier);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a3soldier_red);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a3plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a3tank);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a3tank_red);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a3heli);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a3heli_red);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a3jeep);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a3jeep_red);
			break;

		// Cases 2 and 4 load the same sheets as the default and case 3, with the red and plain
		// sets swapped between each pair of slots. For example, slot 0 gets a1soldier_red here and
		// a1soldier in the default case.
		case 2:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep);
			break;

		case 3:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier_red);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a2plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank_red);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli_red);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep_red);
			break;

		case 4:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier_red);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a2soldier);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a2plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank_red);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a2tank);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli_red);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a2heli);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep_red);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a2jeep);
			break;

		// Case 5 pairs a4 sprites for slots 0, 6, 8 and 10 with a1 red sprites for the other side.
		// It also replaces the backdrop chosen above: it forces backdropStyle to 8 and draws desk8
		// over the back buffer.
		case 5:

			fontBitmaps[0] = BitmapFactory.decodeResource(resources,
					R.drawable.a4soldier);
			fontBitmaps[4] = BitmapFactory.decodeResource(resources,
					R.drawable.a1soldier_red);
			fontBitmaps[5] = BitmapFactory.decodeResource(resources,
					R.drawable.a1plane);
			fontBitmaps[6] = BitmapFactory.decodeResource(resources,
					R.drawable.a4tank);
			fontBitmaps[7] = BitmapFactory.decodeResource(resources,
					R.drawable.a1tank_red);
			fontBitmaps[8] = BitmapFactory.decodeResource(resources,
					R.drawable.a4heli);
			fontBitmaps[9] = BitmapFactory.decodeResource(resources,
					R.drawable.a1heli_red);
			fontBitmaps[10] = BitmapFactory.decodeResource(resources,
					R.drawable.a4jeep);
			fontBitmaps[11] = BitmapFactory.decodeResource(resources,
					R.drawable.a1jeep_red);

			// Effects
			effectPoolCount = 0;
			i = effectPool.length - 1;
			while (--i >= 0) {
				effectPool[i].active = true;
			}

			backdropStyle = 8;
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8), 0, 0, paint);
			backCanvas.drawBitmap(BitmapFactory.decodeResource(resources,
					R.drawable.desk8r), backgroundWidth - 32, 0, paint);
			fontBitmaps[2] = BitmapFactory.decodeResource(resources,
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

	private void startNormalGame() {
		// Every assignment below runs after resetGame, so these values win over anything it sets.
		// gameState is set last, once the run's fields are in place.
		resetGame();

		stage = 1;

		score = 0;
		setDigits(score, scoreDigits);
		menuPressed = false;
		// System.currentTimeMillis() returns a long, which is boxed into the Long field.
		startTime2 = System.currentTimeMillis();

		mapStyle = save.mapStyle;
		backdropStyle = save.backdropStyle;
		baseLevel = 1;
		gameMode = 0; // 0=normal game
		gameState = 52;
	}

	private void startTimedGame() {
		resetGame();

		stage = 1;

		score = 0;
		setDigits(score, scoreDigits);
		menuPressed = false;

		mapStyle = save.mapStyle;
		backdropStyle = save.backdropStyle;
		baseLevel = 1;

		startTime2 = System.currentTimeMillis();
		// Apart from this mode value, the setup matches startNormalGame, except that the start
		// time is taken after the styles are copied.
		gameMode = 1; // 1=timed
		gameState = 52;
	}

	private void startBonusGame() {
		resetGame();

		stage = 1;

		score = 0;
		setDigits(0, scoreDigits);

		// 60 seconds on the clock
		timeLeft = 60;
		blinkTimer = 0;
		setDigits(timeLeft, timeDigits);

		bonusBitmap = BitmapFactory.decodeResource(resources, R.drawable.uibonus);
		menuPressed = false;
		bonusLevel = 1;
		startTime2 = System.currentTimeMillis();

		mapStyle = save.mapStyle;
		backdropStyle = save.backdropStyle;
		// Bonus runs start from base level 3, while the normal and timed modes start from 1.
		baseLevel = 3;
		gameMode = 2; // 2=bonus
		gameState = 52;

		bonusScore = 0;
		bonusTimer2 = 0;
		ammoOut = false;
		bonusFlagB = false;
		bonusFlagC = false;
		bonusFlagA = false;
		// The bonus state from any earlier bonus run is cleared here. This method resets it itself
		// in addition to calling resetGame.
		bonusLives = 3;
		bonusIndex = 0;
		// All three bonus choice slots go back to -1, so no earlier pick carries over into the new
		// run.
		bonusChoices[0] = -1;
		bonusChoices[1] = -1;
		bonusChoices[2] = -1;
	}

}
