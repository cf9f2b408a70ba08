package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ActionLink;
import com.app.ServiceManager;

import lib.controller.Controller;
import lib.controller.Platform;

/**
 * A link box that is common in service browser. Can contain an image.
 */
public final class LinkItem extends BinaryItem
{
	/** Fonts for the title and subtitle. */
	private TextLayout titleFont = Platform.smallFont(), subtitleFont = Platform.grayFont();
	/** Title (top) and subtitle texts. */
	private String title, subtitle;
	/** Optional item value text. */
	private String value;
	/**
	 * Must be set before the fire key reaches handleKey, which uses it without a null check.
	 */
	public ActionLink link;
	/** Optional image to display. */
	private Image image;
	/** Item's background color. */
	private int backgroundColor = 0xffffffff;

	/**
	 * Creates a new LinkItem.
	 */
	public LinkItem(String title, String subtitle, String value) 
	{
		this.title=title;
		this.subtitle=subtitle;
		this.value=value;
	}

	/**
	 * Updates the item dimensions.
	 */
	public final void update() 
	{
		// Fixed item height
		y = 86;
	}

	/**
	 * Renders the item.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		// Render the item background
		if (focused) 
		{
			draw(g,y);
			g.setColor(0x000000);

		} 
		else if (backgroundColor != 0xffffffff)
		{
			// 0xffffffff means no background. Any other colour fills the whole item area.
			g.setColor(backgroundColor);
			g.fillRect(0, x, Platform.screenWidth, y);
		}

		// Render the title text
		titleFont.drawString(g, title, Theme.itemPadding.left , x+ Theme.itemPadding.top, 0);

		// Render the description text
		subtitleFont.drawString(g, subtitle, Theme.itemPadding.left , x+  Theme.verticalGap + titleFont.lineHeight());

		if (image != null) 
		{
			// Draw the item thumbnail
			g.drawImage(image, Theme.itemPadding.left, x + Theme.verticalGap + titleFont.lineHeight() + subtitleFont.lineHeight() + Theme.itemPadding.top, Graphics.TOP | Graphics.LEFT);
		} 

		// Push the separator line to the bottom
		g.setColor(0xc0c0c0);
		// One separator is drawn at the bottom edge and one just above the item.
		g.drawLine(0, x + y, Platform.screenWidth, x + y);
		g.drawLine(0, x - 1, Platform.screenWidth, x - 1);
		
	}

	public final void tick(int elapsed)
	{
		
	}

	public final void activate() {}

	public final void deactivate() {}

	/**
	 * Returns the value of the LinkItem.
	 */
	public final String getKey() 
	{
		return value;
	}

	/**
	 * Sets the image for the LinkItem.
	 */
	public final void setImage(byte[] data) 
	{
		// Null or empty data keeps the previous image. Decode failures are printed and also keep
		// the previous image.
		if(data == null)
		{
			return;
		}
		if (data != null && data.length != 0) 
		{
			try 
			{
				this.image = Image.createImage(data, 0, data.length);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public final boolean handleKey(int key)
	{
		Owner currentOwner = Controller.getOwner();
		if(key == -16)
		{
			if ("aURL".equals(link.action)) 
			{
				// lastUrl stores the full URL including the query suffix. Other link types run
				// their own action.
				currentOwner.lastUrl = link.url + ServiceManager.buildQuery();
				currentOwner.request(currentOwner.lastUrl, "GET", null, false, link.useDownloadMode ? "load_download" : "load_catalog");
			} 
			else 
			{
				link.execute();
			}
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	
}
