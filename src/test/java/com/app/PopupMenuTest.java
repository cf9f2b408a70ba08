/*
 * Drives a popup menu built from a JSON reply on the running emulated phone: the menu gets a
 * message and two entries, becomes the grid's overlay, and is then worked by keys, where the right
 * soft key must clear the overlay and firing the second entry must open the login screen.
 */
package com.app;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import lib.controller.AppController;
import unnamed.JsonObject;
import unnamed.PopupMenu;
import unnamed.ResponseItem;

/** PopupMenu.loadContent (no caller yet): a message and the entries; keys move, fire runs, right closes. */
public class PopupMenuTest {
	static void popup(GridScreen grid) throws Exception {
		PopupMenu menu = new PopupMenu("", grid, "Chọn", "agree", null, "Đóng", "close", null);
		menu.loadContent(new ResponseItem(new JsonObject("{\"message\":\"Bạn muốn làm gì?\",\"menu\":["
				+ "{\"title\":\"Tất cả\",\"action\":{\"type\":\"aURL\",\"url\":\"&type=page&id=all\"}},"
				+ "{\"title\":\"Đăng nhập\",\"action\":{\"type\":\"aLOGIN\",\"url\":\"\"}}]}")));
		// The overlay is set while holding the controller's lock, as the other tests do when they
		// touch screens from the test thread.
		synchronized (AppController.instance) {
			grid.overlay = menu;
		}
		// Gives the menu time to be shown before any key is sent to it.
		Thread.sleep(200);
	}

	@Test
	public void entriesRunOnFireRightKeyCloses() throws Exception {
		Phone.start();
		GridScreen grid = (GridScreen) Phone.screen();
		popup(grid);
		// One DOWN moves the selection from the first entry to the second, the login entry.
		Phone.key(Phone.DOWN);
		Phone.shot("target/popup.png");
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(grid.overlay);
		popup(grid);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // the second entry
		Phone.waitFor(LoginScreen.class);
	}
}
