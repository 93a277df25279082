/*
 * Creates the app's notification channels and builds notifications for them. Each channel id is
 * the app_label string followed by a per-channel id string. createNotiChannel and the builders
 * must form identical ids so that posted notifications land on a registered channel.
 * getForegroundNotification wraps a custom view from setNotificationView, whose text includes the
 * goal count read from the app database when it is built.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.view.activity.MainActivity;

public class NotificationHelper extends ContextWrapper {
    /**
     * Lazily created once and then shared; later getInstance calls return this wrapper whatever
     * context they pass.
     */
    private static NotificationHelper aInstance;

    public NotificationHelper(Context base) {
        super(base);
    }

    public static NotificationHelper getInstance(Context context){
        if(aInstance == null){
            aInstance = new NotificationHelper(context);
        }
        return aInstance;
    }

    /**
     * Looked up from the system on each call rather than cached.
     */
    public NotificationManager getNotiManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // 45873 : 포그라운드, 45875 : 데일리, 45876 : 목표, 그 외 : FCM
    public void createNotiChannel(int channelID) {
        NotificationChannel notiChannel;
        // Any id other than FOREGROUND, DAILY or GOAL configures the FCM channel. Once a channel
        // exists, the system keeps its sound, vibration and lights, so editing them here does not
        // change installs that already created it.
        switch (channelID) {
            case Definition.NOTIFICATION_FOREGROUND:
                // The foreground channel uses low importance, so its ongoing notification appears
                // without sound or heads-up display.
                String id = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
                notiChannel = new NotificationChannel(id, getString(R.string.channel_foreground_title), NotificationManager.IMPORTANCE_LOW);
                notiChannel.setDescription(getString(R.string.channel_foreground_description));
                notiChannel.enableLights(false);									   // 불빛 X
                notiChannel.enableVibration(false);									   // 진동 X
                notiChannel.setSound(null, null);                                      // NOFITY 알림 X
                notiChannel.setShowBadge(false);									   // 배지 X
                notiChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);   // 잠금화면 X
                break;
            case Definition.NOTIFICATION_DAILY:
                // This id is the variable declared in the first case, whose scope covers the whole
                // switch; each case assigns it before use.
                id = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                notiChannel = new NotificationChannel(id, getString(R.string.channel_daily_title), NotificationManager.IMPORTANCE_HIGH);
                notiChannel.setDescription(getString(R.string.channel_daily_description));
                notiChannel.enableLights(true);										   // 불빛 O
                notiChannel.enableVibration(true);									   // 진동 O
                notiChannel.setSound(null, null);                                      // NOFITY 알림 X
                notiChannel.setShowBadge(true);										   // 배지 O
                notiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);   // 잠금화면 O
                break;
            case Definition.NOTIFICATION_GOAL:
                // The goal channel is the only one given a sound: the device's default
                // notification tone, played with ringtone-usage audio attributes.
                Uri gNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes gAudioAttr = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();

                id = getString(R.string.app_label) + getString(R.string.channel_goal_id);
                notiChannel = new NotificationChannel(id, getString(R.string.channel_goal_title), NotificationManager.IMPORTANCE_HIGH);
                notiChannel.setDescription(getString(R.string.channel_goal_description));
                notiChannel.enableLights(true);                               		   // 불빛 O
                notiChannel.enableVibration(true);                                     // 진동 O
                notiChannel.setSound(gNotificationSound, gAudioAttr);                  // NOFITY 알림 O
                notiChannel.setShowBadge(false);										   // 배지 X
                notiChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);  // 잠금화면 일부만 표시
                break;
            default:
                id = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                notiChannel = new NotificationChannel(id, getString(R.string.channel_fcm_title), NotificationManager.IMPORTANCE_HIGH);
                notiChannel.setDescription(getString(R.string.channel_fcm_description));
                notiChannel.enableLights(true);                                        // 불빛 O
                notiChannel.enableVibration(true);                                     // 진동 O
                notiChannel.setSound(null, null);                                      // NOFITY 알림 X
                notiChannel.setShowBadge(false);									   // 배지 X
                notiChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);   // 잠금화면 X
                break;
        }

        // NotificationChannel exists only from API 26, and nothing here checks the version, so
        // callers must only reach this on Android 8 or later.
        getNotiManager().createNotificationChannel(notiChannel);
    }

    /**
     * Chooses the channel and content from channelID. Only the daily branch shows the unread count
     * and expandable text: unReadAlarms 3 sets the number 3, while 0 leaves it unset.
     * NOTIFICATION_FOREGROUND has no case here and falls into the FCM default branch.
     */
    public Notification getNotification(PendingIntent pendingIntent, String title, String message, int channelID, int unReadAlarms){
        NotificationCompat.Builder builder;
        String id;
        switch(channelID){
            case Definition.NOTIFICATION_DAILY:
                id = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                builder = new NotificationCompat.Builder(this, id);
                builder.setSmallIcon(R.drawable.ic_stat_name);                                                      // 아이콘
                builder.setColor(getColor(R.color.ic_launcher_background));													   // 아이콘 색상
                builder.setContentTitle(title);                                                                        // 제목
                builder.setContentText(message);                                                                       // 내용
                builder.setContentIntent(pendingIntent);                                                            // 인텐트
                if(unReadAlarms > 0) {
                    builder.setNumber(unReadAlarms);
                }
                // Lets a long message expand to several lines. The goal and FCM branches show only
                // the collapsed single-line text.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message)); //여러줄로 가능
                builder.setAutoCancel(true);                                                                        // 클릭시 알람창에서 사라짐
                break;
            case Definition.NOTIFICATION_GOAL:
                id = getString(R.string.app_label) + getString(R.string.channel_goal_id);
                builder = new NotificationCompat.Builder(this, id);
                builder.setSmallIcon(R.drawable.ic_stat_name);                                                      // 아이콘
                builder.setColor(getColor(R.color.ic_launcher_background));													   // 아이콘 색상
                builder.setContentTitle(title);                                                                        // 제목
                builder.setContentText(message);                                                                       // 내용
                builder.setContentIntent(pendingIntent);                                                            // 인텐트
                builder.setAutoCancel(true);                                                                        // 클릭시 알람창에서 사라짐
                break;
            default:
                id = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                builder = new NotificationCompat.Builder(this, id);
                builder.setSmallIcon(R.drawable.ic_stat_name);                                                      // 아이콘
                builder.setColor(getColor(R.color.ic_launcher_background));													   // 아이콘 색상
                builder.setContentTitle(title);                                                                        // 제목
                builder.setContentText(message);                                                                       // 내용
                builder.setContentIntent(pendingIntent);                                                            // 인텐트
                builder.setAutoCancel(true);                                                                        // 클릭시 알람창에서 사라짐
                break;
        }

        return builder.build();
    }

    /**
     * The builder gets no content intent: taps are handled by the click PendingIntent that
     * setNotificationView attaches to layoutMain. DecoratedCustomViewStyle keeps the system header
     * (icon and app name) around the custom layout.
     */
    public Notification getForegroundNotification(){
        String id;
        id = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
        builder.setSmallIcon(R.drawable.ic_stat_name);                                                      // 아이콘
        builder.setColor(getColor(R.color.ic_launcher_background));													   // 아이콘 색상
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(setNotificationView());                                                  // 커스텀 레이아웃
        builder.setAutoCancel(false);                                                                       // 클릭시 알람창에서 살아있음

        return builder.build();
    }

    /**
     * Builds fresh views on each call, so the goal count is only as current as the last time the
     * notification was rebuilt and posted again.
     */
    public RemoteViews setNotificationView(){
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_custom);

        Intent mainIntent = new Intent(this, MainActivity.class);								// 메인액티비티 전환
        // Unlike the FCM intent, NEW_TASK with CLEAR_TASK discards the existing task so
        // MainActivity starts fresh. NEW_TASK is needed because the launch comes from outside an
        // activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 keeps this PendingIntent separate from the FCM one, which targets the
            // same activity. With FLAG_UPDATE_CURRENT, a shared code would let either intent
            // overwrite the other's flags and extras.
            pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        int numOfAllGoal = MApp.getMAppContext().getDatabase().numOfAllGoal();
        // With 3 goals the text is notification_message + ". " + alarm_goal + "3" +
        // notification_unit. A count of 0 or less shows only notification_message.
        String textMsg = numOfAllGoal>0?
                getString(R.string.notification_message) + ". " + getString(R.string.alarm_goal) + numOfAllGoal + getString(R.string.notification_unit)
                :
                getString(R.string.notification_message);

        remoteViews.setTextViewText(R.id.textTitle, textMsg);
        remoteViews.setOnClickPendingIntent(R.id.layoutMain, pendingIntent);

        return remoteViews;
    }
}
