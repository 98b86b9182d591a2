/*
 * Reads an ad's name and type strings from JSON. A missing key is logged and leaves the remaining
 * field null.
 */
package eldorado.mobile.wallet.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    public String adName;
    public String type;

    public AdInfo(JSONObject data) {
        try {
            this.adName = data.getString("adName");
            this.type = data.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
