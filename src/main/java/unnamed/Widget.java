package unnamed;

/**
 * Base class for UI components that can be rendered and interact with user input.
 * Provides foundation for custom widget implementations.
 */
public abstract class Widget {
    /**
     * Starts false and changes only through activate and deactivate.
     */
    private boolean active = false;

    public abstract boolean handleKey(int keyCode);
    public abstract void paint(PaintHelper g);

    /**
     * Subclasses that do not override this report a size of 0.
     */
    public int getSize() {
        return 0;
    }

    /**
     * Activates the widget.
     */
    public void activate() {
        active = true;
    }

    /**
     * Deactivates the widget.
     */
    public void deactivate() {
        active = false;
    }

    /**
     * Checks if the widget is active.
     * @return Whether the widget is active
     */
    public final boolean isActive() {
        return active;
    }

    public boolean onKeyEvent(int keyCode) {
        return false;
    }

    public void tick(int elapsed) {
    }
}
