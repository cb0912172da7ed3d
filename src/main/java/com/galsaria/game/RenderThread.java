package com.galsaria.game;

import android.view.SurfaceHolder;

// thread for rendering canvas
final class RenderThread extends Thread {

	private ArcadeCanvas canvas;

	public boolean running = false;

	// constructor. accepts a surface and a reference to the view.
	public RenderThread(final ArcadeCanvas view, final SurfaceHolder surfaceHolder) {
		this.canvas = view;
		// The holder is stored on the view, and the render loop reads it from there.
		view.surfaceHolder = surfaceHolder;
	}

	// render loop
	@Override
	public final void run() {
		this.canvas.fpsTimer = System.currentTimeMillis();
		
		while(running) {
			canvas.frameStart	= System.currentTimeMillis();

			
			// increase global frame index. used for animations
			if (++ArcadeCanvas.frameTick > 1000) ArcadeCanvas.frameTick = 0;

			// set the drawing canvas to null
			ArcadeCanvas.canvas = null;

			try {
				// lock the canvas
				ArcadeCanvas.canvas = canvas.surfaceHolder.lockCanvas(null);

				// synchronize on the surface holder while drawing
				synchronized (canvas.surfaceHolder) {

					// check which state we're in
					switch (canvas.gameState) {
						case 0: // draw and advance the fade in
							canvas.onGameState();
							// The fade goes 1, 17, 33 and so on. After 16 frames it reaches 257,
							// and from then on onFadeComplete runs on every frame in state 0,
							// since nothing here resets it.
							ArcadeCanvas.fadeAlpha = ArcadeCanvas.fadeAlpha + 16;
							if (ArcadeCanvas.fadeAlpha > 255) {
								canvas.onFadeComplete();
							}
							break;

						case 2:
							canvas.onStateTwo();
							break;

						default:
							canvas.onOtherState();
						break;
					}
				}
			} finally {
				if (ArcadeCanvas.canvas != null) {
					// unlock and show the canvas
					canvas.surfaceHolder.unlockCanvasAndPost(ArcadeCanvas.canvas);
				}
			}
			
			// sleep command. attempts to hit 20fps
			
			canvas.frameEnd		= System.currentTimeMillis();
			// secondElapsed is raised once more than 1000 ms have passed, and it is never cleared
			// here.
			if (canvas.frameEnd - canvas.fpsTimer>1000) {
				canvas.secondElapsed = true;
				canvas.fpsTimer = canvas.frameEnd;
			}
			
			// The target is 50 ms per frame. A 12 ms frame sleeps 38 ms, and a frame of 50 ms or
			// more still sleeps 2 ms.
			long delay = 2;
			if (canvas.frameEnd-canvas.frameStart<50) {
				delay = 50-(int)(canvas.frameEnd-canvas.frameStart);
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
		}
	}

}
