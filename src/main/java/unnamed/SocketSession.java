/*
 * Keeps its own shared socket to the configured host on port 6666 and performs plain GET exchanges
 * with RequestPacket frames. getInstance() opens the socket lazily and replaces it after five
 * minutes idle. fetch() writes one frame, then reads the six-byte length header and the whole
 * body. On any IOException it closes the socket and drops the shared instance before rethrowing,
 * so the next call reconnects. Unlike ServerConnection, it has no cancellation, progress reporting
 * or transfer count.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.app.AppConfig;

public final class SocketSession {
    /**
     * Milliseconds of the last getInstance() call; -1 before the first.
     */
    private static long lastUsed = -1L;
    private static SocketSession instance;

    /**
     * Reuses the instance if it was used within the last 300000 ms. After, e.g., 301000 ms it
     * closes the old socket and opens a new one, which may throw.
     */
    public static SocketSession getInstance() throws IOException {
        if (instance == null) {
            instance = new SocketSession();
        } else {
            long elapsed = System.currentTimeMillis() - lastUsed;
            if (elapsed > 5 * 60 * 1000L) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
                instance = new SocketSession();
            }
        }
        lastUsed = System.currentTimeMillis();
        return instance;
    }

    private SocketSession() throws IOException {
        String address = "socket://" + AppConfig.host + ":6666";
        this.socket = (SocketConnection) Connector.open(address);
        this.output = this.socket.openDataOutputStream();
        this.input = this.socket.openDataInputStream();
    }

    /**
     * 关闭套接字和数据流
     */
    private synchronized void close() {
        // Each part is closed in its own try, so one failure does not stop the others; the
        // references are cleared afterwards.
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

    public final synchronized byte[] fetch(final String url) throws IOException {
        // With null headers the frame gets no par line and no quick-timeout line.
        RequestPacket pack = new RequestPacket(url, "GET", "", null);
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
            // Bytes 2 to 5 are a big-endian length, and the masks stop sign extension, e.g. 00 00 01
            // 2C gives 300. A first byte of 0x80 or more makes size negative, which is read like zero.
            int size = ((b[2] << 24) & 0xff000000) | ((b[3] << 16) & 0x00ff0000) | ((b[4] << 8) & 0x0000ff00) | (b[5] & 0xff);
            int len = 0;
            int toRead = buffer.length;
            if (size > 0) {
                while (len < size) {
                    Thread.yield();

                    // The last read is trimmed so that no bytes of a following reply are consumed,
                    // e.g. size 600 with full reads takes 256, 256, then 88.
                    if (len + toRead > size) {
                        toRead = size - len;
                    }

                    int c = input.read(buffer, 0, toRead);
                    if (c >= 0) {
                        len += c;
                        baos.write(buffer, 0, c);
                    } else {
                        // An end of stream before size bytes have arrived throws, and the handler
                        // below makes the next call reconnect.
                        throw new EOFException();
                    }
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
                instance = null;
            }
            throw e;
        }
    }

    /**
     * 套接字通信
     */
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private byte[] buffer = new byte[256];
}
