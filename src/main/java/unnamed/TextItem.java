package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/**
 * Standard text item that displays a single text.
 */
public final class TextItem extends Entity 
{
	/** Text font. */
	public TextLayout font;

	/** Does the text have content? */
	private boolean hasText = true;

	/** Is the text centered? */
	public boolean centered = false;

	/** Text that is drawn, and its lines wrapped to the screen width. */
	private String text;
	private Vector lines;

	/** Shown while the text is empty. */
	private String hint;

	/**
	 * Creates a new TextItem for the given text.
	 */
	public TextItem(String text) 
	{
		this.font = Platform.defaultFont();
		setText(text);
	}

	/**
	 * Creates a field that shows the hint until its text is set; it can be highlighted.
	 */
	public TextItem(String hint, String text, int lines)
	{
		this(text);
		this.hint = hint;
		focusable = true;
	}

	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
		// Only the empty string counts as no text.
		this.hasText = !"".equals(text);
		lines = font.wrapText(text, Platform.screenWidth - Theme.padding.left - Theme.padding.right);
	}

	/**
	 * Renders the text.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		if (hasText) 
		{
			if (centered) 
			{
				font.drawString(g, this.text, Platform.screenWidth/2, x + Theme.padding.top, Graphics.HCENTER | Graphics.TOP);
			} 
			else 
			{
				font.drawLines(g, lines, Theme.padding.left, x + Theme.padding.top, font.lineHeight());
			}
		}
		else if (hint != null)
		{
			if (focused)
			{
				draw(g, y);
			}
			Platform.grayFont().drawString(g, hint, Theme.padding.left, x + Theme.padding.top);
		}
	}

	/**
	 * Updates the text item dimensions.
	 */
	public final void update() 
	{
		int lineHeight = font.lineHeight();
		if (hasText || hint != null) 
		{
			y = lineHeight * Math.max(1, lines.size()) + Theme.padding.top;
		} 
		else 
		{
			// An empty item still reserves half a line as a spacer. A line height of 16 gives 8.
			y= lineHeight/2;
		}
	}
}
