/*
 * Checks that choosing Exit destroys the MIDlet and that a restart reads back the saved record.
 * The test writes a record, then walks from the title (screen 11) through the menu (screen 12) to
 * Exit. It then restarts on the same in-memory record store and checks the reloaded progress.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Exit from the menu, and the save data read back when the game starts again on the same record store. */
public class ExitTest {
	@Test
	public void exitDestroysTheMidletAndTheNextStartReadsTheSaveData() throws Exception {
		Game.start();
		Object midlet = Game.midlet();
		Object view = Game.view();
		Object progress = Game.get(view, "progress");
		Game.set(progress, "scores", new int[] { 5000, 0 });
		// Saves 1200 as the last score and level 3, while the top score held in scores is 5000.
		Game.call(progress, "saveRecord", 1200, 3, Game.get(progress, "entries"));

		Game.key(Game.FIRE);
		Game.waitScreen(12);
		// From the first entry, UP wraps to the last one, index 6, which is Exit.
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		Game.waitScreen(20);
		Game.waitUntil("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// frameCounter is static, so it is still readable after the MIDlet has gone; if it is
		// unchanged 300 ms later, the game timer has stopped.
		int frame = (Integer) Game.get(view.getClass(), "frameCounter");
		Thread.sleep(300);
		assertEquals("timer cancelled by destroyApp", frame, Game.get(view.getClass(), "frameCounter"));

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Game.waitScreen(11);
		Object saved = Game.get(Game.view(), "progress");
		assertNotSame(progress, saved);
		assertArrayEquals(new int[] { 5000, 1200 }, (int[]) Game.get(saved, "scores"));
		assertEquals(3, Game.get(saved, "levelReached"));
	}
}
