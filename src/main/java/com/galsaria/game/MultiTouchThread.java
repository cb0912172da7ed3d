package com.galsaria.game;

import android.view.MotionEvent;

// requires api level 5+
final class MultiTouchThread extends Thread {

	// reference to the canvas
	final ArcadeCanvas canvas;

	// run flag
	public boolean running = false;

	// the pointer id
	private int pointerId = -1;

	// constructor which accepts a canvas reference
	public MultiTouchThread(final ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	// handle onTouch events.
	final boolean handleTouch(final MotionEvent event) {

		int action = event.getAction();
		// Masking removes the pointer index that POINTER_DOWN and POINTER_UP carry in the high
		// bits of the action.
		switch (action & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN: {
			// get the temp location
			final float x = event.getX();
			final float y = event.getY();

			ArcadeCanvas.touching = true;
			ArcadeCanvas.touchX = x;
			ArcadeCanvas.touchY = y;

			// The first finger down becomes the tracked pointer whose moves drive touchX and
			// touchY. Its id indexes the four-slot arrays, so an id of 4 or more throws.
			final int tempId = event.getPointerId(0);
			pointerId = tempId;
			ArcadeCanvas.pointerX[tempId] = (int) x;
			ArcadeCanvas.pointerY[tempId] = (int) y;
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {
			// The high byte holds the pointer index. For example, action 0x0105 is POINTER_DOWN
			// for index 1.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			ArcadeCanvas.touchX = (int) event.getX(pointerIndex);
			ArcadeCanvas.touchY = (int) event.getY(pointerIndex);
			ArcadeCanvas.pointerX[event.getPointerId(pointerIndex)] = (int) event.getX(pointerIndex);
			ArcadeCanvas.pointerY[event.getPointerId(pointerIndex)] = (int) event.getY(pointerIndex);
			ArcadeCanvas.touching = true;
			break;
		}

		// Only the tracked pointer is read on a move, so other fingers' slots keep the position
		// they had when they went down.
		case MotionEvent.ACTION_MOVE: {
			// get the movement index
			final int pointerIndex = event.findPointerIndex(pointerId);

			// get the location
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			ArcadeCanvas.touching = true;
			ArcadeCanvas.touchX = (int) x;
			ArcadeCanvas.touchY = (int) y;
			
			// set the pointer values
			ArcadeCanvas.pointerX[event.getPointerId(pointerIndex)] = (int) x;
			ArcadeCanvas.pointerY[event.getPointerId(pointerIndex)] = (int) y;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			
			// The lifting finger's slot is cleared before checking whether it was the tracked one.
			ArcadeCanvas.pointerX[event.getPointerId(pointerIndex)] = -1;
			ArcadeCanvas.pointerY[event.getPointerId(pointerIndex)] = -1;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == this.pointerId) {

				// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				ArcadeCanvas.touchX = event.getX(newPointerIndex);
				ArcadeCanvas.touchY = event.getY(newPointerIndex);
				this.pointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}

		case MotionEvent.ACTION_UP:
			pointerId = -1;
			ArcadeCanvas.touchReleased = true;
			ArcadeCanvas.touching = false;
			ArcadeCanvas.touchX = -1;
			ArcadeCanvas.touchY = -1;
			// The lifted finger's id clears its slot and stays in pointerId until the next
			// ACTION_DOWN.
			pointerId = event.getPointerId(0);
			ArcadeCanvas.pointerX[pointerId] = -1;
			ArcadeCanvas.pointerY[pointerId] = -1;
			break;

		default:
			break;
		}


		// This sleep blocks the thread delivering events for 40 ms on every event.
		try {
			// sleep
			Thread.sleep(40);
		} catch (InterruptedException e) {}

		// Every event is consumed, including unhandled actions.
		return true;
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
