/*
 * Collects a timestamp and a memo for a count record and hands them back to the starting activity
 * in a result Intent. onCreate builds the screen through the overridable getLayout and initView.
 * It then seeds selectedDate either from DataManager.completeData, when the MODIFY_RECORD extra is
 * true, or from the current time. The date and time picker listeners each rewrite one half of
 * selectedDate and refresh its label. Confirm runs putResult first, so subclasses can add extras
 * or veto, and then adds the formatted date and the memo text.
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
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Popup for one count tick: a timestamp and a memo. The caller records +1 or -1 itself. It returns
 * them with RESULT_OK, or returns RESULT_CANCELED on back.
 */
public class PopupAddCount extends BaseActivity {
    /**
     * Intent extra key. When it is true, onCreate reads the record from DataManager.completeData,
     * so the caller has to fill that before starting this popup.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";
    /**
     * Besides choosing where onCreate gets its data, this flag makes both the date and the time
     * buttons refuse to open their pickers.
     */
    boolean is_modify = false;
    // Set by PopupAddCheck for a day picked on the calendar; only the time can change then.
    boolean is_fixed_day = false;

    /**
     * Result extra keys. The date goes out as a "yyyy-MM-dd HH:mm:ss" string in the default
     * locale, the same pattern onCreate parses, so a modified record round-trips.
     */
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";

    //Date
    Date selectedDate;

    //Basic Components
    TextView textDate;
    TextView textTitle;
    TextView textMemo;

    Button btnDate;
    Button btnTime;
    Button btnConfirm;
    Button btnBack;

    EditText editMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls look up views in
        // it. Subclasses swap the layout by overriding getLayout.
        setContentView(getLayout());

        initView();
        setBtnClickListener();

        // Read after initView, because the modify branch writes into editMemo.
        is_modify = getIntent().getBooleanExtra(MODIFY_RECORD, false);
        if(is_modify) {
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                selectedDate = dbDateFormat.parse(DataManager.completeData.complete_date);
            } catch (ParseException e) {
                // An unparsable stored date falls back to the current time, so the popup still
                // opens with a usable value.
                selectedDate = new Date();
            }

            editMemo.setText(DataManager.completeData.memo);
        } else {
            selectedDate = new Date();
        }
        // Both labels are drawn once here from selectedDate; afterwards only the picker listeners
        // redraw them.
        setDateLabel();
        setTimeLabel();
    }

    protected int getLayout() {
        return R.layout.popup_goal_add_count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy over the whole window's view tree.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that editMemo may have opened, using its window token. Every exit
        // path (confirm, btnBack, the back key) passes through finish.
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);

        // No enter animation; the closing popup fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    protected void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnDate = findViewById(R.id.btnDate);
        btnTime = findViewById(R.id.btnTime);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textDate = findViewById(R.id.textDate);
        textMemo = findViewById(R.id.textMemo);

        editMemo = findViewById(R.id.editMemo);

        MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime, btnConfirm);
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
                SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Intent i = new Intent();
                // A false from putResult returns before setResult, so no result is set and the
                // popup stays open for correction.
                if(!putResult(i)) {
                    return;
                }
                i.putExtra(POPUP_RESULT_DATE, dbDateFormat.format(selectedDate));
                i.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A record's date and time cannot be changed in modify mode, only its memo (and a
                // number's value). A day picked on the calendar stays.
                if(is_modify || is_fixed_day) {
                    Toast.makeText(PopupAddCount.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar selected = Calendar.getInstance();
                        selected.setTime(selectedDate);

                        // Only the date changes; the hour and minute are kept from selectedDate.
                        Calendar newCalendar = Calendar.getInstance();
                        // The picker's month is zero-based, like Calendar's, so it passes straight
                        // through. set leaves the seconds and milliseconds of the fresh Calendar,
                        // that is, those of the moment of picking.
                        newCalendar.set(year, month, day, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));

                        selectedDate = newCalendar.getTime();

                        setDateLabel();
                    }
                };

                // DatePickerDialog takes a zero-based month, UtilManager.getMonth is one-based.
                DatePickerDialog dialog = new DatePickerDialog(PopupAddCount.this, AlertDialog.THEME_HOLO_DARK, dateListener, UtilManager.getYear(selectedDate), UtilManager.getMonth(selectedDate) - 1 , UtilManager.getDay(selectedDate));
                dialog.show();
            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only is_modify blocks this button, so with is_fixed_day the time can still be
                // changed.
                if(is_modify) {
                    Toast.makeText(PopupAddCount.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar selected = Calendar.getInstance();
                        selected.setTime(selectedDate);

                        // Only the hour and minute change; the year, month and day are kept.
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                        selectedDate = newCalendar.getTime();

                        setTimeLabel();
                    }
                };

                // The last argument selects the 24-hour view, matching the "H:mm" label.
                TimePickerDialog timeDialog = new TimePickerDialog(PopupAddCount.this, AlertDialog.THEME_HOLO_DARK, timeListener, UtilManager.getHour(selectedDate), UtilManager.getMin(selectedDate), true);
                timeDialog.show();
            }
        });
    }

    /**
     * Adds what the record holds besides its date and memo; false keeps the popup open. A tick
     * holds nothing else.
     */
    protected boolean putResult(Intent i) {
        // The base popup adds nothing and never vetoes.
        return true;
    }

    public void setDateLabel() {
        String dateFormat;

        Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;
        // Only the language code is checked, so any English or Korean region gets the first or
        // second pattern, and every other language gets the day-first pattern.
        if(currentLocale.getLanguage().contentEquals("en")) {
            dateFormat = "MMM d, yyyy";
        } else if(currentLocale.getLanguage().contentEquals("ko")) {
            dateFormat = "yyyy년 M월 d일";
        } else {
            dateFormat = "d MMM, yyyy";
        }

        // The pattern is chosen from the resource configuration's locale, but month names are
        // formatted with Locale.getDefault().
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        btnDate.setText(sdf.format(selectedDate));
    }

    public void setTimeLabel() {
        // 24-hour clock without a leading zero on the hour: 9:05 in the morning shows "9:05", and
        // in the evening "21:05".
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
        btnTime.setText(sdf.format(selectedDate));
    }

    public void exitAdd() {
        // Shared by btnBack and the back key. It sets no data Intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like btnBack and returns RESULT_CANCELED.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    exitAdd();
                    return true;
                }
            }
        }
        // Any key other than a back press is left to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
