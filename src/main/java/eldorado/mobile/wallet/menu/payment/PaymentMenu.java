/*
 * Builds the in-app purchase screen: a description box on top, a two-column grid with one tile per
 * entry in Define.inAppList, and a VAT note under the grid on KR builds. init sets up the action
 * bar, textures and description, then checks the double event, and only then creates the tiles.
 * That order matters because the grid's top is taken from tbDes.virtualBottom and each tile's
 * double badge reads isDouble. Tapping a tile starts a purchase through the billing helper when
 * the main menu allows it, and back returns to the main menu.
 */
package eldorado.mobile.wallet.menu.payment;

import android.graphics.Color;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.view.GridView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.payment.PaymentDesign;

import java.util.ArrayList;

public class PaymentMenu extends Menu
{
	TextView tvVat;
	public GridView gridView;
	boolean isDouble;
	
	public ArrayList<View> paymentViews;

	public TextBox tbDes;
	
	public PaymentMenu(final MainController base)
	{
		super(base);
		dirName = "payment";
	}

	public void init(MenuParam param)
	{
		super.init(param);

		setBaseColor(255, 255, 255);
		setActionBar();
		loadTextures();
		createDes();
		checkDoubleEvent();
		
		createPaymentItems();

		if(Define.isKR())
		{
			tvVat = new TextView(0, gridView.virtualBottom, 720, 50, mainController);
			tvVat.setText(R.string.str_payment_vat, 30);
			tvVat.setTextColor("#353535");
			addDraw(tvVat);
		}
	}
	
	/**
	 * isDouble is reset first, so a failed server-time request leaves every badge hidden. The
	 * event flag is only fetched when the time reply has at least four fields; otherwise a network
	 * error is shown instead.
	 */
	public void checkDoubleEvent()
	{
		isDouble = false;
		String[] strTime = serverController.requestServerTime();
		if(strTime != null && strTime.length >= 4)
		{
			isDouble = serverController.getEventPayment();
		}
		else 
		{
			serverController.showNetworkError(false);
		}
	}
	
	public void setActionBar()
	{
		setTitle(R.string.str_action_title_03);
		actionBar.btnExit.setVisible(false);
		actionBar.btnMenu.setVisible(false);
		actionBar.btnPrev.setVisible(true);
		actionBar.hideRankingEvent();
		actionBar.hideNoti();
	}
	
	public void createDes()
	{
		tbDes = new TextBox(0, 0, 98, 720, 177, mainController);
		tbDes.setText(R.string.payment_title, 30);
		tbDes.setBgColor(Color.parseColor("#fff1d5"));
		tbDes.setTextColor("#353535");
		addDraw(tbDes);
	}
	
	public void createPaymentItems()
	{
		float paddingTop = tbDes.virtualBottom;
		
		int motherCount = Define.inAppList.size();
		// Rounds half the item count up, so 5 items give 5 / 2 + 1 = 3 rows and 4 items give 2
		// rows.
		int rowCount = (motherCount % 2 == 0)?(motherCount / 2):(int) (motherCount / 2 + 1);
		gridView = new GridView(0, paddingTop, 720, 720, mainController);
		
		gridView.init(rowCount, 2, 2);
		paymentViews = new ArrayList<View>();
		
		for(int i = 0; i < motherCount; i++)
		{
			final PaymentDesign pd = Define.inAppList.get(i);
			// Each tile is a square whose side is virtualCenterX, half the virtual width. It is
			// created at 0,0, and the full tile list is handed to the grid after the loop.
			PaymentView pi = new PaymentView(0, 0, (int) Define.virtualCenterX, (int) Define.virtualCenterX, mainController);
			pi.setDesign(pd);
			
			pi.imgDouble.setVisible(isDouble);
			
			Act nAct = new Act()
			{
				@Override
				public void run()
				{
					super.run();
					if (PaymentMenu.this.menuController.mainMenu.enableCreateCoupon())
					{
						// The design is read back from the tag put on this Act just below, so
						// putTag has to run before the tile can be tapped.
						PaymentDesign paymentDesign = (PaymentDesign) getTag("paymentDesign");
						PaymentMenu.this.mainController.iabHelper.buyItem(paymentDesign);
					}
				}
			};
			nAct.putTag("paymentDesign", pd);
			pi.setAct(nAct);
			addTouch(pi);
			paymentViews.add(pi);
		}
		
		gridView.setItems(paymentViews);
		addDraw(gridView);
	}

	public void update()
	{

	}

	public void draw(float[] MVP)
	{
		super.draw(MVP);

	}

	public void loadTextures()
	{
		super.loadTextures();
	}

	public View onTouch(TouchEvent event)
	{
		return super.onTouch(event);
	}

	public void destroy()
	{
		super.destroy();
	}

	@Override
	public boolean onBack()
	{
		boolean isPrev = super.onBack();

		if (isPrev)
		{
			// The switch to the main menu happens only when the base class reports that back was
			// taken.
			menuController.startMenu(thisMenu, menuController.mainMenu, null);
		}

		return isPrev;
	}
}
