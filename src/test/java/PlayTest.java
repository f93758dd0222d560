/*
 * Plays a story run through start, moving and jumping on the seesaw, a fall, the time-up prompt
 * and the pause box. Tests run in name order, and each one continues the same run from the state
 * that the previous one left. Cats and board are read from static canvas fields, and timing comes
 * from sleeps and polling against the game timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story run: start, moving and jumping on the seesaw, falling, time up and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static Object view;
	static Class canvas;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		view = Game.view();
		canvas = view.getClass();
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}

	static Object cat(String name) {
		return Game.get(canvas, name);
	}

	static int get(Object target, String name) {
		return ((Number) Game.get(target, name)).intValue();
	}

	@Test
	public void a_storyRunStartsAtLevelOne() throws Exception {
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		Game.waitScreen(90);
		assertEquals(1, get(canvas, "level"));
		assertEquals(3, get(canvas, "gameMode"));
		assertEquals(0, get(canvas, "score"));
		assertEquals(60, get(canvas, "timeLeft"));
		Object sprites = Game.get(view, "spriteList");
		// Only two sprites exist before play starts; items are added once the game logic runs.
		assertEquals(2, Game.call(sprites, "size"));
		Game.waitUntilPlaying();
		Game.waitUntil("an item spawns", () -> (Integer) Game.call(sprites, "size") > 2);
	}

	@Test
	public void b_perchedCatMovesInItsHalfAndJumpLaunchesTheOther() throws Exception {
		Object left = cat("leftPlayer"), right = cat("rightPlayer");
		// Holding RIGHT for 300 ms moves the left cat past its start x of 15. After the key is
		// released, the cat must stay where it stopped.
		Game.display().keyPressed(Game.RIGHT);
		Thread.sleep(300);
		Game.display().keyReleased(Game.RIGHT);
		Thread.sleep(100);
		int x = get(left, "x");
		assertTrue(x > 15);
		Thread.sleep(300);
		assertEquals(x, get(left, "x"));
		Game.display().keyPressed(Game.RIGHT);
		Thread.sleep(1500);
		Game.display().keyReleased(Game.RIGHT);
		x = get(left, "x");
		// A long hold stops at the cat's half: its right edge reaches at most 94, which is 90 plus
		// a 4-pixel margin.
		assertTrue(x > 40 && x + get(left, "frameWidth") <= 90 + 4);

		Game.key(Game.FIRE);
		// The jump sends the right cat up to rest at y 47, and the left cat stays down at 241.
		Game.waitUntil("right cat launched to the perch", () -> get(right, "y") == 47 && get(right, "velocityY") == 0);
		assertEquals(241, get(left, "y"));

		// now only the perched right cat moves
		int rightX = get(right, "x");
		Game.key(Game.LEFT);
		assertTrue(get(right, "x") < rightX);
		assertTrue(get(left, "y") >= 241);
	}

	@Test
	public void c_catBesideTheBoardFallsAndRoundResets() throws Exception {
		Object right = cat("rightPlayer");
		// At x 200 the right cat is beside the board, which the test waits to see moving left near
		// its left end.
		Game.set(right, "x", 200);
		Game.waitUntil("board moving left", () -> get(canvas, "boardDirection") == 1 && get(canvas, "boardX") <= 30);
		Game.set(canvas, "timeLeft", 40);
		// no flying item may touch the falling cat: items in flight leave play, the next spawns after the fall
		for (Object item : (Object[]) Game.call(Game.get(view, "spriteList"), "toArray")) {
			if (item.getClass().getName().equals("Item")) {
				Game.set(item, "lives", 0);
			}
		}
		// Moves the counter to one tick past a multiple of 20: 1234 becomes 1220 + 21 = 1241.
		// Together with clearing the items, this keeps any item away from the falling cat.
		Game.set(canvas, "frameCounter", get(canvas, "frameCounter") / 20 * 20 + 21);
		Game.key(Game.FIRE);
		Game.waitUntil("fall", () -> (Boolean) Game.get(canvas, "resetPending"));
		Game.waitUntil("reset", () -> !(Boolean) Game.get(canvas, "resetPending"));
		int timeLeft = get(canvas, "timeLeft");
		// The fall costs 10 time units: 40 becomes 30, and up to two more ticks may pass.
		assertTrue("time " + timeLeft, timeLeft <= 30 && timeLeft >= 28);
		Object left = cat("leftPlayer");
		assertEquals(15, get(left, "x"));
		assertEquals(47, get(left, "y"));
		assertEquals(241, get(right, "y"));
		// After the reset the left cat is perched at (15, 47) again, the right one is down at 241
		// and the seesaw is back at position 2.
		assertEquals(2, get(canvas, "seesawPosition"));
	}

	@Test
	public void d_timeUpPromptRestartsOrLeaves() throws Exception {
		Game.set(canvas, "score", 500);
		Game.set(canvas, "timeLeft", 0);
		Game.waitUntil("prompt", () -> (Boolean) Game.get(canvas, "messageVisible"));
		Game.key(Game.RIGHT);
		// The prompt has two choices: 0 restarts the run and 1 leaves for the menu.
		assertEquals(1, get(view, "menuCursor"));
		Game.key(Game.LEFT);
		assertEquals(0, get(view, "menuCursor"));
		Game.key(Game.FIRE);
		assertFalse((Boolean) Game.get(canvas, "messageVisible"));
		assertEquals(0, get(canvas, "score"));
		// Restarting sets score, time and level back to a new story run's values.
		assertEquals(60, get(canvas, "timeLeft"));
		assertEquals(1, get(canvas, "level"));

		Game.waitUntilPlaying();
		Game.set(canvas, "timeLeft", 0);
		Game.waitUntil("prompt", () -> (Boolean) Game.get(canvas, "messageVisible"));
		Game.key(Game.RIGHT);
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}

	@Test
	public void e_pauseBoxResumesAndLeaves() throws Exception {
		Game.play(false);
		Game.key(Game.LEFT_SOFT);
		assertEquals(1, get(view, "pauseState"));
		int frame = get(canvas, "frameCounter");
		Thread.sleep(300);
		// A paused game must not advance the frame counter.
		assertEquals(frame, get(canvas, "frameCounter"));
		Game.key(Game.UP);
		// UP from the first entry wraps to 2, and two DOWNs then go 0 and 1, so the pause box has
		// three entries.
		assertEquals(2, get(view, "menuCursor"));
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		assertEquals(1, get(view, "menuCursor"));
		Game.key(Game.RIGHT_SOFT);
		Game.waitUntil("resumed", () -> !(Boolean) Game.get(view, "paused"));
		Game.waitUntil("play goes on", () -> get(canvas, "frameCounter") > frame);

		Game.key(Game.LEFT_SOFT);
		Game.key(Game.FIRE);
		Game.waitUntil("resumed by Resume", () -> !(Boolean) Game.get(view, "paused"));

		Game.display().setCurrent(new Form("elsewhere"));
		Game.display().setCurrent((javax.microedition.lcdui.Displayable) view);
		Thread.sleep(300);
		// Hiding and showing the canvas pauses it again, in state 2 and not in the key-opened
		// state 1.
		assertEquals(2, get(view, "pauseState"));
		assertTrue((Boolean) Game.get(view, "paused"));
		Game.key(Game.LEFT_SOFT);
		Game.waitUntil("resumed after hide", () -> !(Boolean) Game.get(view, "paused"));

		Game.key(Game.LEFT_SOFT);
		// Two DOWNs reach the third entry, which leaves the run for the menu.
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}
}
