/*
 * Shows the date an undo will be recorded at, takes an optional memo and returns both to the
 * caller. onCreate builds the views, then sets selectedDate from the SELECTED_DATE extra or the
 * current time and shows it in a locale-dependent label. Confirm sends the date back in the stored
 * "yyyy-MM-dd HH:mm:ss" form together with the memo, and finish hides the keyboard and fades out.
 */
package com.pelrivik.lifeplan.view.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Confirms undoing a count tick or a check. The caller writes a record of the opposite sign at the
 * returned date: the SELECTED_DATE it sent (a calendar day, which sums per day), else now. Confirm
 * returns the date and a memo with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PopupAddCancel extends BaseActivity {
    /**
     * Optional extra in the stored "yyyy-MM-dd HH:mm:ss" form; when it is absent or unreadable,
     * the popup uses the current time.
     */
    public static final String SELECTED_DATE = "SelectedDate";

    /**
     * Result extras, set only on confirm: the date as a "yyyy-MM-dd HH:mm:ss" string and the memo
     * text, which may be empty.
     */
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";

    /**
     * The moment the undo is recorded at; onCreate sets it before any button can be pressed.
     */
    Date selectedDate;

    TextView textTitle;
    TextView textMessage;
    TextView textDate;
    TextView textSelectedDate;
    TextView textMemo;

    EditText editMemo;

    Button btnConfirm;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_goal_cancel);

        // Views must be bound before setDateLabel writes into textSelectedDate.
        initView();
        setBtnClickListener();

        // Starts as now, so a missing extra or a parse failure still leaves a valid date.
        selectedDate = new Date();
        String date = getIntent().getStringExtra(SELECTED_DATE);
        if(date != null) {
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                selectedDate = dbDateFormat.parse(date);
            } catch (ParseException e) {
                selectedDate = new Date();
            }
        }
        setDateLabel();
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

        // Runs on every way out, both buttons and back, so a keyboard opened for the memo does not
        // stay on screen after the popup closes.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);

        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textMessage = findViewById(R.id.textMessage);
        textDate = findViewById(R.id.textDate);
        textSelectedDate = findViewById(R.id.textSelectedDate);
        textMemo = findViewById(R.id.textMemo);
        editMemo = findViewById(R.id.editMemo);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnBack = findViewById(R.id.btnBack);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textMessage, textDate, textSelectedDate, textMemo, editMemo, btnConfirm, btnBack);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the SELECTED_DATE parse, so a date that came in returns as the
                // same string; a current-time date loses its milliseconds.
                SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Intent intent = new Intent();
                intent.putExtra(POPUP_RESULT_DATE, dbDateFormat.format(selectedDate));
                intent.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void setDateLabel() {
        String dateFormat;

        // Chooses the display pattern from the app's resource locale: English is month-first,
        // Korean year-first and any other language day-first. The label is for display only; the
        // result always uses the stored form.
        Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;
        if(currentLocale.getLanguage().contentEquals("en")) {
            dateFormat = "MMM d, yyyy";
        } else if(currentLocale.getLanguage().contentEquals("ko")) {
            dateFormat = "yyyy년 M월 d일";
        } else {
            dateFormat = "d MMM, yyyy";
        }

        // Month names come from the default locale, while the pattern came from the resource
        // locale above.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        textSelectedDate.setText(sdf.format(selectedDate));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as cancel, so nothing is undone.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Acts only on the down event, so a single press closes the popup once.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
