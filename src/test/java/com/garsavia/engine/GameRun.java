/*
 * Drives the game inside a GameHost, either straight to the menu for one screenshot or through a
 * script of steps read one per line, printing each recognised step with the host's status. The
 * first word of a line picks the action: a tap, a raw touch, a key, a wait, a shake, a dialog
 * press, or a shot saved as a PNG in the shots directory. Unknown first words are skipped
 * silently. The host is stopped in the finally block even when a step throws.
 */
package com.garsavia.engine;

import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the game in its host, Robolectric, from a file of steps named by -Dsteps (see README).
 * Without one it runs to the main menu and writes menu.png. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRun {

  @Test
  public void run() throws Exception {
    String steps = System.getProperty("steps");
    // Shots go to the directory named by -Dshots, by default target/shots, which mkdirs creates
    // when it is missing.
    File out = new File(System.getProperty("shots", "target/shots"));
    out.mkdirs();
    GameHost host = new GameHost();
    try {
      if (steps == null) {
        // Waits up to 20 s for state 1, then 1.5 s more before the shot.
        host.reach(1, 20000);
        host.waitMs(1500);
        host.shot(new File(out, "menu.png"));
        System.out.println(host.status());
        return;
      }
      List<String> lines = Files.readAllLines(new File(steps).toPath());
      for (String line : lines) {
        // Trimming first keeps leading spaces out of the first word; a blank line yields one empty
        // word, which falls to the default case.
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
          case "tap": host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
          case "touch":
            // Any second word other than down or move is sent as ACTION_UP.
            int action = w[1].equals("down") ? MotionEvent.ACTION_DOWN
                : w[1].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            host.touch(action, Float.parseFloat(w[2]), Float.parseFloat(w[3]));
            host.hold(60);
            break;
          case "key":
            // "key BACK" looks up KEYCODE_BACK; with a third word only that half of the press is
            // sent, otherwise press sends a whole press.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
            if (w.length > 2) {
              host.key(w[2].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
              host.hold(60);
            } else {
              host.press(code);
            }
            break;
          case "wait": host.waitMs(Long.parseLong(w[1])); break;
          case "shake": host.shake(); break;
          case "dialog": host.pressDialog(); break;
          case "shot": host.shot(new File(out, w[1] + ".png")); break;
          // continue rather than break, so an unknown line prints no status.
          default: continue;
        }
        System.out.println(String.join(" ", w) + " -> " + host.status());
      }
    } finally {
      host.stop();
    }
  }
}
