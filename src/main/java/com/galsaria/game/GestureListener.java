/*
 * Turns fling and scroll gestures into the static gesture fields of ArcadeCanvas. Both gestures
 * write the same gestureX/gestureY, so whichever fires last wins.
 */
package com.galsaria.game;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private ArcadeCanvas canvas;

	GestureListener(final ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		ArcadeCanvas.flung = true;
		ArcadeCanvas.gestureX = velocityX;
		ArcadeCanvas.gestureY = velocityY;
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ArcadeCanvas.scrolled = true;
		// Distances are negated to follow the finger, e.g. dragging right gives distanceX -12 and
		// gestureX 12.
		ArcadeCanvas.gestureX = -distanceX;
		ArcadeCanvas.gestureY = -distanceY;
		return true;
	}
}
