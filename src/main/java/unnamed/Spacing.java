package unnamed;

/** Space around a box: top, right, bottom and left, in pixels. */
public final class Spacing {
	public final int top;
	public final int right;
	public final int bottom;
	public final int left;
	/** The space on one side horizontally. */
	public final int horizontal;

	public Spacing(int top, int right, int bottom, int left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.horizontal = left;
	}
}
