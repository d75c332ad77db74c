/*
 * Drives startLoading against the stub API, observing through two Recorders how often module and
 * asset readiness is reported and whether an error reached onError. Tests that need a changed
 * server use servedCopy and then restart, so the new application starts from the files and
 * preferences the earlier one left.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import payload.ModuleVersionStore;
import payload.PayloadManager;

/**
 * startLoading through module and asset downloads to the ready state, and its failures.
 */
public class LoadingTest extends AppTest {
    private final Recorder modules = new Recorder();
    private final Recorder assets = new Recorder();

    /**
     * Callbacks are set before startLoading so no ready report made during the call is missed.
     */
    private void load(EssenzaApplication loading) {
        loading.setReadyCallbacks(modules, assets);
        loading.startLoading();
    }

    @Test
    public void loadingDownloadsEverythingThenIgnoresASecondStart() throws Exception {
        app.updateUserRoles(Collections.singletonList("local"), null, true, null);
        load(app);
        waitFor(() -> modules.ready >= 2 && assets.ready > 0);
        assertTrue(app.isReady() && app.isAssetsReady());

        assertTrue(ModuleVersionStore.areModulesReady());
        // Module 1 is unpacked into modules/1, named by ModuleID, and its index.html keeps the
        // zip's exact bytes.
        assertEquals("<h1>News</h1>\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "modules/1/index.html").toPath())));
        assertTrue(new File(app.getFilesDir(), "modules/2/index.html").exists());
        assertTrue(new File(app.getFilesDir(), "assets/colors.json").exists());
        assertNull(modules.error);
        assertTrue(json(app.getUser()).contains("\"RoleList\":[]"));

        // Settling first lets late callbacks land, so the count compared below moves only if the
        // second start causes new module ready calls.
        settle();
        int moduleReadyCalls = modules.ready;
        app.startLoading();
        settle();
        assertEquals(moduleReadyCalls, modules.ready);
    }

    @Test
    public void laterStartWithEverythingSavedDownloadsNothing() throws Exception {
        load(app);
        waitFor(() -> modules.ready >= 2 && assets.ready > 0);
        // With these files gone from the server any download of them would fail, so a clean load
        // shows the saved versions were used.
        File served = servedCopy();
        new File(served, "news.zip").delete();
        new File(served, "welcome.txt").delete();

        EssenzaApplication next = restart();
        modules.ready = 0;
        assets.ready = 0;
        load(next);

        waitFor(() -> next.isReady() && modules.ready > 0 && assets.ready > 0);
        assertTrue(next.isAssetsReady());
        settle();
        assertNull(modules.error);
    }

    @Test
    public void moduleThatIsNotAZipReachesOnError() throws Exception {
        // The download succeeds but unpacking fails, so the error text comes from the unpack
        // result and names the module.
        Files.write(new File(servedCopy(), "events.zip").toPath(), "not a zip".getBytes());

        EssenzaApplication next = restart();
        load(next);

        waitFor(() -> modules.error != null);
        assertTrue(modules.error, modules.error.contains("Events"));
        assertFalse(ModuleVersionStore.areModulesReady());
    }

    @Test
    public void failedDownloadReachesOnErrorAndALaterPayloadLoadsAgain() throws Exception {
        new File(servedCopy(), "news.zip").delete();

        EssenzaApplication next = restart();
        load(next);
        waitFor(() -> modules.error != null);
        // The download's own error: Volley's ServerError carries no message, unlike an unpack error.
        assertEquals("null", modules.error);
        assertFalse(ModuleVersionStore.areModulesReady());

        settle();
        // Serving the full content again and fetching a new payload lets the missing module
        // download and unpack.
        server.content = CONTENT;
        PayloadManager.reset(null);
        waitFor(() -> new File(next.getFilesDir(), "modules/1/index.html").exists());
    }

    @Test
    public void assetArrivingWhenThePartnerClientIsGoneIsNotReady() throws Exception {
        load(app);
        File colors = new File(app.getFilesDir(), "assets/colors.json");
        // The main looper runs up to the queueing of the downloads, and no further.
        for (int i = 0; i < 500 && !colors.getParentFile().isDirectory(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && !colors.exists(); i++) {
            Thread.sleep(10);
        }
        // From here the served partner client is JSON null, so a payload fetched later has none
        // and ModuleManager.create returns without any ready call.
        Files.write(new File(servedCopy(), "partnerclient.json").toPath(), "null".getBytes());
        app.logout(null);

        settle();
        assertEquals(0, assets.ready);
        assertFalse(app.isAssetsReady());

        EssenzaApplication next = restart();
        settle(); // the payload comes before the saved state
        load(next);
        settle();
        // The new application starts with no partner client, so still no asset ready call comes.
        assertEquals(0, assets.ready);
    }
}
