/*
 * Edits an alarm time as an hour and a minute and returns it under POPUP_ALARM_TIME as a
 * zero-padded "HH:mm" string, or as an empty string for no deadline. The starting value is read
 * from the same extra in the launching Intent. Each part is edited in PopupAlarmTime; both parts
 * share one request code, and onActivityResult tells them apart by the PopupTimeFlag in the
 * result. Close and the back key return RESULT_CANCELED without data.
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
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.util.Locale;

public class PopupAlarm extends BaseActivity {
    public static final String TAG = "PopupAlarm";

    /**
     * Used in both directions, as the initial time in the launching Intent and as the result on
     * Confirm or No Deadline.
     */
    public static final String POPUP_ALARM_TIME = "PopupAlarmTime";

    Button btnClose;
    Button btnConfirm;
    Button btnNoDeadline;

    Button btnSettingHour;
    Button btnSettingMin;

    TextView textTitle;
    TextView textGuide;
    TextView textLabelHour;
    TextView textLabelMin;

    /**
     * Current hour and minute, shown on btnSettingHour and btnSettingMin and written back on
     * Confirm.
     */
    int alarm_hour;
    int alarm_min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_alarm);

        initView();
        setBtnClickListener();
        initValues(getIntent());
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnSettingHour = findViewById(R.id.btnSettingHour);
        btnSettingMin = findViewById(R.id.btnSettingMin);
        btnNoDeadline = findViewById(R.id.btnNoDeadline);

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        textLabelHour = findViewById(R.id.textLabelHour);
        textLabelMin = findViewById(R.id.textLabelMin);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, btnNoDeadline, btnSettingHour, btnSettingMin, textTitle, textGuide, textLabelHour, textLabelMin);
    }

    private void initValues(Intent intent) {
        String deadline = intent.getStringExtra(POPUP_ALARM_TIME);
        // A missing or empty value means no alarm, so the editor starts at 0:00.
        if(deadline == null || deadline.length() <= 0) {
            alarm_hour = 0;
            alarm_min = 0;
        } else {
            // Expects the hour and minute separated by a colon; for example, "07:30" gives
            // alarm_hour 7 and alarm_min 30.
            String hour = deadline.split(":")[0];
            String min = deadline.split(":")[1];

            alarm_hour = Integer.parseInt(hour);
            alarm_min = Integer.parseInt(min);
        }
        btnSettingHour.setText(String.valueOf(alarm_hour));
        btnSettingMin.setText(String.valueOf(alarm_min));
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both parts are zero-padded, for example 7 and 5 give "07:05", which initValues
                // can split and parse again.
                String alarm = String.format(Locale.getDefault(), "%02d:%02d", alarm_hour, alarm_min);

                Intent i = new Intent();
                i.putExtra(POPUP_ALARM_TIME, alarm);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnNoDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // An empty string signals no deadline; it is still RESULT_OK, so the caller
                // receives it, and initValues shows it as 0:00 if it is passed back in.
                i.putExtra(POPUP_ALARM_TIME, "");
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnSettingHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                intent.putExtra("PopupTimeValue", alarm_hour);
                intent.putExtra("PopupTimeFlag", Definition.TIME_HOUR);
                // Hour and minute share request code REQ_POPUP_ALARM_TIME; PopupTimeFlag (TIME_HOUR
                // or TIME_MIN) tells the result apart.
                moveToPopupForResult(intent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });

        btnSettingMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                intent.putExtra("PopupTimeValue", alarm_min);
                intent.putExtra("PopupTimeFlag", Definition.TIME_MIN);
                moveToPopupForResult(intent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });
    }

    public void moveToPopupForResult(Intent intent, int nRequestCode) {
        // Shared launcher for the hour and minute editors.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, nRequestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_ALARM_TIME: {
                // A missing flag is treated as TIME_HOUR; a null or empty time result is ignored
                // and leaves both values as they were.
                int flag = data.getIntExtra("PopupTimeFlag", Definition.TIME_HOUR);
                String timeResult = data.getStringExtra("PopupTimeResult");
                if(timeResult == null || timeResult.length() <= 0) {
                    return;
                }

                if(flag == Definition.TIME_HOUR) {
                    // The result is a string; it is parsed into the field, while the button shows
                    // the string exactly as returned.
                    alarm_hour = Integer.parseInt(timeResult);
                    btnSettingHour.setText(timeResult);
                } else {
                    alarm_min = Integer.parseInt(timeResult);
                    btnSettingMin.setText(timeResult);
                }
                break;
            }
        }
    }
}
