/*
 * Checks the app's alarms end to end under Robolectric. Goals are written straight into the
 * database, and the home screen is started to arm the repeating alarms. The alarms are then read
 * back from the shadow AlarmManager and fired by handing their saved intents to AlarmReceiver, and
 * notifications are read from the shadow NotificationManager by id. Each test runs in a time zone
 * where the local clock reads 12:00, and at builds expected trigger times in that same zone, so
 * the before-and-after cases hold at any real hour.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.view.activity.MainActivity;
import com.pelrivik.lifeplan.view.widget.LifeplanWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestBase {

    /**
     * Holds the default zone from before the test; restoreZone puts it back so later tests see the
     * real clock.
     */
    private TimeZone zone;

    // The clock's zone is chosen so that it is 12:00 now: the times below are plainly before or after now.
    @Before
    public void noon() {
        zone = TimeZone.getDefault();
        // This is the minute since UTC midnight, from 0 to 1439. An offset of 720 minus that value
        // puts local time at 12:00 plus the current seconds. For example, at 09:15 UTC the value
        // is 555 and the offset is +165 minutes, which reads 12:00 locally.
        long minuteOfDay = new Date().getTime() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (720 - minuteOfDay) * 60000, "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private int goal(String title, int alarmFlag, String alarmTime) {
        // Today's date in the noon zone is used as the goal's day and as the date part of its
        // alarm. For example, "13:30" becomes today's date followed by 13:30:00.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Only the title, the alarm flag and the alarm time change between tests. The id that
        // createGoal returns is the GoalID that the goal's alarm intent carries.
        return (int) app.getDatabase().createGoal(1, title, "", 4, 1, 0, 1, "*", "", today, "", alarmFlag,
                today + " " + alarmTime + ":00", 0, today + " 08:00:00");
    }

    private void startHome() {
        grantAllPermissions();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The scheduled alarm whose intent carries this requestCode and goal id (0 = none), or null. */
    private ScheduledAlarm alarm(int requestCode, int goalId) {
        // Goes through every alarm set on the shadow AlarmManager and returns the first match. An
        // extra that an intent lacks reads as 0, which is why 0 stands for no goal.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("requestCode", 0) == requestCode && intent.getIntExtra("GoalID", 0) == goalId) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Checks that the alarm would reach AlarmReceiver, then calls onReceive directly, as
        // delivery would when the alarm goes off.
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, intent);
    }

    private void fireDaily() {
        // Skips scheduling and delivers the code the daily reminder's alarm carries. The text is
        // built from the time stored at that moment.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("requestCode", 45875));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /**
     * Builds a time in the test's noon zone: it moves by the given number of days from today, then
     * sets the hour and minute and clears the seconds. For example, at(1, 9, 0) is tomorrow at
     * 09:00.
     */
    private static long at(int days, int hour, int min) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // J41: the midnight alarm refreshes the widget and arms the day's goal alarms
    @Test
    public void midnightAlarmRefreshesWidgetAndArmsGoalAlarms() {
        int id = goal("Run", 1, "13:30");
        startHome();

        ScheduledAlarm midnight = alarm(45871, 0);
        assertEquals(at(1, 0, 0), midnight.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        // Goal alarms are not yet armed after the home screen starts; the midnight alarm arms
        // them.
        assertNull(alarm(45876, id));

        fire(midnight);

        // The last broadcast sent is the one from the midnight alarm.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(LifeplanWidget.LIST_REFRESH_LOAD, refresh.getAction());
        assertEquals(LifeplanWidget.class.getName(), refresh.getComponent().getClassName());
        assertEquals(at(0, 13, 30), alarm(45876, id).triggerAtTime);
    }

    // J42: the daily reminder at daily_alarm_time counts the active goals and opens the home screen
    @Test
    public void dailyReminderCountsActiveGoals() {
        goal("Run", 0, "09:00");
        goal("Read", 0, "09:00");
        app.getDataManager().setPrefString("daily_alarm_time", "20:30");
        startHome();

        ScheduledAlarm daily = alarm(45875, 0);
        // 20:30 is after the 12:00 clock, so the first trigger is today.
        assertEquals(at(0, 20, 30), daily.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        fire(daily);

        Notification notification = notification(45875);
        assertEquals("How are your goals going?", text(notification, Notification.EXTRA_TITLE));
        assertEquals("There are still 2 goals waiting for you.", text(notification, Notification.EXTRA_TEXT));
        // The notification's number carries the same count of 2 that its text shows.
        assertEquals(2, notification.number);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // J43: a goal's alarm shows a notification with the goal's title
    @Test
    public void goalAlarmShowsGoalTitle() {
        int id = goal("Drink water", 1, "13:00");
        startHome();
        // The midnight alarm is fired first so that the goal's alarm exists.
        fire(alarm(45871, 0));

        fire(alarm(45876, id));

        Notification notification = notification(1001);
        assertEquals("Goal alarm", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Goal: Drink water", text(notification, Notification.EXTRA_TEXT));
        // Only the end of the channel id is checked, against the channel_goal_id string.
        assertTrue(notification.getChannelId().endsWith(app.getString(R.string.channel_goal_id)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // Next alarm time: today while the time is ahead; a repeating alarm already past moves to
    // tomorrow; a goal alarm already past, or with its alarm off, is not armed
    @Test
    public void nextAlarmTime() {
        int ahead = goal("Ahead", 1, "12:30");
        int past = goal("Past", 1, "11:30");
        int off = goal("Off", 0, "12:30");
        app.getDataManager().setPrefString("daily_alarm_time", "9:00");
        startHome();

        // 9:00 is already past at 12:00, so the repeating reminder starts tomorrow.
        assertEquals(at(1, 9, 0), alarm(45875, 0).triggerAtTime);
        fire(alarm(45871, 0));
        assertEquals(at(0, 12, 30), alarm(45876, ahead).triggerAtTime);
        // 11:30 is past, so this goal gets no alarm even after the midnight alarm has fired.
        assertNull(alarm(45876, past));
        assertNull(alarm(45876, off));
    }

    // daily_alarm off arms no reminder; goal_alarm off arms no goal alarm at midnight
    @Test
    public void switchedOffAlarmsAreNotArmed() {
        int id = goal("Run", 1, "13:00");
        app.getDataManager().setPrefBoolean("daily_alarm", false);
        app.getDataManager().setPrefBoolean("goal_alarm", false);
        startHome();

        assertNull(alarm(45875, 0));
        fire(alarm(45871, 0));
        assertNull(alarm(45876, id));
    }

    // Morning wording until 17:59, afternoon from 18:00; with no active goal a plain notice
    @Test
    public void dailyTextByHourAndGoalCount() {
        // No goal exists yet and the home screen was never started, so the daily text is the plain
        // notice.
        fireDaily();
        assertEquals("Lifeplan", text(notification(45875), Notification.EXTRA_TITLE));
        assertEquals("Plan your day with your goals", text(notification(45875), Notification.EXTRA_TEXT));

        goal("Run", 0, "09:00");
        app.getDataManager().setPrefString("daily_alarm_time", "17:59");
        fireDaily();
        assertEquals("Plan your day with your goals", text(notification(45875), Notification.EXTRA_TITLE));
        // At 17:59 the morning title is the same text that the plain notice used as its body.
        assertEquals("You have 1 goals to work on today.", text(notification(45875), Notification.EXTRA_TEXT));

        app.getDataManager().setPrefString("daily_alarm_time", "18:00");
        fireDaily();
        // At 18:00 the title changes. Each fire replaces notification 45875, so each check reads
        // the latest one.
        assertEquals("How are your goals going?", text(notification(45875), Notification.EXTRA_TITLE));
    }
}
