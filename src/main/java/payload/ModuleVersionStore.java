/*
 * Keeps module id to unpacked version in a memory map that init loads from the ModuleVersionStore
 * preferences file and save writes back. setModuleVersion changes only the map, so a version
 * survives a restart only after save.
 */
package payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Module id to the version of it that is unpacked, kept in its own preferences file.
 */
public class ModuleVersionStore {
    private static SharedPreferences preferences;
    private static final Map<Integer, Integer> versions = new ConcurrentHashMap<>();

    public static void init(Context context) {
        preferences = context.getSharedPreferences("ModuleVersionStore", Context.MODE_PRIVATE);
        versions.clear();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Keys are module ids written as strings and values are ints, the form save writes.
            versions.put(Integer.valueOf(entry.getKey()), (Integer) entry.getValue());
        }
    }

    public static void setModuleVersion(int moduleID, int version) {
        versions.put(moduleID, version);
    }

    public static void save() {
        SharedPreferences.Editor editor = preferences.edit();
        // Writes every entry in the map but removes none, so keys already in the file stay.
        for (Map.Entry<Integer, Integer> entry : versions.entrySet()) {
            editor.putInt(String.valueOf(entry.getKey()), entry.getValue());
        }
        editor.commit();
    }

    public static boolean isModuleReady(PartnerClientModule module) {
        // A module with no stored version compares against null and is not ready.
        return Integer.valueOf(module.getVersion()).equals(versions.get(module.getModuleID()));
    }

    /**
     * True when every module of the payload's partner client is at its stored version.
     */
    public static boolean areModulesReady() {
        for (PartnerClientModule module : PayloadManager.getPayload().getPartnerClient().getModules()) {
            if (!isModuleReady(module)) {
                return false;
            }
        }
        return true;
    }
}
