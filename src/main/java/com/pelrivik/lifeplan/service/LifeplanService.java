/*
 * Long-running service that owns three receivers: a ScreenReceiver for screen on, screen off and
 * unlock, a PackageReceiver for package replacement, and a local receiver for the app's
 * REMIND_START and NOTI_RELOAD broadcasts. Both onCreate and onStartCommand register the
 * receivers. Null checks on the fields keep each one to a single registration per service
 * instance, and onDestroy unregisters them and stops the executor. REMIND_START, sent by
 * ScreenReceiver on screen-off, schedules startGoal 200 ms later on a single-thread executor.
 * startGoal opens MainActivity unless reminders are off or were dismissed for today. NOTI_RELOAD
 * moves the service into the foreground with the helper's notification.
 */
package com.pelrivik.lifeplan.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.alarm.NotificationHelper;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LifeplanService extends Service {
    public static final String TAG = "LifeplanService";			// 로그에 찍을 TAG
    /**
     * The receiver fields double as registration markers: non-null means registered, and onDestroy
     * unregisters only those that are set.
     */
    ScreenReceiver sReceiver;
    PackageReceiver pReceiver;
    BroadcastReceiver popReceiver;

    /**
     * The popup task is created once and reused, while the executor is rebuilt on each
     * REMIND_START.
     */
    Runnable runnable;
    ScheduledExecutorService service;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The screen and package receivers were registered on this context and the popup one
        // through LocalBroadcastManager, so each is removed the same way it was added.
        if (sReceiver != null)
            unregisterReceiver(sReceiver);
        if (pReceiver != null)
            unregisterReceiver(pReceiver);
        if (popReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(popReceiver);

        // shutdownNow cancels a popup that is still waiting out its 200 ms delay.
        if (service != null)
            service.shutdownNow();

        runnable = null;
        service = null;
    }

    // 서비스가 시작될 때마다 호출되며 리시버가 없으면 다시 등록한다.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UtilManager.ELog(TAG, "onStartCommand");

        super.onStartCommand(intent, flags, startId);

        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();

        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Without the overlay permission no popup is scheduled. Any earlier schedule is cancelled
     * first, so several screen-off events in quick succession leave only the latest one pending.
     */
    public void managePopup() {
        boolean isOk = Settings.canDrawOverlays(this);

        if (!isOk)
            return;

        if (service != null) {
            service.shutdownNow();
            service = null;
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    startGoal();
                }
            };
        }

        // A fresh single-thread executor is created for each call, so startGoal runs off the main
        // thread 200 ms later.
        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Two preferences gate the launch: today's date in yyyy.MM.dd is compared with
     * remind_off_date, then remind_flag must equal exactly 1, with 1 as its default.
     */
    public void startGoal() {
        // 오늘 일단지움 선택 했을때는 실행안함
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String str = formatter.format(today);

        // The match depends on remind_off_date having been stored in the same yyyy.MM.dd pattern
        // and default locale.
        if (str.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", "")))
            return;

        boolean flag = (MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 1) == 1) ? true : false;

        if (flag) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
            // replaces any existing task holding MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    /**
     * SCREEN_OFF and SCREEN_ON reach only receivers registered at runtime, which is why this
     * receiver is registered here.
     */
    public void registerScreenReceiver() {
        if (sReceiver == null) {
            sReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(sReceiver, filter);
        }
    }

    public void registerPackageReceiver() {
        if (pReceiver == null) {
            pReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
            // PACKAGE_REPLACED carries a package: URI as its data, so the filter matches it only
            // once this scheme is added.
            filter.addDataScheme("package");
            registerReceiver(pReceiver, filter);
        }
    }

    /**
     * startForeground can throw IllegalStateException when a foreground start is refused; it is
     * caught and logged.
     */
    public void notiUpdate() {
        try {
            Notification notification = NotificationHelper.getInstance(this).getForegroundNotification();
            startForeground(Definition.NOTIFICATION_FOREGROUND, notification);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local broadcasts stay inside the app process, so only the app's own code, such as
     * ScreenReceiver, can send these two actions.
     */
    public void registerPopReceiver() {
        if (popReceiver == null) {
            popReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions other than these two are ignored.
                    if (intent.getAction().equals("com.pelrivik.lifeplan.REMIND_START")) {
                        UtilManager.ELog(TAG, "popReceiver : todoStart");
                        managePopup();
                    } else if (intent.getAction().equals("com.pelrivik.lifeplan.NOTI_RELOAD")) {
                        notiUpdate();
                    }
                }
            };

            IntentFilter filter = new IntentFilter("com.pelrivik.lifeplan.REMIND_START");
            filter.addAction("com.pelrivik.lifeplan.NOTI_RELOAD");
            LocalBroadcastManager.getInstance(this).registerReceiver(popReceiver, filter);
        }
    }
}
