package helpers;

import android.content.Context;

/**
 * Logs which app and version is running.
 */
public class AppInfo {
    public static void init(Context context) {
        // The version prints as null when the package lookup fails.
        Logger.info("AppInfo", context.getPackageName() + " " + VersionHelper.getAppVersion(context));
    }
}
