package unnamed;

import java.util.Hashtable;

/** A screen as the items see it: it loads the pages their links ask for. */
public abstract class Owner {
	public String lastUrl;

	public final void request(String url, String method, Hashtable data, boolean cache, String type) {
		((BaseScreen) this).showLoading(url, method, data, cache, type);
	}
}
