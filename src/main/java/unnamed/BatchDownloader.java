package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Downloads a list of items one after another over the shared server connection.
 */
public final class BatchDownloader extends Thread {

    public BatchDownloader (final DownloadListener listener) {
        this.listener = listener;
    }
    /**
     * Copies the given items into a new list.
     * @param items
     */
    public final void setItems(final Vector items) {
        // Copying means later changes to the caller's vector do not affect a running batch.
        this.items = new Vector();
        Enumeration it = items.elements();
        while (it.hasMoreElements()) {
            this.items.addElement(it.nextElement());
        }
    }
    public final boolean isCancelled() {
        return this.cancelled;
    }
    public final void run() {
        // This return comes before the try, so neither finished nor onFinished is set.
        if (items == null) {
            return;
        }
        try {
            for (int i = 0; i < items.size(); i++) {
                if (cancelled) {
                    finished = true;
                    return;
                }
                final UrlItem fileInfo = (UrlItem) items.elementAt(i);
                // A failing item is printed and the batch continues with the next one.
                try {
                    byte[] fileData = ServerConnection.getInstance().fetchChunk(fileInfo.url, listener, this);
                    // fetchChunk returns null when cancelled mid-item; this check keeps that from
                    // reaching the listener.
                    if (!cancelled && listener != null) {
                        listener.onItemLoaded(fileInfo, fileData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Thread.yield();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
            this.listener.onFinished();
        }
    }
    /**
     * <code>run()</code> would set this value to be <code>true</code>
     */
    public final boolean isFinished() {
        return finished;
    }
    public final void cancel() {
        this.cancelled = true;
    }
    /**
     * Cancels and marks the download finished, if it has not finished yet.
     */
    public final void abort() {
        // Sets finished without waiting for run(), whose finally block still calls onFinished
        // later.
        if (!this.finished) {
            this.cancelled = true;
            this.finished = true;
        }
    }
    private DownloadListener listener;
    private Vector items;
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
}
