/*
 * Turns Firebase Cloud Messaging callbacks into app state and local notifications. A refreshed
 * registration token is saved in preferences through the app's data manager. Each incoming message
 * is reduced to a title and body, which sendNotification posts through the shared
 * NotificationHelper with a tap intent that opens MainActivity.
 */
package com.pelrivik.lifeplan.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

// Firebase Cloud Messaging
public class FCMIntentService extends FirebaseMessagingService {
	// 토큰 등록
	@Override
	public void onNewToken(String s) {
		Log.e("FCMIntentService", "FCM token refreshed");
		// Both preferences are written on every refresh: the boolean marks that a token has been
		// received, and the string holds the latest token.
		MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
		MApp.getMAppContext().getDataManager().setPrefString("fcm_value", s);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String title;
		String body;

		// The notification payload wins when present. A data-only message reads the "title" and
		// "body" keys instead, and each missing field falls back on its own: data {"title":"Hi"}
		// gives title "Hi" and the default notification_message body.
		if(remoteMessage.getNotification() == null){
			title = remoteMessage.getData().get("title");
			if (title == null)
				title = getString(R.string.app_name);
			body = remoteMessage.getData().get("body");
			if (body == null)
				body = getString(R.string.notification_message);
		}else{
			title = remoteMessage.getNotification().getTitle();
			if (title == null)
				title = getString(R.string.app_name);
			body = remoteMessage.getNotification().getBody();
			if (body == null)
				body = getString(R.string.notification_message);
		}

		sendNotification(title, body);
	}

	// 45872 : FCM 알림 요청 코드 / 채널
	private void sendNotification(String title, String body) {
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity has the activities above it
		// cleared and receives this intent instead of being recreated; the requestCode extra tells
		// it the launch came from this notification.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		notificationIntent.putExtra("requestCode", Definition.NOTIFICATION_FCM);
		PendingIntent contentIntent;
		// Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT replaces
		// the extras of an earlier PendingIntent with the same request code and target.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
		// NOTIFICATION_FCM is not a case in getNotification's switch, so the default FCM channel
		// branch builds it; the unread count of 0 is ignored there.
		Notification notification = notificationHelper.getNotification(contentIntent, title, body, Definition.NOTIFICATION_FCM, 0);
		// Reusing the same notification id means a new message replaces the one already shown
		// instead of stacking. On Android 8 and later the FCM channel must already exist through
		// createNotiChannel for it to appear.
		notificationHelper.getNotiManager().notify(Definition.NOTIFICATION_FCM, notification);
	}
}
