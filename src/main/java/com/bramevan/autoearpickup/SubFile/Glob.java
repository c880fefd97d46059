/*
 * Holds app-wide static settings and two helpers that read saved preferences.
 */
package com.bramevan.autoearpickup.SubFile;

import android.content.Context;
import android.content.SharedPreferences;

public class Glob {

    /**
     * These fields are static and mutable, so every class sees the same value for the life of the
     * process.
     */
    public static boolean dialog = true;
    public static String app_name = "Auto Ear Pick Up Call", privacy_link = "http://privacy.example/";
    public static String GSM_link = "http://service.example/service/storeGCM/app";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.example.autoearpickupcall&hl=en";
    public static int appID = 814;
    public static int profileppos;

    /**
     * Both helpers read the private preferences file named after the package. A missing key gives
     * false here and 1 in getPref.
     */
    public static boolean getBoolPref(Context context, String key) {
        SharedPreferences pref1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref1.getBoolean(key, false);
    }

    public static int getPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        return prefs.getInt(key, 1);
    }
}
