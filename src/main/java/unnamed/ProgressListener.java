/*
 * Receives a request stage code together with a total and a current count.
 */
package unnamed;

public interface ProgressListener {
    static final int SEND_UPLOAD = 2;
    static final int SUCCESS = 3;
    static final int SEND_ERROR = 4;
    void onProgress(int stage, int total, int current);
}
