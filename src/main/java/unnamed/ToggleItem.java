package unnamed;

import javax.microedition.lcdui.Image;

import lib.controller.Platform;

/**
 * An item that toggles between "yes" and "no" values.
 */
public final class ToggleItem extends ValueItem 
{
	/** Label and message text. */
	private String label, text;
	/** Description text line count. */
	private int rowCount = 0;
	/** Text clipping X position. */
	private int scrollOffset = 0;
	/** Fonts for the label and the message text. */
	private TextLayout labelFont, textFont = Platform.defaultFont();
	/** Yes and no images. */
	private Image yesImage, noImage;
	/** Is the toggle on? */
	private boolean checked;
	/** Values; the first one is "yes" or "no". */
	private String[] values;

	/**
	 * Creates a new ToggleItem with the given label and message.
	 */
	public ToggleItem(String description, String message, int spacing) 
	{
		Platform.whiteFont();
		this.labelFont = Platform.defaultFont();
		
		this.scrollOffset = 0;

		this.text = message;
		this.textFont.wrapText(this.text, Platform.screenWidth - (Theme.margin.right + Theme.margin.left + Theme.padding.left + Theme.padding.right));
		this.text.equals("");

		this.label = description;
		this.noImage = ImageItem.loadImage("no.png", false, true);
		this.yesImage = ImageItem.loadImage("yes.png", false, true);
	}

	/**
	 * Updates the item height.
	 */
	public final void update() 
	{
		// One label line plus two vertical gaps. With 16 and 4, the height is 24.
		y = labelFont.lineHeight() + (Theme.verticalGap << 1);
	}

	/**
	 * Renders the label and the yes or no image.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		if (focused) 
		{
			draw(g,y);
							
			labelFont.drawString(g, label, noImage.getWidth() + (Theme.padding.left << 1), x + Theme.padding.top, 0);
		} 
		else 
		{
			// Unfocused renders call deactivate on every paint.
			deactivate();
			labelFont.drawString(g, label, noImage.getWidth() + (Theme.padding.left << 1), x + Theme.padding.top, 0);
		}
		// Render the image depending on the state
		if (checked) 
		{
			// The image top sits a quarter of the item height below the item top.
			g.drawImage(yesImage, Theme.padding.left, x + y / 4, 0);
			return;
		} 
		g.drawImage(noImage, Theme.padding.left, x + y / 4, 0);
	}

	public final void onFocus(int key) 
	{
		
	}
	
	/**
	 * Switches the toggle on the fire key.
	 */
	public final boolean handleKey(int key) 
	{
		if (key == -16) 
		{
			if (checked) 
			{
				this.checked = false;
				// values[0] is written in place, so the array passed to setData sees the change.
				this.values[0] = "no";
			} 
			else 
			{
				this.checked = true;
				this.values[0] = "yes";
			}
		}

		// Returns false even after toggling, so the key is not reported as consumed.
		return false;
	}


	/**
	 * Returns the selected value.
	 */
	public final String getValue() 
	{
		return this.values[0];
	}
	
	public final void setData(String[] values, String[] unformattedValues) 
	{
		this.values = unformattedValues;
		// Only an exact "yes" turns the toggle on. Any other first value, including null, turns it
		// off. An empty array throws.
		if ("yes".equals(unformattedValues[0])) 
		{
			this.checked = true;
		} 
		else 
		{
			this.checked = false;
		}
	}	
}
