/*
 * Shows the ranking screen: a three-column header (rank, record, ID) under the action bar, a
 * vertical scroll view of rows built from the server's ranking string, and a footer text box under
 * a bottom line. createHeader has to run before createList, because the list's top and height come
 * from lineHeader and tbBottom. parseList splits the server string on ':' into Ranking entries and
 * flags the one whose id matches the user, and createList scrolls toward that row. setRangeList
 * cuts a window of up to RANGE_RANKING entries around the user's position in a given list.
 */
package eldorado.mobile.wallet.menu.ranking;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.view.RectView;
import eldorado.mobile.wallet.menu.view.ScrollView;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextBox;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.ranking.Ranking;
import eldorado.mobile.wallet.ranking.RankingItem;
import eldorado.mobile.wallet.user.UserInfo;
import eldorado.mobile.wallet.utility.DateHandler;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

public class RankingMenu extends Menu {

	public ArrayList<Ranking> rankingList;
	
	public TextView headerRank;
	public TextView headerRecord;
	public TextView headerID;
	
	public RectView lineHeader;
	public RectView lineBottom;
	
	public static final int RANGE_RANKING = 20;
	/**
	 * Half of RANGE_RANKING, which is 10.
	 */
	public static final int RANGE_RANKING_HALF = (int) (0.5f * RANGE_RANKING);
	
	int lineWidth = 680;
	int recordMargin = 50;
	int nameWidth = 70;
	int colWidth;
	int itemWidth;
	int itemHeight;
	public ScrollView scrollView;
	public TextBox tbBottom;
	
	public DateHandler dateHandler;
	public Resources resources;
	
	public RankingMenu(final MainController base) {
		super(base);
		dirName = "ranking";
	}

	public void init(MenuParam param) {
		super.init(param);

		setBaseColor(41, 41, 41);
		setActionBar();
		
		createHeader();
		createList();
	}

	public void createHeader(){
		dateHandler = mainController.dateHandler;
		resources = mainController.resources;
		
		int headerTop = (int) actionBar.virtualBottom;
		itemWidth = (int) Define.virtualWidth;
		itemHeight = 52;
		// Column widths come from a third of the virtual width. With a width of 720, colWidth is
		// 240, so the rank column is 240 - 50 - 70 = 120, the record column is 240 + 100 = 340 and
		// the ID column is 240 - 50 + 70 = 260, which adds up to 720.
		colWidth = (int) Define.virtualWidth / 3;

		headerRank = new TextView(0, headerTop, colWidth - recordMargin - nameWidth, itemHeight, mainController);
		headerRank.setTextColor(Color.WHITE);
		headerRank.setBgColor(41, 41, 41);
		headerRank.setText(R.string.str_ranking_rank, Define.isVN()?25:30);

		
		headerRecord = new TextView(headerRank.virtualRight, headerTop, colWidth + recordMargin * 2, itemHeight, mainController);
		headerRecord.setTextColor(Color.WHITE);
		headerRecord.setBgColor(41, 41, 41);
		headerRecord.setText(R.string.str_ranking_record, 30);
		
		headerID = new TextView(headerRecord.virtualRight, headerTop, colWidth - recordMargin + nameWidth, itemHeight, mainController);
		headerID.setTextColor(Color.WHITE);
		headerID.setBgColor(41, 41, 41);
		headerID.setText(R.string.str_ranking_id, 30);
		
		lineHeader = new RectView(UtilFunc.getAlignVirtualCenterX(lineWidth), headerRank.virtualBottom, lineWidth, 3, mainController);
		lineHeader.setColor("#cccccc");
		// 하단
		
		lineBottom = new RectView(UtilFunc.getAlignVirtualCenterX(lineWidth), (Define.surfaceHeight / Define.scaleY) - itemHeight - 17, lineWidth, 3, mainController);
		lineBottom.setColor("#cccccc");
		
		// tbBottom is not added with addDraw; draw paints it separately after super.draw, so it
		// lands on top.
		tbBottom = new TextBox(Color.WHITE, 0, lineBottom.virtualBottom, 720, itemHeight + 17, mainController);
		tbBottom.setBgColor(41, 41, 41);
		tbBottom.setText(Define.rankingInitText, 19, Color.parseColor("#f5f5f5"));
		
		addDraw(headerRank);
		addDraw(headerRecord);
		addDraw(headerID);
		addDraw(lineHeader);
		addDraw(lineBottom);
	}
	
	public void setActionBar() {
		setTitle(R.string.str_action_title_05);
		actionBar.btnExit.setVisible(false);
		actionBar.btnMenu.setVisible(false);
		actionBar.btnPrev.setVisible(true);
		actionBar.showRankingEvent();
		actionBar.hideNoti();
	}
	
	/**
	 * rankingList is replaced on every call. On a null or empty server string, the list stays
	 * empty and a network error is shown.
	 */
	public void parseList()
	{
		rankingList = new ArrayList<Ranking>();
		
		String str = serverController.getRankingList();
		
		if (str != null && !str.isEmpty())
		{
			String[] temp = str.split(":");
			
			for (int i = 0; i < temp.length; i++) {
				Ranking ranking = new Ranking(temp[i]);
				// serverController.userInfo must be non-null here, because its id is compared for
				// every entry.
				if (ranking.id.equals(serverController.userInfo.id)) 
				{
					ranking.myRank = true;
				}
				
				rankingList.add(ranking);
			}
		}
		else
		{
			serverController.showNetworkError(false);
		}
	}
	
	public void createList()
	{
		parseList();
		
		// The list fills the space between the header line and the footer box.
		int height = (int) ( (Define.surfaceHeight / Define.scaleY) - lineHeader.virtualBottom - tbBottom.virtualHeight);
		
		Log.e(TAG, "Define.surfaceHeight " + Define.surfaceHeight);
		
		scrollView = new ScrollView(Color.WHITE, 0, lineHeader.virtualBottom, 720, height, mainController, ScrollView.TYPE_SCROLL_VERTICAL, 0, 100);
		scrollView.setSlide(true);
		scrollView.setMoveLimit(Define.scrollTouchValue * Define.scaleX);
		
		RankingItem myRankingItem = null;		
		
		for (int i = 0; i < rankingList.size(); i++) {
			
			// Rows are stacked 52 units apart, so row i has its top at 52 * i; the third row (i =
			// 2) starts at 104.
			float itemTop = 0 +  (itemHeight * i);
			
			Ranking ranking = rankingList.get(i);
			
			RankingItem rankingItem = new RankingItem(Color.WHITE, 0, itemTop, itemWidth, itemHeight, mainController);
			
			rankingItem.setRanking(ranking, recordMargin, nameWidth);
			
			if (ranking.myRank ) 
			{
				myRankingItem = rankingItem;
			}
			
			scrollView.addItem(rankingItem);
		}

		// scroll so that the user's own entry is in view
		if (myRankingItem != null)
		{
			// The scroll amount is the user's row y minus a 495-unit margin scaled by scaleY, so
			// the row is not pushed to the very top edge.
			float scroll = 495 * Define.scaleY;
			scrollView.moveUp(myRankingItem.y - scroll);
		}
	}

	public void update()
	{
		if(scrollView != null)
			scrollView.update();
	}

	public void draw(float[] MVP) {
		// The rows are drawn first, so the header, the lines and then the footer are painted over
		// them.
		if(scrollView != null)
			scrollView.draw(MVP);
		
		super.draw(MVP);
		tbBottom.draw(MVP);
	}

	@Override
	public boolean onBack() {

		boolean isPrev = super.onBack();

		if (isPrev) {
			menuController.startMenu(thisMenu, menuController.mainMenu, null);
		} 

		return isPrev;
	}

	public View onTouch(TouchEvent event) {
		// Touches go only to the scroll view; the base onTouch is not called.
		return scrollView.onTouch(event);
	}

	@Override
	public void destroy() {
		super.destroy();
	}
	
	/**
	 * Finds the user by id and marks that entry with myRank. If the user is absent or ranked 20 or
	 * better, the result is the first min(20, size) entries.
	 */
	public ArrayList<Ranking> setRangeList(ArrayList<Ranking> list)
	{
		UserInfo myInfo = serverController.userInfo;
		int myIndex = 0;
		
		Ranking me = null;
		
		for (int i = 0; i < list.size(); i++) {
			Ranking ranking = list.get(i);
			if (ranking.id.equals(myInfo.id))
			{
				ranking.myRank = true;
				me = ranking;
				myIndex = i;
				break;
			}
		}
		
		int listSizeVs = 0;
		if( me != null)
		{
			// listSizeVs is the list size minus the user's rank, which is the count of entries
			// after the user when rank equals index + 1.
			listSizeVs = list.size() - me.rank;
		}
		
		ArrayList<Ranking> rangeList = new ArrayList<Ranking>();
		int start = 0;
		int end = 0;
		
		if (me != null && me.rank > RANGE_RANKING)
		{
			// 내 랭킹보다 + list 크다면.
			if (listSizeVs > RANGE_RANKING_HALF)
			{
				// With more than 10 entries after the user, the window is centered. For example,
				// with 100 entries and the user at index 49, it runs from 39 up to 59 (exclusive),
				// which is 20 entries.
				start = myIndex - RANGE_RANKING_HALF;
				end = myIndex + RANGE_RANKING_HALF;
			}
			else
			{
				// Near the end of the list, the window is shifted back so it ends at the list's
				// end. For example, with 30 entries and the user ranked 28 at index 27, listSizeVs
				// is 2, start is 27 - (10 - 3 + 10) = 10 and end is 27 + 3 = 30, giving 20
				// entries.
				start = myIndex - ( (RANGE_RANKING_HALF - (listSizeVs + 1) ) + RANGE_RANKING_HALF );
				end = myIndex + (listSizeVs + 1);
			}
		}
		else
		{
			start = 0;
			end = Math.min(RANGE_RANKING, list.size());
		}
		
		for (int i = start; i < end; i++) {
			rangeList.add(list.get(i));
		}
		
		return rangeList;
	}
}
