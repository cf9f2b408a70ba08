// Stand-in for the phone book API (javax.microedition.pim, served by nothing): a contact list.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
