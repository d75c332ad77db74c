package com.cyretra.essenzaapp.location;

import helpers.Logger;

/**
 * Stop point for location updates; nothing in the app starts them yet.
 */
public class LocationService {
    /**
     * Only logs, so calling it with no updates running has no other effect.
     */
    public static void stop() {
        Logger.debug("LocationService", "Location updates stopped.");
    }
}
