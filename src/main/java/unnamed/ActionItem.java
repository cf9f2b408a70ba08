/*
 * A centered button of fixed width that draws its title and switches colour when highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.app.ActionLink;

import lib.controller.AppController;
import lib.controller.Platform;

/** A button in a list that carries an action; its list runs the action when it is chosen. */
public final class ActionItem extends Entity {
	public ActionLink action;
	private final String title;
	private AppController controller;
	private int width = 100;
	private int focusColor = 0xffe69a;
	private int color = 0xffffff;

	public ActionItem(String title) {
		this.title = title;
		focusable = true;
	}

	public final void setController(AppController controller) {
		this.controller = controller;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	/** The button's colour while highlighted. */
	public final void setFocusColor(int color) {
		focusColor = color;
	}

	/** The button's colour otherwise. */
	public final void setColor(int color) {
		this.color = color;
	}

	public final void setAction(ActionLink action) {
		this.action = action;
		// Also stores the link as the entity's data.
		setData(action);
	}

	public final void update() {
		// Here y holds the item's height, one text line plus 10 pixels, and render treats x as its
		// top.
		y = Platform.getTextLayout().lineHeight() + 10;
	}

	public final void render(PaintHelper g, boolean focused) {
		// Centered: with the default width 100 on a 240-pixel screen, left is 70.
		int left = (Platform.screenWidth - width) / 2;
		g.setColor(focused ? focusColor : color);
		// Inset 2 pixels above and below, so the rounded button is 4 pixels shorter than the item.
		g.fillRoundRect(left, x + 2, width, y - 4, 5, 5);
		g.setColor(0x808080);
		g.drawRoundRect(left, x + 2, width, y - 4, 5, 5);
		Platform.getTextLayout().drawString(g, title, Platform.screenWidth / 2, x + 5, Graphics.TOP | Graphics.HCENTER);
	}
}
