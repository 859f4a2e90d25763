/*
 * Static helpers for a stock widget: text sizing by screen pixel count and orientation, SIM and
 * network checks, scheduling of the next refresh and scroll times, toasts, date strings, markup
 * entity handling and locale-dependent number formatting. The scheduling methods read their
 * interval setting and last stored time from the private "config" preferences file, compute the
 * next time and write it back, so a later read returns the new value. The number formatters depend
 * on Constants.US_FORMAT, which US_Format sets by formatting a sample number in the default
 * locale. The flag is global, so every formatter uses whichever value was set last.
 */
package com.sec.android.widgetapp.stockclock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.format.Time;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util
{

    /**
     * Patterns used only for the log lines in the two scheduling methods; each call replaces them
     * with a fresh instance.
     */
    static SimpleDateFormat sdf, sdfScroll;
    /**
     * One toast shared by both toast methods, so a new message replaces the one on screen instead
     * of queuing behind it.
     */
    static Toast toast = null;
    /**
     * Overwritten by every preferences helper that uses the "config" file; it holds only the last
     * file handle fetched, not any separate state.
     */
    public static SharedPreferences prefs;
    /**
     * Entity and character pairs for removeHTMLTag, applied in this order. Because "&amp;" is
     * decoded before "&lt;" and "&gt;", "&amp;lt;" ends up as "<", while "&amp;quot;" stays
     * "&quot;".
     */
    private static final String[][] mReservedCharacter = {
        {"&quot;", "\""}, {"&apos;", "\'"}, {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}
    };

    /**
     * Measures s in a throwaway sans-serif TextView at textsize (in sp) and returns true only if
     * its pixel width is strictly greater than maxwidth. A null context gives false.
     */
    public static boolean textWidthOverMaxWidth(Context act, String s, float textsize, float maxwidth) {
        if (act == null)
            return false;
        TextView tmpTextView = new TextView(act);
        Typeface tp = Typeface.SANS_SERIF;
        tmpTextView.setTypeface(tp, Typeface.NORMAL);
        tmpTextView.setTextSize(textsize);
        TextPaint tmppaint = tmpTextView.getPaint();

        float textwidth = tmppaint.measureText(s, 0, s.length());

        if (textwidth > maxwidth) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 in landscape and on 76800-pixel screens. In portrait, 1024000-pixel screens get
     * 46, or 37 once length reaches 14. Any other screen gets 36 up to length 9 and 28 above that,
     * so length 10 gives 28.
     */
    public static int getTextSize(final Context context, int length)
    {
        int textsize = 0;
        if (Util.getSystemResolution(context) == 1024000)
        {
            if (!Util.getLandscape(context))
            {
                if (length >= 14)
                    textsize = 37;
                else
                    textsize = 46;
            }
        }
        else if (Util.getSystemResolution(context) == 76800)
        {
        }
        else
        {
            if (!Util.getLandscape(context))
            {
                if (length <= 9)
                    textsize = 36;
                else
                    textsize = 28;
            }
        }
        return textsize;
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
     */
    public static boolean simEnabled(final Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Counts Wi-Fi as connecting when its detailed state is IDLE or SCANNING, or its state is
     * CONNECTING. An UNKNOWN state, a missing service or any exception gives false, and exceptions
     * are logged first.
     */
    public static boolean isWifiConnecting(final Context context) {
        try {
            final ConnectivityManager conMngr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMngr == null) return false;
            final NetworkInfo wifi = conMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                final DetailedState s = wifi.getDetailedState();
                final State state = wifi.getState();
                if (state == State.UNKNOWN) return false;
                return (s == DetailedState.IDLE) || (s == DetailedState.SCANNING)
                        || (state == State.CONNECTING);
            }
        } catch (Exception e) {
            SLog.e("", "Util.isWifiConnecting() " + e.getMessage());
        }
        return false;
    }

    /**
     * Uses availability, not an established connection: true if either Wi-Fi or mobile is
     * available. A device with no mobile network info counts as no mobile.
     */
    public static boolean checkNetwork(Context context) {
        boolean ConnectWifi, ConnectMobile;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        ConnectWifi = ni.isAvailable();

        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        ConnectMobile = ni != null && ni.isAvailable();
        if (ConnectWifi == true) {
            return true;
        } else if (ConnectMobile == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the refresh setting to milliseconds: 1 gives 1,800,000 (30 minutes), 2 gives 3,600,000
     * and 3 gives 10,800,000. Any other setting returns -1.
     */
    private static long getInterval(int refreshsetting) {
        long interval = -1;
        switch (refreshsetting) {
            case 1:
                interval = 30 * 60 * 1000;
                break;
            case 2:
                interval = 60 * 60 * 1000;
                break;
            case 3:
                interval = 60 * 60 * 1000 * 3;
                break;
            default:
                break;
        }

        return interval;
    }

    // if use new interval ,will refresh
    public static long getNextTime(Context context, boolean forceSet, boolean need_refresh) {

        // Computes and stores the next refresh time under "refresh". When forceSet is true, it
        // counts from the current minute with seconds cleared. When need_refresh is true, it
        // counts from now. Otherwise it advances the stored time by whole intervals until it
        // passes now.
        sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        prefs = getPrefs(context);
        long lasttime = getLastTime(context);

        int interval = getAutorefreshSetting(context);

        long now = System.currentTimeMillis();

        if (forceSet) {
            // Time holds whole seconds, so zeroing the seconds field drops both seconds and
            // milliseconds. For example, 10:15:42 becomes 10:15:00, and with setting 1 the result
            // is 10:45:00.
            Time tmp = new Time();
            tmp.set(now);
            tmp.second = 0;

            lasttime = tmp.normalize(true);
            lasttime += getInterval(interval);

        } else if (need_refresh) {
            lasttime = now + getInterval(interval);

        } else {
            // Keeps the schedule on its original grid. With a stored 10:00, a 30-minute interval
            // and now at 11:10, the time steps through 10:30 and 11:00 to 11:30.
            while (lasttime <= now) {
                lasttime += getInterval(interval);
            }

        }

        // commit writes synchronously, so getLastTime read straight afterwards returns this value.
        prefs.edit().putLong("refresh", lasttime).commit();

        if (forceSet)
            SLog.e("@@@", "util getnext by config " + sdf.format(new Date(lasttime)));
        else
            SLog.e("@@@", "util getnext by widget " + sdf.format(new Date(lasttime)));

        return lasttime;
    }

    /**
     * Returns 0 when no refresh time has been stored yet.
     */
    public static long getLastTime(Context context) {
        prefs = getPrefs(context);
        return prefs.getLong("refresh", 0);
    }

    public static boolean setAutorefreshSetting(final Context context, int set) {
        prefs = getPrefs(context);

        return prefs.edit().putInt("refresh_interval", set).commit();
    }

    /**
     * Defaults to 0 when unset, a value getInterval maps to -1.
     */
    public static int getAutorefreshSetting(final Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("refresh_interval", 0);
    }

    /**
     * Same three-way scheduling as getNextTime, but it uses the scroll setting and stores the
     * result under "scroll". For example, a forced call at 10:15:42 with setting 2 stores
     * 10:15:10.
     */
    public static long getNextTimeScroll(Context context, boolean forceSet, boolean need_refresh) {

        sdfScroll = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        prefs = getPrefs(context);
        long lasttime = getLastTimeScroll(context);

        int interval = getAutoscrollSetting(context);

        long now = System.currentTimeMillis();

        if (forceSet) {
            Time tmp = new Time();
            tmp.set(now);
            tmp.second = 0;

            lasttime = tmp.normalize(true);
            lasttime += getIntervalScroll(interval);

        } else if (need_refresh) {
            lasttime = now + getIntervalScroll(interval);

        } else {
            while (lasttime <= now) {
                lasttime += getIntervalScroll(interval);
            }

        }

        prefs.edit().putLong("scroll", lasttime).commit();

        if (forceSet)
            SLog.e("@@@", "util getnext by config " + sdfScroll.format(new Date(lasttime)));
        else
            SLog.e("@@@", "util getnext by widget " + sdfScroll.format(new Date(lasttime)));

        return lasttime;
    }

    /**
     * Scroll setting 1 gives 5,000 ms and 2 gives 10,000 ms; any other setting returns -1.
     */
    private static long getIntervalScroll(int scrollsetting) {
        long interval = -1;

        switch (scrollsetting) {
            case 1:
                interval = 5 * 1000;
                break;

            case 2:
                interval = 10 * 1000;
                break;

            default:
                break;
        }
        return interval;

    }

    public static long getLastTimeScroll(Context context) {
        prefs = getPrefs(context);
        return prefs.getLong("scroll", 0);
    }

    public static boolean setAutoscrollSetting(final Context context, int set) {
        prefs = getPrefs(context);

        return prefs.edit().putInt("scroll_interval", set).commit();
    }

    /**
     * Defaults to 0 when unset.
     */
    public static int getAutoscrollSetting(final Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("scroll_interval", 0);
    }

    /**
     * A separate file from the "STOCK_CLOCK_PREF_NAME" file used by the first-run and
     * current-symbol helpers.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Current epoch milliseconds as decimal text, the form the getDateString methods parse back.
     */
    public static String getTimestamp() {
        long timeValue = System.currentTimeMillis();
        String timeStamp = String.valueOf(timeValue);
        return timeStamp;
    }

    /**
     * The toast is built once with the context of the first call. Later calls cancel it and change
     * only its text before showing it again.
     */
    public static void toast(Context context, String string) {
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast.setText(string);
        }
        toast.show();
    }

    /**
     * Same as the plain variant, then also sends what=0 to the handler 2000 ms after the toast is
     * shown.
     */
    public static void toast(Context context, String string, Handler handler) {
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast.setText(string);
        }
        toast.show();
        if (handler != null)
            handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Parses epoch milliseconds and formats them in the user's date format, then removes the year.
     * If the date is today, it returns the time alone instead. Unparsable input gives "".
     */
    public static String getDateStringShort2x(final Context context, final String timestring) {
        try {
            final Long timestamp = Long.valueOf(timestring);
            if (timestamp != null) {
                final DateFormat dateformat = android.text.format.DateFormat
                        .getDateFormat(context);
                final DateFormat timeformat = android.text.format.DateFormat
                        .getTimeFormat(context);
                Date now = new Date(timestamp);
                String Year = String.valueOf(now.getYear() + 1900);
                String date = dateformat.format(timestamp);
                String current = dateformat.format(System.currentTimeMillis());

                String result;
                // Removes the year together with its separator. A year at the front drops the year
                // and the following character. A year at the end drops the preceding separator, so
                // month/day/year becomes month/day. A year in the middle keeps only the text
                // before it, and a missing year keeps the whole date.
                int index = date.indexOf(Year);
                if (index == 0)
                    result = date.substring(Year.length() + 1);
                else if (index == date.length() - Year.length())
                    result = date.substring(0, index - 1);
                else if (index == -1)
                    result = date;
                else
                    result = date.substring(0, index);
                if (date.equals(current))
                    return timeformat.format(timestamp);
                return result;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same year removal as getDateStringShort2x, but it always appends the time after a space,
     * even for today.
     */
    public static String getDateStringShort4x(final Context context, final String timestring) {
        try {
            final Long timestamp = Long.valueOf(timestring);
            if (timestamp != null) {
                final DateFormat dateformat = android.text.format.DateFormat
                        .getDateFormat(context);
                final DateFormat timeformat = android.text.format.DateFormat
                        .getTimeFormat(context);
                Date now = new Date(timestamp);
                String Year = String.valueOf(now.getYear() + 1900);
                String date = dateformat.format(timestamp);

                String result;
                int index = date.indexOf(Year);
                if (index == 0)
                    result = date.substring(Year.length() + 1);
                else if (index == date.length() - Year.length())
                    result = date.substring(0, index - 1);
                else if (index == -1)
                    result = date;
                else
                    result = date.substring(0, index);
                return result + " " + timeformat.format(timestamp);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null for null or empty input. Text with a CDATA marker anywhere after the first
     * character is returned unchanged; a marker at index 0 does not count.
     */
    public static String removeHTMLTag(String str_text) {
        String start_name_tag = "<name>";
        String end_name_tag = "</name>";
        String start_name_ncdata_tag = "<name><![CDATA[";
        String end_name_ncdata_tag = "]]></name>";
        String start_cdata_tag = "<![CDATA[";

        String strResult = null;

        if (str_text != null && str_text.length() > 0) {

            if (str_text.indexOf(start_cdata_tag) > 0)
                return str_text;
            else {
                for (int tmp_i = 0; tmp_i < mReservedCharacter.length; tmp_i++)
                    str_text = str_text.replaceAll(mReservedCharacter[tmp_i][0],
                            mReservedCharacter[tmp_i][1]);
                // Entities are decoded before the name tags are wrapped in CDATA, so decoded '&'
                // or '<' inside a name stays literal. For example "<name>A&amp;B</name>" becomes
                // "<name><![CDATA[A&B]]></name>".
                str_text = str_text.replaceAll(start_name_tag, start_name_ncdata_tag);
                str_text = str_text.replaceAll(end_name_tag, end_name_ncdata_tag);

                strResult = str_text;

            }

        }

        return strResult;
    }

    /**
     * Pairs the two resource arrays by index, so after_latin needs at least as many entries as
     * before_latin. Each before_latin entry becomes a numeric character reference "&#n;" and is
     * replaced by the matching after_latin entry.
     */
    public static String replaceLatinHTMLTag(Context context, String str_text) {
        String strResult = null;

        if (str_text != null && str_text.length() > 0) {
            strResult = str_text;

            String[] array1 = context.getResources().getStringArray(
                    com.sec.android.widgetapp.stockclock.R.array.before_latin);
            String[] array2 = context.getResources().getStringArray(
                    com.sec.android.widgetapp.stockclock.R.array.after_latin);

            for (int i = 0; i < array1.length; i++) {
                array1[i] = "&#" + array1[i] + ";";
            }

            for (int tmp_i = 0; tmp_i < array1.length; tmp_i++) {
                strResult = strResult.replaceAll(array1[tmp_i], array2[tmp_i]);
            }

            // Any remaining reference with this code that no resource pair covered becomes "?".
            String OutOfCharacter = "&#192;";
            strResult = strResult.replaceAll(OutOfCharacter, "?");

        }

        return strResult;
    }

    /**
     * Formats to four decimals with grouping. When US_FORMAT is false, the df output goes through
     * NumberUtil, which swaps the separators. This method does not call US_Format, so it uses the
     * flag from the last call that did. Unparsable text gives the "na" string; null or empty input
     * gives null.
     */
    public static String changeDigitCurrencyFormat(String str_digit_number, Context context) {

        double dNumber = 0;

        String strResult = null;
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat df = new DecimalFormat("#,##0.0000");

        if (str_digit_number != null && str_digit_number.length() > 0) {

            try {

                // indexOf greater than 0 means a decimal point after the first character. Text
                // such as ".5" instead goes to the final branch.
                if (str_digit_number.indexOf('.') > 0) {

                    strResult = df.format(Double.parseDouble(str_digit_number));
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Double.parseDouble(str_digit_number)));

                } else if (str_digit_number.equals("0")) {

                    strResult = df.format(Double.parseDouble(str_digit_number));
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Double.parseDouble(str_digit_number)));

                } else {
                    dNumber = Double.parseDouble(str_digit_number);
                    // Integer-looking input uses the default locale's NumberFormat here, so in the
                    // US case it gets grouping but no forced decimals.
                    strResult = formatter.format(dNumber);

                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Double.parseDouble(str_digit_number)));
                }
            } catch (Exception e) {
                strResult = context.getResources().getString(R.string.na);
            }

        }

        return strResult;
    }

    /**
     * Keeps digits and '-', turns both ',' and '.' into '.', and turns every other character into
     * ','. For example, "1 234,56" becomes "1,234.56". Null input is returned as is.
     */
    public static String getNumber(String str)
    {
        if (str == null)
        {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int length = str.length();
        for (int i = 0; i < length; ++i) {
            char curChar = str.charAt(i);

            if (Character.isDigit(curChar))
            {
                sb.append(curChar);
            }
            else if (curChar == '-')
            {
                sb.append("-");
            }
            else if (curChar == ',' || curChar == '.')
            {
                sb.append('.');
            }
            else {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Same mapping as getNumber. The number formatters apply it to locale-formatted text when
     * US_FORMAT is false.
     */
    public static String NumberUtil(String str) {

        if (str == null) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int length = str.length();

        for (int i = 0; i < length; ++i) {
            char curChar = str.charAt(i);

            if (Character.isDigit(curChar))
                sb.append(curChar);
            else if (curChar == '-') {
                sb.append("-");
            }
            else if (curChar == ',' || curChar == '.') {
                sb.append('.');
            }
            else {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Same character mapping as NumberUtil; changeVolumeFormat uses it.
     */
    public static String VolumeUtil(String str) {

        if (str == null) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int length = str.length();

        for (int i = 0; i < length; ++i) {
            char curChar = str.charAt(i);

            if (Character.isDigit(curChar))
                sb.append(curChar);
            else if (curChar == '-') {
                sb.append("-");
            }
            else if (curChar == ',' || curChar == '.') {
                sb.append('.');
            }
            else {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Formats the sample number in the default locale and lets CheckChar set Constants.US_FORMAT
     * from the result. A space or other character used as a grouping mark turns the flag false.
     */
    public static void US_Format(String mUS_number) {

        DecimalFormat df = new DecimalFormat("#,##0.00");
        CheckChar(df.format(Double.parseDouble(mUS_number)));

    }

    // US_FORMAT stays true only if every character is a digit or a '.'/',' separator
    private static void CheckChar(String temp) {
        // The flag is set true again for every digit and stops at the first character that is
        // neither a separator nor a digit. Empty text leaves the flag as it was.
        for (int i = 0; i < temp.length(); i++) {

            String str = String.valueOf(temp.charAt(i));
            try {
                if (str.equals(".") || str.equals(","))
                    continue;

                @SuppressWarnings("unused")
                int temp_value = Integer.parseInt(str);
                Constants.US_FORMAT = true;

            } catch (Exception e) {
                Constants.US_FORMAT = false;
                break;
            }

        }
    }

    /**
     * Refreshes US_FORMAT, then formats with grouping and no decimals. DecimalFormat rounds
     * half-even, so "1234.5" gives "1,234" and "1235.5" gives "1,236".
     */
    public static String changeVolumeFormat(String str_digit_number, Context context) {
        String mUS_number = "100000000.0000";
        double dNumber = 0;

        US_Format(mUS_number);
        String strResult = null;
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat df = new DecimalFormat("#,##0");

        if (str_digit_number != null && str_digit_number.length() > 0) {

            try {
                if (str_digit_number.indexOf('.') > 0) {

                    strResult = df.format(Double.parseDouble(str_digit_number));

                    if (!Constants.US_FORMAT)
                        strResult = VolumeUtil(df.format(Double.parseDouble(str_digit_number)));

                } else if (str_digit_number.equals("0")) {

                    strResult = df.format(Double.parseDouble(str_digit_number));

                    if (!Constants.US_FORMAT)
                        strResult = VolumeUtil(df.format(Double.parseDouble(str_digit_number)));
                } else {
                    dNumber = Double.parseDouble(str_digit_number);
                    strResult = formatter.format(dNumber);

                    if (!Constants.US_FORMAT)
                        strResult = VolumeUtil(df.format(Double.parseDouble(str_digit_number)));

                }
            } catch (Exception e) {
                strResult = context.getResources().getString(R.string.na);
            }

        }

        return strResult;
    }

    /**
     * Drops characters from the front of keys until what is left can begin sequence, so a key
     * sequence still matches after other keys. The empty string begins every sequence.
     */
    public static String trimToSequenceStart(String keys, String sequence) {
        // Drops one leading character per pass. For example, keys "abc" and sequence "bcd" give
        // "bc".
        while (!sequence.startsWith(keys)) {
            keys = keys.substring(1);
        }
        return keys;
    }

    /**
     * True for text that reads as the number zero; false for other numbers and non-numeric text.
     */
    public static boolean isZeroValue(String value) {
        try {
            // The boxed Double is unboxed for the comparison, so "0.000" and "-0" count as zero.
            // Null or unparsable text falls into the catch.
            return Double.valueOf(value) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes US_FORMAT, then formats to two decimals with grouping. In the non-US case, the "0"
     * and integer branches pass the raw input text to NumberUtil, so "1234" stays "1234" with no
     * grouping or decimals.
     */
    public static String changeDigitFormat(String str_digit_number, Context context) {
        String mUS_number = "100000000.0000";
        double dNumber = 0;
        US_Format(mUS_number);
        String strResult = null;
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat df = new DecimalFormat("#,##0.00");

        if (str_digit_number != null && str_digit_number.length() > 0) {

            try {
                if (str_digit_number.indexOf('.') > 0) {

                    strResult = df.format(Double.parseDouble(str_digit_number));
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Double.parseDouble(str_digit_number)));

                } else if (str_digit_number.equals("0")) {

                    strResult = df.format(Double.parseDouble(str_digit_number));

                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(str_digit_number);

                } else {
                    dNumber = Double.parseDouble(str_digit_number);
                    strResult = formatter.format(dNumber);

                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(str_digit_number);

                }
            } catch (Exception e) {
                strResult = context.getResources().getString(R.string.na);
            }

        }

        return strResult;
    }

    /**
     * Formats the absolute value, so the sign is dropped and "-1.25" gives "1.25". Like
     * changeDigitCurrencyFormat, it reads US_FORMAT without refreshing it.
     */
    public static String changePercentFormat(String str_digit_number, Context context) {

        double dNumber = 0;
        String strResult = null;
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat df = new DecimalFormat("#,##0.00");

        if (str_digit_number != null && str_digit_number.length() > 0) {
            try {
                if (str_digit_number.indexOf('.') > 0) {

                    strResult = df.format(Math.abs(Double.parseDouble(str_digit_number)));
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Math.abs(Double
                                .parseDouble(str_digit_number))));

                } else if (str_digit_number.equals("0")) {

                    strResult = df.format(Math.abs(Double.parseDouble(str_digit_number)));
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Math.abs(Double
                                .parseDouble(str_digit_number))));

                } else {
                    dNumber = Math.abs(Double.parseDouble(str_digit_number));
                    strResult = formatter.format(dNumber);
                    if (!Constants.US_FORMAT)
                        strResult = NumberUtil(df.format(Math.abs(Double
                                .parseDouble(str_digit_number))));

                }
            } catch (Exception e) {
                strResult = context.getResources().getString(R.string.na);
            }
        }

        return strResult;
    }

    /**
     * Every display field gets the localized "na" text and the link is empty, so the item can be
     * shown before any quote arrives.
     */
    public static StockItem buildEmptyStockItem(String name, String symbol, String exchange,
            Context context) {
        StockItem stockitem = new StockItem();
        stockitem.setName(name);
        stockitem.setSymbol(symbol);
        stockitem.setExchange(exchange);
        stockitem.setPrice(context.getResources().getString(R.string.na));
        stockitem.setChange(context.getResources().getString(R.string.na));
        stockitem.setChangePercent(context.getResources().getString(R.string.na));
        stockitem.setLinkUrl("");
        stockitem.setHigh(context.getResources().getString(R.string.na));
        stockitem.setLow(context.getResources().getString(R.string.na));
        stockitem.setVolume(context.getResources().getString(R.string.na));
        stockitem.setUpdown(context.getResources().getString(R.string.na));
        return stockitem;
    }

    // Check landscape/portrait orientation
    public static boolean getLandscape(Context context) {
        // Any orientation other than portrait, including undefined, counts as landscape.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return false;
        else
            return true;
    }

    /**
     * Null or empty input gives "". Encoding escapes markup characters and turns line breaks into
     * tags; decoding reverses the same replacements.
     */
    public static String ReplaceTag(String Expression, boolean encode) {

        String ReplaceTag = "";

        if (Expression == null || "".equals(Expression)) {

            ReplaceTag = "";

        } else {

            if (encode) {
                // '&' is escaped first so the entities added afterwards are not escaped again.
                // Line breaks are turned into tags after '<' and '>' are escaped, so "a<b\n"
                // becomes "a&lt;b<p>".
                ReplaceTag = Expression.replace("&", "&amp;").replace("\"", "&quot;")
                        .replace("'", "&apos;")
                        .replace("<", "&lt;").replace(">", "&gt;")
                        .replace("\r", "<br>")
                        .replace("\n", "<p>");
            } else {
                // Decodes "&amp;" first, then the other entities and the tags, so "a&lt;b<p>"
                // becomes "a<b" followed by a newline.
                ReplaceTag = Expression.replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("<br>", "\r").replace("<p>", "\n");
            }

        }

        return ReplaceTag;

    }

    public static boolean isFirstRunning(Context context) {
        // Returns true until updateFirstRunning stores a value.
        return context.getSharedPreferences("STOCK_CLOCK_PREF_NAME", Context.MODE_PRIVATE).getBoolean(
                "STOCK_FIRST_RUNNING", true);
    }

    public static void updateFirstRunning(Context context, boolean isFirst) {
        context.getSharedPreferences("STOCK_CLOCK_PREF_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("STOCK_FIRST_RUNNING", isFirst).commit();
    }

    public static void setCurrentSymbol(Context context, String symbol) {
        context.getSharedPreferences("STOCK_CLOCK_PREF_NAME", Context.MODE_PRIVATE).edit()
                .putString("STOCK_CLOCK_CURRENT_SYMBOL", symbol).commit();
    }

    /**
     * Parses epoch milliseconds and formats them as year-month-day in the default time zone.
     * Non-numeric text throws NumberFormatException to the caller.
     */
    public static String getDateStringGraph(String timeString) {
        long time = Long.parseLong(timeString);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * Compares the display's pixel count (height times width) with three known totals; for
     * example, 320 by 480 gives 153600. Any other total, a null display or an exception gives -1.
     */
    public static int getSystemResolution(Context context) {
        int resolution = -1;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display dis = wm.getDefaultDisplay();
            if (dis != null) {
                if ((dis.getHeight() * dis.getWidth()) == 153600) {
                    resolution = 153600;
                } else if ((dis.getHeight() * dis.getWidth()) == 1024000) {
                    resolution = 1024000;
                } else if ((dis.getHeight() * dis.getWidth()) == 76800) {
                    resolution = 76800;
                } else {
                    if ((dis.getHeight() * dis.getWidth()) == 76800) {
                        resolution = 76800;
                    }
                }
            }
        } catch (Exception e) {
        }

        return resolution;
    }

    /**
     * Acts only on 153600-pixel screens with a non-null view, with sizes in sp. Text of 14 or more
     * characters gets 10, except in portrait when small is false and the view is the high, low or
     * volume detail field, which gets 11. Shorter, empty or null text gets 12.
     */
    public static void setHVGATextSize(String text, TextView textview, boolean small,
            Context context) {
        if (153600 == getSystemResolution(context) && textview != null) {
            if (text != null && !"".equals(text) && text.length() >= 14) {
                if (small) {
                    textview.setTextSize(10);
                }
                else {
                    if (!Util.getLandscape(context)) {
                        if (R.id.detailhigh == textview.getId()
                                || R.id.detaillow == textview.getId()
                                || R.id.detailvolume == textview.getId()) {

                            textview.setTextSize(11);
                        }
                        else {
                            textview.setTextSize(10);
                        }
                    }
                    else {
                        textview.setTextSize(10);
                    }
                }
            }
            else {
                textview.setTextSize(12);
            }
        }
    }

}
