/*
 * Receives each item loaded by BatchDownloader, then one final completion call.
 */
package unnamed;

public interface DownloadListener {
    void onItemLoaded(UrlItem fileInfo, byte[] fileData);
    void onFinished();
}
