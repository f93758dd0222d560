import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashTitleThenMenu() throws Exception {
		Game.start();
		Object view = Game.view();
		assertEquals("Level", ((String[]) Game.get(view.getClass(), "textLines"))[43]);

		Game.key(Game.FIRE);
		Game.waitScreen(12);
		assertArrayEquals(new String[] { "Play", "High Score", "Sound On", "Rewards", "Help", "About", "Exit" },
				(String[]) Game.get(view, "menuItems"));
	}
}
