// Stand-in for Twitter Kit (com.twitter.sdk.android): keeps the configuration given at start-up;
// UserTimeline logs through its logger. Later calls to initialize are ignored.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig configuracion;

    public static synchronized void initialize(TwitterConfig config) {
        if (configuracion == null)
            configuracion = config;
    }

    /** Logs a debug message when Twitter was initialised with a logger and debug on. */
    public static void logDebug(String tag, String mensaje) {
        TwitterConfig config = configuracion;
        if (config != null && config.debug && config.logger != null)
            config.logger.d(tag, mensaje);
    }

    /** Logs an error when Twitter was initialised with a logger. */
    public static void logError(String tag, String mensaje, Throwable error) {
        TwitterConfig config = configuracion;
        if (config != null && config.logger != null)
            config.logger.e(tag, mensaje, error);
    }
}
