/*
 * Keeps a queue of popups shown one at a time. addPopView appends to the queue, setPop makes the
 * head of the queue current and routes touches to it, and nextPop removes and destroys the current
 * popup before showing the next one. init shows the head only when no popup is current yet.
 */
package eldorado.mobile.wallet.menu.pop;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.view.PopView;
import eldorado.mobile.wallet.menu.view.View;

import java.util.ArrayList;

public class PopMenu extends Menu
{
	public ArrayList<PopView> popList;
	
	public PopView curView;

	public PopMenu(final MainController base)
	{
		super(base);
		dirName = "pop";
		popList = new ArrayList<PopView>();
	}

	public void init(MenuParam param)
	{
		super.init(param);

		if(!popList.isEmpty() && curView == null)
		{
			setPop();
		}
	}
	
	public boolean hasPop()
	{
		return !popList.isEmpty();
	}

	/**
	 * Needs curView to be set. It returns false when the queue is empty afterwards, and in that
	 * case curView is left null.
	 */
	public boolean nextPop()
	{
		removeTouch(curView);
		popList.remove(curView);
		curView.destroy();
		curView = null;

		if(hasPop())
		{
			setPop();
			return true;
		}
		else
			return false;
	}
	
	public PopView addPopView(PopView popView)
	{
		popList.add(popView);
		
		return popView;
	}
	
	public void setPop()
	{
		curView = popList.get(0);
		setTouchList(curView);
	}

	public void update()
	{
	}

	public void draw(float[] MVP)
	{
		super.draw(MVP);
		// draw expects a current popup; curView is only set by setPop.
		curView.draw(MVP);
	}

	public void loadTextures()
	{
		super.loadTextures();
	}

	public View onTouch(TouchEvent event)
	{
		return super.onTouch(event);
	}

	@Override
	public void destroy()
	{
		super.destroy();
		// Only curView is cleared here; popList keeps its entries, so the next init shows the head
		// of the queue again.
		curView = null;
	}
}
