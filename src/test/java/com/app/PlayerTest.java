/*
 * Tests the music player screen by keys: open climbs back to the home grid, fires on the music
 * cell and waits until the cover has loaded and no dialog is up. Private fields of the screen and
 * its parts are read by reflection through get, and until polls a condition for about 10 s before
 * asserting it. show builds a one-track player for any URL as a child of an open player, for the
 * stream cases. The tests share one phone, so each open starts from the screen the last test left.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import unnamed.ChunkLoader;
import unnamed.JsonArray;
import unnamed.JsonObject;

/**
 * The music player of the home grid's "Nghe nhạc" page (stubs/data/pages/player.json: page 1 a
 * one-chunk track at 16 kbit/s, page 2 a two-chunk one at 128 kbit/s), driven by keys against
 * the service stand-in and the media stand-in.
 */
public class PlayerTest {
	/**
	 * The grid keeps its selection between visits, so the moves to the music cell are made once
	 * per JVM.
	 */
	private static boolean onMusic;

	/** Back to the home grid, then fire on "Nghe nhạc": the page opens the player. */
	private static MusicPlayerScreen open() throws Exception {
		Phone.start();
		for (int i = 0; i < 5 && !(Phone.screen() instanceof GridScreen); i++) {
			// Up to five right soft key presses, 300 ms apart, climb back to the grid from
			// whatever screen the last test left.
			Phone.key(Phone.SOFT_RIGHT);
			Thread.sleep(300);
		}
		if (!onMusic) {
			Phone.key(Phone.DOWN);
			Phone.key(Phone.RIGHT);
			onMusic = true;
		}
		Phone.key(Phone.FIRE);
		MusicPlayerScreen p = Phone.waitFor(MusicPlayerScreen.class);
		until(() -> get(p, "coverImage") != null && p.overlay == null);
		return p;
	}

	static Object get(Object o, String field) throws Exception {
		// Walks up the superclasses until one declares the field; a name no class declares ends in
		// a NullPointerException once the walk passes Object.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
	}

	static void until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++) {
			Thread.sleep(100);
		}
		// Checks once more after the wait, so a condition still false after 100 polls fails the
		// test.
		assertTrue(c.call());
	}

	static Player player(MusicPlayerScreen p) throws Exception {
		return (Player) get(p, "player");
	}

	@Test
	public void playStreamsBothChunksAndResetsAtTheEnd() throws Exception {
		MusicPlayerScreen p = open();
		// RIGHT then FIRE moves to page 1, the two-chunk track; LEFT then FIRE on the play button
		// starts it.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		until(() -> p.pageIndex == 1 && p.overlay == null);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		until(() -> player(p) != null && player(p).getState() == Player.STARTED);
		assertEquals("0:4", get(p, "totalTime"));
		assertEquals(1, p.attempts);
		until(() -> "0:2".equals(get(p, "elapsedTime")));
		Phone.shot("target/player-playing.png");
		// endOfMedia of the first chunk plays the rest; the end of the track resets.
		until(() -> p.attempts == 2 && player(p) != null && player(p).getState() == Player.STARTED);
		assertEquals(100, get(p, "downloadPercent"));
		until(() -> player(p) == null && "0:0".equals(get(p, "totalTime")));
		assertFalse((Boolean) get(p, "started"));
		// Fire again while playing stops and resets.
		Phone.key(Phone.FIRE);
		// The first FIRE starts the reset track again; a second FIRE while it plays closes that
		// player at once, with no waiting.
		until(() -> player(p) != null && player(p).getState() == Player.STARTED);
		Player playing = player(p);
		Phone.key(Phone.FIRE);
		assertNull(player(p));
		assertEquals(Player.CLOSED, playing.getState());
		assertEquals("0:0", get(p, "elapsedTime"));
	}

	@Test
	public void prevAndNextWrapAtBothEnds() throws Exception {
		MusicPlayerScreen p = open();
		// From page 0, LEFT then FIRE wraps to page 1; RIGHT twice then FIRE wraps back to page 0,
		// and FIRE again moves on to page 1.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		until(() -> p.overlay == null);
		assertEquals(1, p.pageIndex);
		assertTrue(((unnamed.MenuEntry) get(p, "track")).url.endsWith("/media/track2.mp3"));
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		until(() -> p.overlay == null);
		assertEquals(0, p.pageIndex);
		assertTrue(((unnamed.MenuEntry) get(p, "track")).url.endsWith("/media/track1.mp3"));
		Phone.key(Phone.FIRE);
		until(() -> p.overlay == null);
		assertEquals(1, p.pageIndex);
	}

	@Test
	public void volumeStaysWithinItsBoundsAndReachesTheNextPlayer() throws Exception {
		MusicPlayerScreen p = open();
		// Two RIGHT presses from the play button and FIRE turn volume mode on.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue((Boolean) get(p, "volumeMode"));
		// Twelve UP presses stop at 10 and twelve LEFT presses stop at 0; RIGHT, DOWN, UP, UP from
		// 0 then end on 2.
		for (int i = 0; i < 12; i++) {
			Phone.key(Phone.UP);
		}
		assertEquals(10, AppConfig.volume);
		for (int i = 0; i < 12; i++) {
			Phone.key(Phone.LEFT);
		}
		assertEquals(0, AppConfig.volume);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		assertEquals(2, AppConfig.volume);
		Phone.shot("target/player-volume.png");
		Phone.key(Phone.FIRE);
		assertFalse((Boolean) get(p, "volumeMode"));
		MusicPlayerScreen next = open();
		// The next player screen starts from the stored volume, and its player's level is ten
		// times it: 2 gives 20, one more UP gives 30.
		assertEquals(2, get(next, "volume"));
		Phone.key(Phone.FIRE);
		until(() -> player(next) != null && player(next).getState() == Player.STARTED);
		assertEquals(20, ((VolumeControl) player(next).getControl("VolumeControl")).getLevel());
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		assertEquals(30, ((VolumeControl) player(next).getControl("VolumeControl")).getLevel());
		Phone.key(Phone.FIRE);
	}

	@Test
	public void coverAndLabelTakeFocusAndRunTheirActions() throws Exception {
		MusicPlayerScreen p = open();
		java.awt.image.BufferedImage cover = javax.imageio.ImageIO.read(new java.io.File("stubs/data/media/cover.png"));
		assertEquals(cover.getRGB(50, 50), Phone.shot(null).getRGB(120, 90));
		Phone.key(Phone.UP);
		// From the buttons, UP focuses entry 0 and UP again entry 1; two DOWN presses walk back to
		// the buttons with play still selected.
		assertEquals(0, get(p, "focusedAd"));
		Phone.key(Phone.UP);
		assertEquals(1, get(p, "focusedAd"));
		Phone.shot("target/player-cover.png");
		Phone.key(Phone.DOWN);
		assertEquals(0, get(p, "focusedAd"));
		Phone.key(Phone.DOWN);
		assertFalse((Boolean) get(p, "adFocused"));
		assertEquals(1, get(p, "selectedButton"));
		Phone.key(Phone.UP);
		// Entry 0 runs its action, a form titled Biểu mẫu opened as a child of the player.
		Phone.key(Phone.FIRE);
		FormScreen form = Phone.waitFor(FormScreen.class);
		assertEquals("Biểu mẫu", get(form, "title"));
		assertTrue(form.getParent() == p);
	}

	/** The second track's label has no action: fire on it keeps the player, runs nothing. */
	@Test
	public void labelWithoutActionDoesNothing() throws Exception {
		MusicPlayerScreen p = open();
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		until(() -> p.pageIndex == 1 && p.overlay == null);
		Phone.key(Phone.UP);
		assertEquals(0, get(p, "focusedAd"));
		Phone.key(Phone.FIRE);
		Thread.sleep(500);
		assertTrue(Phone.screen() == p && p.overlay == null);
	}

	/** A title too wide for the bar loses only the characters that do not fit, down to one. */
	@Test
	public void titleIsCutToTheWidestPrefixThatFits() throws Exception {
		MusicPlayerScreen p = open();
		unnamed.TextLayout font = (unnamed.TextLayout) get(p, "textLayout");
		// pad is the room kept for padding and the ellipsis, so a width one pixel short of the
		// full title drops exactly one character, and a width fitting only G leaves G....
		int pad = unnamed.Theme.smallPadding.left + unnamed.Theme.smallPadding.right + font.stringWidth("...");
		String title = "Giai điệu hai - Nhóm Thử Nghiệm";
		assertEquals(title.substring(0, title.length() - 1) + "...",
				ActionLink.truncateText(title, pad + font.stringWidth(title) - 1, font));
		assertEquals("G...", ActionLink.truncateText("Gi", pad + font.stringWidth("G"), font));
	}

	@Test
	public void menuIsTheLeftSoftKeyAndBackStopsEverything() throws Exception {
		MusicPlayerScreen p = open();
		Phone.key(Phone.SOFT_LEFT);
		// While the menu is open the right soft key closes it instead of leaving the screen.
		assertTrue((Boolean) get(get(p, "commands"), "open"));
		assertEquals("aFRI", p.menuActions[1].action);
		assertEquals("Moi ban nghe Giai dieu mot", p.menuActions[1].url);
		// The open menu is painted over the controls, its first entry highlighted.
		assertEquals(0xffe69a, Phone.shot("target/player-menu.png").getRGB(2, 262) & 0xffffff);
		Phone.key(Phone.SOFT_RIGHT);
		assertFalse((Boolean) get(get(p, "commands"), "open"));
		Phone.key(Phone.FIRE);
		until(() -> player(p) != null && player(p).getState() == Player.STARTED);
		Player playing = player(p);
		// With the menu closed the right soft key goes back: the grid is current again, the
		// playing player is closed and dropped, and the loader has no request pending.
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(GridScreen.class) == p.getParent());
		assertNull(player(p));
		assertEquals(Player.CLOSED, playing.getState());
		assertFalse(((ChunkLoader) get(p, "streamLoader")).requested);
	}

	/** A stream that fails shows NETWORK_ERROR; a chunk no player can start shows "UnSupport MP3". */
	@Test
	public void streamAndPlayerFailuresReset() throws Exception {
		MusicPlayerScreen p = open();
		String media = "http://" + System.getProperty("test.host", "127.0.0.1") + ":8765/media/";
		MusicPlayerScreen missing = show(p, media + "missing.mp3");
		Phone.key(Phone.FIRE);
		// The stream of missing.mp3 fails, so the network error dialog shows and playback stays
		// not started.
		unnamed.TimedForm dialog = Phone.waitForOverlay();
		assertTrue(get(dialog, "lines").toString().contains("Lỗi kết nối mạng"));
		assertFalse((Boolean) get(missing, "started"));
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(missing.overlay);
		// After the dialog is dismissed the keys still reach the controls: RIGHT moves from button
		// 1 to button 2.
		Phone.key(Phone.RIGHT);
		assertEquals(2, get(missing, "selectedButton"));
		MusicPlayerScreen png = show(p, media + "cover.png");
		Phone.key(Phone.FIRE);
		// A PNG served as the track: the player cannot start it, so mp3Supported goes false and
		// the screen resets with no player.
		until(() -> !(Boolean) get(png, "mp3Supported"));
		until(() -> !(Boolean) get(png, "started") && get(png, "player") == null);
		Phone.shot("target/player-unsupported.png");
	}

	/** A track sent without a length (chunked) is read to its end and plays. */
	@Test
	public void streamWithoutLengthPlays() throws Exception {
		MusicPlayerScreen p = open();
		byte[] mp3 = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/media/track1.mp3"));
		String host = System.getProperty("test.host", "127.0.0.1");
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(host, 0), 0);
		http.createContext("/", ex -> {
			// A response length of 0 makes the JDK server send the body chunked, with no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(mp3);
			ex.close();
		});
		http.start();
		try {
			MusicPlayerScreen chunked = show(p, "http://" + host + ":" + http.getAddress().getPort() + "/track1.mp3");
			Phone.key(Phone.FIRE);
			until(() -> player(chunked) != null && player(chunked).getState() == Player.STARTED);
			assertEquals(100, get(chunked, "downloadPercent"));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			http.stop(0);
		}
	}

	private static MusicPlayerScreen show(MusicPlayerScreen parent, String demo) throws Exception {
		// One player item at 16 kbit/s with an empty billing URL; the demo field carries the track
		// URL.
		JsonObject page = new JsonObject("{\"item\": [{\"type\": \"player\", \"text\": \"x\", \"id\": \"1\", \"bitrate\": 16, \"urlbilling\": \"\"}]}");
		page.getArray("item").get(0).putString("demo", demo);
		MusicPlayerScreen screen = new MusicPlayerScreen(0, new JsonArray().put(page));
		screen.setParent(parent);
		lib.controller.Controller.instance.getNavigator().show(screen);
		until(() -> Phone.screen() == screen);
		return screen;
	}

	/** Total time is bytes * 8 / 1000 / bitrate seconds, as minutes:seconds; never 0 as a divisor. */
	@Test
	public void totalTimeFromSizeAndBitrate() throws Exception {
		MusicPlayerScreen p = open();
		// At 16 kbit/s, 1200000 bytes give 1200000*8/1000/16 = 600 s, shown as 10:0; 130000 bytes
		// give 65 s, shown as 1:5 with no zero padding.
		p.onEvent(ChunkLoader.FILE_SIZE, new Object[] { new Integer(1200000) });
		assertEquals("10:0", get(p, "totalTime"));
		p.onEvent(ChunkLoader.FILE_SIZE, new Object[] { new Integer(130000) });
		assertEquals("1:5", get(p, "totalTime"));
		// 100 bytes give 0 s, shown as 0:0, while totalSeconds is kept at 1.
		p.onEvent(ChunkLoader.FILE_SIZE, new Object[] { new Integer(100) });
		assertEquals("0:0", get(p, "totalTime"));
		assertEquals(1L, get(p, "totalSeconds"));
	}
}
