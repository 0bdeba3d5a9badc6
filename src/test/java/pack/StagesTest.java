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

import org.junit.Test;

/**
 * Plays through the four stages on a MIDlet of its own: stage 3 frees the title images.
 */
public class StagesTest {

  @Test
  public void beatingEachBossFliesThePlayerOnToTheNextStage() throws Exception {
    Phone.start();
    Phone.newGame();
    bossAppearsOver(1500, "boss1Active", "boss1Hp");
    nextStage(2, "boss1Hp");
    int plane = getInt("plane5X");
    assertTrue(waitFor(() -> getInt("plane5X") < plane, 2000));
    // plane7's shot flies on while shot B is off the screen
    set(screen, "shotBX", -50);
    set(screen, "shotEX", 60);
    assertTrue(waitFor(() -> getInt("shotEX") < 50, 3000));
    bossAppearsOver(3500, "boss2Active", "boss2Hp");
    nextStage(3, "boss2Hp");
    assertTrue(waitFor(() -> get(screen, "bgStage3") != null && get(screen, "boss3Img") != null,
        2000));
    assertTrue(count(paint(), 0x3c143c, 0, 0, 128, 96) > 6000);
    shotHurts("shotAX", "shotAY", "healthA");
    bossAppearsOver(6000, "boss3Active", "boss3Hp");
    nextStage(4, "boss3Hp");
    assertTrue(waitFor(() -> get(screen, "bgStage4") != null && get(screen, "boss4Img") != null,
        2000));
    assertTrue(count(paint(), 0x143c28, 0, 0, 128, 96) > 6000);
    shotHurts("bulletAX", "bulletAY", "healthB");
    bossAppearsOver(8500, "boss4Active", "boss4Hp");
    // back to the title and a fresh game, with the images stages 3 and 4 freed
    command("backCommand");
    assertEquals(GameScreenTest.TITLE_BG, rgb(paint(), 5, 5));
    command("okCommand");
    assertEquals(1, getInt("stage"));
    assertTrue(get(screen, "bgStage2") != null);
    paint();
    screen.enemy1X = 100;
    screen.enemy1Y = getInt("playerY");
    key(Canvas.KEY_NUM5);
    assertTrue(waitFor(() -> screen.score > 0, 3000));
    assertEquals(40, screen.score);
  }

  /** The boss comes once the score is over its threshold, with a bar as wide as its HP. */
  private static void bossAppearsOver(int threshold, String active, String hp) throws Exception {
    screen.score = threshold;
    paint();
    assertFalse(active + " at " + threshold, (Boolean) get(screen, active));
    screen.score = threshold + 1;
    set(screen, hp, 50);
    Image image = paint();
    assertTrue(active + " over " + threshold, (Boolean) get(screen, active));
    assertEquals(50, count(image, 0xff0000, 0, 91, 128, 1));
  }

  /** An enemy shot on the player costs 6 health in this stage too. */
  private static void shotHurts(String x, String y, String health) throws Exception {
    set(screen, health, 40);
    set(screen, y, getInt("playerY") + 5);
    set(screen, x, getInt("playerX") + 5);
    assertTrue(health, waitFor(() -> getInt(health) < 40, 2000));
    assertEquals(34, getInt(health));
  }

  private static void nextStage(int stage, String hp) throws Exception {
    set(screen, hp, -1);
    assertTrue("stage " + stage, waitFor(() -> {
      // the player dodges nothing here, so the test keeps it alive
      screen.healthA = 40;
      set(screen, "healthB", 40);
      return getInt("stage") == stage;
    }, 15000));
    assertTrue(waitFor(() -> getInt("playerX") == 0, 2000));
  }
}
