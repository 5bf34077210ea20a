package com.dalrarix.does.allmypharmacy.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's settings (login, city, device id, paid state), kept in SharedPreferences so they last
 * across starts. An unset key reads "".
 */
public class CommonUtility {

    private static final String PREFS = "allmypharmacy";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getGlobalString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setGlobalString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** A link to open in the browser: one without a scheme, as "www.example.com", gets http://. */
    public static Uri webUri(String link) {
        Uri uri = Uri.parse(link.trim());
        return uri.getScheme() == null ? Uri.parse("http://" + link.trim()) : uri;
    }
}
