/*
 * Boots the app process and drives loading of saved state, modules and assets. onCreate sets up
 * logging, preferences, the payload, a Volley download queue, background services and the
 * notification channel. startLoading reads the saved user, asset versions and visited PCM ids on a
 * background thread. Once both that state and the payload are ready, it syncs roles from the
 * device and creates a ModuleManager. That manager's listeners record finished module and asset
 * versions, save state, recompute updatePending through updateReadyState and then call the outside
 * ReadyCallbacks. The volatile flags and the assetVersions map are shared by the main thread, the
 * AsyncTasks and the module manager.
 */
package com.cyretra.essenzaapp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import callbacks.ReadyCallback;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.location.LocationService;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import device.DeviceRefreshedEvent;

import edu.kansasstate.uhray.R;

import events.PayloadUpdatedEvent;

import helpers.AppInfo;
import helpers.JsonHelper;
import helpers.Logger;
import helpers.ModuleManager;
import helpers.ModuleManagerConfig;
import helpers.PreferenceStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import payload.ModuleVersionStore;
import payload.PayloadManager;

import results.ModuleLoadResult;

import services.BackgroundServices;

public class EssenzaApplication extends Application {

    /**
     * Created in onCreate and handed to the module manager for downloads; shutdown stops it, and
     * both shutdown and handleDownloadError cancel the requests tagged with this object.
     */
    private RequestQueue downloadQueue;
    /**
     * Built by startModuleLoading; ModuleDownloadListener uses it from a background task, so it
     * must exist before any module response arrives.
     */
    private ModuleManager moduleManager;

    /**
     * Set once the saved state has been loaded.
     */
    private volatile boolean stateLoaded;

    /**
     * Set while loading or an update is pending. Recomputed in updateReadyState().
     */
    private volatile boolean updatePending;

    /**
     * Flag to indicate that something, start or resume, requested loading to start.
     */
    private boolean startRequested;

    /**
     * Flag to indicate if module loading has started.
     */
    private volatile boolean moduleLoadStarted;

    /**
     * Set of unique visited Partner Client Module (PCM) IDs.
     */
    private Set<Integer> visitedPcmIds;

    /**
     * Map that tracks asset id to asset version that has been downloaded.
     */
    private ConcurrentHashMap<Integer, Integer> assetVersions;

    /**
     * Stores outside callbacks.
     */
    private ReadyCallback moduleReadyCallback;
    /**
     * Held until clearCallbacks or shutdown; each notify method checks for null, so a ready event
     * that fires with no owner set is dropped and not replayed.
     */
    private ReadyCallback assetsReadyCallback;

    /**
     * Cached user object instance.
     */
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.init(this);

        PreferenceStore.init(this);

        Logger.info("EssenzaApplication", "STARTING EssenzaApplication.");

        AppInfo.init(this);
        // Registering on the default EventBus sends PayloadUpdatedEvent and DeviceRefreshedEvent
        // to the onEventMainThread methods, on the main thread.
        EventBus.getDefault().register(this);
        PayloadManager.init(this);

        downloadQueue = Volley.newRequestQueue(this);

        ModuleVersionStore.init(this);

        BackgroundServices.init(this);

        createNotificationChannel();
    }

    /**
     * A payload update retries the start path; modules only begin loading if the saved state has
     * also finished loading.
     */
    public void onEventMainThread(PayloadUpdatedEvent event) {
        onPayloadReady();
    }

    @Override
    public void onTerminate() {
        Logger.info("EssenzaApplication", "TERMINATING EssenzaApplication.");
        shutdown();

        super.onTerminate();
    }

    /**
     * Should be called before loading starts, because readiness notifications raised while these
     * are null are lost.
     */
    public void setReadyCallbacks(ReadyCallback moduleReadyCallback, ReadyCallback assetsReadyCallback) {
        this.moduleReadyCallback = moduleReadyCallback;
        this.assetsReadyCallback = assetsReadyCallback;
    }

    /**
     * Asynchronously loads module state and kicks off module loading if we have the state and the
     * payload. It should only get loaded once.
     */
    public void startLoading() {
        // startRequested is never cleared in this class, so a second call, for example from a
        // resume, is ignored for the life of the process.
        if (startRequested) {
            // Already started.
            return;
        }

        if (updatePending) {
            // Already processing an update.
            return;
        }

        // Raising updatePending before the async load makes isReady report false until
        // updateReadyState finds everything loaded.
        updatePending = true;
        startRequested = true;
        loadStateAsync();
    }

    /**
     * Resets the user, clears cookies and the SSO access info, then resets the payload.
     *
     * @param callback Run when done.
     */
    public void logout(Runnable callback) {
        // Wipe out the user.
        user = User.getDefaultUser();
        // Cookie removal is asynchronous; the callback only logs the result, and the payload reset
        // below does not wait for it.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                Logger.debug("EssenzaApplication", "Cookie removed: " + value);
            }
        });

        // Clears the SSO entry on the new default user, and setUserData saves state.
        setUserData("SSO.Access.Info", null);

        PayloadManager.reset(callback);
    }

    public void clearCallbacks() {
        moduleReadyCallback = null;
        assetsReadyCallback = null;
    }

    public User getUser() {
        // Falls back to the default user when loadState found no saved user, or when called before
        // state has loaded.
        if (this.user == null) {
            this.user = User.getDefaultUser();
        }

        return this.user;
    }

    /**
     * Roles can only be copied from the device once the payload exists; otherwise the event is
     * logged and dropped.
     */
    public void onEventMainThread(DeviceRefreshedEvent event) {
        if (!PayloadManager.isPayloadReady()) {
            Logger.warn("EssenzaApplication", "Payload is not ready in DeviceRefreshedEvent, can not " +
                    "set roles from device.");
            return;
        }
        syncRolesFromDevice();
    }

    /**
     * updatePending is cleared by updateReadyState once state, payload, modules and assets are all
     * ready, by handleDownloadError, or by shutdown.
     */
    public boolean isReady() {
        return PayloadManager.isPayloadReady() && !updatePending;
    }

    /**
     * Adds a role to the user through updateUserRoles.
     *
     * @param role Role to add.
     */
    public void addRole(String role) {
        // Passing false routes the change through PayloadManager.updateRoles instead of only
        // changing the local user.
        updateUserRoles(Arrays.asList(role), null, false, null);
    }

    /**
     * Removes a role from the user through updateUserRoles.
     *
     * @param role RoleName to remove.
     */
    public void removeRole(String role) {
        updateUserRoles(null, Arrays.asList(role), false, null);
    }

    /**
     * Each user setter persists the whole saved state, not just the changed field.
     */
    public void setUserData(String key, String value) {
        this.getUser().setData(key, value);
        saveState();
    }

    public void setUserId(String id) {
        this.getUser().setId(id);
        saveState();
    }

    public void setUserName(String name) {
        this.getUser().setName(name);
        saveState();
    }

    /**
     * With skipUpdatingServerRoles true, the local user changes, state is saved and the callback
     * runs synchronously. Otherwise the lists and callback go to PayloadManager.updateRoles, and
     * the local user is not touched here.
     */
    public void updateUserRoles(final List<String> addRoles, final List<String> removeRoles, final boolean skipUpdatingServerRoles, final Runnable callback) {
        if (skipUpdatingServerRoles) {
            Logger.debug("EssenzaApplication", "skipUpdatingServerRoles is true, setting roles locally but not contacting the server.");
            User user = getUser();
            user.addRemoveUserRoles(addRoles, removeRoles);
            this.saveState();

            if (callback != null) {
                callback.run();
            }

            return;
        }

        PayloadManager.updateRoles(addRoles, removeRoles, callback);
    }

    /**
     * Returns the live concurrent set, not a copy; it is null until loadState has run.
     */
    public final Set<Integer> getVisitedPcmIds() {
        return visitedPcmIds;
    }

    public boolean isAssetsReady() {
        // The check needs loaded state, a ready payload with a partner client, and every asset the
        // partner client needs found at its version in the id-to-version map.
        return this.stateLoaded &&
                PayloadManager.isPayloadReady() &&
                PayloadManager.getPayload().getPartnerClient() != null &&
                PayloadManager.getPayload().getPartnerClient().areAllAssetsDownloaded(this.assetVersions);
    }

    /**
     * Unlike the setters, this does not save state.
     */
    public void resetUser() {
        this.user = User.getDefaultUser();
    }

    public void addVisitedPcmId(Integer id) {
        // The set ignores duplicate ids, but saveState still rewrites everything. The set is null
        // until loadState has run.
        visitedPcmIds.add(id);
        saveState();
    }

    /**
     * Creates the module manager with the download and ready listeners. Runs only once until
     * updateReadyState() clears the started flag.
     */
    private void startModuleLoading() {
        // Stops repeated payload updates from creating a second module manager; updateReadyState
        // clears the flag once everything is loaded, and handleDownloadError clears it after a
        // failure.
        if (moduleLoadStarted) return;
        moduleLoadStarted = true;
        ModuleDownloadListener moduleListener = new ModuleDownloadListener();
        AssetDownloadListener assetListener = new AssetDownloadListener();

        // Each download listener is passed twice, as success and error listener, for modules and
        // for assets. The assetVersions map is passed by reference, so both sides see the same
        // entries.
        moduleManager = ModuleManager.create(
                new ModuleManagerConfig(
                        downloadQueue,
                        this,
                        moduleListener,
                        moduleListener,
                        assetListener,
                        assetListener,
                        new ModuleReadyListener(),
                        assetVersions,
                        new AssetsReadyListener()));
    }

    /**
     * Undoes work done in startLoading or startModuleLoading.
     */
    private void shutdown() {
        // State is saved before callbacks are cleared and services stopped.
        saveState();
        clearCallbacks();

        PayloadManager.shutdown();

        LocationService.stop();
        BackgroundServices.shutdown();

        downloadQueue.stop();
        downloadQueue.cancelAll(this);

        // Clear update pending.
        updatePending = false;
    }

    private void loadState() {
        // Each anonymous Gson TypeToken subclass keeps the full generic type, so the stored JSON
        // is read back as the right collection.
        user = PreferenceStore.get("User_Key", new TypeToken<User>() {
        });
        if (user != null) {
            user.ensureRoleListPopulated();
        }

        assetVersions = PreferenceStore.get("Asset_Versions_Key", new
                TypeToken<ConcurrentHashMap<Integer, Integer>>() {
                }
        );

        Set<Integer> savedVisitedPcmIds = PreferenceStore.get("Visited_PCMIDS_Key", new
                TypeToken<HashSet<Integer>>() {
                }
        );

        // The restored ids are copied into a set backed by a ConcurrentHashMap, whatever set type
        // the JSON was read as.
        visitedPcmIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

        if ((savedVisitedPcmIds != null) && (savedVisitedPcmIds.size() > 0)) {
            visitedPcmIds.addAll(savedVisitedPcmIds);
        }

        // A missing key gives an empty map, so on first run the ready checks and put calls have a
        // map to work on.
        if (assetVersions == null) {
            assetVersions = new ConcurrentHashMap<>();
        }

        if (visitedPcmIds == null) {
            visitedPcmIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        }

        // Set last, after every field is assigned. Because the flag is volatile, a thread that
        // sees it true also sees the loaded user, map and set.
        stateLoaded = true;
    }

    private void loadStateAsync() {
        // loadState runs on a worker thread. onPostExecute is on the main thread; if the payload
        // is not ready yet, a later PayloadUpdatedEvent retries.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadState();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onPayloadReady();
            }
        }.execute();
    }

    private void handleDownloadError(String message, Throwable error) {
        Logger.error(
                "EssenzaApplication",
                String.format(
                        "Error downloading file! Cancelling queue! Error: %s",
                        message),
                error);

        // Inform owner, and shut down for now.
        if (moduleReadyCallback != null) {
            moduleReadyCallback.onError(message, error);
        }
        // Only this object's queued requests are cancelled; updatePending is cleared so
        // startLoading-driven checks do not stay blocked, and moduleLoadStarted so a later payload
        // update starts module loading again.
        downloadQueue.cancelAll(this);
        this.updatePending = false;
        this.moduleLoadStarted = false;
    }

    private void notifyModuleReady() {
        if (moduleReadyCallback != null) {
            moduleReadyCallback.onReady();
        }
    }

    private void notifyAssetsReady() {
        if (assetsReadyCallback != null) {
            assetsReadyCallback.onReady();
        }
    }

    private void onPayloadReady() {
        // Whichever comes last starts loading: saved state finishing or the payload update. For
        // example, if state loads first while the payload is not ready, nothing happens until
        // PayloadUpdatedEvent arrives.
        if (stateLoaded && PayloadManager.isPayloadReady()) {
            syncRolesFromDevice();
            startModuleLoading();
        }
    }

    /**
     * Sets the user's roles from the payload's device and saves state.
     */
    private void syncRolesFromDevice() {
        this.getUser().setRoleList(PayloadManager.getPayload().getDevice().getRolesArray());
        saveState();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", "Default",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("All notifications for this app come in through this channel");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // When the preference is missing or empty, the channel keeps the system default sound.
            String ringtoneString = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_notificationRingtone), null);

            if (ringtoneString != null && !ringtoneString.isEmpty()) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(Uri.parse(ringtoneString), audioAttributes);
            }

            // The sound must be set before the channel is created.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void handleDownloadFailure(VolleyError failure) {
        // The Volley error's message and cause are passed on as the error pair.
        handleDownloadError(failure.getMessage(), failure.getCause());
    }

    private void saveState() {
        // Writes the three JSON strings under the same keys loadState reads. commit blocks the
        // calling thread, which is often a background task here.
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = userPrefs.edit();

        editor.putString("User_Key", JsonHelper.toJson(getUser()));
        editor.putString("Asset_Versions_Key", JsonHelper.toJson(assetVersions));
        editor.putString("Visited_PCMIDS_Key", JsonHelper.toJson(visitedPcmIds));

        editor.commit();

        // Module versions are saved on every state save as well.
        ModuleVersionStore.save();
    }

    /**
     * Given to the module manager as its module-ready callback. Errors are only logged and never
     * reach the outside callback.
     */
    private class ModuleReadyListener implements ReadyCallback {
        @Override
        public void onError(String message, Throwable error) {
            Logger.error(
                    "ModuleReadyListener",
                    String.format("Error in onReady. Message: %s", message), error);
        }

        @Override
        public void onReady() {
            // Recompute the ready state before notifying.
            updateReadyState(new Runnable() {
                @Override
                public void run() {
                    notifyModuleReady();
                }
            });
        }
    }

    /**
     * The asset counterpart of ModuleReadyListener: errors are logged, and readiness is recomputed
     * before the outside assets callback runs.
     */
    private class AssetsReadyListener implements ReadyCallback {
        @Override
        public void onError(String message, Throwable error) {
            Logger.error(
                    "AssetsReadyListener",
                    String.format("Error in onReady. Message: %s", message), error);
        }

        @Override
        public void onReady() {
            updateReadyState(new Runnable() {
                @Override
                public void run() {
                    notifyAssetsReady();
                }
            });
        }
    }

    /**
     * Receives finished module downloads and their errors from the module manager. Errors go to
     * handleDownloadFailure; successes are processed off the main thread.
     */
    private class ModuleDownloadListener implements Response.Listener<PartnerClientModule>,
            Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError failure) {

            Logger.error(
                    "ModuleFileDownloadRequestListener",
                    "Error downloading module files. Message: " + failure.getMessage(),
                    failure.getCause());
            handleDownloadFailure(failure);
        }

        @Override
        public void onResponse(PartnerClientModule module) {
            // The version is recorded only when processing succeeds, so a failed module stays
            // without a stored version.
            new AsyncTask<Void, Void, ModuleLoadResult>() {

                @Override
                protected ModuleLoadResult doInBackground(Void... voids) {
                    Logger.debug(
                            "EssenzaApplication",
                            String.format(
                                    "Finished downloading module zip file: %s for module id: %s",
                                    module.getPackageName(),
                                    module.getModuleID()));

                    // Needs moduleManager, which startModuleLoading created before any download
                    // could finish.
                    ModuleLoadResult result = moduleManager.processModuleFileDownloadComplete(module);
                    if (!result.isSuccess()) {
                        Logger.error(
                                "EssenzaApplication",
                                String.format(
                                        "Error in processModuleFileDownloadComplete. Message: %s",
                                        result.getMessage()),
                                result.getError());
                        return result;
                    }

                    Logger.debug(
                            "ModuleFileDownloadRequestListener",
                            String.format(
                                    "Module is runnable, saving state and calling onModuleReady()."
                                            + " Name: %s, PCMID: %s, MID: %s",
                                    module.getName(),
                                    module.getID(),
                                    module.getModuleID()));

                    // Track this version as complete and save.
                    ModuleVersionStore.setModuleVersion(
                            module.getModuleID(),
                            module.getVersion());
                    saveState();

                    return result;
                }

                @Override
                protected void onPostExecute(ModuleLoadResult result) {
                    // Readiness is recomputed before the outcome is reported, so
                    // handleDownloadError runs after updateReadyState's own flag update and its
                    // cleared flags stay in place.
                    updateReadyState(new Runnable() {
                        @Override
                        public void run() {
                            if (!result.isSuccess()) {
                                handleDownloadError(result.getMessage(), result.getError());
                            } else {
                                notifyModuleReady();
                            }
                        }
                    });
                }
            }.execute();
        }
    }

    /**
     * Records each downloaded asset's version and reports assets ready only once every needed
     * asset is present.
     */
    private class AssetDownloadListener implements Response.Listener<Asset>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError failure) {

            Logger.error(
                    "AssetFileDownloadRequestListener",
                    "Error downloading asset file. Message: " + failure.getMessage(),
                    failure.getCause());
            handleDownloadFailure(failure);
        }

        @Override
        public void onResponse(Asset asset) {
            // Here we map asset ID to version so we can see if the version we care about has been
            // downloaded.
            assetVersions.put(asset.getID(), asset.getVersion());

            // Saving right away keeps the download across restarts; for example, asset 7 at
            // version 3 leaves {7: 3} in the map, and isAssetsReady compares against that.
            saveState();
            updateReadyState(new Runnable() {
                @Override
                public void run() {
                    // Only notify if all assets are now downloaded.
                    if (isAssetsReady()) {
                        notifyAssetsReady();
                    }
                }
            });
        }
    }

    /**
     * The check runs on a worker thread and the callback on the main thread. While the payload is
     * updating, updatePending is set false and nothing else changes. Otherwise it stays true until
     * state, payload, partner client, modules and assets are all ready, and then moduleLoadStarted
     * is cleared as well.
     */
    private void updateReadyState(final Runnable callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (PayloadManager.isUpdating()) {
                    updatePending = false;
                    return null;
                }

                if (stateLoaded && PayloadManager.isPayloadReady() && PayloadManager.getPayload().getPartnerClient() != null && ModuleVersionStore.areModulesReady() && PayloadManager.getPayload().getPartnerClient().areAllAssetsDownloaded(assetVersions)) {
                    // Everything is loaded: nothing is pending and module loading may start again.
                    updatePending = false;
                    moduleLoadStarted = false;
                } else {
                    updatePending = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The callback runs whatever the check found; callers decide for themselves
                // whether to notify.
                if (callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }
}
