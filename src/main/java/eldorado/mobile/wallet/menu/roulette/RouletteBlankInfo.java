/*
 * Holds the blank-streak settings parsed from a JSON object. It reads the streak limit from
 * "blankLimit" and copies the "randList" integers in order; a missing key throws JSONException to
 * the caller.
 */
package eldorado.mobile.wallet.menu.roulette;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouletteBlankInfo {
    public int blankLimit;
    public ArrayList<Integer> randList;

    public RouletteBlankInfo(final JSONObject blankJObj) throws JSONException {
        blankLimit = blankJObj.getInt("blankLimit");

        randList = new ArrayList<>();
        JSONArray arr = blankJObj.getJSONArray("randList");
        for (int i = 0; i < arr.length(); ++i) {
            randList.add(arr.getInt(i));
        }
    }
}
