/*
 * Gson model of one partner client module, with getters only, so its values come solely from
 * parsed JSON.
 */
package com.cyretra.essenzaapp.data.models.modules;

/**
 * A module of the partner client; field names are the JSON keys.
 */
public class PartnerClientModule {
    private int ID;
    /**
     * ModuleID, not ID, keys the module's zip, unpack folder and stored version in ModuleManager
     * and ModuleVersionStore.
     */
    private int ModuleID;
    private String Name;
    private String PackageName;
    private int Version;
    private String File;

    public int getID() {
        return ID;
    }

    public int getModuleID() {
        return ModuleID;
    }

    public String getName() {
        return Name;
    }

    public String getPackageName() {
        return PackageName;
    }

    public int getVersion() {
        return Version;
    }

    public String getFile() {
        return File;
    }
}
