/*
 * Shows a two-line ranking box, with the title above the record and each line taking half the box
 * height. setRanking parses a server string of the form rank:maxRecord. It then compares the
 * user's stored eggRecord with maxRecord and switches the texts, colours and background between
 * two styles.
 */
package eldorado.mobile.wallet.menu.egg;

import android.content.res.Resources;
import android.graphics.Color;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class MyRanking extends RectView {
	public TextView tvTitle;
	public TextView tvRecord;
	public Resources resources;

	public MyRanking(float x, float y, int width, int height,
			MainController mainController) {
		super(x, y, width, height, mainController);
		int viewHeight = height / 2;
		tvTitle = new TextView(0, 0, width, viewHeight, mainController);
		addView(tvTitle);

		tvRecord = new TextView(0, tvTitle.virtualBottom, width, viewHeight, mainController);
		addView(tvRecord);
		resources = mainController.resources;
	}
	public void setRanking(String strRanking){
		// For example, "12:5400" gives rank 12 and maxRecord 5400; the shown record text is
		// formatted from userInfo.eggRecord, not taken from this string.
		String[] rankingInfo = strRanking.split(":");
		String myRecord = mainController.dateHandler.toRankingTime
				(mainController.serverController.userInfo.eggRecord, mainController.activity);		// 기록 시간
		if(rankingInfo.length == 0)
			return;
		int rank = Integer.valueOf(rankingInfo[0]);						// 내 순위
		long maxRecord = Long.valueOf(rankingInfo[1]);
		// With maxRecord 5400, an eggRecord of 6000 takes this black-on-beige branch. An eggRecord
		// of 5000, or any record when maxRecord is 0, takes the white-on-red branch, which also
		// shows the rank.
		if(mainController.serverController.userInfo.eggRecord>maxRecord
				&& maxRecord!=0){
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setText(R.string.str_ranking_my, 25);
			tvRecord.setTextColor(Color.BLACK);
			tvRecord.setText(myRecord, 25);
			setColor("#c5bfaa");
		}else{
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setText(R.string.str_ranking_new, 25);
			String strInfo = resources.getString(R.string.str_ranking_rank)+" "
					+rank+resources.getString(R.string.str_ranking_post)+"    "+myRecord;
			tvRecord.setTextColor(Color.WHITE);
			tvRecord.setText(strInfo, Define.isVN()?23:25);
			setColor("#d00300");
		}
	}
}
