package helpers;

import android.content.Context;

import callbacks.ReadyCallback;

import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import g0.m_2;
import g0.n_2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What ModuleManager needs: the queue, the context that tags its requests, the download listeners,
 * the saved asset versions and the two ready callbacks.
 */
public class ModuleManagerConfig {
    public final m_2 downloadQueue;
    public final Context context;
    public final n_2.b_2<PartnerClientModule> moduleListener;
    public final n_2.a_2 moduleErrorListener;
    public final n_2.b_2<Asset> assetListener;
    public final n_2.a_2 assetErrorListener;
    public final ReadyCallback moduleReadyCallback;
    public final ConcurrentHashMap<Integer, Integer> assetVersions;
    public final ReadyCallback assetsReadyCallback;

    public ModuleManagerConfig(m_2 downloadQueue, Context context,
                               n_2.b_2<PartnerClientModule> moduleListener, n_2.a_2 moduleErrorListener,
                               n_2.b_2<Asset> assetListener, n_2.a_2 assetErrorListener,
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
