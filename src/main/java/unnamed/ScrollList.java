/*
 * Lays out the home grid as rows stacked in the inherited scrolling list, each row set to one
 * shared height. Up and down move the current row and carry the selected column across. When the
 * new row would fall outside the window, a scroll delta is set so that the next ticks bring it
 * into view. Keys go to the current row first, and then to row navigation.
 */
package unnamed;

/**
 * The home grid: rows of cells that scroll. Up and down move between rows, keeping the column;
 * fire sends SELECT_EVENT to the screen.
 */
public final class ScrollList extends ScrollableList {
	public static final String SELECT_EVENT = "grid_select";

	private int rowHeight;

	public ScrollList(int top, int height, BaseScreen owner) {
		super(top, height, owner);
	}

	public final void addRow(ItemGroup row) {
		// The row takes the height set so far. Before setRowHeight is called this is 0.
		row.rowHeight = rowHeight;
		add(row);
	}

	public final void setRowHeight(int height) {
		// An 8-pixel gap is added: setRowHeight(40) makes every row 48 high and sets the scroll
		// step to 48.
		rowHeight = height + 8;
		// Rows added earlier are updated too.
		for (Entity e = (Entity) items.getHead(); e != null; e = (Entity) e.getNext()) {
			((ItemGroup) e).rowHeight = rowHeight;
		}
		scrollStep = rowHeight;
	}

	public final void removeAll() {
		items.clear();
		// The scroll offset is left as it is; scrollToTop resets it.
		current = null;
	}

	public final Entity getSelected() {
		return current;
	}

	public final void scrollToTop() {
		scrollOffset = 0;
		scrollDelta = 0;
		current = (Entity) items.getHead();
	}

	/** Moves the top edge; the bottom edge stays. */
	public final void setTop(int top) {
		// With top 20 and view height 200, setTop(30) leaves a view height of 190.
		viewHeight += this.top - top;
		this.top = top;
	}

	public final void update(int elapsed) {
		tick(elapsed);
	}

	protected final boolean navigate(int direction, boolean wrap) {
		// Only the codes -1 (up) and -2 (down) move between rows.
		if (current == null || (direction != -1 && direction != -2)) {
			return false;
		}
		Entity next = (Entity) (direction == -2 ? current.getNext() : current.getPrev());
		if (next == null) {
			return false;
		}
		((ItemGroup) next).select(((ItemGroup) current).getSelectedIndex());
		current = next;
		// A row's x is its top and its y its height. If row x=96, y=48 and the view is 100 high at
		// offset 0, the delta is 96+48-100-0 = 44.
		if (current.getX() + current.getY() > scrollOffset + viewHeight) {
			scrollDelta = current.getX() + current.getY() - viewHeight - scrollOffset;
		} else if (current.getX() < scrollOffset) {
			scrollDelta = current.getX() - scrollOffset;
		}
		return true;
	}

	public final boolean handleKey(int key) {
		// The current row gets the key first, so keys it uses do not move between rows.
		if (current != null && current.handleKey(key)) {
			return true;
		}
		if (navigate(key, false)) {
			return true;
		}
		if (key == -16 && current != null) {
			owner.onEvent(SELECT_EVENT, null);
			return true;
		}
		return false;
	}
}
