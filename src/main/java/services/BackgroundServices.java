package services;

import android.content.Context;

import helpers.Logger;

/**
 * Start and stop point for the app's background services; the app runs none yet.
 */
public class BackgroundServices {
    /**
     * Only logs, and only in a debuggable build; shutdown does the same.
     */
    public static void init(Context context) {
        Logger.debug("BackgroundServices", "Background services started for " + context.getPackageName());
    }

    public static void shutdown() {
        Logger.debug("BackgroundServices", "Background services shut down.");
    }
}
