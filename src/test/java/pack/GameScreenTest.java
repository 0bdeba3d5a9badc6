/*
 * Checks the title menu, help page, stage 1 play, pickups, damage, game over with continues,
 * pause, the way back to the title and box collision, all against the one GameScreen that
 * Phone.start hands out. Tests read and write game state through public fields or through Phone's
 * reflective get, getInt and set. They check what is drawn by painting into a black 128x96 image
 * and sampling it with rgb and count. The game moves on its own loop, so the tests poll with
 * waitFor or sleep. Most tests begin with Phone.title or Phone.newGame, which back out of help,
 * game over or play to menu slot 0.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pack.Phone.command;
import static pack.Phone.count;
import static pack.Phone.get;
import static pack.Phone.getInt;
import static pack.Phone.key;
import static pack.Phone.paint;
import static pack.Phone.rgb;
import static pack.Phone.screen;
import static pack.Phone.set;
import static pack.Phone.waitFor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the title menu and of stage 1, on one running MIDlet. The player's shots start once
 * per MIDlet, so fire runs before the tests that only use them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {

  /**
   * Phone.rgb masks off alpha, so these are plain 24-bit colours.
   */
  static final int TITLE_BG = 0x285a8c, TITLE_SEL = 0xfac800, RED = 0xff0000, WHITE = 0xffffff;
  static final int PLAYER = 0x00c8ff, PLAYER_SPREAD = 0x00ffa0, HEALTH = 0x6699cc;

  /**
   * Phone.start launches the MIDlet only while its screen is null. Otherwise it returns the one
   * already running.
   */
  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start();
  }

  @Test
  public void a1_startShowsLogoThenSplashTitleThenTheMenu() throws Exception {
    // Phone.start sampled these at the centre pixel in splash phases 1 and 2. menuAfter is the
    // time in milliseconds from launch until the GameScreen became current.
    assertEquals(0xe6e6e6, Phone.splashLogo);
    assertEquals(0xc8a028, Phone.splashTitle);
    assertTrue("menu after " + Phone.menuAfter, Phone.menuAfter > 1500 && Phone.menuAfter < 8000);
    Phone.title();
    Image image = paint();
    assertEquals(TITLE_BG, rgb(image, 5, 5));
    assertEquals(TITLE_SEL, rgb(image, 30, 80));
    assertEquals(RED, rgb(image, 16, 80));
    // The title shows exactly these two commands, read from Displayable's private list by
    // Phone.commands.
    assertTrue(Phone.commands().contains(get(screen, "exitCommand")));
    assertTrue(Phone.commands().contains(get(screen, "okCommand")));
    assertEquals(2, Phone.commands().size());
  }

  @Test
  public void a2_leftAndRightMoveTheMenuSelection() throws Exception {
    Phone.title();
    // From slot 0, one LEFT gives slot 1 with the cursor at x 77. Slot 0 sits at x 17, and both
    // LEFT and RIGHT wrap between the two slots, as the following steps show.
    key(screen.getKeyCode(Canvas.LEFT));
    assertEquals(1, getInt("menuIndex"));
    assertEquals(77, getInt("cursorX"));
    Image image = paint();
    assertEquals(RED, rgb(image, 75, 80));
    assertEquals(TITLE_SEL, rgb(image, 90, 80));
    key(screen.getKeyCode(Canvas.LEFT));
    assertEquals(0, getInt("menuIndex"));
    assertEquals(17, getInt("cursorX"));
    key(screen.getKeyCode(Canvas.RIGHT));
    assertEquals(77, getInt("cursorX"));
    key(screen.getKeyCode(Canvas.RIGHT));
    assertEquals(17, getInt("cursorX"));
    assertEquals(RED, rgb(paint(), 16, 80));
  }

  @Test
  public void a3_okOnHelpShowsHelpAndBackReturnsToSlotZero() throws Exception {
    Phone.title();
    key(screen.getKeyCode(Canvas.LEFT));
    // OK on slot 1 opens help, not a game.
    command("okCommand");
    assertTrue((Boolean) get(screen, "helpShown"));
    Image image = paint();
    assertEquals(WHITE, rgb(image, 127, 95));
    // The base fill is black, so over 100 black pixels and no title blue means help covers the
    // whole menu.
    assertTrue(count(image, 0, 0, 0, 128, 96) > 100);
    assertEquals(0, count(image, TITLE_BG, 0, 0, 128, 96));
    assertTrue(Phone.commands().contains(get(screen, "backCommand")));
    // Back from help always lands on slot 0 at x 17, whichever slot was chosen.
    command("backCommand");
    assertFalse((Boolean) get(screen, "helpShown"));
    assertEquals(0, getInt("menuIndex"));
    assertEquals(17, getInt("cursorX"));
    assertEquals(TITLE_BG, rgb(paint(), 5, 5));
    assertTrue(Phone.commands().contains(get(screen, "okCommand")));
  }

  @Test
  public void a4_okStartsStageOneAndTheWorldScrolls() throws Exception {
    Phone.newGame();
    assertEquals(0, screen.score);
    assertEquals(40, screen.healthA);
    assertEquals(1, getInt("stage"));
    // The snapshot shows the world scrolls left: the bar, enemy1 and the power pickup all move to
    // smaller x.
    int bg = getInt("bgX1"), bar = screen.barAX, enemy = screen.enemy1X, power = screen.powerX;
    assertTrue(waitFor(() -> getInt("bgX1") != bg && screen.barAX < bar
        && screen.enemy1X < enemy && screen.powerX < power, 2000));
    // enemy1 fires when it reaches the right edge, and its shot flies left
    assertTrue(waitFor(() -> screen.shotABOn, 3000));
    int shot = getInt("shotAX");
    assertTrue(waitFor(() -> getInt("shotAX") < shot, 2000));
    // The stage 1 background must fill over 6000 of the 12288 pixels.
    assertTrue(count(paint(), 0x141e46, 0, 0, 128, 96) > 6000);
  }

  @Test
  public void b1_heldDirectionFliesFivePixelsAStepInsideTheScreen() throws Exception {
    Phone.newGame();
    int right = screen.getKeyCode(Canvas.RIGHT);
    // Held without release, each game step moves the player 5 px: x goes 0, 5, and on up to the
    // right limit of 108. The 400 ms sleep then shows it does not pass that limit.
    screen.keyPressed(right);
    assertTrue(waitFor(() -> getInt("playerX") != 0, 2000));
    assertEquals(5, getInt("playerX"));
    assertTrue(waitFor(() -> getInt("playerX") == 108, 8000));
    Thread.sleep(400);
    assertEquals(108, getInt("playerX"));
    screen.keyReleased(right);
    // Down from y 40 gives 45. Two 400 ms samples after release show movement has stopped.
    screen.keyPressed(Canvas.KEY_NUM8);
    assertTrue(waitFor(() -> getInt("playerY") != 40, 2000));
    assertEquals(45, getInt("playerY"));
    screen.keyReleased(Canvas.KEY_NUM8);
    Thread.sleep(400);
    int y = getInt("playerY");
    Thread.sleep(400);
    assertEquals(y, getInt("playerY"));
  }

  @Test
  public void b2_fireDestroysEnemiesAndScores() throws Exception {
    Phone.newGame();
    int y = getInt("playerY");
    // The enemy is placed ahead of the player on its row, so a KEY_NUM5 shot meets it.
    screen.enemy1X = 100;
    screen.enemy1Y = y;
    key(Canvas.KEY_NUM5);
    assertTrue(waitFor(() -> screen.score > 0, 3000));
    // enemy1 scores 40 and enemy4 adds 20 (60 minus 40). A destroyed enemy is moved past the right
    // edge.
    assertEquals(40, screen.score);
    assertTrue(screen.enemy1X > 128);
    screen.enemy4X = 100;
    screen.enemy4Y = y;
    assertTrue(waitFor(() -> screen.score > 40, 3000));
    assertEquals(60, screen.score);
    assertTrue(getInt("hitFrames") >= 0);
    // the score is drawn top right
    assertTrue(count(paint(), WHITE, 75, 2, 30, 12) > 0);
  }

  @Test
  public void b3_pickupsGiveSpreadShotFullHealthAndTheSub() throws Exception {
    Phone.newGame();
    set(screen, "playerX", 40);
    // Ten paints about 30 ms apart never show more than one shot's 12 white pixels before the
    // power pickup.
    for (int i = 0; i < 10; i++) {
      assertTrue(count(paint(), WHITE, 0, 20, 128, 76) <= 12);
      Thread.sleep(30);
    }
    // The player sits at 40,40 after newGame and the set above, so the pickup placed there is
    // taken at once. It restores health to 40 and turns on the spread shot.
    screen.healthA = 10;
    screen.powerX = 40;
    screen.powerY = 40;
    assertTrue(waitFor(() -> screen.healthA == 40, 2000));
    assertTrue(screen.spreadShotOn);
    assertEquals(PLAYER_SPREAD, rgb(paint(), 45, 45));
    // one shot is 12 white pixels: the spread draws three
    assertTrue(waitFor(() -> count(paint(), WHITE, 0, 20, 128, 76) > 12, 1000));
    // The life pickup, taken the same way, brings the sub.
    screen.lifeX = 40;
    screen.lifeY = 40;
    assertTrue(waitFor(() -> screen.subOn, 2000));
    // the sub flies below and behind the player, and fires too
    assertEquals(PLAYER, rgb(paint(), 30, 60));
    int sub = getInt("subX");
    assertTrue(waitFor(() -> getInt("subX") != sub, 2000));
  }

  @Test
  public void c1_hitsCostHealthAndBelowZeroIsGameOver() throws Exception {
    Phone.newGame();
    set(screen, "shotAY", getInt("playerY") + 5);
    set(screen, "shotAX", getInt("playerX") + 18);
    // Shot A starts 18 px right of the player and flies left into it, costing 6 (40 to 34). The
    // bar after it costs 2 (34 to 32).
    assertTrue(waitFor(() -> screen.healthA < 40, 2000));
    assertEquals(34, screen.healthA);
    screen.barAY = getInt("playerY") + 5;
    screen.barAX = getInt("playerX") + 10;
    assertTrue(waitFor(() -> screen.healthA < 34, 2000));
    assertEquals(32, screen.healthA);
    // Row 12 draws one health-colour pixel per point of healthA.
    assertEquals(32, count(paint(), HEALTH, 0, 12, 128, 1));
    // At 0 health one more 6-point hit goes below zero, which ends the game.
    screen.healthA = 0;
    set(screen, "shotAY", getInt("playerY") + 5);
    set(screen, "shotAX", getInt("playerX") + 18);
    assertTrue(waitFor(() -> screen.gameOver, 2000));
    Image image = paint();
    assertEquals(0xffe600, rgb(image, 2, getInt("playerY") - 8));
    assertTrue(count(image, RED, 28, 48, 70, 14) > 20);
    assertTrue(Phone.commands().contains(get(screen, "okCommand")));
    // Scrolling stops on game over: bgX1 holds still for 400 ms.
    int bg = getInt("bgX1");
    Thread.sleep(400);
    assertEquals(bg, getInt("bgX1"));
  }

  @Test
  public void c2_okAfterGameOverContinuesTheRound() throws Exception {
    Phone.newGame();
    screen.score = 300;
    set(screen, "playerX", 60);
    set(screen, "boss2Hp", 7);
    // Health below zero is enough to end the game, without a hit.
    screen.healthA = -1;
    assertTrue(waitFor(() -> screen.gameOver, 2000));
    command("okCommand");
    assertFalse(screen.gameOver);
    // A continue refills both health values and puts the player back at 0,40. It keeps score and
    // stage and counts one continue.
    assertEquals(40, screen.healthA);
    assertEquals(40, getInt("healthB"));
    assertEquals(0, getInt("playerX"));
    assertEquals(40, getInt("playerY"));
    assertEquals(300, screen.score);
    assertEquals(1, getInt("stage"));
    assertEquals(1, getInt("continues"));
    // a continue brings boss 2 back with 120 HP, not the 500 of a new game
    assertEquals(120, getInt("boss2Hp"));
    int bg = getInt("bgX1");
    assertTrue(waitFor(() -> getInt("bgX1") != bg, 2000));
  }

  @Test
  public void c3_continuesStopAfterTheTenth() throws Exception {
    // Starting at 9, this game over still offers a continue, shown in red in the bottom 16 rows.
    Phone.newGame();
    set(screen, "continues", 9);
    screen.healthA = -1;
    assertTrue(waitFor(() -> screen.gameOver, 2000));
    assertTrue(count(paint(), RED, 0, 80, 128, 16) > 0);
    command("okCommand");
    assertEquals(10, getInt("continues"));
    assertEquals(40, screen.healthA);
    screen.healthA = -1;
    assertTrue(waitFor(() -> screen.gameOver, 2000));
    Image image = paint();
    assertTrue(count(image, RED, 28, 48, 70, 14) > 20);
    // After the tenth continue the bottom strip has no red. OK then changes nothing: continues
    // stays 10 and health stays -1.
    assertEquals(0, count(image, RED, 0, 80, 128, 16));
    command("okCommand");
    assertEquals(10, getInt("continues"));
    assertEquals(-1, screen.healthA);
    assertTrue(waitFor(() -> screen.gameOver, 2000));
  }

  @Test
  public void d1_starPausesAndResumes() throws Exception {
    Phone.newGame();
    // The wait lets the game run a while before the pause, so the snapshot below is taken of a
    // moving world.
    Thread.sleep(300);
    key(Canvas.KEY_STAR);
    assertTrue((Boolean) get(screen, "paused"));
    Thread.sleep(200);
    int bg = getInt("bgX1"), enemy = screen.enemy1X, bar = screen.barBX;
    int shotA = getInt("shotAX"), shotB = getInt("shotBX");
    screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
    // DOWN held 600 ms while paused moves nothing, the player included.
    Thread.sleep(600);
    screen.keyReleased(screen.getKeyCode(Canvas.DOWN));
    assertEquals(bg, getInt("bgX1"));
    assertEquals(enemy, screen.enemy1X);
    assertEquals(bar, screen.barBX);
    assertEquals(shotA, getInt("shotAX"));
    assertEquals(shotB, getInt("shotBX"));
    assertEquals(40, getInt("playerY"));
    // the pause text, drawn over the screen as it was
    assertTrue(count(paint(), 0, 20, 35, 100, 20) < 1990);
    key(Canvas.KEY_STAR);
    assertFalse((Boolean) get(screen, "paused"));
    assertTrue(waitFor(() -> getInt("bgX1") != bg && screen.enemy1X != enemy, 2000));
  }

  @Test
  public void d2_backReturnsToTheTitleAndOkStartsAFreshGame() throws Exception {
    Phone.newGame();
    screen.score = 500;
    screen.healthA = 20;
    set(screen, "continues", 4);
    set(screen, "boss2Hp", 120);
    // Back mid-game freezes the world on the title, as enemy1X holding still for 300 ms shows.
    command("backCommand");
    assertTrue((Boolean) get(screen, "inTitle"));
    assertEquals(TITLE_BG, rgb(paint(), 5, 5));
    int enemy = screen.enemy1X;
    Thread.sleep(300);
    assertEquals(enemy, screen.enemy1X);
    assertTrue(Phone.commands().contains(get(screen, "okCommand")));
    // OK from the title starts a fresh game. It resets score, health and continues and restores
    // boss 2 to 500 HP.
    command("okCommand");
    assertFalse((Boolean) get(screen, "inTitle"));
    assertEquals(0, screen.score);
    assertEquals(40, screen.healthA);
    assertEquals(0, getInt("continues"));
    assertEquals(500, getInt("boss2Hp"));
    assertEquals(1, getInt("stage"));
    assertTrue(Phone.commands().contains(get(screen, "backCommand")));
  }

  @Test
  public void e1_collidesCountsTouchingEdgesAndBoxesInsideEachOther() {
    // Arguments match the cases as first x, first y, second x, second y, then first w, h and
    // second w, h. Boxes whose edges share a coordinate (10+5 == 15) collide, one pixel apart (16)
    // do not, and a box inside another collides.
    assertTrue(screen.collides(10, 0, 15, 0, 5, 5, 5, 5));
    assertTrue(screen.collides(15, 0, 10, 0, 5, 5, 5, 5));
    assertTrue(screen.collides(0, 10, 0, 15, 5, 5, 5, 5));
    assertFalse(screen.collides(10, 0, 16, 0, 5, 5, 5, 5));
    assertFalse(screen.collides(0, 16, 0, 10, 5, 5, 5, 5));
    assertFalse(screen.collides(10, 0, 10, 30, 5, 5, 5, 5));
    assertTrue(screen.collides(12, 12, 10, 10, 2, 2, 10, 10));
    assertTrue(screen.collides(10, 10, 12, 12, 10, 10, 2, 2));
  }

  @Test
  public void e2_everyDirectionKeyStopsAtTheScreenEdge() throws Exception {
    Phone.newGame();
    // Each row is a key code, start x and y, then expected x and y. Starting 2 px from an edge,
    // one 5 px step clamps to 0, 108 or 78.
    int[][] cases = {
        {screen.getKeyCode(Canvas.LEFT), 2, 40, 0, 40},
        {screen.getKeyCode(Canvas.UP), 40, 2, 40, 0},
        {screen.getKeyCode(Canvas.RIGHT), 106, 40, 108, 40},
        {screen.getKeyCode(Canvas.DOWN), 40, 76, 40, 78},
        {Canvas.KEY_NUM4, 2, 40, 0, 40},
        {Canvas.KEY_NUM2, 40, 2, 40, 0},
        {Canvas.KEY_NUM6, 106, 40, 108, 40},
        {Canvas.KEY_NUM8, 40, 76, 40, 78}};
    for (int[] c : cases) {
      set(screen, "playerX", c[1]);
      set(screen, "playerY", c[2]);
      // handleKeys is called on the test thread with action and lastKey set, so each case takes
      // exactly one step without waiting on the game loop.
      screen.action = screen.getGameAction(c[0]);
      screen.lastKey = c[0];
      screen.handleKeys();
      assertEquals("x after key " + c[0], c[3], getInt("playerX"));
      assertEquals("y after key " + c[0], c[4], getInt("playerY"));
    }
  }
}
