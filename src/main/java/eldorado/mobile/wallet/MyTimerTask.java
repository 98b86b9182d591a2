/*
 * A TimerTask with a per-instance tag map, so values can be put in before scheduling and read back
 * in an overridden run(). The default run does nothing.
 */
package eldorado.mobile.wallet;

import java.util.HashMap;
import java.util.TimerTask;

public abstract class MyTimerTask extends TimerTask {
    public HashMap<String, Object> tagMap;

    {
        tagMap = new HashMap<>(  );
    }

    @Override
    public void run() {

    }

    public void putTag( String _key, Object _tag ){
        tagMap.put( _key, _tag );
    }

    public Object getTag( String _key ){
        return tagMap.get( _key );
    }
}
