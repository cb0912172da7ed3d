/*
 * Robolectric tests that drive the game through GameHost by tapping screen coordinates, pressing
 * keys and waiting with reach for a given state number, while reading myCanvas static fields by
 * reflection through num. Each test starts at the menu via toMenu, then changes the live SaveData
 * from host.save() and checks what the screens do with it. The helpers step and buy pair a tap
 * with waits, so assertions only run once a scroll has finished or a dialog is up. tearDown stops
 * whichever host the test last held.
 */
package com.garsavia.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.galsaria.game.ArcadeCanvas;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop, the army and battlefield choice, and the progress that outlives the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class ShopTest {

  private GameHost host;

  @After
  public void tearDown() throws Exception {
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void shopSellsEachItemAtItsPriceUpToItsTopLevel() {
    toMenu();
    SaveData save = host.save();
    // 320 coins cover both purchases exactly: the first item takes 120 (320 to 200) and the second
    // takes 200 (200 to 0), leaving nothing for the third attempt.
    save.coins = 320;
    host.tap(60, 235); // Play: page 2
    host.tap(438, 24); // Shop
    host.reach(63, 5000);
    assertEquals(1, num("targetEntry"));

    assertEquals("Bought!", buy());
    assertEquals(200, save.coins);
    assertEquals(1, save.charges[0]);
    // coinDigits holds the balance as nine decimal digits, most significant first, so 200 reads as
    // 0,0,0,0,0,0,2,0,0.
    assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 2, 0, 0}, save.coinDigits);
    assertTrue("the notice hides itself", host.waitFor(() -> host.dialog() == null, 8000));

    step(224, 259, 2);
    assertEquals("Bought!", buy());
    assertEquals(0, save.coins);
    assertEquals(1, save.charges[1]);
    assertTrue(host.waitFor(() -> host.dialog() == null, 8000));

    // With 0 coins left the same item is refused and its charge count stays at 1.
    assertEquals("Not enough coins", buy());
    assertEquals("You need more coins for this item.",
        String.valueOf(shadowOf(host.dialog()).getMessage()));
    assertEquals(1, save.charges[1]);
    host.pressDialog();

    step(224, 259, 3);
    // Entry 3 is the last one, so the right arrow leaves targetEntry unchanged.
    host.tap(224, 259); // no fourth item
    assertEquals(3, num("targetEntry"));
    save.coins = 5000;
    // Nine charges already counts as the top level for item 3, so even with 5000 coins nothing is
    // spent.
    save.charges[2] = 9;
    assertEquals("Maximum reached", buy());
    assertEquals(5000, save.coins);
    assertEquals(9, save.charges[2]);
    host.pressDialog();

    step(36, 259, 2);
    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    // Back returns to page 2, the page that Play opened before the shop.
    assertEquals(2, host.intField("menuPage"));
  }

  @Test
  public void armyChoiceShowsLocksSelectsUnlockedEntriesAndTheNextGameUsesThem() {
    toMenu();
    SaveData save = host.save();
    // Unlocking army 3 and battlefield 3 beforehand makes exactly those entries selectable, while
    // entry 2 stays locked.
    save.armyUnlocked[3] = true;
    save.fieldUnlocked[3] = true;
    host.tap(279, 235); // HQ
    host.tap(413, 235); // Army
    host.reach(51, 5000);
    assertEquals(1, num("targetEntry"));
    assertTrue(showing("Selected"));

    step(453, 296, 2);
    assertTrue(showing("Locked") && showing("Kill a tank"));
    host.tap(453, 138); // the select button does nothing on a locked army
    assertEquals(1, save.selectedArmy);

    step(453, 296, 3);
    assertTrue(showing("Press to select"));
    host.tap(453, 138);
    assertEquals(3, save.selectedArmy);
    assertTrue(showing("Selected"));

    for (int entry = 4; entry <= 8; entry++) {
      step(453, 296, entry);
    }
    // At entry 8 the select button sets selectedField to 3, not selectedArmy.
    host.tap(453, 138); // battlefield 3
    assertEquals(3, save.selectedField);
    for (int entry = 9; entry <= 13; entry++) {
      step(453, 296, entry);
    }
    // Entry 13 is the end of the list, so the right arrow does not advance.
    host.tap(453, 296);
    assertEquals(13, num("targetEntry"));
    step(40, 296, 12);

    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    assertEquals(1, host.intField("menuPage"));
    host.press(KeyEvent.KEYCODE_BACK);
    // As in the start tests, the two taps at this spot are Play and then Classic, which starts a
    // game that should use army 3 and battlefield 3.
    host.tap(60, 235);
    host.tap(60, 235);
    host.reach(2, 8000);
    assertEquals(3, num("armyStyle"));
    assertEquals(3, num("backdropStyle"));
  }

  @Test
  public void progressSurvivesClosingAndStoppingTheApp() {
    toMenu();
    host.tap(452, 32); // sound off
    host.tap(372, 32); // controls
    host.reach(62, 5000);
    host.tap(453, 296);
    // Two taps on the controls screen's right arrow move controlScheme to 2.
    host.tap(453, 296);
    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    SaveData save = host.save();
    assertFalse(save.soundEnabled);
    assertEquals(2, save.controlScheme);
    save.coins = 345;
    save.charges[1] = 4;
    save.armyUnlocked[3] = true;
    save.fieldUnlocked[4] = true;
    save.selectedArmy = 3;
    save.selectedField = 4;
    save.bestNormal = 77;
    save.bestTimed = 33;
    save.bestMode2 = 55;
    save.tankKills = 6;
    save.playSeconds = 4000;
    save.campaignsWon = 2;

    host.press(KeyEvent.KEYCODE_BACK); // on page 0: closes the app
    assertTrue(host.activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
    restart();
    // The profile is no longer fresh, so the what's-new dialog stays away.
    assertNull("no what's-new again", host.dialog());
    save = host.save();
    assertFalse(save.soundEnabled);
    assertEquals(2, save.controlScheme);
    assertEquals(345, save.coins);
    assertEquals(4, save.charges[1]);
    assertTrue(save.armyUnlocked[3] && save.fieldUnlocked[4]);
    assertEquals(3, save.selectedArmy);
    assertEquals(4, save.selectedField);
    assertEquals(77, save.bestNormal);
    assertEquals(33, save.bestTimed);
    assertEquals(55, save.bestMode2);
    assertEquals(6, save.tankKills);
    assertEquals(4000, save.playSeconds);
    assertEquals(2, save.campaignsWon);

    // The 999 coins are never saved through the back key, so the pause, saveInstanceState and stop
    // steps alone have to persist them.
    save.coins = 999;
    Bundle state = new Bundle();
    host.controller.pause().saveInstanceState(state).stop();
    assertEquals(1, state.getInt("GameState"));
    assertEquals("miniarmy", state.getString("PROFILEID"));
    restart();
    assertEquals(999, host.save().coins);
  }

  // ---- helpers

  private void toMenu() {
    // The result of waitFor is ignored, so the what's-new dialog is dismissed if it shows within 3
    // s.
    host = new GameHost().reach(1, 20000);
    host.waitFor(() -> host.dialog() != null, 3000);
    host.pressDialog();
  }

  private void restart() {
    host.stop();
    host = new GameHost().reach(1, 20000);
    // Gives the new host 300 ms to settle before the test reads the save.
    host.waitMs(300);
  }

  private static int num(String name) {
    // Reads a static field, hence the null instance, and unboxes it as an Integer.
    return (Integer) GameHost.field(myCanvas.class, null, name);
  }

  /** Taps an arrow and waits until the list has scrolled to the entry. */
  private void step(int x, int y, int entry) {
    host.tap(x, y);
    // targetEntry changes as soon as the tap lands, while shownEntry only catches up once the
    // scroll ends.
    assertEquals(entry, num("targetEntry"));
    assertTrue(host.waitFor(() -> num("shownEntry") == entry, 5000));
  }

  /** Holds Buy until a dialog shows (the bought notice hides itself 1.5 s later) and tells its title. */
  private String buy() {
    host.touch(MotionEvent.ACTION_DOWN, 355, 208);
    assertTrue(host.waitFor(() -> host.dialog() != null, 5000));
    String title = String.valueOf(shadowOf(host.dialog()).getTitle());
    // The title is read while the button is still held, before the release.
    host.touch(MotionEvent.ACTION_UP, 355, 208);
    return title;
  }

  /** Whether a frame draws the text (frames are drawn while the surface holder is held). */
  private boolean showing(String text) {
    Object holder = GameHost.field(ArcadeCanvas.class, host.canvas, "surfaceHolder");
    return host.waitFor(() -> {
      // Locking the same holder that frame drawing holds keeps the text history from being read
      // halfway through a frame.
      synchronized (holder) {
        Canvas c = ArcadeCanvas.canvas;
        List<String> t = new ArrayList<>();
        // A null canvas gives an empty list, so the check keeps retrying until the 5 s timeout.
        for (int k = 0; c != null && k < shadowOf(c).getTextHistoryCount(); k++) {
          t.add(shadowOf(c).getDrawnTextEvent(k).text);
        }
        return t.contains(text);
      }
    }, 5000);
  }
}
