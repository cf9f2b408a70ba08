/*
 * Closes a ChunkLoader's HTTP input stream and then its connection, clearing each field. A failure
 * closing either one is printed and does not stop the other.
 */
package unnamed;

/**
 * 辅助线程，停止下载
 */
final class StreamCloser extends Thread {
    private ChunkLoader owner;

    StreamCloser(ChunkLoader owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (owner.input != null) {
                owner.input.close();
                owner.input = null;
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        try {
            // Returns early when no connection was opened.
            if (owner.connection == null) {
                return;
            }
            owner.connection.close();
            owner.connection = null;
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
}
