package unnamed;

public final class ScrollPane extends ScrollableList {
	private Entity current2;

	public ScrollPane(int x, int y, BaseScreen owner) {
		super(x, y, owner);
		unblock(false);
		locked = false;
	}

	public final void setCurrent(Entity entity) {
		current = entity;
	}

	public final Entity getCurrent2() {
		return current2;
	}

	/**
	 * Highlights the first finished entity. current stays on the head even when the head itself is
	 * not finished.
	 */
	public final void focusFirst() {
		current = (Entity) items.getHead();
		if (current != null) {
			if (current.isFinished()) {
				current2 = current;
			} else {
				current2 = (Entity) current.findNextFinished();
			}
		}
		if (current2 != null) {
			current2.activate();
		}
	}

	public final void reset() {
		super.reset();
		if (current2 != null) {
			current2.deactivate();
			current2 = null;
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
			if (current2 != null) {
				Entity nextEntity;
				if ((nextEntity = (Entity) current2.findNextFinished()) != null) {
					// The highlight moves only once the next entity's end, getX() + getY(), falls
					// inside the view after the pending scroll.
					if (nextEntity.getX() + nextEntity.getY() - scrollDelta < scrollOffset
							+ viewHeight) {
						current2.deactivate();
						nextEntity.activate();
						current2 = nextEntity;
					}
				} else if (wrap) {
					// Wrapping assumes a finished entity exists; it goes to the first one and
					// snaps back to the top.
					current2.deactivate();
					Entity edgeEntity;
					if (!(edgeEntity = (Entity) items.getHead()).isFinished()) {
						edgeEntity = (Entity) edgeEntity.findNextFinished();
					}
					current2 = edgeEntity;
					current2.activate();
					scrollOffset = 0;
					scrollDelta = 0;
					return true;
				}
			}
			cooldown = 500;
			return true;
		} else if (direction == -1) {
			scrollDelta -= 30;
			if (current2 != null) {
				Entity prevEntity;
				if ((prevEntity = (Entity) current2.findPrevFinished()) != null) {
					if (prevEntity.getX() - scrollDelta > scrollOffset) {
						current2.deactivate();
						prevEntity.activate();
						current2 = prevEntity;
					}
				} else if (wrap) {
					// Backward wrap goes to the last finished entity and scrolls just far enough
					// for its end to show.
					current2.deactivate();
					Entity edgeEntity;
					if (!(edgeEntity = (Entity) items.getTail()).isFinished()) {
						edgeEntity = (Entity) edgeEntity.findPrevFinished();
					}
					current2 = edgeEntity;
					current2.activate();
					int end;
					if ((end = current2.getX() + current2.getY()) > scrollOffset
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
