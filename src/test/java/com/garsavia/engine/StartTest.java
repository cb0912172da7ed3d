/*
 * Robolectric tests for startup that build a GameHost, wait for state 1 and check the states
 * recorded on the way, the one-time what's-new dialog and pausing during play. The host is kept in
 * a field so tearDown can stop it even when an assertion fails.
 */
package com.garsavia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: Startup to the main menu, the what's-new dialog, and pausing the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class StartTest {

  private GameHost host;

  @After
  public void tearDown() throws Exception {
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void startupGoesThroughSplashTitleAndLoadToTheMenu() {
    host = new GameHost().reach(1, 20000);
    // The host logs each state it enters, and startup has to pass through 0, 50 and 3, in that
    // order, before it reaches 1.
    assertEquals(Arrays.asList(0, 50, 3, 1), host.states);
    assertEquals(0, host.intField("menuPage"));
  }

  @Test
  public void whatsNewShowsOnAFreshProfileOnly() throws Exception {
    host = new GameHost().reach(1, 20000);
    assertTrue(host.waitFor(() -> host.dialog() != null, 3000));
    assertEquals("What's new", String.valueOf(shadowOf(host.dialog()).getTitle()));
    host.pressDialog();
    assertNull(host.dialog());
    host.stop();

    // a second start on the same profile (SharedPreferences live on within the test)
    host = new GameHost().reach(1, 20000);
    // Waits 500 ms so a dialog that was going to appear has time to show before the null check.
    host.waitMs(500);
    assertNull(host.dialog());
  }

  @Test
  public void pausingTheActivityDuringPlayShowsThePauseScreen() {
    host = new GameHost().reach(1, 20000);
    host.pressDialog();
    host.tap(60, 235); // Play: page 2
    host.tap(60, 235); // Classic
    host.reach(2, 8000);
    Soldier leader = ((Soldier[]) GameHost.field(myCanvas.class, null, "units"))[0];
    host.controller.pause();
    host.reach(60, 8000);
    // The same leader object after the pause shows that state 60 was entered without rebuilding
    // the units.
    assertSame(leader, ((Soldier[]) GameHost.field(myCanvas.class, null, "units"))[0]);
  }
}
