/*
 * Holds the app's global settings as static fields and fills them from one JSON object. setDefine
 * is the entry point: it reads scalar keys directly and passes arrays and sub-objects to the set*
 * helpers. Each helper builds a new list or map and stores it in a static field. The locale field
 * must be set before setDefine runs, because the in-app list, pass design, ranking text, BP text
 * and notice filtering are all chosen by its country code. Other code reads the fields directly or
 * through lookups such as getPaymentDesign, isBlock, isKR and isVN. Cumulative probability ranges
 * are precomputed for the egg and ad reward tables.
 */
package eldorado.mobile.wallet;

import eldorado.mobile.wallet.Event.EventDouble;
import eldorado.mobile.wallet.ad.AdInfo;
import eldorado.mobile.wallet.ad.AdReward;
import eldorado.mobile.wallet.data.PlatformInfo;
import eldorado.mobile.wallet.data.ProbEntity;
import eldorado.mobile.wallet.menu.roulette.RouletteBlankInfo;
import eldorado.mobile.wallet.notice.Notice;
import eldorado.mobile.wallet.payment.PaymentDesign;
import eldorado.mobile.wallet.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all readers share one copy of the settings, and a second setDefine
 * call replaces the values in place.
 */
public class Define {
    public static String initServerUrl = "https://203.0.113.10:8084/WALLET/";
    public static final int PLATFORM_DLIVE = 1;
    public static final int PLATFORM_CJH = 2;
    public static boolean debug = false;
    public static String DB_NAME_DLIVE;
    public static String DB_NAME_CJH;

    public static final int EGG_MAX_LEVEL = 6;

    public static float deviceWidthHalf;
    public static float deviceHeightHalf;
    public static long versionCode;
    public static String versionName;
    public static float surfaceWidth;
    public static float surfaceHeight;
    public static float virtualWidth = 720;
    public static float virtualHeight = 1280;
    /**
     * Both centres are computed once, when the class is initialised, from the default sizes,
     * giving 360 and 640. Assigning virtualWidth or virtualHeight later does not update them.
     */
    public static float virtualCenterX = virtualWidth / 2;
    public static float virtualCenterY = virtualHeight / 2;
    public static float scaleX;
    public static float scaleY;
    public static int progVal;

    /**
     * Must be non-null before setDefine, isKR, isVN or either notice parser runs, because each of
     * them calls getCountry on it.
     */
    public static Locale locale;
    public static long initTimestamp;
    public static boolean modeFast = false;
    public static String serverDate;


    //frame draw delay in ms, derived from TARGET_FPS
    public static int DRAW_DELAY;
    /**
     * Used as the divisor in setFPS, so it must never be 0. The default of 30 stays in effect when
     * the config has no targetFPS key.
     */
    public static int TARGET_FPS = 30;

    //server setting
    public static String serverUrl;
    public static String existUserPHP;

    public static int dayCouponCnt;
    public static int appInitAdCnt;

    public static int sendMax; //최대전송가능스트회수

    public static int adRuby;
    public static String adAppID;
    public static String admobUnitID;
    public static String admobUnitID_reward;
    public static String admobUnitID_banner;

    public static String clientId;
    public static String clientSecret;

    public static String unityGameID;
    public static String unityPlacementID;
    public static String facebookAdID;
    public static String vunglePlacementID;
    public static String vungleAppID;
    public static String caulyAdID;


    public static long intervalTotal; //coupon send interval
    public static int maxCoupon; //max coupon count
    public static int maxMultiTouch;
    public static int eventPaymentDoubleVal;// Payment 2배이벤트 값

    public static boolean bPromotionCoupon;

    public static String couponURL;
    public static int promotionRuby;

    public static String passID;
    public static int passBP;
    public static int passRuby;
    public static String textBP_kr;
    public static String textBP_en;
    public static String textBP_vn;
    public static String textBP;

    public static ArrayList<PaymentDesign> inAppListKor;
    public static ArrayList<PaymentDesign> inAppListEng;
    public static ArrayList<PaymentDesign> inAppListVN;
    /**
     * Maps an in-app product id to its Korean price string. If an id repeats, the last entry in
     * the array wins.
     */
    public static HashMap<String, String> inAppKorMap;
    public static PaymentDesign inAppPassKR;
    public static PaymentDesign inAppPassEN;
    public static PaymentDesign inAppPassVN;

    /**
     * setDefine points this at one of the three locale lists. It shares that list object; it is
     * not a copy.
     */
    public static ArrayList<PaymentDesign> inAppList;
    /**
     * Chosen together with inAppList, from the same country code.
     */
    public static PaymentDesign inAppPass;
    public static ArrayList<PaymentDesign> inAppPassList;


    //PLATFORM
    public static ArrayList<PlatformInfo> platformUrlsEl;
    public static ArrayList<PlatformInfo> platformUrlsGostop;
    public static ArrayList<PlatformInfo> platformUrlsSpg;

    //adAPI
    public static long adTimeOut; // 광고 타임아웃 설정
    public static String adfitAdID;
    public static int maxAdDelayCnt; // 광고 딜레이 최대 횟수
    public static String appLinkUri; // 딥링크 주소


    /**
     * Keyed by each AdInfo's adName, so an entry whose name repeats replaces the earlier one.
     */
    public static HashMap<String, AdInfo> adInfoMap;
    public static ArrayList<AdReward> videoRewardList; // 광고 리워드 리스트
    public static ArrayList<AdReward> screenRewardList; // 광고 리워드 리스트


    //공지
    public static String updateNoteKR;
    public static String updateNoteEN;
    public static ArrayList<Notice> noticeList;

    //EGG
    public static int eggProbTotal;
    /**
     * Each entry carries its own weight plus a 1-based inclusive range that setEggProb computes
     * from the running sum of weights.
     */
    public static ArrayList<ProbEntity> eggProbList;
    public static long eggAdTime; // 에그 광고 딜레이
    public static long eggCrackTime; // 광고 본후 에그 부서지기 까지의 시간
    public static long eggReduceTime; // 시간 감소 간격
    public static int eggTouchSave; // 적립되는 터치 값
    public static long eggBreakTime; // 에그 부서지는 시간
    public static long vibratorTime; // Vibrate 발생 간격

    public static String newEggTime;

    public static ArrayList<Double> minusGage; //일정시간지나면줄어드는게이지값
    public static double touchGage; //게이지 적립값

    public static ArrayList<Long> eggReduceBonus; //게이지 꽉차면서 남은 에그 삭감

    public static long noTouchSpeed; // 터치 기본속도 이하면 무조건 캔슬

    public static boolean enableEggNoti; // 노티 제한 플래그

    public static boolean enableOreo; // 오레오 단수 스캔 플래그

    public static boolean enableRankingReward;// 랭킹이벤트 리워드 플래그

    public static boolean bCheckEmulator;// 에뮬레이터 체크용 플래그

    public static long macroLimitTime;// 매크로 제한 시간

    public static ArrayList<String> macroPackages;// 매크로 프로그램 패키지들

    public static ArrayList<String> emulPackages;// 에뮬 프로그램 패키지들

    public static long touchMacroTime;// 터치 시간 제한

    //roulette
    public static long rouletteDelay; //룰렛 딜레이
    public static RouletteBlankInfo rouletteBlankInfo;
    public static ArrayList<Integer> rouletteFirstReward; //첫회차 리워드

    public static String sendNameURL; //닉네임전송 URL

    //event
    public static EventDouble eventEggDouble;
    public static EventDouble eventWeekend;
    public static long getEggDelay; //eggdelay

    //enableNickname
    public static boolean enableSendName;
    public static boolean passNoReward; //이벤트 기간 광고X

    //wallet
    public static int nameMaxLength; //최대 닉네입자리수
    public static String defaultName; //기본 닉네임
    public static String namePattern;

    public static ArrayList<String> blockList;
    public static ArrayList<String> crackADList;

    public static ArrayList<String> noCloneAppList;


    public static ArrayList<String> exceptionNames;
    public static ArrayList<String> exceptionNameContains;

    public static int InAppTokenLimit; //in-app 당장가 시도 제한

    public static int requestTimeout; //요청 타임아웃

    public static ArrayList<String> cloneAppNames;
    public static boolean isCloneKr;

    public static int scrollTouchValue = 10;

    //ranking 이벤트
    public static String rankingInitText;
    public static String rankingEventDesKor;
    public static String rankingEventDesEng;

    //블랙리스트
    public static ArrayList<String> blockEldoradoList;

    //랭킹정지
    public static String rankBlockStart;
    public static String rankBlockEnd;
    public static String rankBlockDay;

    public static long rankStart;
    public static long rankEnd;


    public static boolean bServerChecking;
    public static String serverCheckingKR;
    public static String serverCheckingEN;

    public static String preAppPackage;

    /**
     * Reads every key with the throwing getters, so a missing or mistyped key stops the rest of
     * the method. Fields assigned before the failing key keep their new values, and later fields
     * keep their previous ones. The exception is printed and then rethrown to the caller.
     */
    public static void setDefine(JSONObject object) throws JSONException {
        try {
            existUserPHP = object.getString("existUserPHP");

            // The three platform URL lists skip elements that fail to parse instead of throwing.
            // Only a missing array key aborts here.
            setUrlListEl(object.getJSONArray("urlList"));
            setUrlListGostop(object.getJSONArray("urlListGostop"));
            setUrlListSpg(object.getJSONArray("urlListSpg"));



            adRuby = object.getInt("adRuby");
            progVal = object.getInt("progVal");

            adAppID = object.getString("adAppID");
            admobUnitID = object.getString("admobUnitID");
            admobUnitID_reward = object.getString("admobUnitIDReward");
            admobUnitID_banner = object.getString("admobUnitIDBanner");

            clientId = object.getString("clientId");
            clientSecret = object.getString("clientSecret");

            unityGameID = object.getString("unityGameID");
            unityPlacementID = object.getString("unityPlacementID");

            facebookAdID = object.getString("facebookAdID");
            vunglePlacementID = object.getString("vunglePlacementID");
            vungleAppID = object.getString("vungleAppID");
            caulyAdID = object.getString("caulyAdID");

            intervalTotal = object.getLong("intervalTotal");
            maxCoupon = object.getInt("maxCoupon");
            couponURL = object.getString("couponURL");
            promotionRuby = object.getInt("promotionRuby");
            bPromotionCoupon = object.getBoolean("bPromotionCoupon");

            passID = object.getString("passID");

            // Order matters. Each list parser stores any pass-ticket design it finds. setInAppPass
            // runs last and replaces the pass designs at array positions 0, 1 and 2 with its own
            // entries.
            setInAppKorMap(object.getJSONArray("inAppKorMap"));
            setInAppList(object.getJSONArray("inAppList"));
            setInAppListEng(object.getJSONArray("inAppListEng"));
            setInAppListVN(object.getJSONArray("inAppListVN"));
            setInAppPass(object.getJSONArray("inAppPass"));


            // The country code picks the active list and pass. KR and VN get their own sets, and
            // every other country falls back to the English set.
            if (locale.getCountry().equals("KR")) {
                inAppList = inAppListKor;
                inAppPass = inAppPassKR;
            } else if(locale.getCountry().equals("VN")){
                inAppList = inAppListVN;
                inAppPass = inAppPassVN;
            }else {
                inAppList = inAppListEng;
                inAppPass = inAppPassEN;
            }

            locale.getLanguage();

            adTimeOut = object.getLong("adTimeOut");
            dayCouponCnt = object.getInt("dayCouponCnt");
            maxAdDelayCnt = object.getInt("maxAdDelayCnt");
            adfitAdID = object.getString("adfitAdID");
            appLinkUri = object.getString("appLinkUri");
            // Ad entries that fail to parse are skipped, so a malformed ad entry does not stop
            // setDefine.
            setAdInfoMap(object.getJSONArray("adInfoMap"));

            // Notice filtering also depends on the locale, so it uses the same country code as the
            // choice above.
            setNoticeList(object.getJSONArray("noticeList"));

            eggProbTotal = object.getInt("eggProbTotal");
            // setEggProb derives each entry's range from the weights alone. eggProbTotal is stored
            // separately and is not used in that calculation.
            eggProbList = setEggProb(object.getJSONArray("eggProbRuby"));
            eggAdTime = object.getLong("eggAdTime");
            eggCrackTime = object.getLong("eggCrackTime");
            eggReduceTime = object.getLong("eggReduceTime");
            eggTouchSave = object.getInt("eggTouchSave");
            vibratorTime = object.getLong("vibratorTime");

            newEggTime = object.getString("newEggTime");

            // EventDouble parses its own sub-object. A missing eventEggDouble or eventWeekend key
            // throws before the constructor runs.
            eventEggDouble = new EventDouble(object.getJSONObject("eventEggDouble"));
            eventWeekend = new EventDouble(object.getJSONObject("eventWeekend"));
            getEggDelay = object.getLong("getEggDelay");

            setBlockList(object.getJSONArray("blockList"));
            InAppTokenLimit = object.getInt("InAppTokenLimit");
            updateNoteKR = object.getString("updateNoteKR");
            updateNoteEN = object.getString("updateNoteEN");
            // setFPS takes the whole object and handles a missing targetFPS itself, so unlike the
            // calls around it, it never aborts setDefine.
            setFPS(object);

            eggBreakTime = object.getLong("eggBreakTime");
            maxMultiTouch = object.getInt("maxMultiTouch");
            touchGage = object.getDouble("touchGage");
            // These two helpers skip elements that fail to parse instead of throwing, so the
            // resulting lists can be shorter than the JSON arrays.
            minusGage = setMinusGage(object.getJSONArray("minusGage"));
            eggReduceBonus = setBonusGage(object.getJSONArray("bonusGage"));
            noTouchSpeed = object.getLong("noTouchSpeed");

            // The three rank-block values are stored as raw strings. Nothing is parsed or
            // range-checked here.
            setRankBlockTime(object.getString("rankBlockStart"),object.getString("rankBlockEnd"),object.getString("rankBlockDay"));

            // Only KR gets the Korean text. VN and every other country get the English text,
            // unlike the three-way choice made for the in-app lists.
            if (isKR()) {
                rankingInitText = object.getString("rankingInitKR");
            } else {
                rankingInitText = object.getString("rankingInitEN");
            }


            setJsonExceptionName(object.getJSONArray("exceptionName"));
            setJsonExceptionNameContains(object.getJSONArray("exceptionNameContains"));
            defaultName = object.getString("defaultName");
            nameMaxLength = object.getInt("nameMaxLength");

            preAppPackage = object.getString("preAppPackage");

            setCrackADList(object.getJSONArray("crackADList"));
            enableRankingReward = object.getBoolean("enableRankingReward");

            rankingEventDesKor = object.getString("rankingEventDesKor");
            rankingEventDesEng = object.getString("rankingEventDesEng");


            enableEggNoti = object.getBoolean("enableEggNoti");
            passRuby = object.getInt("passRuby");
            passBP = object.getInt("passBP");

            enableOreo = object.getBoolean("enableOreo");

            // The sub-object must contain flag, KR and EN keys, or setDefine stops here.
            setServerChecking(object.getJSONObject("bServerChecking"));
            setBlockEldoradoList(object.getJSONArray("blockEldoradoList"));

            // Depends on locale, because it picks the displayed BP text by country.
            setTextBP(object);
            bCheckEmulator=object.getBoolean("bCheckEmulator");
            setEmulPackages(object.getJSONArray("emulPackages"));
            macroLimitTime=object.getLong("macroLimitTime");
            // The value is read as an int and widened into the long field.
            rouletteDelay=object.getInt("rouletteDelay");
            setMacroPackages(object.getJSONArray("macroPackages"));
            touchMacroTime=object.getLong("touchMacroTime");
            // RouletteBlankInfo parses its own sub-object, so its required keys are defined by
            // that class.
            rouletteBlankInfo = new RouletteBlankInfo(object.getJSONObject("rouletteBlankInfo"));
            setRouletteFirstReward(object.getJSONArray("rouletteFirstReward"));


            sendNameURL=object.getString("sendNameURL");
            enableSendName=object.getBoolean("enableSendName");
            passNoReward=object.getBoolean("passNoReward");
            appInitAdCnt=object.getInt("appInitAdCnt");
            sendMax=object.getInt("sendMax");
            requestTimeout=object.getInt("requestTimeout");

            // The clone-app, no-clone and roulette reward helpers do not catch per-element errors,
            // so one bad element aborts setDefine.
            setCloneAppNames(object.getJSONArray("cloneAppNames"));

            isCloneKr=object.getBoolean("isCloneKr");
            setNoCloneApp(object.getJSONArray("noCloneAppList"));

            eventPaymentDoubleVal=object.getInt("eventPaymentDoubleVal");



        } catch (JSONException e) {
            // Prints the failure and rethrows the same exception, so the caller still learns that
            // configuration loading failed.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replaces the list with a new one on every call. An element error propagates as
     * JSONException, because nothing here catches it.
     */
    public static void setNoCloneApp(JSONArray jsonArray) throws JSONException {
        noCloneAppList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            noCloneAppList.add(jsonArray.getString(i));
        }
    }

    /**
     * Same pattern as setNoCloneApp. Order is kept from the JSON array, and duplicates are kept.
     */
    public static void setCloneAppNames(JSONArray jsonArray) throws JSONException {
        cloneAppNames = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            cloneAppNames.add(jsonArray.getString(i));
        }
    }

    /**
     * Each element must be readable as an int. A single bad element stops the whole setDefine
     * call.
     */
    public static void setRouletteFirstReward(JSONArray jsonArray) throws JSONException {
        rouletteFirstReward = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            rouletteFirstReward.add(jsonArray.getInt(i));
        }
    }

    /**
     * Each element is cast directly to String, so an element of another JSON type fails with
     * ClassCastException rather than JSONException.
     */
    public static void setMacroPackages(JSONArray jsonArray) throws JSONException {
        macroPackages = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            macroPackages.add((String)jsonArray.get(i));
        }
    }

    /**
     * Reads all three texts even though only one is displayed, so all three keys must exist. KR is
     * checked before VN, and every other country gets English.
     */
    public static void setTextBP(JSONObject jsonObject) throws JSONException {
        textBP_kr=jsonObject.getString("textBP_kr");
        textBP_en=jsonObject.getString("textBP_en");
        textBP_vn=jsonObject.getString("textBP_vn");

        if(isKR()){
            textBP=textBP_kr;
        }else if(isVN()){
            textBP=textBP_vn;
        }else{
            textBP=textBP_en;
        }
    }

    /**
     * Same direct String cast as setMacroPackages. A failing element aborts setDefine, because
     * nothing here catches errors.
     */
    public static void setEmulPackages(JSONArray jsonArray) throws JSONException {
        emulPackages = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            emulPackages.add((String)jsonArray.get(i));
        }
    }

    /**
     * Builds a fresh list each call using the same cast-and-add loop, with no per-element error
     * handling.
     */
    public static void setBlockEldoradoList(JSONArray jsonArray) throws JSONException {
        blockEldoradoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            blockEldoradoList.add((String)jsonArray.get(i));
        }
    }


    /**
     * The flag switches the server-check state. Both message texts are stored whatever the locale
     * is.
     */
    public static void setServerChecking(JSONObject jsonObject) throws JSONException {
        bServerChecking = jsonObject.getBoolean("flag");
        serverCheckingKR= jsonObject.getString("KR");
        serverCheckingEN= jsonObject.getString("EN");
    }

    /**
     * Stores each element as read, with no per-element catch.
     */
    public static void setCrackADList(JSONArray jsonArray) throws JSONException {
        crackADList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String addr = (String) jsonArray.get(i);
            crackADList.add(addr);
        }
    }

    /**
     * Unlike the helpers above, this one catches JSONException for each element, prints it and
     * moves on. A bad index is skipped instead of aborting setDefine.
     */
    public static void setJsonExceptionName(JSONArray jsonArray){
        exceptionNames = new ArrayList<>();
        for(int i = 0; i<jsonArray.length();i++){
            try {
                exceptionNames.add((String) jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same per-element skipping as setJsonExceptionName, feeding the second exception-name list.
     */
    public static void setJsonExceptionNameContains(JSONArray jsonArray){
        exceptionNameContains = new ArrayList<>();
        for(int i = 0; i<jsonArray.length();i++){
            try {
                exceptionNameContains.add((String) jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain setter with no validation. Qualifying by the class name writes the same static
     * fields.
     */
    public static void setRankBlockTime(String start,String end,String day){
        Define.rankBlockStart = start;
        Define.rankBlockEnd = end;
        Define.rankBlockDay = day;
    }



    /**
     * Finds the active-locale design whose dst equals the request. If none matches, it searches
     * again for half the requested value. It returns the first match of either pass, or null.
     */
    public static PaymentDesign getPaymentDesign(int dst) {
        PaymentDesign design = null;
        // Requires inAppList to have been set by setDefine. Iterating a null list throws
        // NullPointerException.
        for (PaymentDesign element : Define.inAppList) {
            // Each non-matching element resets design to null, so after the loop design holds
            // either the first exact match or null.
            design = element;
            if (design.dst == dst) {
                break;
            } else {
                design = null;
            }
        }

        // fall back to the design with half the requested amount
        if (design == null) {
            // Example: a request for 200 with no exact entry then looks for dst 100. Integer
            // division makes an odd request such as 5 look for 2. If neither pass finds a match,
            // null is returned.
            for (PaymentDesign element : Define.inAppList) {
                design = element;
                if (design.dst == (dst / 2)) {
                    break;
                } else {
                    design = null;
                }
            }
        }

        return design;
    }

    /**
     * Reads each element as a long. Elements that cannot be read are printed and left out, so
     * later values move down one index.
     */
    public static ArrayList<Long> setBonusGage(JSONArray packArray) {
        ArrayList<Long> list = new ArrayList<Long>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                list.add(packArray.getLong(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Same skip-on-error loop as setBonusGage, reading doubles for the gauge-reduction steps.
     */
    public static ArrayList<Double> setMinusGage(JSONArray packArray) {
        ArrayList<Double> list = new ArrayList<Double>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                list.add(packArray.getDouble(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads targetFPS if it is present, then always recomputes DRAW_DELAY from whatever TARGET_FPS
     * holds at that point.
     */
    public static void setFPS(JSONObject packobj) {
        try {
            TARGET_FPS = packobj.getInt("targetFPS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Integer division: 30 fps gives 33 ms and 60 fps gives 16 ms. A targetFPS of 0 would
        // throw ArithmeticException here.
        DRAW_DELAY = (1000 / TARGET_FPS);
    }

    /**
     * Returns true as soon as any blockList entry equals either the user's id or phone number.
     * Both of those fields must be non-null, because equals is called on them, and blockList must
     * already be loaded.
     */
    public static boolean isBlock(UserInfo info){
        boolean isBlock = false;
        for(int i =0; i<Define.blockList.size();i++){
            String id = Define.blockList.get(i);
            if(info.id.equals(id)|| info.phoneNumber.equals(id)){
                isBlock = true;
                break;
            }
        }
        return isBlock;
    }

    /**
     * Rebuilds blockList from scratch. Entries that cannot be read are printed and skipped.
     */
    public static void setBlockList(JSONArray packArray) {
        blockList = new ArrayList<String>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                String block = (String) packArray.get(i);
                blockList.add(block);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Compares only the country part of the locale, not the language.
     */
    public static boolean isKR() {
        if (locale.getCountry().equals("KR")) {
            return true;
        }
        return false;
    }

    /**
     * Same country-only check as isKR, for VN.
     */
    public static boolean isVN() {
        if (locale.getCountry().equals("VN")) {
            return true;
        }
        return false;
    }

    /**
     * Parses each inner array into a ProbEntity and skips entries that fail. It then gives each
     * kept entry a consecutive inclusive range based on the running sum of weights.
     */
    public static ArrayList<ProbEntity> setEggProb(JSONArray packArray) {
        ArrayList<ProbEntity> list = new ArrayList<ProbEntity>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                ProbEntity prob = new ProbEntity(packArray.getJSONArray(i));
                list.add(prob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // assign consecutive probability ranges
        int probEnd = 0;
        for (int i = 0; i < list.size(); i++) {
            ProbEntity prob = list.get(i);

            // Example: weights 50, 30 and 20 give ranges 1-50, 51-80 and 81-100, so a draw from 1
            // to the sum hits exactly one entry. A weight of 0 gives a range whose end is below
            // its start, so that entry is never hit.
            prob.probStart = probEnd + 1;
            prob.probEnd = probEnd + prob.prob;

            probEnd = prob.probEnd;
        }
        return list;
    }


    /**
     * Rebuilds noticeList with the notices for the current locale. It also links the kept notices
     * into a chain through nextNotice, in array order.
     */
    public static void setNoticeList(JSONArray packArray) {
        noticeList = new ArrayList<Notice>();
        Notice preNotice = null;
        for (int i = 0; i < packArray.length(); i++) {
            try {
                Notice notice = new Notice((JSONObject) packArray.get(i));

                // Entries whose id is test are dropped here, though setNoticeListTest keeps them.
                if(notice.id.equals("test")){
                    continue;
                }else{
                    // In KR, only notices whose country matches the locale's country are kept. In
                    // every other locale, only US notices are kept.
                    if (isKR()) {
                        if( notice.country.equals(locale.getCountry())){
                            // Links the previously kept notice to this one. Skipped notices never
                            // enter the chain, so nextNotice always points at a notice that is
                            // also in the list.
                            if (preNotice != null) {
                                preNotice.nextNotice = notice;
                            }
                        }else{
                            continue;
                        }
                    }else{
                        if( notice.country.equals("US")){
                            if (preNotice != null) {
                                preNotice.nextNotice = notice;
                            }
                        }else{
                            continue;
                        }
                    }
                }
                noticeList.add(notice);
                preNotice = notice;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends to the existing noticeList instead of replacing it, continuing the nextNotice chain
     * from the current last element. noticeList must already exist, so setNoticeList has to run
     * first.
     */
    public static void setNoticeListTest(JSONArray packArray) {

        Notice preNotice = null;
        if (!noticeList.isEmpty()) {
            preNotice = noticeList.get(noticeList.size() - 1);
        }
        for (int i = 0; i < packArray.length(); i++) {
            try {
                Notice notice = new Notice((JSONObject) packArray.get(i));

                // Uses the same country filter as setNoticeList but has no test-id check.
                if (isKR()) {
                    if( notice.country.equals(locale.getCountry())){
                        if (preNotice != null) {
                            preNotice.nextNotice = notice;
                        }
                    }else{
                        continue;
                    }
                }else{
                    if( notice.country.equals("US")){
                        if (preNotice != null) {
                            preNotice.nextNotice = notice;
                        }
                    }else{
                        continue;
                    }
                }
                noticeList.add(notice);
                preNotice = notice;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses AdReward rows, then gives each one a cumulative range from its probPoint, using the
     * same scheme as setEggProb. For example, points of 10 and 90 give ranges 1-10 and 11-100.
     */
    public static void setRewardVideo(JSONArray packArray) {
        videoRewardList = new ArrayList<AdReward>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                AdReward videoReward = new AdReward((JSONArray) packArray.get(i));
                videoRewardList.add(videoReward);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int probEnd = 0;
        for (int i = 0; i < videoRewardList.size(); i++) {
            AdReward reward = videoRewardList.get(i);

            reward.probStart = probEnd + 1;
            reward.probEnd = probEnd + reward.probPoint;

            probEnd = reward.probEnd;
        }
    }

    /**
     * Same logic as setRewardVideo, but it fills screenRewardList.
     */
    public static void setRewardScreen(JSONArray packArray) {
        screenRewardList = new ArrayList<AdReward>();

        for (int i = 0; i < packArray.length(); i++) {
            try {
                AdReward screenReward = new AdReward((JSONArray) packArray.get(i));
                screenRewardList.add(screenReward);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int probEnd = 0;
        for (int i = 0; i < screenRewardList.size(); i++) {
            AdReward reward = screenRewardList.get(i);

            reward.probStart = probEnd + 1;
            reward.probEnd = probEnd + reward.probPoint;

            probEnd = reward.probEnd;
        }
    }

    /**
     * Entries that fail to parse are printed and skipped. The remaining entries are keyed by
     * adName.
     */
    public static void setAdInfoMap(JSONArray pArray) {
        adInfoMap = new HashMap<String, AdInfo>();

        for (int i = 0; i < pArray.length(); i++) {
            try {
                AdInfo info = new AdInfo((JSONObject) pArray.get(i));
                adInfoMap.put(info.adName, info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills the Korean list. A pass-ticket design is kept aside in inAppPassKR instead of being
     * listed; if there are several, the last one wins.
     */
    public static void setInAppList(JSONArray pArray) {
        inAppListKor = new ArrayList<PaymentDesign>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PaymentDesign design = new PaymentDesign((JSONObject) pArray.get(i));


                if (design.isPassTicket()) {
                    inAppPassKR = design;
                } else {
                    inAppListKor.add(design);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each array element must be an object with id and priceKor. A bad element is skipped, not
     * fatal.
     */
    public static void setInAppKorMap(JSONArray mapArray) {
        inAppKorMap = new HashMap<String, String>();
        for (int i = 0; i < mapArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) mapArray.get(i);
                inAppKorMap.put(jsonObject.getString("id"), jsonObject.getString("priceKor"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same split as setInAppList, for the English list and inAppPassEN.
     */
    public static void setInAppListEng(JSONArray pArray) {
        inAppListEng = new ArrayList<PaymentDesign>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PaymentDesign design = new PaymentDesign((JSONObject) pArray.get(i));

                if (design.isPassTicket()) {
                    inAppPassEN = design;
                } else {
                    inAppListEng.add(design);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not clear the pass fields first, so any position missing from this array keeps the
     * design found by the list parsers.
     */
    public static void setInAppPass(JSONArray pArray) {
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PaymentDesign design = new PaymentDesign((JSONObject) pArray.get(i));

                // Position decides the language: 0 is KR, 1 is EN and 2 is VN. Elements past index
                // 2 are parsed and then ignored.
                switch (i) {
                    case 0:
                        inAppPassKR = design;
                        break;
                    case 1:
                        inAppPassEN = design;
                        break;
                    case 2:
                        inAppPassVN = design;
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same split as setInAppList, for the Vietnamese list and inAppPassVN.
     */
    public static void setInAppListVN(JSONArray pArray) {
        inAppListVN = new ArrayList<>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PaymentDesign design = new PaymentDesign((JSONObject) pArray.get(i));


                if (design.isPassTicket()) {
                    inAppPassVN = design;
                } else {
                    inAppListVN.add(design);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Each element is itself a JSON array passed to PlatformInfo. Elements that fail are printed
     * and skipped.
     */
    public static void setUrlListEl(JSONArray pArray) {
        platformUrlsEl = new ArrayList<>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PlatformInfo platform = new PlatformInfo((JSONArray) pArray.get(i));
                platformUrlsEl.add(platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as setUrlListEl, filling the second platform list.
     */
    public static void setUrlListGostop(JSONArray pArray) {
        platformUrlsGostop = new ArrayList<>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PlatformInfo platform = new PlatformInfo((JSONArray) pArray.get(i));
                platformUrlsGostop.add(platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same parsing as setUrlListEl, filling the third platform list.
     */
    public static void setUrlListSpg(JSONArray pArray) {
        platformUrlsSpg = new ArrayList<>();
        for (int i = 0; i < pArray.length(); i++) {
            try {
                PlatformInfo platform = new PlatformInfo((JSONArray) pArray.get(i));
                platformUrlsSpg.add(platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
