package com.galsaria.game;

import android.view.MotionEvent;

/**
 * The thread loop only idles. handleTouch runs on whichever thread delivers the touch event.
 */
final class SingleTouchThread extends Thread {

	// reference to the canvas
	final ArcadeCanvas canvas;

	// run flag
	public boolean running = false;

	// constructor which accepts a canvas reference
	public SingleTouchThread(final ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	// handle onTouch events.
	final boolean handleTouch(final MotionEvent event) {

		// The gesture detector sees every event, so each gesture reaches it from its down.
		canvas.gestureDetector.onTouchEvent(event);

		// first check if the user just tapped the screen
		if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
			
			ArcadeCanvas.touchX = event.getX();
			ArcadeCanvas.touchY = event.getY();
			ArcadeCanvas.pointerX[0] = (int) ArcadeCanvas.touchX;
			ArcadeCanvas.pointerY[0] = (int) ArcadeCanvas.touchY;
			
			ArcadeCanvas.touching = true;
			
			try {
				// Each handled event blocks the delivering thread for 40 ms, which limits how fast
				// move events come in.
				Thread.sleep(40);
			} catch (InterruptedException e) {}
			
			return true;
		}
		
		// did we release a touch?
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ArcadeCanvas.touching = false;
			ArcadeCanvas.touchReleased = true;
			ArcadeCanvas.touchX = -1;
			ArcadeCanvas.touchY = -1;
			ArcadeCanvas.pointerX[0] = -1;
			ArcadeCanvas.pointerY[0] = -1;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {}
			
			return true;
		}
		
		// Actions other than down, move and up return false.
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {}
		return false;
	}
	
	// thread loop
	@Override
	public final void run() {
		// loop until run flag toggles false
		while(running) {
			try {
				// sleep 64ms
				Thread.sleep(64);
			} catch (InterruptedException e) {}
		}
	}
}
