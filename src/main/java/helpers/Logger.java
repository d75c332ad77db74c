/*
 * The only state is the debuggable flag, which stays false until init runs, so debug calls made
 * earlier are dropped while info, warn and error always reach the log.
 */
package helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Writes to android.util.Log; debug messages only in a debuggable build.
 */
public class Logger {
    private static boolean debuggable;

    public static void init(Context context) {
        // Reads the manifest's debuggable bit from the application flags.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String message) {
        if (debuggable) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
