/*
 * Serializes a request into the binary frame sent over the server socket. The frame is a six-byte
 * header followed by UTF-8 text lines for the url, method and body, an optional quick-timeout flag
 * and optional headers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class RequestPacket {

    public RequestPacket(final String url, final String method, final String body, final Hashtable headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }
    public final void setQuick(final boolean value) {
        this.quick = value;
    }

    public final byte[] encode() throws IOException {
        StringBuffer content = new StringBuffer();
        // A null url, method or body is written as the text "null".
        content.append("url:").append(this.url).append("\n");
        content.append("method:").append(this.method).append("\n");
        content.append("req:").append(this.body).append("\n");
        if (this.quick) {
            content.append("timeout:quick").append("\n");
        }
        if ((this.headers != null) && (this.headers.size() > 0)) {
            StringBuffer buf = new StringBuffer();
            Enumeration keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Each header becomes "key:value\n" after one "par:" prefix, in Hashtable order,
                // e.g. {Accept-Encoding=gzip} gives "par:Accept-Encoding:gzip\n".
                buf.append(key).append(':').append(headers.get(key)).append('\n');
            }
            content.append("par:").append(buf.toString());
        }
        // The length is taken from the UTF-8 bytes, so a multi-byte character counts more than
        // once.
        byte[] raw = content.toString().getBytes("UTF-8");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int size = raw.length;
        byte[] pk_head = new byte[6];
        pk_head[0] = 0x10;
        pk_head[1] = 1;
        // Bytes 2 to 5 carry that length big-endian after two fixed marker bytes, e.g. 300 becomes
        // 00 00 01 2C.
        pk_head[2] = (byte) (size >>> 24);
        pk_head[3] = (byte) (size >> 16);
        pk_head[4] = (byte) (size >> 8);
        pk_head[5] = (byte) size;
        stream.write(pk_head);
        stream.write(raw);
        return stream.toByteArray();
    }

    private String url;
    private String method;
    private String body;
    private Hashtable headers;
    private boolean quick;
}
