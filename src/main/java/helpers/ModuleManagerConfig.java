/*
 * Immutable holder of everything ModuleManager.create and its downloads read; each field is a
 * public final set once in the constructor.
 */
package helpers;

import android.content.Context;

import callbacks.ReadyCallback;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What ModuleManager needs: the queue, the context that tags its requests, the download listeners,
 * the saved asset versions and the two ready callbacks.
 */
public class ModuleManagerConfig {
    public final RequestQueue downloadQueue;
    /**
     * Supplies the files folder, the api_url string and the tag put on every download request.
     */
    public final Context context;
    /**
     * Receives the module once its zip is written, before it is unpacked.
     */
    public final Response.Listener<PartnerClientModule> moduleListener;
    public final Response.ErrorListener moduleErrorListener;
    public final Response.Listener<Asset> assetListener;
    public final Response.ErrorListener assetErrorListener;
    /**
     * Called by create only when no module needed downloading.
     */
    public final ReadyCallback moduleReadyCallback;
    /**
     * Asset ID to downloaded version; an ID with no entry counts as not downloaded.
     */
    public final ConcurrentHashMap<Integer, Integer> assetVersions;
    public final ReadyCallback assetsReadyCallback;

    /**
     * Both ready callbacks share one type, so swapping their arguments still compiles yet reports
     * modules and assets the wrong way round.
     */
    public ModuleManagerConfig(RequestQueue downloadQueue, Context context,
                               Response.Listener<PartnerClientModule> moduleListener, Response.ErrorListener moduleErrorListener,
                               Response.Listener<Asset> assetListener, Response.ErrorListener assetErrorListener,
                               ReadyCallback moduleReadyCallback,
                               ConcurrentHashMap<Integer, Integer> assetVersions,
                               ReadyCallback assetsReadyCallback) {
        this.downloadQueue = downloadQueue;
        this.context = context;
        this.moduleListener = moduleListener;
        this.moduleErrorListener = moduleErrorListener;
        this.assetListener = assetListener;
        this.assetErrorListener = assetErrorListener;
        this.moduleReadyCallback = moduleReadyCallback;
        this.assetVersions = assetVersions;
        this.assetsReadyCallback = assetsReadyCallback;
    }
}
