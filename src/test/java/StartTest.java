/*
 * Checks that the game starts on its title, moves to the menu with the expected entries, and
 * survives a platform pause and resume. After the resume, the same canvas must still be current
 * with the menu screen kept.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void splashTitleThenMenu() throws Exception {
		Game.start();
		Object view = Game.view();
		// Text index 43 in the shared table is the word "Level".
		assertEquals("Level", ((String[]) Game.get(view.getClass(), "textLines"))[43]);

		Game.key(Game.FIRE);
		Game.waitScreen(12);
		// Seven entries in this order; the menu tests address them by index.
		assertArrayEquals(new String[] { "Play", "High Score", "Sound On", "Rewards", "Help", "About", "Exit" },
				(String[]) Game.get(view, "menuItems"));

		// a pause and resume from the platform (a call, say) keeps the running game on screen
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();
		access.startApp();
		Thread.sleep(300);
		assertSame(view, Game.display().getCurrent());
		assertEquals(12, Game.get(view, "screenId"));
	}
}
