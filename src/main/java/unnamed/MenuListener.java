package unnamed;

/** Told when a soft command or a context menu entry is chosen; the holder carries it. */
public interface MenuListener {
	void onCommand(ObjectHolder holder);
}
