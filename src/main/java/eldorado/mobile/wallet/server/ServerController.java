package eldorado.mobile.wallet.server;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.Event.EventDouble;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.data.PlatformInfo;
import eldorado.mobile.wallet.data.ProbEntity;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.exception.NetworkError;
import eldorado.mobile.wallet.menu.MenuController;
import eldorado.mobile.wallet.menu.roulette.RouletteDesign;
import eldorado.mobile.wallet.payment.PaymentDesign;
import eldorado.mobile.wallet.user.UserInfo;
import eldorado.mobile.wallet.utility.DateHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Protocol of the app's requests (the backend stand-in answers exactly these).
 *
 * Every request is an HTTP POST whose body is "K=V&K=V" in UTF-8, as in ServiceController.request:
 * values are NOT URL-encoded and field order is not fixed. The server splits the body on '&', each
 * pair at its first '=', and must not percent- or plus-decode ('+', '%', ':' and '|' are literal).
 * A null value is sent as "K=". No value holds '&': ids are digits, names match
 * [a-zA-Z가-힣ㄱ-ㅎ0-9], records use "||" "::" ":" ",", LOG texts are the app's own messages.
 * Reply: status 200 and a text body; the client joins its lines and trims it. Any other status
 * counts as a network failure. Times are epoch ms; "server day" is the date in Asia/Seoul.
 *
 * Own server: Define.serverUrl + "<name>.php" (Define.serverUrl comes from the Java system property
 * wallet.serverUrl, else Define.initServerUrl).
 *  get_define           -                       -> the define JSON that Define.setDefine reads
 *                                                  (its requestTimeout is read as ms)
 *  get_time             -                       -> current epoch ms, e.g. 1700000000000
 *  get_user_data        HOST_ID                 -> user record | "none"
 *                                                  user record (DATA as put_user_data sent it):
 *                                                  gmail||phone||version||adCnt||eggTotal||eggs||
 *                                                  hatchMs||coupons||recordMs||startMs||name
 *  get_user_data_phone  PHONE                   -> user record with the id in field 0 | "none"
 *                                                  (an empty PHONE never matches)
 *  make_user            PHONE                   -> new id, digits only; keeps PHONE -> id (unless
 *                                                  empty); the client then saves with put_user_data
 *  put_user_data        HOST_ID, DATA, LOG      -> "ok"; DATA replaces the stored record
 *  put_log              HOST_ID, TYPE, LOG      -> "ok"; TYPE is macroTouch | duplicateCoupon |
 *                                                  noti | emulator | macro | macroUser
 *                                                  (HOST_ID is empty before login)
 *  put_ad_history       HOST_ID, TYPE, NAME     -> "ok"; TYPE is the ad type 1..7, NAME its label
 *  get_ad_cnt           HOST_ID, TYPE           -> number of put_ad_history with this HOST_ID and
 *                                                  TYPE on the current server day, e.g. "3"
 *  put_pay_log          HOST_ID, LOG            -> "ok"; LOG is entries orderId::productId::token
 *                                                  joined by ','
 *  check_version        VERSION, CODE           -> "needUpdate" if CODE (versionCode) is below the
 *                                                  server's minimum, else "ok"
 *  get_coupon           HOST_ID, RUBY           -> a coupon never handed out before, of value RUBY:
 *                                                  number::type::ruby::start::end::bp | "NONE"
 *                                                  when none is left (number digits, start/end
 *                                                  "yyyy-MM-dd HH:mm:ss", end later than start)
 *  make_coupon          RUBY                    -> "ok"; mints new coupons of value RUBY
 *  assign_coupon        HOST_ID, RUBY, NUMBER   -> "ok"; NUMBER now belongs to HOST_ID, dated today
 *  get_day_coupon_cnt   HOST_ID                 -> number of coupons assigned to HOST_ID on the
 *                                                  current server day
 *  check_used_coupon    NUMBERS                 -> "none" | the used ones among NUMBERS, joined
 *                                                  by ',' (NUMBERS is numbers joined by ',')
 *  use_coupon           HOST_ID, NUMBERS, TARGET_ID, PLATFORM, DB_NAME, APP_NAME -> "ok"; marks
 *                                                  NUMBERS used (PLATFORM is PlatformInfo.pName)
 *  get_ranking_list     -                       -> entries rank,id,record,touchCnt,name,country
 *                                                  joined by ':', best (lowest) record first; ""
 *                                                  when there are none
 *  get_my_ranking       HOST_ID                 -> rank, e.g. "12" | "none"
 *  put_ranking          HOST_ID, NAME, COUNTRY, RECORD, TOUCH, EGG_ID -> "<rank>:<previousBest>"
 *                                                  previousBest is HOST_ID's best record before
 *                                                  this call (0 if none); the best (lowest) RECORD
 *                                                  is kept and rank is its 1-based place
 *  change_ranking_name  HOST_ID, NAME           -> "ok"
 *  check_name           HOST_ID, NAME           -> "overlap" if another id uses NAME, else "ok"
 *  get_reward           HOST_ID                 -> rewardId||description||RUBY or RANKING_RUBY||int
 *                                                  (oldest undelivered, now marked delivered) | "none"
 *  get_roulette_time    HOST_ID, TZ             -> "empty" | last spin as "yyyy-MM-dd HH:mm:ss" in
 *                                                  the zone TZ (a java.util.TimeZone id)
 *  get_roulette_design  HOST_ID                 -> roulette JSON {"idx","title","gold","ruby",
 *                                                  "delay","payType","event","items":[6 or more]}
 *  put_roulette_result  HOST_ID, IDX, RESULT    -> "ok"; the last spin time becomes now
 *
 * Partner platform: PlatformInfo.dbUrl + "<name>" (dbUrl and DB_NAME from the define JSON lists;
 * dbUrl ends with '/').
 *  Define.existUserPHP  ID, DB_NAME             -> the user's display name | "none"
 *  send_ruby.php        ID, DB_NAME, HOST_ID, RUBY, BP, NUMBERS -> "ok"; credits RUBY rubies and
 *                                                  BP points to ID
 *  check_pass.php       ID, DB_NAME             -> "yes" if ID holds a pass, else "no"
 *  delete_pass.php      ID, DB_NAME             -> "ok" | "error"
 *  put_pass.php         ID, DB_NAME, HOST_ID, ORDER_ID, TOKEN -> "ok"; ID now holds a pass
 *
 * Name service: Define.sendNameURL (a full URL from the define JSON).
 *  (that URL)           HOST_ID, NAME, CODE     -> "ok" | "fail"
 */
public class ServerController {
	public static String TAG = "ServerController";
	public static boolean bNewUser;

	public MainController mainController;
	public MainActivity activity;
	public Resources resources;
	public FileHandler fileHandler;
	public DateHandler dateHandler;
	public UserInfo userInfo;
	// One background thread keeps the saves and logs in the order they were made.
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private boolean bErrorShown;

	public ServerController(MainController mainController) {
		this.mainController = mainController;
	}

	/**
	 * For the service: only checkNetwork and getDefine are used, without a MainController.
	 */
	public ServerController() {
		if (Define.serverUrl == null) Define.serverUrl = System.getProperty("wallet.serverUrl", Define.initServerUrl);
		dateHandler = new DateHandler();
	}

	public void init() {
		activity = mainController.activity;
		resources = mainController.resources;
		fileHandler = mainController.fileHandler;
		dateHandler = mainController.dateHandler;
		if (Define.serverUrl == null) Define.serverUrl = System.getProperty("wallet.serverUrl", Define.initServerUrl);
	}

	/**
	 * Saves already queued still go out; later ones are dropped.
	 */
	public void destroy() {
		executor.shutdown();
	}

	//===========================================================================
	// requests
	//===========================================================================

	/**
	 * POST of "K=V&K=V" (params are K, V, K, V ...). Returns the trimmed body, or null on a status
	 * other than 200 or an IOException.
	 */
	private String request(String path, String... params) {
		String rtn = "";
		HttpURLConnection urlConnection = null;
		StringBuffer sbParams = new StringBuffer();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (i > 0) sbParams.append("&");
			sbParams.append(params[i]).append("=").append(params[i + 1] == null ? "" : params[i + 1]);
		}
		int timeout = Define.requestTimeout > 0 ? Define.requestTimeout : 10000;

		try {
			URL url = new URL(path);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
			OutputStream os = urlConnection.getOutputStream();
			os.write(sbParams.toString().getBytes("UTF-8"));
			os.flush();
			os.close();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					rtn += line;
				}
				reader.close();
			} else
				rtn = null;
		} catch (IOException error) {
			rtn = null;
			error.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		Log.i(TAG, path + " : " + rtn);
		return rtn == null ? null : rtn.trim();
	}

	private String post(String name, String... params) {
		return request(Define.serverUrl + name + ".php", params);
	}

	/**
	 * The same request on the background thread, for callers that must not wait.
	 */
	private void postLater(final String name, final String... params) {
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				post(name, params);
			}
		});
	}

	private String checked(String res) throws NetworkError {
		if (res == null) throw new NetworkError();
		return res;
	}

	private String id() {
		return userInfo == null ? "" : userInfo.id;
	}

	//===========================================================================
	// bootstrap, network and time
	//===========================================================================

	public boolean getDefine(boolean fromService) {
		try {
			String res = checked(post("get_define"));
			long time = getTime();
			if (time == 0) throw new NetworkError();
			Define.setDefine(new JSONObject(res));
			Define.initTimestamp = time;
			Define.serverDate = dateHandler.changeToDateDash(time);
			return true;
		} catch (Exception e) {
			// setDefine casts some values, so a wrong type throws other than JSONException
			e.printStackTrace();
			if (!fromService) showNetworkError(true);
			return false;
		}
	}

	/**
	 * Server time in epoch ms, 0 on failure.
	 */
	private long getTime() {
		try {
			return Long.valueOf(post("get_time"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean checkNetwork(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * An AlertDialog, so it also works before any menu is drawn. A fatal error ends the app on OK.
	 */
	public void showNetworkError(final boolean fatal) {
		if (mainController == null || (bErrorShown && !fatal)) return;
		bErrorShown = true;
		mainController.showDialog(R.string.str_network_state, R.string.str_network_error_body, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bErrorShown = false;
				if (fatal) mainController.finish("네트워크 오류");
			}
		});
	}

	/**
	 * Puts "timestamp" (epoch ms) and "date" (yyyy-MM-dd), both null on failure, and runs the act.
	 */
	public void getServerTime(Act act) {
		long time = getTime();
		String date = time == 0 ? null : dateHandler.changeToDateDash(time);
		if (date != null) Define.serverDate = date;
		act.putTag("timestamp", time == 0 ? null : "" + time);
		act.putTag("date", date);
		act.run();
	}

	/**
	 * {yyyy-MM-dd, HH:mm:ss, epoch ms, weekday in Korean}, or null.
	 */
	public String[] requestServerTime() {
		long time = getTime();
		return time == 0 ? null : toServerTime(time);
	}

	private String[] toServerTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(dateHandler.timeZone);
		Calendar calendar = Calendar.getInstance(dateHandler.timeZone);
		calendar.setTimeInMillis(time);
		String[] dateTime = format.format(calendar.getTime()).split(" ");
		return new String[]{dateTime[0], dateTime[1], "" + time, DateHandler.dayArrKr[calendar.get(Calendar.DAY_OF_WEEK) - 1]};
	}

	//===========================================================================
	// login
	//===========================================================================

	public void getUserData(String id) {
		String res = post("get_user_data", "HOST_ID", id);
		if ("none".equals(res)) {
			newUser(id);
			return;
		}
		try {
			UserInfo info = new UserInfo(mainController);
			info.setData(id, res);
			setUser(info);
		} catch (Exception e) {
			e.printStackTrace();
			showNetworkError(true);
		}
	}

	/**
	 * phoneNumber is "AD:..." or "UUID:..." or null. An unknown one gets a new id from the server.
	 */
	public void getPreData(String phoneNumber) {
		String res = post("get_user_data_phone", "PHONE", phoneNumber);
		if ("none".equals(res)) {
			String id = post("make_user", "PHONE", phoneNumber);
			if (id == null || !id.matches("\\d+")) {
				showNetworkError(true);
				return;
			}
			newUser(id);
			return;
		}
		try {
			UserInfo info = new UserInfo(mainController);
			info.setDataFromPhone(res);
			setUser(info);
		} catch (Exception e) {
			e.printStackTrace();
			showNetworkError(true);
		}
	}

	private void newUser(String id) {
		UserInfo info = new UserInfo(mainController);
		info.initData(id);
		setUser(info);
		bNewUser = true;
		updateUserData("신규 유저");
	}

	private void setUser(UserInfo info) {
		// Define.isBlock compares phoneNumber
		if (info.phoneNumber == null) info.phoneNumber = "";
		userInfo = info;
		fileHandler.saveValue(FileHandler.pathID, info.id);
	}

	//===========================================================================
	// user data and logs
	//===========================================================================

	public void updateUserData(String log) {
		putUserData(log);
	}

	/**
	 * The record is taken now, on the caller's thread, and sent on the background thread.
	 */
	public void putUserData(String log) {
		if (userInfo == null) return;
		UserInfo u = userInfo;
		String data = u.gmail + "||" + u.phoneNumber + "||" + Define.versionName + "||" + u.totalAdCnt + "||" + u.eggTotal
				+ "||" + u.makeEggList() + "||" + u.eggHatchTime + "||" + u.makeCouponList() + "||" + u.eggRecord
				+ "||" + u.eggStartTime + "||" + u.name;
		Log.i(TAG, "user data : " + log);
		postLater("put_user_data", "HOST_ID", u.id, "DATA", data, "LOG", log);
	}

	private void putLog(String type, String log) {
		postLater("put_log", "HOST_ID", id(), "TYPE", type, "LOG", log);
	}

	public void updateMacroTouch(String log) {
		putLog("macroTouch", log);
	}

	public void updateDuplicateCoupon(String log) {
		putLog("duplicateCoupon", log);
	}

	public void putNotiCnt() {
		putLog("noti", "");
	}

	public void putEmulatorHistory() {
		putLog("emulator", UserInfo.getDeviceInfo());
	}

	public void putMacroHistory(String packageName) {
		putLog("macro", packageName);
	}

	public void putMacroUser(Egg egg) {
		putLog("macroUser", egg.toString());
	}

	/**
	 * Sends pay_log.dat and empties it once the server has it.
	 */
	public void sendPayLog() {
		final String id = id();
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String log = fileHandler.loadValue(FileHandler.paymentLog);
				if (!log.isEmpty() && "ok".equals(post("put_pay_log", "HOST_ID", id, "LOG", log)))
					fileHandler.saveValue(FileHandler.paymentLog, "");
			}
		});
	}

	//===========================================================================
	// ads and version
	//===========================================================================

	public void putHistoryAD(int type) {
		postLater("put_ad_history", "HOST_ID", id(), "TYPE", "" + type, "NAME", mainController.admobManager.getAdTypeString(type));
	}

	/**
	 * How many ads of this type the user had today.
	 */
	public int getAdCnt(int type) throws NetworkError {
		try {
			return Integer.valueOf(post("get_ad_cnt", "HOST_ID", id(), "TYPE", "" + type));
		} catch (NumberFormatException e) {
			throw new NetworkError();
		}
	}

	public String requestVersionValidation() {
		return post("check_version", "VERSION", Define.versionName, "CODE", "" + Define.versionCode);
	}

	//===========================================================================
	// coupons and sending
	//===========================================================================

	/**
	 * Fills c from a coupon of the server for its rubies and puts it at the head of the list. On
	 * failure c is kept in fail_coupon.dat.
	 */
	public void getCoupon(Coupon c) {
		String res = requestCoupon(userInfo.id, "" + c.rubyCnt);
		for (int i = 0; res != null && res.contains("NONE") && i < 3; i++) {
			requestMakeCoupon("" + c.rubyCnt);
			res = requestCoupon(userInfo.id, "" + c.rubyCnt);
		}

		Coupon coupon;
		try {
			// null leaves number null, "NONE" throws
			coupon = new Coupon(res, mainController);
			checked(coupon.number);
		} catch (Exception e) {
			e.printStackTrace();
			if (!c.isFailed()) mainController.saveFailCoupon("" + c.rubyCnt);
			showNetworkError(false);
			return;
		}

		c.number = coupon.number;
		if (c.type == null) c.type = coupon.type;
		c.startTime = coupon.startTime;
		c.endTime = coupon.endTime;
		if (c.paymentDesign == null) c.bp = coupon.bp;
		c.setEndTimeText();
		if (c.isFailed()) mainController.removeFailCoupon(c.rubyCnt);
		c.state = Coupon.STATE_NORMAL;
		c.setNew(true);
		userInfo.addCouponHead(c);
		requestAssignedCoupon("" + c.rubyCnt, c.number);
		updateUserData("쿠폰 발급:" + c.number);

		MenuController menuController = mainController.menuController;
		if (menuController.curMenu == menuController.mainMenu)
			menuController.mainMenu.refreshCouponList();
	}

	public String requestCoupon(String id, String ruby) {
		return post("get_coupon", "HOST_ID", id, "RUBY", ruby);
	}

	public void requestMakeCoupon(String ruby) {
		post("make_coupon", "RUBY", ruby);
	}

	public void requestAssignedCoupon(String ruby, String number) {
		post("assign_coupon", "HOST_ID", id(), "RUBY", ruby, "NUMBER", number);
	}

	/**
	 * false once today's coupons reach Define.dayCouponCnt. A failed request does not block.
	 */
	public boolean checkDayCntCoupon() {
		try {
			return Integer.valueOf(post("get_day_coupon_cnt", "HOST_ID", id())) < Define.dayCouponCnt;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * The used numbers among csvNumbers, or null when none is used.
	 */
	public String[] isUsedCoupon(String csvNumbers) throws NetworkError {
		String res = checked(post("check_used_coupon", "NUMBERS", csvNumbers));
		if (res.isEmpty()) throw new NetworkError();
		return res.equals("none") ? null : res.split(",");
	}

	public void usedCoupon(ArrayList<Coupon> list, String targetId, PlatformInfo pInfo, String appName) throws NetworkError {
		String numbers = "";
		for (Coupon c : list) numbers += (numbers.isEmpty() ? "" : ",") + c.number;
		useCoupon(numbers, targetId, pInfo, appName);
		// list may be userInfo.couponList itself
		for (Coupon c : new ArrayList<>(list)) {
			userInfo.removeCoupon(c);
			userInfo.addUsedCoupon(c);
		}
	}

	public void usedCoupon(Coupon coupon, String targetId, PlatformInfo pInfo, String appName) throws NetworkError {
		useCoupon(coupon.number, targetId, pInfo, appName);
		userInfo.removeCoupon(coupon);
		userInfo.addUsedCoupon(coupon);
	}

	private void useCoupon(String numbers, String targetId, PlatformInfo pInfo, String appName) throws NetworkError {
		if (!"ok".equals(post("use_coupon", "HOST_ID", id(), "NUMBERS", numbers, "TARGET_ID", targetId, "PLATFORM", pInfo.pName,
				"DB_NAME", pInfo.dbName, "APP_NAME", appName)))
			throw new NetworkError();
	}

	public String sendRubyAll(PlatformInfo pInfo, String targetId, int ruby, String csvNumbers) throws NetworkError {
		int bp = 0;
		for (Coupon c : userInfo.couponList) {
			if (("," + csvNumbers + ",").contains("," + c.number + ",")) bp += c.bp;
		}
		return sendRuby(pInfo, targetId, ruby, bp, csvNumbers);
	}

	public String sendRuby(PlatformInfo pInfo, String targetId, Coupon coupon) throws NetworkError {
		return sendRuby(pInfo, targetId, coupon.rubyCnt, coupon.bp, coupon.number);
	}

	private String sendRuby(PlatformInfo pInfo, String targetId, int ruby, int bp, String numbers) throws NetworkError {
		return checked(request(pInfo.dbUrl + "send_ruby.php", "ID", targetId, "DB_NAME", pInfo.dbName, "HOST_ID", id(),
				"RUBY", "" + ruby, "BP", "" + bp, "NUMBERS", numbers));
	}

	//===========================================================================
	// partner platforms and the pass
	//===========================================================================

	/**
	 * The platforms of appName on which id exists, each with its user name.
	 */
	public ArrayList<PlatformInfo> requestUserInfo(String id, String appName) {
		ArrayList<PlatformInfo> platforms = Define.platformUrlsEl;
		if (appName.equals(resources.getString(R.string.str_send_gostop)))
			platforms = Define.platformUrlsGostop;
		else if (appName.equals(resources.getString(R.string.send_spg)))
			platforms = Define.platformUrlsSpg;

		ArrayList<PlatformInfo> result = new ArrayList<>();
		for (PlatformInfo info : platforms) {
			String name = request(info.dbUrl + Define.existUserPHP, "ID", id, "DB_NAME", info.dbName);
			if (name != null && !name.isEmpty() && !name.equals("none")) {
				info.setUserName(name);
				result.add(info);
			}
		}
		return result;
	}

	public String checkPassBought(String id, PlatformInfo pInfo) {
		return request(pInfo.dbUrl + "check_pass.php", "ID", id, "DB_NAME", pInfo.dbName);
	}

	public String deletePass(String id, PlatformInfo pInfo) {
		return request(pInfo.dbUrl + "delete_pass.php", "ID", id, "DB_NAME", pInfo.dbName);
	}

	//===========================================================================
	// payment
	//===========================================================================

	public String getPurchaseToken(String purchaseData, String key) {
		try {
			return new JSONObject(purchaseData).optString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds the purchase to pay_log.dat and sends the log.
	 */
	public void checkPayment(PaymentDesign item, final String purchaseData) {
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String entry = getPurchaseToken(purchaseData, "orderId") + "::" + getPurchaseToken(purchaseData, "productId")
						+ "::" + getPurchaseToken(purchaseData, "purchaseToken");
				String log = fileHandler.loadValue(FileHandler.paymentLog);
				fileHandler.saveValue(FileHandler.paymentLog, log.isEmpty() ? entry : log + "," + entry);
			}
		});
		sendPayLog();
	}

	/**
	 * Called on the UI thread: the billing call runs on the background thread.
	 */
	public void consumePurchase(final IInAppBillingService service, final String purchaseData, final PaymentDesign item) {
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				consume(service, purchaseData, item);
				mainController.iabHelper.paymentProcessing = false;
			}
		});
	}

	/**
	 * Consumes and grants every purchase the billing service still holds.
	 */
	public void consumePurchaseAll(IInAppBillingService service) {
		try {
			Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			for (int i = 0; dataList != null && i < dataList.size(); i++) {
				String productId = getPurchaseToken(dataList.get(i), "productId");
				PaymentDesign item = Define.inAppPass.id.equals(productId) ? Define.inAppPass : null;
				for (PaymentDesign design : Define.inAppList) {
					if (design.id.equals(productId)) item = design;
				}
				consume(service, dataList.get(i), item);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mainController.iabHelper.paymentProcessing = false;
	}

	/**
	 * Grants the item (the pass, or a coupon of its rubies) only when the billing service consumed
	 * it. The grant runs on the GL thread.
	 */
	private void consume(IInAppBillingService service, String purchaseData, final PaymentDesign item) {
		// a pass needs the id and platform that PassMenu set
		if (item == null || (item.isPassTicket() && item.pInfo == null)) return;
		final String token = getPurchaseToken(purchaseData, "purchaseToken");
		final String orderId = getPurchaseToken(purchaseData, "orderId");
		int response = -1;
		try {
			response = service.consumePurchase(3, activity.getPackageName(), token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "consumePurchase " + orderId + " : " + response);
		if (response != 0) return;

		mainController.addEvent(new Act() {
			@Override
			public void run() {
				super.run();
				if (item.isPassTicket()) {
					request(item.pInfo.dbUrl + "put_pass.php", "ID", item.eldoradoID, "DB_NAME", item.pInfo.dbName,
							"HOST_ID", id(), "ORDER_ID", orderId, "TOKEN", token);
				} else {
					Coupon coupon = new Coupon(item.dst * (getEventPayment() ? Define.eventPaymentDoubleVal : 1), mainController);
					coupon.setPaymentDesign(item, token, orderId);
					getCoupon(coupon);
				}
				updateUserData("결제 지급 : " + orderId);
			}
		});
	}

	public boolean getEventPayment() {
		return Define.eventPaymentDoubleVal > 1;
	}

	//===========================================================================
	// ranking, name, reward, roulette and events
	//===========================================================================

	/**
	 * false on Define.rankBlockDay between rankBlockStart and rankBlockEnd (HH:mm:ss).
	 */
	public boolean enableRanking(String[] serverTime) {
		return !(serverTime[3].equals(Define.rankBlockDay) && serverTime[1].compareTo(Define.rankBlockStart) >= 0
				&& serverTime[1].compareTo(Define.rankBlockEnd) <= 0);
	}

	/**
	 * "rank:previousBest", or null.
	 */
	public String putRanking(Egg egg) {
		String res = post("put_ranking", "HOST_ID", userInfo.id, "NAME", userInfo.name, "COUNTRY", userInfo.country,
				"RECORD", "" + userInfo.eggRecord, "TOUCH", "" + egg.touchCnt, "EGG_ID", egg.id);
		return res != null && res.matches("\\d+:\\d+") ? res : null;
	}

	public String getRankingList() {
		return post("get_ranking_list");
	}

	public String getMyRanking() {
		String res = post("get_my_ranking", "HOST_ID", userInfo.id);
		return res == null || res.isEmpty() ? null : res;
	}

	public void changeRankingName() {
		post("change_ranking_name", "HOST_ID", userInfo.id, "NAME", userInfo.name);
	}

	public String requestSameName(String name) {
		return post("check_name", "HOST_ID", id(), "NAME", name);
	}

	public String putNameToServer(String code) {
		return request(Define.sendNameURL, "HOST_ID", userInfo.id, "NAME", userInfo.name, "CODE", code);
	}

	public String getReward() {
		return post("get_reward", "HOST_ID", userInfo.id);
	}

	/**
	 * The last spin in the device's zone, which DateHandler.dateToMS parses in.
	 */
	public String getRouletteTime() {
		return post("get_roulette_time", "HOST_ID", userInfo.id, "TZ", TimeZone.getDefault().getID());
	}

	public JSONObject getRouletteDesign() throws NetworkError {
		try {
			return new JSONObject(checked(post("get_roulette_design", "HOST_ID", userInfo.id)));
		} catch (JSONException e) {
			throw new NetworkError();
		}
	}

	public void putRouletteResult(RouletteDesign design, String result) {
		post("put_roulette_result", "HOST_ID", userInfo.id, "IDX", "" + design.idx, "RESULT", result);
	}

	/**
	 * During the egg event (start and end are yyyy-MM-dd HH:mm:ss) the egg table with its values
	 * multiplied, otherwise an empty list.
	 */
	public ArrayList<ProbEntity> eventEggDouble() {
		EventDouble event = Define.eventEggDouble;
		String[] now = toServerTime(ServerTimer.timestamp != 0 ? ServerTimer.timestamp : Define.initTimestamp);
		String nowStr = now[0] + " " + now[1];
		if (!event.enable || nowStr.compareTo(event.start) < 0 || nowStr.compareTo(event.end) > 0)
			return new ArrayList<>();

		JSONArray table = new JSONArray();
		for (ProbEntity prob : Define.eggProbList) {
			table.put(new JSONArray().put(prob.val * event.multi).put(prob.prob));
		}
		return Define.setEggProb(table);
	}
}
