package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ActionLink;

import lib.controller.Platform;

/** A cell of the home grid: an icon with its title under it. */
public final class ListItem {
	public static int itemWidth = 40;
	public static int fontHeight = Platform.smallFont().lineHeight() + 4;

	public Image icon;
	public String iconPath;
	private final String title;
	private final int id;

	public ListItem(String title, String iconPath, int id) {
		this.title = title;
		this.iconPath = iconPath;
		this.id = id;
	}

	/** The id of the catalogue entry this cell shows. */
	public final int getId() {
		return id;
	}

	/** Takes the icon from storage, where an earlier download kept it by file name. */
	public final void loadIcon(boolean fromStorage) {
		if (fromStorage && iconPath != null) {
			icon = ImageItem.loadImage(ActionLink.fileNameOf(iconPath), false, false);
		}
	}

	public final void paint(PaintHelper g, int left, int top, int cellWidth, boolean selected) {
		if (selected) {
			g.setColor(0xffe69a);
			g.fillRoundRect(left + 1, top, cellWidth - 2, itemWidth + fontHeight, 5, 5);
		}
		int center = left + cellWidth / 2;
		if (icon != null) {
			g.drawImage(icon, center, top + 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.setColor(0xc0c0c0);
			g.fillRect(center - itemWidth / 2, top + 2, itemWidth, itemWidth - 4);
		}
		TextLayout font = Platform.smallFont();
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.clipRect(left, top, cellWidth, itemWidth + fontHeight);
		font.drawString(g, title, center, top + itemWidth, Graphics.TOP | Graphics.HCENTER);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
