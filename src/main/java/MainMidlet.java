/*
 * Sets up the display, the splash screen and an invite form with a name field and a message field.
 * Cancel returns to the game canvas. Invite ignores a blank name; otherwise it calls
 * loadScreen(44) on the canvas and shows it again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
	public Display display;
	public GameCanvas view;
	public SplashScreen splashScreen;
	public Command cancelCommand = new Command("Cancel", Command.BACK, 1);
	public TextField nameField;
	public TextField messageField;
	public Command inviteCommand = new Command("Invite", Command.HELP, 1);
	public Form inviteForm;
	public String name;

	public String message;

	public MainMidlet() {
		display = Display.getDisplay(this);
		splashScreen = new SplashScreen(this);
		nameField = new TextField("Friend", "", 32, TextField.ANY);
		messageField = new TextField("Message", "", 160, TextField.ANY);
		inviteForm = new Form("Invite");
		inviteForm.append(nameField);
		inviteForm.append(messageField);
		inviteForm.addCommand(inviteCommand);
		inviteForm.addCommand(cancelCommand);
		inviteForm.setCommandListener(this);
	}

	public void startApp() throws MIDletStateChangeException {
		// A resume calls startApp again; loading and the splash happen on the first start only.
		if (splashScreen.loaderThread != null) {
			return;
		}
		splashScreen.loaderThread = new Thread(splashScreen);
		splashScreen.loaderThread.start();
		display.setCurrent(splashScreen);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		try {
			// If view or its timer was never set, the exception is swallowed.
			view.timer.cancel();
		} catch (Exception ex) {

		}
		System.gc();
	}

	public void commandAction(Command comm, Displayable disp) {
		if (comm == cancelCommand) {
			display.setCurrent(view);
			return;
		}
		if (comm == inviteCommand) {

			name = nameField.getString();
			message = messageField.getString();
			// A blank or whitespace-only name leaves the form showing, though both strings are
			// already stored in the public fields.
			if (name.trim().equals("")) {
				return;
			}
			view.loadScreen(44);
			display.setCurrent(view);
			return;
		}
	}
}
