/*
 * One row of cells, each an equal share of the screen width, with one selected cell that left and
 * right keys move.
 */
package unnamed;

import lib.controller.Platform;

/** A row of the home grid; left and right move the selection inside it. */
public final class ItemGroup extends Entity {
	private ListItem[] cells = new ListItem[0];
	private int columns = 1;
	private int selectedIndex;
	int rowHeight;

	public ItemGroup() {
		focusable = true;
	}

	public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final void setItems(ListItem[] cells) {
		this.cells = cells;
	}

	public final ListItem getSelected() {
		return cells[selectedIndex];
	}

	final void select(int index) {
		// Clamps into range, e.g. 5 with three cells becomes 2.
		selectedIndex = index < 0 ? 0 : index >= cells.length ? cells.length - 1 : index;
	}

	final int getSelectedIndex() {
		return selectedIndex;
	}

	public final boolean handleKey(int key) {
		// Returns false at either end, leaving the key to the caller.
		if (key == -4 && selectedIndex > 0) {
			selectedIndex--;
			return true;
		}
		if (key == -8 && selectedIndex < cells.length - 1) {
			selectedIndex++;
			return true;
		}
		return false;
	}

	public final void update() {
		y = rowHeight;
	}

	public final void render(PaintHelper g, boolean focused) {
		// E.g. 240 pixels over 3 columns gives 80 per cell; render treats x as the row's top.
		int cellWidth = Platform.screenWidth / columns;
		for (int i = 0; i < cells.length; i++) {
			cells[i].paint(g, i * cellWidth, x + 4, cellWidth, focused && i == selectedIndex);
		}
	}
}
