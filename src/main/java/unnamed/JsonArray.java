/*
 * Wraps an org.json array, handing out elements as JsonObject wrappers and storing wrappers back
 * as their raw values.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON array of objects; parsing is handed to org.json. */
public final class JsonArray {
	final JSONArray value;

	public JsonArray() {
		this(new JSONArray());
	}

	JsonArray(JSONArray value) {
		this.value = value;
	}

	static Object unwrap(Object v) {
		// Unwrapping keeps only org.json values inside the array, not wrappers.
		if (v instanceof JsonObject) {
			return ((JsonObject) v).value;
		}
		if (v instanceof JsonArray) {
			return ((JsonArray) v).value;
		}
		return v;
	}

	public JsonObject get(int index) throws JsonException {
		Object o = value.opt(index);
		// An index out of range gives null from opt, so it throws here like a non-object.
		if (!(o instanceof JSONObject)) {
			throw new JsonException("No object at " + index);
		}
		return new JsonObject((JSONObject) o);
	}

	public JsonObject getObject(int index) throws JsonException {
		return get(index);
	}

	public JsonObject getJsonObject(int index) throws JsonException {
		return get(index);
	}

	public int size() {
		return value.length();
	}

	public int length() {
		return value.length();
	}

	public JsonArray put(Object v) {
		value.put(unwrap(v));
		return this;
	}

	public String toString() {
		return value.toString();
	}
}
