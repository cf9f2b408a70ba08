package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

/**
 * The context menu of a screen: a left and a right soft command, and a list of entries that the
 * left soft key opens. Listeners hear the chosen command or entry.
 */
public final class Menu {
	/** Shown on the left soft key in place of the left command's label. */
	public String leftLabel;
	private SoftCommand leftCommand;
	private SoftCommand rightCommand;
	private ItemList menu;
	private boolean open;
	private final Vector listeners = new Vector();

	public final void setMenu(ItemList items) {
		menu = items;
	}

	public final void setLeftCommand(SoftCommand command) {
		leftCommand = command;
	}

	public final void setRightCommand(SoftCommand command) {
		rightCommand = command;
	}

	public final void addListener(MenuListener listener) {
		listeners.addElement(listener);
	}

	private boolean hasList() {
		return menu != null && menu.getItems().size() > 0;
	}

	private void fire(Object value) {
		ObjectHolder holder = new ObjectHolder(value);
		for (int i = 0; i < listeners.size(); i++) {
			((MenuListener) listeners.elementAt(i)).onCommand(holder);
		}
	}

	/** Soft keys run the commands or open the list; while open the list takes every key. */
	public final boolean handleKey(int key) {
		if (open) {
			if (key == -1) {
				menu.setIndex(menu.getIndex() - 1);
			} else if (key == -2) {
				menu.setIndex(menu.getIndex() + 1);
			} else if (key == -16 || key == -32) {
				open = false;
				fire(menu.getSelected());
			} else if (key == -64) {
				open = false;
			}
			return true;
		}
		if (key == -32) {
			if (hasList()) {
				open = true;
				menu.setIndex(0);
				return true;
			}
			if (leftCommand != null) {
				fire(leftCommand);
				return true;
			}
		} else if (key == -64 && rightCommand != null) {
			fire(rightCommand);
			return true;
		}
		return false;
	}

	public final void paint(PaintHelper g) {
		if (leftLabel == null && leftCommand == null && rightCommand == null && !hasList()) {
			return;
		}
		String left = leftLabel;
		if (left == null) {
			left = leftCommand != null ? leftCommand.getLabel() : hasList() ? "Menu" : "";
		}
		Platform.drawCaption(g, left, rightCommand != null ? rightCommand.getLabel() : "");
		if (!open) {
			return;
		}
		TextLayout font = Platform.getTextLayout();
		Vector items = menu.getItems();
		int row = font.lineHeight() + 6;
		int w = menu.getWidth();
		int top = Platform.screenHeight - Theme.loadHeight - row * items.size() - 2;
		g.setColor(0xffffff);
		g.fillRect(0, top, w, row * items.size() + 2);
		g.setColor(0x808080);
		g.drawRect(0, top, w, row * items.size() + 2);
		for (int i = 0; i < items.size(); i++) {
			int y = top + 1 + i * row;
			if (i == menu.getIndex()) {
				g.setColor(0xffe69a);
				g.fillRect(1, y, w - 1, row);
			}
			font.drawString(g, ((MenuItem) items.elementAt(i)).getLabel(), 4, y + 3, Graphics.TOP | Graphics.LEFT);
		}
	}
}
