package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.app.ActionLink;

import lib.controller.Controller;
import lib.controller.Platform;

/**
 * The search box.
 */
public final class SearchItem extends Widget 
{
	/** Font for the search text. */
	private TextLayout font = Platform.grayFont();

	/** URL to query. */
	public ActionLink link;

	/** Logo image. */
	private Image searchIcon;

	/** Search text. */
	private String hint = "Tìm kiếm";

	/** Position info. */
	private int top, rowHeight, selected = 0;

	/**
	 * Creates a new SearchItem.
	 */
	public SearchItem(int topMargin) 
	{
		// The background starts 5 above top, so it begins exactly at topMargin.
		this.top = topMargin + 5;
		// Kích thước hàng phụ thuộc vào kích thước văn bản
		rowHeight = (font.lineHeight()) + 7;

		searchIcon = ImageItem.loadImage("search.png", false, true);
	}

	/**
	 * Sets the search hint.
	 */
	public final void setHint(String hint) 
	{
		this.hint = hint;
	}

	public final boolean handleKey(int keyCode) 
	{
		// Navigation keys are not handled, other keys open the text input
		if (keyCode == -1 || keyCode == -2 || keyCode == -4 || keyCode == -8) 
		{
			return false;
		} 
		else 
		{
			Controller.instance.getScreen().showTextInput("Tìm kiếm", "fullname", 0);
			return true;
		}
	}

	/**
	 * Vẽ hộp tìm kiếm và văn bản.
	 */
	public final void paint(PaintHelper g) 
	{
		int width = Platform.screenWidth - 15;
		int y = this.top;

		// Vẽ nền xung quanh hộp
		g.setColor(0xEDEDED);
		g.fillRect(0, y - 5, Platform.screenWidth, rowHeight + 11);
		// Vẽ hộp
		g.setColor(0xFFFFFF);
		g.fillRect(7, y, width, rowHeight);
		// Vẽ viền xung quanh hộp
		g.setColor(isActive() ? 0x6d6d6d : 0xafafaf);
		g.drawRect(7, y, width, rowHeight);

		// Vẽ hình ảnh cạnh phải
		searchIcon.getWidth();
		g.drawImage(searchIcon, width - searchIcon.getWidth() + 5, y + 4, 0);

		// Vẽ văn bản
		g.setClip(4, top + 2, width - 4, rowHeight - 4);
		font.drawString(g, hint, 10, y + Theme.padding.top);
		// Resets the clip to the whole screen rather than restoring the previous clip.
		g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
		g.setColor(0xafafaf);
		g.drawLine(0, this.top + rowHeight + 5, Platform.screenWidth, this.top + rowHeight + 5);
	}

	/**
	 * Trả về chiều cao của hộp tìm kiếm.
	 */
	public final int getSize() 
	{
		
		return rowHeight + 10;
	}
	

	/**
	 * Bắt đầu tìm kiếm.
	 */
	public final void search() 
	{
		try 
		{
			// searchQuery is cleared first, so each search carries exactly one "&search="
			// parameter holding the encoded hint.
			link.searchQuery = "";
			this.link.searchQuery = new StringBuffer().append(this.link.searchQuery).append("&search=")
					.append(ActionLink.urlEncode(this.hint)).toString();

			this.link.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
