/*
 * Scrolling list pane that moves focus between entities in its chain or, with nothing focused,
 * only scrolls. Key handling adds requested movement to scrollDelta, and tick applies that delta
 * to scrollOffset in halving steps, clamps it and refreshes the scroll thumb. Entities are
 * measured with getX() as their top and getX()+getY() as their bottom.
 */
package unnamed;

public final class ListPane extends ScrollableList {
	public ListPane(int x, int y, BaseScreen owner) {
		super(x, y, owner);
	}

	/**
	 * Navigates without first offering the key to the focused entity, and with the wrap flag off.
	 */
	public final boolean onKeyEvent(int key) {
		if (navigate(key, false))
			return true;
		return false;
	}

	/**
	 * Order matters: the focused entity sees the key first, then -4 and -8 are passed on unless
	 * blocked, then navigation runs, and last -16 reports the focused entity to the owner as
	 * list_select.
	 */
	public final boolean handleKey(int key) {
		if (current != null && current.handleKey(key)) {
			return true;
		}
		if ((key == -4 || key == -8) && !blocked)
			return false;
		if (navigate(key, locked)) {
			return true;
		}
		if (key == -16) {
			owner.onEvent("list_select", new Object[] { current });
			return true;
		}
		return false;
	}

	/**
	 * wrap is not read here; -2 and -1 set cooldown to 500 and return true unless the focused
	 * entity has neither a focusable nor a plain neighbor that way.
	 */
	protected final boolean navigate(int direction, boolean wrap) {
		if (direction == -2) {
			cooldown = 500;
			if (current == null) {
				int step;
				// With nothing focused, scrolls by the content left below the view, capped at
				// scrollStep: content 400, offset 200 and view 150 leave 50, so a step of 30 adds
				// 30.
				if ((step = contentHeight - (scrollOffset + viewHeight)) > 0) {
					if (step > scrollStep) {
						step = scrollStep;
					}
				} else
					step = 0;
				scrollDelta += step;
				return true;
			}
			// Focus may move only once the current entity's bottom is inside the view; otherwise
			// the code at the end scrolls toward that bottom.
			if (current.getX() + current.getY() <= scrollOffset + viewHeight) {

				Entity nextEntity;
				if ((nextEntity = (Entity) current.findNextFocusable()) != null) {
					int end;

					if ((end = nextEntity.getX() + nextEntity.getY()) > viewHeight
							+ scrollOffset) {

						int overflow;

						if ((overflow = end - (viewHeight + scrollOffset)) > scrollStep) {
							scrollDelta += scrollStep;
						} else {
							scrollDelta += overflow;
						}
					}

					// Focus moves only if the next entity's bottom fits after the pending scroll
					// is counted, so repeated presses keep scrolling until it does.
					if (end <= scrollOffset + viewHeight + scrollDelta) {
						current.deactivate();
						current = nextEntity;
						current.activate();
					}

					return true;
				} else {

					Entity nextItem;
					// With no focusable entity ahead, scrolls toward the plain next node, or by a
					// full step if that node already shows and content overflows the view.
					if ((nextItem = (Entity) current.getNext()) != null) {

						int end;

						if ((end = nextItem.getX() + nextItem.getY()) > viewHeight
								+ scrollOffset) {
							int overflow;

							if ((overflow = end - (viewHeight + scrollOffset)) > scrollStep) {
								scrollDelta += scrollStep;
							} else {
								scrollDelta += overflow;
							}
						} else if (contentHeight > viewHeight) {

							scrollDelta += scrollStep;
						}

						return true;
					} else {

						return false;
					}
				}
			}

			int end;

			if ((end = current.getX() + current.getY()) > scrollOffset
					+ viewHeight) {

				int overflow;

				if ((overflow = end - (viewHeight + scrollOffset)) > scrollStep) {
					scrollDelta += scrollStep;
				} else {
					scrollDelta += overflow;
				}
			}

			return true;
		}

		if (direction == -1) {

			cooldown = 500;

			if (current == null) {

				scrollDelta -= scrollStep;

				return true;
			}
			// Mirror of the downward case. Move to the previous focusable entity only once the
			// current top is visible.
			if (current.getX() >= scrollOffset) {

				Entity prevEntity = (Entity) current.findPrevFocusable();
				if (prevEntity != null) {

					if (prevEntity.getX() < scrollOffset) {

						int fit;

						if ((fit = scrollOffset - prevEntity.getX()) > scrollStep) {
							scrollDelta -= scrollStep;
						} else {
							scrollDelta -= fit;
						}
					}

					if (prevEntity.getX() >= scrollOffset + scrollDelta) {
						current.deactivate();
						current = prevEntity;
						current.activate();
					}

					return true;
				} else {
					Entity prevItem;

					if ((prevItem = (Entity) current.getPrev()) != null) {

						int fit;

						// Scrolls exactly enough to show the previous node's top when that takes
						// at most one step, otherwise a full step.
						if (prevItem.getX() < scrollOffset
								&& (fit = scrollOffset - prevItem.getX()) <= scrollStep) {

							scrollDelta -= fit;
						} else
							scrollDelta -= scrollStep;

						return true;
					} else {

						return false;
					}
				}
			}

			if (current.getX() < scrollOffset) {

				int fit;

				if ((fit = scrollOffset - current.getX()) > scrollStep) {
					scrollDelta -= scrollStep;
				} else {
					scrollDelta -= fit;
				}
			}

			return true;
		}

		return false;
	}

	public final void focusFirst() {
		current = (Entity) items.getHead();
		// Skips a head that is a RootNode, not focusable, or already selected.
		if (current != null
				&& (current instanceof RootNode || !current.isFocusable() || current.selected)) {
			current = (Entity) current.findNextFocusable();
		}
		if (current != null) {
			current.activate();
		}
	}

	public final void activate() {
		super.activate();
		// Only a focusable current entity is activated again.
		if (current != null && current.isFocusable()) {
			current.activate();
		}
	}

	public final void tick(int elapsed) {

		if (cooldown > 0) {
			cooldown -= elapsed;
		}

		// The delta is added and then halved, which eases the motion: a delta of 30 moves the
		// offset 30, 15, 7, 3 and 1 on successive ticks.
		if (scrollDelta != 0) {
			scrollOffset += scrollDelta;
			scrollDelta /= 2;
			if (scrollOffset < 0)
				scrollOffset = 0;
			else if ((scrollOffset > maxScroll))
				scrollOffset = maxScroll;

			updateScrollThumb();
		}

		if (current != null)
			current.tick(elapsed);
	}
}
