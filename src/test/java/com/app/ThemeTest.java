package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.RecordStorage;
import unnamed.ServerConnection;

/** Theme download (aTHEME): images stored in RMS under their file names, theme saved, then home. */
public class ThemeTest {
	@Test
	public void themeDownloadsAndStopAborts() throws Exception {
		Phone.start();
		GridScreen home = (GridScreen) Phone.screen();
		Phone.open(7);
		assertTrue(Phone.screen() instanceof LoadingScreen);
		Phone.waitFor(GridScreen.class);
		assertEquals(home, Phone.screen());
		String theme = RecordStorage.getInstance().loadString("gim_theme");
		assertTrue(theme, theme.contains("\"bg_img\":\"theme_bg.png\""));
		for (String name : new String[] { "theme_bg.png", "theme_head.png", "theme_decor.png" }) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/" + name)), RecordStorage.readRecord("gim_images", name));
		}

		// "Dừng" pressed before the first image arrives (the connection is held until then): nothing
		// is saved and home comes back.
		RecordStorage.deleteRecord("gim_theme", "");
		RecordStorage.getInstance().deleteImage("theme_bg.png");
		DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
		synchronized (ServerConnection.getInstance()) {
			keys.keyPressed(Phone.FIRE);
			keys.keyPressed(Phone.SOFT_RIGHT);
		}
		Phone.waitFor(GridScreen.class);
		Thread.sleep(1000);
		assertEquals(home, Phone.screen());
		assertNull(RecordStorage.getInstance().loadString("gim_theme"));
		assertNull(RecordStorage.readRecord("gim_images", "theme_bg.png"));
	}
}
