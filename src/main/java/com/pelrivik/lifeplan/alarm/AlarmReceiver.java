/*
 * Handles the broadcasts that AlarmController schedules, choosing what to do from the int
 * "requestCode" extra. The system code refreshes the home-screen widget and, when goal alarms are
 * on, loads goals from the database and re-arms their alarms for the day. The daily code counts
 * goals and posts a reminder whose wording depends on whether the saved daily time is before
 * 18:00. The goal code looks up the goal named by the "GoalID" extra and posts a reminder with its
 * title. Each notification goes through NotificationHelper with a PendingIntent that opens
 * MainActivity.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.GoalData;
import com.pelrivik.lifeplan.view.activity.MainActivity;
import com.pelrivik.lifeplan.view.widget.LifeplanWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "AlarmReceiver";

    Context mContext;

    @Override
    public void onReceive(Context context, Intent receiveIntent) {

        mContext = context;

        // Broadcasts that carry no extras are ignored.
        if(receiveIntent.getExtras() == null) {
            return;
        }

        // A missing key reads as 0.
        int requestCode = receiveIntent.getExtras().getInt("requestCode");

        Date date = new Date();
        UtilManager.ELog(TAG, "onReceive:"+ date + ", reqCode:" + requestCode);

        switch (requestCode) {
            case Definition.NOTIFICATION_SYSTEM:

                //위젯 업데이트
                updateWidget(context);

                //새벽 재설정 리시버에 goal 알람 설정
                if (MApp.getMAppContext().getDataManager().getPrefBoolean("goal_alarm", true)) {
                    // Goal alarms are one-shot and only for later today, so this midnight
                    // broadcast is what schedules them for each new day.
                    List<GoalData> goalArrayList = loadGoalForAlarm();
                    AlarmController.getInstance(context).startGoalAlarms(goalArrayList);
                }
                break;

            case Definition.NOTIFICATION_DAILY:
            {

                //오늘의 ToDo 개수에 따라 다른 알림 전송
                int numOfAllGoal = MApp.getMAppContext().getDatabase().numOfAllGoal();
                // With goals, the count is placed between a head string and a tail string, for
                // example message_morning + "3" + tail. With none, the title is the app name and
                // the body is the morning title.
                if (numOfAllGoal > 0) {
                    Intent dailyIntent = new Intent(context, MainActivity.class);
                    // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front
                    // instead of stacking a new copy.
                    dailyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if(checkTime(context)) {
                        // NOTIFICATION_DAILY serves as both the notification id and the
                        // PendingIntent request code, so a new daily reminder replaces the
                        // previous one.
                        sendNotification(context, dailyIntent, context.getString(R.string.alarm_daily_title_morning), context.getString(R.string.alarm_daily_message_morning) + numOfAllGoal + context.getString(R.string.alarm_daily_message_morning_tail),
                                Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, numOfAllGoal);
                    }else{
                        sendNotification(context, dailyIntent, context.getString(R.string.alarm_daily_title_afternoon), context.getString(R.string.alarm_daily_message_afternoon) + numOfAllGoal + context.getString(R.string.alarm_daily_message_afternoon_tail),
                                Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, numOfAllGoal);
                    }
                }else{
                    Intent dailyIntent = new Intent(context, MainActivity.class);
                    dailyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    sendNotification(context, dailyIntent, context.getString(R.string.app_name), context.getString(R.string.alarm_daily_title_morning),
                            Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY,0);
                }
                break;
            }

            case Definition.NOTIFICATION_GOAL:
                int goal_id = receiveIntent.getExtras().getInt("GoalID");
                Intent goalIntent = new Intent(context, MainActivity.class);
                goalIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                // loadGoal reads the first row without checking it, so the goal id from the alarm
                // must match an existing goal.
                GoalData goal = loadGoal(goal_id);
                // Every goal reminder uses the fixed id 1001, so a later goal reminder replaces
                // one that is still showing.
                sendNotification(context, goalIntent, context.getString(R.string.alarm_default_goal), context.getString(R.string.alarm_goal) + goal.title, 1001, Definition.NOTIFICATION_GOAL);
                break;

            default:
                break;
        }
    }

    /**
     * Takes only the hour of the saved daily time and returns true below 18. "09:00" gives true,
     * which picks the morning text; "20:30" gives false.
     */
    private boolean checkTime(Context context) {

        String daily_time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", context.getString(R.string.alarm_init_time));
        int hour = Integer.parseInt(daily_time.split(":")[0]);

        if(hour < 18) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same as the overload below, except that it passes 0 as the to-do count to getNotification.
     */
    private void sendNotification(Context context, Intent intent, String title, String mainText,
                                           int notiId, int channelId) {
        PendingIntent pendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        Notification noti = notificationHelper.getNotification(pendingIntent, title, mainText, channelId, 0);
        notificationHelper.getNotiManager().notify(notiId, noti);
    }

    /**
     * notiId serves as both the PendingIntent request code and the notification id.
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
     * code.
     */
    private void sendNotification(Context context, Intent intent, String title, String mainText,
                                           int notiId, int channelId, int todo_count) {
        PendingIntent pendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        Notification noti = notificationHelper.getNotification(pendingIntent, title, mainText, channelId, todo_count);
        notificationHelper.getNotiManager().notify(notiId, noti);
    }


    /**
     * Moves to the first row and reads columns 0 to 19 by position, so their order must match the
     * column order of fetchGoal's result.
     */
    public GoalData loadGoal(int goal_id) {

        Cursor mCursor = MApp.getMAppContext().getDatabase().fetchGoal(goal_id);
        mCursor.moveToNext();

        int _goal_id = mCursor.getInt(0);
        int category_id = mCursor.getInt(1);
        String title = mCursor.getString(2);
        String description = mCursor.getString(3);
        int goal_type = mCursor.getInt(4);
        int goal_repeat = mCursor.getInt(5);
        int goal_complete = mCursor.getInt(6);
        int indecr = mCursor.getInt(7);
        float start_num = mCursor.getFloat(8);
        float goal_num = mCursor.getFloat(9);
        String weekday = mCursor.getString(10);
        String goal_unit = mCursor.getString(11);
        String start_date = mCursor.getString(12);
        String end_date = mCursor.getString(13);
        int alarm_flag = mCursor.getInt(14);
        String alarm_time = mCursor.getString(15);
        int goal_state = mCursor.getInt(16);
        int goal_order = mCursor.getInt(17);
        String create_date = mCursor.getString(18);
        String delete_date = mCursor.getString(19);

        GoalData item = new GoalData();

        item.goal_id = _goal_id;
        item.category_id = category_id;
        item.title = title;
        item.description = description;
        item.goal_type = goal_type;
        item.goal_repeat = goal_repeat;
        item.goal_complete = goal_complete;
        item.indecr = indecr;
        item.start_num = start_num;
        item.goal_num = goal_num;
        item.weekday = weekday;
        item.goal_unit = goal_unit;
        item.start_date = start_date;
        item.end_date = end_date;
        item.alarm_flag = alarm_flag;
        item.alarm_time = alarm_time;
        item.goal_state = goal_state;
        item.goal_order = goal_order;
        item.create_date = create_date;
        item.delete_date = delete_date;

        // The cursor is closed only after every value has been copied into the GoalData.
        mCursor.close();

        return item;
    }

    /**
     * Reads exactly getCount rows with the same positional layout as loadGoal; an empty result
     * gives an empty list.
     */
    public List<GoalData> loadGoalForAlarm() {

        List<GoalData> goalArrayList = new ArrayList<>();

        Cursor mCursor = MApp.getMAppContext().getDatabase().fetchGoalForAlarm();
        int total_count = mCursor.getCount();

        for (int i = 0; i < total_count; i++) {
            mCursor.moveToNext();

            int goal_id = mCursor.getInt(0);
            int category_id = mCursor.getInt(1);
            String title = mCursor.getString(2);
            String description = mCursor.getString(3);
            int goal_type = mCursor.getInt(4);
            int goal_repeat = mCursor.getInt(5);
            int goal_complete = mCursor.getInt(6);
            int indecr = mCursor.getInt(7);
            float start_num = mCursor.getFloat(8);
            float goal_num = mCursor.getFloat(9);
            String weekday = mCursor.getString(10);
            String goal_unit = mCursor.getString(11);
            String start_date = mCursor.getString(12);
            String end_date = mCursor.getString(13);
            int alarm_flag = mCursor.getInt(14);
            String alarm_time = mCursor.getString(15);
            int goal_state = mCursor.getInt(16);
            int goal_order = mCursor.getInt(17);
            String create_date = mCursor.getString(18);
            String delete_date = mCursor.getString(19);

            GoalData item = new GoalData();

            item.goal_id = goal_id;
            item.category_id = category_id;
            item.title = title;
            item.description = description;
            item.goal_type = goal_type;
            item.goal_repeat = goal_repeat;
            item.goal_complete = goal_complete;
            item.indecr = indecr;
            item.start_num = start_num;
            item.goal_num = goal_num;
            item.weekday = weekday;
            item.goal_unit = goal_unit;
            item.start_date = start_date;
            item.end_date = end_date;
            item.alarm_flag = alarm_flag;
            item.alarm_time = alarm_time;
            item.goal_state = goal_state;
            item.goal_order = goal_order;
            item.create_date = create_date;
            item.delete_date = delete_date;

            goalArrayList.add(item);
        }

        mCursor.close();

        return goalArrayList;
    }

    /**
     * Sends an explicit broadcast to LifeplanWidget with the custom action
     * "com.pelrivik.lifeplan.LIST_REFRESH_LOAD", which is the signal for the widget to reload its
     * list.
     */
    public void updateWidget(Context context) {
        Intent widgetIntent = new Intent(context, LifeplanWidget.class);
        widgetIntent.setAction("com.pelrivik.lifeplan.LIST_REFRESH_LOAD");
        context.sendBroadcast(widgetIntent);
    }
}
