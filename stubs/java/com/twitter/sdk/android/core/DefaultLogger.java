// Stand-in for Twitter Kit (com.twitter.sdk.android): writes the kit's messages to the Android log,
// those below the given priority (android.util.Log.DEBUG, ...) left out.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int nivel;

    public DefaultLogger(int logLevel) {
        nivel = logLevel;
    }

    public void d(String tag, String mensaje) {
        if (nivel <= Log.DEBUG)
            Log.d(tag, mensaje);
    }

    public void e(String tag, String mensaje, Throwable error) {
        if (nivel <= Log.ERROR)
            Log.e(tag, mensaje, error);
    }
}
