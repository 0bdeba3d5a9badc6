/*
 * Plays a timed splash and then switches the MIDlet's display to a GameScreen menu. The
 * constructor builds a SplashCanvas and starts its Timer. On each tick RepaintTask raises the
 * canvas phase and asks for a repaint. paint shows the logo at phase 1 and the title at phase 2.
 * From phase 3 on, paint stops the timer and calls showMenu, which drops the splash references and
 * shows the menu.
 */
package pack;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet: shows a timed splash sequence, then switches to the menu screen.
 */
public class GUNDAMX1 extends MIDlet {
    /**
     * The constructor sets this to the most recently created MIDlet, which gives other code a
     * static handle to it.
     */
    public static GUNDAMX1 instance;

    boolean switching = false;
    Display display;


    private SplashCanvas splashScreen;
    private GameScreen menuScreen;

    boolean paused = false;

    public GUNDAMX1() {
        instance = this;
        display = Display.getDisplay(this);
        splashScreen = new SplashCanvas(this, display);
        // The first tick runs at once, so with one-second ticks the logo shows at about 0s, the
        // title at about 1s and the menu at about 2s.
        splashScreen.startTimer();
    }

    public void showMenu() {
        switching = true;
        if (splashScreen.titleImage != null) {
            splashScreen.titleImage = null;
        }
        if (splashScreen.logoImage != null) {
            splashScreen.logoImage = null;
        }
        if (splashScreen != null) {
            splashScreen = null;
        }
        // Requests collection after the splash images are released, before the menu screen is
        // built.
        System.gc();
        menuScreen = new GameScreen(this);
        display.setCurrent(menuScreen);
        switching = true;
    }

    public void startApp() {
        display.setCurrent(splashScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (splashScreen != null) {
            // Stops the splash ticks, but only while the splash screen is still referenced.
            splashScreen.timer.cancel();
        }
    }

    public void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    static class RepaintTask extends TimerTask {
        private final GUNDAMX1 game;

        RepaintTask(GUNDAMX1 game) {
            this.game = game;
        }

        public void run() {
            game.splashScreen.phase++;
            game.splashScreen.repaint();
        }
    }

    static class SplashCanvas extends Canvas {
        private final GUNDAMX1 game;
        /**
         * Volatile because the timer thread writes it and paint reads it on the UI side.
         */
        public volatile int phase;
        Display display;
        Displayable screen;

        int frameDelay;
        Timer timer;

        Image titleImage;
        Image logoImage;

        public SplashCanvas(GUNDAMX1 game, Display display) {
            this.game = game;
            phase = 0;
            titleImage = null;
            logoImage = null;
            this.display = display;
            try {
                titleImage = Image.createImage("/pack/lgjm.png");
                logoImage = Image.createImage("/pack/mlogo.png");
            } catch (Exception e) {
            }

            timer = new Timer();
            this.display.setCurrent(this);
            // Read only when startTimer schedules, so setFrameDelay affects only later startTimer
            // calls.
            frameDelay = 1000;
        }

        /**
         * Phase 0 draws nothing.
         */
        public void paint(Graphics g) {
            // Phase advances once per timer tick: logo, title, then the menu.
            if (phase == 1) {
                g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (phase == 2) {
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (phase >= 3) {
                // Cancelled before switching so that no more ticks repaint the splash.
                timer.cancel();
                game.showMenu();
            }
        }

        public void startTimer() {
            timer.schedule(new RepaintTask(game), 0, frameDelay);
        }

        public void setFrameDelay(int delay) {
            frameDelay = delay;
        }

        public void release() {
        }
    }

}
