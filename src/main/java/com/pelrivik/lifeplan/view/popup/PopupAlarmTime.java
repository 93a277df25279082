/*
 * Shows a numeric keypad for typing an hour or minute value of up to two digits, then returns that
 * value to the caller. The caller passes the current value and a flag that picks hour or minute
 * mode. The current value appears only as a hint until the first digit is pressed. Every digit
 * goes through clickNumBtn, which appends it, clamps the result and shows it, and delete returns
 * to the hint. Confirm returns the flag and the typed text with RESULT_OK, while close and back
 * return RESULT_CANCELED with no data.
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

public class PopupAlarmTime extends BaseActivity {
    public static final String TAG = "PopupAlarmTime";

    Button btnClose;
    Button btnConfirm;
    Button btnNum0;
    Button btnNum1;
    Button btnNum2;
    Button btnNum3;
    Button btnNum4;
    Button btnNum5;
    Button btnNum6;
    Button btnNum7;
    Button btnNum8;
    Button btnNum9;
    Button btnDelete;
    TextView textTitle;
    TextView textTime;
    TextView textTimeHint;
    TextView textUnit;

    /**
     * Text form of the value passed in by the caller. It is shown in textTimeHint while nothing is
     * typed, and delete shows it again.
     */
    String timeHint;
    /**
     * Digits typed so far, at most two characters after clamping. Confirm returns this string, not
     * a number, so it holds no digits if confirm is pressed before any digit key.
     */
    String selected_time;
    /**
     * TIME_HOUR means hour entry, capped at 23. Any other value means minute entry, capped at 59.
     */
    int time_flag = 0;

    /**
     * FLAG and VALUE are read from the launching intent. FLAG and RESULT are written into the
     * result intent.
     */
    public static final String POPUP_TIME_FLAG = "PopupTimeFlag";
    public static final String POPUP_TIME_VALUE = "PopupTimeValue";
    public static final String POPUP_TIME_RESULT = "PopupTimeResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_alarm_time);

        // initView has to run first, because the listeners and initValues both use the views it
        // looks up.
        initView();
        setBtnClickListener();
        initValues(getIntent());
    }



    /**
     * Looks up every view and gives all of them the app's normal font.
     */
    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textTime = findViewById(R.id.textTime);
        textTimeHint = findViewById(R.id.textTimeHint);
        textUnit = findViewById(R.id.textUnit);

        btnNum1 = findViewById(R.id.btnNum1);
        btnNum2 = findViewById(R.id.btnNum2);
        btnNum3 = findViewById(R.id.btnNum3);
        btnNum4 = findViewById(R.id.btnNum4);
        btnNum5 = findViewById(R.id.btnNum5);
        btnNum6 = findViewById(R.id.btnNum6);
        btnNum7 = findViewById(R.id.btnNum7);
        btnNum8 = findViewById(R.id.btnNum8);
        btnNum9 = findViewById(R.id.btnNum9);
        btnNum0 = findViewById(R.id.btnNum0);

        btnDelete = findViewById(R.id.btnDelete);

        MApp.getMAppContext().setNormalFontToView(
                btnClose,
                btnConfirm,
                btnNum1,
                btnNum2,
                btnNum3,
                btnNum4,
                btnNum5,
                btnNum6,
                btnNum7,
                btnNum8,
                btnNum9,
                btnNum0,
                btnDelete,
                textTitle, textTime, textTimeHint, textUnit
        );
    }


    private void initValues(Intent intent) {
        // A missing value defaults to 0, and a missing flag defaults to hour mode.
        int input_time = intent.getIntExtra(PopupAlarmTime.POPUP_TIME_VALUE, 0);
        time_flag = intent.getIntExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_HOUR);

        if(time_flag == Definition.TIME_HOUR) {
            textUnit.setText(R.string.alarm_hour);
        } else {
            textUnit.setText(R.string.alarm_min);
        }

        timeHint = String.valueOf(input_time);
        // Entry starts with no digits, so the first digit press replaces the hint.
        selected_time = "";
        textTimeHint.setText(timeHint);
    }


    /**
     * Each digit button passes a string resource to clickNumBtn, so the appended digit comes from
     * resources and not from the button's label.
     */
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
                // The flag is sent back with the value, so a caller that uses this popup for both
                // hours and minutes can tell which one the result belongs to.
                Intent return_intent = new Intent();
                return_intent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, time_flag);
                return_intent.putExtra(PopupAlarmTime.POPUP_TIME_RESULT ,selected_time);
                setResult(RESULT_OK, return_intent);
                finish();
            }
        });

        btnNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_1));
            }
        });

        btnNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_2));
            }
        });
        btnNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_3));
            }
        });
        btnNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_4));
            }
        });
        btnNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_5));
            }
        });
        btnNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_6));
            }
        });
        btnNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_7));
            }
        });
        btnNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_8));
            }
        });
        btnNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_9));
            }
        });
        btnNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_0));
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete clears the whole entry, not just the last digit, and brings back the
                // hint.
                selected_time = "";
                textTime.setText(selected_time);
                textTimeHint.setText(timeHint);
            }
        });
    }

    private void clickNumBtn(String num) {
        // The hint is hidden as soon as any digit is pressed, even one that is ignored because two
        // characters are already held.
        textTimeHint.setText("");
        // Once two characters are held, more digits are ignored, and delete is the only way to
        // start over.
        if(selected_time.length() < 2) {
            int value;
            selected_time += num;
            // Parsing to int and back drops a leading zero. For example, 0 then 5 gives "05",
            // which is stored as "5", so a third digit can still be added: 0, 5, 3 ends as 53.
            value = Integer.parseInt(selected_time);

            if(time_flag == Definition.TIME_HOUR) {
                // Example in hour mode: 3 then 0 parses to 30, which is clamped to 23. In minute
                // mode, 7 then 5 gives 75, which is clamped to 59.
                if(value > 23) {
                    value = 23;
                }
            } else {
                if(value >= 60) {
                    value = 59;
                }
            }

            selected_time = String.valueOf(value);
            textTime.setText(selected_time);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down cancels like the close button and consumes the event. Other keys go to
        // the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN :
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK : {
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                    }
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
