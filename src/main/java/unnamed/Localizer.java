/*
 * Loads a key=value string table from the strings.txt resource on the first lookup and answers
 * every later lookup from that table. The whole resource is read into memory, decoded as UTF-8,
 * then cut at each newline. A line is kept only if it holds an '=' after at least one character
 * and does not start with '#'. Keys and values are trimmed, and the value runs to the end of the
 * line, so it may itself contain '='.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/** The string table in the resource strings.txt: lines KEY=value, # starts a comment. */
public final class Localizer {
	private static Hashtable table;

	/** The text for key, or "???" when the table lacks it. */
	public static String get(String key) {
		// The first call fills the table. If loading fails, the empty table stays, and every key
		// then gives "???".
		if (table == null) {
			table = load();
		}
		String value = (String) table.get(key);
		return value == null ? "???" : value;
	}

	private static Hashtable load() {
		Hashtable result = new Hashtable();
		try {
			// If the resource is absent, the stream is null, so the read below throws and the
			// catch leaves the table empty.
			InputStream in = Localizer.class.getResourceAsStream("/strings.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				// The trim also drops the '\r' of CRLF line endings, so "  TITLE = Home \r" gives
				// the key "TITLE" and the value "Home".
				String line = text.substring(start, end).trim();
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#")) {
					// A key that appears again replaces the earlier value.
					result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
