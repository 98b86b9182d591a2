/*
 * Decides how a user logs in. After init copies the activity, context and file handler from the
 * MainController, login reads a stored user id and asks the server controller for that user's
 * data. With no stored id, it sends a device-derived key to the server controller's pre-data call
 * instead. That key is the advertising id prefixed "AD:", or failing that a UUID built from
 * telephony and settings values prefixed "UUID:".
 */
package eldorado.mobile.wallet;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import eldorado.mobile.wallet.user.UserInfo;

import java.io.IOException;
import java.util.UUID;

public class AccountHandler
{
  public static String TAG = "GoogleAccountHandler";
  public MainActivity activity;
  public Context context;
  public String gmail;
  public String id;
  public MainController mainController;
  public FileHandler fileHandler;
  public UserInfo userInfo;
  
  public AccountHandler(MainController mainController)
  {
    this.mainController = mainController;
  }
  
  public void destroy() {}
  
  public void getUserPreData(String phoneNumber)
  {
    this.mainController.serverController.getPreData(phoneNumber);
  }
  
  public void getUserData(String id)
  {
    this.mainController.serverController.getUserData(id);
  }
  
  /**
   * Returns null when both sources fail. Play Services problems show a toast instead of
   * propagating, and any other exception is printed and swallowed, so callers must accept a null
   * key.
   */
  public String getPhoneNumber()
  {
    String str = null;
    try
    {
      try
      {
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        if (adId != null) {
          str = "AD:" + adId;
        }
      }
      catch (IOException e)
      {
        this.mainController.showToast("GooglePlayServices is the old version. please update");
      }
      catch (GooglePlayServicesNotAvailableException e)
      {
        this.mainController.showToast("GooglePlayServicesNotAvailable. please change to enable");
      }
      catch (NoClassDefFoundError | GooglePlayServicesRepairableException e) {}
      // Fall back to a device-derived UUID when no advertising id is available
      if (str == null)
      {
        String uuid = getUUID();
        if (uuid != null) {
          str = "UUID:" + uuid;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }
  
  public String getUUID()
  {
    TelephonyManager telephonyManager = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
    // Concatenating with "" turns a null return into the text "null", so the hashCode calls below
    // never see null.
    String deviceId = "" + telephonyManager.getDeviceId();
    String simSerial = "" + telephonyManager.getSimSerialNumber();
    String androidId = "" + Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
    // The device-id hash is shifted into the high 32 bits and the SIM-serial hash is OR'd in below
    // it; the android_id hash forms the UUID's other half.
    long deviceBits = (long) deviceId.hashCode() << 32 | simSerial.hashCode();
    return new UUID(androidId.hashCode(), deviceBits).toString();
  }
  
  /**
   * Must run before login or getUUID, since both read the fields set here.
   */
  public void init()
  {
    this.activity = this.mainController.activity;
    this.context = this.mainController.context;
    this.fileHandler = this.mainController.fileHandler;
  }
  
  public void login()
  {
    id = this.fileHandler.loadValue(FileHandler.pathID);
    // An empty string counts as no id; loadValue returns "" when the file was never written.
    if ((this.id != null) && (!this.id.isEmpty()))
    {
      getUserData(this.id);
      return;
    }
    getUserPreData(getPhoneNumber());
  }
}
