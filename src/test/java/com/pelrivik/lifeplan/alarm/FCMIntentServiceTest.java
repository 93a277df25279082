/*
 * Exercises FCMIntentService by building it with the intents the push service sends: a new-token
 * intent, and message intents whose extras are the message's keys. Token handling is checked
 * against a local RestServer, and the app is pointed at it through the lifeplan.server_url
 * property. Messages are checked through notification 45872 on the shadow NotificationManager.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.server.RestServer;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FCMIntentServiceTest extends AppTestBase {

    private RestServer server;

    @After
    public void stopServer() {
        // Drops the server address this class set, so it does not carry into the next test.
        System.clearProperty("lifeplan.server_url");
        if (server != null) {
            server.stop();
        }
    }

    /** Hands the intent to the service as the push service does. */
    private void deliver(Intent intent) {
        // Creating the service and starting it once runs the same path as a real delivery, with
        // flags 0 and start id 1.
        Robolectric.buildService(FCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Arguments come as key and value pairs, and each pair is stored as a string extra. An odd
     * count throws at the last key.
     */
    private Intent message(String... keysAndValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(45872);
    }

    /** Title and text of the push notification 45872. */
    private String shown() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    // J46: a new token is stored and sent to the server on the home screen's next resume
    @Test
    public void newTokenIsSentOnNextResume() throws Exception {
        // The server and its address are set before the home screen is built, so the token call
        // goes here and not to the port 9 address from setUpApp.
        server = new RestServer(0).start();
        System.setProperty("lifeplan.server_url", server.url());
        grantAllPermissions();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-0123456789"));
        DataManager prefs = app.getDataManager();
        // Receiving a token only stores it and marks it as pending; nothing has been sent yet.
        assertTrue(prefs.getPrefBoolean("fcm_registration", false));
        assertEquals("token-0123456789", prefs.getPrefString("fcm_value", ""));

        home.pause().resume();
        // Polls up to 50 times at 100 ms each, about five seconds, until the pending flag clears.
        // It runs the main looper on each pass so the response gets handled.
        for (int i = 0; i < 50 && prefs.getPrefBoolean("fcm_registration", false); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("token-0123456789", server.tokens().get(0).get("fcm"));
        // The flag is read with a default of true, so the check passes only if false was stored.
        assertFalse(prefs.getPrefBoolean("fcm_registration", true));
    }

    // J46: a message shows notification 45872 with its title and body, opening the home screen
    @Test
    public void messageShowsNotification() {
        deliver(message("gcm.notification.title", "New version", "gcm.notification.body", "Update to 2.0"));

        assertEquals("New version / Update to 2.0", shown());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // A data-only message reads "title" / "body"; a missing title or body falls back to the app
    // name / default message
    @Test
    public void dataMessageAndDefaults() {
        deliver(message("title", "Hello", "body", "From data"));
        assertEquals("Hello / From data", shown());

        // Each delivery replaces notification 45872, so shown reads the latest one.
        deliver(message("other", "x"));
        assertEquals("Lifeplan / Check your goals", shown());

        deliver(message("gcm.notification.title", "Only title"));
        assertEquals("Only title / Check your goals", shown());
    }
}
