package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ActionLink;

import lib.controller.Platform;

/**
 * A name-value pair item.
 */
public final class InfoItem extends BinaryItem 
{
	/** Item label and value. */
	private String label;
	private String value;
	/** Fonts for displaying the items. */
	private TextLayout labelFont, valueFont, largeFont, smallFont;
	/** Image for the item (if any). */
	private Image image, remoteImage;
	/** Item key and the values shown when not highlighted and highlighted. */
	private String key, plainValue, highlightValue = null;
	private int labelWidth;
	public int backgroundColor = 0xffffffff;
	/** Item scrolling. */
	private boolean paused, scrolling, overflow = false;
	private int scrollTime, valueRowHeight;
	private int scrollX = 0, scrollDir = -1;
	/** Item positions. */
	public int offsetY = 0;
	/** Label style. */
	private String style;
	/** True if a horizontal line is to be drawn at the start and end */
	public boolean showSeparator = true;
	/** Item URL. */
	public ActionLink link = null;
	/** URL of the remote image to show next to the label. */
	public String imageUrl;

	/**
	 * Creates a new InfoItem with the given label, value and key. Styles are "white", "small"
	 * and "gray".
	 */
	public InfoItem(String label, String value,	String key, String iconPath, int optionsStyle, boolean showThumbnail) 
	{
		this.labelFont = Platform.defaultFont();
		this.valueFont = Platform.grayFont();
		this.largeFont = Platform.whiteFont();
		this.smallFont = Platform.smallFont();
		this.paused = false;

		this.overflow = false;
		this.scrollX = 0;
		this.scrollDir = -1;

		// Store the field
		this.label = label;
		this.value = value;
		this.plainValue = value;
		this.highlightValue = value;

		// Store the key and optional icon
		this.key = key;
		// The showThumbnail argument only decides whether the default thumbnail is set. The
		// showSeparator field keeps its initial value.
		if (showThumbnail) 
		{
			this.image = Theme.defaultThumb;
		}
	}

	/**
	 * Updates the size of the item.
	 */
	public final void update() 
	{
		// Reckon the height of the item field
		y = 0;
		valueRowHeight = valueFont.lineHeight() +  2 * Theme.verticalGap;
		if (!"".equals(label)) 
		{
			// With a line height of 16, a gap of 4 and a value line of 14, a labelled item is 16 +
			// 8 + 3 + 14 = 41 high.
			y = labelFont.lineHeight() + 2 * Theme.verticalGap + 3;
		} 
		else 
		{
			y += 2 * Theme.verticalGap;
		}
		if (value != null)
		{
			y += valueFont.lineHeight();
		}
	
		// Find the possible scrolling length
		labelWidth = labelFont.stringWidth(label);
		// overflow is only ever set to true here. Once a label has overflowed, later updates do
		// not clear it.
		if (labelWidth > Platform.screenWidth - Theme.itemPadding.left - (image == null ? 0 : image.getWidth()) - 2 * Theme.itemPadding.right) 
		{
			overflow = true;
		}
	}
	
	/** 
	 * Draw a rich-text string, where "$[" starts a three-letter icon name. 
	 */
	private static void drawRichText (PaintHelper g, String text, TextLayout font, int x, int y) 
	{
		if (text != null) 
		{
			String message = text.trim();
			Vector parts=null;
			boolean startsWithTag = text.startsWith("$[");
			Tokenizer messageParser = new Tokenizer(message, "$[");

			if (startsWithTag) 
			{
				parts = new Vector();
			} 
			else 
			{
				// Text before the first icon
				parts = new Vector();
				// Text before the first "$[" becomes a plain text element.
				parts.addElement(new Icon(messageParser.nextToken(),font));
			}

			while (messageParser.hasMoreTokens()) 
			{
				String token = messageParser.nextToken();

				String iconName = "";
				// The first three characters of each token name the icon, and the text from index
				// 4 follows it. A token shorter than four characters throws.
				iconName =new StringBuffer().append(token.charAt(0)).append(token.charAt(1)).append(token.charAt(2)).toString();
				{
					// Add the icon image
					parts.addElement(new Icon(iconName));

					// Add the word(s) next to the icon
					parts.addElement(new Icon(token.substring(4),font));
				}
			}

			// Draw the string
			if (parts != null) 
			{
				for (int i = 0; i < parts.size(); i++) 
				{
					Icon part = (Icon)parts.elementAt(i);
					if (part.image == null) 
					{
						font.drawString(g,part.name, x, y, 0);
					} 
					else 
					{
						// Icons are shifted by the tiny padding and their own yOffset. x advances
						// by each element's width.
						g.drawImage(part.image, Theme.tinyPadding.left + x, y + part.yOffset, 0);
					}
					x += part.width;
				}
			} 
			else 
			{
				font.drawString(g, text, x, y, 0);
			}
		}
	}

	/**
	 * Renders the item.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		// Render the item field
		if (focused) 
		{
			// Focus swaps in the highlight value. Unfocusing restores the plain value only when a
			// highlight value is set.
			value = highlightValue;
			if (this.selected) 
			{
				g.drawImage(Theme.promotionBg ,0 , x, 0);
				g.setColor(0xffa001);
				g.drawRect(this.left, x, Platform.screenWidth - 1, y - 1);
			} 
			else 
			{
				draw(g,y);
			}
		} 
		else 
		{
			if (highlightValue != null)
			{
				value = plainValue;
			}
			
			if (this.selected) 
			{
				g.drawImage(Theme.promotionBg ,0 , x, 0);
			} 
			else if (backgroundColor != 0xffffffff)
			{
				g.setColor(backgroundColor);
				g.fillRect(0, x, Platform.screenWidth, y);
			}
		}

		// Without a label, only the value is drawn. No image, remote image or separator is drawn.
		if ("".equals(label)) 
		{
			drawRichText(g, value, valueFont, Theme.itemPadding.left, x + Theme.verticalGap);
			return;
		} 
		else 
		{
			if ("gray".equals(style)) 
			{
				// The style replaces labelFont for this and all later renders.
				this.labelFont = this.valueFont;
			} 
			else if ("small".equals(style)) 
			{
				this.labelFont = this.smallFont;
			} 
			else if ("white".equals(style)) 
			{
				this.labelFont = this.largeFont;
			}
		}

		
		// Render the image if one exists
		if (image != null) 
		{
			g.drawImage(image, 0, x+(y - image.getHeight())/2, Graphics.TOP | Graphics.LEFT);
			
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// The label is clipped to 45 px, starting right of the thumbnail, so scrolled text
			// does not paint over it.
			g.clipRect(Theme.itemPadding.left + image.getWidth(), x, Platform.screenWidth, 45);
			drawRichText(g, label, labelFont, scrollX +  Theme.itemPadding.left + image.getWidth(), x + Theme.itemPadding.top + offsetY);
			g.setClip(clipX, clipY, clipW, clipH);

			drawRichText(g, value, valueFont, Theme.itemPadding.left + image.getWidth(), x + Theme.itemPadding.top + valueRowHeight - 5);
		} 
		else 
		{		
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			
			drawRichText(g, label, labelFont, Theme.itemPadding.left + scrollX, x + Theme.itemPadding.top + offsetY);
			
			drawRichText(g, value, valueFont, Theme.itemPadding.left,  x + Theme.itemPadding.top + valueRowHeight - 5);
			
			g.setClip(clipX, clipY, clipW, clipH);
		}

		// Render the remote image if any
		if (this.remoteImage != null) 
		{
			int imageX = 10;
			if (image != null)
				imageX = 10 + image.getWidth();
			
			// This uses image.getHeight(). setImage starts the remote load only after image is
			// set.
			g.drawImage(remoteImage, labelFont.stringWidth(label) + imageX, x + (y - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (showSeparator) 
		{
			g.setColor(0xc0c0c0);
			g.drawLine(0, x + y, Platform.screenWidth, x + y);
			g.drawLine(0, x - 1, Platform.screenWidth, x - 1);
		}
	}

	/**
	 * Advances the label scrolling by the elapsed time.
	 */
	public final void tick(int elapsed)
	{
		// Only overflowing labels scroll
		if (!overflow)
		{
			return;
		}

		if (scrolling) 
		{
			// The label moves 3 px per call. Direction reverses and the label pauses once its
			// right end is inside the screen or it passes the left padding.
			scrollX += scrollDir * 3;
			int lx = this.scrollX + labelWidth + Theme.itemPadding.left + Theme.itemPadding.right * 2 + (image == null ? 0 : image.getWidth());

			if (lx < Platform.screenWidth || this.scrollX > Theme.itemPadding.left) 
			{
				scrollDir = -this.scrollDir;
				scrolling = false;
				scrollTime = 0;
			}
		} 
		else 
		{
			// elapsed is summed as elapsed time. More than 500 starts the next scroll pass.
			this.scrollTime += elapsed;
			if (scrollTime > 500) 
			{
				scrolling = true;
			}
		}
	}

	public final void activate() {}

	/**
	 * Stops scrolling and resets the label position.
	 */
	public final void deactivate() 
	{
		// Puts the label back at its start, scrolling left after the next pause.
		scrolling = false;
		scrollTime = 0;
		paused = false;
		scrollX = 0;
		scrollDir = -1;
	}

	/**
	 * Returns the item key.
	 */
	public final String getKey() 
	{
		return key;
	}

	/**
	 * Sets the thumbnail image and starts loading the remote image if one is set.
	 */
	public final void setImage(byte[] data) 
	{
		if(data == null)
		{
			return;
		}
		
		if (data != null && data.length != 0) 
		{
			try 
			{
				this.image = Image.createImage(data, 0, data.length);
				if (this.imageUrl != null) 
				{
					// The remote load starts only when imageUrl is set and the thumbnail has
					// decoded.
					new ImageLoadThread(this).start();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load an image from a remote URL.
	 */
	public final void loadRemoteImage(String url) 
	{
		byte[] data = null;

		try 
		{
			// This runs on ImageLoadThread. Errors are printed and leave remoteImage unchanged.
			data = SocketSession.getInstance().fetch(url);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if (data != null) 
		{
			try 
			{
				remoteImage = Image.createImage(data, 0, data.length);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handle key input.
	 */	 
	public final boolean handleKey(int code) 
	{
		if (code == -16) 
		{
			// link is null unless assigned, and it is used here without a check.
			link.execute();

			return true;
		}

		return false;
	}

	/**
	 * Sets the value shown while highlighted.
	 */
	public final void setHighlightValue(String highlight) 
	{
		this.highlightValue = highlight;
	}
	
	public final void setStyle(String style) 
	{
		this.style = style;
	}
}
