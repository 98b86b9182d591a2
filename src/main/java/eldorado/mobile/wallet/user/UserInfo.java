/*
 * Holds one user's profile, eggs and coupons, either set to defaults by initData or parsed from a
 * "||"-separated record by setData, setDataFromPhone or setDataService. Eggs and coupons travel
 * inside that record as comma-separated lists, which setEggList and setCouponList parse and
 * makeEggList and makeCouponList rebuild. Most setters reach through mainController to the
 * account, date and file handlers. That leaves the no-argument constructor suited only to
 * setDataService, which avoids setHatchTime, coupon parsing and setFCM.
 */
package eldorado.mobile.wallet.user;

import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.FileHandler;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.coupon.Coupon;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.utility.UtilFunc;

import java.util.ArrayList;

public class UserInfo {
    public ArrayList<Coupon> couponList;
    public ArrayList<Coupon> usedList;
    public int eggTotal;
    /**
     * Holds the elapsed hatch duration computed by setRecordTime, which isMacro compares with a
     * threshold.
     */
    public long eggRecord;
    public long eggHatchTime;
    public long eggStartTime;

    public ArrayList<Egg> eggList;
    public String hatchDate, id, country ,hatchTime, name,gmail ,phoneNumber, version;
    public int totalAdCnt;
    /**
     * Derived in setHatchTime: -1 stays -1, and any other hatch time gets Define.getEggDelay
     * added.
     */
    public long getEggTime;
    public MainActivity activity;
    public Context context;
    public MainController mainController;

    public UserInfo(MainController main) {
        mainController = main;
        context = mainController.activity;
        activity = mainController.activity;
        couponList = new ArrayList<>();
        eggList = new ArrayList<>();
        usedList = new ArrayList<>();
    }

    public UserInfo() {
        couponList = new ArrayList<>();
        eggList = new ArrayList<>();
        usedList = new ArrayList<>();
    }

    /**
     * Calling setHatchTime(0) here also writes 0 to the hatch-time file and sets getEggTime to
     * Define.getEggDelay.
     */
    public void initData(String id) {
        this.id = id;
        this.gmail = "";
        this.phoneNumber = mainController.accountHandler.getPhoneNumber();
        this.totalAdCnt = 0;
        this.eggTotal = 0;
        this.eggRecord = 0;
        this.eggHatchTime = 0;
        this.country = Define.locale.getCountry();
        setHatchTime(0);
        this.eggStartTime  = 0;

        this.name = Define.defaultName;


        setFCM(id);

    }

    public void setFCM(String id) {
        // Subscribes this device to a Firebase Cloud Messaging topic named by the user id.
        FirebaseMessaging.getInstance().subscribeToTopic(id);
    }

    public void setData(String id, String userData) {
        // Splits on the literal "||". Fields are 0 gmail, 1 unread, 2 version, 3 ad count, 4 egg
        // total, 5 eggs, 6 hatch time, 7 coupons, 8 egg record, 9 start time and an optional 10
        // name. Fewer than 10 fields throws ArrayIndexOutOfBoundsException, and a non-numeric
        // number field throws NumberFormatException.
        String[] temp = userData.split("\\|\\|");

        this.id = id;
        this.gmail = temp[0];
        this.phoneNumber = mainController.accountHandler.getPhoneNumber();
        this.version = temp[2];
        this.totalAdCnt = Integer.valueOf(temp[3]);
        this.eggTotal = Integer.valueOf(temp[4]);

        this.country = Define.locale.getCountry();
        setEggList(temp[5]);
        setHatchTime(Long.valueOf(temp[6]));
        setCouponList(temp[7]);
        eggRecord = Long.valueOf(temp[8]);
        this.eggStartTime  = Long.valueOf(temp[9]);

        // String.split drops trailing empty strings, so a record ending in an empty name field
        // also yields 10 parts and gets the default name.
        if (temp.length < 11) { //set default name
            this.name = Define.defaultName;
        } else {
            this.name = temp[10];
        }

        setFCM(id);
    }

    public void setDataFromPhone(String userData) {
        String[] temp = userData.split("\\|\\|");
        this.phoneNumber = mainController.accountHandler.getPhoneNumber();
        // Uses the same layout as setData, except that field 0 is taken as the user id.
        this.id = temp[0];
        this.gmail = "";
        this.version = temp[2];
        this.totalAdCnt = Integer.valueOf(temp[3]);
        this.eggTotal = Integer.valueOf(temp[4]);

        this.country = Define.locale.getCountry();
        setEggList(temp[5]);
        setHatchTime(Long.valueOf(temp[6]));
        setCouponList(temp[7]);
        eggRecord = Long.valueOf(temp[8]);
        this.eggStartTime = Long.valueOf(temp[9]);

        if (temp.length < 11) { //set default name
            this.name = Define.defaultName;
        } else {
            this.name = temp[10];
        }

        setFCM(id);
    }

    public void setDataService(String id, String userData) {
        String[] temp = userData.split("\\|\\|");
        this.id = id;
        this.gmail = temp[0];
        this.phoneNumber = "";
        this.version = temp[2];
        this.totalAdCnt = Integer.valueOf(temp[3]);
        this.eggTotal = Integer.valueOf(temp[4]);
        this.country = "";
        setEggList(temp[5]);
        // Assigned directly rather than through setHatchTime, so hatchDate, hatchTime and
        // getEggTime stay unset and nothing is written to the file.
        this.eggHatchTime = Long.valueOf(temp[6]);
        eggRecord = Long.valueOf(temp[8]);
        this.eggStartTime  = Long.valueOf(temp[9]);

        if (temp.length < 11) {
            this.name = "";
        } else {
            this.name = temp[10];
        }
    }

    public void setEggList(String userData) {
        // Null or empty input adds no eggs; otherwise each token is appended to the existing list,
        // which is not cleared first.
        if (userData != null && !userData.isEmpty()) {
            String[] tempList = userData.split(",");
            for (int i = 0; i < tempList.length; i++) {
                Egg egg = new Egg(tempList[i]);
                eggList.add(egg);
            }
        }

        checkErrorEgg();
    }

    public boolean isMacro() {
        // The threshold is Define.macroLimitTime shifted by a random offset, negated when the sign
        // draw is 0. For example, a limit of 60000 with offset 1200 and sign 0 returns true for
        // any record of 58800 or less.
        int randomMacro = UtilFunc.getRandom(0, 5000);
        int randomSign = UtilFunc.getRandom(0, 1);

        if (randomSign == 0) {
            randomMacro = -1* randomMacro;
        }

        if(eggRecord <=  Define.macroLimitTime+ randomMacro){
            return true;
        }else{
            return  false;
        }
    }

    public void checkErrorEgg() {
        if (eggList.isEmpty()) {
            return;
        }

        // Eggs at level 5 or above are collected first and removed afterwards so that removals do
        // not disturb the index loop.
        ArrayList<Egg> deleteList = new ArrayList();

        for (int i = 0; i < eggList.size(); i++) {
            Egg egg = eggList.get(i);

            if (egg.level >= 5) {
                deleteList.add(egg);
            }
        }
        eggList.removeAll(deleteList);
    }

    public void setHatchTime(long eggHatchTime) {
        this.eggHatchTime = eggHatchTime;
        hatchDate = mainController.dateHandler.changeToDate(this.eggHatchTime);
        hatchTime = mainController.dateHandler.changeToTime(this.eggHatchTime);
        // Persists the raw value on every call, including the 0 from initData.
        mainController.fileHandler.saveValue(FileHandler.pathHatchTime, "" + eggHatchTime);

        if(eggHatchTime==-1){
            getEggTime=-1;
        }else{
            getEggTime = eggHatchTime + Define.getEggDelay;
        }

    }


    public boolean enableChangeName() {
        // Reads the name on serverController's userInfo rather than on this instance.
        if (mainController.serverController.userInfo.name == null || mainController.serverController.userInfo.name.equals(Define.defaultName)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFullCoupon() {
        return couponList.size() >= Define.maxCoupon;
    }

    public boolean isDefaultName() {
        // Calls equals on the constant, so a null name gives false instead of throwing.
        return Define.defaultName.equals(name);
    }

    public void setRecordTime() {
        // For example, start 2000, hatch 5000 and a current time ending in 123 ms give 3000 + 123
        // = 3123; the added part is always 0 to 999.
        eggRecord = eggHatchTime - eggStartTime;

        long nowMillis = System.currentTimeMillis() % 1000;
        eggRecord += nowMillis;
    }

    public void addEgg(Egg egg) {
        eggList.add(egg);
    }

    public void removeEgg(Egg egg) {
        eggList.remove(egg);
    }

    public String makeEggList() {
        // Joins each egg's toString with commas, which is the form setEggList parses; an empty
        // list gives "".
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < eggList.size(); i++) {
            Egg egg = eggList.get(i);
            result.append(egg.toString());

            if (i != eggList.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public void addCoupon(Coupon coupon) {
        couponList.add(coupon);
    }

    public void addCouponHead(Coupon coupon) {
        couponList.add(0, coupon);
    }

    public void setCouponList(String userData) {

        if (userData != null && !userData.isEmpty()) {
            String[] tempList = userData.split(",");
            for (int i = 0; i < tempList.length; i++) {
                Coupon coupon = new Coupon(tempList[i], mainController);
                couponList.add(coupon);
            }
        }
    }

    public String makeCouponList() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < couponList.size(); i++) {
            Coupon coupon = couponList.get(i);
            result.append(coupon.toString());

            if (i != couponList.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }

    public void removeCoupon(Coupon coupon) {
        couponList.remove(coupon);
    }

    public void removeCoupon(String[] couponList) {
        // The parameter hides the couponList field; numbers with no matching coupon are ignored.
        for (int i = 0; i < couponList.length; i++) {
            String couponNumber = couponList[i];
            removeCoupon(couponNumber);
        }
    }

    public void removeCoupon(String couponNumber) {
        Coupon removeCoupon = null;
        // Only the first coupon whose number matches is removed.
        for (int i = 0; i < this.couponList.size(); i++) {
            Coupon candidate = this.couponList.get(i);
            if (candidate.number.equals(couponNumber)) {
                removeCoupon = candidate;
                break;
            }
        }

        if (removeCoupon != null) {
            couponList.remove(removeCoupon);
        }
    }

    public void addUsedCoupon(Coupon coupon) {
        usedList.add(coupon);
    }

    public void setID(String id) {
        this.id = id;
    }

    public static String getDeviceInfo() {

        // Joins 14 android.os.Build values with commas, ending with the OS release string.
        return Build.BOARD + ","
                + Build.BRAND + ","
                + Build.DEVICE + ","
                + Build.DISPLAY + ","
                + Build.FINGERPRINT + ","
                + Build.HOST + ","
                + Build.ID + ","
                + Build.MANUFACTURER + ","
                + Build.MODEL + ","
                + Build.PRODUCT + ","
                + Build.TAGS + ","
                + Build.TYPE + ","
                + Build.USER + ","
                + Build.VERSION.RELEASE;


    }
}
