/*
 * Static helpers for the activity window, for converting between dates and week number plus
 * weekday (Monday 1 to Sunday 7) with a German-locale Calendar, for reading the "firmnr"
 * preference, and for building a Uri for a file. The three week methods use the same day mapping
 * in opposite directions. KwToDate turns a week and day into a Date, while DateToKw and
 * getKWString parse a date string back into week and day.
 */
package de.valribex.plug_plantproduktion.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static void setKeepScreenOn(Activity activity, boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Starts from the current moment, so the year and time of day come from now and only the week
     * and weekday are set. Days 1 to 7 map to Monday to Sunday, so (10, 1) gives the Monday of
     * week 10 of the current year. Any other wDay is passed to DAY_OF_WEEK unchanged.
     */
    public static Date KwToDate(int iKW, int wDay) {
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.set(Calendar.WEEK_OF_YEAR, iKW);

        switch (wDay) {
            case 1:
                wDay = Calendar.MONDAY;
                break;
            case 2:
                wDay = Calendar.TUESDAY;
                break;
            case 3:
                wDay = Calendar.WEDNESDAY;
                break;
            case 4:
                wDay = Calendar.THURSDAY;
                break;
            case 5:
                wDay = Calendar.FRIDAY;
                break;
            case 6:
                wDay = Calendar.SATURDAY;
                break;
            case 7:
                wDay = Calendar.SUNDAY;
                break;
        }

        cal.set(Calendar.DAY_OF_WEEK, wDay);
        return cal.getTime();
    }

    /**
     * <p>
     * Prüft Wochentag und Kw eines Datum
     */
    public static String[] DateToKw(String sDate, String sFormat) {
        // Result is {week, day} as strings, or {null, null} when the input is null, empty or fails
        // to parse with sFormat.
        String retVal[] = {null, null};
        int KW;
        int wDay;

        if (sDate == null || sDate.isEmpty()) {
            return retVal;
        }

        try {
            Date date = new SimpleDateFormat(sFormat, Locale.GERMANY).parse(sDate);

            Calendar cal = Calendar.getInstance(Locale.GERMANY);
            cal.setTime(date);

            KW = cal.get(Calendar.WEEK_OF_YEAR);
            wDay = cal.get(Calendar.DAY_OF_WEEK);

            // Calendar numbers Sunday as 1 through Saturday as 7; this shifts the numbering so
            // Monday is 1 and Sunday is 7. Calendar.MONDAY (2) becomes 1 and SUNDAY (1) becomes 7.
            switch (wDay) {
                case 2:
                    wDay = 1;
                    break;
                case 3:
                    wDay = 2;
                    break;
                case 4:
                    wDay = 3;
                    break;
                case 5:
                    wDay = 4;
                    break;
                case 6:
                    wDay = 5;
                    break;
                case 7:
                    wDay = 6;
                    break;
                case 1:
                    wDay = 7;
                    break;
            }

            retVal[0] = Integer.toString(KW);
            retVal[1] = Integer.toString(wDay);
        } catch (ParseException e) {
            return retVal;
        }

        return retVal;
    }

    /**
     * Same parsing as DateToKw but returns "week/day". "01.01.2024" with format "dd.MM.yyyy" is a
     * Monday in week 1 and gives "1/1". Null, empty or unparseable input returns the caller's
     * returnValue unchanged.
     */
    public static String getKWString(String returnValue, String sDate, String sFormat) {
        int KW;
        int wDay;

        if (sDate == null || sDate.isEmpty()) {
            return returnValue;
        }

        try {
            Date date = new SimpleDateFormat(sFormat, Locale.GERMANY).parse(sDate);

            Calendar cal = Calendar.getInstance(Locale.GERMANY);
            cal.setTime(date);

            KW = cal.get(Calendar.WEEK_OF_YEAR);
            wDay = cal.get(Calendar.DAY_OF_WEEK);

            switch (wDay) {
                case 2:
                    wDay = 1;
                    break;
                case 3:
                    wDay = 2;
                    break;
                case 4:
                    wDay = 3;
                    break;
                case 5:
                    wDay = 4;
                    break;
                case 6:
                    wDay = 5;
                    break;
                case 7:
                    wDay = 6;
                    break;
                case 1:
                    wDay = 7;
                    break;
            }

            returnValue = Integer.toString(KW) + "/" + Integer.toString(wDay);
        } catch (ParseException e) {
            return returnValue;
        }

        return returnValue;
    }

    /**
     * Wraps the "firmnr" preference, empty when unset, as {"firmnr": value}. A JSONException is
     * only printed, so an object is returned in every case.
     */
    public static JSONObject FirmNrObj(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String firmNr = sharedPref.getString("firmnr", "");

        JSONObject objFirmNr = new JSONObject();
        try {
            objFirmNr.put("firmnr", firmNr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objFirmNr;
    }

    /**
     * Same preference value as FirmNrObj, as a plain string.
     */
    public static String FirmNr(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("firmnr", "");
    }

    /**
     * From API 24 (N) on, a content Uri is built through FileProvider, whose authority string must
     * match a provider declared by the app. Older versions get a plain file Uri.
     */
    public static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "de.valribex.plug_plantproduktion.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
