/*
 * One weighted outcome, read from a JSON array's first two entries; probStart and probEnd are not
 * filled by this constructor.
 */
package eldorado.mobile.wallet.data;

import org.json.JSONArray;
import org.json.JSONException;

public class ProbEntity
{
    public int        val;   // 값
    public int        prob;  // 확률
    public int      probStart;
    public int      probEnd;

    public ProbEntity(JSONArray json)
    {
        try
        {
            // Casts directly to Integer, so a non-integer entry throws ClassCastException, which
            // the catch does not handle.
            val = (Integer)json.get(0);
            prob = (Integer)json.get(1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
