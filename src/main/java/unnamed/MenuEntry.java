package unnamed;

/**
 * A menu entry with a title, URL and order number.
 */
public final class MenuEntry 
{
	/** Entry title. */
	public String title;
	/** URL to load when clicked. */
	public String url;
	/** Order number. */
	public int order;
	
	/**
	 * Creates a new MenuEntry instance with the given label and URL.
	 */
	public MenuEntry(String label, String url, String external_url, int bgColor) 
	{
		this.title = label;
		this.url = url;
		// order receives the bgColor argument. external_url is not stored.
		this.order = bgColor;
	}
	
}
