package com.cyretra.essenzaapp.data.models.core;

import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import java.util.List;
import java.util.Map;

/**
 * The partner client's modules and assets; field names are the JSON keys.
 */
public class PartnerClient {
    private List<PartnerClientModule> Modules;
    private List<Asset> Assets;

    public List<PartnerClientModule> getModules() {
        return Modules;
    }

    public List<Asset> getAssets() {
        return Assets;
    }

    /**
     * True when every asset's id is mapped to its current version.
     */
    public boolean areAllAssetsDownloaded(Map<Integer, Integer> assetVersions) {
        // An empty asset list counts as all downloaded; a null list, as Gson leaves for a missing
        // key, throws.
        for (Asset asset : Assets) {
            if (!asset.isDownloaded(assetVersions)) {
                return false;
            }
        }
        return true;
    }
}
