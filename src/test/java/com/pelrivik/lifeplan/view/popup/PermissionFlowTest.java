/*
 * Robolectric tests of what MainActivity opens at start, depending on the notification permission,
 * the overlay permission, the battery-optimization exemption and the prefs
 * "noti_permission_agree", "setting_guide_open", "remind_flag" and "open_num". Each test sets
 * these through Robolectric shadows and starts home, then takes the screen it opened with
 * openNext. It plays the system's side, either the permission dialog's result or a settings screen
 * coming back with RESULT_CANCELED. Each popup's result then goes back to home with returnResult
 * before the test checks the service start, scheduled alarm request codes, toasts and prefs. The
 * last test covers the boolean answer of PopupSelection, which these popups share.
 */
package com.pelrivik.lifeplan.view.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.service.LifeplanService;
import com.pelrivik.lifeplan.view.activity.MainActivity;
import com.pelrivik.lifeplan.view.activity.SettingGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up permission flow (J12) and the two-button confirm it shares its answer with. */
public class PermissionFlowTest extends AppTestBase {

    private MainActivity home() {
        // Today's app-info request is taken as sent, so the start stays off the network.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens opened before this start are not this start's
        }
        // setup alone does not run work MainActivity posts to the main looper. Idling lets the
        // start finish opening its popups before tests look for them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private void setOverlay(boolean granted) {
        // Sets what Settings.canDrawOverlays reports to the app.
        ShadowSettings.setCanDrawOverlays(granted);
    }

    private void setBattery(boolean granted) {
        // Sets what PowerManager.isIgnoringBatteryOptimizations reports for this package.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), granted);
    }

    /** The system setting a screen opened last comes back (it gives no answer of its own). */
    private void backFromSetting(Activity screen, String action) {
        // Settings screens are opened for a result, so the next started-for-result intent is the
        // setting just requested.
        ShadowActivity.IntentForResult setting = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, setting.intent.getAction());
        // Overlay and battery settings name the app in a "package:" data URI, whose
        // scheme-specific part is the package name. The notification settings carry it as
        // EXTRA_APP_PACKAGE instead.
        String target = setting.intent.getData() != null ? setting.intent.getData().getSchemeSpecificPart()
                : setting.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE);
        assertEquals(app.getPackageName(), target);
        // The setting always returns RESULT_CANCELED with no data, so the screen must check the
        // permission itself. Tests change the permission before this call to act as the user
        // allowing it.
        shadowOf(screen).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** The system's permission dialog answers the request the popup made last. */
    private void answerPermission(Activity popup, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
        // Only POST_NOTIFICATIONS may be requested, as a single permission.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        shadowOf(popup).getNextStartedActivityForResult();
        shadowOf(popup).getNextStartedActivity();
        if (grant) {
            // Granted in the shadow first, so a checkSelfPermission by the popup agrees with the
            // result passed below.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private boolean answer(Activity popup) {
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // The answer travels as the "PopupSelectResult" boolean extra; a missing extra reads as
        // false.
        return shadowOf(popup).getResultIntent().getBooleanExtra("PopupSelectResult", false);
    }

    private List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        // Collects the request code of each scheduled alarm's PendingIntent from the AlarmManager
        // that AlarmController uses.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AlarmController.getInstance(app).getAlarmManager()).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // J12: without the notification permission the start asks for it; granted -> alarms and service
    @Test
    public void notificationPermissionGrantedAtStartArmsAlarmsAndService() {
        // Overlay and battery are granted but notifications are not, so the notification popup is
        // the only thing this start opens.
        setOverlay(true);
        setBattery(true);
        MainActivity main = home();
        // Before the permission is answered, no service is started and no alarm is scheduled.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarmCodes().isEmpty());

        PopupPermissionNoti popup = openNext(main, PopupPermissionNoti.class);
        popup.findViewById(R.id.btnConfirm).performClick();
        answerPermission(popup, true);
        assertTrue(answer(popup));
        returnResult(main, popup);

        assertEquals(LifeplanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Granting starts the service and schedules both alarm request codes.
        assertTrue(alarmCodes().containsAll(List.of(45871, 45875)));
        assertNull("nothing more opens", shadowOf(main).getNextStartedActivityForResult());
    }

    // J12: refused -> the notice on how to allow notifications later; from the third ask the settings open
    @Test
    public void notificationPermissionRefusedShowsNotice() {
        // Nothing is granted here; the first thing home opens is still the notification popup.
        MainActivity main = home();
        PopupPermissionNoti popup = openNext(main, PopupPermissionNoti.class);
        popup.findViewById(R.id.btnConfirm).performClick();
        answerPermission(popup, false);
        assertFalse(answer(popup));
        returnResult(main, popup);

        PopupNotice notice = openNext(main, PopupNotice.class);
        assertEquals(app.getString(R.string.noti_guide_title), text(notice, R.id.textNoticeTitle));
        // A refusal starts neither the service nor any alarm.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarmCodes().isEmpty());

        // Marks two earlier asks, so the next start makes the third ask. That ask sends the user
        // to the app's notification settings instead of the system dialog.
        app.getDataManager().setPrefInteger("noti_permission_agree", 2);
        PopupPermissionNoti third = openNext(home(), PopupPermissionNoti.class);
        third.findViewById(R.id.btnConfirm).performClick();
        backFromSetting(third, Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Coming back from the settings without the permission answers false.
        assertFalse(answer(third));
    }

    // J12: with every permission granted nothing opens and the service runs
    @Test
    public void allPermissionsGrantedOpenNothing() {
        grantAllPermissions();
        MainActivity main = home();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(LifeplanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(alarmCodes().containsAll(List.of(45871, 45875)));
        // No goals: the "off for today" toggle is offered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRemindOff).getVisibility());
    }

    // J12: overlay and battery missing on the first open -> the setting guide; both granted -> remind_flag 1
    @Test
    public void settingGuideCompletedTurnsRemindOn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = home();
        // Unlike the start with every permission granted, the toggle stays hidden here.
        assertEquals(View.GONE, main.findViewById(R.id.btnRemindOff).getVisibility());
        SettingGuideActivity guide = openNext(main, SettingGuideActivity.class);
        // Opening the guide records that it has been seen, which limits later launches (see
        // settingGuideReopensOnlyOnItsLaunches).
        assertTrue(app.getDataManager().getPrefBoolean("setting_guide_open", false));

        // btnNext opens the overlay setting first and the battery setting after it.
        // backFromSetting takes started intents in that same order.
        guide.findViewById(R.id.btnNext).performClick();
        setOverlay(true);
        backFromSetting(guide, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        setBattery(true);
        backFromSetting(guide, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // With both granted, the guide finishes itself and its result turns remind_flag on.
        assertTrue(guide.isFinishing());
        returnResult(main, guide);

        assertEquals(1, app.getDataManager().getPrefInteger("remind_flag", 0));
        assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
    }

    // J12: a refused step keeps the guide open; "Later" -> notice on how to set it later, remind_flag stays 0
    @Test
    public void settingGuideLaterShowsNotice() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = home();
        SettingGuideActivity guide = openNext(main, SettingGuideActivity.class);
        guide.findViewById(R.id.btnNext).performClick();
        // The overlay was not granted in the setting, so the guide stays open and shows the
        // failure toast.
        backFromSetting(guide, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertFalse(guide.isFinishing());
        assertEquals(app.getString(R.string.permission_overlay_failed), ShadowToast.getTextOfLatestToast());

        guide.findViewById(R.id.btnLater).performClick();
        returnResult(main, guide);
        PopupNotice notice = openNext(main, PopupNotice.class);
        assertEquals(app.getString(R.string.noti_setting_title), text(notice, R.id.textNoticeTitle));
        assertEquals(0, app.getDataManager().getPrefInteger("remind_flag", 0));
    }

    // Once seen, the guide comes back only at earlier-launch counts 5 and n*10+9
    @Test
    public void settingGuideReopensOnlyOnItsLaunches() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getDataManager().setPrefBoolean("setting_guide_open", true);
        int[] counts = {4, 5, 6, 9, 10, 19};
        boolean[] guide = {false, true, false, true, false, true};
        // open_num counts earlier launches and is raised by 1 on each start. The guide opens for
        // 5, 9 and 19 (n*10+9 with n = 0 and 1), but not for 4, 6 or 10. home() empties the
        // started-screen queue first, so each launch's check sees only its own screen.
        for (int i = 0; i < counts.length; i++) {
            app.getDataManager().setPrefInteger("open_num", counts[i]);
            MainActivity main = home();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("open_num " + counts[i], guide[i], next != null);
            if (guide[i]) {
                assertEquals(SettingGuideActivity.class.getName(), next.getComponent().getClassName());
            }
            assertEquals(counts[i] + 1, app.getDataManager().getPrefInteger("open_num", 0));
        }
    }

    // J12: guide done once (remind_flag 1), both still missing -> PopupPermissionRetry walks both settings
    @Test
    public void retryAsksForBothSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getDataManager().setPrefBoolean("setting_guide_open", true);
        // With the guide seen and remind_flag 1, a start missing both settings opens the retry
        // popup instead of the guide.
        app.getDataManager().setPrefInteger("remind_flag", 1);
        MainActivity main = home();
        PopupPermissionRetry retry = openNext(main, PopupPermissionRetry.class);
        retry.findViewById(R.id.btnNext).performClick();
        setOverlay(true);
        backFromSetting(retry, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        setBattery(true);
        backFromSetting(retry, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The retry walks overlay then battery, like the guide. With both granted it answers true
        // and home shows the completion toast.
        assertTrue(answer(retry));
        returnResult(main, retry);
        assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());

        // Without remind_flag there is no retry.
        setOverlay(false);
        app.getDataManager().setPrefInteger("remind_flag", 0);
        assertNull(shadowOf(home()).getNextStartedActivity());
    }

    // J12: one setting missing -> its own retry popup, answering whether it is granted after the setting
    @Test
    public void retryAsksForTheMissingSetting() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getDataManager().setPrefBoolean("setting_guide_open", true);
        app.getDataManager().setPrefInteger("remind_flag", 1);

        // Only the overlay is missing, so the overlay-only retry popup opens, with its own guide
        // text.
        setBattery(true);
        MainActivity main = home();
        PopupPermissionOverlay overlay = openNext(main, PopupPermissionOverlay.class);
        assertEquals(app.getString(R.string.permission_overlay_retry), text(overlay, R.id.textGuide));
        overlay.findViewById(R.id.btnNext).performClick();
        backFromSetting(overlay, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The overlay stays refused, so the popup answers false and home shows the retry failure
        // toast.
        assertFalse(answer(overlay));
        returnResult(main, overlay);
        assertEquals(app.getString(R.string.permission_retry_faied), ShadowToast.getTextOfLatestToast());

        setOverlay(true);
        // Now only the battery exemption is missing, which opens the battery retry popup instead.
        setBattery(false);
        main = home();
        PopupPermissionBattery battery = openNext(main, PopupPermissionBattery.class);
        assertEquals(app.getString(R.string.permission_battery_retry), text(battery, R.id.textGuide));
        battery.findViewById(R.id.btnNext).performClick();
        setBattery(true);
        backFromSetting(battery, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        assertTrue(answer(battery));
        returnResult(main, battery);
        assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
    }

    // PopupSelection: first button true, second false (both OK); back is a cancel without data
    @Test
    public void selectionAnswersByButtonAndBackCancels() {
        grantAllPermissions();
        MainActivity main = home();
        // 0 stands for the back key in this loop; the two real ids tap a button.
        for (int button : new int[]{R.id.btnPopupFirst, R.id.btnPopupSecond, 0}) {
            // The request code is passed through unchanged; only the popup's texts and answer are
            // checked.
            main.moveToPopupActivity("Title", "Message", "Yes", "No", 1074);
            PopupSelection popup = openNext(main, PopupSelection.class);
            assertEquals("Message", text(popup, R.id.textPopupMessage));
            assertEquals("Yes", text(popup, R.id.btnPopupFirst));
            if (button == 0) {
                popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(popup.isFinishing());
                assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
                // Back gives RESULT_CANCELED with no result intent at all, so a caller cannot read
                // "PopupSelectResult" from it.
                assertNull(shadowOf(popup).getResultIntent());
            } else {
                popup.findViewById(button).performClick();
                assertEquals(button == R.id.btnPopupFirst, answer(popup));
            }
        }
    }
}
