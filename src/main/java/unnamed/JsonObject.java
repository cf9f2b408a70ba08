/*
 * Wraps an org.json object behind a checked JsonException: parsing, typed reads and writes turn
 * org.json's failures, or a missing value, into JsonException. Objects and arrays read from it
 * come back as wrappers around the same org.json values, not copies.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object; parsing is handed to org.json. */
public final class JsonObject {
	final JSONObject value;

	public JsonObject() {
		this(new JSONObject());
	}

	public JsonObject(String text) throws JsonException {
		try {
			value = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	JsonObject(JSONObject value) {
		this.value = value;
	}

	private Object require(String key) throws JsonException {
		// opt returns null for a missing key, which is turned into JsonException.
		Object o = value.opt(key);
		if (o == null) {
			throw new JsonException("No value for " + key);
		}
		return o;
	}

	public boolean has(String key) {
		return value.has(key);
	}

	public boolean isNull(String key) {
		return value.isNull(key);
	}

	public String getString(String key) throws JsonException {
		// Any value is turned into text, e.g. the number 5 gives "5".
		return require(key).toString();
	}

	public int getInt(String key) throws JsonException {
		try {
			return value.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public boolean getBoolean(String key) throws JsonException {
		try {
			return value.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public JsonObject getObject(String key) throws JsonException {
		Object o = require(key);
		// A present key of another type fails with its own message.
		if (!(o instanceof JSONObject)) {
			throw new JsonException(key + " is not an object");
		}
		return new JsonObject((JSONObject) o);
	}

	public JsonObject getJsonObject(String key) throws JsonException {
		return getObject(key);
	}

	public JsonArray getArray(String key) throws JsonException {
		Object o = require(key);
		if (!(o instanceof org.json.JSONArray)) {
			throw new JsonException(key + " is not an array");
		}
		return new JsonArray((org.json.JSONArray) o);
	}

	public JsonArray getJsonArray(String key) throws JsonException {
		return getArray(key);
	}

	public JsonObject put(String key, Object v) throws JsonException {
		try {
			// Wrappers are unwrapped first, so nested values stay plain org.json.
			value.put(key, JsonArray.unwrap(v));
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
		return this;
	}

	public JsonObject putObject(String key, JsonObject v) throws JsonException {
		return put(key, v);
	}

	public JsonObject putString(String key, String v) throws JsonException {
		return put(key, v);
	}

	public String toString() {
		return value.toString();
	}
}
