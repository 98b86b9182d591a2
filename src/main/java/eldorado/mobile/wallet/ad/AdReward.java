/*
 * Holds a reward value and its probability points, read from positions 0 and 1 of a JSON array.
 * Both elements must be integers for the casts.
 */
package eldorado.mobile.wallet.ad;

import org.json.JSONArray;
import org.json.JSONException;

public class AdReward {

    public int rewardVal, probPoint, probStart, probEnd;

    public AdReward(JSONArray data) {
        try {
            this.rewardVal = (int) data.get(0);
            this.probPoint = (int) data.get(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
