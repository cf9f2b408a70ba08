/*
 * Shares one instance holding three DataBuffer objects, created once, which next() returns in
 * rotation.
 */
package unnamed;

public final class BufferPool {

    private BufferPool() {
        buffers = new DataBuffer[3];
        index = 0;
        for (int i = 0; i < 3; i++) {
            buffers[i] = new DataBuffer(null, "");
        }
    }
    public final DataBuffer next() {
        // The index is incremented before use, so successive calls give buffers 1, 2, 0, 1.
        index++;
        if (index >= 3) {
            index = 0;
        }
        return buffers[index];
    }
    public static BufferPool instance = new BufferPool();
    private DataBuffer[] buffers;
    private int index;
}
