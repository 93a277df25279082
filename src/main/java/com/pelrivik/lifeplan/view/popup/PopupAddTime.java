/*
 * Lets the user enter a signed amount of time as days, hours and minutes, together with a date, a
 * time and a memo, and returns them as an activity result. When the MODIFY_RECORD extra is true,
 * the fields are loaded from DataManager.completeData and the date and time are locked. Otherwise
 * the date starts at now and the sign comes from DataManager.goalData.indecr. Each day, hour or
 * minute value is edited in PopupNumberPad, and onActivityResult routes the result back by request
 * code. Confirm folds the parts into total minutes, negated when is_minus is set; Back and the
 * back key return RESULT_CANCELED.
 */
package com.pelrivik.lifeplan.view.popup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddTime extends BaseActivity {
    /**
     * Intent extra key; when true, the popup is filled from DataManager.completeData and the date
     * and time buttons only show a toast.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";
    boolean is_modify = false;

    /**
     * Keys of the extras placed in the result Intent when Confirm succeeds.
     */
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    public static final String POPUP_RESULT_PROGRESS = "PopupResultProgress";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";

    //Date
    Date selectedDate;
    /**
     * The day, hour and min fields hold magnitudes only, because the sign is kept in is_minus;
     * Confirm combines them as day*1440 + hour*60 + min.
     */
    int day = 0;
    int hour = 0;
    int min = 0;

    /**
     * Sign of the amount; btnIndecr toggles it and setMinusLabel shows it.
     */
    boolean is_minus = false;

    //Basic Components
    TextView textDate;
    TextView textTitle;
    TextView textMemo;
    TextView textDay;
    TextView textHour;
    TextView textMin;

    Button btnDate;
    Button btnTime;
    Button btnConfirm;
    Button btnBack;

    //Add Time Components
    EditText editMemo;
    Button btnIndecr;
    Button btnDay;
    Button btnHour;
    Button btnMin;
    TextView textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_goal_add_time);

        initView();
        setBtnClickListener();

        //Modify 모드면 값 셋팅 완료
        is_modify = getIntent().getBooleanExtra(MODIFY_RECORD, false);
        if(is_modify) {
            // This is the same pattern Confirm uses to write POPUP_RESULT_DATE, so a stored record
            // parses back here.
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                // If the stored string does not parse, the current time is used instead.
                selectedDate = dbDateFormat.parse(DataManager.completeData.complete_date);
            } catch (ParseException e) {
                selectedDate = new Date();
            }

            // Progress is a minute count; the cast drops any fraction, and the absolute value is
            // split up. For example, -1565 becomes 1565, giving day 1, hour (1565 % 1440) / 60 = 2
            // and min 1565 % 60 = 5.
            int progress = (int) DataManager.completeData.progress;
            if(progress < 0) {
                progress = progress * -1;
            }

            day = progress / (60 * 24);
            btnDay.setText(String.valueOf(day));

            hour = (progress % (60 * 24)) / 60;
            btnHour.setText(String.valueOf(hour));

            min = progress % 60;
            btnMin.setText(String.valueOf(min));

            // The sign is restored from the original value, since the local copy was made
            // positive.
            if(DataManager.completeData.progress < 0) {
                is_minus = true;
            }

            editMemo.setText(DataManager.completeData.memo);

        } else {
            selectedDate = new Date();
            // New entries default to minus when the goal's indecr is 0; otherwise they start as
            // plus.
            if(DataManager.goalData.indecr == 0) {
                is_minus = true;
            }
        }
        // The labels are drawn only after the fields above are set, so they show the loaded or
        // default values.
        setDateLabel();
        setTimeLabel();
        setMinusLabel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();

        // The soft keyboard, which may still be open from editMemo, is hidden on every exit path,
        // and the popup fades out.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);

        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnDate = findViewById(R.id.btnDate);
        btnTime = findViewById(R.id.btnTime);
        btnDay = findViewById(R.id.btnDay);
        btnHour = findViewById(R.id.btnHour);
        btnMin = findViewById(R.id.btnMin);
        btnIndecr = findViewById(R.id.btnIndecr);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textDate = findViewById(R.id.textDate);
        textMemo = findViewById(R.id.textMemo);
        textInput = findViewById(R.id.textInput);
        textDay = findViewById(R.id.textDay);
        textHour = findViewById(R.id.textHour);
        textMin = findViewById(R.id.textMin);

        editMemo = findViewById(R.id.editMemo);

        MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime, btnConfirm, textInput, textDay, textHour, textMin, btnDay, btnHour, btnMin, btnIndecr);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAdd();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parts are converted to total minutes: 1 day, 2 hours and 5 minutes give
                // 1565, or -1565 when is_minus is set.
                int result = ((day * 60 * 24) + (hour * 60) + min);

                if(is_minus) {
                    result = result * -1;
                }

                // A zero total is rejected with a toast, and the popup stays open.
                if(result == 0) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_input_not_zero), Toast.LENGTH_SHORT).show();
                    return;
                }

                SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Intent i = new Intent();
                i.putExtra(POPUP_RESULT_DATE, dbDateFormat.format(selectedDate));
                // Progress is sent as a float even though it is computed as an int.
                i.putExtra(POPUP_RESULT_PROGRESS, (float) result);
                i.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnIndecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_minus = !is_minus;
                setMinusLabel();
            }
        });

        //Day button click
        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request codes must match the cases in onActivityResult, which route each
                // result back to its field.
                moveToNumberpad(day, 1, Definition.REQ_POPUP_NUMBERPAD_DAY);
            }
        });

        btnHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNumberpad(hour, 2, Definition.REQ_POPUP_NUMBERPAD_HOUR);
            }
        });

        btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNumberpad(min, 3, Definition.REQ_POPUP_NUMBERPAD_MIN);
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In modify mode the date and time cannot be changed, so only the amount, the sign
                // and the memo are editable.
                if(is_modify) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Only the date part is replaced; the hour and minute are kept from
                        // selectedDate. Seconds and milliseconds are not set, so they keep the
                        // values Calendar.getInstance gave newCalendar.
                        Calendar selected = Calendar.getInstance();
                        selected.setTime(selectedDate);

                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.set(year, month, day, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));

                        selectedDate = newCalendar.getTime();

                        setDateLabel();
                    }
                };

                // DatePickerDialog takes a zero-based month, so one is subtracted from the value
                // of UtilManager.getMonth.
                DatePickerDialog dialog = new DatePickerDialog(PopupAddTime.this, AlertDialog.THEME_HOLO_DARK, dateListener, UtilManager.getYear(selectedDate), UtilManager.getMonth(selectedDate) - 1 , UtilManager.getDay(selectedDate));
                dialog.show();
            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_modify) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar selected = Calendar.getInstance();
                        selected.setTime(selectedDate);

                        Calendar newCalendar = Calendar.getInstance();
                        // This mirrors the date listener: the year, month and day are kept and
                        // only the hour and minute are replaced.
                        newCalendar.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                        selectedDate = newCalendar.getTime();

                        setTimeLabel();
                    }
                };

                // The final true selects the 24-hour picker, which matches the H:mm label.
                TimePickerDialog timeDialog = new TimePickerDialog(PopupAddTime.this, AlertDialog.THEME_HOLO_DARK, timeListener, UtilManager.getHour(selectedDate), UtilManager.getMin(selectedDate), true);
                timeDialog.show();
            }
        });
    }

    public void setDateLabel() {
        String dateFormat;

        // The pattern is chosen from the language of the app configuration's locale, while month
        // names are formatted with Locale.getDefault.
        Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;
        if(currentLocale.getLanguage().contentEquals("en")) {
            dateFormat = "MMM d, yyyy";
        } else if(currentLocale.getLanguage().contentEquals("ko")) {
            dateFormat = "yyyy년 M월 d일";
        } else {
            dateFormat = "d MMM, yyyy";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        btnDate.setText(sdf.format(selectedDate));
    }

    public void setTimeLabel() {
        // 24-hour time without a leading zero on the hour, for example 9:05 or 21:30.
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
        btnTime.setText(sdf.format(selectedDate));
    }

    public void setMinusLabel() {
        if(is_minus) {
            btnIndecr.setBackgroundResource(R.drawable.category_btn_red_small_selected);
            btnIndecr.setText("-");
        } else {
            btnIndecr.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
            btnIndecr.setText("+");
        }
    }

    public void exitAdd() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens PopupNumberPad with the current value and a mode flag; the request code decides which
     * field onActivityResult updates.
     */
    public void moveToNumberpad(int nValue, int nFlag, int nRequestCode) {
        Intent intent = new Intent(this, PopupNumberPad.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The current value goes as a float under PopupSelectedNum, and the mode goes under
        // PopupSelectedTimeMode.
        intent.putExtra("PopupSelectedNum", (float) nValue);
        intent.putExtra("PopupSelectedTimeMode", nFlag);

        startActivityForResult(intent, nRequestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled number pad leaves the day, hour and min fields unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_NUMBERPAD_DAY: {
                // The float result is truncated to an int; a missing extra yields 0.
                day = (int) data.getFloatExtra("PopupNumPadResult", 0);
                btnDay.setText(String.valueOf(day));
                break;
            }

            case Definition.REQ_POPUP_NUMBERPAD_HOUR: {
                hour = (int) data.getFloatExtra("PopupNumPadResult", 0);
                btnHour.setText(String.valueOf(hour));
                break;
            }

            case Definition.REQ_POPUP_NUMBERPAD_MIN: {
                min = (int) data.getFloatExtra("PopupNumPadResult", 0);
                btnMin.setText(String.valueOf(min));
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels exactly like btnBack and is consumed, so the default back handling
        // does not also run.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    exitAdd();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
