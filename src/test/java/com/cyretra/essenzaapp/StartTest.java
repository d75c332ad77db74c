/*
 * Starts the app as the Android launcher would, through Robolectric, and checks the first screen's
 * text. It also checks the notification channel, including the sound it takes from a saved
 * ringtone preference.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.kansasstate.uhray.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start as Android runs it; also the README's start command, which prints the screen.
 */
public class StartTest extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsModulesAndAssetsReady() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the package's launch intent, so the test follows
        // whatever activity the manifest marks as the launcher.
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Polls until both lines read true; any other text keeps the test waiting.
        waitFor(() -> screen.getText().toString().equals("Modules ready: true\nAssets ready: true"));
        System.out.println("Screen: " + screen.getText());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_ID"));
    }

    @Test
    public void savedRingtoneIsTheChannelSound() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_notificationRingtone), "content://ringtones/7").commit();

        ShadowNotificationManager.reset(); // the channel is not made yet
        // restart() has to create the channel anew, so it reads the ringtone committed above.
        // commit() makes that write visible before the restart, where apply() might not.
        NotificationManager notifications = restart().getSystemService(NotificationManager.class);

        assertEquals(Uri.parse("content://ringtones/7"), notifications.getNotificationChannel("CHANNEL_ID").getSound());
    }
}
