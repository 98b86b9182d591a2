/*
 * Drives in-app purchases through the Play billing service, using API version 3. init binds the
 * service, and once it connects a background task fetches the store price for each entry of
 * Define.inAppList. buyItem starts the purchase flow under request code 2011, guarded by the
 * paymentProcessing flag. onActivityResult then passes a successful purchase to the server
 * controller to be checked and consumed. Each step is reported to the server as a log event queued
 * on the main controller.
 */
package eldorado.mobile.wallet.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIabHelper {

    public static String TAG = "MyIabHelper";
	public Context context;
	public Activity activity;
	public MainController mainController;
	public IInAppBillingService mService;
	public static String ITEM_ID_LIST = "rubyList";
	public ServiceConnection mServiceConn;
	/**
	 * buyItem sets this flag, and while it is true further buyItem calls return at once. This
	 * class clears it only on a failed parse or a non-OK result.
	 */
	public boolean paymentProcessing;
	private static MyIabHelper myIabHelper;

	public MyIabHelper(MainController mainController){
		this.mainController = mainController;
		activity = mainController.activity;
		context = activity.getApplicationContext();
	}	
	
	public void init(){
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				// The price fetch starts from this callback because mService is null until the
				// bind completes.
				mService = IInAppBillingService.Stub.asInterface(service);
				//아이템 정보 요청 
				getItemList();
			}
		};
		Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// setPackage limits the implicit bind intent to the Play Store app. BIND_AUTO_CREATE
		// starts the service if it is not already running.
		context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}	
	
	public void getItemList(){
		// getSkuDetails is a blocking remote call, so it runs in the task's doInBackground.
		new TaskGetSkuList().execute(new Void[0]);	
	}	
	
	public void requestItemList(){
		ArrayList<String> skuList = new ArrayList<String> ();	
		ArrayList<PaymentDesign> list = Define.inAppList;
		for(int i = 0;i < list.size();i++){	
			skuList.add(list.get(i).id);
		}			
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {			
			Bundle skuDetails = mService.getSkuDetails(3,
					context.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// 0 is the billing OK code. Any other response leaves every displayPrice unchanged.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");
				HashMap<String, String> map = new HashMap<String, String>();

				// A malformed entry is logged and skipped, and the other entries still go into the
				// map.
				for (String thisResponse : responseList) {
					try {
						JSONObject object = new JSONObject(thisResponse);						
						String sku = object.getString("productId");
						String price = object.getString("price");
						map.put(sku, price);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for (int i = 0; i < Define.inAppList.size(); i++) {
					PaymentDesign item = Define.inAppList.get(i);
					// An id the store did not return is absent from the map, so its displayPrice
					// becomes null.
					item.displayPrice = map.get(item.id);
				}
			}			
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void buyItem(PaymentDesign item){
		if(paymentProcessing){
			Log.e(TAG, "결제 진행 중입니다.");
			return;
		}
		paymentProcessing = true;
		setCurItem(item);
		try {
			// The returned bundle carries BUY_INTENT only when the flow can start. Without it, the
			// server controller is asked to consume every outstanding purchase instead.
			Bundle buyIntentBundle = mService.getBuyIntent(3,
					context.getPackageName(), item.id, "inapp",
					"YOUR_DEVELOPER_PAYLOAD");
			PendingIntent intent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (intent != null) {
				Log.i(TAG, "pendingIntent 이 존재하여 결제 진행 시작.");
				sendServerLog("pendingIntent 이 존재하여 결제 진행 시작.");
				// onActivityResult matches on 2011. The three zeros are the flags mask, the flag
				// values and the extra flags.
				activity.startIntentSenderForResult(intent.getIntentSender(),
						2011, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
			} else {
				mainController.serverController.consumePurchaseAll(mService);
				Log.i(TAG, "소비되지 않은 모든 상품 소비 실행.");
				sendServerLog("소비되지 않은 모든 상품 소비 실행");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}	
		
	}	
	
	/**
	 * Wraps the message in an Act under the tag "log" and hands it to mainController.addEvent.
	 * When the Act runs, it reads the tag back and passes the message to updateUserData.
	 */
	public void sendServerLog(String log){
		Act act = new Act(){
			@Override
			public void run() {
				super.run();
				String msg = (String)getTag("log");
				mainController.serverController.updateUserData(msg);
			}			
		};
		act.putTag("log", log);
		mainController.addEvent(act);	
	}
	
	/**
	 * Holds the item of the purchase in progress: buyItem sets it, and the result handler reads
	 * it.
	 */
	public PaymentDesign curItem = null;
	public void setCurItem(PaymentDesign item){
		curItem = item;
	}	
	public PaymentDesign getCurItem(){
		return curItem;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, "onActivityResult requestCode : "+requestCode+", resultCode : "+resultCode);
		if(requestCode == 2011 ){
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			sendServerLog("onActivityResult : purchaseData: "+purchaseData);
			// The order id is looked up before the result check so that every log line below can
			// include it.
			String orderID = mainController.serverController.getPurchaseToken(purchaseData, "orderId");			
			
			if(resultCode == Activity.RESULT_OK){
				try{
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Log.i(TAG, "You have bought the "+sku+". Excellent choice, adventurer!");
					// The server check and the consumption both receive the item recorded when
					// buyItem started, not the sku parsed above.
					mainController.serverController.checkPayment(getCurItem(), purchaseData);
					mainController.serverController.consumePurchase(mService, purchaseData, curItem);
					sendServerLog("onActivityResult : RC_IAB_BUY_OK, resultCode : RESULT_OK,  orderID : "+orderID);
				}
				catch(JSONException e){
					Log.i(TAG, "Failed to parse purchase data.");
					e.printStackTrace();
					// Clearing the flag lets the user start another purchase after a parse
					// failure.
					paymentProcessing = false;
					sendServerLog("onActivityResult :Failed : "+e.getMessage()+": orderID : "+orderID);
				}
			}else{
				paymentProcessing = false;
				sendServerLog("onActivityResult : RC_IAB_BUY_OK, resultCode : "+resultCode+" orderID : "+orderID);
				Log.i(TAG, "onActivityResult : RC_IAB_BUY_OK, resultCode : "+resultCode+" orderID : "+orderID);
			}
		}			
	}
	
	public void destroy(){
		// Unbinds only once the service has connected, since onServiceConnected is what sets
		// mService.
		if(mService != null){
			context.unbindService(mServiceConn);
			mService = null;
		}
		paymentProcessing = true;
		curItem = null;
		
	}
	
	/**
	 * doInBackground fetches the prices, and onPostExecute does nothing.
	 */
	class TaskGetSkuList extends AsyncTask<Void, Void, Void>{

		public String itemName;
		public String itemPrice;
		public String beforeRuby;
		public String afterRuby;
		
		@Override
		protected Void doInBackground(Void... params) {
			requestItemList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}
		
		public void setData(String name,String price,String before,String after){
			this.itemName = name;
			this.itemPrice = price;
			this.beforeRuby = before;
			this.afterRuby = after;
		}
	}
}
