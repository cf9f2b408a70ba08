// Stand-in for the phone book API (javax.microedition.pim, served by nothing). The phone book is
// one contact list read from a text file (system property stub.contacts, default
// stubs/contacts.txt), UTF-8, a contact a line: name;number[;number...].
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    private static final String LIST_NAME = "Contacts";
    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public String[] listPIMLists(int listType) {
        return listType == CONTACT_LIST ? new String[] {LIST_NAME} : new String[0];
    }

    public PIMList openPIMList(int listType, int mode, String name) throws PIMException {
        if (listType != CONTACT_LIST || mode != READ_ONLY || (name != null && !LIST_NAME.equals(name)))
            throw new PIMException("no such list: " + name);
        String file = System.getProperty("stub.contacts", "stubs/contacts.txt");
        Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null; )
                    if (line.trim().length() > 0 && !line.startsWith("#"))
                        contacts.addElement(new FileContact(line.split(";")));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e);
        }
        return new FileContactList(contacts);
    }

    static final class FileContactList implements ContactList {
        private Vector contacts;

        FileContactList(Vector contacts) {
            this.contacts = contacts;
        }

        public boolean isSupportedField(int field) {
            return field == Contact.FORMATTED_NAME || field == Contact.TEL;
        }

        public Enumeration items() throws PIMException {
            if (contacts == null)
                throw new PIMException("list closed");
            return contacts.elements();
        }

        public void close() throws PIMException {
            if (contacts == null)
                throw new PIMException("list closed");
            contacts = null;
        }
    }

    /** values[0] is the name, the rest are numbers; empty values count as absent. */
    static final class FileContact implements Contact {
        private final Vector names = new Vector();
        private final Vector numbers = new Vector();

        FileContact(String[] values) {
            for (int i = 0; i < values.length; i++)
                if (values[i].trim().length() > 0)
                    (i == 0 ? names : numbers).addElement(values[i].trim());
        }

        private Vector values(int field) {
            if (field == FORMATTED_NAME)
                return names;
            if (field == TEL)
                return numbers;
            throw new IllegalArgumentException("unsupported field " + field);
        }

        public int countValues(int field) {
            return values(field).size();
        }

        public String getString(int field, int index) {
            return (String) values(field).elementAt(index);
        }
    }
}
