package unnamed;

/** An entry of a context menu list. */
public final class MenuItem {
	private final int id;
	private final String label;
	private ItemList parent;

	public MenuItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public final int getId() {
		return id;
	}

	public final String getLabel() {
		return label;
	}

	/** Entries have no submenus. */
	public final ItemList getSubMenu() {
		return null;
	}

	public final void setParent(ItemList parent) {
		this.parent = parent;
	}
}
