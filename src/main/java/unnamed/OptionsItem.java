package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.app.ActionLink;
import com.app.ServiceManager;

import lib.controller.Controller;
import lib.controller.Platform;

/**
 * A selector where the user chooses from a list of options. May contain several lines.
 */
public final class OptionsItem extends ValueItem 
{
	/** Style of rendering in the item. */
	private int mode = 0;
	/** Description text and optional footer text. */
	private String heading, footer;
	/** Description text layout. */
	private Vector lines;
	/** State (focused or not). */
	private int focused = 0;
	/** Index of the selected option. */
	private int selectedIndex = 0;

	/** Height of the content area. */
	private int contentHeight;
	/** Caption text offset. */
	private int textLeft, valueLeft;
	/** Fonts to use in rendering. */
	private TextLayout bodyFont = Platform.defaultFont(), titleFont = Platform.whiteFont();
	/** Display values. */
	private String[] displayValues, valueTexts, items;
	/** Links for each option. */
	private ActionLink[] links = new ActionLink[1];

	/** Target passed to the text input screen. */
	private String inputKey;

	/**
	 * Wraps the heading to the width left after margins and padding on both sides. Mode 1 selects
	 * the centred single-line layout in update when there is no footer.
	 */
	public OptionsItem(String inputKey, String heading, int spacing) 
	{
		this.heading=heading;
		lines = bodyFont.wrapText(heading, Platform.screenWidth-(Theme.margin.right+Theme.margin.left+Theme.padding.left+Theme.padding.right));
		this.heading.equals("");
		
		this.inputKey = inputKey;
		mode = 1;
	}

	/**
	 * Update the dimensions.
	 */
	public final void update() 
	{
		int count;

		// Find the number of lines we have to draw
		count = lines.size() > 0 ? lines.size() : 1;
		// An empty line list still reserves one line. With a line height of 16, two lines and a
		// bottom padding of 4, the height is 16 * 2 + 4 = 36.
		contentHeight = bodyFont.lineHeight() * count + Theme.padding.bottom;

		this.y = contentHeight;
		
		if (footer != null) 
		{
			// With a footer the height is fixed at two lines plus padding, whatever the wrapped
			// line count. With a line height of 16, top padding 3 and bottom padding 4, this is 32
			// + 4 + 6 + 4 = 46.
			this.y = 2 * bodyFont.lineHeight() +   Theme.padding.bottom  + (Theme.padding.top << 1) + Theme.padding.bottom;
		}

		// Reckon the text offset
		textLeft = Theme.margin.left + Theme.padding.left;
		if (mode == 1 && footer == null) 
		{
			int headingWidth = bodyFont.stringWidth(heading);
			
			// Centres the heading inside contentWidth. With a content width of 200 and a heading
			// width of 80, the heading is shifted 60 to the right.
			textLeft = Theme.margin.left + Theme.padding.left +  (Theme.contentWidth  - headingWidth) /2 ;
			valueLeft = textLeft + headingWidth + Theme.padding.left;
		}

		size = Platform.screenWidth - (Theme.margin.right + Theme.margin.left);
	}

	/**
	 * Switches the item to the option selection mode.
	 */
	public final void onFocus(int code) 
	{
		this.focused = 1;
	}


	public final boolean handleKey(int key) 
	{
		ActionLink link;		
		link = null;
		Owner currentOwner = Controller.getOwner();
		// This runs before any key branch, so every key passes through it, including keys that are
		// not handled.
		setFocusable(true);
	
		// links starts as a single null slot, so link stays null until setLinks supplies entries.
		// selectedIndex must stay below links.length.
		if (links.length > 0) 
		{
			link = links[selectedIndex];
		}

		// Handle keys in the highlighted mode
		if(focused == 1)
		{
			// Moves back one option and wraps from the first option to the last.
			if (key == -4) 
			{
				if (selectedIndex == 0) 
				{
					selectedIndex = items.length - 1;
				} 
				else 
				{
					selectedIndex --;
				}
				setSelected(selectedIndex);
				return true;
			} 
			else if (key == -8) 
			{
				// Moves forward one option and wraps from the last option to the first.
				if (selectedIndex == items.length - 1) 
				{
					selectedIndex = 0;
				} 
				else 
				{
					selectedIndex ++;
				}
				setSelected(selectedIndex);
				return true;
			} 
			else if (key == -16) 
			{
				if (link != null) 
				{
					// aURL links are requested through the owner with the query suffix appended.
					// Other link types run their own action.
					if ("aURL".equals(link.action))
					{
						// Append the selected index to the link URL
						currentOwner.lastUrl = link.url + selectedIndex + ServiceManager.buildQuery();
						currentOwner.request(currentOwner.lastUrl, "GET", null, false, link.useDownloadMode ? "load_download" : "load_catalog");
					} 
					else 
					{
						link.execute();
					}
				}
			}
			// While focused, the fire key and any other key return false, even when an action was
			// taken.
			return false;
		} 
		else 
		{
			// Navigation keys are left to the container. Any other key opens the text input for
			// inputKey.
			if (key == -1 || key == -2 || key == -4 || key == -8) 
			{
				return false; // not handled!
			} 
			else 
			{
				int type;
				String inputMode = null;
				if (("number").equals(inputMode)) 
				{
					// Numeric keys only 
					type = 2;
				} 
				else 
				{
					// All keys are allowed
					type = 0;
				}

				Controller.instance.getScreen().showTextInput(inputKey, "", type, heading);
				return true;
			}
		}
	}

	/**
	 * Render the options box.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		int cury = this.x;
		
		// Always display five values (center one is highlighted)
		if(selectedIndex==0)
		{
			// The five-value window wraps around both ends. With six items and index 0, it shows
			// items 4, 5, 0, 1, 2. At least four items are needed, because the index-1 branch
			// reads items[3].
			displayValues = new String[] { items[items.length -2], items[items.length -1], items[selectedIndex], items[selectedIndex+1], items[selectedIndex+2] };
		}
		else if (selectedIndex==1)
		{
			displayValues = new String[] { items[items.length -1], items[selectedIndex-1], items[selectedIndex], items[selectedIndex+1], items[selectedIndex+2] };
		}
		else if(selectedIndex==items.length -1)
		{
			displayValues = new String[] { items[selectedIndex-2], items[selectedIndex-1], items[selectedIndex],  items[0], items[1] };
		}
		else if(selectedIndex==items.length -2)
		{
			displayValues = new String[] { items[selectedIndex-2], items[selectedIndex-1], items[selectedIndex],  items[selectedIndex+1], items[0] };
		}
		else
		{
			displayValues = new String[] { items[selectedIndex-2], items[selectedIndex-1], items[selectedIndex], items[selectedIndex+1],  items[selectedIndex+2] };
		}

		// Render highlight rectangle
		{
			g.setColor(0xeeeeee);
			g.fillRect(0, cury, Platform.screenWidth, contentHeight);
			g.setColor(0x555555);
			// The selected value gets a dark box, centred and 4 px wider than the text on each
			// side.
			g.fillRect(Platform.screenWidth / 2 - titleFont.stringWidth(displayValues[2]) / 2 - 4, cury + 1,
					titleFont.stringWidth(displayValues[2]) + 8, contentHeight - 2);
			if (active) 
			{
				g.setColor(0xebbd30);//yellow
				g.drawRect(Platform.screenWidth / 2 - titleFont.stringWidth(displayValues[2]) / 2 - 4, cury,
						titleFont.stringWidth(displayValues[2]) + 8, contentHeight - 1);
			}
		}

		// Paint all text lines
		if (lines.size() < 2) 
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			
			g.clipRect(20, cury, Platform.screenWidth - 40, 20);
			int y = cury + contentHeight / 2;
			
			titleFont.drawString(g, displayValues[2], Platform.screenWidth / 2, y, Graphics.HCENTER | Graphics.VCENTER);
			// The neighbours are placed using title-font widths of the whole three-value string,
			// so they line up beside the centre value.
			bodyFont.drawString(g, "    " + displayValues[3] + "    " + displayValues[4], (Platform.screenWidth + titleFont.stringWidth(displayValues[2] + "    " + displayValues[3] + "    " + displayValues[4])) / 2, y, Graphics.HCENTER | Graphics.VCENTER);
			bodyFont.drawString(g, displayValues[0] + "    " + displayValues[1] + "    ", (Platform.screenWidth - titleFont.stringWidth(displayValues[0] + "    " + displayValues[1] + "    " + displayValues[2])) / 2, y, Graphics.HCENTER | Graphics.VCENTER);
			
			// Restores the previous clip so later items are not cut to this strip.
			g.setClip(clipX, clipY, clipW, clipH);
		} 
		else 
		{
			// When the heading wraps to two or more lines, the heading is drawn in place of the
			// options.
			bodyFont.drawLinesAndMeasure(g, lines, Platform.screenWidth / 2, cury + (Theme.padding.top + 5), bodyFont.lineHeight(), Graphics.HCENTER | Graphics.VCENTER);
		}

		// Draw the arrows if we have been focused
		if (this.focused == 1) 
		{
			// The arrows depend on onFocus. Nothing in this class resets focused.
			g.drawImage(Theme.arrowLeftActive, Theme.leftOffset, cury + Theme.arrowY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(Theme.arrowRightActive, Theme.arrowRightX, cury + Theme.arrowY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Returns the current value.
	 */
	public final String getValue() 
	{
		// Return the selected value
		if(focused == 1)
			return valueTexts[selectedIndex];

		// Before focus, the heading is returned rather than a selection.
		return heading;
	}

	/**
	 * Sets the selected option index.
	 */
	public final void setSelected(int index) 
	{
		selectedIndex = index;
	}

	/**
	 * Sets the data for the options item.
	 */
	public final void setData(String[] values, String[] valueTexts) 
	{
		// items and valueTexts are read with the same selectedIndex, so valueTexts must be at
		// least as long as items.
		this.items = values;
		this.valueTexts = valueTexts;
	}

	/**
	 * Sets the select links for each option.
	 */
	public final void setLinks(ActionLink[] links) 
	{
		this.links = links;
	}	
}
