/*
 * Reads phone contacts through the JSR 75 PIM API. listPimLists gives the names of the device's
 * contact lists, and gives an empty vector when access is denied. A name from it is passed to
 * readContacts, which opens that list read-only and returns every phone number of each contact
 * that has both a formatted name and a number. As a side effect, the non-empty names of those
 * contacts are appended to contactNames.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public final class PimContactReader {
   /**
    * Only ever appended to, with at most one entry per contact, so its indices don't line up with
    * the returned numbers when a contact has several.
    */
   public Vector contactNames = new Vector();

   public final Vector listPimLists() {
      Vector lists = new Vector();

      try {
         String[] names;
         if ((names = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST)).length != 0) {
            for(int i = 0; i < names.length; ++i) {
               lists.addElement(names[i]);
            }

            return lists;
         }
      } catch (SecurityException e) {
      }

      return lists;
   }

   public final Vector readContacts(String listName) {
      Vector numbers = new Vector();
      PIMList list = null;

      try {
         list = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, listName);
         if (!list.isSupportedField(Contact.FORMATTED_NAME) || !list.isSupportedField(Contact.TEL)) {
            return numbers;
         }

         Enumeration items = list.items();

         while(items.hasMoreElements()) {
            PIMItem item = (Contact)items.nextElement();
            int numberCount = item.countValues(Contact.TEL);
            int nameCount = item.countValues(Contact.FORMATTED_NAME);
            if (numberCount > 0 && nameCount > 0) {
               String name;
               if (!(name = item.getString(Contact.FORMATTED_NAME, 0)).equals("")) {
                  this.contactNames.addElement(name);
               }

               for(int i = 0; i < numberCount; ++i) {
                  numbers.addElement(item.getString(Contact.TEL, i));
               }
            }
         }
      } catch (Exception e) {
         // On any failure the numbers gathered so far are returned.
         return numbers;
      } finally {
         if (list != null) {
            try {
               list.close();
            } catch (PIMException e) {
            }
         }

      }

      return numbers;
   }
}
