import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

/** SpriteList's rules for a cat touching an item, on a story run (mode 3, level 1). */
public class ItemRulesTest {
	static Object view;
	static Class canvas;
	static Object sprites;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		view = Game.view();
		canvas = view.getClass();
		Game.key(Game.FIRE);
		Game.waitScreen(12);
		Game.play(false);
		sprites = Game.get(view, "spriteList");
	}

	static int get(String name) {
		return ((Number) Game.get(canvas, name)).intValue();
	}

	/** Puts an item of that frame onto the perched left cat and waits until the cat has taken it. */
	static void touch(int frame) throws Exception {
		Object cat = Game.get(canvas, "leftPlayer");
		Constructor c = canvas.getClassLoader().loadClass("Item").getConstructor(int.class, int.class, int.class,
				int.class, int.class, int.class, int.class, int.class);
		Object item = c.newInstance(frame, Game.get(cat, "x"), Game.get(cat, "y"), 0, 240, 320, 24, 0);
		Game.call(sprites, "insertSorted", item);
		long end = System.currentTimeMillis() + 5000;
		while ((Boolean) Game.call(sprites, "contains", item)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("item not taken");
			}
			Thread.sleep(5);
		}
		// the tick that took it counts an ingredient into its slot after the sprites' update
		Game.waitFor(canvas, "pendingItem", -1);
	}

	static void assertAbout(int expected, int actual) {
		// the clock may drop one unit between setting and reading
		assertTrue("expected " + expected + " but was " + actual, actual == expected || actual == expected - 1);
	}

	@Test
	public void ingredientScoresAndFillsItsSlotUpToTheCount() throws Exception {
		byte[] slots = ((byte[][]) Game.get(view, "slotLayouts"))[0];
		byte[] required = (byte[]) Game.get(view, "requiredCounts");
		byte[] collected = (byte[]) Game.get(view, "collectedCounts");
		int score = get("score");
		touch(slots[0] * 2);
		assertEquals(score + 100, get("score"));
		assertEquals(1, collected[0]);

		collected[1] = required[1];
		touch(slots[1] * 2 + 1);
		assertEquals(score + 200, get("score"));
		assertEquals(required[1], collected[1]);
	}

	@Test
	public void timeItemAddsTenUpToSixty() throws Exception {
		Game.set(canvas, "timeLeft", 30);
		touch(18);
		assertAbout(40, get("timeLeft"));
		Game.set(canvas, "timeLeft", 55);
		touch(19);
		assertAbout(60, get("timeLeft"));
	}

	@Test
	public void bonusItemScoresThreeHundredAndFlashes() throws Exception {
		int score = get("score");
		touch(20);
		assertEquals(score + 300, get("score"));
		assertTrue((Boolean) Game.get(canvas, "flashing"));
	}

	@Test
	public void mouseStunsAndTakesTenNotBelowZero() throws Exception {
		Game.set(canvas, "timeLeft", 30);
		touch(22);
		assertAbout(20, get("timeLeft"));
		Object cat = Game.get(canvas, "leftPlayer");
		int frame = (Integer) Game.get(cat, "frame");
		assertTrue("stunned frame " + frame, frame == 5 || frame == 6);
		assertTrue((Byte) Game.get(cat, "state") > 1);

		Game.set(canvas, "timeLeft", 5);
		touch(23);
		// at 0 time is up, and the clock runs on below zero a unit a tick
		int timeLeft = get("timeLeft");
		assertTrue("time " + timeLeft, timeLeft <= 0 && timeLeft >= -2);
	}
}
