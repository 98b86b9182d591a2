/*
 * Submits a finished egg record as a ranking and shows the outcome in popups. putRanking checks
 * that a record exists and asks the server for the time. It posts only when the server allows
 * ranking at that time, and otherwise shows an error or the blocked time window. init copies the
 * server controller, date handler and resources from the main controller, so it must run after
 * those are set. showMacroRanking warns the user, reports the egg, and on closing shows an
 * interstitial before retrying.
 */
package eldorado.mobile.wallet.ranking;

import android.content.res.Resources;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyRunnable;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.ad.Admob.AdmobManager;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.server.ServerController;
import eldorado.mobile.wallet.utility.DateHandler;

public class RankingController {

	public ServerController serverController;
	public DateHandler dateHandler;
	public Resources resources;
	public MainController mainController;
	
	public RankingController(MainController main) {
		mainController = main;	
	}
	
	public void init(){
		serverController = mainController.serverController;
		dateHandler = mainController.dateHandler;
		resources = mainController.resources;

	}
	
	public void putRanking(Egg egg, boolean isAutoSave){

		// A zero start time or record means there is nothing to submit, and no popup appears.
		if(serverController.userInfo.eggStartTime == 0)
			return;
		if(serverController.userInfo.eggRecord == 0)
			return;
		
		String[] date = serverController.requestServerTime();
		// A null server time shows the error popup, and no ranking is sent.
		if(date == null){
			showRankingError();
		}else{
			if(serverController.enableRanking(date)){
				String rankingMessage = serverController.putRanking(egg);
				// A null message counts as a failed submission. Otherwise the message goes
				// straight to the egg menu.
				if(rankingMessage != null){
					mainController.menuController.eggMenu.showRanking(rankingMessage);
				}else{
					showRankingError();
				}
			}else{
				showRankingBlock();
			}
		}
		
	}
	
	
	
	public void showMacroRanking(Egg egg){
		PopAct ok = new PopAct(mainController){
			@Override
			public void run() {
				super.run();	
				
			}			
		};
		// The follow-up work hangs on the popup's destroy callback, not on its OK action. That
		// work opens a progress dialog and then shows the interstitial, passing an Act that calls
		// retry on the egg menu.
		mainController.menuController.showPop(R.string.str_ranking_macro_title, R.string.str_ranking_macro_body, ok, null).setOnDestroy(new Act(){
			@Override
			public void run() {
				super.run();
				mainController.showProgressDialog();				
				final Act act = new Act(){//일단 인터스티셜은 보여주고 ~ 결과를 기다림
					@Override
					public void run() {
						super.run();				
						mainController.menuController.eggMenu.retry();
					}
				};				
				MyRunnable runnable = new MyRunnable(){
					@Override
					public void run() {
						Act act = (Act) getTag("act");
						mainController.admobManager.showInterstitial(act, AdmobManager.ADMOB_INTER_EGG);
					}					
				};
				runnable.putTag("act", act);
				// The ad call is posted through the handler instead of being run inside the popup
				// callback.
				mainController.handler.post(runnable);
			}			
		});
		// The macro report is sent as soon as the popup is shown, not when it closes.
		serverController.putMacroUser(egg);		
	}
	
	public void showRankingError(){
		PopAct ok = new PopAct(mainController){
			@Override
			public void run() {
				super.run();	
				
			}			
		};
		mainController.menuController.showPop(R.string.str_ranking_error_title, R.string.str_ranking_error_body, ok, null);		
	}

	public void showRankingBlock(){
		PopAct ok = new PopAct(mainController){
			@Override
			public void run() {
				super.run();	
				
			}			
		};
		String title = mainController.resources.getString(R.string.str_ranking_block_title);
		String body = mainController.resources.getString(R.string.str_ranking_block_body);		
		String start = mainController.dateHandler.timeToKR(Define.rankBlockStart, mainController.activity);
		String end = mainController.dateHandler.timeToKR(Define.rankBlockEnd, mainController.activity);
		// For Korean, the day and time range are appended as formatted. Other locales get "am"
		// suffixes and a GMT +9 label.
		if(Define.isKR()){
			body += mainController.dateHandler.getCountryDay(Define.rankBlockDay)+ mainController.resources.getString(R.string.str_day_of_week) + " "+start+"~"+end;	
		}else{
			body += mainController.dateHandler.getCountryDay(Define.rankBlockDay)+ mainController.resources.getString(R.string.str_day_of_week) + " "+start+"am ~"+end+"am (GMT +9)";	
		}
			
		mainController.menuController.showPop(title, body, ok, null);		
	}	
}
