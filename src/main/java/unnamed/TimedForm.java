/*
 * Message box with wrapped text, a tiled shadow backdrop and two soft-key commands that are sent
 * to a BaseScreen handler. The constructor lays out the box above a bottom band of the screen,
 * stores the commands and loads the shadow image. paint draws the backdrop, box, text and caption
 * and marks the form shown. Once the form is shown and timeout is not -1, tick adds up elapsed
 * time and sends close with the right-hand arguments when time runs out.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.controller.AppController;
import lib.controller.Platform;

public class TimedForm {
	private int x;
	protected int y;
	private int width;
	protected int height;
	protected boolean shown;
	protected BaseScreen handler;
	/**
	 * -1 means no countdown; hasTimeout, tick and drawContent all test for it.
	 */
	protected int timeout = -1;
	protected int elapsed = 0;

	private Vector lines;

	protected String leftCommand;
	protected String rightCommand;
	private Object[] leftArgs;
	private Object[] rightArgs;
	protected String rightLabel = "";
	protected String leftLabel = "";

	/**
	 * One text layout, taken when the form is created, is used for both wrapping and drawing.
	 */
	private TextLayout font = Platform.getTextLayout();
	private Image shadow;
	private int contentHeight;
	private int listX;
	private int fillColor;
	private int borderColor;

	public final boolean hasTimeout() {
		if (timeout != -1) {
			return true;

		}
		return false;
	}

	/**
	 * Tiles the shadow image in 6-pixel rows and 320-pixel columns. Height
	 * 260 gives 43 rows plus a remainder row. Width 700 draws at 0, 320 and 640.
	 */
	public void drawTiledShadow(PaintHelper painter) {

		int totalHeight;

		int rows = (totalHeight = Platform.screenHeight + Theme.headHeight) / 6;
		int remainderRows = totalHeight % 6;
		int rowY = 0;

		// At 320 pixels wide or less, only the tile at x 0 is drawn in each row.
		boolean wide = Platform.screenWidth > 320;

		int tiles = Platform.screenWidth / 320;
		int remainderX = Platform.screenWidth - tiles * 320;

		for (int row = 0; row < rows; row++) {

			painter.drawImage(shadow, 0, rowY, Graphics.TOP | Graphics.LEFT);
			if (wide) {

				int col;

				for (col = 1; col < tiles; col++) {

					painter.drawImage(shadow, col * 320, rowY, Graphics.TOP | Graphics.LEFT);
				}
				// After the loop col equals tiles, so the partial column starts just past the last
				// full one.
				if (remainderX > 0) {

					painter.drawImage(shadow, col * 320, rowY, Graphics.TOP | Graphics.LEFT);
				}
			}

			rowY += 6;
		}

		if (remainderRows > 0) {
			painter.drawImage(shadow, 0, rowY, Graphics.TOP | Graphics.LEFT);

			if (wide) {

				int col;

				for (col = 1; col < tiles; col++) {

					painter.drawImage(shadow, col * 320, rowY, Graphics.TOP | Graphics.LEFT);
				}
				if (remainderX > 0) {

					painter.drawImage(shadow, col * 320, rowY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	public TimedForm(String text, BaseScreen handler, String leftLabel,
			String leftCommand, Object[] leftArgs, String rightLabel,
			String rightCommand, Object[] rightArgs) {
		this(text, handler, leftLabel, leftCommand, leftArgs, rightLabel, rightCommand,
				rightArgs, 0);
	}

	public TimedForm(String text, BaseScreen handler, String leftLabel,
			String leftCommand, Object[] leftArgs, String rightLabel,
			String rightCommand, Object[] rightArgs, int timeout) {
		// layout does not read its timeout argument, and the next line sets timeout to -1, so no
		// countdown runs unless the protected field is changed later.
		layout(text, timeout);
		this.timeout = -1;
		this.shown = false;
		this.handler = handler;
		setLeftCommand(leftLabel, leftCommand, leftArgs);

		this.rightLabel = rightLabel;

		this.rightArgs = rightArgs;
		this.rightCommand = rightCommand;

		try {
			// If the image fails to load, the trace is printed and shadow stays null.
			shadow = Image.createImage("/shadow.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final boolean isShown() {
		return shown;
	}

	public void paint(PaintHelper painter) {
		// The first paint marks the form shown, and only then does tick start counting.
		if (!shown) {
			shown = true;
		}
		drawTiledShadow(painter);

		painter.setColor(fillColor);
		painter.fillRoundRect(x, y, width,
				contentHeight, 5, 5);

		painter.setColor(borderColor);
		painter.drawRoundRect(x, y, width, contentHeight,
				5, 5);
		// Text is drawn relative to the box origin, and the translation is undone before
		// drawContent so the caption uses screen coordinates.
		painter.translate(x, y);
		painter.setColor(0);

		font.drawLines(painter, lines, listX, Theme.pagePadding.top,
				font.lineHeight());

		painter.translate(-x, -y);
		drawContent(painter);
	}

	public void layout(String text, int timeout) {

		fillColor = 3158064;
		borderColor = 16768316;

		x = Theme.smallPadding.left;
		listX = Theme.pagePadding.left + Theme.smallPadding.left;
		width = Platform.screenWidth
				- (Theme.smallPadding.left + Theme.smallPadding.right + 1);
		int wrapWidth = Platform.screenWidth - listX - (Theme.pagePadding.right << 1)
				- Theme.smallPadding.right;

		lines = font.wrapText(text, wrapWidth);

		// The second term multiplies by lineHeight minus itself, which is zero, so the height is
		// lines times lineHeight plus top and bottom page padding: 3 lines of 16 with padding 4
		// and 4 give 56.
		contentHeight = lines.size()
				* font.lineHeight()
				+ (lines.size() - 1)
				* (font.lineHeight() - font.lineHeight())
				+ Theme.pagePadding.top + Theme.pagePadding.bottom;

		height = contentHeight + Theme.smallPadding.top
				+ Theme.smallPadding.bottom;
		// Puts the box's bottom edge smallPadding.bottom above the loadHeight band: y plus
		// contentHeight equals screenHeight minus loadHeight minus smallPadding.bottom.
		y = Platform.screenHeight - (Theme.loadHeight + height)
				+ Theme.smallPadding.top;

	}

	public void tick(int delta) {
		if (timeout != -1 && shown) {
			elapsed += delta;
			// The comparison is strict: with timeout 3000, close is sent on the first tick that
			// takes elapsed past 3000.
			if (elapsed > timeout) {
				handler.onEvent("close", rightArgs);
				return;
			}
		}
	}

	public void drawContent(PaintHelper painter) {

		Platform.drawCaption(
				painter,
				leftLabel,
				(timeout != -1 ? (timeout - elapsed) / 1000 + "(s) "
						: "") + rightLabel);
	}

	public void handleKey(int key) {
		// Keys are ignored when there is no handler.
		if (handler == null) {
			return;
		}

		// Key -32 triggers the left command and -64 the right one; a null command makes its key do
		// nothing.
		if (key == -32 && leftCommand != null) {
			// An exit left command ends the application through AppController instead of reaching
			// the handler.
			if ("exit".equals(leftCommand)) {
				AppController.instance.exit();
				return;
			}
			handler.onEvent(leftCommand, leftArgs);

		} else if (key == -64 && rightCommand != null) {
			handler.onEvent(rightCommand, rightArgs);
		}

	}

	public final void setLeftCommand(String leftLabel, String leftCommand,
			Object[] leftArgs) {
		this.leftLabel = leftLabel;
		this.leftArgs = leftArgs;
		this.leftCommand = leftCommand;
	}
}
