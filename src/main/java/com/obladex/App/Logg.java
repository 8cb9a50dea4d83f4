package com.obladex.App;

import android.util.Log;

/**
 * Debug log tagged with the calling class; d() logs the calling method's name.
 */
public class Logg {

    private static final String TAG = "Logg";

    public static void d() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void d(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + ": " + msg);
    }
}
