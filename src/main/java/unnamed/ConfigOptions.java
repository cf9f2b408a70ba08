package unnamed;

/** The values the settings rows cycle through; a saved setting is an index into them. */
public final class ConfigOptions {
	public static final String[] sounds = { "Tắt", "Bật" };
	public static final String[] vibrates = { "Tắt", "Bật" };
	public static final String[] messageCounts = { "0", "1", "2", "3", "4", "5", "10", "15", "20" };
	public static final String[] showImages = { "Không", "Có" };
	public static final String[] thumbs = { "Không", "Có" };
}
