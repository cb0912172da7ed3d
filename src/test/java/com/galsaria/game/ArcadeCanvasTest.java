/*
 * Robolectric tests for ArcadeCanvas's input handling and render loop. Each test builds a Counting
 * canvas, a subclass that records which per-state hook the loop calls. It gives that canvas a
 * proxy SurfaceHolder whose lockCanvas draws into a 480 by 320 bitmap, and creates the surface so
 * the game's threads start. Keys, gamepad buttons, touches, trackball moves and gestures go
 * straight to the view, and the tests read its held and latched flags and ArcadeCanvas's static
 * touch fields. After each test the surface is destroyed and the render thread must have ended.
 */
package com.galsaria.game;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcadeCanvasTest {

    /** A game canvas that counts what the render loop calls. */
    static final class Counting extends ArcadeCanvas {
        /**
         * These are volatile because the render thread writes them and the test thread reads them.
         * gamesAtFade and alphaAtFade are the onGameState count and the fade alpha at the first
         * onFadeComplete.
         */
        volatile int games, fades, twos, others, gamesAtFade, alphaAtFade;
        /**
         * The frame tick seen on each of the first three onGameState calls.
         */
        final int[] ticks = new int[3];
        /**
         * Stays true only if ArcadeCanvas.canvas was non-null at every onGameState call, so the
         * hook always runs while a frame's canvas is held.
         */
        volatile boolean drew = true;

        Counting() {
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override public void onGameState() {
            if (games < ticks.length) ticks[games] = getFrameTick();
            drew &= ArcadeCanvas.canvas != null;
            games++;
        }

        @Override public void onFadeComplete() {
            // fades++ == 0 holds only on the first call, so later completions leave the recorded
            // values alone.
            if (fades++ == 0) {
                gamesAtFade = games;
                alphaAtFade = getFadeAlpha();
            }
        }

        @Override public void onStateTwo() { twos++; }

        @Override public void onOtherState() { others++; }
    }

    // The device's part: a surface whose canvas draws into a bitmap.
    private final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
    /**
     * Every SurfaceHolder method returns null except lockCanvas, which returns a new Canvas on the
     * same bitmap, so the render loop draws off-screen.
     */
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
            SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
            (p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(bitmap) : null);
    private Counting view;

    @Before
    public void setUp() {
        // Set before the canvas exists, so the loop's first increment makes it 1000, as
        // renderLoopDispatchesByGameState expects.
        ArcadeCanvas.setFrameTick(999);
        view = new Counting();
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
        // This call starts the render thread and, on this API level, the multi-touch thread.
        view.surfaceCreated(holder);
    }

    /** Destroys the surface, which returns only once the render thread has ended. */
    @After
    public void stop() throws Exception {
        Field f = ArcadeCanvas.class.getDeclaredField("renderThread");
        f.setAccessible(true);
        Thread loop = (Thread) f.get(view);
        // A null thread means no loop is running, so there is nothing to destroy or check.
        if (loop == null) return;
        view.surfaceDestroyed(holder);
        assertFalse(loop.isAlive());
    }

    private boolean key(int action, int code) {
        return view.dispatchKeyEvent(new KeyEvent(action, code));
    }

    private boolean button(int action, int scanCode) {
        // Gamepad buttons come as KEYCODE_UNKNOWN with only a scan code set, so the canvas must
        // tell them apart by scan code.
        return view.dispatchKeyEvent(new KeyEvent(0, 0, action, KEYCODE_UNKNOWN, 0, 0, 0, scanCode));
    }

    /** Dispatches a touch; pointers are given as id, x, y triples. */
    private boolean touch(int action, int... idXY) {
        // Integer division drops an incomplete trailing triple; touch(action, 0, 10, 20) gives n =
        // 1.
        int n = idXY.length / 3;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = idXY[3 * i];
            at[i] = new PointerCoords();
            at[i].x = idXY[3 * i + 1];
            at[i].y = idXY[3 * i + 2];
        }
        // The arguments after the pointers are meta state 0, button state 0, precision 1 by 1,
        // device 0, edge flags 0, source 0 and flags 0.
        return view.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertTouch(boolean touching, float x, float y) {
        assertEquals(touching, ArcadeCanvas.touching);
        // Compared exactly, because the fields hold the whole-number coordinates the events
        // carried, or -1 when no finger is down.
        assertEquals(x, ArcadeCanvas.touchX, 0f);
        assertEquals(y, ArcadeCanvas.touchY, 0f);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails after 5 seconds, so a loop that never reaches a hook fails
        // the test instead of hanging it.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void directionKeysFollowTheLayout() {
        for (int code : new int[] {KEYCODE_A, KEYCODE_S, KEYCODE_E, KEYCODE_X}) {
            assertTrue(key(ACTION_DOWN, code));
        }
        assertTrue(view.leftHeld && view.rightHeld && view.upHeld && view.downHeld);
        // Together A, S, E and X set all four held flags; F is not a direction key in the default
        // layout, so it is not consumed.
        assertFalse(key(ACTION_DOWN, KEYCODE_F));

        // The latches are set by hand to show that a key release clears the latch as well as the
        // held flag.
        view.leftLatched = view.rightLatched = view.upLatched = view.downLatched = true;
        for (int code : new int[] {KEYCODE_A, KEYCODE_S, KEYCODE_E, KEYCODE_X}) {
            assertTrue(key(ACTION_UP, code));
        }
        assertFalse(view.leftHeld || view.rightHeld || view.upHeld || view.downHeld);
        assertFalse(view.leftLatched || view.rightLatched || view.upLatched || view.downLatched);

        // Swapped: S steers left and F right.
        view.swapDirectionKeys = true;
        assertTrue(key(ACTION_DOWN, KEYCODE_S));
        assertTrue(view.leftHeld);
        // Pressed alone once swapped, S sets left and nothing else.
        assertFalse(view.rightHeld);
        assertTrue(key(ACTION_DOWN, KEYCODE_F));
        assertTrue(view.rightHeld);
        view.leftLatched = view.rightLatched = true;
        assertTrue(key(ACTION_UP, KEYCODE_S));
        assertTrue(key(ACTION_UP, KEYCODE_F));
        assertFalse(view.leftHeld || view.rightHeld || view.leftLatched || view.rightLatched);
    }

    @Test
    public void extraKeysTakeMAndPForFire3And4() {
        // By default M is ignored and P steers up, just like E.
        assertFalse(key(ACTION_DOWN, KEYCODE_M));
        assertTrue(key(ACTION_DOWN, KEYCODE_P));
        assertTrue(view.upHeld);
        assertTrue(key(ACTION_UP, KEYCODE_P));

        view.extraKeysEnabled = true;
        // With extra keys on, M and P become fire 3 and fire 4, and P no longer moves up.
        assertTrue(key(ACTION_DOWN, KEYCODE_M));
        assertTrue(key(ACTION_DOWN, KEYCODE_P));
        assertTrue(view.fire3 && view.fire4);
        assertFalse(view.upHeld);
        view.fire3Latched = view.fire4Latched = true;
        assertTrue(key(ACTION_UP, KEYCODE_M));
        assertTrue(key(ACTION_UP, KEYCODE_P));
        assertFalse(view.fire3 || view.fire4 || view.fire3Latched || view.fire4Latched);
    }

    @Test
    public void fireKeysAndGamepadButtonsHoldFireUntilReleased() {
        assertTrue(key(ACTION_DOWN, KEYCODE_1));
        assertTrue(key(ACTION_DOWN, KEYCODE_2));
        assertTrue(view.fire1 && view.fire2);
        assertTrue(key(ACTION_UP, KEYCODE_1));
        assertTrue(key(ACTION_UP, KEYCODE_2));
        assertFalse(view.fire1 || view.fire2);
        // Together these four scan codes set all four fire flags; which code maps to which flag is
        // not checked here.
        for (int scanCode : new int[] {308, 305, 304, 307}) {
            assertTrue(button(ACTION_DOWN, scanCode));
        }
        assertTrue(view.fire1 && view.fire2 && view.fire3 && view.fire4);
        for (int scanCode : new int[] {308, 305, 304, 307}) {
            assertTrue(button(ACTION_UP, scanCode));
        }
        assertFalse(view.fire1 || view.fire2 || view.fire3 || view.fire4);
    }

    @Test
    public void backIsHeldUntilLatchedAndMenuActsOnRelease() {
        assertTrue(key(ACTION_DOWN, KEYCODE_BACK));
        assertTrue(view.backHeld);
        // The game latches a press; a latched back is still consumed but not held again.
        view.backHeld = false;
        view.backLatched = true;
        assertTrue(key(ACTION_DOWN, KEYCODE_BACK));
        assertFalse(view.backHeld);
        assertTrue(key(ACTION_UP, KEYCODE_BACK));
        assertFalse(view.backHeld || view.backLatched);

        // Menu down is not consumed; only its release sets menuPressed.
        assertFalse(key(ACTION_DOWN, KEYCODE_MENU));
        assertFalse(view.menuPressed);
        assertTrue(key(ACTION_UP, KEYCODE_MENU));
        assertTrue(view.menuPressed);
    }

    @Test
    public void singleTouchTracksOneFinger() {
        view.singleTouchThread = new SingleTouchThread(view); // what surfaceCreated makes below API 5
        // Cleared first, so the assertions below show that the down and the move set these flags
        // themselves.
        ArcadeCanvas.touchReleased = ArcadeCanvas.scrolled = false;
        assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        assertTouch(true, 10, 20);
        assertTrue(touch(MotionEvent.ACTION_MOVE, 0, 30, 40));
        assertTouch(true, 30, 40);
        assertTrue(ArcadeCanvas.scrolled); // the gesture detector saw the drag from its down
        assertEquals(30, ArcadeCanvas.pointerX[0]);
        assertEquals(40, ArcadeCanvas.pointerY[0]);
        assertFalse(ArcadeCanvas.touchReleased);

        assertTrue(touch(MotionEvent.ACTION_UP, 0, 30, 40));
        // Lifting the finger puts the touch point and its pointer slot back to -1.
        assertTouch(false, -1, -1);
        assertTrue(ArcadeCanvas.touchReleased);
        assertEquals(-1, ArcadeCanvas.pointerX[0]);
        // Other actions are not consumed.
        assertFalse(touch(MotionEvent.ACTION_CANCEL, 0, 30, 40));
    }

    @Test
    public void multiTouchFollowsTheFirstFingerUntilItLifts() throws Exception {
        assertNull(view.singleTouchThread); // API 35 gets the multi-touch thread
        Thread thread = view.multiTouchThread;
        assertTrue(thread.isAlive());

        assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        assertTouch(true, 10, 20);
        // A second pointer goes down at index 1, encoded in the high bits of the action.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertTrue(touch(second, 0, 10, 20, 1, 100, 200));
        // A pointer down writes its own position to the touch point and to slot 1, though moves
        // still follow the first finger.
        assertTouch(true, 100, 200);
        assertEquals(100, ArcadeCanvas.pointerX[1]);

        // A move reads only the tracked (first) finger.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 0, 15, 25, 1, 120, 220));
        assertTouch(true, 15, 25);
        assertEquals(15, ArcadeCanvas.pointerX[0]);
        assertEquals(100, ArcadeCanvas.pointerX[1]);

        // The tracked finger lifts: its slot clears and the other finger takes over.
        assertTrue(touch(MotionEvent.ACTION_POINTER_UP, 0, 15, 25, 1, 120, 220));
        assertEquals(-1, ArcadeCanvas.pointerX[0]);
        assertTouch(true, 120, 220);
        assertTrue(touch(MotionEvent.ACTION_MOVE, 1, 130, 230));
        assertTouch(true, 130, 230);
        assertEquals(230, ArcadeCanvas.pointerY[1]);

        // When the last finger lifts, the touch ends and its slot clears.
        assertTrue(touch(MotionEvent.ACTION_UP, 1, 130, 230));
        assertTouch(false, -1, -1);
        assertTrue(ArcadeCanvas.touchReleased);
        assertEquals(-1, ArcadeCanvas.pointerX[1]);

        // With the surface gone the thread ends and input is left unhandled.
        stop();
        assertFalse(thread.isAlive());
        // Once the touch thread has ended, both touch and key dispatch return false.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        assertFalse(key(ACTION_DOWN, KEYCODE_A));
    }

    @Test
    public void trackballKeepsTheLargerAxisOnly() {
        // obtain(downTime, eventTime, action, x, y, metaState): x = 3 outweighs y = -1, so only
        // right is set.
        assertTrue(view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 3, -1, 0)));
        assertTrue(view.trackballRight && !view.trackballDown);
        // x = -3 outweighs y = 1, so left is set and the earlier right is cleared.
        assertTrue(view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -3, 1, 0)));
        assertTrue(view.trackballLeft && !view.trackballRight && !view.trackballUp);
        // y = -3 outweighs x = 1, and negative y is up.
        assertTrue(view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, -3, 0)));
        assertTrue(view.trackballUp && !view.trackballLeft && !view.trackballRight);
        // Equal axes keep the vertical one; positive y is down.
        assertTrue(view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, 2, 0)));
        assertTrue(view.trackballDown && !view.trackballUp && !view.trackballRight);

        // A zero move is not consumed and clears every trackball flag.
        assertFalse(view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
        assertFalse(view.trackballUp || view.trackballDown || view.trackballLeft || view.trackballRight);
    }

    @Test
    public void gesturesStoreScrollThenFling() {
        // A down at (100, 100) and a move 50 ms later to (150, 90) count as a scroll. The stored
        // values are the drag from the down point, 50 and -10.
        view.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 90, 0));
        assertTrue(ArcadeCanvas.scrolled);
        assertFalse(ArcadeCanvas.flung);
        assertEquals(50f, ArcadeCanvas.gestureX, 0.01f);
        assertEquals(-10f, ArcadeCanvas.gestureY, 0.01f);

        // An up at (200, 80) 50 ms after that move ends a quick drag, so the detector reports a
        // fling. The stored x then exceeds 500 and the stored y is negative.
        view.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 80, 0));
        assertTrue(ArcadeCanvas.flung);
        assertTrue(ArcadeCanvas.gestureX > 500 && ArcadeCanvas.gestureY < 0);
    }

    @Test
    public void resetInputStateClearsTouchAndGestures() {
        // Every field is given a non-default value first, so the reset can be seen to change each
        // one.
        ArcadeCanvas.touching = ArcadeCanvas.scrolled = ArcadeCanvas.flung = true;
        ArcadeCanvas.touchReleased = false;
        ArcadeCanvas.touchX = ArcadeCanvas.touchY = ArcadeCanvas.gestureX = ArcadeCanvas.gestureY = 5;
        // Only one slot of each array is dirtied, yet the reset must return all four to -1.
        ArcadeCanvas.pointerX[3] = ArcadeCanvas.pointerY[0] = 7;

        ArcadeCanvas.resetInputState();
        assertTouch(false, -1, -1);
        assertTrue(ArcadeCanvas.touchReleased);
        assertFalse(ArcadeCanvas.scrolled || ArcadeCanvas.flung);
        assertEquals(0f, ArcadeCanvas.gestureX, 0f);
        assertEquals(0f, ArcadeCanvas.gestureY, 0f);
        assertArrayEquals(new int[] {-1, -1, -1, -1}, ArcadeCanvas.pointerX);
        assertArrayEquals(new int[] {-1, -1, -1, -1}, ArcadeCanvas.pointerY);
    }

    @Test
    public void renderLoopDispatchesByGameState() throws Exception {
        // State 0 raises the fade by 16 a frame from 1; onFadeComplete follows once it passes 255.
        await(() -> view.fades > 0);
        // Starting at 1 and rising by 16 a frame, the alpha first passes 255 on the 16th frame: 1
        // + 16 * 16 = 257.
        assertEquals(16, view.gamesAtFade);
        assertEquals(257, view.alphaAtFade);
        assertTrue(view.drew);
        // The frame tick wraps to 0 after 1000.
        assertArrayEquals(new int[] {1000, 0, 1}, view.ticks);
        // While the state is still 0, neither the state-2 hook nor the catch-all hook has run.
        assertEquals(0, view.twos + view.others);

        // gameState is written from the test thread and the loop sees it on a later frame, so each
        // switch is awaited.
        view.gameState = 2;
        await(() -> view.twos > 0);
        // 7 stands for any state without a hook of its own, which goes to onOtherState.
        view.gameState = 7;
        await(() -> view.others > 0);
    }
}
