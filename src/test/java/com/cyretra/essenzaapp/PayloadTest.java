/*
 * Checks how the app gets, keeps and drops the payload held by PayloadManager. It covers the
 * payload's arrival after start, role changes sent to the API and back to the device and user,
 * local roles that stay on the client, device refresh events, logout, terminate and a failed API
 * request. Most tests first wait until the payload is ready, since the device and roles they check
 * come from it.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.cyretra.essenzaapp.data.models.core.Device;

import de.greenrobot.event.EventBus;
import device.DeviceRefreshedEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import payload.PayloadManager;

/**
 * The payload from the API replacement, device roles, logout and terminate.
 */
public class PayloadTest extends AppTest {
    private static Device device() {
        return PayloadManager.getPayload().getDevice();
    }

    private static boolean logged(String tag, String text) {
        // True when any message logged under the tag contains the text, as captured by
        // Robolectric's ShadowLog.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void payloadArrivesAfterStartForThisDevice() throws Exception {
        waitFor(PayloadManager::isPayloadReady);
        UUID id = device().getEssenzaUniqueId();
        assertNotNull(id);
        assertEquals(2, PayloadManager.getPayload().getPartnerClient().getModules().size());
        // Being ready and not updating together shows that the fetch has finished rather than
        // still running.
        assertFalse(PayloadManager.isUpdating());

        // The EssenzaUniqueId survives a restart because the server matches the device by its
        // DeviceUniqueId, which stays the same for this install.
        restart();
        waitFor(PayloadManager::isPayloadReady);
        assertEquals(id, device().getEssenzaUniqueId());
    }

    @Test
    public void rolesGoThroughTheApiToTheUser() throws Exception {
        waitFor(PayloadManager::isPayloadReady);

        app.addRole("staff");
        // Adding a role completes later, so the test polls the user's JSON and then checks that
        // the payload's device holds the same list.
        waitFor(() -> json(app.getUser()).contains("\"RoleList\":[\"staff\"]"));
        assertEquals(Collections.singletonList("staff"), device().getRolesArray());

        app.removeRole("staff");
        waitFor(() -> json(app.getUser()).contains("\"RoleList\":[]"));
        assertTrue(device().getRolesArray().isEmpty());
    }

    @Test
    public void localRolesSkipTheApi() throws Exception {
        waitFor(PayloadManager::isPayloadReady);
        AtomicBoolean done = new AtomicBoolean();

        // Given the roles guest and local with guest in the second list, the user ends with only
        // local. The done flag is already set when the call returns, so no API round trip is
        // awaited.
        app.updateUserRoles(Arrays.asList("guest", "local"), Collections.singletonList("guest"), true, () -> done.set(true));

        assertTrue(done.get());
        assertTrue(json(app.getUser()).contains("\"RoleList\":[\"local\"]"));
        settle();
        // After settling, the device roles are still empty, which shows that nothing reached the
        // API.
        assertTrue(device().getRolesArray().isEmpty());
    }

    @Test
    public void deviceRefreshSetsRolesOnlyWithAPayload() throws Exception {
        // Sets a local role before any payload exists, so the refresh below has no device roles to
        // apply.
        app.updateUserRoles(Collections.singletonList("local"), null, true, null);

        EventBus.getDefault().post(new DeviceRefreshedEvent());
        // Without a payload the event handler only logs, and the user's roles stay as they were.
        assertTrue(logged("EssenzaApplication", "Payload is not ready in DeviceRefreshedEvent"));
        assertTrue(json(app.getUser()).contains("\"RoleList\":[\"local\"]"));

        waitFor(PayloadManager::isPayloadReady);
        EventBus.getDefault().post(new DeviceRefreshedEvent());
        // With the payload ready, the refresh replaces the user's roles with the device's roles,
        // which are empty for a device the server registers for the first time.
        assertTrue(json(app.getUser()).contains("\"RoleList\":[]"));
    }

    @Test
    public void logoutResetsUserAndFetchesThePayloadAnew() throws Exception {
        waitFor(PayloadManager::isPayloadReady);
        app.setUserName("Ann");
        app.setUserData("SSO.Access.Info", "token");
        AtomicBoolean done = new AtomicBoolean();

        app.logout(() -> done.set(true));

        // Logout drops the payload at once, and the callback runs only after a new payload has
        // been fetched.
        assertFalse(PayloadManager.isPayloadReady());
        waitFor(done::get);
        assertTrue(PayloadManager.isPayloadReady());
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("User_Key", null);
        assertEquals(json(app.getUser()), saved);
        // The saved user is the reset one, with neither the name nor the SSO token from before
        // logout.
        assertFalse(saved, saved.contains("Ann") || saved.contains("token"));
    }

    @Test
    public void terminateSavesStateAndStopsRequests() throws Exception {
        waitFor(PayloadManager::isPayloadReady);
        app.getUser().setName("Bo");
        AtomicBoolean done = new AtomicBoolean();

        app.onTerminate();

        // The name change made in memory reaches the User_Key preference only because onTerminate
        // saves it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("User_Key", "").contains("Bo"));
        app.logout(() -> done.set(true));
        settle();
        // After onTerminate the logout callback never runs, which shows that requests are no
        // longer made.
        assertFalse(done.get());
    }

    @Test
    public void apiErrorLeavesTheAppWithoutPayload() throws Exception {
        // A new empty content folder has no partnerclient.json for the payload answer to read, so
        // the payload request fails.
        server.content = temp.newFolder();

        restart();

        // Waits for the update to end rather than for readiness, since the payload never becomes
        // ready here.
        waitFor(() -> !PayloadManager.isUpdating());
        assertTrue(logged("PayloadManager", "API request failed"));
        assertNull(PayloadManager.getPayload());
    }
}
