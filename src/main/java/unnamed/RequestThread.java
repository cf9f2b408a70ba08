/*
 * Runs one form request on its own thread through the shared ServerConnection and reports the
 * outcome to a ProgressListener; setRequest() must be called before start(). On an IOException it
 * rebuilds the connection and tries once more. A second failure, or any other exception, is
 * reported as SEND_ERROR. After cancel(), neither SUCCESS nor SEND_ERROR is reported.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * socket长通信方式，can be gzipped, and notify a listener, and a worker thread
 */
public final class RequestThread extends Thread {
    private byte[] data;
    private String url;
    private String method;
    private Hashtable params;
    public boolean gzip = true;
    private boolean reportProgress = true;
    private ProgressListener listener;
    private volatile boolean cancelled;

    public RequestThread(final ProgressListener listener) {
        this.listener = listener;
        this.cancelled = false;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    private void sendRequest() throws IOException {
        // The response is kept for getData(); it is null when the reply was read after cancel().
        this.data = ServerConnection.getInstance().requestForm(this.url, this.method, this.params, this.gzip, this.listener, this.reportProgress, this);
        if ((this.listener == null) || (cancelled)) {
            return;
        }
        this.listener.onProgress(ProgressListener.SUCCESS, -1, -1);
    }

    public final void run() {
        try {
            sendRequest();
        } catch (IOException io) {
            if (cancelled) {
                return;
            }
            io.printStackTrace();

            // 重新建立连接后再请求一次
            try {
                // Closing and clearing the shared connection first means create() below opens a
                // new socket. Because create() also sets the last-use time, the getInstance() call
                // in sendRequest reuses that socket.
                ServerConnection.reset();
                new WarmupThread(this).start();
                ServerConnection.create();
                sendRequest();
            } catch (Exception e) {
                if ((this.listener == null) || (cancelled)) {
                    return;
                }
                this.listener.onProgress(ProgressListener.SEND_ERROR, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if ((this.listener == null) || (cancelled)) {
                return;
            }
            this.listener.onProgress(ProgressListener.SEND_ERROR, -1, -1);
        }
    }

    public final void setRequest(final String url, final String method, final Hashtable params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    /**
     * Null until a request succeeds.
     */
    public final byte[] getData() {
        return this.data;
    }
}
