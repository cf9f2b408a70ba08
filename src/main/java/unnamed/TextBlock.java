/*
 * Wraps a string into lines of a set width with a chosen font and draws them as one block. update
 * does the wrapping, applies the line limit, and stores the block's height, padding included, in
 * y, which getHeight returns. render draws the lines starting at x, its top within the list, so
 * update must run before render after any change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/** A paragraph of wrapped text: as a list entry, or alone on a screen. */
public final class TextBlock extends Entity {
	private String text = "";
	private TextLayout font = Platform.getDefaultFont();
	private int anchor = Graphics.TOP | Graphics.LEFT;
	private int lineLimit = -1;
	private int width = Platform.getContentWidth();
	private Vector lines = new Vector();

	public TextBlock() {
	}

	public TextBlock(String text) {
		this.text = text;
	}

	public final void setFont(TextLayout font) {
		this.font = font;
	}

	public final void setText(String text, boolean keep) {
		this.text = text;
	}

	/** At most this many lines are shown; -1 shows all. */
	public final void setLineLimit(int limit) {
		lineLimit = limit;
	}

	public final void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return y;
	}

	public final void layout() {
		update();
	}

	public final void update() {
		lines = font.wrapText(text, width);
		// A limit of 0 keeps no lines, leaving only the padding as the height.
		if (lineLimit >= 0 && lines.size() > lineLimit) {
			lines.setSize(lineLimit);
		}
		y = lines.size() * font.lineHeight() + Theme.padding.top + Theme.padding.bottom;
	}

	public final void render(PaintHelper g, boolean focused) {
		// With an HCENTER anchor the lines are centred on the middle of the screen. Any other
		// anchor starts them at the page's left padding.
		int left = (anchor & Graphics.HCENTER) != 0 ? Platform.screenWidth / 2 : Theme.pagePadding.left;
		font.drawSpacedLines(g, lines, left, x + Theme.padding.top, font.lineHeight(), anchor);
	}
}
