// Stand-in for the phone book API (javax.microedition.pim, served by nothing): its exception.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
