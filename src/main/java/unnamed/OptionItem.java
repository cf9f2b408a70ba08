package unnamed;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/** A settings row: a title and the chosen value, which left and right change. */
public final class OptionItem extends Entity {
	private final String title;
	private String value;
	private int mode;

	public OptionItem(String title, String value, int spacing) {
		this.title = title;
		this.value = value;
	}

	/** Mode 1 shows the title and the value on one row. */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final void update() {
		int line = Platform.getTextLayout().lineHeight();
		y = (mode == 1 ? line : line * 2) + Theme.itemPadding.top + Theme.itemPadding.bottom;
	}

	public final void render(PaintHelper g, boolean focused) {
		if (focused) {
			draw(g, y);
		}
		TextLayout font = Platform.getTextLayout();
		int top = x + Theme.itemPadding.top;
		font.drawString(g, title, Theme.itemPadding.left, top, Graphics.TOP | Graphics.LEFT);
		int valueTop = mode == 1 ? top : top + font.lineHeight();
		font.drawString(g, "< " + value + " >", Platform.screenWidth - Theme.itemPadding.right, valueTop,
				Graphics.TOP | Graphics.RIGHT);
		g.setColor(0xc0c0c0);
		g.drawLine(0, x + y - 1, Platform.screenWidth, x + y - 1);
	}
}
