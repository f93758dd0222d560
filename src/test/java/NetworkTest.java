/*
 * Uploads a score from the High Score screen, first with no server and then with ScoreServer
 * running, then sends a friend invite through the MIDlet's form. Tests run in name order because
 * the server, once started in b, keeps running for c and d. Each test starts from the screen the
 * previous one left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Score upload from the High Score screen and the friend invite, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
	static Object view;
	static Object progress;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		view = Game.view();
		progress = Game.get(view, "progress");
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}

	static void upload() throws InterruptedException {
		Game.key(Game.LEFT_SOFT);
		Game.waitScreen(50);
	}

	@Test
	public void a_uploadWithoutServerShowsErrorUntilKey() throws Exception {
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		Game.waitScreen(50);
		upload();
		// With nothing listening on the port, the upload fails and the error text mentions the
		// connection.
		assertTrue((Boolean) Game.get(view, "hasError"));
		assertTrue(((String) Game.get(view, "errorMessage")).toLowerCase().contains("connection"));

		Game.key(Game.FIRE);
		assertFalse((Boolean) Game.get(view, "hasError"));
		// After the error is dismissed, the shown table falls back to the saved entries, the same
		// object.
		assertSame(Game.get(progress, "entries"), Game.get(view, "serverResponse"));
	}

	@Test
	public void b_uploadSendsTimedScoreAndSavesTable() throws Exception {
		ScoreServer.start();
		Game.set(progress, "bonus", 1234);
		upload();
		String[][] response = (String[][]) Game.get(view, "serverResponse");
		assertEquals("true", response[0][0]);
		// The server answers 1|score|rank followed by the table, which the game splits into rows.
		// Here 1234 is the only score, so its rank is 1 and it heads the table.
		assertArrayEquals(new String[] { "1234", "1" }, response[1]);
		assertEquals("1234", response[2][1]);
		assertEquals(0, Game.get(progress, "bonus"));
		// A successful upload clears the pending bonus and keeps the server's table as the saved
		// entries.
		assertSame(response, Game.get(progress, "entries"));
		Game.key(Game.RIGHT_SOFT);
		Game.waitScreen(12);
	}

	static void invite(String name, String message) {
		Object midlet = Game.midlet();
		((TextField) Game.get(midlet, "nameField")).setString(name);
		((TextField) Game.get(midlet, "messageField")).setString(message);
		// Fires the invite command directly through the display, as if it were chosen on the
		// current screen.
		Game.display().commandAction((Command) Game.get(midlet, "inviteCommand"), Game.display().getCurrent());
	}

	@Test
	public void c_inviteWithBlankNameKeepsForm() throws Exception {
		Game.key(Game.RIGHT_SOFT);
		Displayable form = (Displayable) Game.get(Game.midlet(), "inviteForm");
		assertSame(form, Game.display().getCurrent());
		Object client = Game.get(view, "scoreClient");
		Object lastRequest = Game.get(client, "requestParams");
		invite("  ", "hello");
		Thread.sleep(300);
		assertSame(form, Game.display().getCurrent());
		// The same requestParams object shows that no request was built: a name of only spaces is
		// refused before sending.
		assertSame(lastRequest, Game.get(client, "requestParams"));
	}

	@Test
	public void d_inviteIsSent() throws Exception {
		invite("5550100", "Happy birthday!");
		Game.waitScreen(44);
		assertSame(view, Game.display().getCurrent());
		assertEquals("Successfully Sent", Game.get(view, "errorMessage"));
		assertFalse((Boolean) Game.get(view, "hasError"));
		String params = (String) Game.get(Game.get(view, "scoreClient"), "requestParams");
		// Spaces and '!' in the message are percent-encoded, as %20 and %21.
		assertTrue(params, params.endsWith("&fhp=5550100&msg=Happy%20birthday%21"));
		Game.key(Game.FIRE);
		Game.waitScreen(12);
	}
}
