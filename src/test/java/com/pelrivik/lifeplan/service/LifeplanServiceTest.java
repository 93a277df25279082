package com.pelrivik.lifeplan.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifeplanServiceTest extends AppTestBase {

    private ServiceController<LifeplanService> service;

    // The service's local receivers outlive the test otherwise (LocalBroadcastManager is process-wide).
    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Runs the service that was last asked for, as Android would: create, then start. */
    private LifeplanService runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("LifeplanService was not started", started);
        assertEquals(LifeplanService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(LifeplanService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    private MainActivity startHome() {
        grantAllPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Turns the screen off and waits past the 200 ms delay; gives the screen that was opened, or null. */
    private Intent screenOff() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private void goal(String title) {
        app.getDatabase().createGoal(1, title, "", 4, 1, 0, 1, "*", "", "2024-01-01", "", 0, null, 0, "2024-01-01 00:00:00");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification permissionNotice() {
        return shadowOf(notifications()).getNotification(45872);
    }

    private int alarmCount() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    // J40: the home screen starts the service; screen off then opens the goals over the lock screen
    @Test
    public void screenOffOpensHomeOverLockScreen() throws Exception {
        startHome();
        runStartedService();
        app.getDataManager().setPrefInteger("remind_flag", 1);

        Intent opened = screenOff();

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // remind_flag 0, "off for today" and a missing overlay permission keep the pop-up away;
    // the lockscreen switch forces it once and turns remind_flag back on
    @Test
    public void screenOffRules() throws Exception {
        startHome();
        runStartedService();
        DataManager prefs = app.getDataManager();

        prefs.setPrefInteger("remind_flag", 0);
        assertNull(screenOff());
        prefs.setPrefBoolean("lockscreen", true);
        assertNotNull(screenOff());
        assertEquals(1, prefs.getPrefInteger("remind_flag", 0));
        assertFalse(prefs.getPrefBoolean("lockscreen", true));

        prefs.setPrefString("remind_off_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        assertNull(screenOff());
        prefs.setPrefString("remind_off_date", "2000.01.01");
        assertNotNull(screenOff());

        ShadowSettings.setCanDrawOverlays(false);
        assertNull(screenOff());
    }

    // J11 + J40: leaving the home screen (leave hint, back key) puts the service in the foreground
    // with notification 45873, rebuilt with the current goal count each time
    @Test
    public void leavingHomePutsServiceInForeground() {
        goal("Run");
        MainActivity home = startHome();
        LifeplanService running = runStartedService();

        home.onUserLeaveHint();
        ShadowLooper.idleMainLooper();
        assertEquals(45873, shadowOf(running).getLastForegroundNotificationId());
        assertFalse(shadowOf(running).isForegroundStopped());
        assertEquals("Check your goals. Goal: 1 in progress", foregroundText(running));

        goal("Read");
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertEquals("Check your goals. Goal: 2 in progress", foregroundText(running));
    }

    private String foregroundText(LifeplanService running) {
        Notification notification = shadowOf(running).getLastForegroundNotification();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.textTitle)).getText().toString();
    }

    // J44: after boot and after the package is replaced, alarms and the service come back and a
    // missing overlay / battery permission is announced by notification 45872
    @Test
    public void bootAndPackageReplacedRestoreAndAskForPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getDataManager().setPrefBoolean("setting_guide_open", true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(2, alarmCount());
        runStartedService();
        Notification notice = permissionNotice();
        assertEquals("Permission needed", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(app.getDataManager().getPrefBoolean("setting_guide_open", true));

        notifications().cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        ShadowLooper.idleMainLooper();

        assertEquals(LifeplanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(permissionNotice());
    }

    // Without notification permission boot restores nothing; with every permission, or with
    // reminders off, there is no permission notice
    @Test
    public void bootRules() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarmCount());
        assertNull(shadowOf(app).getNextStartedService());

        grantAllPermissions();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(2, alarmCount());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(permissionNotice());

        ShadowSettings.setCanDrawOverlays(false);
        app.getDataManager().setPrefInteger("remind_flag", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(permissionNotice());
    }
}
