/*
 * Takes a byte array and a string, neither of which the constructor stores.
 */
package unnamed;

public final class DataBuffer {
    public DataBuffer(final byte[] original, final String s) {
    }
}
