/*
 * Shows a vertical list of entities through a clipped window and scrolls it smoothly. layout asks
 * each entity for its height, stacks them, and from the total works out the scroll limit and the
 * scrollbar thumb. Each tick adds the pending scroll delta to the offset, halves the delta and
 * clamps the offset. paint shifts the graphics by the offset and draws only the entities that
 * cross the window. Keys go first to the current entity, then to navigate, which subclasses
 * replace and which receives locked as its wrap flag.
 */
package unnamed;

import lib.controller.Platform;

/**
 * A vertical list of entities in a window of the screen. Each entity's x is its top within the
 * list and its y its height (set by its update). The list scrolls by easing scrollDelta into
 * scrollOffset on every tick; the subclasses decide how keys move the highlight.
 */
public class ScrollableList extends Widget {
	protected LinkedChain items = new LinkedChain();
	protected Entity current;
	protected BaseScreen owner;
	protected int top;
	protected int originY;
	protected int viewHeight;
	protected int contentHeight;
	protected int scrollOffset;
	protected int scrollDelta;
	protected int scrollStep;
	protected int maxScroll;
	protected int cooldown;
	/**
	 * This is passed as the wrap argument to navigate in handleKey.
	 */
	protected boolean locked = true;
	protected boolean blocked;
	private int thumbY;
	private int thumbHeight;

	public ScrollableList(int top, int height, BaseScreen owner) {
		this.top = top;
		this.viewHeight = height;
		this.owner = owner;
		// The default step is a third of the window, so a height of 150 gives a step of 50.
		this.scrollStep = height / 3;
	}

	public final void add(Entity entity) {
		items.add(entity);
	}

	public void removeItem(Entity entity) {
		items.remove(entity);
	}

	/** Measures every entity and stacks them from the top. */
	public final void layout() {
		int position = 0;
		for (Entity e = (Entity) items.getHead(); e != null; e = (Entity) e.getNext()) {
			e.update();
			e.setX(position);
			position += e.getY();
		}
		contentHeight = position;
		maxScroll = contentHeight > viewHeight ? contentHeight - viewHeight : 0;
		// If the content shrank, the offset is pulled back so the window does not go past the end.
		if (scrollOffset > maxScroll) {
			scrollOffset = maxScroll;
		}
		updateScrollThumb();
	}

	public final int getHeight() {
		return contentHeight;
	}

	public final void setOriginY(int y) {
		originY = y;
	}

	public final void setActive(boolean active) {
		if (active) {
			activate();
		} else {
			deactivate();
		}
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	protected final void unblock(boolean unblocked) {
		blocked = !unblocked;
	}

	public final Entity getCurrent() {
		return current;
	}

	public void setCurrent(Entity entity) {
		current = entity;
	}

	public void focusFirst() {
		current = (Entity) items.getHead();
		if (current != null) {
			current.activate();
		}
	}

	public void reset() {
		if (current != null) {
			current.deactivate();
		}
		current = null;
		scrollOffset = 0;
		scrollDelta = 0;
	}

	public void activate() {
		super.activate();
		if (current != null) {
			current.activate();
		}
	}

	/** One tick of elapsed milliseconds: the pending scroll eases in. */
	public void tick(int elapsed) {
		if (cooldown > 0) {
			cooldown -= elapsed;
		}
		if (scrollDelta != 0) {
			// The delta eases in: a delta of 40 adds 40, 20, 10, 5, 2 and 1 over six ticks. That
			// is 78 in all, because integer halving drops the remainders.
			scrollOffset += scrollDelta;
			scrollDelta /= 2;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
			updateScrollThumb();
		}
	}

	protected final void updateScrollThumb() {
		if (contentHeight > viewHeight) {
			// With a view of 100 and content of 400, the thumb is 25 high. Offset 300, the
			// maximum, puts it at 300*75/300 = 75, the bottom. maxScroll is above zero on this
			// branch, so the division is defined.
			thumbHeight = viewHeight * viewHeight / contentHeight;
			thumbY = scrollOffset * (viewHeight - thumbHeight) / maxScroll;
		} else {
			thumbHeight = 0;
		}
	}

	protected boolean navigate(int direction, boolean wrap) {
		return false;
	}

	public boolean handleKey(int key) {
		if (current != null && current.handleKey(key)) {
			return true;
		}
		if (navigate(key, locked)) {
			return true;
		}
		// Fire is reported even when there is no current entity; the event then carries null.
		if (key == -16) {
			owner.onEvent("list_select", new Object[] { current });
			return true;
		}
		return false;
	}

	public void paint(PaintHelper g) {
		int y = top + originY;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// clipRect intersects with the existing clip, and the saved clip is restored after
		// drawing.
		g.clipRect(0, y, Platform.screenWidth, viewHeight);
		// After the translation, each entity draws at its own list top x.
		g.translate(0, y - scrollOffset);
		for (Entity e = (Entity) items.getHead(); e != null; e = (Entity) e.getNext()) {
			// Only entities that overlap the offset-to-offset+viewHeight band are rendered.
			if (e.getX() + e.getY() > scrollOffset && e.getX() < scrollOffset + viewHeight) {
				e.render(g, e == current || e.isActive());
			}
		}
		g.translate(0, scrollOffset - y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (thumbHeight > 0) {
			g.setColor(0xafafaf);
			// The 3-pixel thumb is drawn after the clip is restored, at the right edge of the
			// window.
			g.fillRect(Platform.screenWidth - 3, y + thumbY, 3, thumbHeight);
		}
	}
}
