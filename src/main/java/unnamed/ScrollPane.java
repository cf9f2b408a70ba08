package unnamed;

public final class ScrollPane extends ScrollableList {
	private Entity selected;

	public ScrollPane(int x, int y, BaseScreen owner) {
		super(x, y, owner);
		unblock(false);
		locked = false;
	}

	public final void setCurrent(Entity entity) {
		current = entity;
	}

	public final Entity getSelected() {
		return selected;
	}

	/**
	 * Highlights the first focusable entity. current stays on the head even when the head itself is
	 * not focusable.
	 */
	public final void focusFirst() {
		current = (Entity) items.getHead();
		if (current != null) {
			if (current.isFocusable()) {
				selected = current;
			} else {
				selected = (Entity) current.findNextFocusable();
			}
		}
		if (selected != null) {
			selected.activate();
		}
	}

	public final void reset() {
		super.reset();
		if (selected != null) {
			selected.deactivate();
			selected = null;
		}
	}

	public final void removeItem(Entity entity) {
		items.remove(entity);
	}

	/**
	 * Only directions -2 and -1 are handled; any other key returns false so the caller can try it
	 * elsewhere.
	 */
	protected final boolean navigate(int direction, boolean wrap) {
		if (direction == -2) {
			int step;
			// Step is capped at 30 and at the content left below the view. For example,
			// contentHeight 200, offset 120 and view 60 leave 20, so the step is 20.
			if ((step = contentHeight - (scrollOffset + viewHeight)) > 0) {
				if (step > 30) {
					step = 30;
				}
			} else {
				step = 0;
			}
			scrollDelta += step;
			if (selected != null) {
				Entity nextEntity;
				if ((nextEntity = (Entity) selected.findNextFocusable()) != null) {
					// The highlight moves only once the next entity's end, getX() + getY(), falls
					// inside the view after the pending scroll.
					if (nextEntity.getX() + nextEntity.getY() - scrollDelta < scrollOffset
							+ viewHeight) {
						selected.deactivate();
						nextEntity.activate();
						selected = nextEntity;
					}
				} else if (wrap) {
					// Wrapping assumes a focusable entity exists; it goes to the first one and
					// snaps back to the top.
					selected.deactivate();
					Entity edgeEntity;
					if (!(edgeEntity = (Entity) items.getHead()).isFocusable()) {
						edgeEntity = (Entity) edgeEntity.findNextFocusable();
					}
					selected = edgeEntity;
					selected.activate();
					scrollOffset = 0;
					scrollDelta = 0;
					return true;
				}
			}
			cooldown = 500;
			return true;
		} else if (direction == -1) {
			scrollDelta -= 30;
			if (selected != null) {
				Entity prevEntity;
				if ((prevEntity = (Entity) selected.findPrevFocusable()) != null) {
					if (prevEntity.getX() - scrollDelta > scrollOffset) {
						selected.deactivate();
						prevEntity.activate();
						selected = prevEntity;
					}
				} else if (wrap) {
					// Backward wrap goes to the last focusable entity and scrolls just far enough
					// for its end to show.
					selected.deactivate();
					Entity edgeEntity;
					if (!(edgeEntity = (Entity) items.getTail()).isFocusable()) {
						edgeEntity = (Entity) edgeEntity.findPrevFocusable();
					}
					selected = edgeEntity;
					selected.activate();
					int end;
					if ((end = selected.getX() + selected.getY()) > scrollOffset
							+ viewHeight) {
						scrollOffset = end - viewHeight;
					}
					scrollDelta = 0;
					return true;
				}
			}
			cooldown = 500;
			return true;
		}
		return false;
	}
}
