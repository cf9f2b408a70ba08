package lib.controller;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.BitmapFont;
import unnamed.ConfirmDialog;
import unnamed.ImageDialog;
import unnamed.PaintHelper;
import unnamed.TextLayout;
import unnamed.Theme;
import unnamed.TimedForm;

/**
 * Screen metrics, fonts, dialog factories and the drawing helpers the screens share. The screen
 * size is set by the controller from its Canvas before Theme or any screen reads it.
 */
public final class Platform {
	public static int width = 240;
	public static int height = 320;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/** Width of a highlight block: the whole screen. */
	public static int blockSize = 240;

	private static TextLayout defaultFont;
	private static TextLayout grayFont;
	private static TextLayout whiteFont;
	private static TextLayout smallFont;
	public static TextLayout labelFont = new BitmapFont("/font_bold.bin");

	static void setScreenSize(int w, int h) {
		width = screenWidth = blockSize = w;
		height = screenHeight = h;
	}

	public static TextLayout defaultFont() {
		if (defaultFont == null) {
			defaultFont = new BitmapFont("/font_default.bin");
		}
		return defaultFont;
	}

	public static TextLayout grayFont() {
		if (grayFont == null) {
			grayFont = new BitmapFont("/font_gray.bin");
		}
		return grayFont;
	}

	public static TextLayout whiteFont() {
		if (whiteFont == null) {
			whiteFont = new BitmapFont("/font_white.bin");
		}
		return whiteFont;
	}

	public static TextLayout smallFont() {
		if (smallFont == null) {
			smallFont = new BitmapFont("/font_small.bin");
		}
		return smallFont;
	}

	public static TextLayout tableFont() {
		return defaultFont();
	}

	public static TextLayout getFont() {
		return defaultFont();
	}

	public static TextLayout getDefaultFont() {
		return defaultFont();
	}

	public static TextLayout getTextLayout() {
		return defaultFont();
	}

	/** The player's text, on its dark background. */
	public static TextLayout createTextLayout() {
		return whiteFont();
	}

	/** The header's title font. */
	public static TextLayout getTextRenderer() {
		return whiteFont();
	}

	/** The font of the account name drawn over the header's title image. */
	public static TextLayout getImageRenderer() {
		return whiteFont();
	}

	public static AppController getController() {
		return AppController.instance;
	}

	public static int getInputHeight() {
		return defaultFont().lineHeight() + 8;
	}

	public static int getContentWidth() {
		return Theme.contentWidth;
	}

	/** A message box with a left and a right command; the last argument is the box's kind. */
	public static TimedForm showDialog(String text, BaseScreen screen, String leftLabel, String leftCommand,
			String rightLabel, String rightCommand, int kind) {
		return new TimedForm(text, screen, leftLabel, leftCommand, null, rightLabel, rightCommand, null);
	}

	public static TimedForm showDialog(String text, BaseScreen screen, String leftLabel, String leftCommand,
			String rightLabel, String rightCommand) {
		return showDialog(text, screen, leftLabel, leftCommand, rightLabel, rightCommand, 0);
	}

	public static TimedForm showMessage(String text, BaseScreen screen, String leftLabel, String leftCommand,
			String rightLabel, String rightCommand) {
		return showDialog(text, screen, leftLabel, leftCommand, rightLabel, rightCommand, 0);
	}

	public static TimedForm createDialog(String text, BaseScreen screen, String leftLabel, String leftCommand,
			String rightLabel, String rightCommand, int kind) {
		return showDialog(text, screen, leftLabel, leftCommand, rightLabel, rightCommand, kind);
	}

	public static ConfirmDialog createConfirm(String text, BaseScreen screen, String leftLabel, String leftCommand,
			String rightLabel, String rightCommand) {
		return new ConfirmDialog(text, screen, leftLabel, leftCommand, null, rightLabel, rightCommand, null, 0);
	}

	public static ImageDialog createImageDialog(String text, BaseScreen screen, String leftLabel,
			String leftCommand, String rightLabel, String rightCommand) {
		return new ImageDialog(text, screen, leftLabel, leftCommand, null, rightLabel, rightCommand, null);
	}

	/** Fills a highlight block from top, height tall, in bands of the given colours. */
	public static void drawBlock(PaintHelper g, int top, int blockWidth, int blockHeight, int[] colors) {
		int band = blockHeight / colors.length;
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			int h = i == colors.length - 1 ? blockHeight - band * i : band;
			g.fillRect(0, top + band * i, blockWidth, h);
		}
	}

	/** A progress bar segment. */
	public static void fillBar(PaintHelper g, int x, int y, int barWidth, int barHeight) {
		g.setColor(0xff8c00);
		g.fillRect(x, y, barWidth, barHeight);
	}

	/** The bottom bar with the left and right soft key labels. */
	public static void drawCaption(PaintHelper g, String left, String right) {
		int top = screenHeight - Theme.loadHeight;
		if (Theme.barBg != null) {
			g.drawImage(Theme.barBg, 0, top, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x2b2b2b);
			g.fillRect(0, top, screenWidth, Theme.loadHeight);
		}
		TextLayout font = whiteFont();
		int y = top + (Theme.loadHeight - font.lineHeight()) / 2;
		if (left != null) {
			font.drawString(g, left, 4, y, Graphics.TOP | Graphics.LEFT);
		}
		if (right != null) {
			font.drawString(g, right, screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
