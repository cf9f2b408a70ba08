/*
 * Drives the form screen in the running MIDlet: each test opens a page from the stub service by
 * running an aURL action, presses raw key codes and checks the focused entity, the page's items,
 * screenshot pixels or the screen that follows. current reads focus from the screen's navigator,
 * and items walks the entities' prev and next links to list the whole page. All tests share the
 * one phone started in start, so each opens its own page from whatever screen the last test left
 * current.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import lib.controller.AppController;
import unnamed.ActionItem;
import unnamed.Entity;
import unnamed.InfoItem;
import unnamed.LinkItem;
import unnamed.LoadingImageItem;
import unnamed.OptionsItem;
import unnamed.Request;
import unnamed.TableItem;
import unnamed.TextItem;
import unnamed.ToggleItem;

/** The form screen and its items against the stand-in's pages (stubs/data/pages). */
public class FormTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Opens a stand-in page from the current screen, as an aURL action does. */
	static FormScreen open(String id) throws Exception {
		synchronized (AppController.instance) {
			new ActionLink("aURL", "&type=page&id=" + id, Phone.screen()).execute();
		}
		return Phone.waitFor(FormScreen.class);
	}

	/** Returns to a page the way its Back does; keys wait while the left screen slides out. */
	static void back(FormScreen form) throws Exception {
		synchronized (AppController.instance) {
			AppController.instance.show(form);
		}
		Thread.sleep(700);
	}

	static Entity current() {
		return Phone.screen().navigator.getCurrent();
	}

	static Entity downTo(Class<?> kind) throws Exception {
		// At most 30 presses; if the kind is never reached the current entity is still returned,
		// so the caller's cast or assertSame is what fails.
		for (int i = 0; i < 30 && !kind.isInstance(current()); i++) {
			Phone.key(Phone.DOWN);
		}
		return current();
	}

	static List<Entity> items() {
		Entity e = current();
		// Rewinds to the first entity through prev links, then collects forward, so the list is
		// the whole page whichever entity has focus.
		while (e.getPrev() != null) {
			e = (Entity) e.getPrev();
		}
		List<Entity> all = new ArrayList<Entity>();
		for (; e != null; e = (Entity) e.getNext()) {
			all.add(e);
		}
		return all;
	}

	static int rgb(String media) throws Exception {
		// Pixel (0,0) of a media file; a screenshot pixel equal to it shows where that image is
		// drawn.
		return ImageIO.read(new File("stubs/data/media/" + media)).getRGB(0, 0);
	}

	@Test
	public void showsPage() throws Exception {
		open("all");
		List<Entity> items = items();
		assertEquals(15, items.size());
		assertTrue(items.get(0) instanceof TextItem && items.get(5) instanceof TableItem && items.get(14) instanceof ActionItem);
		assertSame(items.get(1), current());
		assertTrue("wrapped", items.get(0).getY() > 2 * lib.controller.Platform.defaultFont().lineHeight());
		LoadingImageItem image = (LoadingImageItem) items.get(8);
		// Polls up to 50 times at 100 ms for the image to arrive, then gives 300 ms more before
		// its position is checked.
		for (int i = 0; i < 50 && image.image == null; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		assertEquals(100, image.getY());
		// Item 2's value starts with a tag that names no image ("$[HOT]"): painted as nothing.
		BufferedImage shot = Phone.shot("target/form-all.png");
		// The screenshot row for item 1 is 20 plus its getX; the icon is sampled 17 pixels below
		// it at x 20 and the badge 4 pixels below it at x 100.
		int top = 20 + items.get(1).getX();
		assertEquals(rgb("icon_music.png"), shot.getRGB(20, top + 17));
		assertEquals(rgb("badge.png"), shot.getRGB(100, top + 4));
		Phone.key(Phone.DOWN);
		assertSame(items.get(2), current());
		Thread.sleep(700);
		int y = 20 + items.get(2).getX() + 8;
		// One 200-pixel row across the focused label, read twice 500 ms apart; a difference means
		// the label moved between paints.
		int[] before = Phone.shot(null).getRGB(40, y, 200, 1, null, 0, 200);
		Thread.sleep(500);
		assertFalse("long label scrolls", java.util.Arrays.equals(before, Phone.shot(null).getRGB(40, y, 200, 1, null, 0, 200)));
		assertSame(items.get(14), downTo(ActionItem.class));
		Thread.sleep(400);
		// With focus on the last item the page has scrolled, so item 1's icon is no longer at the
		// pixel sampled before.
		assertNotEquals(rgb("icon_music.png"), Phone.shot(null).getRGB(20, top + 17));
	}

	@Test
	public void followsLink() throws Exception {
		FormScreen all = open("all");
		downTo(LinkItem.class);
		Phone.key(Phone.FIRE);
		// The link opens the pages form as a new screen whose parent is the form it came from, and
		// the right soft key returns to that form.
		FormScreen pages = Phone.waitFor(FormScreen.class);
		assertNotSame(all, pages);
		assertSame(all, pages.getParent());
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(all, Phone.screen());
		FormScreen sms = open("sms");
		downTo(LinkItem.class);
		Phone.key(Phone.FIRE);
		// On the sms page the link opens a ConfigScreen instead; back puts the sms form in front
		// again for later tests.
		assertSame(sms, Phone.waitFor(ConfigScreen.class).getParent());
		back(sms);
	}

	@Test
	public void movesBetweenPages() throws Exception {
		FormScreen form = open("pages");
		assertTrue(form.hasNext && !form.hasPrevious);
		Phone.key(Phone.LEFT);
		assertEquals(0, form.pageIndex);
		Phone.key(Phone.RIGHT);
		assertTrue(current() instanceof TableItem);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		// After three RIGHT presses the form sits on index 2, the last page, which has a previous
		// page and no next one.
		assertEquals(2, form.pageIndex);
		assertTrue(!form.hasNext && form.hasPrevious);
		Phone.key(Phone.LEFT);
		assertEquals(1, form.pageIndex);
		assertTrue(form.hasNext && form.hasPrevious);
	}

	@Test
	public void choosesAndSubmits() throws Exception {
		open("form");
		OptionsItem genre = (OptionsItem) current();
		assertEquals("pop", genre.getValue());
		// RIGHT on the focused options item steps from pop to rock; FIRE on the toggle then flips
		// no to yes.
		Phone.key(Phone.RIGHT);
		assertEquals("rock", genre.getValue());
		ToggleItem ringback = (ToggleItem) downTo(ToggleItem.class);
		assertEquals("no", ringback.getValue());
		Phone.key(Phone.FIRE);
		assertEquals("yes", ringback.getValue());
		downTo(ActionItem.class);
		Phone.key(Phone.FIRE);
		// The submit action sends the chosen values as query parameters, and the form that opens
		// carries that query in its subtitle.
		String sent = Phone.waitFor(FormScreen.class).subtitle;
		assertTrue(sent, sent.contains("&type=page&id=result&") && sent.contains("&genre=rock") && sent.contains("&ringback=yes"));

		open("sms");
		Phone.key(Phone.RIGHT);
		downTo(ActionItem.class);
		Phone.key(Phone.FIRE);
		Phone.waitForOverlay();
		// The stub records sent texts and answers with them at /sms on port 8765; a delimiter of
		// input start reads the whole reply as one token.
		String sms = new Scanner(new URL("http://" + System.getProperty("stub.host") + ":8765/sms").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		assertTrue(sms, sms.contains("\"text\":\"DK TUAN\"") && sms.contains("8099"));
	}

	@Test
	public void runsPageMenu() throws Exception {
		assertEquals(2, open("all").menuActions.length);
		FormScreen sms = open("sms");
		Phone.key(Phone.SOFT_LEFT);
		// The left soft key opens the page menu and one DOWN selects its second entry, which opens
		// a form with sms as parent and focus on an options item.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		FormScreen form = Phone.waitFor(FormScreen.class);
		assertSame(sms, form.getParent());
		assertTrue(form.navigator.getCurrent() instanceof OptionsItem);
	}

	@Test
	public void opensPlayer() throws Exception {
		FormScreen all = open("all");
		downTo(TableItem.class);
		Phone.key(Phone.FIRE);
		MusicPlayerScreen player = Phone.waitFor(MusicPlayerScreen.class);
		assertSame(all, player.getParent());
		back(all);
	}

	@Test
	public void optionsWindowWrapsAround() throws Exception {
		OptionsItem options = new OptionsItem("n", "t", 0);
		options.setData(new String[] { "a", "b", "c", "d" }, new String[] { "1", "2", "3", "4" });
		options.setLinks(new ActionLink[4]);
		options.onFocus(0);
		// From the first value a -4 event lands on the last, value 4; two -8 events from there
		// wrap through 1 to 2.
		options.handleKey(-4);
		assertEquals("4", options.getValue());
		options.handleKey(-8);
		options.handleKey(-8);
		assertEquals("2", options.getValue());
	}

	@Test
	public void requestQueryAndMessageText() throws Exception {
		OptionsItem genre = new OptionsItem("genre", "Thể loại", 0);
		genre.setData(new String[] { "x" }, new String[] { "Nhạc trẻ" });
		genre.onFocus(0);
		ToggleItem number = new ToggleItem("n", "", 0);
		number.setData(null, new String[] { "no" });
		Request request = new Request("");
		request.params.put("genre", genre);
		// Values are sent as UTF-8 percent-encoding with lower-case hex and a space as plus, so
		// Nhạc trẻ becomes Nh%e1%ba%a1c+tr%e1%ba%bb.
		assertEquals("&genre=Nh%e1%ba%a1c+tr%e1%ba%bb", request.toQueryString());
		assertEquals("Nhạc trẻ ", request.toDisplayString());
		request.params.put("number", number);
		String query = request.toQueryString();
		// The two parameters are not checked for order, so the length is: 31 characters for the
		// genre part plus 10 for &number=no gives 41.
		assertTrue(query, query.length() == 41 && query.contains("&genre=Nh%e1%ba%a1c+tr%e1%ba%bb") && query.contains("&number=no"));
		assertEquals("Nhạc trẻ no", request.toDisplayString());
	}
}
