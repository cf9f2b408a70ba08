package unnamed;

/** A soft key command: an id and its label. */
public final class SoftCommand {
	private final int id;
	private final String label;

	public SoftCommand(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public final int getId() {
		return id;
	}

	public final String getLabel() {
		return label;
	}
}
