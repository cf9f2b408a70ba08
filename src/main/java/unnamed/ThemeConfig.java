/*
 * Converts theme settings to and from a JsonObject. toStorage writes the version under vtheme and
 * the rest in a nested theme object, and fromStorage reads the same keys back. The background
 * color is stored as a decimal string and the splashes as an array of url and anchor objects.
 */
package unnamed;

public final class ThemeConfig {
	private String version = "";
	public String bgImage = "";
	private int bgColor = 0x14B5FF;
	public String tiImage = "";
	public String tiRollImage = "";
	private NamedValue[] splashes;

	public final JsonObject toStorage() {
		JsonObject root = new JsonObject();
		try {
			root.put("vtheme", version);
			JsonObject themeObj = new JsonObject();

			themeObj.put("bg_img", bgImage);
			// Stored as decimal text, which fromStorage parses with Integer.parseInt.
			themeObj.put("bg_cl_img", "" + bgColor);
			themeObj.put("ti_img", tiImage);
			themeObj.put("ti_r_de_img", tiRollImage);
			// The splash key is written only when splashes are set, and fromStorage treats it as
			// optional.
			if (splashes != null) {
				JsonArray splashArray = new JsonArray();
				for (int i = 0; i < splashes.length; i++) {
					JsonObject entry = new JsonObject();
					entry.put("url", splashes[i].text);
					entry.put("anchor", splashes[i].value);
					splashArray.put(entry);
				}
				themeObj.put("splash", splashArray);
			}

			root.put("theme", themeObj);
		} catch (JsonException ex) {
			// On failure the trace is printed and the root is returned with whatever was added
			// before the error.
			ex.printStackTrace();
		}
		return root;
	}

	public static ThemeConfig fromStorage(JsonObject storage) {
		ThemeConfig config = new ThemeConfig();
		try {

			// On a JsonException the trace is printed and a partly filled config is returned.
			if (storage.has("vtheme")) {
				config.version = storage.getString("vtheme");
			}
			// Unlike vtheme, the theme object and its four string keys are read without a presence
			// check.
			JsonObject themeObj = storage.getJsonObject("theme");
			config.bgImage = themeObj.getString("bg_img");
			// A value that is not a decimal integer throws NumberFormatException, which is not a
			// JsonException, so it leaves this method.
			config.bgColor = Integer.parseInt(themeObj.getString("bg_cl_img"));
			config.tiImage = themeObj.getString("ti_img");
			config.tiRollImage = themeObj.getString("ti_r_de_img");

			if (themeObj.has("splash")) {
				JsonArray array = themeObj.getJsonArray("splash");

				NamedValue[] splashList = new NamedValue[array.length()];

				for (int i = 0, count = splashList.length; i < count; i++) {
					JsonObject entry = array.getJsonObject(i);

					String url = entry.getString("url");
					int anchor = entry.getInt("anchor");
					splashList[i] = new NamedValue(url, anchor);
				}
				config.splashes = splashList;
			}
		} catch (JsonException ex) {
			ex.printStackTrace();
		}
		return config;
	}
}
