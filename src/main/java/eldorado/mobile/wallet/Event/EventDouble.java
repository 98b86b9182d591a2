/*
 * Builds a timed multiplier event from JSON: start and end strings, an int multiplier, and an
 * optional enable flag that stays false when the key is absent.
 */
package eldorado.mobile.wallet.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDouble {

    public boolean enable = false;
    public String start, end;
    public int multi;

    public EventDouble(JSONObject data) {

        // A missing or mistyped key is caught here. Fields read before it keep their values and
        // the rest stay at their defaults.
        try {
            this.start = data.getString("start");
            this.end = data.getString("end");
            this.multi = data.getInt("multi");
            if (data.has("enable"))
                this.enable = data.getBoolean("enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
