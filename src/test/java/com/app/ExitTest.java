package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import lib.controller.AppController;
import unnamed.BaseScreen;

/** aEXIT and every "Thoát" ask with the data used; "Không" closes the question, "Có" ends the MIDlet. */
public class ExitTest {
	/** Opens the question with the keys and checks it tells the data received so far. */
	static void ask(int... keys) throws Exception {
		int before = ServiceManager.instance.bytesTransferred;
		ActionLinkTest.keys(keys);
		String text = Phone.text(PromptTest.shown());
		int after = ServiceManager.instance.bytesTransferred;
		assertTrue(text.startsWith("Bạn đã sử dụng ") && text.endsWith("Kb. Bạn có chắc chắn muốn thoát không?"));
		int kb = Integer.parseInt(text.replaceAll("\\D", ""));
		assertTrue(kb >= before / 1024 / 2 && kb <= after / 1024 / 2);
	}

	@Test
	public void askThenNoClosesYesEnds() throws Exception {
		Phone.start();
		GridScreen grid = (GridScreen) Phone.screen();
		assertTrue(ServiceManager.instance.bytesTransferred > 0); // the gateway's replies
		ServiceManager.instance.bytesTransferred += 20 * 2048; // as if a track had streamed
		ask(Phone.SOFT_RIGHT); // the grid's "Thoát"
		Phone.key(Phone.SOFT_RIGHT); // "Không"
		assertNull(grid.overlay);
		ask(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // the grid menu's "Thoát" (aEXIT)
		Phone.key(Phone.SOFT_RIGHT);
		ActionLinkTest.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "Đăng nhập"
		BaseScreen login = Phone.waitFor(LoginScreen.class);
		ask(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // the login menu's "Thoát"
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(login.overlay);
		synchronized (AppController.instance) {
			AppController.instance.show(grid);
		}
		ask(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE); // the grid's "Thoát" entry (aEXIT)
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Main);
		Phone.key(Phone.SOFT_LEFT); // "Có"
		Thread.sleep(500);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
	}
}
