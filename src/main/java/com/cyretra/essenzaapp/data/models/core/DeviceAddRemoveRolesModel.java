/*
 * Carries a request to add and remove device roles: role lists to add and to remove, the device's
 * unique id, and a flag for updating notification channels. AddRoles is private and the other
 * fields are public, but each field has a getter and setter, and toJsonString serialises the whole
 * object through JsonHelper.
 */
package com.cyretra.essenzaapp.data.models.core;

import helpers.JsonHelper;

import java.util.List;
import java.util.UUID;

public class DeviceAddRemoveRolesModel {
    private List<String> AddRoles;
    public UUID EssenzaUniqueId;
    public List<String> RemoveRoles;
    public boolean UpdateNotificationChannels;

    public List<String> getAddRoles() {
        return AddRoles;
    }

    public UUID getEssenzaUniqueId() {
        return EssenzaUniqueId;
    }

    public List<String> getRemoveRoles() {
        return RemoveRoles;
    }

    public boolean isUpdateNotificationChannels() {
        return UpdateNotificationChannels;
    }

    public void setAddRoles(List<String> addRoles) {
        AddRoles = addRoles;
    }

    public void setEssenzaUniqueId(UUID essenzaUniqueId) {
        EssenzaUniqueId = essenzaUniqueId;
    }

    public void setRemoveRoles(List<String> removeRoles) {
        RemoveRoles = removeRoles;
    }

    public void setUpdateNotificationChannels(boolean updateNotificationChannels) {
        UpdateNotificationChannels = updateNotificationChannels;
    }

    /**
     * All four fields are written under their capitalised names.
     */
    public String toJsonString() {
        return JsonHelper.toJson(this);
    }
}
