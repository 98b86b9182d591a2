/*
 * Callback base for the start and end of an animation, with a string-keyed tag map so that a
 * listener can carry objects, such as an animation to restart.
 */
package eldorado.mobile.wallet.animation;

import java.util.HashMap;

public abstract class AniListener {
    public HashMap<String, Object> tagMap = new HashMap<String, Object>();

    public void putTag(String key, Object data) {
        tagMap.put(key, data);
    }

    public Object getTag(String key) {
        return tagMap.get(key);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }
}
