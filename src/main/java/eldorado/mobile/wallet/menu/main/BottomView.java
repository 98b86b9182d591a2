package eldorado.mobile.wallet.menu.main;

import android.graphics.Color;
import android.graphics.Paint;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.UtilFunc;

public class BottomView extends RectView {
	public TextView tvID;
	public TextView tvVersion;
	public TextView tvCopyRight;
	public TextView tvName;
	public RectView couponLine02;
	public float marginCopyRight = 50;
	public BottomView(float x, float y, int width, int height,
			MainController mainController) {
		super(x, y, width, height, mainController);
		float left = UtilFunc.getAlignVirtualCenterX(594);
		tvID = new TextView(left, 7, 300, 40, mainController);
		tvID.setAlign(Paint.Align.LEFT);
		tvID.setText("ID : " + mainController.serverController.userInfo.id, 20);
		addView(tvID);
		
		// Mirrors tvID: with left taken from the 594-wide centring, this 300-wide box ends at
		// virtualWidth minus left, so the right-aligned version faces the left-aligned ID.
		tvVersion = new TextView(Define.virtualWidth-left-300, 7, 300, 40, mainController);
		tvVersion.setAlign(Paint.Align.RIGHT);
		tvVersion.setText("ver " + Define.versionName, 20);
		addView(tvVersion);
		
		float lineLeft = UtilFunc.getAlignVirtualCenterX(600);
		couponLine02 = new RectView(lineLeft, 60, 600, 3, mainController);
		couponLine02.setColor(Color.parseColor("#3f3f3f"));
		addView(couponLine02);

		// With marginCopyRight at 50, this line starts at y 57.
		tvCopyRight = new TextView(0, 7+marginCopyRight, 720, 50, mainController);
		tvCopyRight.setText(R.string.main_copyright, 25);
		addView(tvCopyRight);

		tvName = new TextView(UtilFunc.getAlignVirtualCenterX(200), 7, 200, 40, mainController);
		// setName fills the label before it is added and is also the public way to refresh it,
		// prefixing the localised name label.
		setName(mainController.serverController.userInfo.name);
		tvName.setAct(new Act() {
			@Override
			public void run() {
				super.run();
				// btnName may be null, in which case the tap does nothing.
				if (menuController.actionBar.btnName != null)
					menuController.addEvent(menuController.actionBar.btnName.act);
			}
		});
		addView(tvName);
	}
	
	public void setName(String name){
		tvName.setText(resources.getString(R.string.name)+" "+name, 20);
	}

}
