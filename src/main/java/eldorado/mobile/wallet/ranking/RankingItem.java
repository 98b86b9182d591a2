/*
 * Draws one ranking row as a view: a flag, then the rank, the record time and the name. Each text
 * sits at the right edge of the one before it. The player's own row turns yellow, and destroy
 * releases the three text children after the base view.
 */
package eldorado.mobile.wallet.ranking;

import android.graphics.Color;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.utility.DateHandler;

public class RankingItem extends View {

	public Ranking ranking;
	public DateHandler dateHandler;
	public TextView tvId;
	public TextView tvRank;
	public TextView tvRecord;
	public View vCountry;
	public RankingItem(int handle, float dx, float dy, int virtualWidth,
			int virtualHeight, MainController mainController) {
		super(handle, dx, dy, virtualWidth, virtualHeight, mainController);
		dateHandler = mainController.dateHandler;
	}
	
	public void setRanking(Ranking ranking, int padding, int paddingLeft){
		this.ranking = ranking;	
		float x = 10;
		// The flag is 30 high and centred on y, which is half the height plus 10. For example, a
		// height of 80 gives y 50 and a flag top of 35.
		float y = virtualHeight/2+x;		
		final int W = virtualWidth/3;
		vCountry = new View(-1, x, y - 15 , 43, 30, mainController);
		this.addView(vCountry);
		// 국가 코드에 해당하는 국기 텍스처가 로드되어 있을 때만 설정
		if(ranking.country != null && !ranking.country.isEmpty()){
			String country = ranking.country+".jpg";
			if(TextureManager.handleMap.containsKey(country)){
				int handle = TextureManager.handleMap.get(country);
				vCountry.setHandle(handle);
			}
		}
		// The row width is split into three parts of W. The rank column loses the padding and the
		// 43-wide flag, the record column gains twice the padding, and the name column takes the
		// rest. For width 600, padding 10 and paddingLeft 5, W is 200 and the widths are 142, 220
		// and 195; with the flag that totals 600.
		int l = W - padding - paddingLeft - 43;
		tvRank = new TextView(vCountry.virtualRight, 10, l, virtualHeight, mainController);
		tvRank.setTextColor("#f0f0f0");
		tvRank.setText(ranking.rank+"", 28);
		addView(tvRank);
		
		tvRecord = new TextView(tvRank.virtualRight, 10, W + padding *2  , virtualHeight, mainController);
		tvRecord.setTextColor("#f0f0f0");
		String record = dateHandler.toRankingTime(ranking.record, mainController.activity);
		tvRecord.setText(record, 28);
		addView(tvRecord);		

		int r = W - padding + paddingLeft;
		tvId = new TextView(tvRecord.virtualRight, 10, r, virtualHeight, mainController);
		tvId.setTextColor("#f0f0f0");
		// Falls back to the id when no name was sent or the name is still the default.
		if(ranking.name != null && !ranking.name.equals(Define.defaultName)){
			tvId.setText(ranking.name, 28);
		}else{
			tvId.setText(ranking.id, 28);
		}
		addView(tvId);	
		
		if(ranking.myRank){
			tvRank.setTextColor(Color.YELLOW);
			tvRecord.setTextColor(Color.YELLOW);
			tvId.setTextColor(Color.YELLOW);
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if(tvId != null)
			tvId.destroy();
		if(tvRank != null)
			tvRank.destroy();
		if(tvRecord != null)
			tvRecord.destroy();
	}

}
