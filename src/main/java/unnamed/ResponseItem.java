/*
 * Copies fields from one JSON block of a server reply: message, image and time-out, plus url and
 * type from a nested action object. When the action has a "theme" key, the whole action object is
 * kept as theme. Absent keys leave the defaults, and a JsonException ends parsing at that point.
 */
package unnamed;

public final class ResponseItem {

    public ResponseItem(final JsonObject source) {
        try {
            this.source = source;
            if (source.has("message")) {
                this.message = source.getString("message");
            }
            if (!source.isNull("action")) {
                final JsonObject action = source.getObject("action");
                if (action.has("url")) {
                    this.actionUrl = action.getString("url");
                }
                if (action.has("type")) {
                    this.actionType = action.getString("type");
                }
                if (action.has("theme")) {
                    this.theme = action;
                }
            }
            if (source.has("img")) {
                this.image = source.getString("img");
            }
            if (source.has("time_out")) {
                this.timeOut = source.getInt("time_out");
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public JsonObject source;
    public String actionType = "";
    public String actionUrl = "";
    public String message = "";
    public JsonObject theme = null;
    /**
     * Stays -1 when the block has no "time_out" key.
     */
    public int timeOut = -1;
    public String image;
}
