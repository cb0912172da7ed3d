package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

// class which handles game canvas, threads, input, etc
public class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {

	// returns the current fade-in alpha
	public static final int getFadeAlpha() {
		// Keeps rising by 16 per frame while gameState is 0, so it can exceed 255; it starts at 1
		// and reads 257 after 16 frames.
		return fadeAlpha;
	}

	// global frame counter, wraps back to 0 after 1000
	public static int frameTick;

	/**
	 * The render thread keeps incrementing from whatever value is set here until it passes 1000
	 * and resets to 0.
	 */
	public static final void setFrameTick(int tick) {
		frameTick = tick;
	}
	
	public static final int getFrameTick() {
		return frameTick;
	}
	
	// drawing object and canvas
	public static Canvas canvas = null;

	// surface holder used by the render thread
	SurfaceHolder surfaceHolder;
	
	// a random object
	private static Random random;
	
	// our main and touch threads
	private RenderThread renderThread;
	
	private static boolean useMultiTouch = false;
	
	public SingleTouchThread singleTouchThread;
	public MultiTouchThread multiTouchThread;

	// alpha for fade in
	static int fadeAlpha;

	// a paint object
	public static Paint paint;

	// keep track of touch events
	public static boolean touching;
	public static boolean touchReleased;
	public static float touchX;
	public static float touchY;

	// multitouch
	public static int[] pointerX = new int[4];
	/**
	 * Both arrays are indexed by MotionEvent pointer id, so only ids 0 to 3 fit; -1 marks a slot
	 * with no finger down.
	 */
	public static int[] pointerY = new int[4];
	private static int[] pointerSlots = new int[4];

	// flinging
	public static boolean scrolled;
	public static boolean flung;
	public static float gestureX;
	public static float gestureY;
	
	// surface dimension
	public static int surfaceWidth;
	public static int surfaceHeight;
	
	public boolean secondElapsed;
	
	// fps timer
	public long fpsTimer;
	public boolean menuPressed;
	public boolean upHeld;
	public boolean upLatched;
	public boolean downHeld;
	public boolean downLatched;
	public boolean leftHeld;
	public boolean leftLatched;
	public boolean rightHeld;
	public boolean rightLatched;
	public boolean backHeld;
	public boolean backLatched;

	public boolean swapDirectionKeys;
	public boolean extraKeysEnabled;
	
	public boolean fire1;
	public boolean fire2;
	public boolean fire3;
	public boolean fire4;
	
	public boolean fire3Latched;
	public boolean fire4Latched;
	
	public Resources resources = getResources();
	
	public boolean trackballRight;
	public boolean trackballLeft;
	public boolean trackballDown;
	public boolean trackballUp;
	
	public GestureDetector gestureDetector;

	// 0 = draws via onGameState and runs the fade in
	// 2 = draws via onStateTwo
	// any other value draws via onOtherState
	public int gameState;
	private Activity activity;
	
	// frame rate variables
	private long startTime;
	long frameEnd;
	long frameStart;
	
	/**
	 * Clears the shared touch and gesture state. -1 coordinates mean no finger, and touchReleased
	 * is left true, the same value a finger lift leaves.
	 */
	public static final void resetInputState() {
		touchX = -1;
		touchY = -1;
		touching = false;
		touchReleased = true;

		// The loop length comes from pointerX, so pointerY and pointerSlots must be at least as
		// long.
		for (int i=pointerX.length-1; i>=0; i--) {
			pointerX[i] = -1;
			pointerY[i] = -1;
			pointerSlots[i] = -1;
		}

		scrolled = false;
		flung = false;
		gestureX = 0f;
		gestureY = 0f;
	}
	
	public Bundle saveState(Bundle map) {
		return map;
	}

	public final void setActivity(final Activity activity) {
		this.activity = activity;
	}

	public final Activity getActivity() {
		return activity;
	}

	// class constructor, which inflates the View
	public ArcadeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		getHolder().addCallback(this);

		this.backLatched = false;
		this.backHeld = false;
		
		this.trackballRight = false;
		this.trackballLeft = false;
		this.trackballDown = false;
		this.trackballUp = false;
		
		// create a paint object
		paint = new Paint();

		paint.setAlpha(255);
		paint.setAntiAlias(false);

		// fade in starts low and is raised by the render thread while in gameState 0
		fadeAlpha = 1;
		
		// the default mode is gameState 0
		gameState = 0;

		startTime = System.currentTimeMillis();
		
		// a global random. important to init it somewhere
		random = new java.util.Random();

		// add the touch event listener
		this.setOnTouchListener(new CanvasTouchListener(this));

		// add the keyboard listener
		this.setOnKeyListener(new KeyListener(this));

		// add the touch stuff
		gestureDetector = new GestureDetector(new GestureListener(this));
		
		// The input fields are static, so a new canvas clears whatever a previous instance left
		// behind.
		ArcadeCanvas.resetInputState();
		
		// A view only receives key events while it can hold focus, and KeyListener depends on
		// that.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	// returns a random int from 0 up to (not including) value
	public static final int randomInt(final int value) {
		// random is created in the constructor, so this needs a constructed canvas first; nextInt
		// throws for a value of 0 or less.
		return random.nextInt(value);
	}

	// called each frame in gameState 0 once the fade alpha has passed 255
	public void onFadeComplete() {

	}

	// called each frame for game states other than 0 and 2
	public void onOtherState() {

	}

	// called each frame in game state 0
	public void onGameState() {
		
	}

	// called each frame in game state 2
	public void onStateTwo() {
		
	}

	
	// default behavior... go back to previous activity 
	public final void finishWithResult() {

		// setActivity must have been called before this, or getActivity returns null here.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		
		float dx = event.getX();
		float dy = event.getY();
		
		// Only the larger axis is kept, so a diagonal roll reports one direction; equal magnitudes
		// keep the vertical axis.
		if (Math.abs(dx) > Math.abs(dy)) {
			dy = 0;
		}
		else {
			dx = 0;
		}
		
		// All four flags are cleared on every event, so only the latest direction stays set.
		boolean effect = false;
		this.trackballRight = false;
		this.trackballLeft = false;
		this.trackballDown = false;
		this.trackballUp = false;
		
		if (dx > 0) {
			this.trackballRight = true;
			effect = true;
		}
		else if (dx < 0) {
			this.trackballLeft = true;
			effect = true;
		}
			
		// Trackball y grows downward, as screen coordinates do.
		if (dy > 0) {
			this.trackballDown = true;
			effect = true;
		}
		else if (dy < 0) {
			this.trackballUp = true;
			effect = true;
		}
		
        // No movement returns false, leaving the event unconsumed.
        return effect;
	}	
	
	// the surface has changed, store its new size
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// if device is older we don't use multitouch thread
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {
			useMultiTouch = false;
		}
		else {
			useMultiTouch = true;
		}
		
		// create the renderThread since it only needs the holder to start
		renderThread = new RenderThread(this, holder);

		// Only one touch thread exists at a time; the listeners route input to whichever one is
		// non-null.
		if (useMultiTouch) {
			multiTouchThread = new MultiTouchThread(this);
		}
		else {
			singleTouchThread = new SingleTouchThread(this);
		}
		
		// start the renderThread if it's inactive
		renderThread.running = true;
		if (renderThread.isAlive() == false) {
			renderThread.start();
		}

		// start the appropriate thread (either single touch or multi)
		if (useMultiTouch) {
			multiTouchThread.running = true;
			if (multiTouchThread.isAlive() == false) {
				multiTouchThread.start();
			}	
		}
		else {
			singleTouchThread.running = true;
			if (singleTouchThread.isAlive() == false) {
				singleTouchThread.start();
			}
		}
	}

	// need to close the renderThread and multiTouch threads proper
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// tell the threads to shut down
		if (singleTouchThread!=null) {
			singleTouchThread.running = false;
		}
		if (multiTouchThread!=null) {
			multiTouchThread.running = false;
		}
		renderThread.running = false;

		// wait until the render and touch threads have finished
		boolean retry = true;
		// Interrupts are swallowed, and the join is repeated until all of them have ended.
		while (retry) {
			try {
				renderThread.join();
				if (singleTouchThread!=null) {
					singleTouchThread.join();
				}
				if (multiTouchThread!=null) {
					multiTouchThread.join();
				}
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		// With the references cleared, the touch and key listeners return false until the next
		// surfaceCreated.
		multiTouchThread = null;
		singleTouchThread = null;
		renderThread = null;
	}
}
