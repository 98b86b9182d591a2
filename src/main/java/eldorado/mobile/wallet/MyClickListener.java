/*
 * A View click listener that carries a per-instance key-to-object map, so values can be passed
 * into anonymous subclasses as tags. Its default onClick does nothing, and getTag returns null for
 * a missing key.
 */
package eldorado.mobile.wallet;

import android.view.View;

import java.util.HashMap;

public abstract class MyClickListener implements View.OnClickListener {
    public HashMap<String, Object> tagMap;

    {
        tagMap = new HashMap<>(  );
    }

    @Override
    public void onClick(View v) {

    }

    public void putTag( String _key, Object _tag ){
        tagMap.put( _key, _tag );
    }

    public Object getTag( String _key ){
        return tagMap.get( _key );
    }
}
