/*
 * Downloads one URL over HTTP on its own thread and passes the bytes to a MusicPlayerScreen
 * listener in pieces. Bytes gather in a memory buffer, and once the unsent amount reaches a
 * threshold the loader may hand it over as a LOADED event. It then sleep-waits until unpause() or
 * cancel() is called. FILE_SIZE comes first, and PERCENT follows each read. A static block picks
 * larger thresholds for small-memory devices, and closeStreams() shuts the HTTP stream and
 * connection from outside.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.app.MusicPlayerScreen;
import com.app.ServiceManager;

import lib.controller.Platform;

/**
 * 从url读取音频数据到数据流
 * 且做memory taking care
 */
public final class ChunkLoader extends Thread {

    public static String LOADED = "chunk_loaded";
    public static String FINISH = "chunk_finish";
    public static String PERCENT = "chunk_percent";

    public static String HALT_DONE = "chunk_halt_done";

    public static String FILE_SIZE = "chunk_file_size";

    /**
     * Hands the listener chunks via LOADED and pauses after each until unpause() or cancel(). Any
     * exception, including an early end of stream, goes to the listener as "download_error" unless
     * cancelled, and FINISH is never sent.
     */
    public final void run() {
        try {
            // A URL containing spaces, e.g. "a b.mp3", is opened as "a%20b.mp3".
            this.url = encodeSpaces(this.url);
            this.connection = ((HttpConnection) Connector.open(this.url));
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestMethod("GET");
            ByteArrayOutputStream inputBuffer;
            inputBuffer = new ByteArrayOutputStream();
            this.input = connection.openInputStream();
            final int total;
            // A total of -1, as when no length is sent, reads to the end of the stream.
            total = (int) connection.getLength();
            int progress = 0;
            int toRead = buffer.length;
            int subTotal = 0;
            listener.onEvent(FILE_SIZE, new Object[]{new Integer(total)});
            // A total of 0 skips reading, so the listener gets an empty LOADED, then PERCENT 100
            // and FINISH.
            if (total != 0) {
                while (total < 0 || progress < total) {
                    Thread.yield();
                    if (cancelled) {
                        return;
                    }
                    // The last read is trimmed to what remains, e.g. a total of 5000 with progress
                    // 4096 reads at most 904 bytes.
                    if (total > 0 && toRead + progress > total) {
                        toRead = total - progress;
                    }
                    int hasRead = input.read(buffer, 0, toRead);
                    if (hasRead >= 0) {
                        ServiceManager.instance.bytesTransferred += hasRead;
                        progress += hasRead;
                        subTotal += hasRead;
                        inputBuffer.write(buffer, 0, hasRead);
                        // With an unknown total PERCENT stays 0; otherwise, e.g., 2048 of 10000
                        // bytes gives 20.
                        int percent = total > 0 ? (progress * 100) / total : 0;
                        listener.onEvent(PERCENT, new Object[]{new Integer(percent)});
                    } else if (total < 0) {
                        break;
                    } else {
                        throw new EOFException();
                    }
                    // While the listener's loading flag is set, a hand-off always happens. On
                    // low-memory devices it follows the quick flag. Otherwise it happens when the
                    // unsent bytes exceed memThreshold or free memory is at most freeMemMin, e.g.
                    // 60000 unsent bytes with 400000 free hands off. Without a hand-off, subTotal
                    // keeps growing and the check repeats after each read.
                    if (subTotal >= chunkThreshold) {
                        // 数据过多或内存不足时，把已读部分交给监听器，并等待其继续
                        boolean handOff;
                        if (!listener.loading) {
                            if (lowMemory) {
                                handOff = quick;
                            } else {
                                long freeMem = Runtime.getRuntime().freeMemory();
                                handOff = !(subTotal <= memThreshold && freeMem > freeMemMin);
                            }
                        } else {
                            handOff = true;
                        }
                        if (handOff) {
                            subTotal = 0;
                            inputBuffer.close();
                            byte[] all = inputBuffer.toByteArray();
                            // A fresh buffer drops the reference to the handed-off bytes, so the
                            // next chunk starts empty.
                            inputBuffer = new ByteArrayOutputStream();
                            if (cancelled) {
                                return;
                            }
                            // Cleared before the LOADED callback, so an unpause() made inside it
                            // holds.
                            resumed = false;
                            listener.onEvent(LOADED, new Object[]{all});
                            // Polls every 100 ms. cancel() also ends the wait, after which the
                            // next pass of the loop returns without sending further events.
                            while (!resumed && !cancelled) {
                                if (waitTime > 2000L) {
                                    waitTime = 0L;
                                }
                                waitTime += 200L;
                                try {
                                    sleep(100L);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
            }
            // A cancellation seen after the loop skips the final events.
            if (cancelled) {
                return;
            }
            try {
                inputBuffer.close();
            } catch (Exception e) {
                // ignore
            }
            // Whatever remains since the last hand-off, possibly zero bytes, is sent before the
            // closing PERCENT 100 and FINISH.
            byte[] all = inputBuffer.toByteArray();
            listener.onEvent(LOADED, new Object[]{all});
            listener.onEvent(PERCENT, new Object[]{new Integer(100)});
            listener.onEvent(FINISH, new Object[] { "" });
        } catch (Exception e) {
            e.printStackTrace();
            if (!cancelled)
                listener.onCommand("download_error", e.toString());
        }
    }

    /**
     * load一个文件，使用MusicPlayerScreen监听
     * @param owner 监听器
     */
    public ChunkLoader(final Owner owner) {
        // The owner must be a MusicPlayerScreen; any other Owner fails this cast with a
        // ClassCastException.
        this.listener = (MusicPlayerScreen) owner;
    }

    public final void closeStreams() {
        // run() is called directly, so the closing happens on the caller's thread before this
        // method returns.
        StreamCloser closer = new StreamCloser(this);
        closer.run();
    }

    public final void unpause() {
        // The wait in run() lasts while resumed is false, so setting it true releases it.
        this.resumed = true;
    }

    public final void cancel() {
        // Checked before each read, after a hand-off and while paused; it also suppresses the
        // download_error report.
        this.cancelled = true;
    }

    /**
     * 把url中的空格编码为%20
     * @param value 原始
     * @return 编码后的
     */
    private static String encodeSpaces(final String value) {
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == ' ') {
                sbf.append("%20");
            } else {
                sbf.append(value.charAt(i));
            }
        }
        return sbf.toString();
    }

    public final void setUrl(final String value) {
        this.url = value;
    }

    /**
     * 读取缓冲大小、分块阈值和内存阈值，内存小的设备另行设置
     */
    private static int bufferSize = 2048;
    /**
     * Number of bytes gathered before a hand-off is considered.
     */
    private static int chunkThreshold = 50200;
    private static int memThreshold = 150000;
    private static int freeMemMin = 500000;
    /**
     * Set by the static block below when total memory is under 1000 KB or the screen width is 320.
     * The same block raises chunkThreshold to 160000 and doubles the read buffer to 4096 bytes.
     */
    private static boolean lowMemory = false;

    static {
        // totalMemory is in bytes, so dividing by 1024 compares kilobytes.
        long mem = Runtime.getRuntime().totalMemory() / 1024L;
        if (mem < 1000L || Platform.width == 320) {
            ChunkLoader.lowMemory = true;
            chunkThreshold = 160000;
            bufferSize *= 2;
        }
    }

    /**
     * 数据存储
     */
    private byte[] buffer = new byte[bufferSize];
    private MusicPlayerScreen listener;
    /**
     * Volatile so that a write from another thread is seen by the waiting loop in run().
     */
    private volatile boolean resumed = false;
    public boolean requested = false;
    private volatile boolean cancelled = false;
    private long waitTime = 0L;
    private String url;
    HttpConnection connection;
    InputStream input;
    /**
     * Used as the hand-off decision on low-memory devices.
     */
    public boolean quick = false;
}
