/*
 * Plays levels to completion, the last level's ending and a timed run's end. Methods run in name
 * order because each test continues from where the previous one left the game. a leaves level 2 in
 * play for b, and b returns to the menu for c.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level complete, reward screen, ending, and the timed run's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
	static Object view;
	static Class canvas;
	static Object progress;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		view = Game.view();
		canvas = view.getClass();
		progress = Game.get(view, "progress");
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}

	static int get(String name) {
		return ((Number) Game.get(canvas, name)).intValue();
	}

	/**
	 * Copying every required count into collected meets the level goal on the next tick. The score
	 * must then grow by timeLeft × 50; with timeLeft 12, that is 600. timeLeft is read after the
	 * screen is reached, so the check relies on the clock having stopped there.
	 */
	static void completeLevel(int screen) throws Exception {
		byte[] required = (byte[]) Game.get(view, "requiredCounts");
		byte[] collected = (byte[]) Game.get(view, "collectedCounts");
		int score = get("score");
		System.arraycopy(required, 0, collected, 0, required.length);
		Game.waitScreen(screen);
		assertEquals(score + get("timeLeft") * 50, get("score"));
	}

	@Test
	public void a_levelCompleteSavesAndShowsRewardThenNextLevel() throws Exception {
		Game.play(false);
		Game.set(canvas, "timeLeft", 12);
		completeLevel(92);
		assertEquals(1, Game.get(progress, "levelReached"));
		Game.key(Game.RIGHT_SOFT);
		Game.waitScreen(90);
		assertEquals(2, get("level"));
	}

	@Test
	public void b_levelSixShowsEndingWithSnowUntilBack() throws Exception {
		Game.waitUntilPlaying();
		// Setting level 5 makes this completion lead to level 6, the last level, whose completion
		// shows screen 94 instead of the reward screen 92.
		Game.set(canvas, "level", 5);
		completeLevel(92);
		Game.key(Game.RIGHT_SOFT);
		Game.waitScreen(90);
		assertEquals(6, get("level"));
		Game.waitUntilPlaying();
		completeLevel(94);
		Class effects = canvas.getClassLoader().loadClass("Effects");
		assertTrue((Boolean) Game.get(effects, "running"));
		assertEquals(2, Game.get(effects, "mode"));
		Game.key(Game.RIGHT_SOFT);
		assertFalse((Boolean) Game.get(effects, "running"));
		Game.waitScreen(12);
	}

	/**
	 * DOWN in the play submenu picks the timed run, which the game plays as level 4 in mode 4.
	 * Setting timeLeft to 0 ends it on screen 50.
	 */
	static void timedRun(int score) throws Exception {
		Game.play(true);
		assertEquals(4, get("level"));
		assertEquals(4, get("gameMode"));
		Game.set(canvas, "score", score);
		Game.set(canvas, "timeLeft", 0);
		Game.waitScreen(50);
	}

	@Test
	public void c_timedRunEndsOnHighScoreWithLastAndTopScore() throws Exception {
		timedRun(777);
		// Index 0 is the top score and index 1 the last score; the first run sets both and also
		// stores 777 as bonus.
		assertArrayEquals(new int[] { 777, 777 }, (int[]) Game.get(progress, "scores"));
		assertEquals(777, Game.get(progress, "bonus"));
		Game.key(Game.RIGHT_SOFT);
		Game.waitScreen(12);

		timedRun(300);
		// A lower score replaces only the last score: 300 < 777 keeps 777 on top.
		assertArrayEquals(new int[] { 777, 300 }, (int[]) Game.get(progress, "scores"));
	}
}
