/*
 * Checks the settings screen on the emulated phone: it opens from home as grid item 6, its rows
 * are read by reflection, keys change them and the left soft key saves them to the record store.
 * The first test then reloads the saved config into AppConfig and reopens the screen to see the
 * stored values; the second shows the message-count row wrapping between 20 and 0.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import lib.controller.AppController;
import unnamed.OptionItem;
import unnamed.RecordStorage;

/** Settings (aCFG): rows cycle with left/right, "Đồng ý" saves to RMS, Back goes home. */
public class SettingsTest {
	/** The value a settings row shows. */
	private static String row(String name) throws Exception {
		// Looks up the ConfigScreen field by name and then that OptionItem's private value, so a
		// renamed field makes this helper throw NoSuchFieldException.
		Field option = ConfigScreen.class.getDeclaredField(name);
		Field value = OptionItem.class.getDeclaredField("value");
		option.setAccessible(true);
		value.setAccessible(true);
		return (String) value.get(option.get(Phone.screen()));
	}

	/** Opens the settings from home; keys wait for its slide-in to end. */
	private static void settings() throws Exception {
		Phone.open(6);
		Phone.waitFor(ConfigScreen.class);
		Thread.sleep(500);
	}

	private static void back() throws Exception {
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor(GridScreen.class);
	}

	@Test
	public void savedSettingsAreReadAtTheNextStart() throws Exception {
		Phone.start();
		GridScreen home = (GridScreen) Phone.screen();
		settings();
		assertEquals("Bật", row("soundOption"));
		// RIGHT flips the sound row, DOWN moves to the vibrate row and LEFT flips that one, so
		// both read Tắt.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT);
		assertEquals("Tắt", row("soundOption"));
		assertEquals("Tắt", row("vibrateOption"));
		Phone.key(Phone.SOFT_LEFT);
		assertEquals("Lưu cấu hình thành công", Phone.dialogText());
		assertTrue(RecordStorage.getInstance().loadConfig().contains("\"sound_enable\":\"0\",\"vibrate\":\"0\""));
		Phone.key(Phone.SOFT_RIGHT);
		back();
		assertSame(home, Phone.screen());

		// The in-memory flags are set back to 1 first, so Tắt seen next can only come from
		// loadConfig reading the saved record.
		AppConfig.soundEnable = AppConfig.vibrateEnable = 1;
		AppConfig.loadConfig(AppController.instance.getMidlet());
		settings();
		assertEquals("Tắt", row("soundOption"));
		assertEquals("Tắt", row("vibrateOption"));
		back();
	}

	@Test
	public void optionsWrapAroundAtBothEnds() throws Exception {
		Phone.start();
		AppConfig.numberShown = 8;
		settings();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		assertEquals("20", row("messageCountOption"));
		Phone.key(Phone.RIGHT);
		assertEquals("0", row("messageCountOption"));
		Phone.key(Phone.LEFT);
		assertEquals("20", row("messageCountOption"));
		back();
	}
}
