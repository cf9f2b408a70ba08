/*
 * Writes a two-line contacts file into a temporary folder, names it in the stub.contacts property
 * and checks that PimContactReader lists one phone book, reads every number from it in file order,
 * a contact's second number included, and keeps one name per contact in contactNames. The property
 * is cleared after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PimContactReader reads names and numbers from the stood-in phone book (a contacts file). */
public class PimContactReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProperty() {
        System.clearProperty("stub.contacts");
    }

    @Test
    public void readsNamesAndNumbersOfTheContactsFile() throws IOException {
        File contacts = folder.newFile("contacts.txt");
        // Each line is a name followed by numbers, all split by semicolons: three numbers, but
        // only two names.
        Files.write(contacts.toPath(), Arrays.asList("Phạm Thu Hà;0911000111", "Đỗ Quang;0933000222;+84944000333"), StandardCharsets.UTF_8);
        System.setProperty("stub.contacts", contacts.getPath());
        PimContactReader reader = new PimContactReader();
        Vector lists = reader.listPimLists();
        assertEquals(1, lists.size());
        Vector numbers = reader.readContacts((String) lists.elementAt(0));
        assertEquals(Arrays.asList("0911000111", "0933000222", "+84944000333"), numbers);
        assertEquals(Arrays.asList("Phạm Thu Hà", "Đỗ Quang"), reader.contactNames);
    }
}
