/*
 * Lets the user switch the daily reminder, its time, the goals' alarms and the screen-off goal
 * display. Each change is written to preferences through the shared DataManager, and then every
 * control is redrawn from what was stored. initValues is the one place that reads the preferences
 * into the views, so each handler writes first and calls it last. The time is picked in
 * PopupAlarm, which is started for a result; onActivityResult normalises and stores the time, then
 * turns the daily reminder on. Closing and back both just finish with a fade-out.
 */
package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.alarm.AlarmReceiver;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

/**
 * Reminder settings. Each switch is stored at once and the matching alarms are re-armed:
 * "daily_alarm" and "daily_alarm_time" ("H:mm") for the daily reminder, "goal_alarm" for the
 * goals' own alarms, and "remind_flag" (1 on, 0 off) for the goals shown when the screen turns off.
 */
public class PopupSettingAlarm extends BaseActivity {
    public static final String TAG = "PopupSettingAlarm";

    TextView textTitle;
    TextView textGuide;
    TextView textAlarmOnOff;
    TextView textAlarmTime;
    TextView textRemindType;
    TextView textRemindFront;
    Button btnAlarmOnOff;
    Button btnAlarmTime;
    Button btnRemindType;
    Button btnRemindFront;
    Button btnClose;
    View layoutAlarmTime;

    DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_alarm);

        // This is taken before initValues, which reads every preference through it.
        dataManager = MApp.getMAppContext().getDataManager();
        initView();
        setBtnClickListener();
        // This runs after initView, because it writes into the bound views.
        initValues();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        textAlarmOnOff = findViewById(R.id.textAlarmOnOff);
        textAlarmTime = findViewById(R.id.textAlarmTime);
        textRemindType = findViewById(R.id.textRemindType);
        textRemindFront = findViewById(R.id.textRemindFront);
        btnAlarmOnOff = findViewById(R.id.btnAlarmOnOff);
        btnAlarmTime = findViewById(R.id.btnAlarmTime);
        btnRemindType = findViewById(R.id.btnRemindType);
        btnRemindFront = findViewById(R.id.btnRemindFront);
        btnClose = findViewById(R.id.btnClose);
        layoutAlarmTime = findViewById(R.id.layoutAlarmTime);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, textAlarmOnOff, textAlarmTime, textRemindType, textRemindFront,
                btnAlarmOnOff, btnAlarmTime, btnRemindType, btnRemindFront, btnClose);
    }

    /**
     * Shows the stored values, with the defaults the alarm code reads when a key is missing.
     */
    private void initValues() {
        boolean daily = dataManager.getPrefBoolean("daily_alarm", true);
        setSwitch(btnAlarmOnOff, daily);
        // The time row is shown only while the daily reminder is on, and it follows each switch at
        // the next initValues.
        layoutAlarmTime.setVisibility(daily ? View.VISIBLE : View.GONE);
        btnAlarmTime.setText(getDailyTime());
        setSwitch(btnRemindType, dataManager.getPrefBoolean("goal_alarm", true));
        // Any stored value other than 1 shows as off.
        setSwitch(btnRemindFront, dataManager.getPrefInteger("remind_flag", 1) == 1);
    }

    private String getDailyTime() {
        // When no time is stored yet, this falls back to the alarm_init_time string.
        return dataManager.getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));
    }

    /**
     * On is shown in pink with the on label, and off in dark gray with the off label.
     */
    private void setSwitch(Button button, boolean on) {
        button.setText(on ? R.string.on : R.string.off);
        button.setBackgroundColor(UtilManager.getColor(this, on ? R.color.color_pink : R.color.color_dark_gray));
    }

    private void setDailyAlarm(boolean on) {
        dataManager.setPrefBoolean("daily_alarm", on);
        // reloadDailyAlarm cancels first and schedules again only while "daily_alarm" is on.
        AlarmController.getInstance(this).reloadDailyAlarm();
        // Redraws from the stored values, so the switch and the time row follow the new setting.
        initValues();
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value and reads a missing key as on, so the first tap turns the
                // reminder off.
                setDailyAlarm(!dataManager.getPrefBoolean("daily_alarm", true));
            }
        });

        btnAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopupSettingAlarm.this, PopupAlarm.class);
                // The current time goes along so the picker can open on it. The answer comes back
                // in onActivityResult under REQ_POPUP_ALARM.
                intent.putExtra(PopupAlarm.POPUP_ALARM_TIME, getDailyTime());
                moveToActivityForResult(intent, Definition.REQ_POPUP_ALARM);
            }
        });

        btnRemindType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same flip as the daily switch: a missing key counts as on, so the
                // first tap stores false.
                dataManager.setPrefBoolean("goal_alarm", !dataManager.getPrefBoolean("goal_alarm", true));
                // reloadGoalAlarm cancels each goal's alarm and sets it again only while
                // "goal_alarm" is on.
                AlarmController.getInstance(PopupSettingAlarm.this).startGoalAlarms(new AlarmReceiver().loadGoalForAlarm());
                initValues();
            }
        });

        btnRemindFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1 becomes 1, and 1 becomes 0.
                int remind_flag = dataManager.getPrefInteger("remind_flag", 1) == 1 ? 0 : 1;
                dataManager.setPrefInteger("remind_flag", remind_flag);
                // The service's screen receiver shows the goals, so it must be running.
                if (remind_flag == 1) {
                    serviceStart();
                }
                initValues();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, such as back in the picker, leaves every setting as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_ALARM: {
                String time = data.getStringExtra(PopupAlarm.POPUP_ALARM_TIME);
                // A result without the time extra changes nothing.
                if (time == null) {
                    return;
                }
                // PopupAlarm answers "" for no alarm, which turns the daily reminder off.
                if (time.length() <= 0) {
                    setDailyAlarm(false);
                    return;
                }
                // "HH:mm" from PopupAlarm is stored as "H:mm", for example "07:05" as "7:05".
                int hour = Integer.parseInt(time.split(":")[0]);
                int min = Integer.parseInt(time.split(":")[1]);
                dataManager.setPrefString("daily_alarm_time", hour + ":" + (min < 10 ? "0" + min : String.valueOf(min)));
                // Storing the time alone does not re-arm the alarm. setDailyAlarm stores the
                // reminder as on, re-arms it at the new time and redraws the controls.
                setDailyAlarm(true);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // No result is set, so a caller that started this screen for a result gets
                // RESULT_CANCELED.
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
