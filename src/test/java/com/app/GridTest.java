/*
 * Tests the home grid and its search in the running MIDlet: most tests begin with home, which puts
 * the selection on the first cell with the grid focused, then press raw keys and read the selected
 * cell's id through the row group that listView selects. next waits for a grid that replaces a
 * given one, and grid builds a grid straight from a JSON reply through the screen's own parsing,
 * with no request made.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import lib.controller.AppController;
import unnamed.ApiResponse;
import unnamed.DownloadScreen;
import unnamed.ItemGroup;
import unnamed.JsonObject;
import unnamed.RecordStorage;
import unnamed.Theme;

/** The home grid and its search, through the running MIDlet and the service stand-in. */
public class GridTest {
	/** The home grid with its first cell selected and the grid (not the search box) focused. */
	static GridScreen home() throws Exception {
		Phone.start();
		ServiceManager.instance.showHome();
		GridScreen home = Phone.waitFor(GridScreen.class);
		// Six UP presses reach the top whatever row was left selected, DOWN moves from there into
		// the grid, and two LEFT presses are enough to reach the first column of a three-cell row.
		for (int i = 0; i < 6; i++) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		return home;
	}

	/** The grid screen that replaces the given one. */
	static GridScreen next(GridScreen from) throws Exception {
		// Waits up to 10 s for from to leave the screen, since waitFor alone would also accept
		// from itself.
		for (int i = 0; i < 100 && Phone.screen() == from; i++) {
			Thread.sleep(100);
		}
		return Phone.waitFor(GridScreen.class);
	}

	static int selectedId(GridScreen grid) {
		// listView selects a row group and the group selects the cell whose id is read.
		return ((ItemGroup) grid.listView.getSelected()).getSelected().getId();
	}

	static Display display() {
		return Display.getDisplay(AppController.instance.getMidlet());
	}

	/** A grid built from a reply of count cells (action aNON) with the given icon file name. */
	static GridScreen grid(int count, String icon) throws Exception {
		String items = "";
		for (int i = 1; i <= count; i++) {
			// Cells are numbered 1 to count, each with a 40x40 avatar served from the stub's media
			// path.
			items += (i > 1 ? "," : "") + "{id:" + i + ",title:'T" + i + "',avatar:{src:'http://" + System.getProperty("test.host", "127.0.0.1")
					+ ":8765/media/" + icon + "',w:40,h:40},action:{type:'aNON',url:'',newScreen:false}}";
		}
		GridScreen grid = new GridScreen();
		grid.gridMode = true;
		// A reply with status code '0' and a grid frame; buildItems then lays the cells out in
		// rows.
		grid.onDialogResult(new ApiResponse(new JsonObject("{status:{code:'0'},screen:{type:'grid',frame:{item:[" + items + "]}}}")));
		grid.buildItems();
		return grid;
	}

	@Test
	public void iconsDownloadedAndKeptInRms() throws Exception {
		GridScreen home = home();
		// Waits up to 10 s for icon_exit.png to be stored before both stored icons are checked.
		for (int i = 0; i < 100 && RecordStorage.getInstance().loadImage("icon_exit.png") == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(RecordStorage.getInstance().loadImage("icon_login.png"));
		assertNotNull(RecordStorage.getInstance().loadImage("icon_exit.png"));
		assertNotNull(((ItemGroup) home.listView.getSelected()).getSelected().icon);
	}

	@Test
	public void arrowsMoveAndFireOpensTheNextScreen() throws Exception {
		GridScreen home = home();
		Phone.key(Phone.RIGHT);
		assertEquals(2, selectedId(home));
		Phone.key(Phone.DOWN);
		// Three cells a row: DOWN from cell 2 lands on 5, and LEFT then on 4.
		assertEquals(5, selectedId(home));
		Phone.key(Phone.LEFT);
		assertEquals(4, selectedId(home));
		Phone.key(Phone.FIRE);
		assertSame(home, Phone.waitFor(FormScreen.class).getParent());
	}

	@Test
	public void quitAsksAndTheLeftSoftKeyOpensTheMenu() throws Exception {
		GridScreen home = home();
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitForOverlay();
		// The right soft key opens the quit question, and pressed again answers it and closes the
		// overlay.
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(home.overlay);
		Phone.key(Phone.SOFT_LEFT);
		// Three DOWN presses in the left soft key's menu reach its fourth entry, which opens the
		// login screen.
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Phone.waitFor(LoginScreen.class);
	}

	@Test
	public void loggedInHeaderShowsAccountAndAvatar() throws Exception {
		GridScreen home = home();
		// Cell 1 opens the login screen; account and password are typed on the keypad with DOWN
		// between the fields.
		Phone.key(Phone.FIRE);
		Phone.waitFor(LoginScreen.class);
		Phone.type("demo");
		Phone.key(Phone.DOWN);
		Phone.type("123456");
		Phone.key(Phone.FIRE);
		assertTrue(next(home).loaded);
		assertEquals("demo", Theme.currentTitle);
		for (int i = 0; i < 100 && Theme.selectedIcon == null; i++) {
			Thread.sleep(100);
		}
		int[] avatar = new int[1];
		Theme.selectedIcon.getRGB(avatar, 0, 1, 10, 10, 1, 1);
		// The avatar's pixel (10,10) must appear at (205,15) of the header; alpha is masked off on
		// both sides before comparing.
		assertEquals(avatar[0] & 0xffffff, Phone.shot("target/grid-login.png").getRGB(205, 15) & 0xffffff);
	}

	@Test
	public void searchShowsOnlyMatchesAndBackReturns() throws Exception {
		GridScreen home = home();
		Phone.key(Phone.UP);
		// UP puts focus on the search box and key 5 opens the native text box; okCommand is
		// private, so it is read by reflection.
		Phone.key('5');
		TextBox box = (TextBox) display().getCurrent();
		box.setString("nhạc");
		java.lang.reflect.Field ok = AppController.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		AppController.instance.commandAction((Command) ok.get(AppController.instance), box);
		GridScreen found = next(home);
		assertTrue(found.subtitle, found.subtitle.contains("&search=nh%e1%ba%a1c&"));
		assertEquals(5, selectedId(found));
		// Only cell 5 matches: its row has no next row and RIGHT keeps it selected.
		assertNull(found.listView.getSelected().getNext());
		Phone.key(Phone.RIGHT);
		assertEquals(5, selectedId(found));
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(home, Phone.screen());
	}

	@Test
	public void withoutSearchTheGridStartsUnderTheHeader() throws Exception {
		GridScreen home = home();
		new ActionLink("aURL", "&type=page&id=grid", home).execute();
		GridScreen page = next(home);
		assertEquals(0xffe69a, Phone.shot("target/grid-nosearch.png").getRGB(3, Theme.headHeight + 20) & 0xffffff);
		Phone.key(Phone.UP);
		// Without a search box, UP and key 5 open no text box: the display keeps the controller
		// and the page stays current.
		Phone.key('5');
		assertSame(AppController.instance, display().getCurrent());
		assertSame(page, Phone.screen());
	}

	@Test
	public void rowsLeaveTheLastRowShort() throws Exception {
		home();
		GridScreen grid = grid(4, "icon_cfg.png");
		// Four cells make rows 1 2 3 and 4: two -8 events go from 1 to 3, -2 moves to 4, -8 cannot
		// move past the short last row, and -1 goes back to 1.
		grid.handleKeyEvent(-8);
		grid.handleKeyEvent(-8);
		assertEquals(3, selectedId(grid));
		grid.handleKeyEvent(-2);
		assertEquals(4, selectedId(grid));
		grid.handleKeyEvent(-8);
		assertEquals(4, selectedId(grid));
		grid.handleKeyEvent(-1);
		assertEquals(1, selectedId(grid));
	}

	@Test
	public void loadMenuOneEntryRunsOnFireSeveralOpenTheList() throws Exception {
		home();
		String exit = "{title:'Thoát',action:{type:'aEXIT',url:'',newScreen:false}}";
		String none = "{title:'Không',action:{type:'aNON',url:'',newScreen:false}}";
		GridScreen one = grid(1, "icon_cfg.png");
		one.loadMenu(new JsonObject("{title:'M',menu:[" + exit + "]}"));
		// With one entry, -16 runs it at once and its aEXIT opens a dialog; DownloadScreen is also
		// an overlay, so it does not count.
		one.handleKeyEvent(-16);
		assertFalse(one.overlay == null || one.overlay instanceof DownloadScreen);

		GridScreen several = grid(1, "icon_cfg.png");
		several.loadMenu(new JsonObject("{title:'M',menu:[" + none + "," + exit + "]}"));
		several.handleKeyEvent(-16);
		assertNull(several.overlay);
		// With two entries -16 alone opens no dialog; -32, -2 and -16 then lead to the exit
		// entry's dialog.
		several.handleKeyEvent(-32);
		several.handleKeyEvent(-2);
		several.handleKeyEvent(-16);
		assertFalse(several.overlay == null || several.overlay instanceof DownloadScreen);
	}

	@Test
	public void iconCacheHitNeedsNoDownload() throws Exception {
		home();
		// The icon is stored under cached.png before the grid is built, and the cell has an icon
		// right after buildItems, with no wait.
		RecordStorage.getInstance().saveImage(Files.readAllBytes(new File("stubs/data/media/icon_cfg.png").toPath()), "cached.png");
		GridScreen grid = grid(1, "cached.png");
		assertNotNull(((ItemGroup) grid.listView.getSelected()).getSelected().icon);
	}
}
