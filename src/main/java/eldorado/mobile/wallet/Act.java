package eldorado.mobile.wallet;

import eldorado.mobile.wallet.menu.view.View;

import java.util.HashMap;

/**
 * Base for deferred actions. It holds a view, a position and a string-keyed tag map for extra
 * data. run() does nothing unless overridden.
 */
public abstract class Act
{
  public View view;
  public float x;
  public float y;
  public HashMap<String, Object> tagMap = new HashMap<>();
  
  public Act() {}
  
  public Object getTag(String paramString)
  {
    return this.tagMap.get(paramString);
  }
  
  public View getView()
  {
    return this.view;
  }
  
  public void putTag(String paramString, Object paramObject)
  {
    this.tagMap.put(paramString, paramObject);
  }
  
  public void run() {}
  
  public void setView(View paramView)
  {
    this.view = paramView;
  }
}
