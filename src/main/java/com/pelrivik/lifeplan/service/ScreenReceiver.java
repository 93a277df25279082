/*
 * Turns a screen-off broadcast into a local REMIND_START broadcast that LifeplanService receives
 * when reminders are on. Each received action first checks preferences: remind_flag must be 1,
 * with 1 as its default. A set lockscreen flag overrides this; the flag is then cleared and
 * remind_flag is restored to 1.
 */
package com.pelrivik.lifeplan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.manager.UtilManager;

public class ScreenReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenReceiver";			// 로그에 찍을 TAG

    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        boolean flag = true;
        int value = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 1);
        if (value != 1)
            flag = false;

        // The override runs for screen-on and unlock too, so it can be used up by an event that
        // sends nothing.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", false)) {
            MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", false);
            MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 1);
            flag = true;
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            UtilManager.ELog(TAG, "ACTION_SCREEN_OFF");
            if (flag)
                startRemind(context);
        }
    }

    /**
     * The broadcast is local, so only receivers registered through LocalBroadcastManager in this
     * process, such as LifeplanService's, get it.
     */
    public void startRemind(Context context) {
        UtilManager.ELog(TAG, "startRemind");
        Intent intent = new Intent("com.pelrivik.lifeplan.REMIND_START");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
