package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.controller.Platform;

/**
 * Item that shows an image, with a loading text until the image is set.
 */
public final class LoadingImageItem extends BinaryItem 
{
	/** Cached instance for the image. */
	public Image image;
	private int pending = 0;
	/** Image caption. */
	private String caption;
	/** Anchor X and height. */
	private int centerX, imageHeight;

	/**
	 * Starts with a placeholder height of one gray-font line plus twice the top padding, enough
	 * for the loading text.
	 */
	public LoadingImageItem(String recordName, String caption) 
	{
		this.caption=caption;

		this.centerX = Platform.screenWidth / 2;
		// Set the dummy height
		this.y = Platform.grayFont().lineHeight() + (Theme.padding.top << 1);
	}

	public LoadingImageItem() 
	{
		this("", "");
	}

	/**
	 * Returns the image caption.
	 */
	public final String getKey() {
		return caption;
	}

	/**
	 * Sets the image.
	 */
	public final void setImage(byte[] data) 
	{
		if (data != null && data.length > 0) 
		{
			try 
			{
				image = Image.createImage(data, 0, data.length);
				imageHeight = image.getHeight();
				// After decoding, the height becomes exactly the image height. On failure the
				// placeholder height stays.
				this.y = imageHeight;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public final void update() 
	{
		
	}

	/**
	 * Renders the loading text or the loaded image.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		// Check whether to load the image or render it
		if (image == null) 
		{
			// The text stays visible while image is null, including after a failed decode.
			Platform.grayFont().drawString(g, "Đang tải ảnh...", centerX, x + Theme.padding.top, Graphics.HCENTER|Graphics.TOP);
		} 
		else 
		{
			g.drawImage(image, centerX, x, Graphics.HCENTER|Graphics.TOP);
		}
	}
}
