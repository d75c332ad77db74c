/*
 * Checks that user fields and visited PCM ids set through EssenzaApplication come back after a
 * restart. It also pins the exact JSON of Device, DeviceAddRemoveRolesModel and the generic
 * commerce error result. The loaded helper starts loading and polls until the visited ids are no
 * longer null, so reads after a restart see the stored state.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyretra.essenzaapp.data.models.core.CommerceTransactionResult;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.DeviceAddRemoveRolesModel;
import com.cyretra.essenzaapp.data.models.core.Installation;
import com.cyretra.essenzaapp.data.models.core.User;

import java.util.Collections;

import org.junit.Test;

/**
 * User state and visited ids kept across a restart, and the models' JSON.
 */
public class UserStateTest extends AppTest {
    private static EssenzaApplication loaded(EssenzaApplication app) throws InterruptedException {
        app.startLoading();
        waitFor(() -> app.getVisitedPcmIds() != null);
        return app;
    }

    @Test
    public void userStateIsKeptAcrossARestart() throws Exception {
        assertEquals(json(User.getDefaultUser()), json(app.getUser()));
        app.setUserId("u1");
        app.setUserName("Ann");
        app.setUserData("team", "blue");
        app.setUserData("gone", "x");
        // Setting a key to null removes it, so only team is left in Data after the restart.
        app.setUserData("gone", null);

        EssenzaApplication next = loaded(restart());

        String user = json(next.getUser());
        assertTrue(user, user.contains("\"Id\":\"u1\",\"Name\":\"Ann\",\"Data\":{\"team\":\"blue\"}"));
        // resetUser brings the user back to exactly the default user's JSON.
        next.resetUser();
        assertEquals(json(User.getDefaultUser()), json(next.getUser()));
    }

    @Test
    public void visitedPcmIdsAreKeptAcrossARestart() throws Exception {
        loaded(app).addVisitedPcmId(12);

        // The id 12 added before the restart is the only one afterwards, so nothing else is stored
        // as visited.
        assertEquals(Collections.singleton(12), loaded(restart()).getVisitedPcmIds());
    }

    @Test
    public void deviceJsonCarriesThisInstall() {
        String device = Device.getDeviceToPostToApi(app).toJsonString();

        assertTrue(device, device.contains("\"DeviceUniqueId\":\"" + Installation.id(app) + "\""));
        // A device built for posting has no EssenzaUniqueId until the API assigns one, and that
        // field comes just before DeviceUniqueId in the JSON.
        assertTrue(device, device.contains("\"EssenzaUniqueId\":null,\"DeviceUniqueId\""));
        assertTrue(device, device.contains("\"Platform\":\"Android\",\"Model\":\"robolectric\","
                + "\"AppName\":\"edu.kansasstate.uhray\",\"AppVersion\":\"1.0\""));

        DeviceAddRemoveRolesModel roles = new DeviceAddRemoveRolesModel();
        roles.setAddRoles(Collections.singletonList("staff"));
        // Unset lists are written as null rather than left out, and UpdateNotificationChannels
        // defaults to false.
        assertEquals("{\"AddRoles\":[\"staff\"],\"EssenzaUniqueId\":null,\"RemoveRoles\":null,"
                + "\"UpdateNotificationChannels\":false}", roles.toJsonString());
    }

    @Test
    public void commerceErrorJsonHasAllFields() {
        // Every field appears, nulls included, along with the fixed code 999 and its message.
        assertEquals("{\"TransactionId\":null,\"Success\":false,\"ProcessorResponseCode\":\"999\","
                        + "\"ProcessorAuthorizationCode\":null,\"ProcessorResponseText\":\"An error occurred.\"}",
                CommerceTransactionResult.getGenericErrorResult().toJsonString());
    }
}
