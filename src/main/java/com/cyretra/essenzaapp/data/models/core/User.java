package com.cyretra.essenzaapp.data.models.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's user; field names are the JSON keys of the saved state.
 */
public class User {
    private String Id;
    private String Name;
    private Map<String, String> Data = new HashMap<>();
    private ArrayList<String> RoleList = new ArrayList<>();

    public static User getDefaultUser() {
        return new User();
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * A null value removes the key.
     */
    public void setData(String key, String value) {
        if (value == null) {
            Data.remove(key);
        } else {
            Data.put(key, value);
        }
    }

    public void setRoleList(ArrayList<String> roleList) {
        // Takes the list itself; a null list is replaced by ensureRoleListPopulated.
        RoleList = roleList;
    }

    /**
     * A user read back from JSON without roles gets an empty role list.
     */
    public void ensureRoleListPopulated() {
        if (RoleList == null) {
            RoleList = new ArrayList<>();
        }
    }

    /**
     * Each role is added once and removal comes second, so a role in both lists ends up removed.
     * Null lists are skipped.
     */
    public void addRemoveUserRoles(List<String> addRoles, List<String> removeRoles) {
        ensureRoleListPopulated();
        if (addRoles != null) {
            for (String role : addRoles) {
                if (!RoleList.contains(role)) {
                    RoleList.add(role);
                }
            }
        }
        if (removeRoles != null) {
            // removeAll drops every copy of each listed role.
            RoleList.removeAll(removeRoles);
        }
    }
}
