/*
 * Started by RequestThread before reconnecting; its constructor and run() have empty bodies.
 */
package unnamed;

final class WarmupThread extends Thread {
    WarmupThread(RequestThread owner) {
    }

    public final void run() {
    }
}
