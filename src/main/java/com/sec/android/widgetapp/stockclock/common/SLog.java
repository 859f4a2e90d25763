/*
 * Sends log lines to Android's Log only when log_on is set. setContext should run first, since it
 * loads log_on from preferences and derives the tag from the package name. println prefixes each
 * line with the caller's file and line and splits long messages into numbered chunks.
 */
package com.sec.android.widgetapp.stockclock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SLog {

    public static Context appContext;

    public static boolean log_on = false; // default false

    static String TAG_APP = "com.samsung.app";

    /**
     * When true, println uses header instead of TAG_APP as the tag.
     */
    static boolean force_header = false;
    static String header = "";

    private static final int BUFFER_SIZE = 128;

    public static int d(String tag, String msg)
    {
        return println(Log.DEBUG, tag, msg);
    }

    public static int e(String tag, String msg)
    {
        return println(Log.ERROR, tag, msg);
    }

    /**
     * Reads "slog_on" from "prefs_slog", using the current log_on value as the default when the
     * key is absent.
     */
    public static void setContext(Context context){

        appContext = context;

        SharedPreferences settings = appContext.getSharedPreferences(
                "prefs_slog", Context.MODE_PRIVATE);
        log_on = settings.getBoolean("slog_on", log_on);


        String packageName = null;
        String version;
        int versionCode;

        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
            version = packageInfo.versionName;
            versionCode = packageInfo.versionCode;


            Log.d("com.samsung.log", "[MSC]>>> ====================================================================================================================");
            Log.d("com.samsung.log", "[MSC]>>> PackageName : "+packageName + " [Version : " + version + " ] [ "+versionCode+" ] ");

            // The tag becomes the last dot-separated segment, so a package "a.b.c" gives the tag
            // "c".
            String str[] = packageName.split("[.]");
            TAG_APP = str[str.length-1];

            Log.d("com.samsung.log", "[MSC]>>> Header set to : ===> \""+ TAG_APP +"\" <===");
            Log.d("com.samsung.log", "[MSC]>>> ====================================================================================================================");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the message length when logged, or 0 when logging is off.
     */
    public static int println(int priority, String tag, String msg) {
        String tag_app = TAG_APP;
        int index = 0;
        int countBuf = 0;
        if (force_header)
            tag_app = header;

        if (!log_on)
            return 0;

        else
        {

            int length = msg.length();
            Exception e = new Exception();
            // Index 0 is println and index 1 is d or e, so index 2 is the code that called d or e;
            // calling println directly shifts this one frame further up.
            StackTraceElement el = e.getStackTrace()[2];


            String header_temp = "[MSC]>>> "+el.getFileName() + ":" + el.getLineNumber();

            // Log the message in chunks of BUFFER_SIZE characters
            while (length > index)
            {
                // With a 300-character message this prints [0:0] for chars 0–127, [1:128] for
                // 128–255 and [2:256] for 256–299, where min(300-256,128)+256 = 300 caps the last
                // substring.
                Log.println(priority, tag_app, header_temp + " ["+(countBuf++)+":"+index+"] " + msg.substring(index, Math.min(length-index, BUFFER_SIZE)+index));
                index += BUFFER_SIZE;
            }


            return length;

        }
    }


}
