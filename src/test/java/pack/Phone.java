package pack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator without a window, as the phone does, and drives
 * its GameScreen with keys and commands.
 */
final class Phone {

  static GUNDAMX1 midlet;
  static GameScreen screen;
  // What the splash painted in its logo and title phases, and when the menu came.
  static int splashLogo = -1, splashTitle = -1;
  static long menuAfter;

  private Phone() {
  }

  static synchronized GameScreen start() throws Exception {
    if (screen != null) {
      return screen;
    }
    long start = System.currentTimeMillis();
    Headless.main(new String[] {"--appclassloader", "system", "pack.GUNDAMX1"});
    midlet = GUNDAMX1.instance;
    Display display = Display.getDisplay(midlet);
    int phaseSeen = 0;
    while (!(display.getCurrent() instanceof GameScreen)) {
      if (System.currentTimeMillis() - start > 20000) {
        throw new AssertionError("the splash never reached the menu");
      }
      GUNDAMX1.SplashCanvas splash = (GUNDAMX1.SplashCanvas) get(midlet, "splashScreen");
      int phase = splash == null ? 0 : splash.phase;
      // Painted at once on a new phase, a whole tick before phase 3 would open the menu.
      if (phase > phaseSeen && phase <= 2) {
        phaseSeen = phase;
        Image image = Image.createImage(128, 96);
        splash.paint(image.getGraphics());
        if (phase == 1) {
          splashLogo = rgb(image, 64, 48);
        } else {
          splashTitle = rgb(image, 64, 48);
        }
      }
      Thread.sleep(5);
    }
    menuAfter = System.currentTimeMillis() - start;
    screen = (GameScreen) display.getCurrent();
    // A player looks at the title a while, long enough for the game's loops to be compiled.
    Thread.sleep(3000);
    return screen;
  }

  /** Back on the title menu with slot 0 selected, from wherever the last test left the game. */
  static void title() throws Exception {
    if (screen.gameOver) {
      screen.healthA = 40;
      set(screen, "healthB", 40);
      screen.gameOver = false;
    }
    if (!(Boolean) get(screen, "inTitle") || (Boolean) get(screen, "helpShown")) {
      command("backCommand");
    }
    if ((Integer) get(screen, "menuIndex") != 0) {
      key(screen.getKeyCode(GameScreen.RIGHT));
    }
  }

  static void newGame() throws Exception {
    title();
    command("okCommand");
  }

  /** On the phone's event thread, one at a time with its paints, as MIDP delivers commands. */
  static void command(String name) throws Exception {
    Command command = (Command) get(screen, name);
    serially(() -> screen.commandAction(command, screen));
  }

  static void serially(Runnable task) {
    CountDownLatch done = new CountDownLatch(1);
    RuntimeException[] thrown = new RuntimeException[1];
    Display.getDisplay(midlet).callSerially(() -> {
      try {
        task.run();
      } catch (RuntimeException e) {
        thrown[0] = e;
      } finally {
        done.countDown();
      }
    });
    try {
      if (!done.await(5, TimeUnit.SECONDS)) {
        throw new AssertionError("the phone's event thread is stuck");
      }
      if (thrown[0] != null) {
        throw thrown[0];
      }
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** The commands the screen shows now, read from MicroEmulator's Displayable. */
  static Vector commands() throws Exception {
    Method method = Displayable.class.getDeclaredMethod("getCommands");
    method.setAccessible(true);
    return (Vector) method.invoke(screen);
  }

  /** A short press, long enough for the key poller to see it. */
  static void key(int keyCode) throws InterruptedException {
    screen.keyPressed(keyCode);
    Thread.sleep(100);
    screen.keyReleased(keyCode);
  }

  /** What paint draws on a black 128x96 screen. */
  static Image paint() {
    Image image = Image.createImage(128, 96);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 128, 96);
    serially(() -> screen.paint(g));
    return image;
  }

  static int rgb(Image image, int x, int y) {
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    return pixel[0] & 0xffffff;
  }

  static int count(Image image, int colour, int x, int y, int w, int h) {
    int n = 0;
    for (int i = x; i < x + w; i++) {
      for (int j = y; j < y + h; j++) {
        if (rgb(image, i, j) == colour) {
          n++;
        }
      }
    }
    return n;
  }

  static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      Thread.sleep(10);
    }
    return true;
  }

  static int getInt(String name) {
    return (Integer) get(screen, name);
  }

  static Object get(Object owner, String name) {
    try {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object owner, String name, Object value) {
    try {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
