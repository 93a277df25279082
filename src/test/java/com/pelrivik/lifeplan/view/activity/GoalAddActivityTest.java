/*
 * Robolectric tests for GoalAddActivity, covering both new goals started from the home screen's
 * add button and edits reached through the goal details menu. Each test launches MainActivity with
 * home(), fills the form by clicks, number pads and date or time pickers, then saves. The save
 * finishes the screen, and its result has to be returned to home before home's list is checked.
 * Saved data is checked by joining columns 2 to 15 of the category's newest goal into one
 * "|"-separated string, so each expected string follows that column order. Click, list, row, text,
 * press and back come from GoalDetailsActivityTest.
 */
package com.pelrivik.lifeplan.view.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupGoalMenu;
import com.pelrivik.lifeplan.view.popup.PopupNumberPad;
import com.pelrivik.lifeplan.view.popup.PopupNumberPadFloat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.back;
import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.click;
import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.list;
import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.press;
import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.row;
import static com.pelrivik.lifeplan.view.activity.GoalDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating and editing goals (J15), started from the home screen. */
public class GoalAddActivityTest extends AppTestBase {

    /**
     * Creation time of the seeded rows; editGoalFromGoalMenu checks that column 18 still holds it
     * after an edit.
     */
    private static final String NOW = "2024-01-01 00:00:00";
    /**
     * The start date a new goal gets by default, and the date part of a newly picked alarm.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    // J15: a number goal in a picked category, counting down on the decimal pad, with end date and alarm.
    @Test
    public void createNumberGoal() {
        // Health is created first at order 0 and is the category the add screen starts on.
        app.getDatabase().createCategory("Health", 0, 0, NOW);
        int work = (int) app.getDatabase().createCategory("Work", 0, 1, NOW);
        MainActivity home = home();
        GoalAddActivity add = addScreen(home, "Weight");
        ((EditText) add.findViewById(R.id.editExplain)).setText("slowly");

        assertEquals("Health", text(add, R.id.textSelectCategory));
        click(add, R.id.textSelectCategory);
        PopupCategorySelect select = openNext(add, PopupCategorySelect.class);
        // The picker is told it was opened from the add screen.
        assertEquals(1, select.getIntent().getIntExtra("PopupAddFlag", 0));
        RecyclerView categories = list(select, R.id.listEdit);
        // Only the two real categories are listed, with no "All" row like the one the done
        // screen's picker has.
        assertEquals(2, categories.getAdapter().getItemCount());
        row(categories, 1).performClick();
        click(select, R.id.btnCategorySelect);
        returnResult(add, select);
        assertEquals("Work", text(add, R.id.textSelectCategory));

        // A look at a count goal counting down hides the goal field; back on numbers it shows again.
        click(add, R.id.layoutTypeCount);
        click(add, R.id.textSelectTypeIncr);
        assertEquals(View.GONE, add.findViewById(R.id.layoutTotalNum).getVisibility());
        click(add, R.id.layoutTypeNum);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutTotalNum).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutStartNum).getVisibility());
        // Going back to the number type keeps the decrease direction picked while on count.
        assertEquals(app.getString(R.string.goal_add_goal_type_decr), text(add, R.id.textSelectTypeIncr));

        click(add, R.id.btnStartNum);
        PopupNumberPadFloat pad = openNext(add, PopupNumberPadFloat.class);
        // 7, 0, point, 5 enters 70.5.
        press(pad, R.id.btnLockNum7, R.id.btnLockNum0, R.id.btnLockNumFloat, R.id.btnLockNum5, R.id.btnConfirm);
        returnResult(add, pad);
        click(add, R.id.btnTotalNum);
        pad = openNext(add, PopupNumberPadFloat.class);
        press(pad, R.id.btnLockNum6, R.id.btnLockNum0, R.id.btnConfirm);
        returnResult(add, pad);
        assertEquals("70.5", text(add, R.id.btnStartNum));
        ((EditText) add.findViewById(R.id.editGoalUnit)).setText("kg");

        click(add, R.id.btnDateEnd);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2099, 11, 31);
        confirmDialog();
        // Turns the alarm on, so its time button can be used.
        click(add, R.id.btnAlarmOnOff);
        click(add, R.id.btnAlarmTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        confirmDialog();
        assertEquals("7:30", text(add, R.id.btnAlarmTime));
        save(home, add);

        // The alarm keeps hour and minute; its seconds are those of the moment it was picked.
        assertEquals("Weight|slowly|0|1|0|0|70.5|60.0||kg|" + today + "|2099-12-31|1|" + today + " 07:30",
                lastGoal(work).substring(0, lastGoal(work).length() - 3));
        assertEquals("Weight", homeTitle(home, 0));
    }

    // J15: count (down, whole-number pad), calendar weekdays, time with its unit button, yes/no.
    @Test
    public void createOtherKinds() {
        int cat = (int) app.getDatabase().createCategory("Health", 0, 0, NOW);
        MainActivity home = home();

        GoalAddActivity add = addScreen(home, "Push-ups");
        click(add, R.id.layoutTypeCount);
        click(add, R.id.textSelectTypeIncr);
        click(add, R.id.btnStartNum);
        PopupNumberPad pad = openNext(add, PopupNumberPad.class);
        press(pad, R.id.btnLockNum5, R.id.btnConfirm);
        returnResult(add, pad);
        save(home, add);
        // A count goal going down saves type 1 and direction 0. Its hidden goal field stays 0.0,
        // and the unit defaults to "times".
        assertEquals("Push-ups||1|1|0|0|5.0|0.0||times|" + today + "||0|", lastGoal(cat));

        add = addScreen(home, "Swim");
        // A direction left on "decrease" does not carry over to calendar and yes/no goals.
        click(add, R.id.textSelectTypeIncr);
        click(add, R.id.layoutTypeCalendar);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutDaily).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.layoutDetail).getVisibility());
        click(add, R.id.textDayMon);
        click(add, R.id.textDayWed);
        click(add, R.id.textDayFri);
        // A second click on Friday turns it off again, leaving "Mon_Wed_".
        click(add, R.id.textDayFri);
        save(home, add);
        // The direction is saved as 1 even though decrease was clicked first.
        assertEquals("Swim||2|1|0|1|0.0|0.0|Mon_Wed_|times|" + today + "||0|", lastGoal(cat));

        add = addScreen(home, "Read");
        click(add, R.id.layoutTypeTime);
        // The time type starts on "h"; each click of the unit button moves on, h → d → min, and
        // "min" is what is saved.
        assertEquals("h", text(add, R.id.editGoalUnit));
        click(add, R.id.btnGoalUnit);
        assertEquals("d", text(add, R.id.editGoalUnit));
        click(add, R.id.btnGoalUnit);
        click(add, R.id.btnTotalNum);
        pad = openNext(add, PopupNumberPad.class);
        // The whole-number pad is used here: 90 is saved as 90.0 minutes.
        press(pad, R.id.btnLockNum9, R.id.btnLockNum0, R.id.btnConfirm);
        returnResult(add, pad);
        save(home, add);
        assertEquals("Read||3|1|0|1|0.0|90.0||min|" + today + "||0|", lastGoal(cat));

        add = addScreen(home, "Meditate");
        click(add, R.id.textSelectTypeIncr);
        click(add, R.id.layoutTypeCheck);
        assertEquals(View.GONE, add.findViewById(R.id.layoutDetail).getVisibility());
        save(home, add);
        assertEquals("Meditate||4|1|0|1|0.0|0.0||times|" + today + "||0|", lastGoal(cat));
        // Four goals were saved, and all four show on home.
        assertEquals(4, list(home, R.id.listGoal).getAdapter().getItemCount());
    }

    // J15: btnConfirm wants a title, a category, start < goal up or goal < start down, and no end before start.
    @Test
    public void confirmChecksTheForm() {
        MainActivity home = home();
        // No category exists yet, so the label shows the no-category text.
        GoalAddActivity add = addScreen(home, "");
        assertEquals(app.getString(R.string.goal_add_no_category), text(add, R.id.textSelectCategory));
        // The title is checked first, then the category.
        assertToast(add, R.string.goal_add_goal_hint);
        ((EditText) add.findViewById(R.id.editGoal)).setText("Run");
        assertToast(add, R.string.goal_add_no_category_guide);
        // This screen cannot create a category, so the test backs out, adds one, and comes back.
        back(add);
        returnResult(home, add);

        int cat = (int) app.getDatabase().createCategory("Health", 0, 0, NOW);
        add = addScreen(home, "Run");
        // A new goal starts as an increase from 0 to 0, which fails "start < goal".
        assertToast(add, R.string.goal_add_incr_guide);
        click(add, R.id.textSelectTypeIncr);
        // Decrease from 0 to 0 fails "goal < start" too; a start of 5 going down to 0 then passes.
        assertToast(add, R.string.goal_add_decr_guide);
        click(add, R.id.btnStartNum);
        PopupNumberPadFloat pad = openNext(add, PopupNumberPadFloat.class);
        press(pad, R.id.btnLockNum5, R.id.btnConfirm);
        returnResult(add, pad);

        pickDate(add, R.id.btnDateStart, 10);
        pickDate(add, R.id.btnDateEnd, 9);
        // An end on the 9th before a start on the 10th is refused.
        assertToast(add, R.string.goal_add_enddate_guide);
        // Clicking the button while an end date is set clears it instead of opening the picker.
        click(add, R.id.btnDateEnd);
        assertEquals(app.getString(R.string.goal_add_enddate_no), text(add, R.id.btnDateEnd));
        // A cancelled end picker leaves no end date.
        click(add, R.id.btnDateEnd);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.goal_add_enddate_no), text(add, R.id.btnDateEnd));
        save(home, add);
        // The picked start date is saved, and the end stays empty.
        assertEquals("Run||0|1|0|0|5.0|0.0||times|2030-01-10||0|", lastGoal(cat));
    }

    // J15, J23: the goal menu's edit opens this screen on the goal and its category (home on "All");
    // the type and category stay, the rest is saved.
    @Test
    public void editGoalFromGoalMenu() {
        app.getDatabase().createCategory("Health", 0, 0, NOW);
        int cat = (int) app.getDatabase().createCategory("Study", 0, 1, NOW);
        // Category 0 makes home list every category, so the Study goal is row 0.
        app.getDataManager().setPrefInteger("selected_category", 0);
        // A time goal in "h", direction 1, with goal 10000000, start date 2024-01-01 and end date
        // 2030-01-10.
        int id = (int) app.getDatabase().createGoal(cat, "Read", "", 3, 1, 0, 10000000, "", "h", "2024-01-01", "2030-01-10", 0, "", 0, NOW);
        MainActivity home = home();
        row(list(home, R.id.listGoal), 0).performClick();
        GoalDetailsActivity details = openNext(home, GoalDetailsActivity.class);
        click(details, R.id.btnMenu);
        PopupGoalMenu menu = openNext(details, PopupGoalMenu.class);
        click(menu, R.id.btnEdit);
        returnResult(details, menu);
        assertTrue(details.isFinishing());
        returnResult(home, details);

        GoalAddActivity edit = openNext(home, GoalAddActivity.class);
        assertEquals("Read", text(edit, R.id.editGoal));
        assertEquals("Study", text(edit, R.id.textSelectCategory));
        // The date button shows the start date formatted for the default locale.
        assertEquals("Jan 1, 2024", text(edit, R.id.btnDateStart));
        click(edit, R.id.layoutTypeNum);
        // The type cannot change while editing; a toast warns and the type stays 3.
        assertEquals(app.getString(R.string.goal_add_modify_warning), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editGoal)).setText("Read more");
        click(edit, R.id.btnTotalNum);
        PopupNumberPad pad = openNext(edit, PopupNumberPad.class);
        assertEquals("10000000", text(pad, R.id.textNum));
        // Delete drops the last digit and 3 is appended: 10000000 → 1000000 → 10000003, which
        // reads back as the float 1.0000003E7.
        press(pad, R.id.btnLockDelete, R.id.btnLockNum3, R.id.btnConfirm);
        returnResult(edit, pad);
        // The start may move to the end date's own day.
        pickDate(edit, R.id.btnDateStart, 10);
        save(home, edit);

        // The category and type 3 are kept; the start date moves to 2030-01-10, the same day as
        // the end date.
        assertEquals("Read more||3|1|0|1|0.0|1.0000003E7||h|2030-01-10|2030-01-10|0|", lastGoal(cat));
        Cursor c = app.getDatabase().fetchGoal(id);
        c.moveToFirst();
        assertEquals(NOW, c.getString(18));
        c.close();
        assertEquals("Read more", homeTitle(home, 0));
    }

    // ----- helpers -----

    private MainActivity home() {
        // Written before the activity is built, so the value is already stored when MainActivity
        // starts. The looper is then idled so work posted during launch runs before the test goes
        // on.
        grantAllPermissions();
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private GoalAddActivity addScreen(MainActivity home, String title) {
        click(home, R.id.btnAdd);
        GoalAddActivity add = openNext(home, GoalAddActivity.class);
        ((EditText) add.findViewById(R.id.editGoal)).setText(title);
        return add;
    }

    private void save(MainActivity home, GoalAddActivity add) {
        click(add, R.id.btnConfirm);
        // Checked before returnResult, so a save refused by a toast fails here instead of further
        // on.
        assertTrue(add.isFinishing());
        returnResult(home, add);
    }

    /**
     * Clicks save, expects the given toast, and expects the screen to stay open.
     */
    private static void assertToast(GoalAddActivity add, int message) {
        click(add, R.id.btnConfirm);
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Picks the day of January 2030 in the date picker the button opens. */
    private static void pickDate(GoalAddActivity add, int button, int day) {
        click(add, button);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, day);
        confirmDialog();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Title..AlarmTime of the category's last goal, joined by "|". */
    private String lastGoal(int category) {
        // Takes the last row of the category's cursor as the newest goal.
        Cursor c = app.getDatabase().fetchAllGoal(category);
        c.moveToLast();
        StringBuilder s = new StringBuilder(c.getString(2));
        for (int i = 3; i <= 15; i++) {
            // Columns 8 and 9 are read as floats, so 5 shows as "5.0"; any other null column
            // becomes "".
            s.append('|').append(i == 8 || i == 9 ? (Object) c.getFloat(i) : c.getString(i) == null ? "" : c.getString(i));
        }
        c.close();
        return s.toString();
    }

    /**
     * Uses the shared row() helper to measure the home list before reading the title.
     */
    private static String homeTitle(MainActivity home, int position) {
        return ((TextView) row(list(home, R.id.listGoal), position).findViewById(R.id.textTitle)).getText().toString();
    }
}
