package eldorado.mobile.wallet;

import eldorado.mobile.wallet.menu.view.View;

import java.util.HashMap;

/**
 * Base for deferred actions: it holds an optional view, an x/y position and a string-keyed tag
 * map. run does nothing until a subclass overrides it.
 */
public abstract class Act
{
  public View view;
  public float x;
  public float y;
  public HashMap<String, Object> tagMap = new HashMap<>();
  
  public Act() {}
  
  public Object getTag(String key)
  {
    return this.tagMap.get(key);
  }
  
  public View getView()
  {
    return this.view;
  }
  
  public void putTag(String key, Object data)
  {
    this.tagMap.put(key, data);
  }
  
  public void run() {}
  
  public void setView(View view)
  {
    this.view = view;
  }
}
