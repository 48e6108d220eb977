/*
 * Writes app log lines to the Android log under the caller's tag, at info or debug level.
 */
package unnamed;

import android.util.Log;

/**
 * Log output of the app, by tag.
 */
public class OtaLogger {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
