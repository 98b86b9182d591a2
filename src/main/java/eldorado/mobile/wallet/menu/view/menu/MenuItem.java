/*
 * Builds one menu row as a View holding a main text, a gray left-aligned subtitle below it, a
 * one-pixel divider along the bottom and a rounded focus highlight. The constructor calls init,
 * which sizes each child from the row's own virtual size and adds it. The setters then forward
 * text, color and alignment to the main TextView or to the subtitle.
 */
package eldorado.mobile.wallet.menu.view.menu;

import android.graphics.Color;
import android.graphics.Paint;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.RoundRectView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class MenuItem extends View {

	public RoundRectView focusBase;
	public TextView textView, tvSub;
	public RectView line;
	
	@Override
	public boolean draw(float[] matrix08)
	{
		// Returns false when the base view declines to draw, otherwise true.
		if(super.draw(matrix08) == false)
			return false;
		
		return true;
	}
	
	public MenuItem(float x, float y, int w, int h, MainController mainController)
	{
		super(-1, x, y, w, h, mainController);
		init();
	}
	
	public void init()
	{
		final float mx = 30;
		final float my = 20;
		
		// With vertical margins of 20, the main text gets three fifths of the height left after
		// both margins. For a 120-high row that is (120-40)*3/5 = 48, and the subtitle gets
		// 120-48-40 = 32.
		int texVHeight = (int) ( (virtualHeight - my*2) *3/5 );
		int textVHeightSub = virtualHeight - texVHeight - (int) (my*2);

		textView = new TextView(mx, my, virtualWidth, texVHeight, mainController);
		addView(textView);
		
		// The subtitle starts at textView.virtualBottom, so textView has to be created first.
		tvSub = new TextView(mx, textView.virtualBottom, virtualWidth, textVHeightSub, mainController);
		tvSub.setAlign(Paint.Align.LEFT);
		tvSub.setTextColor(Color.GRAY);
		addView(tvSub);
		

		// The divider sits on the row's last pixel row, starts at mx and is 2*mx narrower than the
		// row, so it is inset by mx at both ends.
		line = new RectView(mx, virtualHeight-1, (int)(virtualWidth-(mx*2)), 1, mainController);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, and the
		// catch then falls back to black.
		try
		{
			int color = Color.parseColor("#C0C0C0");
			line.setColor(color);	
		}
		catch(IllegalArgumentException ex)
		{
			line.setColor(Color.BLACK);
		}
		addView(line);
		
		// The rounded rectangle covers the whole row. Only its texture handle is handed to
		// setFocusBase; it is not added as a child.
		focusBase	= new RoundRectView(0, 0, virtualWidth, virtualHeight, mainController);
		focusBase.setRound(12);
		focusBase.setColor("#CCCCCC");
		setFocusBase(focusBase.imgHandle);
		

		
		// The touch-down action does nothing beyond Act's own run.
		setOnTouchDown(new Act()
		{
			@Override
			public void run() {
				super.run();
			}
		});
		
	}
	
	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}
	
	public void setTextColor(String strColor)
	{
		textView.setTextColor(strColor);
	}
	
	public void setText(int stringId, int fontSizeP)
	{
		textView.setText(stringId, fontSizeP);
	}
	
	public void setSubText(int stringId, int fontSizeP)
	{
		tvSub.setText(stringId, fontSizeP);
	}
	
	public void setAlign(Paint.Align align)
	{
		textView.setAlign(align);
	}
}
