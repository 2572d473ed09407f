/*
 * Every method passes tag and message unchanged to the android.util.Log call of its level; nothing
 * is filtered or formatted here.
 */
package app.jalvelor.common;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log; log() writes at debug level like debug().
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
