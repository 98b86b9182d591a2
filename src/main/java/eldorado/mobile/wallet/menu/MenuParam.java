package eldorado.mobile.wallet.menu;

import java.util.HashMap;

/**
 * Parameters handed to Menu.init. get returns null for a key that was never put.
 */
public class MenuParam {

    public HashMap<String, Object> map = new HashMap<String, Object>();

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }
}
