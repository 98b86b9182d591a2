/*
 * An act that fires once after a delay. setDelay records a deadline and arms it; each update call
 * compares the clock against that deadline and, when due, hands this act to the menu controller's
 * event queue and then disarms.
 */
package eldorado.mobile.wallet;

import eldorado.mobile.wallet.menu.Menu;

public abstract class DelayAct
  extends Act
{
  public Boolean finish = false;
  public Menu menu;
  public Boolean start = false;
  long startTime;
  long endTime;
  
  public DelayAct(Menu menu)
  {
    this.menu = menu;
  }
  
  public void setDelay(long delay)
  {
    this.startTime = System.currentTimeMillis();
    this.endTime = (this.startTime + delay);
    this.start = true;
  }
  
  public void update()
  {
    if (this.start)
    {
      long now = System.currentTimeMillis();
      // Because of <= 0, a zero delay fires on the first update.
      if (this.endTime - now <= 0L)
      {
        this.menu.menuController.addEvent(this);
        this.start = false;
        this.finish = true;
      }
    }
  }
}
