/*
 * Robolectric tests of the side menu's entries opened from home: background choice, restore,
 * reminder settings, ad removal by reward, the terms notices and the support mail. Each test opens
 * PopupSideMenu with home's menu button and taps an entry. It follows the screen that entry
 * started with openNext and hands results back to the opener with returnResult. Entries that close
 * the menu finish it only after a delay, which closeWith waits out on the looper clock. Checks
 * read prefs such as "background_bg", "daily_alarm", "goal_alarm", "remind_flag" and
 * "ad_remove_time", views on home and on the menu, toasts, and scheduled alarms keyed by their
 * PendingIntent request code.
 */
package com.pelrivik.lifeplan.view.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.service.LifeplanService;
import com.pelrivik.lifeplan.view.activity.BackgroundActivity;
import com.pelrivik.lifeplan.view.activity.MainActivity;
import com.pelrivik.lifeplan.view.activity.RestoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's jobs from the home screen (J32-J37). */
public class SideMenuTest extends AppTestBase {

    /**
     * Format of the "ad_remove_time" pref that hoursAgo writes.
     */
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Unlike PermissionFlowTest's home(), this one leaves earlier started screens queued, so tests
     * read the screens they need with openNext.
     */
    private MainActivity home() {
        // Today's app-info request is taken as sent, so the start stays off the network.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private PopupSideMenu sideMenu(MainActivity main) {
        main.findViewById(R.id.btnMenu).performClick();
        return openNext(main, PopupSideMenu.class);
    }

    /** Taps an entry that closes the menu (after its fade-out) with a result for the home screen. */
    private void closeWith(MainActivity main, PopupSideMenu menu, int entry) {
        menu.findViewById(entry).performClick();
        // The menu finishes only after its fade-out. Idling 300 ms of main-looper time lets that
        // delayed finish run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(menu.isFinishing());
        returnResult(main, menu);
    }

    private BackgroundActivity openBackground(MainActivity main) {
        // This entry closes the menu, and home opens BackgroundActivity when it handles the menu's
        // result.
        closeWith(main, sideMenu(main), R.id.layoutBackground);
        return openNext(main, BackgroundActivity.class);
    }

    private void pickCell(BackgroundActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.listBG);
        // The grid has 74 cells, so positions run from 0 to 73.
        assertEquals(74, grid.getAdapter().getItemCount());
        // RecyclerView binds only the rows it lays out. Scrolling, then idling for layout, makes
        // findViewHolderForAdapterPosition return a holder for far positions such as 73.
        grid.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String background() {
        return app.getDataManager().getPrefString("background_bg", "");
    }

    private int overlay(MainActivity main) {
        // frontBG is the layer drawn over the background; its visibility is what the overlay
        // checks read.
        return main.findViewById(R.id.frontBG).getVisibility();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Alarms by request code: 45871 midnight, 45875 daily, 1000+id goal. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Keyed by request code, so alarms sharing a code keep only the last one listed.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AlarmController.getInstance(app).getAlarmManager()).getScheduledAlarms()) {
            map.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return map;
    }

    private static String hoursAgo(int hours, int minutes) {
        // Subtracts hours and minutes as milliseconds; the long literals keep the product out of
        // int overflow. For example, 23 h 59 min is (23*60+59)*60000 = 86,340,000 ms before now.
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(new Date(System.currentTimeMillis() - (hours * 60L + minutes) * 60_000L));
    }

    // J32: a grid picture and then "random" become the home background
    @Test
    public void chosenAndRandomBackgroundShowOnHome() throws Exception {
        grantAllPermissions();
        MainActivity main = home();
        assertEquals("bg_1 has no overlay", View.GONE, overlay(main));

        BackgroundActivity screen = openBackground(main);
        // Cell 11 is stored as "#BG12", and from cell 11 on the overlay shows.
        pickCell(screen, 11);
        returnResult(main, screen);
        assertEquals("#BG12", background());
        assertEquals(View.VISIBLE, overlay(main));

        screen = openBackground(main);
        screen.findViewById(R.id.btnRandomBackground).performClick();
        ImageView image = main.findViewById(R.id.imgLockBG);
        // Clearing the image lets the wait below see that the random choice drew a new picture.
        image.setImageDrawable(null);
        returnResult(main, screen);
        assertEquals("#BG_RANDOM", background());
        // Waits up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so work
        // posted back to it runs, until a drawable appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("a numbered picture is drawn", image.getDrawable());
    }

    // J32: an own picture from the image picker is copied to the app's file and shown
    @Test
    public void ownPictureBecomesBackground() throws Exception {
        grantAllPermissions();
        MainActivity main = home();
        BackgroundActivity screen = openBackground(main);
        screen.findViewById(R.id.btnSelectBackground).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is a GET_CONTENT request limited to image MIME types.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these bytes for the URI, standing in for a stored
        // image.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        returnResult(main, screen);

        String path = UtilManager.getInstance().getBGFilePath(app);
        assertEquals(path, background());
        // The file at the app's background path must hold exactly the picked bytes, and the pref
        // stores that path instead of a "#BG" value.
        assertArrayEquals(picture, Files.readAllBytes(new File(path).toPath()));
        assertEquals(View.VISIBLE, overlay(main));
    }

    // Background values as BackgroundActivity writes them: cell n-1 -> "#BGn" (overlay from 11 on),
    // a picker without a picture keeps the value, a vanished own file falls back to "#BG1"
    @Test
    public void backgroundValues() throws Exception {
        grantAllPermissions();
        MainActivity main = home();
        int[] cells = {9, 10, 73};
        // Cells 9, 10 and 73 become "#BG10", "#BG11" and "#BG74". Only the last two get the
        // overlay, since it starts at cell 10 ("#BG11").
        int[] overlays = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < cells.length; i++) {
            BackgroundActivity screen = openBackground(main);
            pickCell(screen, cells[i]);
            returnResult(main, screen);
            assertEquals("#BG" + (cells[i] + 1), background());
            assertEquals(overlays[i], overlay(main));
        }

        BackgroundActivity screen = openBackground(main);
        screen.findViewById(R.id.btnSelectBackground).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // A picker result with no data URI keeps the screen open with a loading-failed toast. The
        // value "#BG74" from the loop stays.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.add_image_loading_filed), ShadowToast.getTextOfLatestToast());
        assertEquals("#BG74", background());

        String path = UtilManager.getInstance().getBGFilePath(app);
        app.getDataManager().setPrefString("background_bg", path);
        // The pref points at the own-picture file, which is removed, so the next start falls back
        // to "#BG1" with no overlay.
        new File(path).delete();
        main = home();
        assertEquals("#BG1", background());
        assertEquals(View.GONE, overlay(main));
    }

    // J33: the restore entry opens the deleted goals
    @Test
    public void restoreOpensDeletedGoals() {
        grantAllPermissions();
        int category = (int) app.getDatabase().createCategory("Health", 0, 0, "2024-01-01");
        int goal = (int) app.getDatabase().createGoal(category, "Run", "", 1, 1, 0, 10, "*", "km", "2024-01-01", "", 0, "", 0, "2024-01-01 08:00:00");
        // The deleted goal is the single row the restore list shows.
        app.getDatabase().deleteGoal(goal, "2024-01-02 08:00:00");
        MainActivity main = home();
        closeWith(main, sideMenu(main), R.id.layoutRestore);
        RestoreActivity restore = openNext(main, RestoreActivity.class);
        assertEquals(1, ((RecyclerView) restore.findViewById(R.id.listMemo)).getAdapter().getItemCount());
    }

    // J34: with the permission the reminder settings open; each switch stores its pref and re-arms
    @Test
    public void reminderSettingsStoreAndRearm() {
        grantAllPermissions();
        int category = (int) app.getDatabase().createCategory("Health", 0, 0, "2024-01-01");
        int goal = (int) app.getDatabase().createGoal(category, "Run", "", 1, 1, 0, 10, "*", "km", "2024-01-01", "", 1,
                "2024-01-01 23:59:00", 0, "2024-01-01 08:00:00");
        MainActivity main = home();
        PopupSideMenu menu = sideMenu(main);
        menu.findViewById(R.id.layoutRemind).performClick();
        PopupSettingAlarm settings = openNext(menu, PopupSettingAlarm.class);
        // With no stored time, the button shows 9:00, and the daily alarm is already armed by the
        // start.
        assertEquals("9:00", text(settings, R.id.btnAlarmTime));
        assertTrue(alarms().containsKey(45875));

        // Turning the daily alarm off stores false, cancels its alarm and hides the time row.
        settings.findViewById(R.id.btnAlarmOnOff).performClick();
        assertFalse(app.getDataManager().getPrefBoolean("daily_alarm", true));
        assertFalse(alarms().containsKey(45875));
        assertEquals(View.GONE, settings.findViewById(R.id.layoutAlarmTime).getVisibility());

        // PopupAlarm -> hour keypad "7" -> "07:00" -> stored "7:00", daily alarm on again at 7:00
        settings.findViewById(R.id.btnAlarmTime).performClick();
        PopupAlarm picker = openNext(settings, PopupAlarm.class);
        picker.findViewById(R.id.btnSettingHour).performClick();
        PopupAlarmTime keypad = openNext(picker, PopupAlarmTime.class);
        keypad.findViewById(R.id.btnNum7).performClick();
        keypad.findViewById(R.id.btnConfirm).performClick();
        returnResult(picker, keypad);
        picker.findViewById(R.id.btnConfirm).performClick();
        returnResult(settings, picker);
        assertEquals("7:00", app.getDataManager().getPrefString("daily_alarm_time", ""));
        // Choosing a time turns the daily alarm back on and re-arms it at the new hour, minute 0.
        assertTrue(app.getDataManager().getPrefBoolean("daily_alarm", false));
        Calendar daily = Calendar.getInstance();
        daily.setTimeInMillis(alarms().get(45875).getTriggerAtMs());
        assertEquals(7, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, daily.get(Calendar.MINUTE));
        assertEquals("7:00", text(settings, R.id.btnAlarmTime));

        // Goal alarms: on arms the goal's alarm while its time is still ahead today, off cancels it
        settings.findViewById(R.id.btnRemindType).performClick();
        assertFalse(app.getDataManager().getPrefBoolean("goal_alarm", true));
        settings.findViewById(R.id.btnRemindType).performClick();
        assertTrue(app.getDataManager().getPrefBoolean("goal_alarm", false));
        // The goal's alarm is armed only while its time later today is still ahead, so the
        // expected result follows the current clock.
        assertEquals(LocalTime.now().isBefore(LocalTime.of(23, 59)), alarms().containsKey(1000 + goal));
        settings.findViewById(R.id.btnRemindType).performClick();
        assertFalse(alarms().containsKey(1000 + goal));

        // This toggle writes remind_flag 0, and the button then shows the "off" string.
        settings.findViewById(R.id.btnRemindFront).performClick();
        assertEquals(0, app.getDataManager().getPrefInteger("remind_flag", 1));
        assertEquals(app.getString(R.string.off), text(settings, R.id.btnRemindFront));
    }

    // J34: without the notification permission it is asked first; granted -> alarms, service, settings
    @Test
    public void reminderSettingsAskNotificationPermissionFirst() {
        // Permissions are not granted, so the reminder entry asks for notifications before opening
        // the settings.
        MainActivity main = home();
        PopupSideMenu menu = sideMenu(main);
        menu.findViewById(R.id.layoutRemind).performClick();
        PopupPermissionNoti popup = openNext(menu, PopupPermissionNoti.class);
        // No alarm is scheduled until the permission is granted.
        assertTrue(alarms().isEmpty());

        popup.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
        shadowOf(popup).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The menu receives the popup's result, arms the alarms, starts the service and then opens
        // the reminder settings.
        returnResult(menu, popup);

        assertTrue(alarms().keySet().containsAll(List.of(45871, 45875)));
        assertEquals(LifeplanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        openNext(menu, PopupSettingAlarm.class);
    }

    // J35: a rewarded ad removes ads for 24 hours; the menu shows the hours left, the banner stays off
    @Test
    public void rewardedAdRemovesAdsFor24Hours() {
        grantAllPermissions();
        // open_num 6 is a launch where the banner shows (per the assertion message below), making
        // its hiding visible later.
        app.getDataManager().setPrefInteger("open_num", 6);
        MainActivity main = home();
        assertEquals("banner from the sixth launch", View.VISIBLE, main.findViewById(R.id.layoutAdView).getVisibility());

        PopupSideMenu menu = sideMenu(main);
        assertEquals(app.getString(R.string.ad_remove_today), text(menu, R.id.textRemoveAds));
        menu.findViewById(R.id.layoutRemoveAds).performClick();
        PopupRewardAd reward = openNext(menu, PopupRewardAd.class);
        reward.findViewById(R.id.btnReward).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(reward.isFinishing());
        assertEquals(app.getString(R.string.ad_remove_complete), ShadowToast.getTextOfLatestToast());
        returnResult(menu, reward);

        // After the reward, the entry shows 24 hours left.
        assertEquals(app.getString(R.string.ad_remove) + " (24" + app.getString(R.string.ad_remove_remained) + ")", text(menu, R.id.textRemoveAds));
        // Empties the started-screen queue so that the check after the next tap sees only what
        // that tap opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the screens opened so far
        }
        menu.findViewById(R.id.layoutRemoveAds).performClick();
        // While removal is active, the entry only shows a toast and opens no reward screen.
        assertEquals(app.getString(R.string.ad_remove_off), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Leaving the menu asks the home screen to refresh, which hides the banner at once.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Back sets SIDE_MENU_REFRESH in the result, which makes home hide the banner as soon as
        // it gets the result.
        assertEquals(PopupSideMenu.SIDE_MENU_REFRESH, shadowOf(menu).getResultIntent().getIntExtra(PopupSideMenu.SIDE_MENU_RESULT, -1));
        returnResult(main, menu);
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdView).getVisibility());
    }

    // The 24-hour rule at its edges: 1 h and 23 h 59 min after the reward still off, 24 h after it over
    @Test
    public void adRemovalEndsAfter24Hours() {
        grantAllPermissions();
        String[] rewarded = {hoursAgo(1, 0), hoursAgo(23, 59), hoursAgo(24, 0)};
        // Hours left count a partial hour as whole: 1 h after the reward shows 23, and 23 h 59 min
        // after shows 1, not 0. At 24 h the removal is over and the entry offers today's removal
        // again.
        String[] shown = {app.getString(R.string.ad_remove) + " (23" + app.getString(R.string.ad_remove_remained) + ")",
                app.getString(R.string.ad_remove) + " (1" + app.getString(R.string.ad_remove_remained) + ")",
                app.getString(R.string.ad_remove_today)};
        int[] banner = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < rewarded.length; i++) {
            // Each start raises open_num, so it is reset to 6 on every pass to keep the banner
            // rule the same.
            app.getDataManager().setPrefInteger("open_num", 6);
            app.getDataManager().setPrefString("ad_remove_time", rewarded[i]);
            MainActivity main = home();
            assertEquals(rewarded[i], banner[i], main.findViewById(R.id.layoutAdView).getVisibility());
            assertEquals(rewarded[i], shown[i], text(sideMenu(main), R.id.textRemoveAds));
        }
    }

    // J36: the service terms open as a long notice; the private terms are offered in Korean only
    @Test
    public void termsOpenAsLongNotice() {
        grantAllPermissions();
        MainActivity main = home();
        PopupSideMenu menu = sideMenu(main);
        // In the default locale the private-terms entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.layoutPrivate).getVisibility());
        menu.findViewById(R.id.layoutService).performClick();
        PopupNotice notice = openNext(menu, PopupNotice.class);
        // The "PopupSize" extra set to true marks the notice as the long kind.
        assertTrue(notice.getIntent().getBooleanExtra("PopupSize", false));
        assertEquals(app.getString(R.string.side_menu_service_agreement), text(notice, R.id.textNoticeTitle));
        assertEquals(app.getString(R.string.agreement_service), text(notice, R.id.textNoticeMessage));

        // Switching to Korean qualifiers shows the private-terms entry on the next menu.
        RuntimeEnvironment.setQualifiers("ko");
        menu = sideMenu(main);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutPrivate).getVisibility());
        menu.findViewById(R.id.layoutPrivate).performClick();
        notice = openNext(menu, PopupNotice.class);
        // The text is read from the menu opened under the Korean qualifiers, so it matches the
        // resource the notice was given.
        assertEquals(menu.getString(R.string.agreement_private), text(notice, R.id.textNoticeMessage));
    }

    // J37: contact support -> a chooser for an e-mail with the app version, device and OS
    @Test
    public void supportMailCarriesVersionDeviceAndOs() {
        grantAllPermissions();
        PopupSideMenu menu = sideMenu(home());
        menu.findViewById(R.id.layoutQnA).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND mail as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the version label with " : 1.0.0". The model and OS release each follow
        // " : " and end their own line.
        assertTrue(body, body.contains(app.getString(R.string.setting_qna_appversion) + " : 1.0.0"));
        assertTrue(body, body.contains(" : " + Build.MODEL + "\n"));
        assertTrue(body, body.contains(" : " + Build.VERSION.RELEASE + "\n"));
    }
}
