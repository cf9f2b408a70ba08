/*
 * Keeps one shared socket to the configured host on port 6666 and runs request and reply exchanges
 * over it using RequestPacket frames. getInstance() opens the socket on first use and replaces it
 * after five minutes without use; reset() and create() let callers rebuild it. Both exchange
 * methods are synchronized, so replies are read in the order the requests were written on the one
 * stream pair. A reply is a six-byte header, whose bytes 2 to 5 give the body length, followed by
 * that many bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.app.ActionLink;
import com.app.AppConfig;
import com.app.ServiceManager;

public final class ServerConnection {
    /**
     * Time of the last getInstance() or create() call in milliseconds; -1 until then.
     */
    private static long lastUsed = -1L;
    private static ServerConnection instance;

    /**
     * Closes and clears the shared instance; the next getInstance() or create() opens a new one.
     */
    public static void reset() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    public static ServerConnection peekInstance() {
        return instance;
    }
    public static void create() throws IOException {
        instance = new ServerConnection();
        lastUsed = System.currentTimeMillis();
    }

    /**
     * An instance idle for more than 300000 ms, e.g. last used six minutes ago, is closed and
     * replaced. The timer restarts on every call, including when the instance is reused.
     */
    public static ServerConnection getInstance() throws IOException {
        if (instance == null) {
            instance = new ServerConnection();
        } else {
            long elapsed = System.currentTimeMillis() - lastUsed;
            if (elapsed > 5 * 60 * 1000L) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
                instance = new ServerConnection();
            }
        }
        lastUsed = System.currentTimeMillis();
        return instance;
    }
    private ServerConnection() throws IOException {
        String address = new StringBuffer("socket://").append(AppConfig.host).append(":6666").toString();
        // Opening may throw IOException, which getInstance() and create() pass on to the caller.
        this.socket = (SocketConnection) Connector.open(address);
        this.output = this.socket.openDataOutputStream();
        this.input = this.socket.openDataInputStream();
    }
    /**
     * 关闭套接字和数据流
     */
    private synchronized void close() {
        // Each close is tried separately, so a failing socket close still lets the streams close;
        // all three references are cleared afterwards.
        try {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            this.socket = null;
            this.input = null;
            this.output = null;
        } catch (Exception e2) {
            // ignore
        }
    }

    /**
     * Builds a form body from params, sends it as one frame, then reads the whole reply while
     * reporting progress, and gunzips it when gzip was requested. It returns null if the thread
     * was cancelled while the reply was read. An IOException is thrown without closing this
     * connection.
     */
    public final synchronized byte[] requestForm(final String url, final String method, final Hashtable params, final boolean gzip, final ProgressListener listener, final boolean reportProgress, final RequestThread thread) throws IOException {
        StringBuffer sb = new StringBuffer("");
        if ((params != null) && (params.size() > 0)) {
            Enumeration e = params.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                try {
                    // Pairs are joined with '&' in Hashtable order, e.g. "a=1&b=2". If encoding a
                    // value throws, "key=" has already been written and the value is left out.
                    sb.append(key).append('=').append(ActionLink.urlEncode(params.get(key).toString()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (e.hasMoreElements()) {
                    sb.append('&');
                }
            }
        }

        final Hashtable headers = new Hashtable();
        if (gzip) {
            headers.put("Accept-Encoding", "gzip");
        }
        RequestPacket pack = new RequestPacket(url, method, sb.toString(), headers);
        byte[] data = null;
        try {
            data = pack.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.output.write(data);
        this.output.flush();
        if ((listener != null) && (reportProgress)) {
            // Fixed progress points, 4 and then 6 out of 100, are reported before the body is
            // read.
            listener.onProgress(ProgressListener.SEND_UPLOAD, 100, 4);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[6];
        this.input.readFully(b);
        // Decodes the length the same way RequestPacket writes it. A size of zero or less skips
        // the body loop.
        int size = ((b[2] << 24) & 0xff000000) | ((b[3] << 16) & 0x00ff0000) | ((b[4] << 8) & 0x0000ff00) | (b[5] & 0xff);
        // Counts the announced body size before any body bytes are read.
        ServiceManager.instance.bytesTransferred += size;

        int len = 0;
        int toRead = buffer.length;
        if ((listener != null) && (reportProgress)) {
            listener.onProgress(ProgressListener.SEND_UPLOAD, 100, 6);
        }
        if (size > 0) {
            while (len < size) {
                if ((listener != null) && (reportProgress)) {
                    listener.onProgress(ProgressListener.SEND_UPLOAD, size, len);
                }
                Thread.yield();
                // After cancel(), the rest of the body is still skipped off the stream, so the
                // next reply starts at its own header.
                if (thread.isCancelled()) {
                    len += skipInput(size - len);
                } else {
                    // Reads are capped at 256 bytes, the buffer size, and trimmed to what remains.
                    if (len + toRead > size) {
                        toRead = size - len;
                    }

                    int c = this.input.read(buffer, 0, toRead);
                    if (c >= 0) {
                        len += c;
                        baos.write(buffer, 0, c);
                    } else {
                        throw new EOFException();
                    }
                }
            }
            if (thread.isCancelled()) {
                return null;
            }
            if ((listener != null) && (reportProgress)) {
                listener.onProgress(ProgressListener.SEND_UPLOAD, size, size);
                try {
                    Thread.sleep(30);
                } catch (Exception ex1) {
                    // ignore
                }
            }
        }
        try {
            baos.close();
        } catch (Exception e2) {
            // ignore
        }
        byte[] original = baos.toByteArray();
        if (gzip) {
            try {
                // If decompression fails, the compressed bytes are returned as they are.
                original = GzipUtil.decompress(original);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return original;
    }

    /**
     * 以快速超时方式下载一项数据
     * @param url 地址
     * @param listener 未使用
     * @param caller 用于检查是否已取消
     * @return 数据，取消时为null
     */
    public final synchronized byte[] fetchChunk(final String url, final DownloadListener listener, final BatchDownloader caller) throws IOException {
        // With no headers the frame has no par line; setQuick adds the quick-timeout line.
        RequestPacket pack = new RequestPacket(url, "GET", "", new Hashtable());
        pack.setQuick(true);
        byte[] data = null;
        try {
            data = pack.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.output.write(data);
            this.output.flush();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[6];
            this.input.readFully(b);
            int size = ((b[2] << 24) & 0xff000000) | ((b[3] << 16) & 0x00ff0000) | ((b[4] << 8) & 0x0000ff00) | (b[5] & 0xff);
            ServiceManager.instance.bytesTransferred += size;

            int len = 0;
            int toRead = buffer.length;
            // b2 must be at least buffer.length, since toRead starts from it.
            byte[] b2 = new byte[256];
            int c;
            if (size > 0) {
                while (len < size) {
                    // As in requestForm, a cancelled caller's remaining bytes are skipped to keep
                    // the stream aligned, and null is returned afterwards.
                    if (caller.isCancelled()) {
                        len += skipInput(size - len);
                    } else {
                        if (len + toRead > size) {
                            toRead = size - len;
                        }
                        c = this.input.read(b2, 0, toRead);
                        if (c >= 0) {
                            len += c;
                            baos.write(b2, 0, c);
                        } else {
                            throw new EOFException();
                        }
                    }
                }
                if (caller.isCancelled()) {
                    return null;
                }
            }
            try {
                baos.close();
            } catch (Exception e2) {
                // ignore
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // The streams may have stopped mid-reply: closed, so that the next getInstance opens a
            // new connection.
            close();
            if (instance == this) {
                // Clearing only when this object is still the shared one keeps any newer instance
                // made by another caller.
                instance = null;
            }
            throw e;
        }
    }
    /**
     * Skips up to n bytes and returns how many went. When skip() moves nothing, one byte is read
     * instead, so each call advances by at least one and the draining loops always progress. At
     * end of stream it throws EOFException.
     */
    private int skipInput(final int n) throws IOException {
        long skipped = this.input.skip(n);
        if (skipped > 0) {
            return (int) skipped;
        }
        if (this.input.read() < 0) {
            throw new EOFException();
        }
        return 1;
    }
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private byte[] buffer = new byte[256];
}
