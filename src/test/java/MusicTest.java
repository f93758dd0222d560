/*
 * Checks the title and game music players' states as sound is switched, play is paused and the
 * canvas is hidden. Track 0 is played on the title and menu, and track 1 during play. Tests run in
 * name order because b starts from the menu entry that a left selected.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
	static Object view;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		view = Game.view();
	}

	/**
	 * Players sit in the static soundManager's array, indexed by track.
	 */
	static int state(int track) {
		Object soundManager = Game.get(view.getClass(), "soundManager");
		return ((Player[]) Game.get(soundManager, "players"))[track].getState();
	}

	/**
	 * Polls for up to 10 s, then asserts, so a timeout reports the last state seen.
	 */
	static void waitState(int track, int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (state(track) != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(state, state(track));
	}

	@Test
	public void a_titleMusicAndSoundSwitch() throws Exception {
		waitState(0, Player.STARTED);
		Game.key(Game.FIRE);
		Game.waitScreen(12);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		String[] menuItems = (String[]) Game.get(view, "menuItems");
		// The assertion after the second FIRE reads this same array, so the label is updated in
		// place.
		assertEquals("Sound Off", menuItems[2]);
		waitState(0, Player.PREFETCHED);
		Game.key(Game.FIRE);
		assertEquals("Sound On", menuItems[2]);
		waitState(0, Player.STARTED);
	}

	@Test
	public void b_gameMusicPauseAndHide() throws Exception {
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		Game.waitScreen(90);
		waitState(1, Player.STARTED);

		Game.key(Game.LEFT_SOFT);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		// The pause box's second entry switches sound, which stops track 1 back to prefetched;
		// FIRE again restarts it.
		waitState(1, Player.PREFETCHED);
		Game.key(Game.FIRE);
		waitState(1, Player.STARTED);
		Game.key(Game.RIGHT_SOFT);

		// Showing another screen hides the canvas, which must stop the game music.
		Game.display().setCurrent(new Form("elsewhere"));
		waitState(1, Player.PREFETCHED);
	}
}
