// Stand-in for the Simple Facebook library (com.sromku.simple.fb): its log switches. SimpleFacebook
// logs what it does when DEBUG is on, with the stack trace of failures when DEBUG_WITH_STACKTRACE is on.
package com.sromku.simple.fb.utils;

import android.util.Log;

public class Logger {

    public static boolean DEBUG = false;
    public static boolean DEBUG_WITH_STACKTRACE = false;

    private static final String TAG = "SimpleFacebook";

    public static void logInfo(String mensaje) {
        if (DEBUG)
            Log.i(TAG, mensaje);
    }

    public static void logError(String mensaje, Throwable error) {
        if (DEBUG) {
            if (DEBUG_WITH_STACKTRACE && error != null)
                Log.e(TAG, mensaje, error);
            else
                Log.e(TAG, mensaje);
        }
    }
}
