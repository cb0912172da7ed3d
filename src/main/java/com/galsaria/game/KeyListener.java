/*
 * Maps key presses and releases on the canvas view onto the held, latched and fire flags of an
 * ArcadeCanvas. onKey picks the canvas referenced by whichever touch thread exists and passes it
 * to handleKey; with no touch thread the key goes unhandled. Down events set flags, and up events
 * clear them together with any matching latch, so a latch lasts only until its key is released.
 * Each branch returns as soon as it matches, so the order of the checks decides which flag a key
 * drives.
 */
package com.galsaria.game;

import android.view.KeyEvent;
import android.view.View;

final class KeyListener implements View.OnKeyListener 
{
	// reference to canvas
	private ArcadeCanvas canvas;

	// constructor
	KeyListener(final ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// The single-touch thread is checked first, as in CanvasTouchListener; both threads are
		// built with this same canvas, so either route updates this view's flags.
		if (canvas.singleTouchThread != null) {
			// apply to the canvas of the single touch thread
			return handleKey(canvas.singleTouchThread.canvas, keyCode, event);
		}
		else if (canvas.multiTouchThread != null) {
			// apply to the canvas of the multi touch thread
			return handleKey(canvas.multiTouchThread.canvas, keyCode, event);
		}
		
		return false;
	}

	// maps key presses and releases onto the canvas input flags
	private static boolean handleKey(final ArcadeCanvas target, final int keyCode, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Once backLatched is set, repeated down events leave backHeld alone; only the up
				// event below clears the latch.
				if (!target.backLatched) {
					target.backHeld = true;
				}
				return true;
			}
			// swapDirectionKeys picks the letter keys for left and right: S and F when set, A and
			// S otherwise; the d-pad works in both modes.
			if (target.swapDirectionKeys) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_S) {
					target.leftHeld = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_F) {
					target.rightHeld = true;
					return true;
				}
			}
			else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					target.leftHeld = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_S) {
					target.rightHeld = true;
					return true;
				}
			}
			// These checks run before the up and down mappings, so with extraKeysEnabled the P key
			// sets fire4 and never reaches upHeld.
			if (target.extraKeysEnabled) {
				if (keyCode == KeyEvent.KEYCODE_M) {
					target.fire3 = true;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_P) {
					target.fire4 = true;
					return true;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_E || keyCode == KeyEvent.KEYCODE_P) {
				target.upHeld = true;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_L) {
				target.downHeld = true;
				return true;
			}
			// Scan codes are only consulted when no key code above matched, since every match
			// returns first.
			if (keyCode == KeyEvent.KEYCODE_1) {
				target.fire1 = true;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_2) {
				target.fire2 = true;
				return true;
			}
			// raw gamepad button scan codes
			if (event.getScanCode() == 308) {
				target.fire1 = true;
				return true;
			}
			if (event.getScanCode() == 305) {
				target.fire2 = true;
				return true;
			}
			if (event.getScanCode() == 304) {
				target.fire3 = true;
				return true;
			}
			if (event.getScanCode() == 307) {
				target.fire4 = true;
				return true;
			}
		}
		// Releasing a key clears its held flag and its latch together, so the next press starts
		// unlatched.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// Menu acts only on release and sets menuPressed; this listener never clears it.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				target.menuPressed = true;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				target.backHeld = false;
				target.backLatched = false;
				return true;
			}
			if (target.swapDirectionKeys) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_S) {
					target.leftHeld = false;
					target.leftLatched = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_F) {
					target.rightHeld = false;
					target.rightLatched = false;
					return true;
				}
			}
			else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
					target.leftHeld = false;
					target.leftLatched = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_S) {
					target.rightHeld = false;
					target.rightLatched = false;
					return true;
				}
			}
			// Mirrors the down branch: with extraKeysEnabled, releasing P clears fire4 and its
			// latch rather than upHeld.
			if (target.extraKeysEnabled) {
				if (keyCode == KeyEvent.KEYCODE_M) {
					target.fire3 = false;
					target.fire3Latched = false;
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_P) {
					target.fire4 = false;
					target.fire4Latched = false;
					return true;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_E || keyCode == KeyEvent.KEYCODE_P) {
				target.upHeld = false;
				target.upLatched = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_L) {
				target.downHeld = false;
				target.downLatched = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A) {
				target.leftHeld = false;
				target.leftLatched = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_S) {
				target.rightHeld = false;
				target.rightLatched = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_L) {
				target.downHeld = false;
				target.downLatched = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_P) {
				target.upHeld = false;
				target.upLatched = false;
				return true;
			}
			// fire1 and fire2 are released by either their digit key or their scan code, and have
			// no latch to clear.
			if (keyCode == KeyEvent.KEYCODE_1 || event.getScanCode() == 308) {
				target.fire1 = false;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_2 || event.getScanCode() == 305) {
				target.fire2 = false;
				return true;
			}
			if (event.getScanCode() == 304) {
				target.fire3 = false;
				target.fire3Latched = false;
				return true;
			}
			if (event.getScanCode() == 307) {
				target.fire4 = false;
				target.fire4Latched = false;
				return true;
			}
		}
		// Keys matching no branch, and actions other than down and up, return false so the view
		// handles them by default.
		return false;
	}
}
