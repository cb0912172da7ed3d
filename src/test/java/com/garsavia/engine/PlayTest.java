/*
 * Plays whole games through a GameHost and steers them between frames: classic levels, the arcade
 * round with its weekly board, achievements and leaderboards, the ad banner, and the shake
 * airstrike. Game state lives in static myCanvas fields, which the helpers read and write by
 * reflection. inFrame holds the ArcadeCanvas surfaceHolder lock, which the render thread holds
 * while it draws, so each read or change happens between two frames. until polls a condition under
 * that lock, and tests use it both to wait for a result and to do a setup once its preconditions
 * hold. Each test builds its own host, which tearDown stops.
 */
package com.garsavia.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.galsaria.game.ArcadeCanvas;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.DoneCallback;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.ScoresCallback;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Play as the program joins its parts: classic levels, the arcade round and its weekly board,
 * achievements and boards through the stand-in, the ad banner and the shake airstrike. Steering
 * (placing an enemy, a lower target, a shorter clock) is done between two frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class PlayTest {

  /**
   * Indexed by direction: 1 right, 2 down, 3 left, 4 up, 0 no step; for example DX[3] is -1 and
   * DY[2] is 1.
   */
  private static final int[] DX = {0, 1, 0, -1, 0};
  private static final int[] DY = {0, 0, 1, 0, -1};
  private GameHost host;

  @After
  public void tearDown() throws Exception {
    // host stays null when a test fails before toMenu creates it.
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void classicLevelSetsUpWalksTurnsOnATapAndEndsAtAWall() {
    startClassic();
    Soldier lead = leader();
    inFrame(() -> {
      assertEquals(0, myCanvas.gameMode);
      assertEquals(1, num("baseLevel"));
      assertEquals(1, num("unitCount"));
      assertEquals(10, num("targetStrength"));
      // playFrame under 64 means the level has only just begun.
      assertTrue("level badge time", num("playFrame") < 64);
      return null;
    });
    // The coordinates are copied, because the leader's fields keep changing as it moves.
    int x0 = lead.x;
    int y0 = lead.y;
    assertTrue("walks by itself", until(() -> lead.x != x0 || lead.y != y0, 5000));

    // control scheme 0 (a fresh profile's): a tap above or below the leader turns it that way
    int[] turn = inFrame(() -> freeRun(lead, 4) > freeRun(lead, 2)
        ? new int[] {4, lead.y - 40} : new int[] {2, lead.y + 64});
    host.touch(MotionEvent.ACTION_DOWN, lead.x + 12, turn[1]);
    // The turn counts as done once dir holds the new direction and pendingDir is back at 0.
    assertTrue(until(() -> lead.dir == turn[0] && lead.pendingDir == 0, 5000));
    host.touch(MotionEvent.ACTION_UP, lead.x + 12, turn[1]);

    // bonusTimer rising above 0 marks the end of the game here.
    assertTrue("runs into a wall", until(() -> num("bonusTimer") > 0, 15000));
    inFrame(() -> {
      assertTrue(lead.dead);
      assertEquals(R.drawable.gameover, bannerRes());
      return null;
    });
    host.reach(1, 20000);
    assertEquals(0, host.intField("menuPage"));
  }

  @Test
  public void killScoresRecruitsAndTheTargetStrengthStartsTheNextLevel() {
    startClassic();
    assertTrue(until(() -> !enemies().isEmpty(), 5000));
    inFrame(() -> {
      TileMap map = (TileMap) get("map");
      List<String> cells = new ArrayList<>();
      for (Creature e : enemies()) {
        // Pixels become cells by dividing by 24; for example targetX 96 is cell 4.
        int cx = e.targetX / 24;
        int cy = e.targetY / 24;
        // Each enemy lands at least 3 cells in from every edge, never on tile 2, and never in a
        // cell another enemy already holds.
        assertTrue(cx >= 3 && cy >= 3 && cx <= map.width - 4 && cy <= map.height - 4);
        assertNotEquals("on an obstacle", 2, map.getTile(cx, cy));
        assertFalse("shares a cell", cells.contains(cx + "," + cy));
        cells.add(cx + "," + cy);
      }
      return null;
    });

    // a tank with one hit left on the leader's next cell, the multiplier at 2, target 4
    int[] before = new int[3];
    // The setup runs inside a frame only when the leader is alive, between cells, and has a free
    // cell ahead; otherwise it returns false and is retried on the next poll.
    assertTrue(until(() -> {
      Soldier s = leader();
      if (s.dead || s.x == s.targetX && s.y == s.targetY || freeRun(s, s.dir) < 1) {
        return false;
      }
      before[0] = num("killCount");
      before[1] = num("score");
      before[2] = num("unitCount");
      set("targetStrength", 4);
      set("scoreMultiplier", 2);
      set("comboTimer", 72);
      // A kind-2 actor of variant 2 on the leader's next cell, forced to land at once with one
      // health left, so the leader's arrival kills it.
      myCanvas.spawnActor(2, s.targetX, s.targetY, 7, 2);
      for (Creature e : enemies()) {
        if (e.phase == 0 && e.targetX == s.targetX && e.targetY == s.targetY) {
          e.posY = e.targetY;
          e.phase = 1;
          e.health = 1;
        }
      }
      return true;
    }, 5000));
    assertTrue("the kill", until(() -> num("killCount") == before[0] + 1, 5000));
    inFrame(() -> {
      // The score rises by 3 times the multiplier 2, that is 6, and the kill counts as a tank
      // kill.
      assertEquals(before[1] + 3 * 2, num("score"));
      assertEquals(1, host.save().tankKills);
      assertTrue(host.save().armyUnlocked[2]);
      return null;
    });
    assertTrue("a recruit joins", until(() -> num("unitCount") > before[2], 5000));
    // The recruit fills the next slot in units, the index that unitCount had before the kill.
    assertEquals(2, ((Soldier[]) get("units"))[before[2]].type);

    assertTrue("mission complete", until(() -> num("bannerTimer") > 0, 5000));
    inFrame(() -> {
      assertEquals(R.drawable.wrdmscomplete, bannerRes());
      // The mission adds to the coins, which now stand at 5.
      assertEquals(5, host.save().coins);
      return null;
    });
    assertTrue(until(() -> host.canvas.gameState == 2 && num("baseLevel") == 2, 20000));
    inFrame(() -> {
      // Level 2 starts again with one unit, armyStrength 2 and a target of 20.
      assertEquals(1, num("unitCount"));
      assertEquals(2, num("armyStrength"));
      assertEquals(20, num("targetStrength"));
      return null;
    });

    // level 2 ends at a wall; the best score is kept
    int[] score = new int[1];
    // The score is stored on every poll, so score[0] holds the last value read before game over.
    assertTrue("game over", until(() -> (score[0] = num("score")) > 0 && num("bonusTimer") > 0,
        30000));
    host.reach(1, 20000);
    // At least the 6 points from the tank kill.
    assertTrue(score[0] >= 6);
    assertEquals(score[0], host.save().bestNormal);
    assertEquals(score[0], host.activity.getSharedPreferences("miniarmy", Context.MODE_PRIVATE)
        .getInt("bestNormal", 0));
  }

  @Test
  public void arcadeRoundRunsDownTheClockAndPostsTheWeeklyScore() {
    clearStandIns();
    toMenu();
    host.tap(60, 235);
    host.tap(187, 235);
    host.reach(65, 5000);
    assertFalse(OpenFeint.isUserLoggedIn());
    // While signed out, the weekly board asks for sign-in, and the tap at 240,150 signs in.
    assertTrue(until(() -> shown().contains("Sign in to see the weekly board"), 5000));
    host.tap(240, 150);
    assertTrue(OpenFeint.isUserLoggedIn());
    assertTrue(until(() -> !myCanvas.scoresLoading, 5000));

    Calendar c = Calendar.getInstance();
    c.setTime(host.canvas.startDate);
    // Same week formula as the game: a date in week 10 of 2012 gives 52 + 10 = 62.
    long week = (c.get(Calendar.YEAR) - 2011) * 52L + c.get(Calendar.WEEK_OF_YEAR);
    // With scoreWeek one week old, the stored 80 is from another week, so a lower score this week
    // replaces it.
    host.save().scoreWeek = week - 1; // last week's better score does not count
    host.save().weeklyScore = 80;
    host.tap(60, 250);
    host.reach(2, 8000);
    assertEquals(2, myCanvas.gameMode);
    // the leader stands still, out of harm's way, and no supply plane drops a bomb on an enemy
    inFrame(() -> {
      leader().speed = 0;
      set("crateTimer", Integer.MAX_VALUE);
      actors(3).forEach(p -> p.inactive = true);
      actors(4).forEach(p -> p.inactive = true);
      return null;
    });
    assertTrue("the clock ticks", until(() -> num("timeLeft") < 60, 5000));
    inFrame(() -> {
      int[] digits = (int[]) get("timeDigits");
      // timeDigits holds tens and ones; for example 57 seconds is {5, 7}.
      assertEquals(num("timeLeft"), digits[0] * 10 + digits[1]);
      set("timeLeft", 2);
      return null;
    });
    assertTrue("time up", until(() -> num("bonusTimer") > 0, 10000));
    inFrame(() -> {
      assertEquals(0, num("timeLeft"));
      assertEquals(R.drawable.timeup, bannerRes());
      // end bonuses: no bomb hit (40) and the time ran out (10)
      assertArrayEquals(new int[] {3, 2, -1}, (int[]) get("bonusChoices"));
      // The weekly score becomes the 50 from the bonuses, filed under this week.
      assertEquals(50, host.save().weeklyScore);
      assertEquals(week, host.save().scoreWeek);
      assertFalse("fetched again", myCanvas.scoresLoading);
      return null;
    });
    Score mine = boardEntry("624864");
    // The week sits in the high 32 bits and the score in the low 32: week 62 and score 50 give (62
    // << 32) | 50.
    assertEquals(week, mine.score >> 32);
    assertEquals(50, (int) mine.score);
    assertEquals("50", mine.displayText);
    assertTrue(host.canvas.leaderboardEntries.stream().anyMatch(o -> ((Score) o).score == mine.score));

    // The shown score climbs to 50 as the bonuses are added.
    assertTrue("the bonuses add up", until(() -> num("score") == 50, 15000));
    // The touch is held down until the weekly board (state 65) appears, then released.
    host.touch(MotionEvent.ACTION_DOWN, 240, 200);
    host.reach(65, 10000);
    host.touch(MotionEvent.ACTION_UP, 240, 200);
    // The board shows the player in first place with 50.
    assertTrue(until(() -> shown().containsAll(Arrays.asList("1", "Player", "50")), 5000));
  }

  @Test
  public void levelThreeAndGameEndReachAchievementsAndBoards() {
    clearStandIns();
    toMenu();
    host.tap(359, 235); // Profile: signs in
    assertTrue(OpenFeint.isUserLoggedIn());
    // 50 tank kills are preset; a best of 500 lies above any score this game reaches, so the board
    // keeps 500.
    host.save().tankKills = 50;
    host.save().bestNormal = 500; // above anything this game scores
    host.tap(60, 235);
    host.tap(60, 235);
    host.reach(2, 8000);
    inFrame(() -> {
      set("baseLevel", 2);
      set("targetStrength", 0);
      return null;
    });
    assertTrue(until(() -> host.canvas.gameState == 2 && num("baseLevel") == 3, 20000));
    assertTrue(achievement("600202").isUnlocked);
    assertFalse(achievement("600212").isUnlocked);
    assertTrue(host.save().fieldUnlocked[2]);

    SaveData save = host.save();
    long[] kills = new long[1];
    assertTrue("game over", until(() -> {
      // The kill totals are summed on every poll, so the value compared is the one from the last
      // poll before game over.
      kills[0] = save.soldierKills + save.jeepKills + save.tankKills + save.heliKills;
      return num("bonusTimer") > 0;
    }, 30000));
    assertEquals(500, boardEntry("495543").score);
    assertEquals(kills[0], boardEntry("515534").score);
    host.reach(1, 20000);
    // back on the menu the progress towards 500 tanks is reported
    assertEquals(save.tankKills * 0.2F, achievement("604252").percentComplete, 0.01F);
  }

  @Test
  public void adBannerSitsAtTheTopInPlayAtTheBottomOnMenusAndHidesOnHelpStatsControls() {
    toMenu();
    // The banner is visible and aligned to the parent's bottom while on the menu.
    assertTrue(adAt(RelativeLayout.ALIGN_PARENT_BOTTOM));
    host.tap(180, 235);
    host.reach(53, 5000);
    assertTrue(adGone());
    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    assertTrue(adAt(RelativeLayout.ALIGN_PARENT_BOTTOM));
    host.tap(372, 32);
    host.reach(62, 5000);
    assertTrue(adGone());
    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    host.tap(279, 235); // HQ
    host.tap(59, 235); // Stats
    host.reach(61, 5000);
    assertTrue(adGone());
    host.press(KeyEvent.KEYCODE_BACK);
    host.reach(1, 5000);
    assertTrue(adAt(RelativeLayout.ALIGN_PARENT_BOTTOM));
    host.press(KeyEvent.KEYCODE_BACK); // page 0
    host.tap(60, 235);
    host.tap(60, 235);
    host.reach(2, 8000);
    assertTrue(adAt(RelativeLayout.ALIGN_PARENT_TOP));
  }

  @Test
  public void shakeSendsFivePlanesAcrossAndUsesTheAirstrikeCharge() {
    toMenu();
    // One airstrike charge, given before play starts.
    host.save().charges[2] = 1;
    host.tap(60, 235);
    host.tap(60, 235);
    host.reach(2, 8000);
    host.shake();
    // A shake sends five planes, one of them variant 2, spends the charge and starts its cooldown.
    assertTrue(until(() -> planes().size() == 5, 5000));
    inFrame(() -> {
      assertEquals(0, host.save().charges[2]);
      assertTrue(host.save().cooldowns[2] > 0);
      assertEquals(1, planes().stream().filter(p -> p.variant == 2).count());
      return null;
    });
    // The planes cross past x 400 and then all leave.
    assertTrue(until(() -> planes().stream().anyMatch(p -> p.posX > 400), 10000));
    assertTrue(until(() -> planes().isEmpty(), 10000));
    set("shakeCount", 0); // no calm sample follows in this host
  }

  // ---- helpers

  private void toMenu() {
    host = new GameHost().reach(1, 20000);
    host.waitFor(() -> host.dialog() != null, 3000);
    host.pressDialog();
  }

  private void startClassic() {
    toMenu();
    host.tap(60, 235);
    host.tap(60, 235);
    host.reach(2, 8000);
  }

  /** Runs between two frames: the render thread draws while holding the surface holder. */
  private <T> T inFrame(Supplier<T> s) {
    // The lock object is ArcadeCanvas's private surfaceHolder, read by reflection.
    synchronized (GameHost.field(ArcadeCanvas.class, host.canvas, "surfaceHolder")) {
      return s.get();
    }
  }

  private boolean until(BooleanSupplier done, long ms) {
    // Each poll runs under the lock, so the condition sees the state of a whole frame.
    return host.waitFor(() -> inFrame(done::getAsBoolean), ms);
  }

  private static Object get(String name) {
    return GameHost.field(myCanvas.class, null, name);
  }

  private static int num(String name) {
    return (Integer) get(name);
  }

  private static void set(String name, Object value) {
    try {
      Field f = myCanvas.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Soldier leader() {
    return ((Soldier[]) get("units"))[0];
  }

  private static int bannerRes() {
    // The Robolectric shadow reports which drawable resource the banner bitmap was decoded from.
    return shadowOf((Bitmap) get("bannerBitmap")).getCreatedFromResId();
  }

  /** Free cells in a line from the leader's next cell. */
  private static int freeRun(Soldier s, int dir) {
    TileMap map = (TileMap) get("map");
    int n = 0;
    // Starts at the cell after the leader's target cell in that direction and stops at the first
    // nonzero tile; a targetX of 96 with dir 1 starts at cell 5.
    for (int x = s.targetX / 24 + DX[dir], y = s.targetY / 24 + DY[dir];
        map.getTile(x, y) == 0; x += DX[dir], y += DY[dir]) {
      n++;
    }
    return n;
  }

  private static List<Creature> actors(int kind) {
    List<Creature> found = new ArrayList<>();
    // Only the first actorCount slots are in use, and inactive ones among them are skipped.
    for (int k = 0; k < myCanvas.actorCount; k++) {
      Creature c = myCanvas.actors[k];
      if (!c.inactive && c.kind == kind) {
        found.add(c);
      }
    }
    return found;
  }

  private static List<Creature> enemies() {
    return actors(2);
  }

  private static List<Creature> planes() {
    List<Creature> p = actors(3);
    p.removeIf(c -> c.variant == 0); // the crate plane
    return p;
  }

  /** Texts the last finished frame drew. */
  private List<String> shown() {
    return inFrame(() -> {
      List<String> t = new ArrayList<>();
      Canvas c = ArcadeCanvas.canvas;
      // Before the first frame there is no canvas, and the list comes back empty.
      for (int k = 0; c != null && k < shadowOf(c).getTextHistoryCount(); k++) {
        t.add(shadowOf(c).getDrawnTextEvent(k).text);
      }
      return t;
    });
  }

  private boolean adAt(int rule) {
    View ad = host.canvas.adView;
    // A nonzero entry in getRules() means that rule is set on the banner's layout.
    return host.waitFor(() -> ad.getVisibility() == View.VISIBLE
        && ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[rule] != 0, 5000);
  }

  private boolean adGone() {
    return host.waitFor(() -> host.canvas.adView.getVisibility() == View.GONE, 5000);
  }

  @SuppressWarnings("unchecked")
  private static void clearStandIns() {
    ((Map<?, ?>) GameHost.field(Achievement.class, null, "STORE")).clear();
    ((Map<?, ?>) GameHost.field(Leaderboard.class, null, "BOARDS")).clear();
  }

  private static Achievement achievement(String id) {
    Achievement a = new Achievement(id);
    // The callback does nothing; the state is read from the Achievement right after load returns.
    a.load(new DoneCallback() {
      @Override
      public void onSuccess() {
      }
    });
    return a;
  }

  /** The signed-in player's entry on the board. */
  private static Score boardEntry(String id) {
    Score[] mine = new Score[1];
    // mine[0] is checked as soon as getScores returns, so the entries must be delivered during the
    // call.
    new Leaderboard(id).getScores(new ScoresCallback() {
      @Override
      public void onSuccess(List entries) {
        for (Object o : entries) {
          // The player's entry is found by matching its userID with the current user's.
          if (((Score) o).user.userID().equals(OpenFeint.getCurrentUser().userID())) {
            mine[0] = (Score) o;
          }
        }
      }
    });
    assertTrue("no entry on " + id, mine[0] != null);
    return mine[0];
  }
}
