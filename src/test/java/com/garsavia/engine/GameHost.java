package com.garsavia.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part for running the game under Robolectric: starts Startup, hands its canvas a
 * surface whose canvas draws into a bitmap, lets the game's own threads run, and delivers input as
 * the device would. It holds no game logic.
 */
final class GameHost {
  final ActivityController<Startup> controller;
  final Startup activity;
  final myCanvas canvas;
  final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
  private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
      SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
      (p, m, a) -> m.getName().equals("lockCanvas") ? frame() : null);
  /** Each state the render thread has drawn, in order, a repeat of the last one left out. */
  final List<Integer> states = new CopyOnWriteArrayList<>();
  private volatile int frames;
  private float shakeSign = 1;

  GameHost() {
    controller = Robolectric.buildActivity(Startup.class).setup();
    activity = controller.get();
    canvas = (myCanvas) activity.findViewById(R.id.canvas);
    canvas.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
    canvas.surfaceCreated(holder);
  }

  /** The render thread locks the surface once a frame, before it draws the current state. */
  private Canvas frame() {
    frames++;
    int state = canvas.gameState;
    if (states.isEmpty() || states.get(states.size() - 1) != state) {
      states.add(state);
    }
    return new Canvas(screen);
  }

  /** Waits until the game shows the given state, or fails after the timeout. */
  GameHost reach(int state, long ms) {
    if (!waitFor(() -> canvas.gameState == state, ms)) {
      throw new AssertionError("state " + canvas.gameState + " instead of " + state);
    }
    return this;
  }

  /** Ends the game's threads (again: no-op); the next host starts from a fresh surface. */
  void stop() {
    if (field(ArcadeCanvas.class, canvas, "renderThread") != null) {
      canvas.surfaceDestroyed(holder);
    }
  }

  /** Lets time pass with the main looper idling, so tasks posted by the game run. */
  void waitMs(long ms) {
    waitFor(() -> false, ms);
  }

  boolean waitFor(BooleanSupplier done, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      // real time for the game's threads, the same on the main looper's clock
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }
  }

  void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    canvas.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Lets at least ms and two whole frames pass, however slow the frames are (up to 5 s). */
  void hold(long ms) {
    int from = frames;
    long end = System.currentTimeMillis() + ms;
    waitFor(() -> frames >= from + 2 && System.currentTimeMillis() >= end, Math.max(ms, 5000));
  }

  /** A tap held long enough for the render loop to see it, as a finger does. */
  void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    hold(120);
    touch(MotionEvent.ACTION_UP, x, y);
    hold(120);
  }

  void key(int action, int code) {
    canvas.dispatchKeyEvent(new KeyEvent(action, code));
  }

  /** A key press held for a few frames. */
  void press(int code) {
    key(KeyEvent.ACTION_DOWN, code);
    hold(150);
    key(KeyEvent.ACTION_UP, code);
    hold(100);
  }

  /** Four quick orientation swings, as a hand shaking the phone. */
  void shake() {
    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    for (int i = 0; i < 4; i++) {
      shakeSign = -shakeSign;
      canvas.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
          .setValues(new float[] {90 * shakeSign, 60 * shakeSign, 60 * shakeSign}).build());
      waitMs(70);
    }
  }

  AlertDialog dialog() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    return d != null && d.isShowing() ? d : null;
  }

  /** Presses the showing dialog's button. */
  void pressDialog() {
    AlertDialog d = dialog();
    if (d != null) {
      d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitMs(50);
    }
  }

  void shot(File png) throws Exception {
    try (FileOutputStream out = new FileOutputStream(png)) {
      synchronized (holder) {
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
  }

  SaveData save() {
    return (SaveData) field(myCanvas.class, canvas, "save");
  }

  int intField(String name) {
    return (Integer) field(myCanvas.class, canvas, name);
  }

  String status() {
    AlertDialog d = dialog();
    String shown = "";
    if (d != null) {
      shown = " dialog=" + shadowOf(d).getTitle();
    }
    return "gameState=" + canvas.gameState + " gameMode=" + myCanvas.gameMode + " score="
        + intField("score") + " units=" + intField("unitCount") + " coins=" + save().coins + shown;
  }

  static Object field(Class<?> c, Object o, String name) {
    try {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
