package unnamed;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/** A busy bar across the screen at a given height, with a block that runs along it. */
public final class ProgressBar {
	private final int y;
	private final String text;
	private int position;

	public ProgressBar(int y, String text) {
		this.y = y;
		this.text = text;
	}

	public final void update(int elapsed) {
		position = (position + elapsed / 8 + 1) % Platform.screenWidth;
	}

	public final void paint(PaintHelper g) {
		TextLayout font = Platform.whiteFont();
		font.drawString(g, text, Platform.screenWidth / 2, y - font.lineHeight() - 2, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0x808080);
		g.drawRect(10, y, Platform.screenWidth - 21, 6);
		int blockX = 11 + position * (Platform.screenWidth - 52) / Platform.screenWidth;
		Platform.fillBar(g, blockX, y + 1, 30, 5);
	}
}
