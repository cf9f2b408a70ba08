package unnamed;

/**
 * A menu entry with a title, URL and bitrate.
 */
public final class MenuEntry 
{
	/** Entry title. */
	public String title;
	/** URL to load when clicked. */
	public String url;
	/** Bitrate. */
	public int bitrate;
	
	/**
	 * Creates a new MenuEntry instance with the given label and URL.
	 */
	public MenuEntry(String label, String url, String id, int bitrate) 
	{
		this.title = label;
		this.url = url;
		// id is not stored.
		this.bitrate = bitrate;
	}
	
}
