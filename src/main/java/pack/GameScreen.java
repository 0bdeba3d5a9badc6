/*
 * Runs a side-scrolling shooter on a canvas of 128 by 96 pixels. It goes from a title menu through
 * four stages in two layouts: stages 1 and 3 share one set of enemies and stages 2 and 4 share
 * another. A game thread started by the constructor scrolls the backgrounds, moves enemies and the
 * boss, and advances stages. paint draws each frame and also does every hit test, scoring and
 * health change. Five TimerTask classes loop forever, each on its own Timer, and four of them move
 * shots and held-key movement by writing GameScreen's fields directly; commands switch between
 * title, help, play and continue.
 */
package pack;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the drawing surface, the Runnable behind the game thread and the listener for its own
 * commands, so all three roles and the timer tasks work on one shared set of fields.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener {

  // constants
  int screenW = 128, screenH = 96;
  boolean spareFlag = false;

  /**
   * Off-screen image, created only when the device does not double buffer. paint then draws into
   * it and copies it to the screen at the end; otherwise it stays null and paint draws straight to
   * the screen.
   */
  Image backBuffer;

  // game logic
  boolean resetFlag = false;
  /**
   * Volatile because the game thread and the timer threads poll it while key and command callbacks
   * change it. It starts true, so run, EnemyTask and KeyTask move nothing until a game is started
   * from the title.
   */
  volatile boolean paused = true;
  /**
   * Images set by loadImages. splashTitle, titleBg and titleSel are set to null when stage 3 first
   * draws, and loadImages brings them back when play returns to the title.
   */
  public Image titleSel, bgStage2 = null, plane5 = null, plane5Alt = null, plane6 = null,
      plane6Alt = null, plane7 = null, bulletL = null, shot6 = null, shot6Alt = null,
      splashTitle = null, titleBg = null, spareImgA, boss3Img = null, boss4Img = null;

  /**
   * cursorX is 17 for the first title entry and 77 for the second, 60 apart, matching menuIndex 0
   * and 1. continues counts continues taken after game over; the prompt hides once it passes 9.
   */
  private int cursorX = 17, cursorY = 73, menuIndex = 0, continues = 0, stage = 1;

  /**
   * Math.abs(nextInt() % screenH) lies between 0 and 95, because the remainder keeps nextInt's
   * sign and so falls between -95 and 95. These initialisers read screenW and screenH, which only
   * works because those fields are declared, and so set, earlier in the class.
   */
  private int spawnX = screenW, spawnY = Math.abs(new Random().nextInt() % screenH);

  /**
   * Boss hit points. Each frame in which a player shot overlaps a boss removes 1, and a boss
   * counts as beaten once its value drops below 0. The boss3 and boss4 sizes stay 0 until
   * loadStage3 or loadStage4 runs.
   */
  private int boss3W, boss3H, boss3Hp = 500, boss4W, boss4H, boss4Hp = 650;

  private Image bgStage3 = null, bgStage4 = null;

  /**
   * loadPhase is 0 while the title images are loaded and 1 once stage 3 has freed them and loaded
   * its own. It becomes 2 after the stage 2 or stage 4 cleanup in paint. Any non-zero value makes
   * a return to the title reload every image. bgX2 and bgY2 are the background offset for stages 2
   * and 4.
   */
  private int loadPhase = 0, bgX2 = 0, bgY2 = 0;

  /**
   * Paired shots of plane5, both drawn with bulletL. EnemyTask moves A 5 px and B 2 px per tick,
   * so the pair spreads apart as it flies.
   */
  private int bulletAX, bulletAY, bulletBX, bulletBY, bulletLW, bulletLH;
  private boolean bulletAOn;
  /**
   * Single shot of plane7, drawn with the shotB image and shown while shotEOn is set.
   */
  private int shotEX, shotEY;
  private boolean shotEOn = false;
  /**
   * Paired shots of plane6. Only shot6AX and shot6AY are set when plane6 starts firing, so shot6B
   * starts wherever EnemyTask last left it.
   */
  private int shot6AX, shot6AY, shot6BX, shot6BY, shot6W, shot6H;
  private boolean shot6On, extraShotOn;
  /**
   * Set once plane5 or plane6 has moved left of the player. They switch those planes to their
   * alternate images and make EnemyTask send their shots rightward; respawning clears them.
   */
  private boolean plane5AltOn = false, plane6AltOn = false;

  /**
   * plane5 starts 10 px past the right edge, at x 138, and moves 1 px per pass, so it reaches x
   * 128 and fires after 10 passes. Its row lies between -10 and 85.
   */
  private int plane5X = screenW + 10, plane5Y = Math.abs(new Random().nextInt() % screenH) - 10,
      plane5W, plane5H;
  /**
   * plane6 starts at x 384 and plane7 at x 512. Stepping 1 and 3 px per pass, both land exactly on
   * x 128, after 256 and 128 passes, which is the only moment they begin firing.
   */
  private int plane6X = screenW * 3, plane6Y = Math.abs(new Random().nextInt() % screenH) - 15,
      plane6W, plane6H;
  private int plane7X = screenW * 4, plane7Y = Math.abs(new Random().nextInt() % screenH) - 10,
      plane7W, plane7H;
  /**
   * Where EnemyTask puts plane7's shot back each time the shot leaves the left edge. resetRound
   * and resetGame pick a new random row for it.
   */
  private int shotEStartX = screenW + 30,
      shotEStartY = Math.abs(new Random().nextInt() % screenH) + 5;

  /**
   * boss2Hp starts at 500 here and in resetGame, but resetRound sets it to 120, so after a
   * continue the stage 2 boss has 120 points.
   */
  private boolean boss2Active = false;
  private int boss2Hp = 500;
  /**
   * healthB is the player's health in stages 2 and 4, and healthA is used in stages 1 and 3. Each
   * starts at 40, which is also the width in pixels of the health bar.
   */
  private int healthB = 40;

  /**
   * Images for the player, enemies, shots and HUD. Several share a file: bgStage1 and bgStage2
   * both load bg.png, shotC reuses b1.png and shotD reuses b2.png.
   */
  public Image bgStage1 = null, player = null, playerSpread = null, spareImgB, bullet = null,
      spareImgC = null, spareImgD = null, shotA = null, shotB = null, shotC = null, shotD = null,
      playerSub = null, bossShot = null, spareImgE = null, enemyShot = null, enemyShotAlt = null,
      barBig = null, barSmall = null, explode = null, bossExplode = null, enemy1 = null,
      spareImgF = null, enemy2 = null, enemy3 = null, enemy3Alt = null, enemy4 = null,
      powerUp = null, lifeIcon = null, boss1Img = null, hud = null;

  /**
   * Owner passed to the constructor; the exit command calls its quit method.
   */
  GUNDAMX1 game;

  private Thread gameThread;

  private Command okCommand, backCommand, exitCommand;

  /**
   * bgX1 scrolls the stage 1 and 3 background. bgW and bgH come from bgStage1 and also bound the
   * random rows and EnemyTask's right-edge checks in every stage.
   */
  private int bgX1 = 0, bgY1 = 0, bgW, bgH, scrollX, scrollY, scrollOffset;

  /**
   * hitFrames counts frames of the lingering explosion at hitX and hitY. -1 means there is none, 0
   * starts one, and paint stops drawing it once the count reaches 5.
   */
  private int playerX = 0, playerY = 40, hitFrames = -1, hitX, hitY, playerW, playerH;

  /**
   * shot1 is the straight shot. shot2 and shot3 start 1 px above and below it and drift 1 px
   * further apart each tick in PlayerShotTask, forming the spread drawn while spreadShotOn is set.
   */
  private int shot1X, shot1Y, shot2X, shot2Y, shot3X, shot3Y, bulletW, bulletH;

  /**
   * Enemy shots A to D and the sub-unit's shot. PlaneTask moves A and B, and EnemyTask moves C and
   * D. Shot B is shared by enemy2A and enemy4, whichever last reached the firing point.
   */
  private int shotAX, shotAY, shotAW, shotAH, shotCX, shotCY, shotCW, shotCH, shotBX, shotBY,
      shotBW, shotBH, shotDX, shotDY, shotDW, shotDH, subX, subY, subW, subH;

  /**
   * Boss shots start at -100, so EnemyTask's first pass finds them below 0 and moves them to the
   * boss: A 30 px and B 10 px below bossY.
   */
  private int bossShotAX = -100, bossShotAY = -100;
  int bossShotBX = -100, bossShotBY = -100, bossShotW, bossShotH;

  /**
   * Shot of enemy3, whose direction and image follow enemy3AltOn.
   */
  int enemy3ShotX, enemy3ShotY, enemyShotW, enemyShotH;

  /**
   * Pickups start far past the right edge, at x 200 and 600, so they drift in later. The power-up
   * gives the spread shot and full health; the life icon gives the sub-unit.
   */
  int powerX = 200, powerY = Math.abs(new Random().nextInt() % screenH), powerW, powerH;
  int lifeX = 600, lifeY = Math.abs(new Random().nextInt() % screenH - 5), lifeW, lifeH;

  /**
   * spreadShotOn lasts until resetRound or resetGame. subOn is also cleared when a stage 2 or 4
   * boss dies or the stage changes. While either is set, paint moves its pickup back off-screen
   * every frame.
   */
  boolean spreadShotOn = false, subOn = false;
  /**
   * The score controls when bosses appear: above 1500 in stage 1, 3500 in stage 2, 6000 in stage 3
   * and 8500 in stage 4.
   */
  int healthA = 40, score = 0;

  /**
   * Volatile because KeyTask and the game thread poll these flags while key and command callbacks
   * change them.
   */
  private volatile boolean helpShown = false, inTitle = true, aboutShown = false,
      boss3Active = false, boss4Active = false;

  /**
   * Visibility flags read by paint. bulletVisible hides the player's straight shot while a boss is
   * still sliding into place.
   */
  boolean bulletVisible = true, shotABOn = false, shotCOn = false, shotDOn = false,
      enemy3ShotOn = false, bossShotOn = false;

  /**
   * Two obstacle bars in stages 1 and 3; ramming one costs the player 2 health.
   */
  int barAX = screenW + 100, barAY = Math.abs(new Random().nextInt() % screenH),
      barBX = screenW + 150, barBY = Math.abs(new Random().nextInt() % screenH) + 20, barBigW,
      barBigH, barSmallW, barSmallH;

  /**
   * Stage 1 and 3 enemies start spread out past the right edge so they arrive at different times.
   * Their rows are clamped to the background height in the constructor.
   */
  int enemy1X = screenW + 30, enemy1Y = Math.abs(new Random().nextInt() % screenH) - 15,
      spareEnemyX = screenW * 4, spareEnemyY = Math.abs(new Random().nextInt() % screenH) - 15,
      enemy2AX = screenW * 6, enemy2AY = Math.abs(new Random().nextInt() % screenH) - 20,
      enemy3X = screenW + 150, enemy3Y = Math.abs(new Random().nextInt() % screenH) + 5;

  /**
   * Set once enemy3 passes left of the player. It switches enemy3 and its shot to their alternate
   * images and makes EnemyTask send the shot rightward.
   */
  boolean enemy3AltOn = false;

  /**
   * enemy4 starts on a row from 0 to 49.
   */
  int enemy4X = screenW + 200, enemy4Y = Math.abs(new Random().nextInt() % 50);

  /**
   * enemy2A and enemy2B share the enemy2 image, so their sizes are read from the same image.
   */
  int enemy1W, enemy1H, spareW, spareH, enemy1WAlt, enemy1HAlt, enemy2AW, enemy2AH, enemy2BW,
      enemy2BH, enemy3W, enemy3H, enemy4W, enemy4H;

  // invisible emitter that launches shot C
  int emitterX = screenW + 40, emitterY = Math.abs(new Random().nextInt() % screenH) - 5;
  /**
   * Second user of the enemy2 image; it fires shot D.
   */
  int enemy2BX = screenW + 20, enemy2BY = Math.abs(new Random().nextInt() % screenH) - 25;

  /**
   * One Timer per task. Each task's run loops forever, and a Timer runs its tasks one after
   * another on a single thread, so two tasks on one Timer would leave the second one waiting for
   * good.
   */
  Timer keyTimer;
  KeyTask keyTask;
  /**
   * keyPressed sets keyHeld and keyReleased clears it; KeyTask repeats handleKeys while it stays
   * true. action holds the game action and lastKey the raw code of the last press.
   */
  volatile boolean keyHeld;
  int action;
  int lastKey;
  Timer playerShotTimer;
  PlayerShotTask playerShotTask;
  Timer bulletTimer;
  PlaneTask bulletTask;
  Timer enemyTimer;
  EnemyTask enemyTask;
  Timer idleTimer;
  IdleTask idleTask;

  /**
   * paint sets gameOver when health falls below 0, which stops the timer tasks and the game loop
   * from moving anything.
   */
  volatile boolean gameOver = false, boss1Active = false;

  /**
   * One position shared by whichever boss is active. boss1Hp is the stage 1 boss's hit points.
   */
  int bossX = screenW, bossY = Math.abs(new Random().nextInt() % screenH), boss1W, boss1H,
      boss1Hp = 240;

  boolean spareBossFlag = false;
  int viewW = screenW, viewH = screenH;

  /**
   * Loads the images, records sprite sizes, builds the timers and starts the game thread. The
   * tasks themselves are scheduled later, by showNotify and by the game logic.
   */
  public GameScreen(GUNDAMX1 g) {
    if (!isDoubleBuffered()) {
      backBuffer = Image.createImage(screenW, screenH);
    }
    game = g;
    // loadImages must finish first, since every getWidth call below reads an image it sets. If a
    // load fails, that image stays null and the first getWidth on it throws NullPointerException.
    loadImages();
    System.gc();
    bgW = bgStage1.getWidth();
    bgH = bgStage1.getHeight();
    // The starting rows were drawn from screenH. Clamping them to bgH - 10 keeps an enemy inside
    // the background when the background is shorter; for example, bgH 80 turns a row of 90 into
    // 70.
    if (enemy1Y > bgH) {
      enemy1Y = bgH - 10;
    }
    if (spareEnemyY > bgH) {
      spareEnemyY = bgH - 10;
    }
    if (enemy2AY > bgH) {
      enemy2AY = bgH - 10;
    }
    if (enemy3Y > bgH) {
      enemy3Y = bgH - 10;
    }
    if (enemy4Y > bgH) {
      enemy4Y = bgH - 10;
    }
    scrollX = screenW;
    scrollY = screenH - scrollOffset;
    playerW = player.getWidth();
    playerH = player.getHeight();
    bulletW = bullet.getWidth();
    bulletH = bullet.getHeight();
    shotAW = shotA.getWidth();
    shotAH = shotA.getHeight();
    shotBW = shotB.getWidth();
    shotBH = shotB.getHeight();
    subW = playerSub.getWidth();
    subH = playerSub.getHeight();
    enemyShotW = enemyShot.getWidth();
    enemyShotH = enemyShot.getHeight();
    barBigW = barBig.getWidth();
    barBigH = barBig.getHeight();
    barSmallW = barSmall.getWidth();
    barSmallH = barSmall.getHeight();
    enemy1W = enemy1.getWidth();
    enemy1H = enemy1.getHeight();
    enemy1WAlt = enemy1.getWidth();
    enemy1HAlt = enemy1.getHeight();
    enemy2AW = enemy2.getWidth();
    enemy2AH = enemy2.getHeight();
    enemy2BW = enemy2.getWidth();
    enemy2BH = enemy2.getHeight();
    enemy3W = enemy3.getWidth();
    enemy3H = enemy3.getHeight();
    enemy4W = enemy4.getWidth();
    enemy4H = enemy4.getHeight();
    plane5W = plane5.getWidth();
    plane5H = plane5.getHeight();
    plane6W = plane6.getWidth();
    plane6H = plane6.getHeight();
    plane7W = plane7.getWidth();
    plane7H = plane7.getHeight();
    bulletLW = bulletL.getWidth();
    bulletLH = bulletL.getHeight();
    shot6W = shot6.getWidth();
    shot6H = shot6.getHeight();
    powerW = powerUp.getWidth();
    powerH = powerUp.getHeight();
    lifeW = lifeIcon.getWidth();
    lifeH = lifeIcon.getHeight();
    boss1W = boss1Img.getWidth();
    boss1H = boss1Img.getHeight();
    // Each Timer and task is built once here. A TimerTask can be scheduled only once, so the
    // schedule calls in run and handleKeys start each task at most once; later calls throw
    // IllegalStateException.
    keyTimer = new Timer();
    keyTask = new KeyTask(this);
    playerShotTimer = new Timer();
    playerShotTask = new PlayerShotTask(this);
    bulletTimer = new Timer();
    bulletTask = new PlaneTask(this);
    enemyTimer = new Timer();
    enemyTask = new EnemyTask(this);
    idleTimer = new Timer();
    idleTask = new IdleTask(this);
    setupCommands();
    // The thread starts last, after every field it reads has been set.
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Exit and OK are shown at first. Back is created here but only added when play or help starts,
   * where it swaps places with OK.
   */
  public void setupCommands() {
    exitCommand = new Command("退出", Command.EXIT, 2);
    okCommand = new Command("确定", Command.SCREEN, 1);
    backCommand = new Command("返回", Command.SCREEN, 1);
    addCommand(exitCommand);
    addCommand(okCommand);
    setCommandListener(this);
  }

  /**
   * Game loop. Each pass requests a repaint, moves the world for the current stage and sleeps.
   * While in the title or paused, it loops straight back without moving anything.
   */
  public void run() {
    while (true) {
      try {
        if (inTitle || paused) {
          continue;
        }
        // repaint only queues a paint, so the moves below may land before or after that frame is
        // drawn.
        repaint();
        if (stage == 1 || stage == 3) {
          if (gameOver) {
            // Timer.schedule throws IllegalStateException for a task that is already scheduled or
            // a Timer that has been cancelled. The catch at the end of the loop absorbs it, and a
            // throw anywhere in the pass ends that pass early, skipping its sleep.
            idleTimer.schedule(idleTask, 0);
            continue;
          }
          idleTimer.cancel();
          // The background scrolls 3 px per pass and snaps back to 0 after one screen width. paint
          // draws a second copy at bgX1 + bgW to fill the gap.
          bgX1 -= 3;
          if (bgX1 <= -screenW) {
            bgX1 = 0;
          }
          powerX--;
          lifeX--;
          scrollX -= 2;
          if (scrollX <= -screenW) {
            scrollX = screenW + 100;
          }
          // The bars move 5 and 4 px per pass and come back with a new row once they are a screen
          // width past the left edge.
          barAX -= 5;
          if (barAX <= -screenW) {
            barAX = screenW;
            barAY = Math.abs(new Random().nextInt() % bgH);
          }
          barBX -= 4;
          if (barBX <= -screenW) {
            barBX = screenW + 100;
            barBY = Math.abs(new Random().nextInt() % bgH) - 10;
          }
          enemy1X -= 3;
          emitterX -= 2;
          // Firing starts only on the pass where X equals screenW exactly, so the start distance
          // must be a multiple of the step. enemy1 starts at 158 and steps 3, reaching 128 after
          // 10 passes; the emitter starts at 168 and steps 2.
          if (enemy1X == screenW) {
            shotAX = enemy1X;
            shotAY = enemy1Y;
            shotABOn = true;
            bulletTimer.schedule(bulletTask, 0);
          }
          if (emitterX == screenW) {
            shotCX = emitterX;
            shotCY = emitterY;
            shotCOn = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          // On respawn the shot's X moves with its enemy and the shot is hidden until that enemy
          // fires again.
          if (enemy1X <= -screenW) {
            enemy1X = screenW + 150;
            shotABOn = false;
            shotAX = enemy1X;
            enemy1Y = Math.abs(new Random().nextInt() % bgH) + 10;
          }
          if (emitterX <= -screenW) {
            emitterX = screenW + 100;
            shotCOn = false;
            shotCX = emitterX;
            emitterY = Math.abs(new Random().nextInt() % bgH) - 15;
          }
          enemy2AX -= 3;
          enemy2BX -= 2;
          if (enemy2AX == screenW) {
            shotBX = enemy2AX;
            shotBY = enemy2AY;
            shotABOn = true;
            bulletTimer.schedule(bulletTask, 0);
          }
          if (enemy2BX == screenW) {
            shotDX = enemy2BX;
            shotDY = enemy2BY;
            shotDOn = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          enemy3X -= 3;
          if (enemy3X == screenW) {
            enemy3ShotX = enemy3X;
            enemy3ShotY = enemy3Y;
            enemy3ShotOn = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          if (enemy3X < playerX) {
            enemy3AltOn = true;
          }
          enemy4X -= 3;
          if (enemy4X == screenW) {
            shotBX = enemy4X;
            shotBY = enemy4Y;
            shotABOn = true;
            bulletTimer.schedule(bulletTask, 0);
          }
          // Boss entrance: the boss slides up and left 1 px per pass until its left edge reaches
          // screenW - boss1W, where it is held and the straight shot shows again. When it climbs
          // above row 5 it drops 40 px and jumps 10 px left for one pass, so it bobs up and down.
          if (boss1Active || boss2Active || boss3Active) {
            bossX--;
            bossY--;
            bulletVisible = false;
            bossShotOn = true;
            if (bossX < screenW - boss1W) {
              bossX = screenW - boss1W;
              bulletVisible = true;
            }
            if (bossY < 5) {
              bossX -= 10;
              bossY += 40;
            }
          }
          // Each enemy comes back past the right edge at its own distance once it is over a screen
          // width off the left edge. A new random row and the matching shot flag are reset with
          // it.
          if (enemy2AX <= -screenW - 10) {
            enemy2AX = screenW * 2;
            shotABOn = false;
            shotBX = enemy2AX;
            enemy2AY = Math.abs(new Random().nextInt() % bgH) - 20;
          }
          if (enemy2BX <= -screenW) {
            enemy2BX = screenW * 3;
            shotDOn = false;
            shotDX = enemy2BX;
            enemy2BY = Math.abs(new Random().nextInt() % bgH) + 20;
          }
          if (enemy3X <= -screenW - 10) {
            enemy3X = screenW + 50;
            enemy3ShotOn = false;
            enemy3ShotX = enemy3X;
            enemy3Y = Math.abs(new Random().nextInt() % bgH) - 15;
            enemy3AltOn = false;
          }
          if (enemy4X <= -screenW - 10) {
            enemy4X = screenW + 70;
            enemy4Y = Math.abs(new Random().nextInt() % bgH) - 10;
          }
          // Pickups recycle the same way. While spreadShotOn or subOn is set, paint overwrites
          // powerX or lifeX every frame, which keeps that pickup off-screen.
          if (powerX <= -screenW - 10) {
            powerX = screenW + 20;
            powerY = Math.abs(new Random().nextInt() % bgH) + 5;
          }
          if (lifeX <= -screenW - 10) {
            lifeX = screenW + 30;
            lifeY = Math.abs(new Random().nextInt() % bgH);
          }
          // after the boss is beaten the player flies off to the right into the next stage
          if (boss1Hp < 0 && stage == 1) {
            // Example: starting from playerX 0, the ship needs 43 passes of 3 px to pass x 128 and
            // change the stage.
            playerX += 3;
            if (playerX > screenW) {
              stage++;
            }
          } else if (boss3Hp < 0 && stage == 3) {
            playerX += 3;
            if (playerX > screenW) {
              stage++;
              System.gc();
            }
          }
          // Passes run every 60 ms instead of 100 ms while the first boss is on screen.
          if (boss1Active) {
            Thread.sleep(60);
          } else {
            Thread.sleep(100);
          }
        } else if (stage == 2 || stage == 4) {
          // Stages 2 and 4 run at a fixed 60 ms per pass and request a garbage collection on every
          // pass.
          System.gc();
          if (gameOver) {
            bulletVisible = false;
            idleTimer.schedule(idleTask, 0);
            continue;
          }
          bulletVisible = true;
          // The background here scrolls only 1 px per pass.
          bgX2--;
          if (bgX2 <= -screenW) {
            bgX2 = 0;
          }
          powerX--;
          lifeX--;
          plane5X--;
          // Starting at 138 and stepping 1, plane5 reaches x 128 after 10 passes and launches both
          // bullets, with B starting 5 px below A.
          if (plane5X == screenW) {
            bulletAX = plane5X;
            bulletAY = plane5Y;
            bulletBX = plane5X;
            bulletBY = plane5Y + 5;
            bulletAOn = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          // Once a plane has passed the player, its alt flag is set, which also turns its shots
          // rightwards in EnemyTask. The flag clears when the plane respawns.
          if (plane5X < playerX) {
            plane5AltOn = true;
          }
          if (plane5X <= -screenW) {
            plane5X = screenW + 50;
            plane5Y = Math.abs(new Random().nextInt() % bgH) + 10;
            plane5AltOn = false;
          }
          plane6X--;
          // plane6 fires shot6A from its own position on the pass it reaches x 128.
          if (plane6X == screenW) {
            shot6AX = plane6X;
            shot6AY = plane6Y;
            shot6On = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          if (plane6X < playerX) {
            plane6AltOn = true;
          }
          if (plane6X <= -screenW) {
            plane6X = screenW + 200;
            plane6Y = Math.abs(new Random().nextInt() % bgH) + 5;
            plane6AltOn = false;
          }
          // plane7 moves 3 px per pass and fires the single shot E.
          plane7X -= 3;
          if (plane7X == screenW) {
            shotEX = plane7X;
            shotEY = plane7Y;
            shotEOn = true;
            enemyTimer.schedule(enemyTask, 0);
          }
          if (plane7X <= -screenW) {
            plane7X = screenW + 150;
            plane7Y = Math.abs(new Random().nextInt() % bgH) + 20;
          }
          if (powerX <= -screenW - 10) {
            powerX = screenW + 20;
            powerY = Math.abs(new Random().nextInt() % bgH) + 5;
          }
          if (lifeX <= -screenW - 10) {
            lifeX = screenW + 30;
            lifeY = Math.abs(new Random().nextInt() % bgH);
          }
          // Same boss entrance as in stages 1 and 3, held at the position given by boss1W.
          if (boss1Active || boss2Active || boss4Active) {
            bossX--;
            bossY--;
            bulletVisible = false;
            bossShotOn = true;
            if (bossX < screenW - boss1W) {
              bossX = screenW - boss1W;
              bulletVisible = true;
            }
            if (bossY < 5) {
              bossX -= 10;
              bossY += 40;
            }
          }
          // Once the stage's boss is beaten, the player flies right. Passing x 128 advances the
          // stage and puts the player back at x 0.
          if (stage == 2) {
            if (boss2Hp < 0) {
              playerX += 3;
              if (playerX > screenW) {
                stage++;
                playerX = 0;
              }
            }
          } else if (boss4Hp < 0) {
            playerX += 3;
            if (playerX > screenW) {
              stage++;
              playerX = 0;
              System.gc();
            }
          }
          Thread.sleep(60);
        }
      } catch (Exception e) {}
    }
  }

  /**
   * Draws the title, help, about or pause screen, or a game frame. In a game frame it also runs
   * every hit test, updates score and health, triggers bosses and game over, and frees or loads
   * images as stages change. Game rules therefore advance once per painted frame, not once per
   * pass of run.
   */
  public void paint(Graphics g) {
    System.gc();
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setClip(0, 0, 128, 128);
    if (inTitle) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 128, 128);
      // The help page lists the controls and the about page a version string; both are plain text
      // on white.
      if (helpShown) {
        g.setColor(0, 0, 0);
        g.drawString("游戏介绍：确定键-返回", 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("2键上,8键下,4键左", 0, 14, Graphics.TOP | Graphics.LEFT);
        g.drawString("6键右,5键发弹,*键暂停", 0, 28, Graphics.TOP | Graphics.LEFT);
        g.drawString("和恢复,开始只要按5键", 0, 41, Graphics.TOP | Graphics.LEFT);
        g.drawString("一次子弹就连续发弹。", 0, 56, Graphics.TOP | Graphics.LEFT);
        g.drawString("客服电话:000-00000000", 0, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("webmaster@gamestudio.example", 0, 84, Graphics.TOP | Graphics.LEFT);
      } else if (aboutShown) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0, 0, 0);
        g.drawString("GUNDAM1.0", 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("www.gamestudio.example", 0, 15, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(titleBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        // titleSel is drawn at the cursor, and a red box marks the chosen entry: at x 16 for
        // menuIndex 0 and at x 75 for 1.
        g.drawImage(titleSel, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 0, 0);
        if (menuIndex == 0) {
          g.drawRect(16, cursorY, 35, 15);
        } else {
          g.drawRect(75, cursorY, 35, 15);
        }
      }
      return;
    }
    // The pause text is drawn over whatever the last frame left, without clearing the screen
    // first.
    if (paused) {
      g.setColor(255, 255, 255);
      g.drawString("暂停，*键恢复", 25, 40, 0);
      return;
    }
    if (!inTitle) {
      // dbg keeps the real screen Graphics. When backBuffer exists, drawing goes into it and is
      // copied to dbg at the end of the frame.
      Graphics dbg = g;
      if (backBuffer != null) {
        g = backBuffer.getGraphics();
      }
      if (stage == 1 || stage == 3) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 128);
        if (stage == 1) {
          g.drawImage(bgStage1, bgX1, bgY1, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bgStage1, bgX1 + bgW, bgY1, Graphics.TOP | Graphics.LEFT);
        } else if (stage == 3) {
          // free the title images before loading stage 3 resources
          if (loadPhase == 0) {
            // Moving loadPhase to 1 first makes this run only once. The freed title images come
            // back through loadImages when play returns to the title.
            loadPhase = 1;
            System.out.println(Runtime.getRuntime().freeMemory());
            splashTitle = null;
            titleBg = null;
            titleSel = null;
            System.gc();
            System.out.println(Runtime.getRuntime().freeMemory());
            loadStage3();
          }
          g.drawImage(bgStage3, bgX1, bgY1, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bgStage3, bgX1 + bgW, bgY1, Graphics.TOP | Graphics.LEFT);
        }
        if (bulletVisible) {
          g.drawImage(bullet, shot1X, shot1Y, Graphics.TOP | Graphics.LEFT);
        }
        // With the spread shot the ship uses playerSpread and two extra bullets. powerX is pinned
        // to 200 each frame, so the game loop's 1 px step never brings the power-up back on
        // screen.
        if (spreadShotOn) {
          powerX = 200;
          g.drawImage(playerSpread, playerX, playerY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bullet, shot2X + 3, shot2Y, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bullet, shot3X + 3, shot3Y, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(player, playerX, playerY, Graphics.TOP | Graphics.LEFT);
        }
        // The sub-unit is drawn as a second player image 15 px behind and 15 px below the ship.
        if (subOn) {
          g.drawImage(player, playerX - 15, playerY + 15, Graphics.TOP | Graphics.LEFT);
          g.drawImage(playerSub, subX, subY, Graphics.TOP | Graphics.LEFT);
          lifeX = 500;
        }
        if (shotABOn) {
          g.drawImage(shotA, shotAX, shotAY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(shotB, shotBX, shotBY, Graphics.TOP | Graphics.LEFT);
        }
        if (shotCOn) {
          g.drawImage(shotC, shotCX, shotCY, Graphics.TOP | Graphics.LEFT);
        }
        if (shotDOn) {
          g.drawImage(shotD, shotDX, shotDY, Graphics.TOP | Graphics.LEFT);
        }
        if (enemy3ShotOn) {
          if (enemy3AltOn) {
            g.drawImage(enemyShotAlt, enemy3ShotX, enemy3ShotY, Graphics.TOP | Graphics.LEFT);
          } else {
            g.drawImage(enemyShot, enemy3ShotX, enemy3ShotY, Graphics.TOP | Graphics.LEFT);
          }
        }
        if (bossShotOn) {
          g.drawImage(bossShot, bossShotAX, bossShotAY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bossShot, bossShotBX, bossShotBY, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(powerUp, powerX, powerY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(lifeIcon, lifeX, lifeY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barBig, barAX, barAY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barSmall, barBX, barBY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(enemy1, enemy1X, enemy1Y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(enemy2, enemy2AX, enemy2AY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(enemy2, enemy2BX, enemy2BY, Graphics.TOP | Graphics.LEFT);
        if (enemy3AltOn) {
          g.drawImage(enemy3Alt, enemy3X, enemy3Y, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(enemy3, enemy3X, enemy3Y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(enemy4, enemy4X, enemy4Y, Graphics.TOP | Graphics.LEFT);
        if (boss1Active) {
          g.drawImage(boss1Img, bossX, bossY, Graphics.TOP | Graphics.LEFT);
        }
        if (boss3Active) {
          g.drawImage(boss3Img, bossX, bossY, Graphics.TOP | Graphics.LEFT);
        }
        // Any of the three player shots or the sub shot hitting enemy1 scores 40 and respawns it
        // at x 163. Unlike the other kills, this one does not start the lingering explosion.
        if ((collides(shot1X, shot1Y, enemy1X, enemy1Y, bulletW, bulletH, enemy1W, enemy1H))
            || (collides(shot3X, shot3Y, enemy1X, enemy1Y, bulletW, bulletH, enemy1W, enemy1H))
            || (collides(shot2X, shot2Y, enemy1X, enemy1Y, bulletW, bulletH, enemy1W, enemy1H))
            || (collides(subX, subY, enemy1X, enemy1Y, bulletW, bulletH, enemy1W, enemy1H))) {
          g.drawImage(explode, enemy1X, enemy1Y, Graphics.TOP | Graphics.LEFT);
          enemy1X = screenW + 35;
          enemy1Y = Math.abs(new Random().nextInt() % bgH);
          score += 40;
        }
        // The lingering explosion is drawn for hitFrames 0 to 4, which is five painted frames.
        if (hitFrames >= 0 && hitFrames < 5) {
          g.drawImage(explode, hitX, hitY, Graphics.TOP | Graphics.LEFT);
          hitFrames++;
        }
        // Other kills score 20, start a five-frame explosion at the old spot and respawn the enemy
        // off the right edge.
        if ((collides(shot1X, shot1Y, enemy2AX, enemy2AY, bulletW, bulletH, enemy2AW, enemy2AH))
            || (collides(subX, subY, enemy2AX, enemy2AY, subW, subH, enemy2AW, enemy2AH))
            || (collides(shot2X, shot2Y, enemy2AX, enemy2AY, bulletW, bulletH, enemy2AW, enemy2AH))
            || (collides(shot3X, shot3Y, enemy2AX, enemy2AY, bulletW, bulletH, enemy2AW, enemy2AH))) {
          g.drawImage(explode, enemy2AX, enemy2AY, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = enemy2AX;
          hitY = enemy2AY;
          enemy2AX = screenW + 70;
          enemy2AY = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        if ((collides(shot1X, shot1Y, enemy2BX, enemy2BY, bulletW, bulletH, enemy2BW, enemy2BH))
            || (collides(subX, subY, enemy2BX, enemy2BY, subW, subH, enemy2BW, enemy2BH))
            || (collides(shot2X, shot2Y, enemy2BX, enemy2BY, bulletW, bulletH, enemy2BW, enemy2BH))
            || (collides(shot3X, shot3Y, enemy2BX, enemy2BY, bulletW, bulletH, enemy2BW, enemy2BH))) {
          g.drawImage(explode, enemy2BX, enemy2BY, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = enemy2BX;
          hitY = enemy2BY;
          enemy2BX = screenW + 70;
          enemy2BY = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        if ((collides(shot1X, shot1Y, enemy3X, enemy3Y, bulletW, bulletH, enemy3W, enemy3H))
            || (collides(shot3X, shot3Y, enemy3X, enemy3Y, bulletW, bulletH, enemy3W, enemy3H))
            || (collides(shot2X, shot2Y, enemy3X, enemy3Y, bulletW, bulletH, enemy3W, enemy3H))
            || (collides(subX, subY, enemy3X, enemy3Y, subW, subH, enemy3W, enemy3H))) {
          g.drawImage(explode, enemy3X, enemy3Y, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = enemy3X;
          hitY = enemy3Y;
          enemy3X = screenW + 90;
          enemy3Y = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        if ((collides(shot1X, shot1Y, enemy4X, enemy4Y, bulletW, bulletH, enemy4W, enemy4H))
            || (collides(shot3X, shot3Y, enemy4X, enemy4Y, bulletW, bulletH, enemy4W, enemy4H))
            || (collides(shot2X, shot2Y, enemy4X, enemy4Y, bulletW, bulletH, enemy4W, enemy4H))
            || (collides(subX, subY, enemy4X, enemy4Y, subW, subH, enemy4W, enemy4H))) {
          g.drawImage(explode, enemy4X, enemy4Y, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = enemy4X;
          hitY = enemy4Y;
          enemy4X = screenW + 60;
          enemy4Y = Math.abs(new Random().nextInt() % bgH - 5);
          score += 20;
        }
        // Damage to the player applies only while the stage's boss is still alive, so nothing
        // hurts the ship during its exit flight.
        if ((stage == 1 && boss1Hp >= 0) || (stage == 3 && boss3Hp >= 0)) {
          // A shot that hits costs 6 and moves to row 200, below the 96-pixel screen, so it cannot
          // hit again until its enemy fires anew. Example: from 40 health the ship survives six
          // hits, down to 4, and the seventh takes it to -2, ending the game.
          if (collides(shotAX, shotAY, playerX, playerY, shotAW, shotAH, playerW, playerH)) {
            healthA -= 6;
            shotAY = 200;
          }
          if (collides(shotBX, shotBY, playerX, playerY, shotBW, shotBH, playerW, playerH)) {
            healthA -= 6;
            shotBY = 200;
          }
          if (collides(shotCX, shotCY, playerX, playerY, shotCW, shotCH, playerW, playerH)) {
            healthA -= 6;
            shotCY = 200;
          }
          if (collides(shotDX, shotDY, playerX, playerY, shotDW, shotDH, playerW, playerH)) {
            healthA -= 6;
            shotDY = 200;
          }
          if (collides(enemy3ShotX, enemy3ShotY, playerX, playerY, enemyShotW, enemyShotH, playerW,
              playerH)) {
            healthA -= 6;
            enemy3ShotY = 200;
          }
          // Ramming enemy1 or a bar costs 2 and sends it to row 200 at x 188.
          if (collides(enemy1X, enemy1Y, playerX, playerY, playerW, playerH, enemy1W, enemy1H)) {
            healthA -= 2;
            g.drawImage(explode, enemy1X, enemy1Y, Graphics.TOP | Graphics.LEFT);
            enemy1Y = 200;
            enemy1X = screenW + 60;
          }
          if (collides(barAX, barAY, playerX, playerY, playerW, playerH, barBigW, barBigH)) {
            healthA -= 2;
            g.drawImage(explode, barAX, barAY, Graphics.TOP | Graphics.LEFT);
            barAY = 200;
            barAX = screenW + 60;
          }
          if (collides(barBX, barBY, playerX, playerY, playerW, playerH, barSmallW, barSmallH)) {
            healthA -= 2;
            g.drawImage(explode, barBX, barBY, Graphics.TOP | Graphics.LEFT);
            barBY = 200;
            barBX = screenW + 60;
          }
          // Boss shots are not moved aside on a hit, so they cost 6 in every frame they overlap
          // the ship.
          if (boss1Active || boss2Active || boss3Active) {
            if (collides(bossShotAX, bossShotAY, playerX, playerY, bossShotW, bossShotH, playerW,
                playerH)) {
              healthA -= 6;
            }
            if (collides(bossShotBX, bossShotBY, playerX, playerY, bossShotW, bossShotH, playerW,
                playerH)) {
              healthA -= 6;
            }
          }
        }
        if ((!gameOver) && (boss1Active || boss2Active || boss3Active)) {
          // The three player shots are combined into one test, so a frame costs the boss 1 point
          // however many of them overlap; the sub shot is tested on its own and can cost a second
          // point.
          if ((collides(shot1X, shot1Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))
              || (collides(shot2X, shot2Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))
              || (collides(shot3X, shot3Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))) {
            boss1Hp--;
          }
          if (collides(subX, subY, bossX, bossY, subW, subH, boss1W, boss1H)) {
            boss1Hp--;
          }
          if ((collides(shot1X, shot1Y, bossX, bossY, bulletW, bulletH, boss3W, boss3H))
              || (collides(shot2X, shot2Y, bossX, bossY, bulletW, bulletH, boss3W, boss3H))
              || (collides(shot3X, shot3Y, bossX, bossY, bulletW, bulletH, boss3W, boss3H))) {
            boss3Hp--;
          }
          if (collides(subX, subY, bossX, bossY, subW, subH, boss3W, boss3H)) {
            boss3Hp--;
          }
        }
        // The power-up restores full health as well as turning on the spread shot.
        if (collides(playerX, playerY, powerX, powerY, playerW, playerH, powerW, powerH)) {
          spreadShotOn = true;
          healthA = 40;
        }
        if (collides(playerX, playerY, lifeX, lifeY, playerW, playerH, lifeW, lifeH)) {
          subOn = true;
        }
        // Health below 0 sets gameOver and shows OK, which commandAction then treats as a request
        // to continue.
        if (healthA < 0) {
          g.drawImage(explode, playerX - 10, playerY - 10, Graphics.TOP | Graphics.LEFT);
          gameOver = true;
          removeCommand(backCommand);
          addCommand(okCommand);
        }
        // The health bar's width equals healthA, so 40 draws a 40 px bar; the score is drawn as
        // text beside it.
        g.drawImage(hud, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.setColor(0x6699cc);
        g.fillRect(9, 11, healthA, 5);
        g.setColor(0xffffff);
        g.drawString("" + score, 75, 2, Graphics.TOP | Graphics.LEFT);
        // 写GAME OVER
        if (gameOver) {
          g.setColor(0xff0000);
          g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          // GAME OVER is drawn at x 29 (128 / 4 - 3) and y 48. The continue prompt shows only
          // while continues is at most 9, matching the ten continues commandAction allows.
          g.drawString("GAME OVER", screenW / 4 - 3, screenH / 2, Graphics.TOP | Graphics.LEFT);
          if (continues <= 9) {
            g.drawString("按<确定>继续游戏", 0, 80, Graphics.TOP | Graphics.LEFT);
          }
        }
        // Bosses appear by score: above 1500 in stage 1 and above 6000 in stage 3. The red bar's
        // width equals the boss's remaining hit points.
        if (stage == 1) {
          if (score > 1500) {
            boss1Active = true;
            g.setColor(0xffffff);
            g.drawRect(screenW - 125, screenH - 6, 121, 4);
            g.setColor(0xff0000);
            g.fillRect(screenW - 124, screenH - 5, boss1Hp, 3);
          }
        } else if (score > 6000) {
          boss3Active = true;
          g.setColor(0xffffff);
          g.drawRect(screenW - 125, screenH - 6, 121, 4);
          g.setColor(0xff0000);
          g.fillRect(screenW - 124, screenH - 5, boss3Hp, 3);
        }
        // A beaten boss explodes and every enemy-fire flag is cleared. Beating the stage 3 boss
        // also restores full health.
        if (stage == 1) {
          if (boss1Hp < 0) {
            g.drawImage(bossExplode, bossX, bossY, Graphics.TOP | Graphics.LEFT);
            boss1Active = false;
            shotABOn = false;
            shotCOn = false;
            shotDOn = false;
            bossShotOn = false;
            enemy3ShotOn = false;
          }
        } else if (stage == 3 && boss3Hp < 0) {
          g.drawImage(bossExplode, bossX, bossY, Graphics.TOP | Graphics.LEFT);
          boss3Active = false;
          healthA = 40;
          shotABOn = false;
          shotCOn = false;
          shotDOn = false;
          bossShotOn = false;
          enemy3ShotOn = false;
        }
      } else if (stage == 2 || stage == 4) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 128);
        // On arrival from the previous stage the ship is at x 128 or more, so it is put back at
        // the left edge and the sub-unit is dropped.
        if (playerX >= screenW) {
          playerX = 0;
          playerY = 40;
          subOn = false;
        }
        if (stage == 2) {
          // Reached only when loadPhase is 1, which only stage 3 sets, so boss1Img is still loaded
          // during a normal stage 2.
          if (loadPhase == 1) {
            loadPhase = 2;
            boss1Img = null;
            System.gc();
          }
          g.drawImage(bgStage2, bgX2, bgY2, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bgStage2, bgX2 + bgW, bgY2, Graphics.TOP | Graphics.LEFT);
        } else if (stage == 4) {
          // free stage 3 resources before loading stage 4
          if (loadPhase == 1) {
            // Frees images from the earlier stages before loadStage4 allocates its own; loadPhase
            // 2 keeps this from repeating.
            loadPhase = 2;
            boss3Img = null;
            bgStage3 = null;
            bgStage2 = null;
            boss1Img = null;
            enemy3 = null;
            enemy3Alt = null;
            System.gc();
            loadStage4();
          }
          g.drawImage(bgStage4, bgX2, bgY2, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bgStage4, bgX2 + bgW, bgY2, Graphics.TOP | Graphics.LEFT);
        }
        if (spreadShotOn) {
          powerX = 200;
          g.drawImage(playerSpread, playerX, playerY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bullet, shot2X + 3, shot2Y, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bullet, shot3X + 3, shot3Y, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(player, playerX, playerY, Graphics.TOP | Graphics.LEFT);
        }
        if (subOn) {
          g.drawImage(player, playerX - 15, playerY + 15, Graphics.TOP | Graphics.LEFT);
          g.drawImage(playerSub, subX, subY, Graphics.TOP | Graphics.LEFT);
          lifeX = 500;
        }
        if (bulletVisible) {
          g.drawImage(bullet, shot1X, shot1Y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(powerUp, powerX, powerY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(lifeIcon, lifeX, lifeY, Graphics.TOP | Graphics.LEFT);
        if (plane5AltOn) {
          g.drawImage(plane5Alt, plane5X, plane5Y, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(plane5, plane5X, plane5Y, Graphics.TOP | Graphics.LEFT);
        }
        if (plane6AltOn) {
          g.drawImage(plane6Alt, plane6X, plane6Y, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(plane6, plane6X, plane6Y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(plane7, plane7X, plane7Y, Graphics.TOP | Graphics.LEFT);
        if (bulletAOn) {
          g.drawImage(bulletL, bulletAX, bulletAY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bulletL, bulletBX, bulletBY, Graphics.TOP | Graphics.LEFT);
        }
        if (shot6On) {
          if (plane5AltOn) {
            g.drawImage(shot6Alt, shot6AX, shot6AY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(shot6Alt, shot6BX, shot6BY, Graphics.TOP | Graphics.LEFT);
          } else {
            g.drawImage(shot6, shot6AX, shot6AY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(shot6, shot6BX, shot6BY, Graphics.TOP | Graphics.LEFT);
          }
        }
        if (shotEOn) {
          g.drawImage(shotB, shotEX, shotEY, Graphics.TOP | Graphics.LEFT);
        }
        if (extraShotOn) {
          g.drawImage(bullet, shotAX, shotAY, Graphics.TOP | Graphics.LEFT);
        }
        // In stages 2 and 4 the power-up refills healthB, the health used here.
        if (collides(playerX, playerY, powerX, powerY, playerW, playerH, powerW, powerH)) {
          spreadShotOn = true;
          healthB = 40;
        }
        if (collides(playerX, playerY, lifeX, lifeY, playerW, playerH, lifeW, lifeH)) {
          subOn = true;
        }
        // A hit moves the shot to row 300 and 100 px right (row 200, then +100), which takes it
        // off screen until EnemyTask resets it.
        if ((stage == 2 && boss2Hp >= 0) || (stage == 4 && boss4Hp >= 0)) {
          if (collides(bulletAX, bulletAY, playerX, playerY, bulletLW, bulletLH, playerW, playerH)) {
            healthB -= 6;
            bulletAY = 200;
            bulletAX += 100;
            bulletAY += 100;
          }
          if (collides(bulletBX, bulletBY, playerX, playerY, bulletLW, bulletLH, playerW, playerH)) {
            healthB -= 6;
            bulletBY = 200;
            bulletBX += 100;
            bulletBY += 100;
          }
          if (collides(shot6AX, shot6AY, playerX, playerY, shot6W, shot6H, playerW, playerH)) {
            healthB -= 6;
            shot6AY = 200;
            shot6AX += 100;
            shot6AY += 100;
          }
          if (collides(shot6BX, shot6BY, playerX, playerY, shot6W, shot6H, playerW, playerH)) {
            healthB -= 6;
            shot6BY = 200;
            shot6BX += 100;
            shot6BY += 100;
          }
          if (collides(shotEX, shotEY, playerX, playerY, shotBW, shotBH, playerW, playerH)) {
            healthB -= 6;
            shotEY = 200;
            shotEX += 100;
            shotEY += 100;
          }
        }
        if ((collides(shot1X, shot1Y, plane5X, plane5Y, bulletW, bulletH, plane5W, plane5H))
            || (collides(subX, subY, plane5X, plane5Y, subW, subH, plane5W, plane5H))
            || (collides(shot2X, shot2Y, plane5X, plane5Y, bulletW, bulletH, plane5W, plane5H))
            || (collides(shot3X, shot3Y, plane5X, plane5Y, bulletW, bulletH, plane5W, plane5H))) {
          g.drawImage(explode, plane5X, plane5Y, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = plane5X;
          hitY = plane5Y;
          plane5X = screenW + 50;
          plane5Y = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        if (hitFrames >= 0 && hitFrames < 5) {
          g.drawImage(explode, hitX, hitY, Graphics.TOP | Graphics.LEFT);
          hitFrames++;
        }
        if ((collides(shot1X, shot1Y, plane6X, plane6Y, bulletW, bulletH, plane6W, plane6H))
            || (collides(subX, subY, plane6X, plane6Y, subW, subH, plane6W, plane6H))
            || (collides(shot2X, shot2Y, plane6X, plane6Y, bulletW, bulletH, plane6W, plane6H))
            || (collides(shot3X, shot3Y, plane6X, plane6Y, bulletW, bulletH, plane6W, plane6H))) {
          g.drawImage(explode, plane6X, plane6Y, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = plane6X;
          hitY = plane6Y;
          plane6X = screenW + 100;
          plane6Y = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        if ((collides(shot1X, shot1Y, plane7X, plane7Y, bulletW, bulletH, plane7W, plane7H))
            || (collides(subX, subY, plane7X, plane7Y, subW, subH, plane7W, plane7H))
            || (collides(shot2X, shot2Y, plane7X, plane7Y, bulletW, bulletH, plane7W, plane7H))
            || (collides(shot3X, shot3Y, plane7X, plane7Y, bulletW, bulletH, plane7W, plane7H))) {
          g.drawImage(explode, plane7X, plane7Y, Graphics.TOP | Graphics.LEFT);
          hitFrames = 0;
          hitX = plane7X;
          hitY = plane7Y;
          plane7X = screenW + 150;
          plane7Y = Math.abs(new Random().nextInt() % bgH);
          score += 20;
        }
        // The stage 2 boss has no image of its own; it is drawn as two plane5 sprites around bossX
        // and bossY.
        if (boss2Active) {
          g.drawImage(plane5, bossX - 10, bossY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(plane5, bossX + 5, bossY + 20, Graphics.TOP | Graphics.LEFT);
        }
        if (boss4Active) {
          g.drawImage(boss4Img, bossX - 10, bossY, Graphics.TOP | Graphics.LEFT);
        }
        if (bossShotOn) {
          g.drawImage(bossShot, bossShotAX, bossShotAY, Graphics.TOP | Graphics.LEFT);
          g.drawImage(bossShot, bossShotBX, bossShotBY, Graphics.TOP | Graphics.LEFT);
        }
        // As in stages 1 and 3, boss shots cost 6 in every frame they overlap the ship.
        if (boss1Active || boss2Active || boss4Active) {
          if (collides(bossShotAX, bossShotAY, playerX, playerY, bossShotW, bossShotH, playerW,
              playerH)) {
            healthB -= 6;
          }
          if (collides(bossShotBX, bossShotBY, playerX, playerY, bossShotW, bossShotH, playerW,
              playerH)) {
            healthB -= 6;
          }
        }
        // The stage 2 boss's hit box uses the boss1 size; the stage 4 boss below uses its own size
        // from loadStage4.
        if ((!gameOver) && (boss1Active || boss2Active)) {
          if ((collides(shot1X, shot1Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))
              || (collides(shot2X, shot2Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))
              || (collides(shot3X, shot3Y, bossX, bossY, bulletW, bulletH, boss1W, boss1H))) {
            boss2Hp--;
          }
          if (collides(subX, subY, bossX, bossY, subW, subH, boss1W, boss1H)) {
            boss2Hp--;
          }
        }
        if (boss4Active) {
          if ((collides(shot1X, shot1Y, bossX, bossY, bulletW, bulletH, boss4W, boss4H))
              || (collides(shot2X, shot2Y, bossX, bossY, bulletW, bulletH, boss4W, boss4H))
              || (collides(shot3X, shot3Y, bossX, bossY, bulletW, bulletH, boss4W, boss4H))) {
            boss4Hp--;
          }
          if (collides(subX, subY, bossX, bossY, subW, subH, boss4W, boss4H)) {
            boss4Hp--;
          }
        }
        g.drawImage(hud, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.setColor(0x6699cc);
        g.fillRect(9, 11, healthB, 5);
        g.setColor(0xffffff);
        g.drawString("" + score, 75, 2, Graphics.TOP | Graphics.LEFT);
        if (healthB < 0) {
          g.drawImage(explode, playerX - 10, playerY - 10, Graphics.TOP | Graphics.LEFT);
          gameOver = true;
        }
        // 写GAME OVER
        if (gameOver) {
          g.setColor(0xff0000);
          g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("GAME OVER", screenW / 4 - 3, screenH / 2, Graphics.TOP | Graphics.LEFT);
          if (continues <= 9) {
            g.drawString("按<确定>继续游戏", 0, 80, Graphics.TOP | Graphics.LEFT);
          }
        }
        // Bosses appear above 3500 points in stage 2 and above 8500 in stage 4, with the same
        // hit-point bar.
        if (score > 3500 && stage == 2) {
          boss2Active = true;
          g.setColor(0xffffff);
          g.drawRect(screenW - 125, screenH - 6, 121, 4);
          g.setColor(0xff0000);
          g.fillRect(screenW - 124, screenH - 5, boss2Hp, 3);
        } else if (score > 8500 && stage == 4) {
          boss4Active = true;
          g.setColor(0xffffff);
          g.drawRect(screenW - 125, screenH - 6, 121, 4);
          g.setColor(0xff0000);
          g.fillRect(screenW - 124, screenH - 5, boss4Hp, 3);
        }
        // A beaten boss clears every fire flag and removes the sub-unit; the game loop then flies
        // the player off to the right.
        if (stage == 2) {
          if (boss2Hp < 0) {
            g.drawImage(bossExplode, bossX, bossY, Graphics.TOP | Graphics.LEFT);
            boss2Active = false;
            shotABOn = false;
            shotCOn = false;
            shotDOn = false;
            bossShotOn = false;
            enemy3ShotOn = false;
            subOn = false;
          }
        } else if (boss4Hp < 0) {
          g.drawImage(bossExplode, bossX, bossY, Graphics.TOP | Graphics.LEFT);
          boss4Active = false;
          shotABOn = false;
          shotCOn = false;
          shotDOn = false;
          bossShotOn = false;
          enemy3ShotOn = false;
          subOn = false;
        }
      }
      // The back buffer is copied to the screen in one call, only when drawing went into it.
      if (g != dbg) {
        dbg.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
    }
    System.gc();
  }

  /**
   * Starts KeyTask when the canvas becomes visible; it then polls keyHeld until its Timer is
   * cancelled.
   */
  public void showNotify() {
    keyTimer.schedule(keyTask, 0);
  }

  /**
   * Cancels every timer when the canvas is hidden. A cancelled Timer accepts no more tasks, so
   * later schedule calls on it throw IllegalStateException.
   */
  public void hideNotify() {
    keyTimer.cancel();
    playerShotTimer.cancel();
    bulletTimer.cancel();
    enemyTimer.cancel();
    idleTimer.cancel();
  }

  /**
   * The star key toggles pause in any state. In the title, LEFT and RIGHT move between the two
   * entries and other keys do nothing. During play the key is only recorded, and KeyTask repeats
   * handleKeys while keyHeld stays true.
   */
  public void keyPressed(int keyCode) {
    action = getGameAction(keyCode);
    if (keyCode == Canvas.KEY_STAR) {
      if (paused == true) {
        paused = false;
        repaint();
      } else {
        paused = true;
        repaint();
      }
      return;
    }
    if (inTitle && !helpShown) {
      switch (action) {
        // Both directions toggle between entry 0 (x 17) and entry 1 (x 77). From 0, LEFT jumps to
        // 1; from 1, it steps back 60 px to 17.
        case LEFT:
          if (menuIndex == 0) {
            menuIndex = 1;
            cursorX = 77;
          } else {
            menuIndex--;
            cursorX -= 60;
          }
          repaint();
          break;
        case RIGHT:
          if (menuIndex == 1) {
            menuIndex = 0;
            cursorX = 17;
          } else {
            menuIndex++;
            cursorX += 60;
          }
          repaint();
          break;
        default:
      }
      return;
    }
    // Presses on the help screen also reach this point, so handleKeys can read the key code there.
    lastKey = keyCode;
    keyHeld = true;
  }

  /**
   * Any release stops the movement, even if a different key is still down.
   */
  public void keyReleased(int keyCode) {
    keyHeld = false;
  }

  /**
   * Platform repeats are treated as fresh presses on top of KeyTask's own repetition of a held
   * key.
   */
  public void keyRepeated(int keyCode) {
    if (hasRepeatEvents()) {
      keyPressed(keyCode);
    }
  }

  /**
   * Called by KeyTask about every 200 ms while a key is held. It moves the ship 5 px per call,
   * once for the game action and once for the number key, and clamps it to the screen. Fire puts
   * the shots at the ship's nose, one third of its height down; a ship at (10, 40) with a 20 by 15
   * sprite fires from (30, 45).
   */
  void handleKeys() {
    if (!inTitle) {
      if (!gameOver) {
        switch (action) {
          case UP:
            playerY -= 5;
            if (playerY <= 0) {
              playerY = 0;
            }
            repaint();
            break;
          case LEFT:
            playerX -= 5;
            if (playerX <= 0) {
              playerX = 0;
            }
            repaint();
            break;
          case RIGHT:
            playerX += 5;
            if (playerX >= screenW - playerW) {
              playerX = screenW - playerW;
            }
            repaint();
            break;
          case DOWN:
            playerY += 5;
            if (playerY >= screenH - playerH) {
              playerY = screenH - playerH;
            }
            repaint();
            break;
          case Canvas.FIRE:
            bulletVisible = true;
            // From the second call on, schedule throws IllegalStateException, which skips the
            // assignments below and is caught in KeyTask. After that, shots only restart at the
            // nose when PlayerShotTask sees them pass the right edge.
            playerShotTimer.schedule(playerShotTask, 0);
            shot1X = playerX + playerW;
            shot1Y = playerY + playerH / 3;
            shot2X = playerX + playerW;
            shot2Y = playerY + playerH / 3 - 1;
            shot3X = playerX + playerW;
            shot3Y = playerY + playerH / 3 + 1;
            break;
          default:
        }
        // Number keys 2, 4, 6 and 8 move the ship and 5 fires, repeating what the game actions
        // above do.
        switch (lastKey) {
          case Canvas.KEY_NUM2:
            playerY -= 5;
            if (playerY <= 0) {
              playerY = 0;
            }
            repaint();
            break;
          case Canvas.KEY_NUM4:
            playerX -= 5;
            if (playerX <= 0) {
              playerX = 0;
            }
            repaint();
            break;
          case Canvas.KEY_NUM5:
            playerShotTimer.schedule(playerShotTask, 0);
            shot1X = playerX + playerW;
            shot1Y = playerY + playerH / 3;
            break;
          case Canvas.KEY_NUM6:
            playerX += 5;
            if (playerX >= screenW - playerW) {
              playerX = screenW - playerW;
            }
            repaint();
            break;
          case Canvas.KEY_NUM8:
            playerY += 5;
            if (playerY >= screenH - playerH) {
              playerY = screenH - playerH;
            }
            repaint();
            break;
          default:
        }
      }
    } else if (helpShown || aboutShown) {
      // On the help or about screen only key code -10 acts; it returns the menu to its first
      // entry.
      switch (lastKey) {
        case -10:
          menuIndex = 0;
          cursorX = 17;
          helpShown = false;
          aboutShown = false;
          repaint();
          break;
        default:
      }
    }
  }

  /**
   * Exit quits. OK and back share one path: in the title, entry 0 starts a new game and entry 1
   * toggles help, while during play the command returns to the title. After game over the same
   * command continues the run, up to ten times.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == exitCommand) {
      game.quit();
    } else if (c == okCommand || c == backCommand) {
      if (!gameOver) {
        if (menuIndex == 0) {
          if (!helpShown) {
            if (!inTitle) {
              // Stages 3 and 4 set title and stage images to null, so any non-zero loadPhase means
              // they must be reloaded before the title is drawn.
              if (loadPhase != 0) {
                loadImages();
              }
              inTitle = true;
              paused = true;
              removeCommand(backCommand);
              addCommand(okCommand);
              repaint();
            } else {
              removeCommand(okCommand);
              addCommand(backCommand);
              if (gameOver) {
                inTitle = false;
                paused = false;
              } else {
                inTitle = false;
                paused = false;
                // resetGame runs after resetRound and overrides the fields both set; for example,
                // boss2Hp ends at 500, not 120.
                resetRound();
                resetGame();
              }
            }
          }
        } else if (menuIndex == 1) {
          if (!helpShown) {
            removeCommand(okCommand);
            addCommand(backCommand);
            helpShown = true;
          } else {
            removeCommand(backCommand);
            addCommand(okCommand);
            menuIndex = 0;
            cursorX = 17;
            helpShown = false;
            aboutShown = false;
          }
          repaint();
        } else if (menuIndex == 2) {
          aboutShown = true;
          repaint();
        }
      } else { // game over
        removeCommand(okCommand);
        addCommand(backCommand);
        // A continue keeps the score and stage and restores positions and health. After ten
        // continues, the command only clears gameOver.
        if (continues < 10) {
          resetRound();
          continues++;
        } else {
          gameOver = false;
        }
      }
    }
  }

  /**
   * Puts the player, the stage 2 planes and both health values back to their starting state for a
   * continue. It leaves the score, the stage, the hit points of bosses 1, 3 and 4, and the stage 1
   * enemies as they are.
   */
  public void resetRound() {
    gameOver = false;
    bgX2 = 0;
    bgY2 = 0;
    plane5X = screenW + 10;
    plane5Y = Math.abs(new Random().nextInt() % screenH) - 10;
    plane6X = screenW * 3;
    plane6Y = Math.abs(new Random().nextInt() % screenH) - 15;
    plane7X = screenW * 4;
    plane7Y = Math.abs(new Random().nextInt() % screenH) - 10;
    shotEStartX = screenW + 30;
    shotEStartY = Math.abs(new Random().nextInt() % screenH) + 5;
    boss2Active = false;
    boss2Hp = 120;
    healthB = 40;
    healthA = 40;
    bgX1 = 0;
    bgY1 = 0;
    spreadShotOn = false;
    subOn = false;
    playerX = 0;
    playerY = 40;
    repaint();
  }

  /**
   * Loads every image except the stage 3 and 4 extras, calling System.gc between groups so
   * unreferenced memory can be reclaimed before the next allocations. A failed load prints a
   * message and stops loading, leaving every later image null.
   */
  public void loadImages() {
    try {
      splashTitle = Image.createImage("/pack/lgjm.png");
      titleBg = Image.createImage("/pack/xzxk.png");
      titleSel = Image.createImage("/pack/title_sel.png");
      System.gc();
      bgStage2 = Image.createImage("/pack/bg.png");
      plane5 = Image.createImage("/pack/plane5.png");
      plane5Alt = Image.createImage("/pack/plane5_2.png");
      System.gc();
      plane6 = Image.createImage("/pack/plane6.png");
      plane6Alt = Image.createImage("/pack/plane6_2.png");
      plane7 = Image.createImage("/pack/plane7.png");
      System.gc();
      bulletL = Image.createImage("/pack/bL.png");
      shot6 = Image.createImage("/pack/bb1.png");
      shot6Alt = Image.createImage("/pack/bb1_2.png");

      System.gc();
      // bgStage1 loads the same file as bgStage2, as a separate image.
      bgStage1 = Image.createImage("/pack/bg.png");
      player = Image.createImage("/pack/gunDam1.png");
      playerSpread = Image.createImage("/pack/gunDam2.png");
      System.gc();
      bullet = Image.createImage("/pack/b.png");
      shotA = Image.createImage("/pack/b1.png");
      shotB = Image.createImage("/pack/b2.png");
      System.gc();
      shotC = Image.createImage("/pack/b1.png");
      shotD = Image.createImage("/pack/b2.png");
      playerSub = Image.createImage("/pack/newB.png");
      System.gc();
      bossShot = Image.createImage("/pack/boss_b.png");
      enemyShot = Image.createImage("/pack/bb.png");
      enemyShotAlt = Image.createImage("/pack/bb_2.png");
      barBig = Image.createImage("/pack/bar.png");
      barSmall = Image.createImage("/pack/bar1.png");
      System.out.println(Runtime.getRuntime().totalMemory());
      System.out.println(Runtime.getRuntime().freeMemory());
      explode = Image.createImage("/pack/explode.png");
      System.gc();
      bossExplode = Image.createImage("/pack/boss_explode.png");
      enemy1 = Image.createImage("/pack/plane1.png");
      enemy2 = Image.createImage("/pack/plane2.png");
      System.gc();
      enemy3 = Image.createImage("/pack/plane3.png");
      enemy3Alt = Image.createImage("/pack/plane3_2.png");
      enemy4 = Image.createImage("/pack/f16.png");
      System.gc();
      powerUp = Image.createImage("/pack/p.png");
      lifeIcon = Image.createImage("/pack/life.png");
      hud = Image.createImage("/pack/show.png");
      System.gc();
      boss1Img = Image.createImage("/pack/boss1.png");
      System.gc();
    } catch (Exception e) {
      System.out.println("REEOR");
    }
  }

  /**
   * Loads the stage 3 boss and background and records the boss size. paint calls it once, when
   * stage 3 first draws.
   */
  public void loadStage3() {
    try {
      boss3Img = Image.createImage("/pack/boss_3.png");
      bgStage3 = Image.createImage("/pack/bg_3.png");
    } catch (Exception e) {
      System.out.println("REEOR");
    }
    boss3W = boss3Img.getWidth();
    boss3H = boss3Img.getHeight();
  }

  /**
   * Same as loadStage3 for stage 4, called once from paint after the earlier stages' images are
   * freed.
   */
  public void loadStage4() {
    try {
      boss4Img = Image.createImage("/pack/boss_4.png");
      bgStage4 = Image.createImage("/pack/bg_4.png");
    } catch (Exception e) {
      System.out.println("REEOR");
    }
    boss4W = boss4Img.getWidth();
    boss4H = boss4Img.getHeight();
  }

  /**
   * Box overlap test that takes both positions first and both sizes after. On each axis, a's start
   * must lie between b's start minus a's size and b's end, edges included. Example: a at x 10 with
   * width 4 and b at x 14 with width 8 touch, since 10 + 4 >= 14 and 10 <= 14.
   */
  public boolean collides(int ax, int ay, int bx, int by, int aw, int ah, int bw, int bh) {
    return (((ax + aw >= bx) && (ax <= bx)) || ((ax <= bx + bw) && (ax >= bx)))
        && (((ay + ah >= by) && (ay <= by)) || ((ay <= by + bh) && (ay >= by)));
  }

  /**
   * Restores everything for a fresh game from the title: stage 1, score 0, no continues, loadPhase
   * 0, and every enemy, pickup, boss and flag at its starting value. It does not reload images;
   * commandAction does that when play returns to the title.
   */
  private void resetGame() {
    resetFlag = false;
    paused = false;
    cursorX = 17;
    cursorY = 73;
    continues = 0;
    stage = 1;
    spawnX = screenW;
    spawnY = Math.abs(new Random().nextInt() % screenH);
    boss3Hp = 500;
    boss4Hp = 650;
    loadPhase = 0;
    bgX2 = 0;
    bgY2 = 0;
    shotEOn = false;
    plane5AltOn = false;
    plane6AltOn = false;
    plane5X = screenW + 10;
    plane5Y = Math.abs(new Random().nextInt() % screenH) - 10;
    plane6X = screenW * 3;
    plane6Y = Math.abs(new Random().nextInt() % screenH) - 15;
    plane7X = screenW * 4;
    plane7Y = Math.abs(new Random().nextInt() % screenH) - 10;
    shotEStartX = screenW + 30;
    shotEStartY = Math.abs(new Random().nextInt() % screenH) + 5;
    boss2Active = false;
    boss2Hp = 500;
    healthB = 40;
    bgX1 = 0;
    bgY1 = 0;
    playerX = 0;
    playerY = 40;
    hitFrames = -1;
    bossShotAX = -100;
    bossShotAY = -100;
    bossShotBX = -100;
    bossShotBY = -100;
    powerX = 200;
    powerY = Math.abs(new Random().nextInt() % screenH);
    lifeX = 600;
    lifeY = Math.abs(new Random().nextInt() % screenH - 5);
    spreadShotOn = false;
    subOn = false;
    healthA = 40;
    score = 0;
    helpShown = false;
    aboutShown = false;
    boss3Active = false;
    boss4Active = false;
    bulletVisible = true;
    shotABOn = false;
    shotCOn = false;
    shotDOn = false;
    enemy3ShotOn = false;
    bossShotOn = false;
    barAX = screenW + 100;
    barAY = Math.abs(new Random().nextInt() % screenH);
    barBX = screenW + 150;
    barBY = Math.abs(new Random().nextInt() % screenH) + 20;
    enemy1X = screenW + 30;
    enemy1Y = Math.abs(new Random().nextInt() % screenH) - 15;
    spareEnemyX = screenW * 4;
    spareEnemyY = Math.abs(new Random().nextInt() % screenH) - 15;
    enemy2AX = screenW * 6;
    enemy2AY = Math.abs(new Random().nextInt() % screenH) - 20;
    enemy3X = screenW + 150;
    enemy3Y = Math.abs(new Random().nextInt() % screenH) + 5;
    enemy3AltOn = false;
    enemy4X = screenW + 200;
    enemy4Y = Math.abs(new Random().nextInt() % 50);
    emitterX = screenW + 40;
    emitterY = Math.abs(new Random().nextInt() % screenH) - 5;
    enemy2BX = screenW + 20;
    enemy2BY = Math.abs(new Random().nextInt() % screenH) - 25;
    boss1Active = false;
    bossX = screenW;
    bossY = Math.abs(new Random().nextInt() % screenH);
    boss1Hp = 240;
    spareBossFlag = false;
  }

  static class IdleTask extends TimerTask { // 游戏结束

    private final GameScreen outer;

    IdleTask(GameScreen outer) {
      this.outer = outer;
    }

    /**
     * Sleeps 1 ms at a time forever and touches no state, so scheduling it only occupies
     * idleTimer's thread.
     */
    public void run() {
      while (true) {
        try {
          Thread.sleep(1);
        } catch (Exception e) {}
      }
    }
  }

  static class EnemyTask extends TimerTask { // moves enemy fire

    private final GameScreen outer;

    EnemyTask(GameScreen outer) {
      this.outer = outer;
    }

    /**
     * About every 80 ms, moves shots C and D, enemy3's shot, both boss shots, the plane5 and
     * plane6 shots and plane7's shot. It steers each one vertically toward the player's row and
     * returns it to its shooter once it leaves the screen. While paused or after game over it
     * loops without moving anything.
     */
    public void run() {
      while (true) {
        if (!outer.gameOver && !outer.paused) {
          try {
            outer.shotCX = outer.shotCX - 5;
            outer.shotDX = outer.shotDX - 5;
            // Shots C and D move 5 px left and 2 px toward the player per tick; the direction for
            // both is judged from the emitter's row.
            if (outer.playerY > outer.emitterY) {
              outer.shotCY = outer.shotCY + 2;
              outer.shotDY = outer.shotDY + 2;
            } else {
              outer.shotCY = outer.shotCY - 2;
              outer.shotDY = outer.shotDY - 2;
            }
            if (outer.enemy3AltOn) {
              outer.enemy3ShotX = outer.enemy3ShotX + 5;
              if (outer.playerY > outer.enemy3Y) {
                // Random drift toward the player: 0 to 4 px down when the player is lower, and 0
                // to 5 px up otherwise, since Math.abs(nextInt() % n) lies between 0 and n - 1.
                outer.enemy3ShotY = outer.enemy3ShotY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.enemy3ShotY = outer.enemy3ShotY
                    - Math.abs(new Random().nextInt() % 6);
              }
              if (outer.enemy3ShotX > outer.bgW) {
                // 飞机子弹回复初始位置
                outer.enemy3ShotX = outer.enemy3X;
                outer.enemy3ShotY = outer.enemy3Y;
              }
            } else {
              outer.enemy3ShotX = outer.enemy3ShotX - 5;
              if (outer.playerY > outer.enemy3Y) {
                outer.enemy3ShotY = outer.enemy3ShotY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.enemy3ShotY = outer.enemy3ShotY
                    - Math.abs(new Random().nextInt() % 6);
              }
              if (outer.enemy3ShotX < 0) {
                // 飞机子弹回复初始位置
                outer.enemy3ShotX = outer.enemy3X;
                outer.enemy3ShotY = outer.enemy3Y;
              }
            }
            // Boss shot B moves 5 px and A 2 px per tick. When either passes x 0, both restart at
            // the boss, B 10 px and A 30 px below bossY.
            outer.bossShotBX = outer.bossShotBX - 5;
            outer.bossShotAX = outer.bossShotAX - 2;
            if (outer.playerY > outer.bossY) {
              outer.bossShotAY = outer.bossShotAY
                  + Math.abs(new Random().nextInt() % 5);
              outer.bossShotBY = outer.bossShotBY
                  + Math.abs(new Random().nextInt() % 5);
            } else {
              outer.bossShotAY = outer.bossShotAY
                  - Math.abs(new Random().nextInt() % 6);
              outer.bossShotBY = outer.bossShotBY
                  - Math.abs(new Random().nextInt() % 6);
            }
            if (outer.bossShotBX < 0 || outer.bossShotAX < 0) {
              // 飞机子弹回复初始位置
              outer.bossShotBX = outer.bossX;
              outer.bossShotBY = outer.bossY + 10;
              outer.bossShotAX = outer.bossX;
              outer.bossShotAY = outer.bossY + 30;
            }
            if (outer.plane5AltOn) {
              outer.bulletAX = outer.bulletAX + 5;
              outer.bulletBX = outer.bulletBX + 2;
              if (outer.playerY > outer.plane5Y) {
                outer.bulletAY = outer.bulletAY
                    + Math.abs(new Random().nextInt() % 5);
                outer.bulletBY = outer.bulletBY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.bulletAY = outer.bulletAY
                    - Math.abs(new Random().nextInt() % 6);
                outer.bulletBY = outer.bulletBY
                    - Math.abs(new Random().nextInt() % 6);
              }
              // Rightward plane5 bullets reset when either reaches bgW, and leftward ones when
              // either drops below 0. Here B restarts 5 px above A.
              if (outer.bulletAX >= outer.bgW || outer.bulletBX >= outer.bgW) {
                outer.bulletAX = outer.plane5X;
                outer.bulletAY = outer.plane5Y;
                outer.bulletBX = outer.plane5X;
                outer.bulletBY = outer.plane5Y - 5;
              }
            } else {
              outer.bulletAX = outer.bulletAX - 5;
              outer.bulletBX = outer.bulletBX - 2;
              if (outer.playerY > outer.plane5Y) {
                outer.bulletAY = outer.bulletAY
                    + Math.abs(new Random().nextInt() % 5);
                outer.bulletBY = outer.bulletBY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.bulletAY = outer.bulletAY
                    - Math.abs(new Random().nextInt() % 6);
                outer.bulletBY = outer.bulletBY
                    - Math.abs(new Random().nextInt() % 6);
              }
              if (outer.bulletAX < 0 || outer.bulletBX < 0) {
                outer.bulletAX = outer.plane5X;
                outer.bulletAY = outer.plane5Y;
                outer.bulletBX = outer.plane5X;
                outer.bulletBY = outer.plane5Y - 5;
              }
            }
            if (outer.plane6AltOn) {
              outer.shot6AX = outer.shot6AX + 5;
              outer.shot6BX = outer.shot6BX + 2;
              if (outer.playerY > outer.plane6Y) {
                outer.shot6AY = outer.shot6AY
                    + Math.abs(new Random().nextInt() % 5);
                outer.shot6BY = outer.shot6BY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.shot6AY = outer.shot6AY
                    - Math.abs(new Random().nextInt() % 6);
                outer.shot6BY = outer.shot6BY
                    - Math.abs(new Random().nextInt() % 6);
              }
              if (outer.shot6AX > outer.bgW || outer.shot6BX > outer.bgW) {
                outer.shot6AX = outer.plane6X;
                outer.shot6AY = outer.plane6Y;
                outer.shot6BX = outer.plane6X;
                outer.shot6BY = outer.plane6Y - 5;
              }
            } else {
              outer.shot6AX = outer.shot6AX - 5;
              outer.shot6BX = outer.shot6BX - 2;
              if (outer.playerY > outer.plane6Y) {
                outer.shot6AY = outer.shot6AY
                    + Math.abs(new Random().nextInt() % 5);
                outer.shot6BY = outer.shot6BY
                    + Math.abs(new Random().nextInt() % 5);
              } else {
                outer.shot6AY = outer.shot6AY
                    - Math.abs(new Random().nextInt() % 6);
                outer.shot6BY = outer.shot6BY
                    - Math.abs(new Random().nextInt() % 6);
              }
              if (outer.shot6AX < 0 || outer.shot6BX < 0) {
                outer.shot6AX = outer.plane6X;
                outer.shot6AY = outer.plane6Y;
                outer.shot6BX = outer.plane6X;
                outer.shot6BY = outer.plane6Y - 5;
              }
            }
            // plane7's shot moves 4 px left per tick and restarts at shotEStartX and shotEStartY
            // rather than at the plane.
            outer.shotEX = outer.shotEX - 4;
            if (outer.playerY > outer.plane7Y) {
              outer.shotEY = outer.shotEY
                  + Math.abs(new Random().nextInt() % 5);
            } else {
              outer.shotEY = outer.shotEY
                  - Math.abs(new Random().nextInt() % 6);
            }
            if (outer.shotEX < 0) {
              // 飞机子弹回复初始位置
              outer.shotEX = outer.shotEStartX;
              outer.shotEY = outer.shotEStartY;
            }
            // paint may set gameOver while this pass is running; the pass then waits 5 seconds
            // before the loop checks again.
            if (outer.gameOver) {
              Thread.sleep(5000);
            } else {
              Thread.sleep(80);
            }
          } catch (Exception e) {}
        }
      }
    }
  }

  static class PlaneTask extends TimerTask { // moves enemy fire

    private final GameScreen outer;

    PlaneTask(GameScreen outer) {
      this.outer = outer;
    }

    /**
     * Every 25 ms, moves shots A and B 2 px left, or 3 px while the first boss is active, which is
     * 80 or 120 px per second. Only the game thread resets them, when their enemies fire or
     * respawn.
     */
    public void run() {
      while (true) {
        if (!outer.gameOver && !outer.paused) {
          try {
            if (outer.boss1Active) {
              outer.shotAX = outer.shotAX - 3;
              outer.shotBX = outer.shotBX - 3;
            } else {
              outer.shotAX = outer.shotAX - 2;
              outer.shotBX = outer.shotBX - 2;
            }
            if (outer.gameOver) {
              Thread.sleep(5000);
            } else {
              Thread.sleep(25);
            }
          } catch (Exception e) {}
        }
      }
    }
  }

  static class PlayerShotTask extends TimerTask {

    private final GameScreen outer;

    PlayerShotTask(GameScreen outer) {
      this.outer = outer;
    }

    /**
     * Every 40 ms, moves the three player shots 6 px right, spreading shot2 up and shot3 down by 1
     * px. Once shot1 reaches the right edge, all three restart at the ship's nose. Example: from x
     * 30 a shot reaches 128 after 17 ticks, about 0.7 s.
     */
    public void run() {
      while (true) {
        if (!outer.gameOver && !outer.paused) {
          try {
            outer.shot1X += 6;
            outer.shot2X += 6;
            outer.shot2Y -= 1;
            outer.shot3X += 6;
            outer.shot3Y += 1;
            if (outer.shot1X >= outer.screenW) {
              outer.shot1X = outer.playerX + outer.playerW;
              outer.shot1Y = outer.playerY + outer.playerH / 3;
              outer.shot2X = outer.playerX + outer.playerW;
              outer.shot2Y = outer.playerY + outer.playerH / 3 - 1;
              outer.shot3X = outer.playerX + outer.playerW;
              outer.shot3Y = outer.playerY + outer.playerH / 3 + 1;
            }
            // The sub shot flies the same way and restarts 5 px left of the ship and 15 px below
            // it.
            if (outer.subOn) {
              outer.subX += 6;
              if (outer.subX >= outer.screenW) {
                outer.subX = outer.playerX - 5;
                outer.subY = outer.playerY + 15;
              }
            }
            if (outer.gameOver) {
              Thread.sleep(5000);
            } else {
              Thread.sleep(40);
            }
          } catch (Exception e) {}
        }
      }
    }
  }

  static class KeyTask extends TimerTask {

    private final GameScreen outer;

    KeyTask(GameScreen outer) {
      this.outer = outer;
    }

    /**
     * While a key is held and the game is not paused, calls handleKeys, then waits 200 ms in play,
     * 300 ms in the title and 500 ms after game over. At 5 px per call, a held direction moves the
     * ship about 25 px per second.
     */
    public void run() {
      while (true) {
        if (outer.keyHeld && !outer.paused) {
          try {
            System.out.println("x");
            outer.handleKeys();
            if (outer.gameOver) {
              Thread.sleep(500);
            } else {
              if (!outer.inTitle) {
                Thread.sleep(200);
              } else {
                Thread.sleep(300);
              }
            }
          } catch (Exception e) {}
        }
      }
    }
  }
}
