package com.cyretra.essenzaapp.data.models.core;

/**
 * A file of the partner client; field names are the JSON keys.
 */
public class Asset {
    private int ID;
    private int Version;
    private String File;

    public int getID() {
        return ID;
    }

    public int getVersion() {
        return Version;
    }

    public String getFile() {
        return File;
    }
}
