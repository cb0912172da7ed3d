/*
 * Exercises each menu screen through the game's own input: a GameHost is started at state 1, its
 * opening dialog is dismissed, then buttons are tapped by screen coordinates and keys are pressed.
 * After each action the test polls for the expected page, game state or save field. Page and
 * static fields are read by reflection through GameHost, and started intents and the activity
 * result through Robolectric shadows. Every wait goes through until, which fails after 8 s with
 * the host status and the current page. The host is stopped after each test.
 */
package com.garsavia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu screens, each driven through the game's own touches and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class MenuTest {

  /**
   * A button on this row is chosen by its x alone.
   */
  private static final int ROW = 235; // the menu's bottom button row
  private GameHost host;

  @Before
  public void startAtTheMenu() {
    // The menu comes up with a dialog over it, which is pressed away so that later taps reach the
    // menu itself.
    host = new GameHost().reach(1, 20000);
    host.waitFor(() -> host.dialog() != null, 3000);
    host.pressDialog();
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  private void until(String what, BooleanSupplier done) {
    // The failure message carries the host status and the page, so a timeout shows where the menu
    // actually stood.
    assertTrue(what + ": " + host.status() + " page=" + page(), host.waitFor(done, 8000));
  }

  private int page() {
    return host.intField("menuPage");
  }

  private void onPage(int page) {
    // Also requires gameState 1, so a menuPage value left behind while another screen runs does
    // not count.
    until("menu page " + page, () -> host.canvas.gameState == 1 && page() == page);
  }

  private static int staticInt(String name) {
    // Reads a static int field of myCanvas by name; the null stands for no instance.
    return (Integer) GameHost.field(myCanvas.class, null, name);
  }

  private static Soldier leader() {
    return ((Soldier[]) GameHost.field(myCanvas.class, null, "units"))[0];
  }

  /** The VIEW intent the last tap sent, its address starting with the given prefix. */
  private void viewIntent(String prefix) {
    // peek waits without consuming the intent; get then removes it, so the next call sees only a
    // later intent.
    until("an intent", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
    Intent sent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, sent.getAction());
    assertTrue(sent.getDataString(), sent.getDataString().startsWith(prefix));
  }

  /** BACK held down across several frames, then let go. */
  private void holdBack() {
    // Down and up are 500 ms apart, so many frames see the key held; the tests use this to check
    // that a held key acts once.
    host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    host.waitMs(500);
    host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    host.waitMs(200);
  }

  private void startClassic() {
    // Play and then Classic sit at the same x, on page 0 and page 2 respectively.
    host.tap(60, ROW);
    onPage(2);
    host.tap(60, ROW);
    host.reach(2, 8000);
    assertEquals(0, myCanvas.gameMode);
  }

  @Test
  public void mainMenuPageZeroAndItsIcons() {
    // Tapping the music icon twice must bring the flag back to its starting value.
    boolean sound = host.save().soundEnabled;
    host.tap(452, 32); // music
    until("sound switched", () -> host.save().soundEnabled != sound);
    host.tap(452, 32);
    until("sound switched back", () -> host.save().soundEnabled == sound);

    host.tap(292, 32); // link
    viewIntent("http");

    // Signed out at first; the Profile tap signs the player in.
    assertFalse(com.openfeint.internal.OpenFeintInternal.getInstance().isUserLoggedIn());
    host.tap(359, ROW); // Profile
    until("signed in", () -> com.openfeint.internal.OpenFeintInternal.getInstance().isUserLoggedIn());

    host.tap(60, ROW); // Play
    onPage(2);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    host.tap(279, ROW); // HQ
    onPage(1);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    assertFalse(host.activity.isFinishing());

    // BACK on page 0 leaves the game, finishing the activity with RESULT_OK.
    host.press(KeyEvent.KEYCODE_BACK);
    until("left the game", () -> host.activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
  }

  @Test
  public void hqPageOpensStatsBlogAndMore() {
    host.tap(279, ROW);
    onPage(1);
    host.tap(59, ROW); // Stats
    host.reach(61, 8000);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(1);

    host.tap(193, ROW); // Blog
    viewIntent("http");
    host.tap(303, ROW); // More
    viewIntent("market:");
  }

  @Test
  public void playPageOpensModes() {
    host.tap(60, ROW);
    onPage(2);
    host.tap(303, ROW); // More modes
    viewIntent("market:");
    // Arcade opens state 65 first, and BACK from there lands on page 0, not page 2.
    host.tap(187, ROW); // Arcade: its weekly board first
    host.reach(65, 8000);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    startClassic();
  }

  @Test
  public void howToPlayTurnsItsThreePages() {
    host.tap(180, ROW);
    host.reach(53, 8000);
    assertEquals(1, staticInt("currentPage"));
    assertEquals(3, staticInt("helpPageCount"));
    host.tap(40, 296); // left on the first page: stays
    // pages[0] is the start and pages[i + 1] the page expected after arrows[i]: from 1, three
    // right taps give 2, 3 and 3 (it stops at the last page), and one left tap gives 2.
    int[] pages = {1, 2, 3, 3, 2};
    int[] arrows = {453, 453, 453, 40};
    for (int i = 0; i < arrows.length; i++) {
      host.tap(arrows[i], 296);
      int want = pages[i + 1];
      until("page " + want, () -> staticInt("currentPage") == want);
    }
    // The pause and the recheck make sure the last tap did not move the page any further.
    host.waitMs(200);
    assertEquals(2, staticInt("currentPage"));
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
  }

  /** Taps an arrow on the controls screen and waits for the scheme it should give. */
  private void scheme(int x, int want) {
    host.tap(x, 296);
    until("scheme " + want, () -> host.save().controlScheme == want);
  }

  private void openControls() {
    host.tap(372, 32);
    host.reach(62, 8000);
  }

  @Test
  public void controlsChooseTheSchemePlaySteersBy() {
    openControls();
    // A fresh profile starts on scheme 0. Left from 0 stays at 0, right steps 1 to 9, and one more
    // right stays at 9.
    assertEquals(0, host.save().controlScheme);
    scheme(40, 0);
    for (int s = 1; s <= 9; s++) {
      scheme(453, s);
    }
    scheme(453, 9);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    // Scheme 9 turns on the extra keys without swapping the direction keys; scheme 8 swaps them
    // and has no extra keys.
    assertTrue(host.canvas.extraKeysEnabled);
    assertFalse(host.canvas.swapDirectionKeys);

    openControls();
    scheme(40, 8);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    assertTrue(host.canvas.swapDirectionKeys);
    assertFalse(host.canvas.extraKeysEnabled);

    openControls();
    scheme(40, 7);
    scheme(40, 6);
    scheme(40, 5);
    host.press(KeyEvent.KEYCODE_BACK);
    onPage(0);
    startClassic();
    // Under scheme 5 the leader walks left or right until the up key turns it to direction 4, at
    // once or once it reaches a cell.
    until("leader moving", () -> leader().dir == 1 || leader().dir == 3);
    host.press(KeyEvent.KEYCODE_DPAD_UP);
    until("leader turned up", () -> leader().dir == 4 || leader().pendingDir == 4);
  }

  @Test
  public void pauseScreenPlaysOnQuitsAndRestarts() throws Exception {
    startClassic();
    Soldier leader = leader();
    host.press(KeyEvent.KEYCODE_MENU);
    host.reach(60, 8000);
    host.tap(63, 237); // Play
    host.reach(2, 8000);
    // The same leader object after Play shows the game resumed rather than restarted.
    assertSame(leader, leader());

    host.press(KeyEvent.KEYCODE_MENU);
    host.reach(60, 8000);
    host.tap(450, 30); // music, switched off on the pause screen
    until("sound off", () -> !host.save().soundEnabled);
    host.tap(183, 237); // Quit
    onPage(0);
    // Quitting also wrote the sound switch to the miniarmy preferences.
    assertFalse(host.activity.getSharedPreferences("miniarmy", Context.MODE_PRIVATE)
        .getBoolean("soundEnabled", true));

    // an arcade game, some levels on (set directly: winning them takes minutes)
    host.tap(60, ROW);
    onPage(2);
    host.tap(187, ROW);
    host.reach(65, 8000);
    host.tap(63, 252); // Play
    host.reach(2, 8000);
    assertEquals(2, myCanvas.gameMode);
    Soldier arcadeLeader = leader();
    Field level = myCanvas.class.getDeclaredField("baseLevel");
    level.setAccessible(true);
    // baseLevel is static, so it is set on the class with a null instance.
    level.setInt(null, 6);
    host.press(KeyEvent.KEYCODE_MENU);
    host.reach(60, 8000);
    host.tap(303, 237); // Restart
    // A new game is recognised by a different leader object in units[0].
    until("a new game", () -> host.canvas.gameState == 2 && leader() != arcadeLeader);
    assertEquals(2, myCanvas.gameMode);
    // After Restart the arcade mode is kept and baseLevel reads 3, not the 6 set before.
    assertEquals(3, staticInt("baseLevel"));
  }

  @Test
  public void backHeldDownActsOncePerPress() {
    openControls();
    // One held BACK from the controls screen returns to page 0 without leaving the game.
    holdBack();
    onPage(0);
    assertFalse(host.activity.isFinishing());

    host.tap(60, ROW);
    onPage(2);
    host.tap(438, 24); // Shop
    host.reach(63, 8000);
    // From the Shop (state 63) each held BACK moves back exactly one step: Shop to page 2, page 2
    // to page 0, and only the third leaves.
    holdBack();
    onPage(2);
    holdBack();
    onPage(0);
    host.waitMs(300);
    assertFalse(host.activity.isFinishing());
    holdBack();
    until("left the game", () -> host.activity.isFinishing());
  }
}
