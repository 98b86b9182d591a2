/*
 * Keeps a local copy of the server clock: setServerTime fetches a millisecond timestamp through
 * ServerController, and a one-second Timer adds 1000 to it on each tick once it is non-zero. The
 * clock, the retry count and the forceFinish flag are static, so every instance shares them. init
 * must run first, because it copies the activity and ServerController from MainController. destroy
 * cancels the timer and clears all three.
 */
package eldorado.mobile.wallet.server;

import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.MyTimerTask;

import java.util.Timer;

public class ServerTimer {
	public static String TAG = "ServerTimer";

	public MainController mainController;
	public MainActivity activity;
	public ServerController serverController;
	public Timer timer;
	public static long timestamp;
	public static int serverCnt;
	public static boolean forceFinish;

	public ServerTimer(MainController controller) {
		this.mainController = controller;
	}

	public void init() {
		activity = mainController.activity;
		serverController = mainController.serverController;
		serverCnt = 0;
		forceFinish = false;
		timestamp = 0;
		setServerTime();
		startTimer();
	}

	public void onResume() {
		// Queues a fresh fetch on MainController's event queue, so the clock is corrected after
		// the app returns.
		Act action = new Act() {
			@Override
			public void run() {
				super.run();
				setServerTime();
			}
		};
		mainController.addEvent(action);
	}

	public void onPause() {

	}

	public void startTimer() {
		// This guard keeps a single Timer; stopTimer nulls the field so that a later call can
		// start a new one.
		if(timer != null) {
			return;
		}
		
		timer = new Timer();
		MyTimerTask task = new MyTimerTask() {
			@Override
			public void run() {
				super.run();
				
				// Server time not received yet
				if(timestamp == 0) {
					return;
				}
				
				// A set forceFinish is consumed on the next tick: it is cleared, MainController
				// finishes, and that tick does not advance the clock.
				if(forceFinish) {
					forceFinish = false;
					mainController.finish("FCM 강제 종료");
				} else {
					synchronized (ServerTimer.class) {
						timestamp += 1000;
					}
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	public void stopTimer() {
		if(timer != null) {
			timer.cancel();
		}
		serverCnt = 0;
		timer = null;
	}
	
	public void setServerTime() {
		if(serverController == null) {
			return;
		}
		
		// The count is reset by init, a fetch that succeeds, stopTimer or destroy, so it spans the
		// whole retry chain, not one call.
		serverCnt++;
		
		if(!serverController.checkNetwork(activity)) {
			serverController.showNetworkError(false);
		}

		Act action = new Act() {
			@Override
			public void run() {
				super.run();
				
				String res = (String) getTag("timestamp");
				
				// A null tag means no timestamp arrived. Zeroing the clock before a retry makes
				// the timer task skip its ticks until a later fetch succeeds.
				if(res == null) {
					// Give up after 5 attempts, otherwise retry after 2 seconds
					if(serverCnt >= 5) {
						serverController.showNetworkError(true);
					} else {
						timestamp = 0;
						
						try {
							Thread.sleep(2000);
							setServerTime();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				} else {
					Log.e(TAG, "timestamp : " + res);
					serverCnt = 0;
					synchronized (ServerTimer.class) {
						timestamp = Long.valueOf(res);
					}
				}
			}
		};
		serverController.getServerTime(action);
	}

	public void destroy() {
		stopTimer();
		timestamp = 0;
		serverCnt = 0;
		forceFinish = false;
	}
}
