package eldorado.mobile.wallet.utility;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 날짜 핸들링 유틸리티
 */
public class DateHandler {
    public static final String TAG = "DateHandler";

    public static String[] dayArrEn = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    public static String[] dayArrKr = {"일", "월", "화", "수", "목", "금", "토"};

    public TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");
    public Calendar calendar = Calendar.getInstance(timeZone);

    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private DateHandler dateHandler;

    public DateHandler(){
        // Apply the same zone to the initial formatter, so yyyyMMdd dates follow the Seoul
        // calendar day and not the device zone.
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * 밀리세크 스트링을 받아서 yyyyMMdd 형태로 날짜를 반환
     * @param time
     * @return
     */
    public String changeToDate(String time) {
        return changeToDate(Long.valueOf(time));
    }

    /**
     * @param time
     * @return yyyyMMdd
     */
    public String changeToDate(long time) {
        // Each call replaces the shared dateFormat and calendar fields, so their earlier pattern
        // is not kept.
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(timeZone);
        calendar = Calendar.getInstance();
        // The Calendar zone does not change the instant; only the formatter's Seoul zone decides
        // the printed day.
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * @param time
     * @return yyyy-MM-dd
     */
    public String changeToDateDash(long time) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 밀리세크값을 받아서 00:00:00 형태로 시 분 초를 반환
     *
     * @param millis
     * @return
     */
    public String changeToTime(long millis) {

        // Each field wraps at its unit, so whole days are dropped: 90061000 ms gives "01:01:01".
        // toRankingTime adds the days back separately.
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

        return String.format(Locale.US, "%02d:%02d:%02d",
                hours, minutes, seconds);
    }

    /**
     * 일자를 yyyy-MM-dd HH:mm:ss 형태로 받아서 밀리세크값으로 변환
     *
     * @param date : yyyy-MM-dd HH:mm:ss , yyyyMMdd HH:mm:ss 형태만 지원
     * @return 밀리세크값, 두 형태가 아니면 0
     */
    public long dateToMS(String date) {
        // - 문자 제거
        String pattern = "-";
        // Dashes are removed so both accepted input forms match the single pattern below. It
        // parses in the device's default zone, not Seoul.
        String source = date.replace(pattern, "");

        long retVal = 0;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Date datetime = null;
        try {
            datetime = sdfDate.parse(source);
            retVal = datetime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * 밀리세크값 받아서 KR 포멧으로 반환 (시간 값)
     *
     * @param millis 밀리세컨즈 값
     * @return x시 x분 x초
     */
    public String timeToKR(long millis, MainActivity activity) {
        String result = timeToKR(changeToTime(millis),activity);
        // Swaps any "시" in the text for the ranking hour label. This only has an effect when the
        // delay hour label contains that character.
        result = result.replace("시",activity.getResources().getString(R.string.str_ranking_time_h));
        return result;
    }

    /**
     * 00:00:00 으로 된 String값을 받아서 KR 포멧으로 반환 (시간 값)
     *
     * @param millis 00:00:00 형태의 시간 문자열
     * @return x시 x분 x초
     */
    public String timeToKR(String millis, MainActivity activity) {
        if (millis == null) {
            return "";
        }

        // Expects exactly three colon-separated fields. Fewer fields throw
        // ArrayIndexOutOfBoundsException.
        String[] timeArr = millis.split(":");

        String cnt = "";

        // 시
        String h = timeArr[0];
        // Only the exact "00" is skipped, so "0" would still be printed. If all fields are "00",
        // the result is "".
        if (h.equals("00")) {
            cnt += "";
        } else {
            cnt += h + activity.getResources().getString(R.string.str_ad_delay_h);
        }

        // 분
        String m = timeArr[1];
        if (m.equals("00")) {
            cnt += "";
        } else {
            cnt += m + activity.getResources().getString(R.string.str_ad_delay_m);
        }

        // 초
        String s = timeArr[2];
        if (s.equals("00")) {
            cnt += "";
        } else {
            cnt += s + activity.getResources().getString(R.string.str_ad_delay_s);
        }

        return cnt;
    }

    /**
     * 기록순위 표시용 글자로 변환
     * d h m s.ms
     *
     * @param millis
     * @param activity
     * @return
     */
    public String toRankingTime(long millis, MainActivity activity){
        long totalTime = millis;

        // 밀리세컨즈 구하기
        long ms = totalTime % 1000;
        // Keeps hundredths only: 1234 ms gives 234 / 10 = 23, shown as "23".
        ms = ms / 10;
        String msStr = String.format(Locale.US, "%02d", ms);

        String time = changeToTime(millis);
        if (time == null) {
            return "";
        }

        String[] timeArr = time.split(":");

        String cnt = "";

        // 일
        long millisecond = millis;
        int milisPerDay = (1000 * 60 * 60 * 24);
        // Example: 90061001 ms is 1 day plus 01:01:01.001, giving "1<d> 01<h> 01<m> 01.00<s>".
        String day = "" + (int) (millisecond / milisPerDay);
        if (day.equals("0")) {
            cnt += "";
        } else {
            cnt += day + activity.getResources().getString(R.string.str_ad_delay_d);
        }

        // 시
        String h = timeArr[0];
        if (h.equals("00")) {
            // A zero hour or minute still adds a space, and seconds are always shown.
            cnt += " ";
        } else {
            cnt += " " + h + activity.getResources().getString(R.string.str_ranking_time_h);
        }

        // 분
        String m = timeArr[1];
        if (m.equals("00")) {
            cnt += " ";
        } else {
            cnt += " " + m + activity.getResources().getString(R.string.str_ad_delay_m);
        }

        // 초
        String s = timeArr[2];
        cnt += " " + s + "." + msStr + activity.getResources().getString(R.string.str_ad_delay_s);

        return cnt;
    }

    public String getCountryDay(String day) {
        // Only non-KR builds translate. The two day arrays must stay in the same Sunday-first
        // order. An unknown name becomes "Sun".
        if (!Define.isKR()) {
            // 찾지 못하면 첫 번째 요일 사용
            int index = 0;
            for (int i = 0; i < DateHandler.dayArrKr.length; ++i) {
                if (DateHandler.dayArrKr[i].equals(day)) {
                    index = i;
                    break;
                }
            }
            day = DateHandler.dayArrEn[index];
        }
        return day;
    }

    /**
     * 현재 날짜 YYYYMMDD
     * @return
     */
    public String getCurDate(){
        return changeToDate(String.valueOf(System.currentTimeMillis()));
    }

    public long getCurMillisecond(){
        Date date = new Date();
        return date.getTime();
    }
}
