/*
 * Drives the main menu and the screens it opens with key presses, then checks the canvas fields
 * and pixels of the drawn back buffer. Tests run in name order because each one starts from the
 * menu selection and screen that the previous one left. open and back move between the menu
 * (screen 12) and a sub-screen. inkWidth measures drawn text by matching the font's glyph colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens: high score, rewards, help and about. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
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
		return ((Number) Game.get(view, name)).intValue();
	}

	/** Moves down to the menu entry at index, selects it and waits for its screen. */
	static void open(int index, int screen) throws Exception {
		// At most seven DOWN presses, one full wrap, so an index that never matches cannot loop
		// forever.
		for (int i = 0; i < 7 && get("menuSelection") != index; i++) {
			Game.key(Game.DOWN);
		}
		Game.key(Game.FIRE);
		Game.waitScreen(screen);
	}

	static void back() throws Exception {
		Game.key(Game.RIGHT_SOFT);
		Game.waitScreen(12);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	/** Width of the run of glyph colour on row y of the drawn screen. */
	static int inkWidth(int y) throws Exception {
		Image buffer = (Image) Game.get(canvas, "bufferImage");
		// The glyph colour is taken from the top-left pixel of the medium font image and compared
		// exactly with buffer pixels.
		int ink = pixel((Image) Game.get(canvas.getClassLoader().loadClass("BitmapFont"), "mediumFont"), 0, 0);
		int first = -1, last = -1;
		for (int x = 0; x < 240; x++) {
			if (pixel(buffer, x, y) == ink) {
				last = x;
				if (first < 0) {
					first = x;
				}
			}
		}
		// The span from the first to the last glyph pixel across the 240 columns, or 0 when the
		// row has none.
		return first < 0 ? 0 : last - first + 1;
	}

	@Test
	public void a_upAndDownWrapOverTheSevenEntries() throws Exception {
		Game.key(Game.UP);
		assertEquals(6, get("menuSelection"));
		Game.key(Game.DOWN);
		assertEquals(0, get("menuSelection"));
	}

	@Test
	public void b_highScoreShowsTopAndLastScore() throws Exception {
		Game.set(progress, "scores", new int[] { 12345, 7 });
		open(1, 50);
		// 12345 has five digits and 7 has one, so the top-score row (y 150) must span more ink
		// than the last-score row (y 195). The last row must also not be empty.
		Game.waitUntil("top score drawn wider than last score", () -> inkWidth(150) > inkWidth(195) && inkWidth(195) > 0);
		back();
	}

	@Test
	public void c_rewardPagesWrapAndLockAboveTheLevelReached() throws Exception {
		Game.set(progress, "levelReached", 2);
		open(3, 93);
		Image lock = (Image) Game.get(view, "lockImage");
		Image buffer = (Image) Game.get(canvas, "bufferImage");
		// A page counts as locked when the buffer's centre pixel matches the lock image's top-left
		// pixel.
		Callable<Boolean> locked = () -> pixel(buffer, 120, 140) == pixel(lock, 0, 0);
		assertEquals(0, get("rewardPage"));
		Game.key(Game.LEFT);
		// LEFT from page 0 wraps to 4, so there are five pages; three RIGHTs then go 0, 1, 2.
		assertEquals(4, get("rewardPage"));
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT);
		assertEquals(2, get("rewardPage"));
		Game.waitUntil("page 3 locked", locked);
		Game.key(Game.LEFT);
		Game.waitUntil("page 2 open", () -> !locked.call());
		back();
	}

	@Test
	public void d_helpPagesBySevenLinesWithinItsText() throws Exception {
		open(4, 41);
		assertEquals(43, ((String[]) Game.get(view, "helpLines")).length);
		for (int page = 1; page <= 6; page++) {
			Game.key(Game.DOWN);
			// Each DOWN scrolls 105 down until page 5, the last that starts within the 43 lines,
			// so the sixth press stays at -525. The UPs then step back to 0 and stay there.
			assertEquals(-105 * Math.min(page, 5), get("scrollOffset"));
		}
		for (int page = 4; page >= -1; page--) {
			Game.key(Game.UP);
			assertEquals(-105 * Math.max(page, 0), get("scrollOffset"));
		}
		back();
	}

	@Test
	public void e_aboutShowsItsLinesAndReturns() throws Exception {
		open(5, 42);
		String[] lines = (String[]) Game.get(view, "helpLines");
		assertEquals(4, lines.length);
		assertEquals("Developed by:", lines[1]);
		back();
	}

	@Test
	public void f_playEntryOpensSubMenuWhereUpAndDownToggle() throws Exception {
		// The previous test left the selection on About (index 5), so five UPs reach Play at index
		// 0.
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		assertTrue((Boolean) Game.get(view, "inSubMenu"));
		assertEquals(0, get("subMenuSelection"));
		Game.key(Game.DOWN);
		assertEquals(1, get("subMenuSelection"));
		Game.key(Game.DOWN);
		assertEquals(0, get("subMenuSelection"));
	}

	@Test
	public void g_fillTransitionWithoutAScreenImageKeepsTheClip() throws Exception {
		Object transition = canvas.getClassLoader().loadClass("FlowerAnimation").newInstance();
		// A transition with no screen image (null below) is painted, and the clip must still cover
		// the whole 240 × 320 image afterwards.
		Game.call(transition, "configure", 0, 0, 120, 160, 8, 0, 5, 1);
		Graphics g = Image.createImage(240, 320).getGraphics();
		Game.call(transition, "paint", g, null);
		assertEquals(240, g.getClipWidth());
		assertEquals(320, g.getClipHeight());
	}
}
