/*
 * One egg, stored as six colon-separated fields (id, type, val, level, crack time, touch count).
 * toString writes that format and the String constructor reads it back. The crack time is either
 * taken as is or rebased onto the current server timestamp, with Define.initTimestamp used while
 * the server timestamp is still 0. Two eggs are equal when their ids match.
 */
package eldorado.mobile.wallet.egg;

import android.util.Log;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.menu.egg.EggView;
import eldorado.mobile.wallet.server.ServerTimer;
import eldorado.mobile.wallet.user.UserInfo;

import java.io.Serializable;

public class Egg implements Serializable // 식별코드, type, 깨짐값, 레벨, 깨질시간, 터치횟수
{
    public static final String TAG = "EGG";

    public String       type;
    public String       id;
    public int          val;
    public int          level;
    public long         crackTime = 0;
    public int          touchCnt;
    public EggView      eggView;
    public boolean      enable = false;

    public Egg(String str)
    {
        String[] values = str.split(":");
        id = values[0];
        type = values[1];
        val = Integer.valueOf(values[2]);
        level = Integer.valueOf(values[3]);
        parseCrackTime(Long.valueOf(values[4]));
        touchCnt = Integer.valueOf(values[5]);
        setEnable(true);
    }

    /**
     * Builds a new egg at level 0 with crack time -1 and no touches; its id comes from the user's
     * running egg count.
     */
    public Egg( UserInfo userInfo, String type, int val)
    {
        createID( userInfo );
        this.type = type;
        this.val = val;
        this.level = 0;
        setCrackTime(-1);
        this.touchCnt = 0;
        setEnable(true);
    }

    public void setCrackTime( long crackTime )
    {
        this.crackTime = crackTime;
    }

    public void initCrackTime()
    {
        if( ServerTimer.timestamp == 0 )
        {
            setCrackTime( Define.initTimestamp + Define.eggCrackTime);
        }
        else
        {
            setCrackTime(ServerTimer.timestamp + Define.eggCrackTime);
        }

    }

    public void parseCrackTime(long crackTime)
    {
        long timestamp = 0;
        if( ServerTimer.timestamp == 0 )
        {
            timestamp = Define.initTimestamp;
        }
        else
        {
            timestamp = ServerTimer.timestamp;
        }


        // A value with exactly 13 decimal digits is kept unchanged; any other value is treated as
        // a remaining span and added to the current timestamp.
        int length = ("" + crackTime).length();

        if( length == 13)
            setCrackTime(crackTime);
        else
        {
            // If eggCrackTime were 100, a stored 250 gives base 150 and rest 50, so the result is
            // timestamp + 50; a stored 200 gives rest 0 and a full timestamp + 100; a stored 80
            // gives base -20 and timestamp + 80.
            long base = crackTime - Define.eggCrackTime;
            if( base > 0 )
            {
                long rest = base % Define.eggCrackTime;
                if( rest == 0)
                    setCrackTime(timestamp + Define.eggCrackTime );
                else
                    setCrackTime(timestamp + rest);
            }
            else setCrackTime(timestamp + crackTime);
        }
    }

    public boolean readyHatch()
    {
        return level == 4;
    }

    public void setEggView(EggView eggView)
    {
        this.eggView = eggView;
    }
    public boolean possibleHatch()
    {
        return level >= Define.EGG_MAX_LEVEL;
    }

    /**
     * Level stops at 5; a call at 5 only logs an error and returns 5.
     */
    public int levelUp()
    {
        if( level < 5 )
            level++;
        else
            Log.e( TAG, "can not levelUp");

        return level;
    }

    /**
     * setEggView must have been called first, because eggView is used here without a null test.
     */
    public void setLevel(int level)
    {
        this.level = level;

        eggView.setEgg(this);
    }

    public void createID(UserInfo userInfo)
    {
        // A user id "abc" with eggTotal 7 gives "abc_E7".
        id = userInfo.id + "_E" + userInfo.eggTotal;
    }

    @Override
    public boolean equals(Object obj)
    {
        Egg egg = (Egg)    obj;
        if( id.equals(egg.id) )
            return true;
        else
            return false;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    @Override
    public String toString()
    {
        String str = "";
        str += id + ":" + type + ":" + val + ":" + level + ":" + crackTime + ":" + touchCnt;
        return str;
    }
}
