/*
 * A Runnable that carries a private tag map, so values are put in before handler.post and read
 * back with getTag inside run().
 */
package eldorado.mobile.wallet;

import java.util.HashMap;

public abstract class MyRunnable implements Runnable {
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
