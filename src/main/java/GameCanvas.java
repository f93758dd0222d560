/*
 * Runs a 240 by 320 see-saw catching game on a MIDP canvas. A Timer task created in the
 * constructor fires every 83 ms: it advances gameplay while screenId is 90, animates a few other
 * screens, ticks the flower transition, then repaints. Screen changes start with startTransition,
 * which blocks input and arms the transition with a target screen. When the closing half ends, the
 * tick calls loadScreen, which frees images, shows a loading screen and calls loadScreenResources
 * on a new thread. paint draws the current screen into one shared off-screen buffer and copies it
 * to the display, and key events are routed by screenId to the matching handler.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Static, so the static draw helpers can reach the splash screen, the display and the app
	 * properties through it.
	 */
	public static MainMidlet midlet;
	/**
	 * Created when screen 11 loads. It holds the scores, the highest level reached, a pending
	 * bonus score and the saved score table, and saveRecord writes them back.
	 */
	public SaveData progress;
	/**
	 * Owns the single repeating task that drives every animation and game rule; the restart after
	 * a game over is also scheduled on it, so it runs between two ticks.
	 */
	public Timer timer;
	/**
	 * Created only while null, so every canvas instance draws into the same 240 by 320 image;
	 * paint copies that image to the screen in one call.
	 */
	public static Graphics bufferGraphics;
	public static Image bufferImage;
	/**
	 * Created when screen 11 loads. Track 0 is played with argument 1 for the menus and track 1
	 * with -1 during play, and deviceAvailable doubles as the sound on/off switch.
	 */
	public static MusicPlayer soundManager;

	// <editor-fold defaultstate="collapsed" desc="Images">
	public static Image backgroundImage, pauseImage, seesawImage, shipImage,
			seesawMiceImage, seesawShadowImage, kittyLoveImage, menuImage,
			kittyMenuImage, insectImage, darkItemImage, funFair1Image,
			funFair2Image, levelBarImage, flowerImage, downImage,
			kittyRewardsImage, kittyRewards1Image, lightImage, houseImage,
			busImage, roadImage, leftTreeImage, rightTreeImage, lockImage,
			endingImage, balloonImage, left1Image, right1Image, kittyEyeImage,
			left2Image, right2Image, lrudImage;

	/**
	 * Indexed by reward page or level minus one; screen 92 fills only the finished level's slot,
	 * while screen 93 fills all five.
	 */
	public static Image[] rewardImages;

	/**
	 * Six entries, one per level; the game screen and screen 92 load only the current level's
	 * cake, so the other entries stay null.
	 */
	public static Image[] cakeImages;

	/**
	 * Two frames that drawEnding alternates on the parity of frameCounter.
	 */
	public static Image[] birthdayImages;
	// </editor-fold>

	public boolean paused;
	/**
	 * While paused, true grows the pause box toward 50 px and false shrinks it and unpauses at 0.
	 * It also hides the level intro: startLevel sets it and the end of the opening transition
	 * clears it, so the intro plays only after the screen is revealed.
	 */
	public boolean overlayClosing;

	/**
	 * Every screen change runs through this animation, whose direction field carries the target
	 * screen, with 0 meaning the opening half over a new screen.
	 */
	public FlowerAnimation transition = new FlowerAnimation();

	/**
	 * Chooses the draw method in paint, the key handler in keyPressed and the timer's work.
	 * loadScreen sets it to 30, 31 or 33 while loading, and loadScreenResources assigns the target
	 * last.
	 */
	public int screenId;

	/**
	 * Shared by three choices: the pause menu (0 to 2), the retry or quit prompt after a game over
	 * (0 or 1), and it is reset to 0 on the help, credits and score screens.
	 */
	public byte menuCursor;
	/**
	 * 0 while playing, 1 while the pause menu is up, 2 after hideNotify paused the game and only a
	 * resume prompt is shown.
	 */
	public byte pauseState;
	/**
	 * Index into menuItems that wraps at both ends; index 2 holds the sound label that both menus
	 * rewrite.
	 */
	public byte menuSelection;
	/**
	 * Page 0 to 4 of the reward gallery, wrapping at both ends.
	 */
	public byte rewardPage;
	/**
	 * 0 starts mode 3 at level 1, 1 starts mode 4 at level 4.
	 */
	public byte subMenuSelection;

	/**
	 * Cleared by startTransition and set again when an opening transition ends, so keys pressed
	 * mid-transition are dropped.
	 */
	public static boolean inputEnabled = true;
	/**
	 * Zero or a negative multiple of 105 (seven 15 px lines); line i of the help text is drawn at
	 * 82 + 15 * i + scrollOffset.
	 */
	public static int scrollOffset;
	public String[] helpLines;
	public static boolean inSubMenu;
	public String[] menuItems;
	public String[] subMenuItems;

	/**
	 * Incremented once per tick unless paused or loading, and reset to 0 by most screen loads. On
	 * reaching 9999 it drops to 49 instead of 0, so the 30 and 50 frame intro phases do not
	 * restart from the beginning.
	 */
	public static int frameCounter;
	public static int score;
	/**
	 * Half the side of the pause box in pixels. It grows by 8 per paint up to 50, and while the
	 * pause menu shows it keeps counting as a blink timer, wrapping from 9999 back to 50;
	 * hideNotify sets it to 120 so the box appears at once.
	 */
	public static int overlaySize;

	/**
	 * 1 to 6; picks slotLayouts[level - 1], the cake image and the scenery. Mode 4 starts at 4,
	 * and screen 92 advances it by one.
	 */
	public static int level;

	/**
	 * 0 to 2, selecting a 195 px frame of the see-saw image. resetRound pairs position 2 with the
	 * left kitty up at y 47 and the right kitty on the board at y 241.
	 */
	public static byte seesawPosition;
	/**
	 * 1 steps the tilt toward 0 and 2 steps it toward 2, one step per tick; the value is left set
	 * once the end is reached.
	 */
	public static byte seesawMotion;
	public static byte seesawLimit = 10;

	/**
	 * 2 slides the board right and 1 left, 2 px per tick; it flips when boardX reaches 0 or 45
	 * (240 minus the 195 px board).
	 */
	public static byte boardDirection;

	/**
	 * Sprites of the two kitties; either one can be the raised one at y 47 that the keys move.
	 * releaseImages drops both, so startLevel rebuilds them.
	 */
	public static Kitty leftPlayer;
	public static Kitty rightPlayer;
	/**
	 * Holds both kitties and every falling item; insertSorted, update and paint are the only calls
	 * this class makes on it.
	 */
	public SpriteList spriteList;

	public Random random = new Random();
	/**
	 * 0 spawns at x 0 moving right, 1 at x 238 moving left.
	 */
	public int spawnSide;
	/**
	 * Item id 0 to 13 before the level filter, or 9, 10 or 11 after the random override.
	 */
	public static int spawnItem;
	/**
	 * 0 to 9; 2 turns the item into 9 or 10 and 6 into 11, each about one spawn in ten.
	 */
	public static int spawnRoll;

	/**
	 * Set once the time runs out; it freezes the gameplay keys and shows the end message, with the
	 * retry and quit choice in mode 3.
	 */
	public static boolean messageVisible;
	/**
	 * Counted down once per paint; while it is above zero a small heart animates over the left
	 * kitty for side 1, else over the right.
	 */
	public static byte heartTimer;
	public static byte heartSide;

	/**
	 * The light rays swing one degree per frame while raySwing runs between about -1 and 51,
	 * flipping direction at the ends.
	 */
	public static byte rayDirection;
	public static int raySwing;

	/**
	 * One row per level listing the item ids to collect; filled when screen 11 loads, so that
	 * screen must load before any level. Ids run 0 to 8 across the six rows.
	 */
	public byte[][] slotLayouts;
	/**
	 * Number of collection slots for the current level, 4 or 5 with the table as filled.
	 */
	public static byte slotCount;
	/**
	 * 3 is the story mode with per-slot targets and a reward per level; 4 counts items without
	 * limit and ends when the time runs out.
	 */
	public static byte gameMode;

	/**
	 * The level just finished minus one, used by drawRewardScreen.
	 */
	public static byte rewardIndex;

	/**
	 * The menu kitty moves 2 px per frame toward insectX.
	 */
	public static int menuKittyX;
	/**
	 * Sign gives the insect's direction; it starts at 3 and becomes 5 or -5 once an edge is hit.
	 */
	public static int insectSpeed = 3;
	public static int insectX;
	/**
	 * 0 to 3; a 0 on every eighth frame reverses the insect.
	 */
	public static int insectTurn;

	/**
	 * -1 when nothing is pending. The tick adds a pending id to its slot's count and then sets it
	 * back to -1.
	 */
	public static int pendingItem;

	/**
	 * When false, drawGameScreen clips to y 40 and below and leaves the top bar as drawn; setting
	 * it true repaints the item bar and the score once.
	 */
	public static boolean fullRedraw;
	/**
	 * Tenths of a slot still missing: 10 minus collected * 10 / required.
	 */
	public static int fillPercent;
	/**
	 * 60 at level start and lowered once every 20 ticks. After reaching 0 it keeps falling once
	 * per tick as a delay counter for the game-over sequence.
	 */
	public static int timeLeft;

	/**
	 * Left edge of the 195 px see-saw board; resetRound and startLevel put it at 16.
	 */
	public static int boardX;

	/**
	 * In level 2 the ship moves one pixel every fifth tick and turns at x 50 and at 147, where its
	 * 38 px body reaches 185.
	 */
	public static byte shipDirection;
	public static int shipX;
	public static boolean bouncing;
	public static boolean jumping;
	public static boolean flashing;

	/**
	 * While resetPending is set, the board stops and resetTimer counts down once per tick; at 0
	 * the round is reset and both flags are cleared.
	 */
	public static int resetTimer;
	public static boolean resetPending;
	/**
	 * While set, the landing test that tilts the see-saw is skipped.
	 */
	public static boolean collisionHandled;

	/**
	 * State for drawSlidingText: textX is the start of the centered title, textSlide its drop
	 * offset, and letterDelay the per-letter lag.
	 */
	public int textX;
	public int textSlide = 0;
	public int letterDelay;
	/**
	 * Pairs of (column, row) on a 45 px grid for the flower backdrop; drawLoadingScreen reads pairs
	 * up to index 83, so this table must keep at least 84 entries.
	 */
	public int[] iconPositions = { 1, 2, 3, 3, 4, 1, 2, 5, 0, 1, 1, 3, 3, 2, 2,
			0, 4, 5, 5, 2, 0, 5, 4, 2, 3, 1, 2, 3, 0, 3, 0, 0, 3, 4, 5, 5, 5,
			1, 4, 0, 1, 5, 3, 6, 0, 6, 2, 1, 5, 6, 2, 2, 2, 6, 0, 2, 4, 4, 5, 0,
			1, 0, 3, 5, 4, 6, 5, 3, 5, 4, 1, 4, 1, 6, 4, 3, 3, 0, 0, 4, 1, 1, 2,
			4 };

	/**
	 * drawLoadingScreen shows the first 0 to 3 characters of this string, changing every three
	 * frames.
	 */
	public String loadingDots = "...";
	public boolean textScrolling = true;

	/**
	 * Counted down once per paint while in 1..20, where the text rises from the left kitty, or in
	 * 101..120, where it rises from the right kitty.
	 */
	public static int leftMessageTimer;
	
	public static int rightMessageTimer;
	/**
	 * In levels 4 and 6 the bus drives 6 px per tick up to x 240, then waits for a tick where
	 * frameCounter is a multiple of 100 to restart at -150.
	 */
	public static int busX;
	/**
	 * level + 9, so items cross at 10 px per update in level 1 and 15 in level 6.
	 */
	public static int spawnSpeed;

	/**
	 * -1, 0 or 1 from frameCounter % 3; it jiggles the bus up and down.
	 */
	public static int roadOffset;

	/**
	 * jumpFrames counts ticks since the raised kitty stepped off; jumpDelta is the vertical
	 * velocity the jump and bounce tables assign.
	 */
	public static int jumpFrames;
	public static int jumpDelta;
	public static byte jumpSide;

	/**
	 * Ticks since a landing launched the other kitty; bounceSide 1 launches the left kitty,
	 * anything else the right.
	 */
	public static byte bounceTimer;
	public static byte bounceSide;

	/**
	 * Counts ticks while flashing is set; flashing ends once it passes 90.
	 */
	public static byte flashTimer;

	/**
	 * levelComplete is raised for one tick when every target is met; rewardsShown then keeps the
	 * intro card from drawing again until startLevel clears it.
	 */
	public static boolean levelComplete;
	public static boolean rewardsShown;

	/**
	 * Per slot, the number of items required in mode 3 and the number collected so far.
	 */
	public byte[] requiredCounts;
	public byte[] collectedCounts;

	/**
	 * x and y of five balloons on the ending screen.
	 */
	public short[][] balloonPositions = new short[5][2];

	/**
	 * Lines of /Text.txt indexed directly, so the menus and messages depend on that file's line
	 * order.
	 */
	public static String[] textLines;

	/**
	 * Sends the score fetch and the invite request; the loader thread calls it, never the event
	 * thread.
	 */
	public ServerRequest scoreClient;
	/**
	 * Starts as the saved table and is replaced by the server reply; a reply has row 0 with "true"
	 * in column 0 on success and a message in column 1.
	 */
	public String[][] serverResponse;
	/**
	 * Set by the network calls on screens 43 and 44; it switches the score screen to the message
	 * view until the next key.
	 */
	public boolean hasError = false;
	public String errorMessage = "";
	/**
	 * Loop flag for the item reroll in the timer tick.
	 */
	public boolean loopActive;
	/**
	 * Read from the "email" app property and shown under error messages; empty if the property is
	 * missing.
	 */
	public String contactEmail = "";

	/**
	 * Sets up the shared buffer, the 83 ms game timer and the score client, and switches to
	 * full-screen mode; no screen is loaded here.
	 */
	public GameCanvas(MainMidlet midlet) {
		super();

		GameCanvas.midlet = midlet;

		if (bufferGraphics == null) {
			bufferImage = Image.createImage(240, 320);
			bufferGraphics = bufferImage.getGraphics();
		}

		if (timer == null) {
			timer = new Timer();

			// Runs on the Timer thread, concurrently with key events and the loader thread, and
			// reads and writes the same fields they do.
			TimerTask task = new TimerTask() {
				public final void run() {
					// Nothing advances while paused or while screenId is 30 (a load in progress),
					// but the transition below still ticks and the canvas still repaints.
					if (!paused && screenId != 30) {
						if (++frameCounter == 9999) {
							frameCounter = 49;
						}
						// Forces a collection every 100 ticks, about every 8 seconds.
						if (frameCounter % 100 == 0) {
							System.gc();
						}

						// Screen 90 is the game; its rules run in a fixed order each tick.
						if (screenId == 90) {
							// During the first 50 ticks each paint redraws the whole screen,
							// including the item bar, while intro texts come and go.
							if (frameCounter < 50) {
								fullRedraw = true;
							}

							// Gameplay rules run only after the 50-tick intro.
							if (frameCounter > 50) {
								// Once the time is out, the end message shows and timeLeft drops
								// one per tick. In mode 4 at -50, about four seconds later, the
								// score is saved as a bonus and the high score screen opens;
								// setting timeLeft to 30 makes this fire once.
								if (timeLeft <= 0) {
									messageVisible = true;
									timeLeft--;
									if (timeLeft == -50 && gameMode == 4) {
										progress.bonus = score;
										progress.saveRecord(score,
												progress.levelReached,
												serverResponse);
										startTransition(50);
										timeLeft = 30;
									}
								}

								// Every 20 ticks, about 1.7 s, one second leaves the clock and one
								// item is spawned.
								if (frameCounter % 20 == 0) {
									if (timeLeft > 0) {
										timeLeft--;
									}

									// Math.abs of a remainder of 2 gives 0 or 1 whatever the sign
									// of nextInt.
									spawnSide = Math
											.abs(random.nextInt() % 2);
									spawnItem = Math.abs(random
											.nextInt() % 14);

									// reroll until the item belongs to this level's slots
									loopActive = true;
									// The for loop scans the level's slots and draws a new id only
									// after the last slot fails; example, level 1 slots {0, 2, 5,
									// 7}, a draw of 3 is redrawn until it hits one of them.
									while (loopActive) {
										for (byte i = 0; i < slotCount; i++) {
											if (spawnItem == slotLayouts[level - 1][i]) {
												loopActive = false;
												break;
											}
											if (i == slotCount - 1) {
												spawnItem = Math.abs(random
														.nextInt() % 14);
											}
										}
									}

									// This override comes after the slot filter, so ids 9, 10 and
									// 11 appear in every level though no slot lists them.
									spawnRoll = Math.abs(random.nextInt() % 10);
									if (spawnRoll == 2) {
										spawnItem = Math.abs(random
												.nextInt() % 2) + 9;
									} else if (spawnRoll == 6) {
										spawnItem = 11;
									}

									spawnSpeed = level + 9;

									// spawnItem * 2 gives each id two frames; x starts at the
									// chosen edge, y is random from 118 to 211, and the speed's
									// sign points into the screen.
									spriteList.insertSorted(new Item(
											spawnItem * 2,
											spawnSide == 0 ? 0 : 238,
											Math.abs(random.nextInt() % 94) + 118,
											spawnSide == 0 ? spawnSpeed
													: -spawnSpeed, 240, 320,
											24, spawnSide));
								}

								if (flashing && ++flashTimer > 90) {
									flashing = false;
								}

								// Landings count only while both kitties' centers lie over the
								// board; example, boardX 16 spans 16 to 211, so the left center
								// must be at least 16 and the right one at most 211.
								if (!collisionHandled
										&& leftPlayer.x
												+ leftPlayer.frameWidth / 2 >= boardX
										&& rightPlayer.x
												+ rightPlayer.frameWidth / 2 <= boardX + 195) {
									// A kitty falling (velocityY > 0) below y 171 onto the raised
									// end flips the tilt and launches the other kitty: a left
									// landing at position 2 launches the right kitty (bounceSide
									// 2), and the reverse case launches the left one.
									if (leftPlayer.y > 191 - 20
											&& seesawPosition == 2
											&& leftPlayer.velocityY > 0) {
										seesawMotion = 1;
										bounceTimer = 0;
										bouncing = true;
										bounceSide = 2;
									} else if (rightPlayer.y > 191 - 20
											&& seesawPosition == 0
											&& rightPlayer.velocityY > 0) {
										seesawMotion = 2;
										bounceTimer = 0;
										bouncing = true;
										bounceSide = 1;
									}
								}

								// Step-off curve for the raised kitty: velocity -3 for ticks 0 and
								// 1, 20 for ticks 2 to 4, 28 for ticks 5 to 9, then 0 and the jump
								// ends; positive y is down.
								if (jumping) {
									if (jumpFrames < 2) {
										jumpDelta = -3;
									} else if (jumpFrames < 5) {
										jumpDelta = 20;
									} else if (jumpFrames < 10) {
										jumpDelta = 28;
									} else {
										jumping = false;
										jumpDelta = 0;
									}
									jumpFrames++;
									Sprite sprite = jumpSide == 1 ? leftPlayer
											: rightPlayer;
									sprite.velocityY = jumpDelta;
								}

								// Launch curve for the kitty on the low end: -28 for ticks 0 to 4,
								// -20 for ticks 5 to 7, 3 for ticks 8 and 9, then 0.
								if (bouncing) {
									if (bounceTimer < 5) {
										jumpDelta = -28;
									} else if (bounceTimer < 8) {
										jumpDelta = -20;
									} else if (bounceTimer < 10) {
										jumpDelta = 3;
									} else {
										bouncing = false;
										jumpDelta = 0;
									}
									bounceTimer++;
									Sprite sprite = bounceSide == 1 ? leftPlayer
											: rightPlayer;
									sprite.velocityY = jumpDelta;
								}

								// The tilt moves one position per tick, so a full flip from 2 to 0
								// takes two ticks.
								if (seesawMotion != 0) {
									if (seesawMotion == 1
											&& seesawPosition != 0) {
										seesawPosition--;
									} else if (seesawMotion == 2
											&& seesawPosition != 2) {
										seesawPosition++;
									}
								}

								// The board only slides while no reset is pending; the kitty
								// standing on it (y at least 241) moves with it, the left kitty
								// checked first.
								if (!resetPending) {
									if (boardX <= 0) {
										boardDirection = 2;
									} else if (boardX + 195 >= 240) {
										boardDirection = 1;
									}

									boardX = boardDirection == 2 ? boardX + 2
											: boardX - 2;

									if (leftPlayer.y >= 320 - 79) {
										if (boardDirection == 1) {
											leftPlayer.x -= 2;
										} else {
											leftPlayer.x += 2;
										}
									} else if (rightPlayer.y >= 320 - 79) {
										if (boardDirection == 1) {
											rightPlayer.x -= 2;
										} else {
											rightPlayer.x += 2;
										}
									}
								} else if (--resetTimer <= 0) {
									resetRound();
									resetPending = false;
									collisionHandled = false;
								}

								// A pending id is credited to the first slot with that id. Mode 3
								// stops counting at the target, while other modes count without
								// limit.
								if (pendingItem != -1) {
									for (byte i = 0; i < slotCount; i++) {
										if (slotLayouts[level - 1][i] == pendingItem) {
											if (gameMode != 3
													|| collectedCounts[i] < requiredCounts[i]) {
												collectedCounts[i]++;
											}
											pendingItem = -1;
											break;
										}
									}
								}

								// Scenery motion depends on the level: level 2 moves the ship, and
								// levels 4 and 6 move the bus.
								if (level == 2) {
									if (frameCounter % 5 == 0) {
										if (shipX < 50) {
											shipDirection = 2;
										} else if (shipX + 38 > 185) {
											shipDirection = 1;
										}
										if (shipDirection == 2) {
											shipX++;
										} else {
											shipX--;
										}
									}
								} else if (level == 4 || level == 6) {
									if (busX < 240) {
										busX = busX + 6;
									} else if (frameCounter % 100 == 0) {
										busX = -150;
									}
								}

								// The loop breaks at the first unmet slot, so it reaches the last
								// index only when all targets are met; example, required {2, 1, 3,
								// 2} against collected {2, 1, 3, 2} completes in mode 3.
								if (!levelComplete) {
									for (byte i = 0; i < slotCount; i++) {
										if (requiredCounts[i] > collectedCounts[i]) {
											break;
										}
										if (i == slotCount - 1
												&& gameMode == 3) {
											levelComplete = true;
											frameCounter = 0;
										}
									}
								}

								// Each remaining second adds 50 points, so 12 seconds left add
								// 600.
								if (levelComplete) {
									rewardsShown = true;
									levelComplete = false;
									score += timeLeft * 50;
									// Mode 3 records a newly reached level and opens the reward
									// screen 92, except after level 6, which opens the ending 94;
									// other modes store the score as a bonus and open the score
									// screen 50.
									if (gameMode == 3) {
										if (level < 6) {
											if (progress.levelReached < level) {
												progress.saveRecord(
														progress.scores[1],
														level, serverResponse);
											}
											startTransition(92);
										} else {
											startTransition(94);
										}
									} else {
										progress.bonus = score;
										progress.saveRecord(score,
												progress.levelReached,
												serverResponse);
										startTransition(50);
									}
								}
							}

							// Sprites move on every game tick, including the 50-tick intro.
							spriteList.update();
						} else if (screenId != 12) {
							// The game tick skips the menu (12). Screen 31 repaints the splash
							// screen, 94 moves balloons and 20 counts down to exit.
							if (screenId == 31) {
								if (midlet.splashScreen != null) {
									midlet.splashScreen.repaint();
								}
							} else if (screenId == 94) {
								// A balloon above y -50 restarts at y 260 with a random x from 0
								// to 214.
								for (byte i = 0; i < 5; i++) {
									if (balloonPositions[i][1] < -50) {
										balloonPositions[i][0] = (short) Math
												.abs(random.nextInt() % 215);
										balloonPositions[i][1] = 260;
									}
								}

								// Each balloon rises at its own speed: 15, 5, 10, 8 and 20 px per
								// tick.
								balloonPositions[0][1] -= 15;
								balloonPositions[1][1] -= 5;
								balloonPositions[2][1] -= 10;
								balloonPositions[3][1] -= 8;
								balloonPositions[4][1] -= 20;
							} else if (screenId == 20) {
								// paint also increments frameCounter on this screen, so the count
								// rises by about two per tick before the midlet is destroyed.
								if (frameCounter++ > 120) {
									midlet.destroyApp(false);
									midlet.notifyDestroyed();
								}
							}
						}
					}

					// A finished run with direction 0 ends the opening half: input returns and
					// frameCounter restarts, and on the game screen overlayClosing clears to start
					// the intro. A non-zero direction is the target screen to load; screen 31 is
					// excluded.
					if (transition.tick() == 1) {
						if (transition.direction == 0) {
							if (screenId == 90) {
								overlayClosing = false;
							}
							frameCounter = 0;
							inputEnabled = true;
						} else if (screenId != 31) {
							loadScreen(transition.direction);
						}
					}

					// serviceRepaints makes the paint finish before this tick returns, so a tick
					// and its frame do not overlap.
					repaint();
					serviceRepaints();
				}
			};

			// 83 ms gives about 12 ticks per second; every timing in ticks above scales from it.
			timer.schedule(task, 0L, 83L);
		}

		// A new score client is created on every construction, outside the timer guard.
		scoreClient = new ServerRequest(GameCanvas.midlet);
		setFullScreenMode(true);
	}

	/**
	 * Puts both kitties, the board and the tilt back in their start state after a missed landing,
	 * keeping the level's item counts and timer.
	 */
	public static void resetRound() {
		leftPlayer.x = 15;
		leftPlayer.y = 47;
		rightPlayer.x = 177;
		rightPlayer.y = 241;
		leftPlayer.frame = rightPlayer.frame = 2;
		rightPlayer.velocityY = leftPlayer.velocityY = 0;
		boardDirection = 2;
		seesawMotion = 0;
		seesawPosition = 2;
		boardX = 16;
	}

	/**
	 * Resets all per-level state and starts the game music; loadScreenResources calls it after the
	 * level images are loaded and before screenId becomes 90.
	 */
	private void startLevel() {
		pauseState = 0;
		// Both tracks are stopped before setMusicState(1) starts track 1 at the end.
		soundManager.stopTrack(0);
		soundManager.stopTrack(1);
		paused = false;
		overlayClosing = true;
		messageVisible = false;
		frameCounter = 0;

		// The sprite list is reused between levels, cleared rather than rebuilt.
		if (spriteList == null) {
			spriteList = new SpriteList();
		} else {
			spriteList.removeAllElements();
		}

		leftPlayer = new Kitty(15, 47, 240, 320, (byte) 1);
		rightPlayer = new Kitty(177, 241, 240, 320, (byte) 2);
		spriteList.insertSorted(leftPlayer);
		spriteList.insertSorted(rightPlayer);

		seesawPosition = 2;
		boardX = 16;
		shipX = 50;
		resetPending = false;
		collisionHandled = false;
		boardDirection = 2;
		seesawMotion = 0;

		slotCount = (byte) slotLayouts[level - 1].length;
		requiredCounts = new byte[slotCount];
		// Targets are 0 to 2 at random plus level / 3 + 1: 1 to 3 for levels 1 and 2, 2 to 4 for
		// levels 3 to 5, and 3 to 5 for level 6.
		for (byte i = 0; i < slotCount; i++) {
			requiredCounts[i] = (byte) (Math.abs(random.nextInt() % 3)
					+ level / 3 + 1);
		}

		collectedCounts = new byte[slotCount];

		pendingItem = -1;
		timeLeft = 60;
		levelComplete = false;
		busX = -100;
		fullRedraw = true;
		jumping = false;
		bouncing = false;
		flashing = false;
		rewardsShown = false;
		// Collects the garbage of the previous level before play starts.
		System.gc();

		setMusicState(1);
	}

	/**
	 * Fills helpLines for screen 42 (four credit lines) or 41 (43 help lines); other ids leave the
	 * previous lines in place. Empty strings serve as section breaks that drawScrollingList reacts
	 * to.
	 */
	private void loadHelpLines(int screenId) {
		if (screenId == 42) {
			helpLines = new String[4];
			helpLines[0] = "";
			helpLines[1] = "Developed by:";
			helpLines[2] = "Example Studio";
			helpLines[3] = "www.example-studio.example";
		} else if (screenId == 41) {
			helpLines = new String[43];
			helpLines[0] = "Kitty and Mimi are";
			helpLines[1] = "off to create the";
			helpLines[2] = "best birthday";
			helpLines[3] = "surprise ever!";
			helpLines[4] = "Rather than being";
			helpLines[5] = "treated like";
			helpLines[6] = "princesses on";
			helpLines[7] = "their special day,";
			helpLines[8] = "the two of them";
			helpLines[9] = "will be treating";
			helpLines[10] = "their friends and";
			helpLines[11] = "family with";
			helpLines[12] = "delicious cakes";
			helpLines[13] = "instead! Surely,";
			helpLines[14] = "this will be";
			helpLines[15] = "a birthday";
			helpLines[16] = "surprise everyone";
			helpLines[17] = "will never forget!";
			helpLines[18] = "See-saw through";
			helpLines[19] = "the ingredients";
			helpLines[20] = "needed but look";
			helpLines[21] = "out for anything";
			helpLines[22] = "unpleasant. While";
			helpLines[23] = "some things are a";
			helpLines[24] = "good surprise,";
			helpLines[25] = "others are not!";
			helpLines[26] = " ";
			helpLines[27] = " ";
			helpLines[28] = "Collect";
			helpLines[29] = "ingredients for";
			helpLines[30] = "the cake by";
			helpLines[31] = "jumping up and";
			helpLines[32] = "down on the see-";
			helpLines[33] = "saw. Watch out";
			helpLines[34] = "for mischievous";
			helpLines[35] = "mice!";
			helpLines[36] = "";
			helpLines[37] = "Key Config";
			helpLines[38] = "LEFT/'4' - Move";
			helpLines[39] = "             Left";
			helpLines[40] = "RIGHT/'6' - Move";
			helpLines[41] = "               Right";
			helpLines[42] = "FIRE/'5' - Jump";
		}
	}

	/**
	 * Frees the old screen's images, shows a loading screen and loads the target on a new thread
	 * so the event thread is not blocked. The menu 12 and the help, credits and score screens 41,
	 * 42 and 50 share their images, so moving between them in either direction skips the release.
	 */
	public final void loadScreen(final int screenNumber) {
		hasError = false;
		// paused is held true while images are dropped, so the timer does no screen work on
		// half-released state.
		paused = true;
		if ((screenId != 12 || screenNumber != 42 && screenNumber != 41 && screenNumber != 50)
				&& (screenNumber != 12 || screenId != 42 && screenId != 41 && screenId != 50)) {
			releaseImages();
		}
		// 30 stops the per-screen tick work until a loading screen or the target takes over.
		screenId = 30;
		paused = false;

		// The game and title screens use loading screen 31, which needs the kitty menu image
		// loaded before it is drawn; the network screens 43 and 44 use text screen 33.
		if (screenNumber == 90 || screenNumber == 11) {
			try {
				if (kittyMenuImage == null) {
					kittyMenuImage = Image.createImage("/KittyMenu.png");
				}
			} catch (Exception ex) {
			}
			screenId = 31;
		} else if (screenNumber == 43 || screenNumber == 44) {
			screenId = 33;
		}

		new Thread() {
			public int screen = screenNumber;

			@Override
			public void run() {
				try {
					// The game waits one second so the loading screen shows before the level
					// loads.
					if (screen == 90) {
						Thread.sleep(1000L);
					} else if (screen == 43) {
						try {
							// Posts the pending bonus score; on success the bonus is cleared and
							// saved with the server's table, and either way the result opens on
							// the score screen 50.
							serverResponse = scoreClient.fetchScores(
									progress.bonus, 5);

							if (serverResponse[0][0].equals("true")) {
								hasError = false;
								progress.bonus = 0;
								progress.saveRecord(progress.scores[1],
										progress.levelReached, serverResponse);
							} else {
								hasError = true;
								errorMessage = serverResponse[0][1];
							}
						} catch (Exception e) {
							hasError = true;
							errorMessage = "Connection error...";
						}

						screen = 50;
					} else if (screen == 44) {
						try {
							// Sends the invite with the name and message from the midlet; the
							// reply's message is shown whether or not it succeeded, as an error
							// unless column 0 is "true".
							String[][] response = scoreClient.sendInvite(
									midlet.name, midlet.message);
							hasError = true;

							if (response[0][0].equals("true")) {
								hasError = false;
							}
							errorMessage = response[0][1];
						} catch (Exception e) {
							hasError = true;
							errorMessage = "Connection error...";
						}
					}

					Thread.sleep(50L);
				} catch (Exception ex) {
				}
				// Runs even when the network calls above failed, so the target screen always
				// loads.
				loadScreenResources(screen);
			}
		}.start();
	}

	/**
	 * Sets up the closing half of the transition toward targetScreen; the timer tick calls
	 * loadScreen when it finishes.
	 */
	public final void startTransition(int targetScreen) {
		inputEnabled = false;
		transition.configure(0, 0, 240, 320, 8, targetScreen, 7, 1);
	}

	private static final void createSoundManager() {
		soundManager = new MusicPlayer();
	}

	/**
	 * Drops the references to every screen image, both item and kitty sheets and both kitty
	 * sprites so the next screen's images fit in memory. flowerImage is kept because the loading
	 * screen still needs it.
	 */
	private static void releaseImages() {
		try {
			if (lrudImage != null) {
				lrudImage = null;
			}
			if (backgroundImage != null) {
				backgroundImage = null;
			}
			if (pauseImage != null) {
				pauseImage = null;
			}
			if (shipImage != null) {
				shipImage = null;
			}
			if (seesawImage != null) {
				seesawImage = null;
			}
			if (seesawMiceImage != null) {
				seesawMiceImage = null;
			}
			if (seesawShadowImage != null) {
				seesawShadowImage = null;
			}
			if (kittyLoveImage != null) {
				kittyLoveImage = null;
			}
			if (menuImage != null) {
				menuImage = null;
			}
			if (kittyMenuImage != null) {
				kittyMenuImage = null;
			}
			if (insectImage != null) {
				insectImage = null;
			}
			if (darkItemImage != null) {
				darkItemImage = null;
			}
			if (funFair1Image != null) {
				funFair1Image = null;
			}
			if (funFair2Image != null) {
				funFair2Image = null;
			}
			if (houseImage != null) {
				houseImage = null;
			}
			if (busImage != null) {
				busImage = null;
			}
			if (roadImage != null) {
				roadImage = null;
			}
			if (leftTreeImage != null) {
				leftTreeImage = null;
			}
			if (rightTreeImage != null) {
				rightTreeImage = null;
			}
			if (endingImage != null) {
				endingImage = null;
			}
			if (balloonImage != null) {
				balloonImage = null;
			}
			if (birthdayImages != null) {
				birthdayImages = null;
			}
			if (Kitty.leftImage != null) {
				Kitty.leftImage = null;
			}
			if (Kitty.rightImage != null) {
				Kitty.rightImage = null;
			}
			if (Item.itemImage != null) {
				Item.itemImage = null;
			}
			if (leftPlayer != null) {
				leftPlayer = null;
			}
			if (rightPlayer != null) {
				rightPlayer = null;
			}
			if (levelBarImage != null) {
				levelBarImage = null;
			}
			if (cakeImages != null) {
				for (byte i = 0; i < 6; i++) {
					if (cakeImages[i] != null) {
						cakeImages[i] = null;
					}
				}
				cakeImages = null;
			}
			if (rewardImages != null) {
				for (byte i = 0; i < 5; i++) {
					if (rewardImages[i] != null) {
						rewardImages[i] = null;
					}
				}
				rewardImages = null;
			}
			if (kittyRewardsImage != null) {
				kittyRewardsImage = null;
			}
			if (kittyRewards1Image != null) {
				kittyRewards1Image = null;
			}
			if (downImage != null) {
				downImage = null;
			}
			if (lightImage != null) {
				lightImage = null;
			}
			if (lockImage != null) {
				lockImage = null;
			}
			if (birthdayImages != null) {
				if (birthdayImages[0] != null) {
					birthdayImages[0] = null;
				}
				if (birthdayImages[1] != null) {
					birthdayImages[1] = null;
				}
			}
			if (left1Image != null) {
				left1Image = null;
			}
			if (right1Image != null) {
				right1Image = null;
			}
			if (left2Image != null) {
				left2Image = null;
			}
			if (right2Image != null) {
				right2Image = null;
			}
			if (kittyEyeImage != null) {
				kittyEyeImage = null;
			}
			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads the images and state for screenId, sets up the opening transition and only then
	 * switches to the screen. Image load failures are swallowed, so the screen still opens with
	 * missing images.
	 */
	public final void loadScreenResources(int screenId) {
		if (screenId == 90) {
			try {
				Kitty.loadImages();
				Item.loadImage();

				// Levels 1, 3 and 4 share the first background with corner foregrounds, level 2
				// has the ship, and levels 5 and 6 use the third background.
				if (level == 1 || level == 3 || level == 4) {
					backgroundImage = Image.createImage("/Background1.png");
					left1Image = Image.createImage("/Left1.png");
					right1Image = Image.createImage("/Right1.png");
				} else if (level == 2) {
					backgroundImage = Image.createImage("/Background2.png");
					shipImage = Image.createImage("/Ship.png");
				} else {
					backgroundImage = Image.createImage("/Background3.png");
					left2Image = Image.createImage("/Left2.png");
					right2Image = Image.createImage("/Right2.png");
				}

				if (level == 3) {
					houseImage = Image.createImage("/House.png");
				} else if (level == 1 || level == 5) {
					funFair1Image = Image.createImage("/FunFair1.png");
					funFair2Image = Image.createImage("/FunFair2.png");
				} else if (level == 4 || level == 6) {
					busImage = Image.createImage("/Bus.png");
					roadImage = Image.createImage("/Road.png");
				}

				if (level != 2 && level != 3) {
					leftTreeImage = Image.createImage("/LeftTree.png");
					rightTreeImage = Image.createImage("/RightTree.png");
				}

				darkItemImage = Image.createImage("/DarkItem.png");
				pauseImage = Image.createImage("/Pause.png");
				seesawImage = Image.createImage("/Seesaw.png");
				seesawMiceImage = Image.createImage("/SeesawMice.png");
				seesawShadowImage = Image.createImage("/SeesawShadow.png");
				kittyLoveImage = Image.createImage("/KittyLove.png");

				// Only the current level's cake is loaded; the intro card draws cakeImages[level -
				// 1].
				cakeImages = new Image[6];
				cakeImages[level - 1] = Image.createImage("/Cake" + level
						+ ".png");
			} catch (Exception ex) {
			}

			startLevel();
		} else if (screenId == 11) {
			createSoundManager();

			try {
				Thread.sleep(30L);
			} catch (Exception ex) {
			}

			try {
				progress = new SaveData();
			} catch (Exception ex) {
			}

			// Until a server reply arrives, the score table shown is the one saved on the device.
			serverResponse = progress.entries;

			try {
				Thread.sleep(30L);
			} catch (Exception ex) {
			}

			try {
			midlet.splashScreen.advanceProgress();
			backgroundImage = Image.createImage("/Cover.png");
			midlet.splashScreen.advanceProgress();
			midlet.splashScreen.advanceProgress();
			midlet.splashScreen.advanceProgress();

			if (flowerImage == null) {
				flowerImage = Image.createImage("/Flower.png");
			}

			midlet.splashScreen.advanceProgress();
			slotLayouts = new byte[6][];
			slotLayouts[0] = new byte[] { 0, 2, 5, 7 };
			slotLayouts[1] = new byte[] { 1, 3, 5, 7, 8 };
			slotLayouts[2] = new byte[] { 5, 3, 4, 6, 0 };
			slotLayouts[3] = new byte[] { 0, 2, 6, 7, 8 };
			slotLayouts[4] = new byte[] { 1, 2, 4, 5, 7 };
			slotLayouts[5] = new byte[] { 0, 3, 8, 7, 1 };

			contactEmail = GameCanvas.midlet.getAppProperty("email");

			if (contactEmail == null) {
				contactEmail = "";
			}

			textLines = loadTextLines("/Text.txt");
			} catch (Exception ex) {
				System.out.println("Init MAIN1 Images Error !");
			}

			try {
				Thread.sleep(30L);
			} catch (Exception ex) {
			}

			// Switches the display from the splash to this canvas and drops the splash logos once
			// loading is done.
			level = 1;
			frameCounter = 0;
			midlet.display.setCurrent(midlet.view);
			midlet.splashScreen.logoImage1 = null;
			midlet.splashScreen.logoImage2 = null;
			midlet.splashScreen.logoImage3 = null;
			setMusicState(0);
		} else if (screenId == 12) {
			soundManager.stopTrack(1);

			if (menuItems == null) {
				menuItems = new String[] { textLines[31], textLines[32],
						textLines[33], textLines[34], textLines[35],
						textLines[36], textLines[38] };
				subMenuItems = new String[] { textLines[39], textLines[40] };
			}

			try {
				if (menuImage == null) {
					menuImage = Image.createImage("/Menu.png");
				}
				if (kittyMenuImage == null) {
					kittyMenuImage = Image.createImage("/KittyMenu.png");
				}
				if (insectImage == null) {
					insectImage = Image.createImage("/Insect.png");
				}
			} catch (Exception ex) {
			}

			frameCounter = 0;
			setMusicState(0);
		} else if (screenId != 42 && screenId != 41 && screenId != 50) {
			// Screen 92 shows the reward for the finished level, 93 the gallery of all five, 94
			// the ending, and 20 the closing logos.
			if (screenId == 92) {
				rewardIndex = (byte) (level - 1);

				try {
					rewardImages = new Image[5];
					cakeImages = new Image[6];
					rewardImages[rewardIndex] = Image.createImage("/Reward"
							+ (rewardIndex + 1) + ".png");
					cakeImages[rewardIndex] = Image.createImage("/Cake"
							+ (rewardIndex + 1) + ".png");
					kittyRewardsImage = Image.createImage("/KittyRewards.png");
					kittyRewards1Image = Image.createImage("/KittyRewards1.png");
					downImage = Image.createImage("/Down.png");
					lightImage = Image.createImage("/Light.png");
					kittyEyeImage = Image.createImage("/KittyEye.png");
					levelBarImage = Image.createImage("/LevelCompleteBar.png");
				} catch (Exception ex) {
				}
			} else if (screenId == 93) {
				try {
					rewardImages = new Image[5];
					cakeImages = new Image[6];
					for (byte i = 0; i < 5; i++) {
						rewardImages[i] = Image.createImage("/Reward" + (i + 1)
								+ ".png");
						cakeImages[i] = Image.createImage("/Cake" + (i + 1)
								+ ".png");
					}
					cakeImages[5] = Image.createImage("/Cake6.png");
					kittyRewardsImage = Image.createImage("/KittyRewards.png");
					kittyRewards1Image = Image.createImage("/KittyRewards1.png");
					downImage = Image.createImage("/Down.png");
					lightImage = Image.createImage("/Light.png");
					kittyEyeImage = Image.createImage("/KittyEye.png");
					lockImage = Image.createImage("/Lock.png");
					levelBarImage = Image.createImage("/LevelCompleteBar.png");
					lrudImage = Image.createImage("/Lrud.png");
				} catch (Exception ex) {
				}
			} else if (screenId == 94) {
				// Balloons start at random x 0 to 214 and y 0 to 319, shifted up 15 px.
				for (byte i = 0; i < 5; i++) {
					balloonPositions[i][0] = (short) Math
							.abs(random.nextInt() % 215);
					balloonPositions[i][1] = (short) Math
							.abs(random.nextInt() % 320);
					balloonPositions[i][1] -= 15;
				}

				try {
					endingImage = Image.createImage("/Ending.png");
					balloonImage = Image.createImage("/Balloon.png");
					birthdayImages = new Image[2];
					birthdayImages[0] = Image.createImage("/Birthday1.png");
					birthdayImages[1] = Image.createImage("/Birthday2.png");
				} catch (Exception ex) {
				}

				Effects.start(0, 0, 240, 320, 2);
			} else if (screenId == 20) {
				try {
					if (midlet.splashScreen.logoImage1 == null) {
						midlet.splashScreen.logoImage1 = Image
								.createImage("/CompanyLogo.png");
					}
					if (midlet.splashScreen.logoImage2 == null) {
						midlet.splashScreen.logoImage2 = Image
								.createImage("/CompanyLogo1.png");
					}
					if (midlet.splashScreen.logoImage3 == null) {
						midlet.splashScreen.logoImage3 = Image
								.createImage("/CompanyLogo2.png");
					}
				} catch (Exception ex) {
					System.out.println("Image not found\n" + ex);
				}

				frameCounter = 0;
				soundManager.stopTrack(0);
				soundManager.stopTrack(1);
			}
		} else {
			soundManager.stopTrack(1);

			if (screenId != 50) {
				loadHelpLines(screenId);
			}

			try {
				if (lrudImage == null) {
					lrudImage = Image.createImage("/Lrud.png");
				}
				if (menuImage == null) {
					menuImage = Image.createImage("/Menu.png");
				}
				if (kittyMenuImage == null) {
					kittyMenuImage = Image.createImage("/KittyMenu.png");
				}
				if (insectImage == null) {
					insectImage = Image.createImage("/Insect.png");
				}
			} catch (Exception ex) {
			}

			menuCursor = 0;
			scrollOffset = 0;
			frameCounter = 0;
			textSlide = -20;
			textScrolling = true;
		}

		// Every screen except the startup one opens with the transition's direction 0, whose end
		// re-enables input.
		if (screenId != 11) {
			transition.configure(0, 0, 240, 320, 8, 0, transition.layer, 1);
		}

		// Assigned last, so the timer and paint keep treating the screen as loading until every
		// resource is in place.
		this.screenId = screenId;
		repaint();
		serviceRepaints();
		System.gc();
	}

	/**
	 * 0 plays the menu track and 1 the game track; other values do nothing.
	 */
	private static void setMusicState(int type) {
		if (type == 0) {
			soundManager.playTrack(0, 1);
		} else if (type == 1) {
			soundManager.playTrack(1, -1);
		}
	}

	/**
	 * Draws one game frame into the buffer: scenery, the top bar when fullRedraw is set, the timer
	 * bar, the board, sprites, foreground, messages, intro cards and the pause overlay, in that
	 * order.
	 */
	private void drawGameScreen() {
		if (fullRedraw) {
			bufferGraphics.setClip(0, 0, 240, 320);
		} else {
			bufferGraphics.setClip(0, 40, 240, 280);
		}

		if (level == 1 || level == 3 || level == 4) {
			bufferGraphics.drawImage(backgroundImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		} else if (level == 2) {
			bufferGraphics.drawImage(backgroundImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			bufferGraphics.drawImage(shipImage, shipX, 150, Graphics.TOP | Graphics.LEFT);
		} else {
			bufferGraphics.drawImage(backgroundImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (level == 1 || level == 5) {
			bufferGraphics.setClip(115, 140, 75, 87);
			// The fun fair ride shows one of two 75 px frames in a 75 by 87 window, changing every
			// two ticks.
			bufferGraphics.drawImage(funFair2Image, 115 - 75
					* (frameCounter % 4 < 2 ? 0 : 1), 140, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setClip(0, 0, 240, 320);
			bufferGraphics.drawImage(funFair1Image, 42, 144, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(leftTreeImage, 0, 155, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(rightTreeImage, 240, 155, Graphics.TOP | Graphics.RIGHT);
		} else if (level == 3) {
			bufferGraphics.drawImage(houseImage, 69, 156, Graphics.TOP | Graphics.LEFT);
		} else if (level == 4 || level == 6) {
			bufferGraphics.drawImage(roadImage, 120, 320 - 107, Graphics.HCENTER | Graphics.TOP);
			roadOffset = frameCounter % 3 - 1;
			bufferGraphics.drawImage(busImage, busX, 166 + roadOffset, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(leftTreeImage, 0, 155, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(rightTreeImage, 240, 155, Graphics.TOP | Graphics.RIGHT);
		}

		if (fullRedraw) {
			bufferGraphics.setColor(198, 34, 141);
			bufferGraphics.fillRect(0, 0, 240, 34 + 3);
			bufferGraphics.setColor(232, 169, 239);
			bufferGraphics.fillRect(0, 34 + 3, 240, 1);
			bufferGraphics.setColor(148, 25, 106);
			bufferGraphics.fillRect(0, 34 + 4, 240, 2);

			for (byte i = 0; i < slotCount; i++) {
				if (gameMode == 3) {
					// Slots sit 27 px apart from x 5, and each item id owns a 48 px span of the
					// sheet. Mode 3 draws the dark icon and then the colored icon clipped from the
					// bottom by the fraction collected; example, 1 of 3 gives fillPercent 7, so
					// the color starts at y 18 and is 7 px high.
					bufferGraphics.setClip(5 + i * (24 + 3), 2, 24, 23);
					bufferGraphics.drawImage(darkItemImage, 5 + i
							* (24 + 3) - slotLayouts[level - 1][i] * 24 * 2, 2,
							Graphics.TOP | Graphics.LEFT);
					fillPercent = 10 - collectedCounts[i] * 10
							/ requiredCounts[i];
					bufferGraphics.setClip(5 + i * (24 + 3), 2 + 23
							* fillPercent / 10, 24, 23 - 23 * fillPercent / 10);
					bufferGraphics.drawImage(Item.itemImage, 5 + i
							* (24 + 3) - slotLayouts[level - 1][i] * 24 * 2, 2,
							Graphics.TOP | Graphics.LEFT);
					if (requiredCounts[i] - collectedCounts[i] > 0) {
						BitmapFont.drawText(
								"x"
										+ (requiredCounts[i] - collectedCounts[i]),
								9 + i * (24 + 3), 2 + 23 + 3, 1, 0);
					}
				} else {
					bufferGraphics.setClip(5 + i * (24 + 3), 2, 24, 23);
					bufferGraphics.drawImage(Item.itemImage, 5 + i
							* (24 + 3) - slotLayouts[level - 1][i] * 24 * 2, 2,
							Graphics.TOP | Graphics.LEFT);
					BitmapFont.drawText("x" + collectedCounts[i], 9 + i
							* (24 + 3), 2 + 23 + 3, 1, 0);
				}
			}

			// The score is drawn once per full redraw with right-edge x 235.
			BitmapFont.drawText(score + "", 235, 14, 2, 2);
			fullRedraw = false;
		}

		bufferGraphics.setClip(0, 0, 240, 320);
		// Timer bar: 70 px stand for 60 seconds and black covers the elapsed part from the right;
		// example, timeLeft 30 blacks out x 122 onward, 35 px.
		bufferGraphics.setColor(244, 64, 64);
		bufferGraphics.fillRect(85, 43, 2, 12);
		bufferGraphics.fillRect(157, 43, 2, 12);
		bufferGraphics.fillRect(87, 44, 70, 10);
		bufferGraphics.setColor(255, 120, 208);
		bufferGraphics.fillRect(87, 46, 70, 6);
		bufferGraphics.setColor(0, 0, 0);
		if (timeLeft > 0) {
			bufferGraphics
					.fillRect(87 + timeLeft * 70 / 60, 46, 70 - timeLeft
							* 70 / 60, 6);
		} else {
			bufferGraphics.fillRect(87, 46, 70, 6);
		}

		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.drawImage(seesawShadowImage, boardX, 191 + 108, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setClip(boardX + 97 - 44, 265, 88, 44);

		// The mice under the board stay on frame 0 during the intro, then alternate between frames
		// 0 and 2 every three ticks.
		if (frameCounter < 50) {
			bufferGraphics.drawImage(seesawMiceImage, boardX + 97 - 44, 265,
					Graphics.TOP | Graphics.LEFT);
		} else {
			bufferGraphics
					.drawImage(seesawMiceImage, boardX + 97 - 44 - 44
							* (frameCounter % 6 < 3 ? 0 : 2), 265, Graphics.TOP | Graphics.LEFT);
		}

		// The tilt picks one of three 195 px frames of the see-saw strip.
		bufferGraphics.setClip(boardX, 191 + 46, 195, 61);
		bufferGraphics.drawImage(seesawImage, boardX - seesawPosition * 195,
				191 + 46, Graphics.TOP | Graphics.LEFT);

		spriteList.paint(bufferGraphics);
		// Foreground corners are drawn after the sprites so the kitties pass behind them.
		if (level == 1 || level == 3 || level == 4) {
			bufferGraphics.setClip(0, 0, 240, 320);
			bufferGraphics.drawImage(left1Image, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			bufferGraphics.drawImage(right1Image, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (level == 5 || level == 6) {
			bufferGraphics.setClip(0, 0, 240, 320);
			bufferGraphics.drawImage(left2Image, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			bufferGraphics.drawImage(right2Image, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Decremented here in paint, not in the tick, and forces full redraws while the heart
		// shows.
		if (heartTimer > 0) {
			heartTimer--;
			if (heartTimer > 0) {
				if (heartSide == 1) {
					// The heart cycles through three 8 by 7 frames at the top right of the kitty.
					bufferGraphics.setClip(leftPlayer.x + leftPlayer.frameWidth
							- 12, leftPlayer.y - 5, 8, 7);
					bufferGraphics
							.drawImage(
									kittyLoveImage,
									leftPlayer.x
											+ leftPlayer.frameWidth
											- 12
											- frameCounter % 3 * 8,
									leftPlayer.y - 5, Graphics.TOP | Graphics.LEFT);
				} else {
					bufferGraphics.setClip(
							rightPlayer.x + rightPlayer.frameWidth - 12,
							rightPlayer.y - 5, 8, 7);
					bufferGraphics
							.drawImage(
									kittyLoveImage,
									rightPlayer.x
											+ rightPlayer.frameWidth
											- 12
											- frameCounter % 3 * 8,
									rightPlayer.y - 5, Graphics.TOP | Graphics.LEFT);
				}

				fullRedraw = true;
			}
		}

		// Each rising text moves from the kitty's y up 19 px as its timer falls: timer 20 draws at
		// y + 0 and timer 1 at y - 19, and the 120 to 101 range does the same over the right
		// kitty.
		if (leftMessageTimer > 0 && leftMessageTimer <= 20
				|| leftMessageTimer > 100 && leftMessageTimer <= 120) {
			fullRedraw = true;
			BitmapFont
					.drawText(
							textLines[0],
							(leftMessageTimer <= 20 ? leftPlayer.x
									+ leftPlayer.frameWidth / 2 : rightPlayer.x
									+ rightPlayer.frameWidth / 2),
							(leftMessageTimer <= 20 ? leftPlayer.y
									+ leftMessageTimer - 20 : rightPlayer.y
									- (120 - leftMessageTimer)), 1, 1);
			leftMessageTimer--;
		}

		if (rightMessageTimer > 0 && rightMessageTimer <= 20
				|| rightMessageTimer > 100 && rightMessageTimer <= 120) {
			fullRedraw = true;
			BitmapFont
					.drawText(
							textLines[1],
							(rightMessageTimer <= 20 ? leftPlayer.x
									+ leftPlayer.frameWidth / 2 : rightPlayer.x
									+ rightPlayer.frameWidth / 2),
							(rightMessageTimer <= 20 ? leftPlayer.y
									+ rightMessageTimer - 20 : rightPlayer.y
									- (120 - rightMessageTimer)), 1, 1);
			rightMessageTimer--;
		}

		// In mode 3 the retry and quit choices follow; the selected one blinks and is drawn 1 px
		// higher in another style.
		if (messageVisible) {
			BitmapFont.drawText(textLines[2], 120,
					gameMode == 3 ? 110 : 161 - 21, 2, 1);

			if (gameMode == 3) {
				BitmapFont.drawText(textLines[3], 120, 161 - 31, 2, 1);
				BitmapFont.drawText(textLines[4], 120, 161 - 11, 2, 1);
				if (menuCursor != 0 || frameCounter % 6 < 3) {
					BitmapFont.drawText(textLines[5], 100,
							160 + (menuCursor == 0 ? 12 : 13), menuCursor == 0 ? 2
							: 3, 1);
				}
				if (menuCursor != 1 || frameCounter % 6 < 3) {
					BitmapFont.drawText(
							textLines[6],
							140,
							160 + (menuCursor == 0 ? 13 : 12),
							menuCursor == 0 ? 3 : 2, 1);
				}
			}
		}

		if (!messageVisible) {
			bufferGraphics.setClip(0, 0, 240, 320);
			// For the first 30 frames after a level opens, an intro card shows: the level number,
			// cake and recipe lines in mode 3, or two text lines in mode 4. rewardsShown keeps it
			// from returning once a level is finished.
			if (frameCounter <= 30 && !overlayClosing && !rewardsShown) {
				if (gameMode == 3) {
					bufferGraphics.setColor(255, 168, 226);
					bufferGraphics.fillRect(20, 60, 240 - 2 * 20, 240 / 4 * 3);
					bufferGraphics.setColor(198, 34, 141);
					bufferGraphics
							.fillRect(22, 62, 240 - 2 * 22, 240 / 4 * 3 - 4);
					BitmapFont.drawText(textLines[43] + " " + level, 120, 70,
							2, 1);
					bufferGraphics.drawImage(cakeImages[level - 1], 120,
							90, Graphics.HCENTER | Graphics.TOP);

					if (level == 1) {
						BitmapFont.drawText("Bake a tangy", 120, 180, 3, 1);
						BitmapFont.drawText("lemon cake", 120, 180 + 15, 3, 1);
						BitmapFont.drawText("for Papa!", 120, 180 + 15 * 2, 3,
								1);
					} else if (level == 2) {
						BitmapFont.drawText("Make a sweet", 120, 180, 3, 1);
						BitmapFont
								.drawText("strawberry cake", 120, 180 + 15, 3, 1);
						BitmapFont.drawText("for Mama!", 120, 180 + 15 * 2, 3, 1);
					} else if (level == 3) {
						BitmapFont
								.drawText("Surprise Grandpa", 120, 180, 3, 1);
						BitmapFont.drawText("with a chocolate", 120, 180 + 15,
								3, 1);
						BitmapFont.drawText("banana cake!", 120, 180 + 15 * 2,
								3, 1);
					} else if (level == 4) {
						BitmapFont.drawText("Prepare a zesty", 120, 180, 3, 1);
						BitmapFont.drawText("raspberry cake", 120, 180 + 15, 3,
								1);
						BitmapFont.drawText("for Grandma!", 120, 180 + 15 * 2,
								3, 1);
					} else if (level == 5) {
						BitmapFont.drawText("Whip up a lovely", 120, 180, 3, 1);
						BitmapFont.drawText("sponge cake for", 120, 180 + 15, 3,
								1);
						BitmapFont.drawText("the Bus Driver!", 120, 180 + 15 * 2,
								3, 1);
					} else if (level == 6) {
						BitmapFont.drawText("Finish an almond", 120, 180, 3, 1);
						BitmapFont.drawText("chocolate cake for", 120, 180 + 15,
								3, 1);
						BitmapFont.drawText("Mr. Policeman!", 120, 180 + 15 * 2,
								3, 1);
					}
				} else {
					bufferGraphics.setColor(255, 168, 226);
					bufferGraphics.fillRect(30, 70 * 2, 240 - 2 * 30, 50);
					bufferGraphics.setColor(198, 34, 141);
					bufferGraphics.fillRect(30 + 2, 70 * 2 + 2, 240 - 2 * 30
							- 4, 50 - 4);
					BitmapFont.drawText(textLines[44], 120, 150, 2,
							1);
					BitmapFont.drawText(textLines[45], 120, 165, 2,
							1);
				}
			} else if (frameCounter <= 50 && !overlayClosing) {
				if (frameCounter >= 30) {
					BitmapFont.drawText(textLines[7], 120,
							(320 - BitmapFont.mediumCharHeight >> 1) - 10, 2, 1);
				}
				if (frameCounter >= 40) {
					BitmapFont.drawText(textLines[8], 120,
							(320 - BitmapFont.mediumCharHeight >> 1) + 10, 2, 1);
				}
			}
		} else if (frameCounter <= 30 && !overlayClosing) {
			BitmapFont.drawText(textLines[2], 120,
					320 - BitmapFont.mediumCharHeight >> 1, 2, 1);
		}

		if (!paused) {
			BitmapFont.drawText("?", 3, 307, 2, 0);
		}

		if (paused) {
			// The pause box grows by 8 per frame up to 50, seven frames from 0; when shrinking,
			// reaching 0 unpauses the game.
			if (overlayClosing && overlaySize < 50) {
				overlaySize += 8;
			} else if (!overlayClosing && overlaySize > 0) {
				overlaySize -= 8;
				if (overlaySize <= 0) {
					paused = false;
				}
			}

			if (overlaySize >= 50) {
				bufferGraphics.setClip(0, 0, 240, 320);
				bufferGraphics.drawImage(pauseImage, 51, 82, Graphics.TOP | Graphics.LEFT);

				// overlaySize doubles as the blink counter here, hiding the selected entry for 5
				// of every 10 frames.
				if (pauseState == 1) {
					BitmapFont.drawText(textLines[9], 120,
							(320 - BitmapFont.mediumCharHeight >> 1) - 51, 2, 1);

					if (++overlaySize == 9999) {
						overlaySize = 50;
					}

					if (menuCursor != 0 || overlaySize % 10 < 5) {
						BitmapFont.drawText(textLines[10], 120,
								(320 - BitmapFont.mediumCharHeight >> 1) - 10, 2, 1);
					}
					if (menuCursor != 1 || overlaySize % 10 < 5) {
						BitmapFont.drawText(menuItems[2], 120,
								(320 - BitmapFont.mediumCharHeight >> 1) + 10, 2, 1);
					}
					if (menuCursor != 2 || overlaySize % 10 < 5) {
						BitmapFont.drawText(textLines[11], 120,
								(320 - BitmapFont.mediumCharHeight >> 1) + 30, 2, 1);
					}

					BitmapFont.drawText(textLines[12], 3, 305, 2, 0);
					BitmapFont.drawText(textLines[13], 240 - 3, 305, 2, 2);
					return;
				}

				// After hideNotify only a resume prompt is drawn.
				if (pauseState == 2) {
					BitmapFont.drawText(textLines[9], 120, 160, 2, 1);
					BitmapFont.drawText(textLines[10], 3, 305, 2, 0);
					return;
				}
			} else {
				// Below 50 px the box is drawn as a filled square around the screen center with an
				// outline.
				bufferGraphics.setColor(0, 20, 41);
				bufferGraphics.fillRect(120 - overlaySize, 160 - overlaySize,
						2 * overlaySize, 2 * overlaySize);
				bufferGraphics.setColor(0, 81, 163);
				bufferGraphics.drawRect(120 - overlaySize, 160 - overlaySize,
						2 * overlaySize, 2 * overlaySize);
			}
		}
	}

	/**
	 * Screen 11 shows the cover with a prompt that blinks five frames on and five off; the menu
	 * shows either the two play modes or the main items 18 px apart, with the selected item
	 * blinking.
	 */
	private void drawTitleMenu() {
		if (screenId == 11) {
			bufferGraphics.drawImage(backgroundImage, 120, 0, Graphics.HCENTER | Graphics.TOP);

			if (frameCounter % 10 < 5) {
				BitmapFont.drawText(textLines[14], 120,
						320 - 50 - BitmapFont.smallCharHeight, 1, 1);
			}
		} else {
			bufferGraphics.drawImage(menuImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
			drawBackdrop();

			if (inSubMenu) {
				for (int i = 0; i < subMenuItems.length; i++) {
					if (i != subMenuSelection || frameCounter % 10 < 5) {
						BitmapFont.drawText(subMenuItems[i], 120, 116 + i
								* 18, 2, 1);
					}
				}
			} else {
				for (int i = 0; i < menuItems.length; i++) {
					if (i != menuSelection || frameCounter % 10 < 5) {
						BitmapFont.drawText(menuItems[i], 120, 84 + i
								* 18, 2, 1);
					}
				}
			}
		}
	}

	/**
	 * Static reward page for the finished level: reward, sparkle, cake and both kitties, with
	 * their eyes closed on frames 10 and 11 of every 36, about every three seconds.
	 */
	private static void drawRewardScreen() {
		bufferGraphics.setColor(248, 94, 255);
		bufferGraphics.fillRect(0, 0, 240, 320);
		bufferGraphics.setColor(250, 136, 255);
		bufferGraphics.fillRect(0, 15, 240, 320 - 170);
		bufferGraphics.setColor(255, 157, 255);
		bufferGraphics.fillRect(0, 35, 240, 16 * 4 + 1);
		bufferGraphics.drawImage(downImage, 120, 275, Graphics.HCENTER
				| Graphics.BOTTOM);

		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.drawImage(rewardImages[rewardIndex], 120, 240,
				Graphics.HCENTER | Graphics.BOTTOM);
		bufferGraphics.setClip(96, 167, 48, 48);
		// The sparkle alternates between two 48 px frames every three ticks.
		bufferGraphics.drawImage(lightImage, 96 - 48
				* (frameCounter % 6 < 3 ? 0 : 1), 215, Graphics.BOTTOM | Graphics.LEFT);

		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.drawImage(cakeImages[rewardIndex], 120, 267,
				Graphics.HCENTER | Graphics.BOTTOM);

		bufferGraphics.drawImage(kittyRewardsImage, 184, 264, Graphics.HCENTER
				| Graphics.BOTTOM);
		bufferGraphics.drawImage(kittyRewards1Image, 56, 264, Graphics.HCENTER
				| Graphics.BOTTOM);
		if (frameCounter % 36 == 10 || frameCounter % 36 == 11) {
			bufferGraphics.drawImage(kittyEyeImage, 156, 320 - 119, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(kittyEyeImage, 200, 320 - 119, Graphics.TOP | Graphics.LEFT);
		}

		bufferGraphics.drawImage(levelBarImage, 120, 15, Graphics.HCENTER | Graphics.TOP);
		BitmapFont.drawText(textLines[15], 120, 53, 2, 1);
		BitmapFont.drawText(textLines[16], 240 - 3, 320 - 15, 2, 2);
	}

	/**
	 * Gallery page for rewardPage with arrows at both sides; pages past the level reached show a
	 * blinking lock instead.
	 */
	private void drawRewardPages() {
		bufferGraphics.setColor(248, 94, 255);
		bufferGraphics.fillRect(0, 0, 240, 320);
		bufferGraphics.setColor(250, 136, 255);
		bufferGraphics.fillRect(0, 45, 240, 320 - 120);
		bufferGraphics.setColor(255, 157, 255);
		bufferGraphics.fillRect(0, 40 + 80, 240, 320 - 250);

		// A page is locked until the level reached in the save data is at least its 1-based number.
		if (rewardPage + 1 > progress.levelReached) {
			bufferGraphics.drawImage(lockImage, 120, 180, Graphics.HCENTER
					| Graphics.BOTTOM);

			if (frameCounter % 6 < 3) {
				BitmapFont.drawText(textLines[17], 120, 190 + 5, 2, 1);
			}
		} else {
			bufferGraphics.drawImage(downImage, 120, 275, Graphics.HCENTER
					| Graphics.BOTTOM);
			bufferGraphics.drawImage(rewardImages[rewardPage], 120, 240,
					Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.setClip(96, 167, 48, 48);
			bufferGraphics.drawImage(lightImage, 96 - 48
					* (frameCounter % 6 < 3 ? 0 : 1), 215, Graphics.BOTTOM | Graphics.LEFT);

			bufferGraphics.setClip(0, 0, 240, 320);
			bufferGraphics.drawImage(cakeImages[rewardPage], 120, 267,
					Graphics.HCENTER | Graphics.BOTTOM);

			bufferGraphics.drawImage(kittyRewardsImage, 184, 264,
					Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawImage(kittyRewards1Image, 56, 264,
					Graphics.HCENTER | Graphics.BOTTOM);
			if (frameCounter % 36 == 10 || frameCounter % 36 == 11) {
				bufferGraphics.drawImage(kittyEyeImage, 156, 320 - 119,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(kittyEyeImage, 200, 320 - 119,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		bufferGraphics.drawImage(levelBarImage, 120, 15, Graphics.HCENTER | Graphics.TOP);
		BitmapFont.drawText(textLines[18] + " " + (rewardPage + 1) + "/5", 120,
				52, 2, 1);

		// The 7 px arrows bob outward by 0 to 2 px with frameCounter % 3.
		bufferGraphics.setClip(40 - frameCounter % 3, 55, 7, 7);
		bufferGraphics.drawImage(lrudImage, 40 - frameCounter % 3, 55, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setClip(193 + frameCounter % 3, 55, 7, 7);
		bufferGraphics.drawImage(lrudImage, 193 + (frameCounter % 3) - 7, 55,
				Graphics.TOP | Graphics.LEFT);

		BitmapFont.drawText(textLines[19], 240 - 3, 320 - 15, 2, 2);
	}

	/**
	 * Ending screen: each balloon i is cut from the i-th 36 px frame of the balloon sheet, and the
	 * greeting alternates two frames every tick.
	 */
	private void drawEnding() {
		bufferGraphics.setColor(248, 94, 255);
		bufferGraphics.fillRect(0, 0, 240, 320);
		bufferGraphics.setColor(250, 136, 255);
		bufferGraphics.fillRect(0, 15, 240, 320 - 170);
		bufferGraphics.setColor(255, 157, 255);
		bufferGraphics.fillRect(0, 35, 240, 16 * 4 + 1);

		bufferGraphics.drawImage(endingImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
		for (byte i = 0; i < 5; i++) {
			bufferGraphics
					.setClip(balloonPositions[i][0], balloonPositions[i][1], 36,
							62);
			bufferGraphics.drawImage(balloonImage, balloonPositions[i][0] - 36
					* i, balloonPositions[i][1], 0);
		}

		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.drawImage(birthdayImages[frameCounter % 2], 120, 295,
				Graphics.HCENTER | Graphics.BOTTOM);

		BitmapFont.drawText(textLines[19], 240 - 3, 320 - 15, 2, 2);
	}

	/**
	 * Centers text at x 119 in lines of at most 18 characters, 15 px apart. It breaks at the last
	 * space within reach, else just after an '@', else cuts after 18 characters. Example, "see you
	 * at the party tonight" gives "see you at the" and "party tonight". Exceptions such as a null
	 * value are swallowed.
	 */
	private static void drawWrappedText(String value, int y) {
		try {
		int len = value.length();
		int start = 0;
		int offset = 0;
		while (start < len) {
			if (start + 18 < len) {
				int end;
				int spaceIndex = value.lastIndexOf(' ', start + 18);
				if (spaceIndex < start) {
					// no space to break at: break after an '@', else cut the line
					spaceIndex = value.lastIndexOf('@', start + 18);
					if (spaceIndex < start) {
						spaceIndex = start + 17;
					}
					end = spaceIndex + 1;
				} else {
					end = spaceIndex;
				}
				BitmapFont.drawText(value.substring(start, end), 119, y + offset, 2, 1);
				start = spaceIndex + 1;
				offset += 15;
				continue;
			}
			BitmapFont.drawText(value.substring(start), 119, y + offset, 2, 1);
			start = len;
		}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows the invite reply, with the contact address under it when the request failed.
	 */
	private void drawErrorScreen() {
		bufferGraphics.setColor(255, 168, 226);
		bufferGraphics.fillRect(0, 0, 240, 320);

		drawWrappedText(errorMessage, 40 + 90);
		
		if (hasError) {
			drawWrappedText(contactEmail, 170 - 10);
		}
	}

	/**
	 * Shows the network error with the contact address, or the two saved scores, scores[0] as the
	 * top score and scores[1] under a text line label.
	 */
	private void drawHighScore() {
		if (hasError) {
			bufferGraphics.setColor(255, 168, 226);
			bufferGraphics.fillRect(0, 0, 240, 320);
			BitmapFont.drawText(textLines[41], 120, 40, 2, 1);

			drawWrappedText(errorMessage, 40 + 90);
			drawWrappedText(contactEmail, 40 + 130);
		} else {
			bufferGraphics.drawImage(menuImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
			drawBackdrop();
			drawSlidingText("High Score");
			
			BitmapFont.drawText("Top Score: ", 120, 70 + 60, 2, 1);
			BitmapFont.drawText("" + progress.scores[0], 120, 70 + 75, 2, 1);
			
			BitmapFont.drawText(textLines[22], 120, 70 + 105, 2, 1);
			BitmapFont.drawText("" + progress.scores[1], 120, 70 + 120, 2, 1);
			
			BitmapFont.drawText(textLines[25], 240 - 3, 320 - 15, 2, 2);
		}
	}

	private void drawScrollingList() {
		bufferGraphics.drawImage(menuImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
		bufferGraphics.setColor(116, 186, 245);
		drawBackdrop();

		if (screenId == 42) {
			drawSlidingText(textLines[36]);
		} else if (screenId == 41) {
			drawSlidingText(textLines[35]);
		}

		int end = -scrollOffset / 15 + 8;
		if (end > helpLines.length) {
			end = helpLines.length;
		}

		for (int i = -scrollOffset / 15; i < end; i++) {
			if (15 * i + scrollOffset >= 0 && 15 * i + scrollOffset <= 120) {
				if (i != 0 && helpLines[i - 1].equals("")) {
					BitmapFont.drawText(helpLines[i], 120, 80 + 15 * i
							+ scrollOffset - 1, 3, 1);
				} else {
					BitmapFont.drawText(helpLines[i], 120, 82 + 15 * i
							+ scrollOffset, 3, 1);
				}
			}
		}

		// Up arrow while scrolled down, down arrow while lines beyond the visible eight remain.
		if (scrollOffset < 0) {
			bufferGraphics.setClip(116, 216, 7, 7);
			bufferGraphics.drawImage(lrudImage, 95, 216, Graphics.TOP | Graphics.LEFT);
		}
		if (7 - scrollOffset / 15 < helpLines.length - 1) {
			bufferGraphics.setClip(116, 227, 7, 7);
			bufferGraphics.drawImage(lrudImage, 102, 227, Graphics.TOP | Graphics.LEFT);
		}

		BitmapFont.drawText(textLines[19], 240 - 3, 320 - 15, 2, 2);
	}

	/**
	 * Screen 31 scatters flowers on a 45 px grid from iconPositions, skipping the listed indices,
	 * beside an animated kitty; screen 33 shows a text with 0 to 3 dots.
	 */
	private void drawLoadingScreen() {
		bufferGraphics.setColor(255, 168, 226);
		bufferGraphics.fillRect(0, 0, 240, 320);

		if (screenId == 31) {
			for (int i = 0; i < 42; i++) {
				if (i != 27 && i != 0 && i != 25 && i != 6 && i != 11 && i != 9
						&& i != 14 && i != 5 && i != 13 && i != 1 && i != 37
						&& i != 33) {
					bufferGraphics.drawImage(flowerImage, iconPositions[i * 2]
							* 45 - 6,
							iconPositions[i * 2 + 1] * 45
									- 6, 0);
				}
			}

			bufferGraphics.setClip(25, 115, 61, 56);
			bufferGraphics.drawImage(kittyMenuImage, 25 - 61 * (frameCounter % 8 < 4 ? 0 : 1), 115,
					Graphics.TOP | Graphics.LEFT);

			BitmapFont.drawText(textLines[26], 120 - 15, 145, 2, 0);
		} else if (screenId == 33) {
			BitmapFont.drawText(
					textLines[27]
							+ loadingDots.substring(0, frameCounter % 12 / 3),
					119, 160, 2, 1);
		}
	}

	/**
	 * White page with the first two logos stacked around the middle; missing logos are skipped.
	 */
	private static void drawLogoOne() {
		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, 240, 320);

		if (midlet.splashScreen.logoImage1 != null) {
			bufferGraphics.drawImage(midlet.splashScreen.logoImage1, 240 >> 1,
					125, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (midlet.splashScreen.logoImage2 != null) {
			bufferGraphics.drawImage(midlet.splashScreen.logoImage2, 240 >> 1,
					170, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Drawn over the first logo page once frameCounter passes 50.
	 */
	private static void drawLogoTwo() {
		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, 240, 320);

		if (midlet.splashScreen.logoImage3 != null) {
			bufferGraphics.drawImage(midlet.splashScreen.logoImage3, 240 >> 1,
					125, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (midlet.splashScreen.logoImage4 != null) {
			bufferGraphics.drawImage(midlet.splashScreen.logoImage4, 240 >> 1,
					170, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Shared menu backdrop: two white light wedges swinging in opposite directions, plus a kitty
	 * that chases a wandering insect except on the score screen.
	 */
	private void drawBackdrop() {
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.setClip(41, 63, 157, 170);

		if (raySwing > 50) {
			rayDirection = 1;
		} else if (raySwing < 0) {
			rayDirection = 2;
		}

		raySwing = rayDirection == 1 ? raySwing - 1 : raySwing + 1;
		// Both arcs span 15 degrees and move in opposite directions with raySwing.
		bufferGraphics.fillArc(-215, 0, 480, 640, 40 + raySwing, -15);
		bufferGraphics.fillArc(-25, 0, 480, 640, 140 - raySwing, 15);

		if (screenId != 50) {
			menuKittyX = insectX > menuKittyX ? menuKittyX + 2 : menuKittyX - 2;

			bufferGraphics.setClip(menuKittyX, 320 - 74, 61, 56);
			bufferGraphics.drawImage(kittyMenuImage, menuKittyX - 61
					* (frameCounter % 8 < 4 ? 0 : 1), 320 - 74, Graphics.TOP | Graphics.LEFT);

			if (frameCounter % 8 == 0) {
				insectTurn = Math.abs(random.nextInt() % 4);
				if (insectTurn == 0) {
					insectSpeed *= -1;
				}
			}

			// At an edge the insect turns at speed 5 in the other direction.
			insectX += insectSpeed;
			if (insectX < 5) {
				insectSpeed = 5;
			} else if (insectX > 214) {
				insectSpeed = -5;
			}

			// Frames 0 and 1 of the insect sheet face one way, frames 2 and 3 the other.
			if (insectSpeed < 0) {
				bufferGraphics.setClip(insectX, 296, 26, 22);
				bufferGraphics.drawImage(insectImage, insectX - 26
						* (frameCounter % 6 < 3 ? 0 : 1), 296, Graphics.TOP | Graphics.LEFT);
			} else {
				bufferGraphics.setClip(insectX, 296, 26, 22);
				bufferGraphics.drawImage(insectImage, insectX - 26 * 2
						- 26 * (frameCounter % 6 < 3 ? 0 : 1), 296, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Each letter drops to y 60 with a lag of 6 px per position from the end, so the first letter
	 * lands first. Example, "High Score" at textSlide -20: the first letter is at y 40 and the
	 * last at -14. The slide stops after textSlide passes 60, when every letter sits at 60.
	 */
	private void drawSlidingText(String text) {
		textX = (240 - BitmapFont.stringWidth(text, 2)) / 2;

		if (textSlide > 60) {
			textScrolling = false;
		}
		if (textScrolling) {
			textSlide += 2;
		}

		for (int i = 0; i < text.length(); i++) {
			letterDelay = text.length() - i;
			BitmapFont.drawText(text.substring(i, i + 1), textX
					+ BitmapFont.stringWidth(text.substring(0, i), 2),
					letterDelay * 6 + textSlide > 60 ? 60 : letterDelay * 6
							+ textSlide, 2, 0);
		}
	}

	/**
	 * Empty; the timer task drives the canvas.
	 */
	public final void run() {
	}

	/**
	 * Any key on the cover opens the menu. In the menu, FIRE, 5 or -6 selects and up and down wrap
	 * through the items: 0 opens the play modes, 1 scores, 2 toggles sound, 3 the gallery, 4 help,
	 * 5 credits, and any later item the exit logos. -7 opens the invite form.
	 */
	private void handleMenuKey(int keyCode) {
		int actionType = 0;
		// Keys -6 and -7 are handled by code only and kept out of getGameAction.
		if (keyCode != -6 && keyCode != -7) {
			actionType = getGameAction(keyCode);
		}

		if (screenId == 11) {
			startTransition(12);
		} else {
			if (inSubMenu) {
				if (actionType == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
					inSubMenu = false;
					if (subMenuSelection == 0) {
						level = 1;
						score = 0;
						gameMode = 3;
						startTransition(90);
					} else {
						level = 4;
						score = 0;
						gameMode = 4;
						startTransition(90);
					}
					return;
				}
				if (actionType == UP || keyCode == KEY_NUM2 || actionType == DOWN
						|| keyCode == KEY_NUM8) {
					// Up and down both flip between the two modes.
					subMenuSelection = (byte) (1 - subMenuSelection);
				}
			} else {
				if (actionType == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
					if (menuSelection == 0) {
						inSubMenu = true;
						subMenuSelection = 0;
						return;
					}
					if (menuSelection == 1) {
						startTransition(50);
						return;
					}
					if (menuSelection != 2) {
						if (menuSelection == 3) {
							rewardPage = 0;
							startTransition(93);
							return;
						}
						if (menuSelection == 4) {
							startTransition(41);
							return;
						}
						if (menuSelection == 5) {
							startTransition(42);
							return;
						}
						startTransition(20);
						return;
					}
					// Item 2 flips deviceAvailable and its own label; switching sound on restarts
					// the menu track.
					try {
						if (soundManager.deviceAvailable) {
							soundManager.stopTrack(0);
							soundManager.deviceAvailable = false;
							menuItems[menuSelection] = "Sound Off";
						} else {
							soundManager.deviceAvailable = true;
							setMusicState(0);
							menuItems[menuSelection] = "Sound On";
						}
					} catch (Exception ex) {
					}
				} else if (actionType == UP || keyCode == KEY_NUM2) {
					// menuSelection is a byte, so stepping below 0 gives -1, which wraps to the
					// last item.
					menuSelection--;
					if (menuSelection < 0) {
						menuSelection = (byte) (menuItems.length - 1);
					}
				} else if (actionType == DOWN || keyCode == KEY_NUM8) {
					menuSelection++;
					if (menuSelection > menuItems.length - 1) {
						menuSelection = 0;
					}
				} else if (keyCode == -7) {
					midlet.display.setCurrent(midlet.inviteForm);
					return;
				} else {
					return;
				}

				repaint();
			}
		}
	}

	private void handleHelpKey(int keyCode) {
		if (keyCode == -7) {
			startTransition(12);
			return;
		}

		int actionType = 0;
		if (keyCode != -6 && keyCode != -7) {
			actionType = getGameAction(keyCode);
		}
		if (actionType == DOWN || keyCode == KEY_NUM8) {
			if (8 - scrollOffset / 15 < helpLines.length) {
				scrollOffset -= 15 * 7;
			}
		} else if ((actionType == UP || keyCode == KEY_NUM2) && scrollOffset < 0) {
			scrollOffset += 15 * 7;
		}

		repaint();
		serviceRepaints();
	}

	/**
	 * Handles the game-over choice, the pause menu on -6 and the resume on -7, and otherwise moves
	 * or drops the raised kitty.
	 */
	private void handleGameKey(int keyCode) {
		if (messageVisible && gameMode == 3) {
			int actionType = 0;
			if (keyCode != -6 && keyCode != -7) {
				actionType = getGameAction(keyCode);
			}
			if (keyCode == KEY_NUM4 || actionType == LEFT || keyCode == KEY_NUM6
					|| actionType == RIGHT) {
				// Left and right both toggle between retry (0) and quit (1).
				menuCursor = (byte) (1 - menuCursor);
			} else if (keyCode == -6 || keyCode == KEY_NUM5 || actionType == FIRE) {
				messageVisible = false;
				if (menuCursor == 0) {
					// The restart runs on the timer's thread, between two ticks.
					timer.schedule(new TimerTask() {
						public final void run() {
							score = 0;
							frameCounter = 0;
							startLevel();
						}
					}, 0L);
				} else {
					startTransition(12);
				}
			}
			return;
		}

		// -6 opens the pause menu while playing, resumes from the hideNotify pause, and otherwise
		// acts on the pause menu choice.
		if (keyCode == -6) {
			if (pauseState == 0) {
				overlaySize = 0;
				overlayClosing = true;
				menuCursor = 0;
				pauseState = 1;
				paused = true;
				repaint();
				serviceRepaints();
				return;
			}

			if (pauseState == 2) {
				overlayClosing = false;
				overlaySize = 50;
				pauseState = 0;
				return;
			}

			switch (menuCursor) {
			case 0:
				overlayClosing = false;
				overlaySize = 50;
				pauseState = 0;
				break;
			case 1:
				// Toggling sound here restarts the game track rather than the menu track.
				if (soundManager.deviceAvailable) {
					soundManager.stopTrack(1);
					soundManager.deviceAvailable = false;
					menuItems[2] = "Sound Off";
					soundManager.stopTrack(1);
				} else {
					soundManager.deviceAvailable = true;
					setMusicState(1);
					menuItems[2] = "Sound On";
				}
				repaint();
				serviceRepaints();
				break;
			case 2:
				startTransition(12);
			}

			return;
		}

		if (keyCode == -7) {
			if (pauseState == 1) {
				overlayClosing = false;
				overlaySize = 50;
				pauseState = 0;
				repaint();
				serviceRepaints();
				return;
			}
		} else {
			if (pauseState == 1) {
				int actionType = 0;
				if (keyCode != -6 && keyCode != -7) {
					actionType = getGameAction(keyCode);
				}
				// Down wraps from 2 to 0 and up from 0 to 2.
				if (actionType == UP || keyCode == KEY_NUM2 || actionType == DOWN
						|| keyCode == KEY_NUM8) {
					if (actionType != UP && keyCode != KEY_NUM2) {
						if ((actionType == DOWN || keyCode == KEY_NUM8)
								&& ++menuCursor > 2) {
							menuCursor = 0;
						}
					} else if (--menuCursor < 0) {
						menuCursor = 2;
					}

					repaint();
					serviceRepaints();
				} else if (actionType == FIRE || keyCode == KEY_NUM5) {
					switch (menuCursor) {
					case 0:
						overlayClosing = false;
						overlaySize = 50;
						pauseState = 0;
						break;
					case 1:
						if (soundManager.deviceAvailable) {
							soundManager.stopTrack(1);
							soundManager.deviceAvailable = false;
							menuItems[2] = "Sound Off";
						} else {
							soundManager.deviceAvailable = true;
							setMusicState(1);
							menuItems[2] = "Sound On";
						}
						repaint();
						serviceRepaints();
						break;
					case 2:
						startTransition(12);
					}
				}

				return;
			}

			// Movement keys do nothing during the end message, a pause, the 50-tick intro or a
			// pending reset.
			if (messageVisible || pauseState != 0 || frameCounter < 50
					|| resetPending) {
				return;
			}

			int actionType = 0;
			if (keyCode != -6 && keyCode != -7) {
				actionType = getGameAction(keyCode);
			}
			// Only a kitty resting at the top (y 47, not moving vertically) can step off, the left
			// kitty tested first.
			if (actionType == FIRE || keyCode == KEY_NUM5) {
				if (leftPlayer.y == 47 && leftPlayer.velocityY == 0) {
					jumpFrames = 0;
					jumping = true;
					jumpSide = 1;
				} else if (rightPlayer.y == 47 && rightPlayer.velocityY == 0) {
					jumpFrames = 0;
					jumping = true;
					jumpSide = 2;
				}
			} else if (actionType == LEFT || keyCode == KEY_NUM4) {
				// The raised kitty moves 4 px per press within its side: the left one between x 0
				// and a right edge of 90, the right one from x 150 to the screen edge.
				if (leftPlayer.y == 47 && leftPlayer.x > 0
						&& leftPlayer.velocityY == 0) {
					leftPlayer.velocityX = -4;
					leftPlayer.x -= 4;
				} else if (rightPlayer.y == 47 && rightPlayer.x >= 150
						&& rightPlayer.velocityY == 0) {
					rightPlayer.velocityX = -4;
					rightPlayer.x -= 4;
				}
			} else if (actionType == RIGHT || keyCode == KEY_NUM6) {
				if (leftPlayer.y == 47
						&& leftPlayer.x + leftPlayer.frameWidth <= 90
						&& leftPlayer.velocityY == 0) {
					leftPlayer.velocityX = 4;
					leftPlayer.x += 4;
				} else if (rightPlayer.y == 47
						&& rightPlayer.x + rightPlayer.frameWidth < 240
						&& rightPlayer.velocityY == 0) {
					rightPlayer.velocityX = 4;
					rightPlayer.x += 4;
				}
			}
		}
	}

	/**
	 * Releasing left or right stops both kitties' horizontal motion.
	 */
	private void handleKeyRelease(int keyCode) {
		int actionType = 0;
		if (keyCode != -6 && keyCode != -7) {
			actionType = getGameAction(keyCode);
		}
		if (actionType == LEFT || keyCode == KEY_NUM4 || actionType == RIGHT
				|| keyCode == KEY_NUM6) {
			leftPlayer.velocityX = 0;
			rightPlayer.velocityX = 0;
		}
	}

	/**
	 * Draws the current screen into the buffer, then effects, then the transition over everything
	 * except the loading and network screens, and copies the buffer with a 1 px black border to
	 * the display.
	 */
	public final void paint(Graphics graphics) {
		bufferGraphics.setClip(0, 0, 240, 320);
		if (screenId == 90) {
			drawGameScreen();
		} else if (screenId == 11 || screenId == 12) {
			drawTitleMenu();
		} else if (screenId == 31 || screenId == 33) {
			drawLoadingScreen();
		} else if (screenId == 42 || screenId == 41) {
			drawScrollingList();
		} else if (screenId == 92) {
			drawRewardScreen();
		} else if (screenId == 93) {
			drawRewardPages();
		} else if (screenId == 94) {
			drawEnding();
		} else if (screenId == 50) {
			drawHighScore();
		} else if (screenId == 44) {
			drawErrorScreen();
		} else if (screenId == 20) {
			drawLogoOne();
			// frameCounter is also stepped here, so the second logo page appears once the count
			// passes 50.
			if (frameCounter++ > 50) {
				drawLogoTwo();
			}
		}

		Effects.paint(bufferGraphics);

		if (screenId != 31 && screenId != 33 && screenId != 44
				&& screenId != 43) {
			transition.paint(bufferGraphics, backgroundImage);
		}

		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.drawRect(0, 0, 240 - 1, 320 - 1);
		graphics.drawImage(bufferImage, 0, 0, 0);
	}

	/**
	 * Outside the game it simply unpauses; in the game it only restarts the music, and play stays
	 * paused until a key resumes it.
	 */
	public final void showNotify() {
		if (screenId != 90) {
			paused = false;
			overlayClosing = false;
		} else if (soundManager.deviceAvailable) {
			setMusicState(1);
		}
		repaint();
	}

	/**
	 * Pauses at once with the overlay already full size (120) and the resume-only state 2, and
	 * silences the game track.
	 */
	public final void hideNotify() {
		paused = true;
		overlayClosing = true;
		overlaySize = 50 + 70;
		pauseState = 2;
		if (screenId == 90) {
			pauseState = 2;
			soundManager.stopTrack(1);
		}
		repaint();
	}

	/**
	 * Routes keys by screen once input is enabled. On the score screen the first key dismisses an
	 * error and restores the saved table, -7 returns to the menu and -6 posts the score. Screen 92
	 * moves to the next level on -7, 93 pages the gallery, and 94 stops the effects and returns on
	 * -7.
	 */
	public final void keyPressed(int keyCode) {
		if (!inputEnabled) {
			return;
		}

		if (screenId == 90) {
			handleGameKey(keyCode);
			return;
		}
		if (screenId == 11 || screenId == 12) {
			handleMenuKey(keyCode);
			return;
		}

		if (screenId == 50) {
			if (hasError) {
				hasError = false;
				serverResponse = progress.entries;
				return;
			}

			if (keyCode == -7) {
				startTransition(12);
			} else {
				if (keyCode == -6) {
					startTransition(43);
				}
			}
		} else if (screenId == 44) {
			startTransition(12);
		} else {
			if (screenId == 42 || screenId == 41) {
				handleHelpKey(keyCode);
				return;
			}

			if (screenId == 92) {
				if (keyCode != -7) {
					return;
				}
				level++;
				startTransition(90);
			} else if (screenId == 93) {
				int actionType = 0;
				if (keyCode != -6 && keyCode != -7) {
					actionType = getGameAction(keyCode);
				}

				if (keyCode == -7) {
					startTransition(12);
				} else {
					if (actionType == LEFT || keyCode == KEY_NUM4) {
						rewardPage--;
						if (rewardPage < 0) {
							rewardPage = 4;
						}
					} else {
						if (actionType != RIGHT && keyCode != KEY_NUM6) {
							return;
						}
						rewardPage++;
						if (rewardPage > 4) {
							rewardPage = 0;
						}
					}
				}

				return;
			} else {
				if (screenId != 94 || keyCode != -7) {
					return;
				}

				Effects.stop();
				startTransition(12);
			}
		}
	}

	public final void keyReleased(int keyCode) {
		if (screenId == 90) {
			handleKeyRelease(keyCode);
		}
	}

	private static String[] loadTextLines(String data) {
		final short CARRIAGE_RETURN_ASCII = '\r';
		final short NEW_LINE_ASCII = '\n';

		// The path is absolute, so looking it up through the String class still finds the jar
		// resource.
		InputStream inputStream = data.getClass().getResourceAsStream(data);

		int lineCount = 1;
		int currentChar;

		StringBuffer readerBuffer = new StringBuffer();
		
		try {
			if (inputStream != null) {
				while ((currentChar = inputStream.read()) != -1) {
					if (currentChar != CARRIAGE_RETURN_ASCII) {
						readerBuffer.append((char) currentChar);
					}

					if ((char) currentChar == NEW_LINE_ASCII) {
						lineCount++;
					}
				}

				inputStream.close();
			}
		} catch (IOException ex) {
			System.out.println("Error " + ex);
		}

		String[] stringArray = new String[lineCount];

		int bufferLen = readerBuffer.length();
		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0, index = 0; i < bufferLen; i++) {
			if (readerBuffer.charAt(i) == NEW_LINE_ASCII) {
				stringArray[index++] = stringBuffer.toString();
				stringBuffer = new StringBuffer();
			} else if (i == bufferLen - 1) {
				stringBuffer.append(readerBuffer.charAt(i));
				stringArray[index++] = stringBuffer.toString();
				stringBuffer = new StringBuffer();
			} else if (readerBuffer.charAt(i) == '\\'
					&& readerBuffer.charAt(i + 1) == 'u') {
				// backslash, 'u' and four hex digits give one character
				StringBuffer tempBuffer = new StringBuffer();
				tempBuffer
						.append(new char[] { readerBuffer.charAt(i + 2),
								readerBuffer.charAt(i + 3),
								readerBuffer.charAt(i + 4),
								readerBuffer.charAt(i + 5), });

				char newChar = (char) Integer.parseInt(tempBuffer.toString(),
						16);
				i += 5;
				stringBuffer.append(newChar);
			} else {
				stringBuffer.append(readerBuffer.charAt(i));
			}
		}

		return stringArray;
	}
}
