/*
 * Pairs a key with the URL that BatchDownloader fetches for it.
 */
package unnamed;

public final class UrlItem {

    public UrlItem (final String key, final String url) {
        this.key = key;
        this.url = url;
    }
    public String key;
    public String url;
}
