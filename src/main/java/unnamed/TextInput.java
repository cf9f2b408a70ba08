/*
 * Edits text on the canvas from phone keypad digits, multi-tap style, and paints it in a box with
 * a title and a blinking cursor. The last key, the time it was last typed or released, the tap
 * position and the field it went to are static, so all fields share one tap state. A repeat only
 * counts on the same field. noKey must be called on key release to restart the tap window, and
 * updateCursorBlink must be called each frame for the cursor to blink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/**
 * A text field on the canvas, typed on the phone keypad: a key pressed again before the tap time
 * runs out (counted from its release) cycles its letters, any other key starts a new character.
 * -128 deletes the last character.
 */
public final class TextInput {
	/**
	 * Indexed by digit: key '0' uses the first string, key '9' the last. Each string ends with its
	 * own digit.
	 */
	private static final String[] KEYS = { " 0", ".,-_@1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7",
			"tuv8", "wxyz9" };
	private static final int TAP_MS = 1000;

	private static int lastKey = -1;
	private static long lastTime;
	private static int tapIndex;
	private static TextInput lastField;

	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private String title = "";
	private StringBuffer text = new StringBuffer();
	private boolean masked;
	private boolean focused;
	private int blink;
	private boolean cursorShown = true;

	public TextInput(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setMasked(boolean masked) {
		this.masked = masked;
	}

	/** Marks the field that takes the keys; it shows the cursor. */
	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final String getText() {
		return text.toString();
	}

	/** A key is up: the tap time of a key just typed starts now. */
	public static void noKey() {
		// The window is renewed only while still open, so a key held past it does not reopen it.
		if (System.currentTimeMillis() - lastTime < TAP_MS) {
			lastTime = System.currentTimeMillis();
		}
	}

	public final void handleKey(int key) {
		if (key == -128) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
			// Clearing lastKey makes the next digit start a new character, even if it is the same
			// key.
			lastKey = -1;
			return;
		}
		// Only the character codes '0' to '9' type; any other key is ignored.
		if (key < '0' || key > '9') {
			return;
		}
		String letters = KEYS[key - '0'];
		long now = System.currentTimeMillis();
		// Pressing '2' three times within a second each gives "a", then "b", then "c". A fourth
		// press gives "2" and a fifth wraps to "a".
		if (key == lastKey && lastField == this && now - lastTime < TAP_MS && text.length() > 0) {
			tapIndex = (tapIndex + 1) % letters.length();
			text.setCharAt(text.length() - 1, letters.charAt(tapIndex));
		} else {
			tapIndex = 0;
			text.append(letters.charAt(0));
		}
		lastKey = key;
		lastField = this;
		lastTime = now;
	}

	public final void updateCursorBlink() {
		// The cursor toggles every 10 calls.
		if (++blink >= 10) {
			blink = 0;
			cursorShown = !cursorShown;
		}
	}

	public final void paint(PaintHelper g) {
		TextLayout font = Platform.getTextLayout();
		font.drawString(g, title, x, y - font.lineHeight() - 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(focused ? 0x1e3c72 : 0xafafaf);
		g.drawRect(x, y, width, height);
		String shown = text.toString();
		if (masked && shown.length() > 0) {
			// While a character is still being cycled, it stays readable and only the earlier ones
			// become '*'.
			boolean typing = lastField == this && System.currentTimeMillis() - lastTime < TAP_MS;
			StringBuffer stars = new StringBuffer();
			for (int i = typing ? 1 : 0; i < shown.length(); i++) {
				stars.append('*');
			}
			shown = typing ? stars.append(shown.charAt(shown.length() - 1)).toString() : stars.toString();
		}
		int textWidth = font.stringWidth(shown);
		int textX = x + 4;
		// Text wider than the box is right-aligned 6 pixels from its edge, so the end and the
		// cursor stay visible.
		if (textWidth > width - 10) {
			textX = x + width - 6 - textWidth;
		}
		g.setClip(x + 1, y + 1, width - 2, height - 2);
		font.drawString(g, shown, textX, y + (height - font.lineHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		if (focused && cursorShown) {
			g.setColor(0);
			g.drawLine(textX + textWidth + 1, y + 3, textX + textWidth + 1, y + height - 4);
		}
		// The clip is reset to the full screen, not to the clip in force before paint.
		g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
	}
}
