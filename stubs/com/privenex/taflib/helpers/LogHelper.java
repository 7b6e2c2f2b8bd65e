// Stand-in for the maker's helper library: a small working replacement that logs to android.util.Log.
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "LogHelper";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logx(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
