// Stand-in for the phone book API (javax.microedition.pim, served by nothing): an open list.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    boolean isSupportedField(int field);

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
