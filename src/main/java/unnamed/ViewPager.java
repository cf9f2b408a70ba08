package unnamed;

import com.app.ConfigScreen;
import com.app.FormScreen;

/**
 * A vertically scrolling list that forwards left/right keys to its owner screen.
 * Extends ScrollableList.
 */
public final class ViewPager extends ScrollableList {
    private Entity previousView;

    public ViewPager(int x, int y, BaseScreen parent) {
        super(x, y, parent);
        unblock(false);
        locked = false;
    }

    /**
     * Sets the current view.
     * @param view View to set as current
     */
    public final void setCurrent(Entity view) {
        current = view;
    }

    /**
     * Focuses on the first item in the list.
     */
    public final void focusFirst() {
        current = (Entity) items.getHead();
        if (current != null) {
            // The entity returned by findNextFocusable on the first item is activated, not the
            // first item itself.
            previousView = (Entity) current.findNextFocusable();
        }
        if (previousView != null) {
            previousView.activate();
        }
    }

    /**
     * Resets the pager to initial state.
     */
    public final void reset() {
        super.reset();
        previousView = null;
    }

    /**
     * Removes an item from the list.
     * @param entity Entity to remove
     */
    public final void removeItem(Entity entity) {
        items.remove(entity);
    }

    /**
     * Handles navigation events including directional keys.
     * @param direction Key code of the direction
     * @param wrap Unused
     * @return Whether the navigation was handled
     */
    protected final boolean navigate(int direction, boolean wrap) {
        // Handle left navigation
        if (direction == -4) {
            // -4 and -8 are consumed only for ConfigScreen or FormScreen owners, which receive
            // current as event data. Other owners get false, so the key goes elsewhere.
            if (owner instanceof ConfigScreen || owner instanceof FormScreen) {
                owner.onEvent("left", new Object[]{current});
                return true;
            }
            return false;
        }
        // Handle right navigation
        else if (direction == -8) {
            if (owner instanceof ConfigScreen || owner instanceof FormScreen) {
                owner.onEvent("right", new Object[]{current});
                return true;
            }
            return false;
        }

        // Handle down navigation
        if (direction == -2) {
            Entity next;
            // Check if we need to move to next item
            if (current.getY() + current.getX() <= scrollOffset + viewHeight && (next = (Entity) current.getNext()) != null) {
                current.deactivate();
                current = next;
                current.activate();
            }

            int itemBottom = current.getY() + current.getX();
            // Calculate scroll needed to show current item
            if (itemBottom > scrollOffset + viewHeight) {
                // Scrolling is capped at scrollStep per press. Example: bottom 450, scrollOffset
                // 100, viewHeight 300 and scrollStep 40 need 50, so 40 is added and the next press
                // covers the rest.
                int scrollAmount = itemBottom - (scrollOffset + viewHeight);
                if (scrollAmount > scrollStep) {
                    scrollDelta += scrollStep;
                } else {
                    scrollDelta += scrollAmount;
                }
            }

            // Set nav lock timer
            cooldown = 500;
            return true;
        }
        // Handle up navigation
        else if (direction == -1) {
            Entity prev;
            // Check if we need to move to previous item
            if (current.getX() >= scrollOffset && (prev = (Entity) current.getPrev()) != null) {
                current.deactivate();
                current = prev;
                current.activate();
            }

            // Calculate scroll needed to show current item
            if (current.getX() < scrollOffset) {
                int scrollAmount = scrollOffset - current.getX();
                if (scrollAmount > scrollStep) {
                    scrollDelta -= scrollStep;
                } else {
                    scrollDelta -= scrollAmount;
                }
            }

            // Set nav lock timer
            cooldown = 500;
            return true;
        }
        return false;
    }

    /**
     * Handles key events for the view pager.
     * @param keyCode Key code
     * @return Whether the key was handled
     */
    public final boolean handleKey(int keyCode) {
        // With no current item, every key is swallowed.
        if (current == null) {
            return true;
        }
        // Try to navigate first
        if (navigate(keyCode, locked)) {
            return true;
        }
        return false;
    }
}
