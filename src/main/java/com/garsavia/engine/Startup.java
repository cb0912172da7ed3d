/*
 * Sets up the game when the activity is created: it finds the layout's canvas, links it back to
 * this activity, and gives it the ad view, a version label and a start date, then initializes
 * OpenFeint. While the activity is resumed, the canvas receives orientation readings as a sensor
 * listener. Pausing unregisters it and pauses the game, and the canvas fills in the saved instance
 * state.
 */
package com.garsavia.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.google.ads.AdView;
import com.openfeint.internal.OpenFeintInternal;

import java.util.Date;

/**
 * The launcher activity: holds the game canvas and the ad view, and feeds the canvas the
 * orientation sensor while it is resumed.
 */
public class Startup extends Activity {

  private myCanvas canvas;
  private SensorManager sensorManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    canvas = (myCanvas) findViewById(R.id.canvas);
    canvas.setActivity(this);
    canvas.adView = (AdView) findViewById(R.id.ad);
    try {
      canvas.versionText = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // If the package name is unknown, the label is left empty instead of failing creation.
      canvas.versionText = "";
    }
    // the weekly board counts weeks from this date
    canvas.startDate = new Date();
    OpenFeintInternal.initialize(this, new StartupDelegate(this));
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering here rather than in onCreate means each onPause unregister matches an earlier
    // register.
    sensorManager.registerListener(canvas, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
        SensorManager.SENSOR_DELAY_GAME);
  }

  @Override
  protected void onPause() {
    super.onPause();
    sensorManager.unregisterListener(canvas);
    canvas.pauseGame();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    canvas.saveState(outState);
  }
}
