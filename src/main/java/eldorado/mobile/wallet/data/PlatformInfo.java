/*
 * Holds one platform's settings read by position from a JSON array (name, database URL, database
 * name, title, English title), plus a user name set afterward.
 */
package eldorado.mobile.wallet.data;

import org.json.JSONArray;
import org.json.JSONException;

public class PlatformInfo
{
    public String		pName;     // 플랫폼 이름
    public	String		dbUrl;
    public	String		dbName;
    public	String		title;
    public	String		titleEN;
    /**
     * Starts empty rather than null until setUserName is called.
     */
    public  String      userName = "";

    public PlatformInfo(JSONArray json)
    {
        // If any get fails, the stack trace is printed and that field and all later ones stay
        // null.
        try
        {
            pName = json.get(0).toString();
            dbUrl = json.get(1).toString();
            dbName = json.get(2).toString();
            title = json.get(3).toString();
            titleEN = json.get(4).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
