package com.pelrivik.lifeplan.view.popup;

import android.os.Bundle;

import com.pelrivik.lifeplan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Popup for one check: a timestamp and a memo, as PopupAddCount. Opened from a calendar day, it
 * gets that day as SELECTED_DATE and keeps it; only the time can change.
 */
public class PopupAddCheck extends PopupAddCount {
    public static final String SELECTED_DATE = "SelectedDate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String selected = getIntent().getStringExtra(SELECTED_DATE);
        if(!is_modify && selected != null) {
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                selectedDate = dbDateFormat.parse(selected);
                is_fixed_day = true;
            } catch (ParseException e) {
                // An unreadable day leaves the current time, as a plain check has.
            }
            setDateLabel();
            setTimeLabel();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.popup_goal_add_check;
    }
}
