/*
 * Parses a decoded JSON reply into public fields: a status block with its numeric code, an ads
 * block used only when there is no "status" key, and a screen block. The screen's item array comes
 * from the frame's "item" key or, failing that, from its "frame" key. The screen is read only when
 * the code is 0 or its text begins with 5, e.g. "503". A JsonException stops parsing at the point
 * where it occurred and leaves the remaining fields at their defaults.
 */
package unnamed;

public final class ApiResponse {
    public ApiResponse (final JsonObject raw) {
        try {
            if (raw.has("status")) {
                JsonObject status = raw.getObject("status");
                statusCode = status.getString("code").trim();
                code = Integer.parseInt(statusCode);
                this.status = new ResponseItem(status);
            }
            if ((status == null) && (!raw.isNull("ads"))) {
                JsonObject ads = raw.getObject("ads");
                if (ads != null) {
                    this.ads = new ResponseItem(ads);
                }
            }
            if (((code == 0) || (statusCode.startsWith("5"))) && (raw.has("screen"))) {
                screen = raw.getObject("screen");
                if (screen.has("type")) {
                    type = screen.getString("type");
                }
                if (screen.has("frame")) {
                    frame = screen.getObject("frame");
                    if (frame.has("item")) {
                        item = frame.getArray("item");
                    } else if (frame.has("frame")) {
                        item = frame.getArray("frame");
                    }
                }
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }
    public String statusCode = "";
    public int code = -1;
    public ResponseItem status;
    public ResponseItem ads;
    public JsonObject screen;
    public String type;
    public JsonArray item;
    public JsonObject frame;
}
