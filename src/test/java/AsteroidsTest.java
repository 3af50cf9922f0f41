/*
 * Exercises the game end to end by booting the MIDlet, taking its game screen, pressing and
 * releasing keys through the screen's own key handlers, and polling its fields until a condition
 * holds or 20 seconds pass. Timing rests on gs.startt, which frames() reads as growing by 50 per
 * frame, so waits are counted in frames rather than fixed sleeps. startGame() leaves a playing
 * ship with the first rock parked in a corner, and most gameplay tests build on it. The last tests
 * call the fixed-point tables, rounding and polygon test directly.
 */
import static org.junit.Assert.*;

import java.util.function.IntSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Each test starts the MIDlet in MicroEmulator, with no window, and plays it through its keys.
public class AsteroidsTest {

  /**
   * Like a boolean supplier but allowed to throw, so a condition can itself call frames() or
   * await().
   */
  interface Cond { boolean ok() throws Exception; }

  Asteroids midlet;
  Gamescreen gs;

  @Before
  public void start() throws Exception {
    // The system class loader lets the cast below and the field reads use the same Asteroids and
    // Gamescreen classes this test was compiled against.
    Headless.main(new String[] {"--usesystemclassloader", "Asteroids"});
    midlet = (Asteroids) MIDletBridge.getCurrentMIDlet();
    // The screen is made after the MIDlet starts, so it is polled for rather than read at once.
    await("screen made", () -> midlet.gamescreen != null);
    gs = midlet.gamescreen;
  }

  @After
  public void stop() {
    // A test that exits the game has already replaced the current MIDlet, so only a MIDlet still
    // running is killed.
    if(MIDletBridge.getCurrentMIDlet() == midlet)
      midlet.kill();
  }

  /**
   * The condition is checked before the deadline, so one already true returns at once; otherwise
   * it is polled every 5 ms.
   */
  static void await(String what, Cond cond) throws Exception {
    for(long end = System.currentTimeMillis() + 20000 ; !cond.ok() ; Thread.sleep(5))
      assertTrue(what, System.currentTimeMillis() < end);
  }

  /**
   * For n=2 this waits until startt has grown by at least 100 from its value now.
   */
  void frames(int n) throws Exception {
    long t = gs.startt;
    await("frames", () -> gs.startt >= t + 50 * n);
  }

  /**
   * The key stays down for as long as the condition takes, which is how tests express a held key.
   */
  void hold(int action, Cond until) throws Exception {
    gs.keyPressed(gs.getKeyCode(action));
    await("key " + action, until);
    gs.keyReleased(gs.getKeyCode(action));
  }

  int turn(int action) throws Exception {
    int d = gs.ship.degree;
    hold(action, () -> gs.ship.degree != d);
    // Adding 360 keeps the result from 0 to 359, so a turn from 0 to 342 gives 342 and steering
    // reads that as 18 to the left.
    return (gs.ship.degree - d + 360) % 360;
  }

  /**
   * The game thread may move the sprite between the write and the check, so the position is
   * written again until it holds after two frames.
   */
  void place(Sprite s, int x, int y) throws Exception {
    s.dirx = s.diry = 0;
    await("placed", () -> { s.spx = x; s.spy = y; frames(2); return s.spx == x && s.spy == y; });
  }

  // the rock stays in the top left corner, off the ship's lines through the middle
  void startGame() throws Exception {
    hold(Canvas.FIRE, () -> gs.state == 1);
    place(gs.rock[0], 20, 20);
    await("ship after the banner", () -> gs.ship.active);
  }

  /**
   * Counts rocks over the whole array, since split pieces land in other slots.
   */
  int activeRocks() {
    int n = 0;
    for(int r=0 ; r<gs.rock.length ; r++)
      if(gs.rock[r].active) n++;
    return n;
  }

  int pixel(int x, int y) {
    int[] rgb = new int[1];
    gs.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masking drops alpha so colours compare as plain RGB.
    return rgb[0] & 0xFFFFFF;
  }

  void crosses(int degree, IntSupplier pos) throws Exception {
    gs.ship.degree = degree;
    // The sign of cos plus sin picks the direction: 90 gives 0+256, rising, while 180 and 270 give
    // -256, falling.
    boolean up = MathStuff.cost[degree] + MathStuff.sint[degree] > 0;
    await("reaches the edge", () -> up ? pos.getAsInt() > 165 : pos.getAsInt() < 10);
    await("comes in at the other", () -> up ? pos.getAsInt() < 10 : pos.getAsInt() > 165);
  }

  @Test
  public void startsOnTheTitle() throws Exception {
    assertTrue(gs.loaded);
    await("title runs", () -> gs.counter > 3);
    assertEquals(0, gs.state);
  }

  @Test
  public void upSwitchesStartAndExitOncePerPress() throws Exception {
    // Each press must move which by one, although the key is held for more than three counter
    // ticks.
    for(int i=1 ; i<=2 ; i++) {
      int which = gs.which, counter = gs.counter;
      hold(Canvas.UP, () -> gs.counter > counter + 3);
      assertEquals(which + 1, gs.which);
    }
  }

  @Test
  public void fireOnStartBeginsWaveOne() throws Exception {
    hold(Canvas.FIRE, () -> gs.state == 1);
    frames(2);
    assertEquals(1, gs.wave);
    assertEquals(3, gs.lives);
    assertEquals(0, gs.score);
    assertEquals(1, activeRocks());
    assertFalse(gs.ship.active);
    await("ship after the banner", () -> gs.ship.active);
    frames(2);
    assertFalse(gs.drawwave);
    assertTrue(gs.imortal);
    await("ship grey", () -> gs.ship.color == 0xFF808080);
    await("ship white", () -> gs.ship.color == 0xFFFFFFFF);
    await("ship can be hit", () -> !gs.imortal);
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertSame(gs, midlet.gamescreen);
  }

  @Test
  public void steering() throws Exception {
    startGame();
    hold(Canvas.UP, () -> gs.ship.acc == 3);
    crosses(0, () -> gs.ship.spx);
    // At heading 0 only x changes, so y stays at the middle row 88.
    assertEquals(88, gs.ship.spy);
    hold(Canvas.DOWN, () -> gs.ship.acc == 0);
    int x = gs.ship.spx;
    frames(3);
    assertEquals(x, gs.ship.spx);
    int left = 360 - turn(Canvas.LEFT);
    // A held key turns in steps of 18 degrees, by at most 90 before the change is seen.
    assertTrue(left + "", left % 18 == 0 && left <= 90);
    int right = turn(Canvas.RIGHT);
    assertTrue(right + "", right % 18 == 0 && right <= 90);
  }

  @Test
  public void firePhotonsFromTheNose() throws Exception {
    startGame();
    hold(Canvas.FIRE, () -> gs.photon[1].active);
    int second = gs.photon[1].lifespan;
    // A gap of at least 12 in lifespan shows shots are spaced while fire is held.
    assertTrue(gs.photon[0].lifespan - second >= 12);
    Photon p = gs.photon[0];
    // 1280 in 8.8 fixed point is 5 pixels per frame along x at heading 0.
    assertEquals(1280, p.dirx);
    assertEquals(0, p.diry);
    assertEquals(88, p.sy);
    await("photon dies", () -> !p.active);
    assertTrue(p.lifespan > 50);
  }

  @Test
  public void hitRockSplitsScoresAndExplodes() throws Exception {
    startGame();
    // At x 140, y 88 the rock sits on the ship's firing line.
    place(gs.rock[0], 140, 88);
    hold(Canvas.FIRE, () -> gs.score == 50);
    assertFalse(gs.rock[0].active);
    assertEquals(2, activeRocks());
    for(int k=1 ; k<=2 ; k++) {
      assertEquals(17, gs.rock[k].size);
      assertEquals(2, gs.rock[k].hit);
      assertEquals(100, gs.rock[k].score);
    }
    await("explosion", () -> gs.particle[0].active);
    await("explosion ends", () -> !gs.particle[0].active);
  }

  @Test
  public void rockSplitsIntoFreeSlotsBelowThePhotons() throws Exception {
    startGame();
    place(gs.rock[0], 140, 88);
    Photon p = gs.photon[6];
    // A still photon in a high slot, parked on the rock, must still cause the hit and the split.
    p.spx = 140 << 8; p.spy = 88 << 8; p.sx = 140; p.sy = 88;
    p.dirx = p.diry = p.lifespan = 0;
    p.active = true;
    await("hit", () -> gs.score == 50);
    assertFalse(gs.rock[0].active);
    assertEquals(2, activeRocks());
  }

  @Test
  public void rockMeetingTheShipBlowsItUp() throws Exception {
    startGame();
    place(gs.rock[0], 88, 88);
    assertTrue(gs.imortal && gs.ship.active);
    await("ship blown up", () -> !gs.ship.active);
    assertTrue(gs.shipblow[0].active);
    await("ship back", () -> gs.ship.active);
    frames(2);
    assertFalse(gs.shipblow[0].active);
    // Losing the ship costs one of three lives and brings it back to the middle, 88 by 88.
    assertEquals(2, gs.lives);
    assertEquals(88, gs.ship.spx);
    assertEquals(88, gs.ship.spy);
  }

  @Test
  public void clearedWaveBringsTheNext() throws Exception {
    startGame();
    // With hit set to 1 the one shot clears wave 1.
    gs.rock[0].hit = 1;
    place(gs.rock[0], 140, 88);
    hold(Canvas.FIRE, () -> gs.score == 50);
    await("wave 2, two rocks", () -> gs.wave == 2 && activeRocks() == 2);
    await("ship after the banner", () -> gs.ship.active);
    // With rocks at 4, the next wave wraps to a single rock.
    gs.rocks = 4;
    for(int r=0 ; r<gs.rock.length ; r++)
      gs.rock[r].active = false;
    await("wave after four, one rock", () -> gs.wave == 3 && activeRocks() == 1);
    assertEquals(1, gs.rocks);
  }

  @Test
  public void gameOverReturnsToTheTitle() throws Exception {
    startGame();
    // With no lives left, the coming collision ends the game.
    gs.lives = 0;
    place(gs.rock[0], 88, 88);
    await("game over", () -> gs.gameover);
    await("title", () -> gs.state == 0);
  }

  @Test
  public void fireOnExitEndsTheMidlet() throws Exception {
    // Kept before exit, since the loop thread must be checked after the MIDlet is gone.
    Thread loop = gs.thread;
    hold(Canvas.UP, () -> gs.which == 2);
    hold(Canvas.FIRE, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    await("loop ends", () -> !loop.isAlive());
  }

  @Test
  public void livesScoreAndWaveShown() throws Exception {
    int h = gs.height;
    hold(Canvas.FIRE, () -> gs.state == 1);
    await("wave 1 banner", () -> pixel(65, 103) == 0x808080 && pixel(88, 103) == 0x808080 && pixel(92, 103) == 0);
    await("3 lives", () -> pixel(26, h - 9) == 0xFFFFFF && pixel(27, h - 9) == 0);
    gs.score = 150;
    await("score 150", () -> pixel(110, h - 6) == 0x808080 && pixel(143, h - 6) == 0x808080 && pixel(144, h - 6) == 0);
  }

  @Test
  public void shipWrapsAtEveryEdge() throws Exception {
    startGame();
    hold(Canvas.UP, () -> gs.ship.acc == 3);
    crosses(180, () -> gs.ship.spx);
    crosses(270, () -> gs.ship.spy);
    crosses(90, () -> gs.ship.spy);
  }

  @Test
  public void fixedPointTablesAndRound() {
    int[] degrees = {0, 30, 60, 90, 180, 270, 360};
    int[] cos = {256, 222, 128, 0, -256, 0, 256};
    int[] sin = {0, 128, 222, 256, 0, -256, 0};
    for(int i=0 ; i<degrees.length ; i++) {
      assertEquals("cos " + degrees[i], cos[i], MathStuff.cost[degrees[i]]);
      assertEquals("sin " + degrees[i], sin[i], MathStuff.sint[degrees[i]]);
    }
    assertEquals(1, MathStuff.round(128));
    assertEquals(0, MathStuff.round(127));
    // The arithmetic shift rounds toward minus infinity: (-129+128)>>8 is -1.
    assertEquals(-1, MathStuff.round(-129));
    // 23592960/768 is 30720, and (30720+128)>>8 is 120.
    assertEquals(120, MathStuff.round(23592960 / (3 << 8)));
    boolean[] seen = new boolean[3];
    for(int i=0 ; i<300 ; i++)
      seen[MathStuff.rand(3)] = true;
    assertTrue(seen[0] && seen[1] && seen[2]);
  }

  @Test
  public void inpolyCountsCrossings() {
    // A 10 by 10 square with a V notch cut from the bottom edge up to (5,5); (5,8) falls in the
    // notch, and of the edge points only the left one, (0,5), counts as inside.
    int[] xs = {0, 10, 10, 5, 0}, ys = {0, 0, 10, 5, 10};
    assertTrue(gs.inpoly(xs, ys, 2, 2, 5));
    assertTrue(gs.inpoly(xs, ys, 0, 5, 5));
    assertFalse(gs.inpoly(xs, ys, 10, 5, 5));
    assertFalse(gs.inpoly(xs, ys, 5, 8, 5));
    assertFalse(gs.inpoly(xs, ys, 12, 2, 5));
    assertFalse(gs.inpoly(xs, ys, 2, -1, 5));
  }
}
