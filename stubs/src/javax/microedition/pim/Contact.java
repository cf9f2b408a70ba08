// Stand-in for the phone book API (javax.microedition.pim, served by nothing): a contact.
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int TEL = 115;
}
