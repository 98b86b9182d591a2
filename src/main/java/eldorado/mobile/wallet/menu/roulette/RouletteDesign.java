/*
 * Parses one roulette configuration from a server JSON object into public fields and a list of
 * wheel segments, each built by the inner RouletteItem. JSON errors are printed and swallowed
 * rather than thrown. A missing key therefore leaves that field, and every later field in the same
 * try block, at its default value. RouletteView reads itemList to pick rewards and the event flag
 * to choose the board texture.
 */
package eldorado.mobile.wallet.menu.roulette;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouletteDesign {
    public static final int PAY_TYPE_FREE = 0;
    public static final int PAY_TYPE_RUBY = 1;
    public static final int PAY_TYPE_GOLD = 2;

    public int idx;
    public String title;
    public ArrayList<RouletteItem> itemList;
    public long needGold;
    public long needRuby;
    public long delay;
    public String payTypeStr;
    /**
     * Stays 0, the same as PAY_TYPE_FREE, when payTypeStr is none of the three recognised strings.
     */
    public int payType;
    public boolean event;

    /**
     * One wheel segment: its angle range from startDegree to endDegree, its ruby, gold and ticket
     * payout, and the weight prob that RouletteView multiplies by 10 to size its draw bucket.
     */
    public class RouletteItem{
        public int startDegree;
        public int endDegree;
        public long ruby;
        public long gold;
        public int ticket;
        public String title;
        public double prob;

        public RouletteItem(final JSONObject item){
            try {
                startDegree = item.getInt("start");
                endDegree = item.getInt("end");
                ruby = item.getLong("ruby");
                gold = item.getLong("gold");
                ticket = item.getInt("ticket");
                title = item.getString("title");
                prob = item.getDouble("prob");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public RouletteDesign(final JSONObject object){
        JSONArray jItems = null;
        try {
            idx = object.getInt("idx");
            title = object.getString("title");
            needGold = object.getLong("gold");
            needRuby = object.getLong("ruby");
            jItems = object.getJSONArray("items");
            delay = object.getLong("delay");
            payTypeStr = object.getString("payType");

            if(payTypeStr.equals("free")){
                payType = PAY_TYPE_FREE;
            }else if (payTypeStr.equals("gold")) {
                payType = PAY_TYPE_GOLD;
            } else if (payTypeStr.equals("ruby")) {
                payType = PAY_TYPE_RUBY;
            }

            event = object.getBoolean("event");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        itemList = new ArrayList<>();

        // RouletteItem catches its own errors, so a segment with a missing key is still added
        // here, with that key and the keys after it left at their defaults.
        for(int i=0; i<jItems.length(); ++i){
            try {
                RouletteItem item = new RouletteItem((JSONObject) jItems.get(i));
                itemList.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
