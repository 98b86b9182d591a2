/*
 * A dialog button listener with its own tag map. Callers store objects with putTag and read them
 * back in an overridden onClick, and the default onClick does nothing.
 */
package eldorado.mobile.wallet;

import android.content.DialogInterface;

import java.util.HashMap;

public abstract class MyDialogListener implements DialogInterface.OnClickListener {
    public HashMap<String, Object> tagMap;

    {
        tagMap = new HashMap<>(  );
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public void putTag( String _key, Object _tag ){
        tagMap.put( _key, _tag );
    }

    public Object getTag( String _key ){
        return tagMap.get( _key );
    }
}
