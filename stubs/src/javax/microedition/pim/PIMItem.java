// Stand-in for the phone book API (javax.microedition.pim, served by nothing): an entry.
package javax.microedition.pim;

public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);
}
