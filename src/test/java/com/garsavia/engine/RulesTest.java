/*
 * Checks the game's rules one at a time by calling myCanvas, Soldier, Creature, DrawItem and
 * SaveData directly, and runs frames through onStateTwo where one is needed. Tests that need a
 * live game either reach play with a GameHost and stop it, so only the test advances frames
 * (quietClassicGame), or build the actor and effect pools themselves (freshPools). Private static
 * fields and methods of myCanvas are reached by reflection through set, get and GameHost.field.
 * Static state such as gameMode outlives a test, so tearDown resets it as well as stopping the
 * host.
 */
package com.garsavia.engine;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.galsaria.game.ArcadeCanvas;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the game rests on: pools, digits, the column, fights, draw order and the save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class RulesTest {
  /**
   * The int fields that SaveData must write and read back; the save test gives them the values 101
   * to 115 in this order.
   */
  private static final String[] SAVED_INTS = {"playSeconds", "coins", "newInfoCount",
      "controlScheme", "campaignsWon", "soldierKills", "jeepKills", "tankKills", "heliKills",
      "bestNormal", "bestTimed", "bestMode2", "selectedArmy", "selectedField", "weeklyScore"};
  private GameHost host;

  @After
  public void tearDown() throws Exception {
    // gameMode is static and some tests change it, so it is reset for the next test.
    myCanvas.gameMode = 0;
    if (host != null) {
      host.stop();
    }
  }

  @Test
  public void poolsReuseFreedSlotsAndStopAtTheirCaps() throws Exception {
    host = new GameHost();
    host.reach(1, 15000);
    // the menu leaves the pools alone; holding the surface lock keeps the render thread out
    synchronized (GameHost.field(ArcadeCanvas.class, host.canvas, "surfaceHolder")) {
      Bullet[] shots = (Bullet[]) get("effectPool");
      // The array holds 512 slots, but spawnShot fills no more than 256: after 300 calls the count
      // is 256, and slot 255 holds the shot with x 255.
      assertEquals(512, shots.length);
      for (int i = 0; i < 300; i++) {
        myCanvas.spawnShot(i, 0, 6, 0, 0, 0);
      }
      assertEquals(256, get("effectPoolCount"));
      assertEquals(255, shots[255].posX);
      shots[40].free = true;
      shots[7].free = true;
      myCanvas.spawnShot(1000, 0, 6, 0, 0, 0);
      myCanvas.spawnShot(1001, 0, 6, 0, 0, 0);
      myCanvas.spawnShot(1002, 0, 6, 0, 0, 0);
      // Freed slots are reused from the lowest index up: 1000 goes to slot 7 and 1001 to slot 40.
      // 1002 finds no free slot and lands nowhere in slots 256 to 511.
      assertEquals(1000, shots[7].posX);
      assertEquals(1001, shots[40].posX);
      for (int i = 256; i < 512; i++) {
        assertTrue("effect slot " + i, shots[i].free);
      }

      Creature[] actors = myCanvas.actors;
      assertEquals(256, actors.length);
      for (int i = 0; i < 200; i++) {
        myCanvas.spawnActor(6, 24, 24, 12, 1);
      }
      // The actor array holds 256, but spawning stops at 128.
      assertEquals(128, myCanvas.actorCount);
      assertTrue(actors[128].inactive);
      // A slot both dirty and inactive is taken again by the next spawn, with its fields reset.
      actors[7].dirty = true; // as onStateTwo leaves a removed actor
      actors[7].inactive = true;
      myCanvas.spawnActor(2, 240, 120, 7, 3);
      myCanvas.spawnActor(2, 264, 120, 7, 3);
      assertFalse(actors[7].inactive || actors[7].dirty);
      assertEquals(2, actors[7].kind);
      assertEquals(240, actors[7].posX);
      // A kind-2 actor of variant 3 comes with health 4.
      assertEquals(4, actors[7].health);
      assertTrue(actors[128].inactive);
    }
  }

  @Test
  public void setDigitsWritesRightAlignedDigitsKeepingTheLowest() throws Exception {
    // setDigits is private and static, so it is called through reflection with a null instance.
    Method m = myCanvas.class.getDeclaredMethod("setDigits", int.class, int[].class);
    m.setAccessible(true);
    int[] d = {9, 9, 9, 9, 9};
    m.invoke(null, 407, d);
    assertArrayEquals(new int[] {0, 0, 4, 0, 7}, d);
    m.invoke(null, 0, d);
    assertArrayEquals(new int[] {0, 0, 0, 0, 0}, d);
    // 123456 has six digits and only five fit, so the lowest five, 23456, are kept.
    m.invoke(null, 123456, d);
    assertArrayEquals(new int[] {2, 3, 4, 5, 6}, d);
  }

  @Test
  public void theColumnFollowsItsLeaderCellByCellThroughATurn() throws Exception {
    Soldier[] units = quietClassicGame();
    // Leader at cell 8,5, that is x 192 and y 120, with followers at x 168 and 144.
    column(units, 8, 5);
    int[][] steps = new int[4][];
    steps[0] = cells(units);
    for (int frame = 1; frame <= 18; frame++) {
      host.canvas.onStateTwo();
      if (frame == 3) {
        // Three frames at 4 px from 192 give 204. Reversing to direction 3 is refused, down is
        // allowed, and once down is pending, up is refused too.
        assertEquals(204, units[0].x); // 4 pixels a frame
        assertFalse(units[0].canChangeTo(3));
        assertTrue(units[0].canChangeTo(2));
        units[0].pendingDir = 2;
        assertFalse(units[0].canChangeTo(4));
      }
      if (frame % 6 == 0) {
        // Six frames at 4 px make one 24 px cell, so steps[k] shows the column after k cells.
        steps[frame / 6] = cells(units);
      }
    }
    // the turn waits for the next cell; each follower steps into the cell the unit ahead left
    assertArrayEquals(new int[] {216, 120, 192, 120, 168, 120}, steps[1]);
    assertArrayEquals(new int[] {216, 144, 216, 120, 192, 120}, steps[2]);
    assertArrayEquals(new int[] {216, 168, 216, 144, 216, 120}, steps[3]);
    assertEquals(2, units[0].dir);
    // The last unit has not yet reached the turn and still walks right.
    assertEquals(1, units[2].dir);
  }

  @Test
  public void removeUnitShiftsTheColumnAndTheLastUnitDiesInPlace() throws Exception {
    Soldier[] units = quietClassicGame();
    column(units, 8, 5);
    // The second unit is given values that differ from the leader's, so it is clear what the
    // leader takes over after removeUnit.
    units[1].type = 2;
    units[1].sheet = 6;
    units[1].health = 3;
    Soldier leader = units[0];
    Method remove = myCanvas.class.getDeclaredMethod("removeUnit");
    remove.setAccessible(true);
    remove.invoke(host.canvas);
    assertEquals(2, get("unitCount"));
    assertNull(units[2]);
    assertSame(leader, units[0]);
    // The leader takes the second unit's type, health, sheet and place at x 168, and the third
    // unit moves up to 144.
    assertEquals(168, leader.x);
    assertEquals(192, leader.targetX); // walks on to where it stood
    assertEquals(2, leader.type);
    assertEquals(3, leader.health);
    assertEquals(6, leader.sheet);
    assertEquals(144, units[1].x);
    remove.invoke(host.canvas);
    // The second removal leaves the leader alone; the third cannot shorten the column further, so
    // the leader dies where it stands.
    remove.invoke(host.canvas);
    assertEquals(1, get("unitCount"));
    assertTrue(leader.dead && leader.blocked);
    assertEquals(144, leader.x);
  }

  @Test
  public void soldierStepsAtItsSpeedAndDiesOnWhatBlocksItsNextCell() {
    TileMap map = new TileMap(10, 6);
    // Leader at cell 3,2, that is x 72, at 5 px a step.
    Soldier s = leader(3, 2, 5);
    int[] xs = new int[5];
    for (int i = 0; i < 5; i++) {
      s.update(map, new LinkedList(), true, new SaveData());
      xs[i] = s.x;
      assertEquals(i == 4, s.onGrid);
    }
    // 72 + 5 four times gives 92; the fifth step stops at 96, the next cell, rather than 97, and
    // only then is the soldier on the grid.
    assertArrayEquals(new int[] {77, 82, 87, 92, 96}, xs); // never past the cell

    map.setTile(5, 2, 2);
    // Speed 24 is a whole cell per update, so a single update decides whether the next cell is
    // enterable.
    assertTrue(diesStepping(map, leader(4, 2, 24))); // obstacle
    assertTrue(diesStepping(map, leader(9, 2, 24))); // right edge
    Soldier down = leader(3, 5, 24);
    down.dir = 2;
    assertTrue(diesStepping(map, down)); // bottom edge
    assertFalse(diesStepping(map, leader(2, 3, 24)));
    Soldier follower = new Soldier();
    // A follower standing in cell 3,3 after an update with false blocks a leader stepping right
    // from 2,3.
    follower.spawn(72, 72, false);
    follower.update(map, new LinkedList(), false, new SaveData());
    assertTrue(diesStepping(map, leader(2, 3, 24))); // its own column
    // With cell 3,3 cleared and the follower moved on, the leader can enter it.
    map.setTile(3, 3, 0);
    follower.update(map, new LinkedList(), true, new SaveData());
    assertFalse(diesStepping(map, leader(2, 3, 24))); // the tail steps out of its cell

    Soldier hit = leader(2, 2, 0);
    assertTrue(!hit.dead && hit.canChangeTo(4));
    // damage(0) sets off no explosion, while damage(1) kills the soldier and leaves health at 0.
    hit.damage(0);
    assertFalse(hit.exploding);
    hit.damage(1);
    assertTrue(hit.dead && hit.exploding && hit.health == 0);
    assertFalse(hit.canChangeTo(4));
    myCanvas.gameMode = 1;
    Soldier timed = leader(2, 2, 0);
    // In gameMode 1 the hit explodes but does not kill, leaving health at 3, and directions 0 and
    // 5 are never accepted.
    timed.damage(2);
    assertTrue(timed.exploding && !timed.dead && timed.health == 3);
    assertFalse(timed.canChangeTo(0) || timed.canChangeTo(5));
  }

  @Test
  public void creaturesFightTheLeaderThatTouchesOrFacesThem() throws Exception {
    // Fresh pools and a Random seeded with 7, so spawns come out the same on every run.
    freshPools();
    TileMap map = new TileMap(20, 12);
    SaveData save = new SaveData();
    LinkedList list = new LinkedList();
    // a kind-2 enemy is beaten by a leader with health enough, and otherwise stays
    Creature heli = enemy(6, 4, 3);
    // A leader with health 1 leaves the variant-3 enemy standing at health 3; with health 4 it is
    // beaten, phase -1; a leader far away leaves it untouched.
    heli.update(map, list, touching(map, 6, 4, 1), save);
    assertTrue(heli.dirty && heli.phase == 1 && heli.health == 3);
    heli = enemy(6, 4, 3);
    heli.update(map, list, touching(map, 6, 4, 4), save);
    assertTrue(heli.dirty && heli.phase == -1);
    heli = enemy(9, 4, 3);
    heli.update(map, list, leader(2, 2, 0), save);
    assertFalse(heli.dirty);

    // an enemy fires at a leader coming at it along its row, not at one crossing it
    Creature jeep = enemy(8, 4, 1);
    // Cooldown 0 lets the enemy fire during this update.
    jeep.cooldown = 0;
    Soldier crossing = leader(5, 4, 0);
    crossing.dir = 2;
    myCanvas.engaged = false;
    jeep.update(map, list, crossing, save);
    assertFalse(jeep.attacking || myCanvas.engaged);
    Soldier facing = leader(5, 4, 0);
    // targetX 144 is cell 6, so this leader moves along row 4 toward the enemy at cell 8.
    facing.targetX = 144;
    jeep.update(map, list, facing, save);
    assertTrue(jeep.attacking && myCanvas.engaged);
    assertTrue(jeep.cooldown >= 8);
    // The shot is the last effect in the pool, and its state is 19.
    assertEquals(19, ((Bullet[]) get("effectPool"))[(Integer) get("effectPoolCount") - 1].state);

    // a bomb is defused only with a charge, its cooldown over, outside arcade mode
    int[][] cases = {{0, 2, 0, 1}, {0, 0, 0, 0}, {0, 2, 3, 0}, {2, 2, 0, 0}};
    for (int[] c : cases) {
      myCanvas.gameMode = c[0];
      save.charges[0] = c[1];
      save.cooldowns[0] = c[2];
      // The bomb sits at 240,144, cell 10,6, where the touching leader stands.
      myCanvas.spawnActor(4, 240, 144, 7, 144);
      Creature bomb = myCanvas.actors[myCanvas.actorCount - 1];
      bomb.phase = 1;
      bomb.update(map, list, touching(map, 10, 6, 1), save);
      assertTrue(bomb.dirty);
      assertEquals(c[3] == 1 ? 999 : 1, bomb.phase);
      assertEquals(c[1] - c[3], save.charges[0]);
      assertEquals(c[3] == 1 ? 8 : c[2], save.cooldowns[0]);
    }
    myCanvas.gameMode = 0;

    // a pickup goes on the first touch
    myCanvas.spawnActor(6, 144, 96, 12, 1);
    Creature kit = myCanvas.actors[myCanvas.actorCount - 1];
    kit.phase = 1;
    kit.posY = 96;
    kit.update(map, list, leader(2, 2, 0), save);
    assertFalse(kit.dirty);
    kit.update(map, list, touching(map, 6, 4, 1), save);
    assertTrue(kit.dirty);
  }

  @Test
  public void drawItemsSortHighLayersAndLowRowsFirst() {
    DrawItem dust = new DrawItem(1, 0, 200, 8, 8, 0, 0, 255, 0, 1, 0, 0);
    DrawItem back = new DrawItem(0, 0, 50, 24, 27, 0, 0, 255, 0, 2, 1, -1);
    DrawItem front = new DrawItem(0, 0, 80, 24, 27, 0, 0, 255, 0, 2, 1, -1);
    DrawItem plane = new DrawItem(5, 0, 10, 24, 27, 0, 0, 255, 0, 24, 0, 0);
    List<DrawItem> queue = new ArrayList<>(List.of(dust, back, plane, front));
    Collections.sort(queue);
    // drawScene draws from the end, so the plane ends up on top and the dust below all
    assertEquals(List.of(plane, front, back, dust), queue);
    DrawItem item = new DrawItem(3, 10, 20, 24, 27, 48, 54, 128, 90, 2, 3, 5);
    // The source rectangle starts at the sixth and seventh arguments and spans 24 by 27: (48,54)
    // to (72,81). The destination starts at 10,20: (10,20) to (34,47).
    assertEquals(new Rect(48, 54, 72, 81), item.srcRect);
    assertEquals(new Rect(10, 20, 34, 47), item.destRect);
  }

  @Test
  public void saveDataKeepsWhatItPersistsAndStartsAFreshProfileUnlocked() {
    Context app = RuntimeEnvironment.getApplication();
    SaveData fresh = new SaveData();
    fresh.soundEnabled = false;
    // Loading the empty "rules" profile sets the defaults, overriding the soundEnabled value set
    // just before.
    fresh.load(app, "rules");
    assertTrue(fresh.soundEnabled && fresh.showIntro);
    assertTrue(fresh.armyUnlocked[1] && fresh.fieldUnlocked[1]);
    assertFalse(fresh.armyUnlocked[2] || fresh.fieldUnlocked[2] || fresh.fieldUnlocked[0]);
    assertEquals(1, fresh.selectedArmy);
    assertEquals(1, fresh.selectedField);

    SaveData s = new SaveData();
    s.soundEnabled = false;
    s.showIntro = false;
    int v = 1;
    for (String n : SAVED_INTS) {
      setInt(s, n, 100 + v++);
    }
    // A week value above 32 bits checks that scoreWeek survives as a long.
    s.scoreWeek = 1L << 40;
    s.armyUnlocked[4] = true;
    s.fieldUnlocked[8] = true;
    s.charges[0] = 3;
    s.charges[8] = 9;
    s.unlocksChanged = true;
    s.persist(app, "rules");
    // persist clears unlocksChanged.
    assertFalse(s.unlocksChanged);
    SaveData back = new SaveData();
    back.load(app, "rules");
    assertFalse(back.soundEnabled || back.showIntro);
    for (String n : SAVED_INTS) {
      // Each field is compared by name, so a failure names the field that was lost.
      assertEquals(n, GameHost.field(SaveData.class, s, n), GameHost.field(SaveData.class, back, n));
    }
    assertEquals(1L << 40, back.scoreWeek);
    assertArrayEquals(s.armyUnlocked, back.armyUnlocked);
    assertArrayEquals(s.fieldUnlocked, back.fieldUnlocked);
    assertArrayEquals(s.charges, back.charges);
  }

  // ---- helpers

  /** A classic game in play, its threads stopped so the test runs the frames; nothing spawns. */
  private Soldier[] quietClassicGame() throws Exception {
    host = new GameHost();
    host.reach(1, 15000);
    host.waitFor(() -> host.dialog() != null, 1500);
    host.pressDialog();
    host.tap(60, 235); // Play
    host.tap(60, 235); // Classic
    host.reach(2, 15000);
    // The host is stopped once play has begun, so frames advance only through onStateTwo, drawing
    // onto host.screen.
    host.stop();
    ArcadeCanvas.canvas = new Canvas(host.screen);
    myCanvas.actorCount = 0;
    // Timers pushed 1 << 28 frames away keep enemies, crates, pickups and speed-ups from coming
    // and the target from being met during a test.
    for (String n : new String[] {"enemyTimer", "crateTimer", "pickupTimer", "speedTimer",
        "targetStrength"}) {
      set(n, 1 << 28);
    }
    set("enemyCount", 1);
    set("bannerTimer", 0);
    set("weatherType", 0);
    TileMap map = (TileMap) get("map");
    // Clears columns 1 to width - 2 and rows 2 to the bottom, leaving the outer columns and the
    // top two rows as they were.
    for (int x = 1; x < map.width - 1; x++) {
      for (int y = 2; y < map.height; y++) {
        map.setTile(x, y, 0);
      }
    }
    return (Soldier[]) get("units");
  }

  /** Three units heading right from the given cell, 4 pixels a frame, and no recruits. */
  private static void column(Soldier[] units, int cellX, int cellY) throws Exception {
    for (int i = 0; i < 3; i++) {
      units[i] = new Soldier();
      // Cells counted back from the leader: cellX 8 gives x 192, 168 and 144; only the first is
      // spawned as leader.
      units[i].spawn((cellX - i) * 24, cellY * 24, i == 0);
      units[i].speed = 4;
    }
    set("unitCount", 3);
    set("maxUnits", 3);
  }

  private static int[] cells(Soldier[] units) {
    return new int[] {units[0].x, units[0].y, units[1].x, units[1].y, units[2].x, units[2].y};
  }

  private static Soldier leader(int cellX, int cellY, int speed) {
    Soldier s = new Soldier();
    s.spawn(cellX * 24, cellY * 24, true);
    s.speed = speed;
    return s;
  }

  private static boolean diesStepping(TileMap map, Soldier s) {
    s.update(map, new LinkedList(), true, new SaveData());
    return s.dead;
  }

  /** A leader with the given health that has just stepped off the given cell. */
  private static Soldier touching(TileMap map, int cellX, int cellY, int health) {
    // At speed 24 one update moves a whole cell, so the leader leaves cellX,cellY behind; the
    // health is set afterwards.
    Soldier s = leader(cellX, cellY, 24);
    s.update(map, new LinkedList(), true, new SaveData());
    s.health = health;
    return s;
  }

  /** A landed kind-2 enemy of the given variant. */
  private static Creature enemy(int cellX, int cellY, int variant) {
    myCanvas.spawnActor(2, cellX * 24, cellY * 24, 7, variant);
    Creature c = myCanvas.actors[myCanvas.actorCount - 1];
    // posY equal to targetY with phase 1 counts as already landed.
    c.posY = c.targetY;
    c.phase = 1;
    return c;
  }

  /** The pools as onFadeComplete makes them, for tests that run without a game. */
  private static void freshPools() throws Exception {
    Bullet[] shots = new Bullet[512];
    for (int i = 0; i < shots.length; i++) {
      shots[i] = new Bullet();
    }
    set("effectPool", shots);
    set("effectPoolCount", 0);
    myCanvas.actors = new Creature[256];
    for (int i = 0; i < 256; i++) {
      myCanvas.actors[i] = new Creature();
    }
    myCanvas.actorCount = 0;
    myCanvas.gameMode = 0;
    // random is a private static field of ArcadeCanvas, reseeded here.
    Field random = ArcadeCanvas.class.getDeclaredField("random");
    random.setAccessible(true);
    random.set(null, new Random(7));
  }

  private static void setInt(Object o, String name, int v) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.set(o, v);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void set(String name, Object v) throws Exception {
    Field f = myCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, v);
  }

  private static Object get(String name) {
    return GameHost.field(myCanvas.class, null, name);
  }
}
