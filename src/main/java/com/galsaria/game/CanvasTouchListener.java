/*
 * Forwards each touch on the canvas view to whichever touch thread the canvas currently holds,
 * checking the single-touch thread first.
 */
package com.galsaria.game;

import android.view.MotionEvent;
import android.view.View;

final class CanvasTouchListener implements View.OnTouchListener {

	private ArcadeCanvas canvas;

	CanvasTouchListener(final ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	// touch events are forwarded to either the single thread or multi.
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (canvas.singleTouchThread != null) {
			return canvas.singleTouchThread.handleTouch(event);
		}
		else if (canvas.multiTouchThread != null) {
			return canvas.multiTouchThread.handleTouch(event);
		}
		// Before the surface is created or after it is destroyed, neither thread exists and the
		// touch goes unhandled.
		return false;
	}
	
}
