package helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {
    /**
     * The manifest's version name, or null when the package can't be found.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must handle null; AppInfo prints it as text.
            Logger.error("VersionHelper", "Package not found.", e);
            return null;
        }
    }
}
