package com.cyretra.essenzaapp.data.models.core;

import java.util.Map;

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

    /**
     * True when the asset id is mapped to this version.
     */
    public boolean isDownloaded(Map<Integer, Integer> assetVersions) {
        // Boxing avoids unboxing a null: an id missing from the map counts as not downloaded.
        return Integer.valueOf(Version).equals(assetVersions.get(ID));
    }
}
