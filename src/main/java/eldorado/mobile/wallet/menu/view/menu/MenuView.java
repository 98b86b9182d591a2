/*
 * Stacks child views vertically inside a rounded-rectangle container. addMenu places each new item
 * at the bottom of the previous one, records it in menuList and resizes the container to item
 * count times itemHeight. removeMenu rebuilds the whole stack from the top so no gap is left
 * behind. setVisible passes visibility on to every listed item.
 */
package eldorado.mobile.wallet.menu.view.menu;

import android.graphics.Color;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.RoundRectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

import java.util.ArrayList;

public class MenuView extends RoundRectView {

	/**
	 * Insertion order here is also the top-to-bottom stacking order.
	 */
	public ArrayList<View> menuList = new ArrayList<>();
	public MenuView thisView = this;
	public int itemHeight;
	
	public MenuView(float x, float y, int w, int h, MainController mainController) {
		super(x, y, w, h, mainController);
	}

	

	
	public void addMenu(View item, int itemHeight)
	{
		// Each call overwrites itemHeight, so the container height assumes every item has the
		// height given last. Three items at 100 give 300, whatever their own heights are.
		this.itemHeight = itemHeight;
	
		float bottom = 0;
		if(menuList.isEmpty() == false)
		{
			View last = menuList.get(menuList.size()-1);
			bottom = last.virtualBottom;
		}
		
		// Only y changes; the item keeps its own x.
		item.setVirtualPosition(item.virtualX, bottom);
		
		
		addView(item);
		menuList.add(item);
		
		int num = menuList.size();
		setVirtualSize(virtualWidth, num *itemHeight);
	}
	
	public void removeMenu(View item)
	{
		removeView(item);
		menuList.remove(item);
		
		
		// A copy is taken because menuList is cleared and then refilled by addMenu.
		ArrayList<View> tmpList = new ArrayList<>(menuList);
		
		// detach the remaining items so they can be re-laid out from the top
		for(int i=0; i<menuList.size(); i++)
			removeView(menuList.get(i));
		
		menuList.clear();
		
		
		for(int i=0; i<tmpList.size(); i++)
		{
			View tmpView = tmpList.get(i);
			addMenu(tmpView, itemHeight);
		}
	}
	
	
	
	/**
	 * Only items in this menu are affected, and only their text color changes to gray.
	 */
	public void disableBtn(TextView btn)
	{
		if(menuList.contains(btn) == false)
			return;
		
		btn.setTextColor(Color.GRAY);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		
		for(int i=0; i<menuList.size(); i++)
		{
			View v = menuList.get(i);
			v.setVisible(visible);
		}
	}
}
