/*
 * Describes the device to the server. It holds the notification token, unread count, OS name,
 * version and locale, two unique ids, platform, model, app name and version, and a list of roles.
 * Simple accessors cover every field, and toJsonString serialises the whole object through
 * JsonHelper. getDeviceToPostToApi fills the platform, model, system name and version, locale,
 * device id and app fields from the running system. It leaves EssenzaUniqueId, the notification
 * token, the unread count and RolesArray unset.
 */
package com.cyretra.essenzaapp.data.models.core;

import android.content.Context;
import android.os.Build;

import helpers.JsonHelper;
import helpers.VersionHelper;

import java.util.ArrayList;
import java.util.UUID;

public class Device {

    private String NotificationDeviceToken;
    private int UnreadNotificationCount;

    private String SystemName;
    private String SystemVersion;
    private String Locale;
    private UUID EssenzaUniqueId;
    private String DeviceUniqueId;
    private String Platform;
    private String Model;
    private String AppName;
    private String AppVersion;

    /**
     * EssenzaApplication.syncRolesFromDevice sets the user's roles from this list; the getter
     * returns the list itself, not a copy.
     */
    private ArrayList<String> RolesArray;

    public String getAppName() {
        return AppName;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public String getDeviceUniqueId() {
        return DeviceUniqueId;
    }

    public UUID getEssenzaUniqueId() {
        return EssenzaUniqueId;
    }

    public String getLocale() {
        return Locale;
    }

    public String getModel() {
        return Model;
    }

    public String getNotificationDeviceToken() {
        return NotificationDeviceToken;
    }

    public String getPlatform() {
        return Platform;
    }

    public ArrayList<String> getRolesArray() {
        return RolesArray;
    }

    public String getSystemName() {
        return SystemName;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public int getUnreadNotificationCount() {
        return UnreadNotificationCount;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        DeviceUniqueId = deviceUniqueId;
    }

    public void setEssenzaUniqueId(UUID essenzaUniqueId) {
        this.EssenzaUniqueId = essenzaUniqueId;
    }

    public void setLocale(String locale) {
        Locale = locale;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setNotificationDeviceToken(String notificationDeviceToken) {
        NotificationDeviceToken = notificationDeviceToken;
    }

    public void setPlatform(String platform) {
        Platform = platform;
    }

    public void setRolesArray(ArrayList<String> rolesArray) {
        RolesArray = rolesArray;
    }

    public void setSystemName(String systemName) {
        SystemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        SystemVersion = systemVersion;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        UnreadNotificationCount = unreadNotificationCount;
    }

    public String toJsonString() {
        return JsonHelper.toJson(this);
    }

    public static Device getDeviceToPostToApi(Context applicationContext)
    {
        Device device = new Device();
        device.setPlatform("Android");
        device.setModel(Build.MODEL);
        // Build.VERSION.CODENAME is "REL" on release builds, so this holds that value rather than
        // a version name on most devices.
        device.setSystemName(Build.VERSION.CODENAME);
        device.setSystemVersion(Build.VERSION.RELEASE); // E.g. 6.0.1.
        // getLanguage keeps only the language code, for example "en" for en_US; the country is
        // dropped.
        device.setLocale(java.util.Locale.getDefault().getLanguage());

        String deviceId = Installation.id(applicationContext);
        device.setDeviceUniqueId(deviceId);

        // The package name stands in as the app name.
        device.setAppName(applicationContext.getPackageName());
        device.setAppVersion(VersionHelper.getAppVersion(applicationContext));
        
        return device;
    }
}
