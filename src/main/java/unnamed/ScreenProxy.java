/*
 * Forwards start, stop, key and paint calls to one Widget, which must be supplied through the
 * second constructor before any of them is used.
 */
package unnamed;

public final class ScreenProxy {
	private Widget widget;

	public ScreenProxy() {
	}

	public ScreenProxy(Widget widget) {
		this.widget = widget;
	}

	public final void start() {
		widget.activate();
	}

	public final void stop() {
		widget.deactivate();
	}

	public final boolean handleKey(int key) {
		return widget.handleKey(key);
	}

	public final boolean consumeKey(int key) {
		return widget.onKeyEvent(key);
	}

	public final void paint(PaintHelper painter) {
		widget.paint(painter);
	}
}
