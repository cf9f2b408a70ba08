/*
 * Tests actions that move between screens, and actions that ask the emulator host to open a web
 * address or place a call. Host requests are observed through MicroEmulator's message listener.
 * The last word of each message is collected, so the test can compare the addresses in the order
 * they were asked for. A substitute host is also swapped in to check the message shown when the
 * host says the MIDlet must exit first, and when the host cannot open the address. The real host
 * is restored afterwards.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

import lib.controller.AppController;

/** Navigation actions (aHOME, aLOGIN, aCHO), web and call links (aWAP, aCALL, "Trợ giúp"). */
public class ActionLinkTest {
	/** What MicroEmulator reports it was asked to open. */
	static final Vector<String> opened = new Vector<String>();

	static GridScreen home() throws Exception {
		Phone.start();
		// showHome runs while holding the controller's monitor, so the switch cannot interleave
		// with other code that synchronizes on that object.
		synchronized (AppController.instance) {
			ServiceManager.instance.showHome();
		}
		return Phone.waitFor(GridScreen.class);
	}

	static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			Phone.key(code);
		}
	}

	@Test
	public void chooseHomeAndLogin() throws Exception {
		Phone.start();
		GridScreen grid = (GridScreen) Phone.screen();
		Phone.key(Phone.RIGHT); // "Tất cả kiểu mục" selected
		PromptTest.run("aCHO", ""); // fire on the grid's tab
		Phone.waitFor(FormScreen.class);
		keys(Phone.SOFT_LEFT, Phone.FIRE); // the page's menu: "Trang chủ" (aHOME)
		assertSame(grid, Phone.waitFor(GridScreen.class));
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Đăng nhập" (aLOGIN)
		Phone.waitFor(LoginScreen.class);
	}

	@Test
	public void webCallAndHelpAskTheHost() throws Exception {
		// Each host message ends with the address asked for, so the text after its last space is
		// recorded.
		Message.addListener((level, title, text, e) -> opened.add(text.substring(text.lastIndexOf(' ') + 1)));
		GridScreen grid = home();
		keys(Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE); // "Trang web" (aWAP)
		keys(Phone.RIGHT, Phone.FIRE); // "Gọi tổng đài" (aCALL)
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Đăng nhập"
		Phone.waitFor(LoginScreen.class);
		keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Trợ giúp"
		// Gives the host requests time to be reported before the list is checked.
		Thread.sleep(300);
		String host = System.getProperty("test.host", "127.0.0.1");
		// One web address and two calls: aCALL and the help entry both dial the same number.
		assertEquals("[http://" + host + ":8765/app/mobile.sms?bn=test&type=glist, tel:19001234, tel:19001234]", opened.toString());
		// MicroEmulator answers false (it opens the URL while the MIDlet runs): no message.
		assertNull(grid.overlay);
		assertNull(Phone.screen().overlay);
	}

	@Test
	public void messageForTheHostsAnswer() throws Exception {
		// The real host is kept so the finally block can put it back for the other tests.
		MicroEmulator real = MIDletBridge.getMicroEmulator();
		try {
			String[] messages = { "Bạn sẽ truy cập được nội dung này ngay sau khi thoát ứng dụng.",
					"Có lỗi khi truy cập nội dung này, vui lòng thử lại sau!" };
			for (int i = 0; i < 2; i++) {
				// On the first pass the host answers true (exit first); on the second it throws.
				MIDletBridge.setMicroEmulator(new Host(real, i == 0));
				GridScreen grid = home();
				PromptTest.run("aWAP", "http://127.0.0.1/");
				assertEquals(messages[i], Phone.text(PromptTest.shown()));
				// The right soft key dismisses the message, so the grid has no overlay left.
				Phone.key(Phone.SOFT_RIGHT);
				assertNull(grid.overlay);
			}
		} finally {
			MIDletBridge.setMicroEmulator(real);
		}
	}

	/** A host that asks the MIDlet to close first (true) or cannot open anything (throws). */
	static final class Host implements MicroEmulator {
		final MicroEmulator real;
		final boolean mustExit;

		Host(MicroEmulator real, boolean mustExit) {
			this.real = real;
			this.mustExit = mustExit;
		}

		public boolean platformRequest(String url) {
			if (!mustExit) {
				// ConnectionNotFoundException is a checked exception. raise, with T inferred as
				// RuntimeException, throws it from a method that does not declare it.
				Host.<RuntimeException>raise(new ConnectionNotFoundException(url));
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> void raise(Throwable t) throws T {
			throw (T) t;
		}

		/**
		 * Everything except platformRequest is passed through to the real host.
		 */
		public org.microemu.RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
		public org.microemu.app.launcher.Launcher getLauncher() { return real.getLauncher(); }
		public String getAppProperty(String key) { return real.getAppProperty(key); }
		public java.io.InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
		public void notifyDestroyed(MIDletContext context) { real.notifyDestroyed(context); }
		public void destroyMIDletContext(MIDletContext context) { real.destroyMIDletContext(context); }
		public int checkPermission(String permission) { return real.checkPermission(permission); }
	}
}
