/*
 * Reacts to device boot. When notifications may be posted, it re-arms alarms through
 * AlarmController and starts LifeplanService so that its screen and popup receivers are registered
 * again. It then checks the overlay and battery-optimization exemptions. If reminders are not off
 * and either exemption is missing, it clears the settings-guide preference and posts a
 * notification that opens MainActivity. The stateless helper methods mirror those in
 * PackageReceiver.
 */
package com.pelrivik.lifeplan.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.alarm.NotificationHelper;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.MainActivity;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // On Android 13 and later without notification permission, nothing below runs: alarms
            // are not re-armed and the service is not started.
            if (!checkNotiPermission(context))
                return;

            UtilManager.ELog("BootReceiver", "BootReceiver Start");
            AlarmController alarmController = AlarmController.getInstance(context);
            // Alarms are re-armed before the service start, so a failed start below cannot skip
            // them.
            alarmController.startAlarms(false);

            Intent intent1 = new Intent(context, LifeplanService.class);
            // startService can throw IllegalStateException when a background start is refused; it
            // is only logged, so the permission check below still runs.
            try {
                context.startService(intent1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // remind_flag defaults to 1 when never stored, so a fresh install counts as reminders
            // on.
            int flag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 1);

            boolean draw = checkPermission(Definition.PERMISSION_DRAW_OVERLAYS, context);
            boolean batt = checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION, context);
            boolean isOk;

            // isOk is true only when both exemptions hold; for example, overlays granted but
            // battery optimization still active gives false.
            if (draw && batt)
                isOk = true;
            else
                isOk = false;

            // Any flag other than 0 posts the notice, while LifeplanService and ScreenReceiver
            // treat only 1 as on.
            if (flag != 0 && !isOk) {
                // setting_guide_open is reset to false each time this notice is posted.
                MApp.getMAppContext().getDataManager().setPrefBoolean("setting_guide_open", false);
                sendNotification(context, context.getString(R.string.permission_noti),
                        context.getString(R.string.permission_noti_message));
            }
        }
    }

    /**
     * Maps a Definition permission type to its current state; any other type returns false.
     */
    public boolean checkPermission(int type, Context context) {
        boolean permissionState = false;

        switch (type) {
            //다른 앱 위에 그리기 권한
            case Definition.PERMISSION_DRAW_OVERLAYS:
                permissionState = Settings.canDrawOverlays(context);
                break;
            // 배터리 최적화 제외 설정
            case Definition.PERMISSION_IG_BATTERY_OPTIMIZATION:
                permissionState = checkIgnoreBatteryOptimization(context);
                break;
        }

        return permissionState;
    }


    /**
     * Asks PowerManager whether this package is exempt from battery optimization.
     */
    public boolean checkIgnoreBatteryOptimization(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Below API 33 notifications need no runtime grant, so the result is true; from 33 on it
     * follows the POST_NOTIFICATIONS grant.
     */
    public boolean checkNotiPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return true;
        else if(ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * 45872 serves as extra, request code and notification id, so posting again replaces the
     * earlier notice instead of adding a second one.
     */
    private void sendNotification(Context context, String title, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of its task instead of
        // creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("requestCode", 45872);

        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there; older versions take FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 45872, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 45872, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        Notification notification = notificationHelper.getNotification(pendingIntent, title,
                text, 45872, 0);

        notificationHelper.getNotiManager().notify(45872, notification);
    }
}
