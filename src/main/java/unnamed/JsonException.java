package unnamed;

/** A JSON text that does not parse, or a key or index that holds no value of the asked type. */
public final class JsonException extends Exception {
	public JsonException(String message) {
		super(message);
	}
}
