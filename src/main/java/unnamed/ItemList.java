/*
 * Menu item list that sets each added item's parent to itself, keeps a selected index with its
 * item, and widens a shared width, starting at 100, to fit the longest label plus room for a
 * submenu arrow.
 */
package unnamed;

import java.util.Vector;

import lib.controller.Platform;

public final class ItemList {
	private int index = 0;
	private MenuItem selected = null;
	private Vector items;
	private int width = 100;
	private MenuItem pending = null;

	public ItemList() {
		this(null);
	}

	private ItemList(Vector initialItems) {
		items = new Vector();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			int labelWidth = Platform.getTextLayout()
					.stringWidth(item.getLabel()) + 6;
			int arrowWidth = Platform.getTextLayout().stringWidth("  >");
			if (item.getSubMenu() != null) {
				if (width < labelWidth + arrowWidth)
					width = labelWidth + arrowWidth;
			} else if (width < labelWidth) {
				width = labelWidth;
			}
		}
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Clamps the position into range; with no items it clamps to -1, so the list needs at least
	 * one item before this is called.
	 */
	public final void setIndex(int position) {
		if (position < 0) {
			position = 0;
		} else if (position >= items.size()) {
			position = items.size() - 1;
		}
		index = position;
		selected = (MenuItem) items.elementAt(index);
	}

	public final MenuItem getSelected() {
		return selected;
	}

	public final Vector getItems() {
		return items;
	}

	public final void addItem(MenuItem item) {
		item.setParent(this);
		// Labels get 6 pixels of padding, and items with a submenu also reserve the width of the
		// arrow text; width only grows, never shrinks.
		int labelWidth = Platform.getTextLayout().stringWidth(item.getLabel()) + 6;
		int arrowWidth = Platform.getTextLayout().stringWidth("  >");
		if (item.getSubMenu() != null) {
			if (width < labelWidth + arrowWidth)
				width = labelWidth + arrowWidth;
		} else if (width < labelWidth) {
			width = labelWidth;
		}
		items.addElement(item);
	}

	public final int getWidth() {
		return width;
	}
}
