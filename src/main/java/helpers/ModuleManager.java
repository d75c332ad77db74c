/*
 * Compares the payload's partner client against stored module and asset versions, queues a Volley
 * GET for each item that is out of date, and reports readiness at once for a kind with nothing to
 * fetch. Each download writes its bytes into the app's files on a Volley worker thread, then hands
 * the module or asset to the matching listener from the config. Unpacking a zip into
 * modules/<ModuleID> is a separate call made after the download; ModuleManager records no versions
 * itself.
 */
package helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.core.PartnerClient;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import edu.kansasstate.uhray.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import payload.ModuleVersionStore;
import payload.PayloadManager;

import results.ModuleLoadResult;

/**
 * Downloads the partner client's modules and assets that are not at their current version into the
 * app's files, and unpacks downloaded modules.
 */
public class ModuleManager {
    private final ModuleManagerConfig config;

    private ModuleManager(ModuleManagerConfig config) {
        this.config = config;
    }

    /**
     * Queues the downloads; a ready callback fires at once when it has nothing to download.
     */
    public static ModuleManager create(ModuleManagerConfig config) {
        ModuleManager manager = new ModuleManager(config);
        // Precondition: PayloadManager must already hold a payload, because its result is used
        // without a null check.
        PartnerClient client = PayloadManager.getPayload().getPartnerClient();
        if (client == null) {
            // A payload without a partner client has nothing to download, and nothing is ready.
            return manager;
        }

        // Once any module download is queued, create never calls moduleReadyCallback; readiness is
        // left to whoever handles the module listeners.
        boolean modulesQueued = false;
        for (PartnerClientModule module : client.getModules()) {
            // Example: a module at Version 3 is skipped when the store holds 3 for its ModuleID,
            // and downloaded when it holds 2 or nothing.
            if (!ModuleVersionStore.isModuleReady(module)) {
                manager.download(module.getFile(), manager.moduleZip(module), module,
                        config.moduleListener, config.moduleErrorListener);
                modulesQueued = true;
            }
        }

        boolean assetsQueued = false;
        for (Asset asset : client.getAssets()) {
            if (!asset.isDownloaded(config.assetVersions)) {
                // The asset's File value is both the URL path and the name under assets/, so
                // colors.json is fetched from files/colors.json and written to assets/colors.json.
                manager.download(asset.getFile(), new File(manager.dir("assets"), asset.getFile()), asset,
                        config.assetListener, config.assetErrorListener);
                assetsQueued = true;
            }
        }

        // These are the only ready calls ModuleManager makes, and they happen synchronously inside
        // create.
        if (!modulesQueued) {
            config.moduleReadyCallback.onReady();
        }
        if (!assetsQueued) {
            config.assetsReadyCallback.onReady();
        }
        return manager;
    }

    /**
     * Unpacks the module's downloaded zip into its own folder.
     */
    public ModuleLoadResult processModuleFileDownloadComplete(PartnerClientModule module) {
        File target = dir("modules/" + module.getModuleID());
        try (ZipFile zip = new ZipFile(moduleZip(module))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made per file because a zip need not list a directory entry
                // before the files inside it.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    // Replacing existing files lets a newer version unpack over the old folder;
                    // files the new zip lacks stay in place.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return new ModuleLoadResult(true, null, null);
        } catch (IOException e) {
            // Covers failing to open the zip as well as failing to copy an entry; the message
            // names the module by its Name.
            return new ModuleLoadResult(false, "Could not unpack module " + module.getName() + ": " + e.getMessage(), e);
        }
    }

    private File dir(String name) {
        File dir = new File(config.context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private File moduleZip(PartnerClientModule module) {
        return new File(dir("modules"), module.getModuleID() + ".zip");
    }

    /**
     * Queues the file's download, tagged with the context; the file is written before the item
     * goes to the listener.
     */
    private <T> void download(String name, final File file, final T item, final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The URL is api_url plus files/ plus the name, e.g. files/news.zip.
        Request<T> request = new Request<T>(Request.Method.GET,
                config.context.getString(R.string.api_url) + "files/" + name, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Runs on a Volley worker thread; the item itself, not the bytes, becomes the
                    // response, and the null cache entry keeps it out of Volley's cache.
                    Files.write(file.toPath(), response.data);
                    return Response.success(item, null);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        };
        // Tagging with the context lets all these downloads be cancelled with cancelAll on that
        // context.
        request.setTag(config.context);
        config.downloadQueue.add(request);
    }
}
