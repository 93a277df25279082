/*
 * Schedules the app's alarms through AlarmManager, each as a broadcast to AlarmReceiver with a
 * "requestCode" extra that tells the receiver what to do. There are three kinds. A system alarm
 * fires at midnight each day or one minute from now. A daily reminder repeats at the time saved in
 * preferences. One-shot goal alarms are keyed by GOAL_ALARM_OFFSET plus the goal id. A cancel
 * rebuilds a PendingIntent with the same request code and receiver, so AlarmManager matches and
 * drops the earlier alarm. The reload methods cancel before starting, so a new time or a
 * switched-off preference replaces the old schedule.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmController extends ContextWrapper {

	public static final String TAG = "AlarmController";

	/**
	 * Holds the first Context passed to getInstance; later callers' contexts are ignored.
	 */
	private static AlarmController aInstance = null;

	private AlarmController(Context base) {
		super(base);
	}

	public static AlarmController getInstance(Context base) {
		if (aInstance == null) {
			aInstance = new AlarmController(base);
		}
		return aInstance;
	}

	public AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	/**
	 * Returns today at hour:min:00.000 if that moment is still ahead. If it has passed, a
	 * repeating alarm moves to tomorrow and a one-shot returns -1. Example at 14:30 with 9:00:
	 * repeating gives tomorrow 09:00, one-shot gives -1.
	 */
	private long getTimeMillis(int hour, int min, boolean isRepeat) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Calendar curCal = Calendar.getInstance();
		if (curCal.after(cal)) {
			if(!isRepeat) {
				return -1;
			}else {
				cal.add(Calendar.DATE, 1);
			}
		}
		UtilManager.ELog(TAG, "getTimeMills:"+curCal.getTime() + "," + cal.getTime());
		return cal.getTimeInMillis();
	}
	/**
	 * Gives the start of the next minute, so 10:42:37 becomes 10:43:00.000. Calendar's lenient
	 * mode rolls minute 60 over, so 23:59 becomes 00:00 of the next day.
	 */
	private long getTimeMillisNow() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		UtilManager.ELog(TAG, "getTimeMills:"+cal.getTime());
		return cal.getTimeInMillis();
	}

	/**
	 * Both branches use the request code NOTIFICATION_SYSTEM, so whichever one runs last replaces
	 * the other's alarm.
	 */
	public void setSystemAlarm(boolean now) {
		Intent intent = new Intent(AlarmController.this, AlarmReceiver.class);
		intent.putExtra("requestCode", Definition.NOTIFICATION_SYSTEM);
		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if(now) {
			getAlarmManager().set(AlarmManager.RTC_WAKEUP,
					getTimeMillisNow(), pendingIntent);
		}else {
			// Midnight today has almost always passed, so the repeat flag moves the first firing
			// to the coming midnight; after that it repeats every day.
			long timeMillis = getTimeMillis(0, 0, true);
			if (timeMillis != -1) {
				getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP,
						timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		}
	}

	/**
	 * Returns with nothing scheduled when the goal has no alarm time.
	 */
	public void startGoalAlarm(GoalData goalData) {

		if(goalData.alarm_time == null) {
			return;
		}

		// Only the hour and minute of the parsed time are used, so the alarm targets today at that
		// clock time.
		Date mDate = UtilManager.stringToDate(goalData.alarm_time);
		int hour = UtilManager.getHour(mDate);
		int min = UtilManager.getMin(mDate);

		setGoalAlarm(goalData, hour, min);
	}

	/**
	 * Each goal goes through reloadGoalAlarm, so every one is cancelled first and is re-armed only
	 * if its flag and the global preference allow it.
	 */
	public void startGoalAlarms(List<GoalData> goalArrayList) {
		for(int i=0; i<goalArrayList.size(); i++) {
			GoalData goalData = goalArrayList.get(i);
			reloadGoalAlarm(goalData);
		}
	}

	/**
	 * Same scheduling as setGoalAlarm, but it takes a goal id and a Date directly. A time already
	 * past today schedules nothing.
	 */
	public void startGoalAlarm(int goal_id, Date alarm_time) {

		UtilManager.ELog(TAG, "startGoalAlarm - goal_id:" + goal_id);

		Intent orderIntent = new Intent(AlarmController.this, AlarmReceiver.class);
		orderIntent.putExtra("requestCode", Definition.NOTIFICATION_GOAL);
		orderIntent.putExtra("GoalID", goal_id);

		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.GOAL_ALARM_OFFSET + goal_id,
					orderIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.GOAL_ALARM_OFFSET + goal_id,
					orderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		int hour = UtilManager.getHour(alarm_time);
		int min = UtilManager.getMin(alarm_time);


		// One-shot alarm: goal alarms are set only for later today, and the midnight system
		// broadcast re-arms them the next day.
		long millis = getTimeMillis(hour, min, false);
		if(millis != -1) {
			getAlarmManager().set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
		}
	}


	/**
	 * The request code GOAL_ALARM_OFFSET + goal_id gives each goal its own PendingIntent, so goals
	 * never overwrite each other's alarms.
	 */
	private void setGoalAlarm(GoalData goalData, int hour, int min) {

		UtilManager.ELog(TAG, "setGoalAlarm:" + goalData.title + ", goal_id:" + goalData.goal_id);

		Intent orderIntent = new Intent(AlarmController.this, AlarmReceiver.class);
		orderIntent.putExtra("requestCode", Definition.NOTIFICATION_GOAL);
		orderIntent.putExtra("GoalID", goalData.goal_id);

		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.GOAL_ALARM_OFFSET + goalData.goal_id,
					orderIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.GOAL_ALARM_OFFSET + goalData.goal_id,
					orderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		long millis = getTimeMillis(hour, min, false);
		if(millis != -1) {
			getAlarmManager().set(AlarmManager.RTC_WAKEUP,
					millis, pendingIntent);
			UtilManager.ELog(TAG,"start Alarm:" + (Definition.GOAL_ALARM_OFFSET + goalData.goal_id));
		}
	}

	/**
	 * The GoalID extra is not added here, but extras take no part in PendingIntent matching; the
	 * request code and receiver class alone identify the alarm to cancel.
	 */
	public void cancelGoalAlarm(int goal_id) {
		int requestCode = Definition.GOAL_ALARM_OFFSET + goal_id;
		UtilManager.ELog(TAG,"cancelGoalAlarm:" + requestCode);
		Intent intent = new Intent(AlarmController.this, AlarmReceiver.class);
		intent.putExtra("requestCode", Definition.NOTIFICATION_GOAL);

		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (pendingIntent != null) {
			getAlarmManager().cancel(pendingIntent);
		}
	}

	/**
	 * Always cancels the goal's alarm. It starts a new one only when alarm_flag is 1 and the
	 * "goal_alarm" preference (default true) is on, so switching either off leaves the goal with
	 * no alarm.
	 */
	public void reloadGoalAlarm(GoalData goalData) {
		cancelGoalAlarm(goalData.goal_id);
		if(goalData.alarm_flag == 1) {
			//전체 알람이 켜진게 아니면 스킵
            if(!MApp.getMAppContext().getDataManager().getPrefBoolean("goal_alarm", true)) {
               return;
			}
			startGoalAlarm(goalData);
		}
	}


	/**
	 * Repeats every INTERVAL_DAY starting at the next occurrence of hour:min. Because the repeat
	 * flag is set, getTimeMillis never returns -1 here.
	 */
	private void setDailyAlarm(int hour, int min) {
		Intent intent = new Intent(AlarmController.this, AlarmReceiver.class);
		intent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);

		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		long timeMillis = getTimeMillis(hour, min, true);
		if (timeMillis != -1) {
			// Uses the fixed request code NOTIFICATION_DAILY, so only one daily reminder exists at
			// a time.
			UtilManager.ELog(TAG,"setDailyAlarm - " + hour + ":" + min + "(" + timeMillis + ")");
			getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP,
					timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}
	public void cancelDailyAlarm() {

		UtilManager.ELog(TAG,"cancelDailyAlarm");

		Intent intent = new Intent(AlarmController.this, AlarmReceiver.class);
		intent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);

		PendingIntent pendingIntent;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(AlarmController.this,
					Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (pendingIntent != null) {
			getAlarmManager().cancel(pendingIntent);
		}
	}
	public void startDailyAlarm() {

		UtilManager.ELog(TAG,"startDailyAlarm");

		//전체 알람이 켜진게 아니면 스킵
		if(!MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true)) {
			return;
		}

		// Expects "HH:mm", falling back to the alarm_init_time string resource; "21:30" gives hour
		// 21 and minute 30.
		String daily_time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));

		if(daily_time != null && daily_time.length() > 0) {
			// A value without a colon makes index 1 throw, and non-digit parts make parseInt
			// throw.
			String hour = daily_time.split(":")[0];
			String min = daily_time.split(":")[1];

			if(hour != null && hour.length() > 0 && min != null && min.length() > 0) {
				setDailyAlarm(Integer.parseInt(hour), Integer.parseInt(min));
			}
		}
	}

	/**
	 * If the "daily_alarm" preference is off, only the cancel takes effect and no new alarm is
	 * set.
	 */
	public void reloadDailyAlarm() {
		cancelDailyAlarm();
		startDailyAlarm();
	}

	/**
	 * Arms the system alarm, then the daily reminder; goal alarms are armed later when the system
	 * alarm fires.
	 */
	public void startAlarms(boolean startNow) {
		setSystemAlarm(startNow);
		reloadDailyAlarm();
	}

}
