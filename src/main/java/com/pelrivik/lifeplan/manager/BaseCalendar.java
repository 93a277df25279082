package com.pelrivik.lifeplan.manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid, Sunday first, six weeks of seven days: the tail of the previous month, the days of
 * this month and the head of the next. Cells before prevMonthTailOffset and from
 * prevMonthTailOffset + currentMonthMaxDate on belong to the neighbouring months.
 */
public class BaseCalendar {

    private static final int DAYS_OF_WEEK = 7;
    private static final int WEEKS_OF_CALENDAR = 6;

    public Calendar calendar = Calendar.getInstance();
    public List<Integer> data = new ArrayList<>();

    public int prevMonthTailOffset = 0;
    public int currentMonthMaxDate = 0;

    public void initBaseCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        makeMonthDate();
    }

    public void changeToPrevMonth() {
        calendar.add(Calendar.MONTH, -1);
        makeMonthDate();
    }

    public void changeToNextMonth() {
        calendar.add(Calendar.MONTH, 1);
        makeMonthDate();
    }

    public void currentMonth() {
        initBaseCalendar();
    }

    private void makeMonthDate() {
        data.clear();

        calendar.set(Calendar.DATE, 1);
        currentMonthMaxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        prevMonthTailOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        Calendar prev = (Calendar) calendar.clone();
        prev.add(Calendar.MONTH, -1);
        int prevMaxDate = prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = prevMaxDate - prevMonthTailOffset + 1; i <= prevMaxDate; i++) {
            data.add(i);
        }

        for (int i = 1; i <= currentMonthMaxDate; i++) {
            data.add(i);
        }

        int nextMonthHeadOffset = WEEKS_OF_CALENDAR * DAYS_OF_WEEK - (prevMonthTailOffset + currentMonthMaxDate);
        for (int i = 1; i <= nextMonthHeadOffset; i++) {
            data.add(i);
        }
    }
}
