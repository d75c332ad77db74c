package com.cyretra.essenzaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;

import api.ApiServer;
import callbacks.ReadyCallback;
import de.greenrobot.event.EventBus;
import helpers.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app that the host created from the manifest against the API replacement from stubs/,
 * which serves stubs/content unless a test points it at another folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The port of R.string.api_url. */
    static final int PORT = 8089;
    /**
     * A relative path, so tests must run from the module's folder.
     */
    static final File CONTENT = new File("stubs/content");
    static ApiServer server;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    EssenzaApplication app;
    private final List<EssenzaApplication> apps = new ArrayList<>();

    @BeforeClass
    public static void startApi() throws IOException {
        // One server for all tests of a class. Tests change its content, and tearDownApps puts it
        // back.
        server = new ApiServer(PORT, CONTENT);
    }

    @AfterClass
    public static void stopApi() {
        server.stop();
    }

    @Before
    public void setUpApp() {
        app = (EssenzaApplication) RuntimeEnvironment.getApplication();
        // Every app made in a test is kept, so its event bus registration can be undone.
        apps.add(app);
    }

    @After
    public void tearDownApps() {
        // Reset so one test's servedCopy doesn't leak into the next test.
        server.content = CONTENT;
        for (EssenzaApplication each : apps) {
            // The default bus outlives the test, so each app is unregistered from it.
            EventBus.getDefault().unregister(each);
        }
    }

    /**
     * The app made anew by the host after the last one ended: a new context on the same files and
     * preferences.
     */
    EssenzaApplication restart() throws Exception {
        // Settles first so pending callbacks reach the old app before it ends.
        settle();
        apps.get(apps.size() - 1).onTerminate();
        EssenzaApplication next = (EssenzaApplication) Instrumentation.newApplication(
                EssenzaApplication.class, app.createConfigurationContext(app.getResources().getConfiguration()));
        next.onCreate();
        apps.add(next);
        return next;
    }

    /** A copy of stubs/content, for a test to change, that the API serves from now on. */
    File servedCopy() throws IOException {
        File copy = temp.newFolder();
        // Copies only top-level files; listFiles does not recurse.
        for (File file : CONTENT.listFiles()) {
            Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
        }
        server.content = copy;
        return copy;
    }

    static String json(Object value) {
        return JsonHelper.toJson(value);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper so Volley deliveries
        // run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the main looper and background tasks finish what is queued. */
    static void settle() throws InterruptedException {
        // A fixed 20 rounds of 10 ms, about 200 ms, with no condition checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static class Recorder implements ReadyCallback {
        int ready;
        /** The last error's message; "null" when Volley's error had none. */
        String error;

        @Override
        public void onReady() {
            ready++;
        }

        @Override
        public void onError(String message, Throwable error) {
            this.error = String.valueOf(message);
        }
    }
}
