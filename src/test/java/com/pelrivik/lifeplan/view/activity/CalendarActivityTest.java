/*
 * Checks the calendar screen against four records seeded around the current date, reached the way
 * a user reaches it: home screen, main menu, then calendar. The seed runs before each test, so
 * each test starts with the same two categories, two goals and four records, placed relative to
 * today. Grid cells are found through the activity's own BaseCalendar offset, so the assertions
 * hold for any month the tests run in. The tests also cover the day marks, the record list for the
 * tapped day, month paging, picking a category, and a locale with its own digits.
 */
package com.pelrivik.lifeplan.view.activity;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupMainMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.row;
import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.text;
import static org.junit.Assert.assertEquals;

/** CalendarActivity: month grid with the days that have records, and the records of a day. */
public class CalendarActivityTest extends AppTestBase {

    /**
     * Kept so the category test can hand the calendar's result back to the home screen after
     * leaving it.
     */
    MainActivity main;
    Calendar today = Calendar.getInstance();
    /** Another day of this month with a record of "Run", and the 15th of last month with one. */
    int other = today.get(Calendar.DATE) == 1 ? 2 : 1;
    /**
     * Moved to the 15th of the previous month in the seed, so the record's day exists in every
     * month.
     */
    Calendar lastMonth = Calendar.getInstance();

    // Work: "Run" today 7:30 (+5), on day `other` 8:00 (+3), last month (+2). Home: "Read" today 21:00 (+1).
    @Before
    public void seed() {
        DBManager db = app.getDatabase();
        int work = (int) db.createCategory("Work", 0, 1, "2026-01-01 08:00:00");
        int home = (int) db.createCategory("Home", 0, 2, "2026-01-01 08:00:00");
        int run = (int) db.createGoal(work, "Run", "", 0, 1, 0, 100, "*", "km", "2026-01-01", "", 0, "", 1, "2026-01-01 08:00:00");
        int read = (int) db.createGoal(home, "Read", "", 1, 1, 0, 10, "*", "p", "2026-01-01", "", 0, "", 2, "2026-01-01 08:00:00");
        // The month goes back first and the day is set after. From 31 March, adding -1 month gives
        // 29 February, and setting the day then gives 15 February.
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DATE, 15);
        // Cloned so that today keeps its own date for the assertions.
        Calendar otherDay = (Calendar) today.clone();
        otherDay.set(Calendar.DATE, other);
        // Dates are stored as "yyyy-MM-dd HH:mm:ss": the day() string plus a time.
        db.createComplete(run, 1, 5, "", day(today) + " 07:30:00");
        db.createComplete(run, 1, 3, "", day(otherDay) + " 08:00:00");
        db.createComplete(run, 1, 2, "", day(lastMonth) + " 09:00:00");
        db.createComplete(read, 1, 1, "", day(today) + " 21:00:00");
    }

    /**
     * Uses the default locale, so under the "ar" qualifier the stored dates carry that locale's
     * digits.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** Home -> btnSubMenu -> PopupMainMenu -> btnCalendar -> CalendarActivity (1011). */
    private CalendarActivity openCalendar() {
        grantAllPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSubMenu).performClick();
        // The click on btnSubMenu starts the popup; its activity is built here so its buttons can
        // be clicked.
        PopupMainMenu menu = openNext(main, PopupMainMenu.class);
        menu.findViewById(R.id.btnCalendar).performClick();
        // The popup's result goes back to the home screen, which then starts the calendar with
        // request 1011.
        returnResult(main, menu);
        return openNext(main, CalendarActivity.class);
    }

    /** Grid cell of {@code day} in the month shown. */
    private static int cell(CalendarActivity cal, int day) {
        // Day 1 sits right after the previous month's tail. In February 2024 the offset is 4, so
        // day 1 is cell 4 and day 29 is cell 32.
        return cal.baseCalendar.prevMonthTailOffset + day - 1;
    }

    private static int state(CalendarActivity cal, int day) {
        return cal.calendarAdapter.getItem(cell(cal, day)).state;
    }

    private static String month(Calendar c) {
        return new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(c.getTime());
    }

    /**
     * List positions follow the test's use: 0 is "All", 1 is Work and 2 is Home.
     */
    private void pickCategory(CalendarActivity cal, int position) {
        cal.textGoal.performClick();
        PopupCategorySelect select = openNext(cal, PopupCategorySelect.class);
        row((RecyclerView) select.findViewById(R.id.listEdit), position).performClick();
        select.findViewById(R.id.btnCategorySelect).performClick();
        returnResult(cal, select);
    }

    // J28: the month with its marked days, and the records of the day tapped.
    @Test
    public void j28_calendarShowsMarkedDaysAndTheRecordsOfADay() {
        CalendarActivity cal = openCalendar();
        assertEquals("Work", cal.textGoal.getText().toString());
        assertEquals(month(today), cal.textMonthLabel.getText().toString());
        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(today.getTime()),
                cal.textSelectedDate.getText().toString());
        // Today opens selected, and its cell shows the record mark.
        View todayCell = row(cal.listCalendar, cell(cal, today.get(Calendar.DATE)));
        assertEquals(View.VISIBLE, todayCell.findViewById(R.id.indiExist).getVisibility());
        assertEquals(1, cal.todayListAdapter.getItemCount());
        View record = row(cal.listGoal, 0);
        assertEquals("Run", text(record, R.id.textTitle));
        assertEquals("+ 5km", text(record, R.id.textProgress));
        // The hour is shown without a leading zero.
        assertEquals("7:30", text(record, R.id.textTime));

        // Tapping a cell replaces the record list with that day's records.
        row(cal.listCalendar, cell(cal, other)).performClick();
        assertEquals(1, cal.todayListAdapter.getItemCount());
        assertEquals("+ 3km", text(row(cal.listGoal, 0), R.id.textProgress));
        assertEquals("8:00", text(row(cal.listGoal, 0), R.id.textTime));
        assertEquals(View.GONE, cal.textGuide.getVisibility());
    }

    // Day marks: 5/4 selected, 3/2 today, 1/0 other day (with / without records), -1 outside the month.
    @Test
    public void gridMarksFollowRecordsTodayAndSelection() {
        CalendarActivity cal = openCalendar();
        int now = today.get(Calendar.DATE);
        // Today is the first day that has records, and other is day 1 or 2. Day 3, or day 4 when
        // today is the 3rd, therefore never has a record this month.
        int empty = now == 3 ? 4 : 3;
        assertEquals(5, state(cal, now));
        assertEquals(1, state(cal, other));
        assertEquals(0, state(cal, empty));
        // The cell after the month's last day belongs to next month. It always exists, because the
        // largest tail (6) plus the longest month (31) is 37, which is fewer than 42 cells.
        assertEquals(-1, cal.calendarAdapter.getItem(cell(cal, 1) + cal.baseCalendar.currentMonthMaxDate).state);

        row(cal.listCalendar, cell(cal, other)).performClick();
        assertEquals(5, state(cal, other));
        assertEquals(3, state(cal, now));
        row(cal.listCalendar, cell(cal, empty)).performClick();
        assertEquals(4, state(cal, empty));
        assertEquals(1, state(cal, other));
        assertEquals(0, cal.todayListAdapter.getItemCount());
        assertEquals(View.VISIBLE, cal.textGuide.getVisibility());

        // Last month has only the record on the 15th, so the 16th stays blank.
        cal.btnMonthLeft.performClick();
        assertEquals(month(lastMonth), cal.textMonthLabel.getText().toString());
        assertEquals(1, state(cal, 15));
        assertEquals(0, state(cal, 16));
        // Two steps right land on next month, which has no records.
        cal.btnMonthRight.performClick();
        cal.btnMonthRight.performClick();
        for (int d = 1; d <= cal.baseCalendar.currentMonthMaxDate; d++) {
            assertEquals(0, state(cal, d));
        }

        // btnToday goes back to the current month and selects today again, with its one Work
        // record.
        cal.btnToday.performClick();
        assertEquals(month(today), cal.textMonthLabel.getText().toString());
        assertEquals(5, state(cal, now));
        assertEquals(1, cal.todayListAdapter.getItemCount());

        // A cell that showed a record mark loses it when it is reused for a blank cell.
        RecyclerView.ViewHolder holder = cal.calendarAdapter.onCreateViewHolder(cal.listCalendar, 0);
        cal.calendarAdapter.onBindViewHolder(holder, cell(cal, other));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.indiExist).getVisibility());
        cal.calendarAdapter.onBindViewHolder(holder, cell(cal, 1) + cal.baseCalendar.currentMonthMaxDate);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.indiExist).getVisibility());
    }

    // J28: marks and records follow the category picked on the screen; "total" shows every category.
    @Test
    public void j28_calendarByCategory() {
        CalendarActivity cal = openCalendar();
        int now = today.get(Calendar.DATE);

        // Home holds only "Read", dated today, so the other day loses its mark.
        pickCategory(cal, 2);
        assertEquals("Home", cal.textGoal.getText().toString());
        assertEquals(0, state(cal, other));
        assertEquals(5, state(cal, now));
        assertEquals("Read", text(row(cal.listGoal, 0), R.id.textTitle));
        assertEquals("+ 1p", text(row(cal.listGoal, 0), R.id.textProgress));

        // "All" counts both categories, so today lists both records.
        pickCategory(cal, 0);
        assertEquals("All", cal.textGoal.getText().toString());
        assertEquals(1, state(cal, other));
        assertEquals(2, cal.todayListAdapter.getItemCount());

        // Back hands the chosen category to the home screen, which then lists both goals under
        // "All".
        cal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(main, cal);
        assertEquals("All", main.textGoal.getText().toString());
        assertEquals(2, main.goalListAdapter.getItemCount());
    }

    // J28 where the locale writes its own digits: records are stored with them and still found.
    @Test
    @Config(qualifiers = "ar")
    public void j28_calendarInALocaleWithOtherDigits() {
        // Makes sure the locale formats numbers with its own digits; otherwise the test would not
        // exercise that case.
        assertEquals('\u0660', String.format(Locale.getDefault(), "%d", 0).charAt(0));
        CalendarActivity cal = openCalendar();
        assertEquals(5, state(cal, today.get(Calendar.DATE)));
        assertEquals(1, state(cal, other));
        assertEquals(1, cal.todayListAdapter.getItemCount());
    }
}
