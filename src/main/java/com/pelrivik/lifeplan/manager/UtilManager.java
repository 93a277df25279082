package com.pelrivik.lifeplan.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static date, colour and log helpers, plus a singleton for the lookups that need app state.
 */
public class UtilManager {

    private static UtilManager instance;

    public static UtilManager getInstance() {
        if (instance == null) {
            instance = new UtilManager();
        }
        return instance;
    }

    // Logs only in debuggable builds.
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    // 1 to 12; date pickers want one less.
    public static int getMonth(Date date) {
        return toCalendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    // 0 to 23
    public static int getHour(Date date) {
        return toCalendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMin(Date date) {
        return toCalendar(date).get(Calendar.MINUTE);
    }

    // Milliseconds from "from" to "to", negative when "to" is earlier.
    public static long getDiffDate(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    // Whole days in a span of milliseconds; rounded, so a 23- or 25-hour day across a clock change
    // still counts as one.
    public static int getDiffDay(long diff) {
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    // Whole hours from "from" to "to".
    public static int getDiffTime(Date from, Date to) {
        return (int) (getDiffDate(from, to) / (60 * 60 * 1000));
    }

    // Parses the stored "yyyy-MM-dd HH:mm:ss" form; an unreadable value gives the current time.
    public static Date stringToDate(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The user's own background picture, written by BackgroundActivity.
    public String getBGFilePath(Context context) {
        return new File(context.getFilesDir(), "background.jpg").getAbsolutePath();
    }

    public String createSecretKey() {
        return UUID.randomUUID().toString();
    }
}
