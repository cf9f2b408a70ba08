package com.app;

import static org.junit.Assert.fail;

import java.io.File;

import javax.imageio.ImageIO;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import lib.controller.AppController;
import stubs.server.ServiceStub;
import unnamed.BaseScreen;
import unnamed.PaintHelper;

/**
 * Test helper: the service stand-in and the MIDlet in MicroEmulator (headless, 240x320), driven
 * by the device's raw key codes. One phone per test JVM (surefire forks one per class).
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
			CLEAR = -8;
	static ServiceStub stub;

	static synchronized void start() throws Exception {
		if (stub != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		System.setProperty("microedition.pim.version", "1.0");
		// Another loopback address (test.host) lets several test runs share the machine.
		String host = System.getProperty("test.host", "127.0.0.1");
		System.setProperty("stub.host", host);
		System.setProperty("stub.service", "http://" + host + ":8765");
		stub = ServiceStub.start(8765, 6666, new File("stubs/data"));
		File jad = new File("target/phone-" + host + ".jad");
		String text = new String(java.nio.file.Files.readAllBytes(new File("app.jad").toPath()), "UTF-8");
		java.nio.file.Files.write(jad.toPath(), text.replace("127.0.0.1", host).getBytes("UTF-8"));
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "com.app.Main",
				"--propertiesjad", jad.getPath() });
		waitFor(GridScreen.class);
	}

	static BaseScreen screen() {
		return AppController.getCurrentScreen();
	}

	/** Moves the home grid's selection (three entries a row) to the entry with this id and fires it. */
	static void open(int id) throws Exception {
		java.lang.reflect.Field list = GridScreen.class.getDeclaredField("listView");
		list.setAccessible(true);
		int at = ((unnamed.ItemGroup) ((unnamed.ScrollList) list.get(screen())).getSelected()).getSelected().getId() - 1;
		for (int i = at / 3; i != (id - 1) / 3; i += i < (id - 1) / 3 ? 1 : -1) {
			key(i < (id - 1) / 3 ? DOWN : UP);
		}
		for (int i = at % 3; i != (id - 1) % 3; i += i < (id - 1) % 3 ? 1 : -1) {
			key(i < (id - 1) % 3 ? RIGHT : LEFT);
		}
		key(FIRE);
	}

	/** Answers the open native text input (TextBox) with this text and its "Ok" command. */
	static void answer(String text) throws Exception {
		javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) javax.microedition.lcdui.Display
				.getDisplay(AppController.instance.getMidlet()).getCurrent();
		box.setString(text);
		java.lang.reflect.Field ok = AppController.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		AppController.instance.commandAction((javax.microedition.lcdui.Command) ok.get(AppController.instance), box);
		Thread.sleep(120);
	}

	/** The text messages the service stand-in has received (its /sms answer, JSON). */
	static String sms() throws Exception {
		return new java.util.Scanner(new java.net.URL(System.getProperty("stub.service") + "/sms").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
	}

	static void key(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(120);
	}

	/** Types digits and letters on the keypad: a letter is its key pressed as often as needed. */
	static void type(String text) throws InterruptedException {
		String[] keys = { " 0", ".,-_@1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
		char last = 0;
		for (int i = 0; i < text.length(); i++) {
			for (int k = 0; k < keys.length; k++) {
				int taps = keys[k].indexOf(text.charAt(i));
				if (taps >= 0) {
					if (last == '0' + k) {
						Thread.sleep(1100);
					}
					for (int t = 0; t <= taps; t++) {
						key('0' + k);
					}
					last = (char) ('0' + k);
				}
			}
		}
		Thread.sleep(1100);
	}

	static <T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (type.isInstance(screen()) && screen().overlay == null) {
				Thread.sleep(200);
				return type.cast(screen());
			}
			Thread.sleep(100);
		}
		fail("no " + type.getSimpleName() + " but " + screen() + " overlay " + screen().overlay);
		return null;
	}

	/** Waits until the current screen shows an overlay (a dialog) and returns its message text. */
	static unnamed.TimedForm waitForOverlay() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (screen().overlay != null && !(screen().overlay instanceof unnamed.DownloadScreen)) {
				return screen().overlay;
			}
			Thread.sleep(100);
		}
		fail("no dialog on " + screen());
		return null;
	}

	/** Waits for a dialog on the current screen and gives its text. */
	static String dialogText() throws Exception {
		return text(waitForOverlay());
	}

	/** A dialog's text, its wrapped lines joined by single spaces. */
	static String text(unnamed.TimedForm form) throws Exception {
		java.lang.reflect.Field lines = unnamed.TimedForm.class.getDeclaredField("lines");
		lines.setAccessible(true);
		String text = "";
		for (Object line : (java.util.Vector<?>) lines.get(form)) {
			text += " " + line;
		}
		return text.replaceAll(" +", " ").trim();
	}

	/** Paints the current screen into a picture; saved when a file is given. */
	static java.awt.image.BufferedImage shot(String file) throws Exception {
		J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().createImage(240, 320);
		PaintHelper helper = new PaintHelper();
		helper.setGraphics(image.getGraphics());
		screen().paint(helper, true);
		java.awt.image.BufferedImage picture = (java.awt.image.BufferedImage) image.getImage();
		if (file != null) {
			ImageIO.write(picture, "png", new File(file));
		}
		return picture;
	}
}
