/*
 * Runs the app on one full-screen Canvas: a background thread calls update on the current screen
 * about every 40 ms and repaints, while show swaps screens and can play a slide between offscreen
 * snapshots of the old and new one. Screen switches, updates, key handling and text-input answers
 * each hold the controller's own lock, so they never overlap. The constructor publishes itself in
 * the static holders other code reads, and showTextInput puts a native TextBox in place of the
 * Canvas until its answer goes back to the screen that asked.
 */
package lib.controller;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.PaintHelper;
import unnamed.SlideTransition;

/**
 * The one running controller: a full-screen Canvas whose loop updates and paints the current
 * screen, switches screens, maps the device keys onto the app's key codes and opens the native
 * text input.
 */
public final class AppController extends Canvas implements Runnable, CommandListener {
	public static AppController instance;

	private static final int FRAME_MS = 40;

	private final MIDlet midlet;
	private final PaintHelper painter = new PaintHelper();
	private BaseScreen current;
	private SlideTransition transition;
	/**
	 * Cleared by stop; volatile so the loop thread sees the change.
	 */
	private volatile boolean running = true;

	private TextBox textBox;
	/**
	 * The screen that asked for text and its key, kept so the answer returns there even if another
	 * screen is current by then.
	 */
	private BaseScreen inputScreen;
	private String inputKey;
	private final Command okCommand = new Command("Ok", Command.OK, 1);
	private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	public AppController(MIDlet midlet) {
		this.midlet = midlet;
		// Full-screen mode first, so getWidth and getHeight below give Platform the whole display
		// before any screen reads it.
		setFullScreenMode(true);
		instance = this;
		MainMidlet.instance = this;
		ScreenManager.instance = this;
		Controller.instance = this;
		Platform.setScreenSize(getWidth(), getHeight());
		Display.getDisplay(midlet).setCurrent(this);
		// The frame loop starts last, after the holders and the screen size are set.
		new Thread(this).start();
	}

	public final AppController getNavigator() {
		return this;
	}

	public final AppController getScreenManager() {
		return this;
	}

	public final AppController getDisplay() {
		return this;
	}

	public final AppController getScreen() {
		return this;
	}

	public final AppController getInputDialog() {
		return this;
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

	/** The Canvas the screens are painted on. */
	public final Displayable getHomeScreen() {
		return this;
	}

	public static BaseScreen getCurrentScreen() {
		return instance == null ? null : instance.current;
	}

	public final void setCurrent(BaseScreen screen) {
		show(screen);
	}

	/**
	 * Leaves the current screen and enters the given one, sliding it in when it has a style.
	 */
	public final synchronized void show(BaseScreen screen) {
		BaseScreen old = current;
		// Showing the screen that is already current skips onExit and the slide but still calls
		// onEnter again.
		if (old != null && old != screen) {
			old.onExit();
		}
		SlideTransition style = screen.getTransition();
		if (style != null && old != null && old != screen) {
			// Both screens are painted offscreen before the switch; key presses are ignored until
			// the slide ends.
			style.start(snapshot(old), snapshot(screen));
			transition = style;
		}
		current = screen;
		screen.onEnter();
		// While a TextBox is open the Canvas is not brought back, so the input stays visible.
		if (Display.getDisplay(midlet).getCurrent() != this && textBox == null) {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	private Image snapshot(BaseScreen screen) {
		Image image = Image.createImage(Platform.screenWidth, Platform.screenHeight);
		PaintHelper helper = new PaintHelper();
		helper.setGraphics(image.getGraphics());
		try {
			// A screen that fails to paint still yields an image, possibly partly drawn, so the
			// slide can run.
			screen.paint(helper, false);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return image;
	}

	public final void exit() {
		stop();
		midlet.notifyDestroyed();
	}

	final void stop() {
		running = false;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Milliseconds since the previous frame: the 40 ms sleep plus the frame's own work,
			// e.g. about 45.
			int delta = (int) (now - last);
			last = now;
			try {
				synchronized (this) {
					if (current != null) {
						// Under the lock, so update never runs during show, a key event or a
						// delivered result.
						current.update(delta);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			repaint();
			// Waits for paint to finish before sleeping, so frames do not pile up.
			serviceRepaints();
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good.
				return;
			}
		}
	}

	protected final void paint(Graphics g) {
		if (transition != null) {
			// While a slide runs it alone is drawn; it is dropped once step reports it finished,
			// and the next frame paints the screen.
			if (transition.step(g)) {
				transition = null;
			}
			return;
		}
		BaseScreen screen = current;
		if (screen == null) {
			return;
		}
		painter.setGraphics(g);
		try {
			screen.paint(painter, true);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Maps the device's key codes onto the app's: arrows, fire, soft keys and clear. */
	static int toAppKey(int code) {
		// The codes -1 to -8 become -1, -2, -4 and so on down to -128, one bit each; e.g. -3 gives
		// -4 and -7 gives -64, the values ItemGroup and DownloadScreen test. Other codes pass
		// unchanged.
		switch (code) {
		case -1:
			return -1;
		case -2:
			return -2;
		case -3:
			return -4;
		case -4:
			return -8;
		case -5:
			return -16;
		case -6:
			return -32;
		case -7:
			return -64;
		case -8:
			return -128;
		default:
			return code;
		}
	}

	protected final void keyPressed(int code) {
		BaseScreen screen = current;
		// Presses are dropped during a slide; releases below are not.
		if (screen != null && transition == null) {
			synchronized (this) {
				screen.handleKeyEvent(toAppKey(code));
			}
		}
	}

	protected final void keyReleased(int code) {
		BaseScreen screen = current;
		if (screen != null) {
			synchronized (this) {
				screen.handleKeyReleased(toAppKey(code));
			}
		}
	}

	/** Opens the native text input; its answer reaches the current screen as "onTextBox". */
	public final void open(String title, String key, int type) {
		// Both shorter forms put the key first and leave the starting text empty.
		showTextInput(key, "", type, title);
	}

	public final void showTextInput(String title, String key, int type) {
		showTextInput(key, "", type, title);
	}

	public final void showTextInput(String key, String text, int type, String title) {
		int constraints = TextField.ANY;
		// Type 2 is numeric, 3 a phone number, anything else free text; at most 256 characters.
		if (type == 2) {
			constraints = TextField.NUMERIC;
		} else if (type == 3) {
			constraints = TextField.PHONENUMBER;
		}
		inputScreen = current;
		inputKey = key;
		textBox = new TextBox(title, text, 256, constraints);
		textBox.addCommand(okCommand);
		textBox.addCommand(cancelCommand);
		textBox.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(textBox);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Read before the box is dropped; only the Ok command answers "Ok", any other command
		// "Cancel".
		String text = textBox.getString();
		String answer = command == okCommand ? "Ok" : "Cancel";
		// Cleared before the Canvas returns so show no longer treats an input as open.
		textBox = null;
		Display.getDisplay(midlet).setCurrent(this);
		synchronized (this) {
			// The data is key, answer and text, in that order.
			inputScreen.onEvent("onTextBox", new Object[] { inputKey, answer, text });
		}
	}
}
