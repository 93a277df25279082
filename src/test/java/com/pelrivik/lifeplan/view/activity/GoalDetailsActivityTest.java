/*
 * Exercises the goal details screen under Robolectric by driving it the way a user would: each
 * test writes a category, goals and records straight into the database, builds the home screen,
 * taps a goal row, and then walks the chain of popups by clicking views. A click opens the next
 * screen, the test acts on it, and its result is handed back to the opener before the opener's
 * views or database rows are checked. Handing results back in that order matters because the
 * details screen only updates when it receives a popup's result. The category and seeded fields
 * carry state across helper calls within one test, so every seeded goal shares one category and
 * every seeded record gets its own timestamp.
 */
package com.pelrivik.lifeplan.view.activity;

import android.app.Activity;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.CheckListAdapter;
import com.pelrivik.lifeplan.container.list.GoalCalendarAdapter;
import com.pelrivik.lifeplan.model.Common.DayData;
import com.pelrivik.lifeplan.view.popup.PopupAddCancel;
import com.pelrivik.lifeplan.view.popup.PopupAddCheck;
import com.pelrivik.lifeplan.view.popup.PopupAddCount;
import com.pelrivik.lifeplan.view.popup.PopupAddMenu;
import com.pelrivik.lifeplan.view.popup.PopupAddNum;
import com.pelrivik.lifeplan.view.popup.PopupAddTime;
import com.pelrivik.lifeplan.view.popup.PopupComplete;
import com.pelrivik.lifeplan.view.popup.PopupFailed;
import com.pelrivik.lifeplan.view.popup.PopupGoalMenu;
import com.pelrivik.lifeplan.view.popup.PopupNumberPad;
import com.pelrivik.lifeplan.view.popup.PopupNumberPadFloat;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goal details: adding, editing and deleting records, rounds and the goal menu (J16-J23). */
public class GoalDetailsActivityTest extends AppTestBase {

    // J16
    @Test
    public void addNumberRecord() {
        // Number goal (type 0) counting up from 0 to a target of 10 in kg.
        int id = seedGoal(0, 1, 0, 10, "kg");
        GoalDetailsActivity details = openGoal(home(), 0);

        click(details, R.id.btnAdd);
        PopupAddNum add = openNext(details, PopupAddNum.class);
        // Confirming before any number is entered is refused with a toast, and the popup stays
        // open for another try.
        click(add, R.id.btnConfirm);
        assertEquals(app.getString(R.string.goal_details_input_not_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        click(add, R.id.btnNum);
        PopupNumberPadFloat pad = openNext(add, PopupNumberPadFloat.class);
        // Pressing 2, the decimal key and 5 builds the value 2.5 on the float pad.
        press(pad, R.id.btnLockNum2, R.id.btnLockNumFloat, R.id.btnLockNum5, R.id.btnConfirm);
        // The pad's value reaches btnNum only once its result is passed back to the add popup.
        returnResult(add, pad);
        assertEquals("2.5", text(add, R.id.btnNum));
        ((EditText) add.findViewById(R.id.editMemo)).setText("morning");
        click(add, R.id.btnConfirm);
        returnResult(details, add);

        // The record helper prints the float progress and then the memo, so 2.5 with the memo
        // "morning" reads "2.5 morning".
        assertEquals("2.5 morning", records(id, 1));
        assertEquals("+ 2.5kg", text(details, R.id.textProgressNum));
        // Progress of 2.5 on a range from 0 to 10 gives 2.5 / 10 = 25%, shown with two decimals.
        assertEquals("25.00 %", text(details, R.id.textCompleteRate));
        assertEquals(1, list(details, R.id.listRecord).getAdapter().getItemCount());
    }

    // J17
    @Test
    public void addTimeRecord() {
        // Time goal (type 3) with a target of 3 in hours, which is 180 minutes.
        int id = seedGoal(3, 1, 0, 3, "h");
        GoalDetailsActivity details = openGoal(home(), 0);

        click(details, R.id.btnAdd);
        PopupAddTime add = openNext(details, PopupAddTime.class);
        click(add, R.id.btnHour);
        PopupNumberPad pad = openNext(add, PopupNumberPad.class);
        assertEquals(2, pad.getIntent().getIntExtra("PopupSelectedTimeMode", 0));
        // Entering 24 on the hour pad triggers the hour-limit toast, and the pad stays open so the
        // entry can be corrected.
        press(pad, R.id.btnLockNum2, R.id.btnLockNum4, R.id.btnConfirm);
        assertEquals(app.getString(R.string.goal_details_input_time_hour_limit), ShadowToast.getTextOfLatestToast());
        // Two deletes clear both digits of 24, so the hour becomes 1.
        press(pad, R.id.btnLockDelete, R.id.btnLockDelete, R.id.btnLockNum1, R.id.btnConfirm);
        returnResult(add, pad);
        click(add, R.id.btnMin);
        pad = openNext(add, PopupNumberPad.class);
        press(pad, R.id.btnLockNum3, R.id.btnLockNum0, R.id.btnConfirm);
        returnResult(add, pad);
        assertEquals("1", text(add, R.id.btnHour));
        assertEquals("30", text(add, R.id.btnMin));
        click(add, R.id.btnConfirm);
        returnResult(details, add);

        // Time records are stored in minutes: 1 h 30 min is saved as 90.0, and 90 of 180 minutes
        // is 50%.
        assertEquals("90.0 ", records(id, 1));
        assertEquals("+ 1h 30min", text(details, R.id.textProgressNum));
        assertEquals("50.00 %", text(details, R.id.textCompleteRate));
    }

    // J18
    @Test
    public void tickAndUntickCountCell() {
        // Count goal (type 1) with a target of 3, which the check list shows as three tickable
        // cells.
        int id = seedGoal(1, 1, 0, 3, "times");
        GoalDetailsActivity details = openGoal(home(), 0);
        RecyclerView cells = list(details, R.id.listCheck);
        assertEquals(3, cells.getAdapter().getItemCount());

        tickCell(details, 0);
        confirm(details, PopupAddCount.class);
        assertEquals("1.0 ", records(id, 1));
        assertEquals("1times", text(details, R.id.textProgressNum));
        CheckListAdapter adapter = (CheckListAdapter) cells.getAdapter();
        assertEquals(1, adapter.getItem(0).check_state);
        assertEquals(2, adapter.getItem(1).check_state);

        // Ticking the same cell again opens the cancel popup instead of the count popup; the undo
        // is stored as a separate -1 record, not by deleting the first one.
        tickCell(details, 0);
        confirm(details, PopupAddCancel.class);
        assertEquals("1.0 , -1.0 ", records(id, 1));
        assertEquals("0times", text(details, R.id.textProgressNum));
        assertEquals(2, adapter.getItem(0).check_state);
    }

    // J19
    @Test
    public void markAndUnmarkCalendarDay() {
        // Calendar goal (type 2) with the "*" weekday value that seedGoal passes.
        int id = seedGoal(2, 1, 0, 0, "");
        GoalDetailsActivity details = openGoal(home(), 0);
        RecyclerView days = list(details, R.id.listCalendar);
        // Finds the cell for the 1st of the current month and saves its starting state in open, so
        // the undo below can be checked to restore it.
        int first = dayCell(days, "1");
        int open = ((GoalCalendarAdapter) days.getAdapter()).getItem(first).state;
        // The date the popups must receive is midnight on the 1st of the tapped month, in the
        // yyyy-MM-dd HH:mm:ss form.
        String day = new SimpleDateFormat("yyyy-MM-", Locale.getDefault()).format(new Date()) + "01 00:00:00";

        row(days, first).performClick();
        assertEquals(day, confirm(details, PopupAddCheck.class).getIntent().getStringExtra("SelectedDate"));
        assertEquals(2, ((GoalCalendarAdapter) days.getAdapter()).getItem(first).state);
        // A weekday goal never completes.
        assertNotEquals(PopupComplete.class.getName(), shadowOf(details).peekNextStartedActivity().getComponent().getClassName());

        row(days, first).performClick();
        assertEquals(day, confirm(details, PopupAddCancel.class).getIntent().getStringExtra("SelectedDate"));
        assertEquals(open, ((GoalCalendarAdapter) days.getAdapter()).getItem(first).state);
        assertEquals("1.0 , -1.0 ", records(id, 1));
        // Both the mark and its undo store the tapped day in column 5, not the time the tap
        // happened.
        Cursor c = app.getDatabase().fetchAllComplete(id, 1);
        while (c.moveToNext()) assertEquals(day, c.getString(5));
        c.close();
    }

    // The end date's own day is still open for a record.
    @Test
    public void calendarEndDayIsOpen() {
        Date today = new Date();
        // This goal is created by hand, not through seedGoal, because it needs an end date of
        // today.
        int health = (int) app.getDatabase().createCategory("Health", 0, 0, "2024-01-01 00:00:00");
        app.getDatabase().createGoal(health, "Walk", "", 2, 1, 0, 0, "*", "", "2000-01-01",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today), 0, "", 0, "2024-01-01 00:00:00");
        RecyclerView days = list(openGoal(home(), 0), R.id.listCalendar);
        // The cell is found by today's day-of-month number, which is the goal's last day.
        int cell = dayCell(days, new SimpleDateFormat("d", Locale.getDefault()).format(today));
        assertEquals(4, ((GoalCalendarAdapter) days.getAdapter()).getItem(cell).state);
    }

    // J20
    @Test
    public void checkAndUncheckYesNoGoal() {
        // A yes/no goal (type 4) shows the failed label until it is checked.
        int id = seedGoal(4, 1, 0, 0, "");
        GoalDetailsActivity details = openGoal(home(), 0);
        assertEquals(app.getString(R.string.goal_details_check_failed), text(details, R.id.textProgressNum));

        click(details, R.id.btnCheck);
        confirm(details, PopupAddCheck.class);
        assertEquals(app.getString(R.string.goal_details_check_complete), text(details, R.id.textProgressNum));
        // One check completes a yes/no round, so PopupComplete opens and must be closed with back
        // before the next click reaches the details screen.
        back(openNext(details, PopupComplete.class), details);

        click(details, R.id.btnCheck);
        confirm(details, PopupAddCancel.class);
        assertEquals("1.0 , -1.0 ", records(id, 1));
        assertEquals(app.getString(R.string.goal_details_check_failed), text(details, R.id.textProgressNum));
        // Column 6 (GoalComplete) drops back to 0 once the check is undone.
        assertEquals("0", goal(id, 6));
    }

    // J21: the edit reaches the goal, so it completes the round; the delete drops one record.
    @Test
    public void editAndDeleteNumberRecord() {
        // Two records of 3 and 4 give 7 of the 10 kg target, so the round is still open.
        int id = seedGoal(0, 1, 0, 10, "kg");
        record(id, 1, 3, "a");
        record(id, 1, 4, "b");
        GoalDetailsActivity details = openGoal(home(), 0);

        PopupAddNum edit = editRecord(details, 0, PopupAddNum.class);
        assertEquals("3", text(edit, R.id.btnNum));
        assertEquals("a", text(edit, R.id.editMemo));
        // The record's date cannot be changed while editing; the button only shows a toast.
        click(edit, R.id.btnDate);
        assertEquals(app.getString(R.string.goal_details_edit_no), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.btnNum);
        PopupNumberPadFloat pad = openNext(edit, PopupNumberPadFloat.class);
        assertEquals("3", text(pad, R.id.textNum));
        // One delete clears the prefilled 3, and 6 replaces it, so the round total becomes 6 + 4 =
        // 10 and reaches the target.
        press(pad, R.id.btnLockDelete, R.id.btnLockNum6, R.id.btnConfirm);
        returnResult(edit, pad);
        click(edit, R.id.btnConfirm);
        returnResult(details, edit);
        assertEquals("6.0 a, 4.0 b", records(id, 1));
        assertEquals("1", goal(id, 6));
        back(openNext(details, PopupComplete.class), details);
        // An edit that keeps the round complete leaves it complete.
        edit = editRecord(details, 1, PopupAddNum.class);
        // Confirming row 1 unchanged re-saves 4, so the total stays 10.
        click(edit, R.id.btnConfirm);
        returnResult(details, edit);
        assertEquals("1", goal(id, 6));

        // Deleting the 4 kg record leaves 6 of 10, which reopens the round (GoalComplete 0).
        row(list(details, R.id.listRecord), 1).performClick();
        PopupAddMenu menu = openNext(details, PopupAddMenu.class);
        click(menu, R.id.btnDelete);
        returnResult(details, menu);
        assertEquals("6.0 a", records(id, 1));
        assertEquals(1, list(details, R.id.listRecord).getAdapter().getItemCount());
        assertEquals("+ 6kg", text(details, R.id.textProgressNum));
        assertEquals("0", goal(id, 6));
    }

    // J21: the time pad opens at the record's minutes and the edit saves the new minutes.
    @Test
    public void editTimeRecord() {
        // Time goal with a minute unit and a target of 500, seeded with a 90 minute record.
        int id = seedGoal(3, 1, 0, 500, "min");
        record(id, 1, 90, "");
        GoalDetailsActivity details = openGoal(home(), 0);

        PopupAddTime edit = editRecord(details, 0, PopupAddTime.class);
        // The stored 90 minutes are split into 1 hour and 30 minutes on the edit popup.
        assertEquals("1", text(edit, R.id.btnHour));
        assertEquals("30", text(edit, R.id.btnMin));
        click(edit, R.id.btnMin);
        PopupNumberPad pad = openNext(edit, PopupNumberPad.class);
        assertEquals("30", text(pad, R.id.textNum));
        // Two deletes clear the 30 and 45 is entered, so 1 h 45 min is saved as 105 minutes.
        press(pad, R.id.btnLockDelete, R.id.btnLockDelete, R.id.btnLockNum4, R.id.btnLockNum5, R.id.btnConfirm);
        returnResult(edit, pad);
        click(edit, R.id.btnConfirm);
        returnResult(details, edit);

        assertEquals("105.0 ", records(id, 1));
        // With the min unit the progress is printed as total minutes, not hours and minutes.
        assertEquals("+ 105min", text(details, R.id.textProgressNum));
    }

    // J21: count and check records keep their own progress when their memo is edited (an undo stays -1).
    @Test
    public void editCountAndCheckRecords() {
        int count = seedGoal(1, 1, 0, 5, "times");
        int check = seedGoal(4, 1, 0, 0, "");
        // The count goal is seeded with an undo record (-1) and the yes/no goal with a check
        // record (1).
        record(count, 1, -1, "x");
        record(check, 1, 1, "x");
        MainActivity home = home();

        GoalDetailsActivity details = openGoal(home, 0);
        click(details, R.id.layoutRecord);
        PopupAddCount editCount = editRecord(details, 0, PopupAddCount.class);
        assertEquals("x", text(editCount, R.id.editMemo));
        ((EditText) editCount.findViewById(R.id.editMemo)).setText("y");
        click(editCount, R.id.btnConfirm);
        returnResult(details, editCount);
        // Only the memo changes; the record keeps its -1 progress.
        assertEquals("-1.0 y", records(count, 1));
        // Goes back to the home screen so the second seeded goal can be opened from row 1.
        back(details, home);

        details = openGoal(home, 1);
        click(details, R.id.layoutRecord);
        PopupAddCheck editCheck = editRecord(details, 0, PopupAddCheck.class);
        ((EditText) editCheck.findViewById(R.id.editMemo)).setText("z");
        click(editCheck, R.id.btnConfirm);
        returnResult(details, editCheck);
        assertEquals("1.0 z", records(check, 1));
    }

    // J22: reaching the goal ends the round; the second button starts the next one.
    @Test
    public void finishRoundAndStartNext() {
        int id = seedGoal(0, 1, 0, 10, "kg");
        // With 6 kg already recorded, adding 4 reaches the 10 kg target.
        record(id, 1, 6, "");
        MainActivity home = home();
        GoalDetailsActivity details = openGoal(home, 0);

        addNumber(details, R.id.btnLockNum4);
        PopupComplete done = openNext(details, PopupComplete.class);
        assertEquals("1", goal(id, 6));
        // Column 20 (CompleteDate) is filled in when the round ends.
        assertTrue(goal(id, 20).length() > 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnComplete).getVisibility());
        assertEquals(app.getString(R.string.goal_details_complete), text(details, R.id.btnComplete));
        assertEquals(View.GONE, details.findViewById(R.id.btnAdd).getVisibility());

        // PopupComplete's second button starts round 2 with an empty record list.
        click(done, R.id.btnPopupSecond);
        returnResult(details, done);
        assertEquals("2", goal(id, 5));
        assertEquals("2 round", text(details, R.id.btnRepeat));
        assertEquals(0, list(details, R.id.listRecord).getAdapter().getItemCount());
        assertEquals(View.GONE, details.findViewById(R.id.btnComplete).getVisibility());
        back(details, home);
        // A goal that has moved on to a new round stays on the home list.
        assertEquals(1, list(home, R.id.listGoal).getAdapter().getItemCount());
    }

    // J22, J23: a round marked failed and left with the first button drops off the home list.
    @Test
    public void failedRoundLeavesHomeList() {
        int id = seedGoal(0, 1, 0, 10, "kg");
        MainActivity home = home();
        GoalDetailsActivity details = openGoal(home, 0);

        // Marking the round failed from the goal menu ends it (GoalComplete 1) and shows the
        // failed label.
        goalMenu(details, R.id.btnDeleteFailed);
        assertEquals("1", goal(id, 6));
        assertEquals(app.getString(R.string.goal_details_failed), text(details, R.id.btnComplete));
        PopupFailed failed = openNext(details, PopupFailed.class);
        // PopupFailed's first button keeps the goal at round 1 (GoalRepeat stays 1).
        click(failed, R.id.btnPopupFirst);
        returnResult(details, failed);
        assertEquals("1", goal(id, 5));

        click(details, R.id.btnComplete);
        failed = openNext(details, PopupFailed.class);
        back(failed, details);
        back(details, home);
        // With GoalRepeat 1 equal to GoalComplete 1, the goal no longer matches the home list
        // filter that MainActivityTest checks.
        assertEquals(0, list(home, R.id.listGoal).getAdapter().getItemCount());
    }

    // J23: delete the goal, answering no first and then yes.
    @Test
    public void deleteGoal() {
        int id = seedGoal(0, 1, 0, 10, "kg");
        MainActivity home = home();
        GoalDetailsActivity details = openGoal(home, 0);

        // Answering the delete question with the second button (no) leaves GoalState at 1 and
        // keeps the screen open.
        goalMenu(details, R.id.btnDeleteTotal);
        PopupSelection ask = openNext(details, PopupSelection.class);
        click(ask, R.id.btnPopupSecond);
        returnResult(details, ask);
        assertEquals("1", goal(id, 16));
        assertFalse(details.isFinishing());

        goalMenu(details, R.id.btnDeleteTotal);
        ask = openNext(details, PopupSelection.class);
        click(ask, R.id.btnPopupFirst);
        returnResult(details, ask);
        // Answering yes sets GoalState to 9, shows a toast and finishes the details screen.
        assertEquals("9", goal(id, 16));
        assertEquals(app.getString(R.string.goal_menu_delete_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        // Handing the finished details screen's result to home makes the list reload without the
        // deleted goal.
        returnResult(home, details);
        assertEquals(0, list(home, R.id.listGoal).getAdapter().getItemCount());
    }

    // J23: delete this round steps back to the previous, ended round; round 1 cannot be deleted.
    @Test
    public void deleteThisRound() {
        int id = seedGoal(0, 1, 0, 10, "kg");
        // Puts the goal in round 2 with one round counted complete, as the "2 round" label below
        // confirms.
        app.getDatabase().updateGoal(id, -1, 2, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        // Round 1 holds a full 10 of 10 kg; round 2 holds 3 kg.
        record(id, 1, 10, "");
        record(id, 2, 3, "");
        GoalDetailsActivity details = openGoal(home(), 0);
        assertEquals("2 round", text(details, R.id.btnRepeat));

        goalMenu(details, R.id.btnDeleteThis);
        PopupSelection ask = openNext(details, PopupSelection.class);
        // Confirming deletes round 2's records and steps back to round 1, which is still ended
        // (GoalComplete 1).
        click(ask, R.id.btnPopupFirst);
        returnResult(details, ask);
        assertEquals("1", goal(id, 5));
        assertEquals("1", goal(id, 6));
        assertEquals("", records(id, 2));
        assertEquals("10.0 ", records(id, 1));
        assertEquals("1 round", text(details, R.id.btnRepeat));

        // At round 1 the same menu item only shows a toast and leaves the round number unchanged.
        goalMenu(details, R.id.btnDeleteThis);
        assertEquals(app.getString(R.string.goal_menu_delete_this_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("1", goal(id, 5));
    }

    // J23: clear this round removes its records and reopens a failed round, which stays on the home list.
    @Test
    public void clearThisRound() {
        int id = seedGoal(0, 1, 0, 10, "kg");
        // 3 + 4 = 7 kg is recorded, then the round is marked failed.
        record(id, 1, 3, "");
        record(id, 1, 4, "");
        MainActivity home = home();
        GoalDetailsActivity details = openGoal(home, 0);
        goalMenu(details, R.id.btnDeleteFailed);
        back(openNext(details, PopupFailed.class), details);
        assertEquals("1", goal(id, 6));

        // Restarting the round removes its records, resets the rate to 0%, reopens it
        // (GoalComplete 0) and keeps round 1.
        goalMenu(details, R.id.btnRestartThis);
        assertEquals("", records(id, 1));
        assertEquals(0, list(details, R.id.listRecord).getAdapter().getItemCount());
        assertEquals("0.00 %", text(details, R.id.textCompleteRate));
        assertEquals("0", goal(id, 6));
        assertEquals("1", goal(id, 5));
        back(details, home);
        // With GoalComplete 0 and GoalRepeat 1 the goal meets the home filter again.
        assertEquals(1, list(home, R.id.listGoal).getAdapter().getItemCount());
    }

    // A record's sign follows the goal's direction (Indecr): down goals start at minus and count down.
    @Test
    public void recordSignFollowsDirection() {
        // Count goal going down (indecr 0) from 3 to 0: its cell starts at 3, and a tick stores
        // -1.
        int count = seedGoal(1, 0, 3, 0, "times");
        // Number goal going down from 70 to 60; its add popup and pad open with a minus sign.
        seedGoal(0, 0, 70, 60, "kg");
        seedGoal(3, 0, 5, 0, "h");
        MainActivity home = home();

        // Home rows follow GoalOrder, which seedGoal takes from getNextGoalOrder, so row 0 is the
        // first seeded goal.
        GoalDetailsActivity details = openGoal(home, 0);
        RecyclerView cells = list(details, R.id.listCheck);
        assertEquals("3", ((Button) row(cells, 0).findViewById(R.id.btnCheck)).getText().toString());
        tickCell(details, 0);
        confirm(details, PopupAddCount.class);
        assertEquals("2times", text(details, R.id.textProgressNum));
        assertEquals(app.getString(R.string.home_goal_remain), text(details, R.id.textGoalCount));
        tickCell(details, 0);
        confirm(details, PopupAddCancel.class);
        // On a down goal the tick is stored as -1 and its undo as +1, the reverse of an up goal.
        assertEquals("-1.0 , 1.0 ", records(count, 1));
        back(details, home);

        details = openGoal(home, 1);
        click(details, R.id.btnAdd);
        PopupAddNum num = openNext(details, PopupAddNum.class);
        assertEquals("-", text(num, R.id.btnIndecr));
        click(num, R.id.btnNum);
        PopupNumberPadFloat pad = openNext(num, PopupNumberPadFloat.class);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.textMinus).getVisibility());
        back(pad, num);
        back(num, details);
        back(details, home);

        details = openGoal(home, 2);
        click(details, R.id.btnAdd);
        assertEquals("-", text(openNext(details, PopupAddTime.class), R.id.btnIndecr));
    }

    // Completion per kind: down numbers, hour-unit time, count up and down; a move away from the goal counts 0.
    @Test
    public void completionPerKind() {
        // Number goal from 70 down to 60; time goal of 1 hour; count goals of 1 going up and from
        // 1 going down.
        int down = seedGoal(0, 0, 70, 60, "kg");
        int time = seedGoal(3, 1, 0, 1, "h");
        int up = seedGoal(1, 1, 0, 1, "times");
        int countDown = seedGoal(1, 0, 1, 0, "times");
        MainActivity home = home();

        GoalDetailsActivity details = openGoal(home, 0);
        click(details, R.id.btnAdd);
        PopupAddNum num = openNext(details, PopupAddNum.class);
        // Flipping the sign to + makes the 5 move away from the target, so the rate stays 0% and
        // the round stays open.
        click(num, R.id.btnIndecr);
        click(num, R.id.btnNum);
        PopupNumberPadFloat pad = openNext(num, PopupNumberPadFloat.class);
        press(pad, R.id.btnLockNum5, R.id.btnConfirm);
        returnResult(num, pad);
        click(num, R.id.btnConfirm);
        returnResult(details, num);
        assertEquals("0.00 %", text(details, R.id.textCompleteRate));
        assertEquals("0", goal(down, 6));
        // The next entry uses the default minus sign: 70 + 5 - 15 = 60 reaches the target.
        addNumber(details, R.id.btnLockNum1, R.id.btnLockNum5);
        assertEquals("5.0 , -15.0 ", records(down, 1));
        assertDone(details, down);
        back(details, home);

        // The finished goal has left the home list, so row 0 is now the time goal.
        details = openGoal(home, 0);
        click(details, R.id.btnAdd);
        PopupAddTime add = openNext(details, PopupAddTime.class);
        click(add, R.id.btnMin);
        PopupNumberPad minutes = openNext(add, PopupNumberPad.class);
        // 59 minutes is one short of the 1 hour target, so the round stays open.
        press(minutes, R.id.btnLockNum5, R.id.btnLockNum9, R.id.btnConfirm);
        returnResult(add, minutes);
        click(add, R.id.btnConfirm);
        returnResult(details, add);
        assertEquals("0", goal(time, 6));
        click(details, R.id.btnAdd);
        add = openNext(details, PopupAddTime.class);
        click(add, R.id.btnMin);
        minutes = openNext(add, PopupNumberPad.class);
        press(minutes, R.id.btnLockNum1, R.id.btnConfirm);
        returnResult(add, minutes);
        click(add, R.id.btnConfirm);
        returnResult(details, add);
        // Adding one more minute gives 60 minutes, which is shown as 1 h with no minute part.
        assertEquals("+ 1h ", text(details, R.id.textProgressNum));
        assertDone(details, time);
        back(details, home);

        // Each count goal completes after one tick (0 to 1 going up, 1 to 0 going down) and then
        // leaves the list, so row 0 moves on to the next goal each time.
        for (int goal : new int[]{up, countDown}) {
            details = openGoal(home, 0);
            tickCell(details, 0);
            confirm(details, PopupAddCount.class);
            assertDone(details, goal);
            back(details, home);
        }
    }

    // ----- helpers -----

    private MainActivity home() {
        grantAllPermissions();
        // Stamping today as the last access date before the activity is built keeps start-up from
        // treating this launch as the first one of the day.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posts so the goal list is filled before rows are read.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * -1 means no category exists yet; the first seedGoal creates "Health" and every later call
     * reuses it.
     */
    private int category = -1;

    private int seedGoal(int type, int indecr, float start, float goal, String unit) {
        if (category < 0) category = (int) app.getDatabase().createCategory("Health", 0, 0, "2024-01-01 00:00:00");
        // The next free order number is both the new goal's GoalOrder and part of its title.
        int order = app.getDatabase().getNextGoalOrder();
        return (int) app.getDatabase().createGoal(category, "Goal " + order, "", type, indecr, start, goal, "*", unit,
                "2000-01-01", "", 0, "", order, "2024-01-01 00:00:00");
    }

    /**
     * Counter that gives each seeded record a different minute in its timestamp.
     */
    private int seeded;

    private void record(int goal, int round, float progress, String memo) {
        // The first record gets minute 0, the second minute 1, and so on, all on a fixed day, so
        // records list in the order they were seeded.
        app.getDatabase().createComplete(goal, round, progress, memo, "2024-01-01 10:0" + seeded++ + ":00");
    }

    /** Column of the goal's row, as text (GoalRepeat 5, GoalComplete 6, GoalState 16, CompleteDate 20). */
    private String goal(int id, int column) {
        // The cursor is moved to its first row without checking the result, so the goal id must
        // exist.
        Cursor c = app.getDatabase().fetchGoal(id);
        c.moveToFirst();
        String value = c.getString(column);
        c.close();
        // A null column is returned as an empty string so the asserts can compare plain strings.
        return value == null ? "" : value;
    }

    /** The round's records as "progress memo", in list order. */
    private String records(int goal, int round) {
        Cursor c = app.getDatabase().fetchAllComplete(goal, round);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(s.length() > 0 ? ", " : "").append(c.getFloat(3)).append(' ').append(c.getString(4));
        c.close();
        return s.toString();
    }

    /** Confirms the popup the screen opened last and hands its result back. */
    private <T extends Activity> T confirm(Activity from, Class<T> popup) {
        T screen = openNext(from, popup);
        click(screen, R.id.btnConfirm);
        returnResult(from, screen);
        return screen;
    }

    private static void tickCell(GoalDetailsActivity details, int cell) {
        // Clicks the btnCheck button inside the cell, not the cell itself.
        row(list(details, R.id.listCheck), cell).findViewById(R.id.btnCheck).performClick();
    }

    private GoalDetailsActivity openGoal(MainActivity home, int row) {
        row(list(home, R.id.listGoal), row).performClick();
        return openNext(home, GoalDetailsActivity.class);
    }

    private <T extends Activity> T editRecord(GoalDetailsActivity details, int row, Class<T> popup) {
        // Editing goes through the record's PopupAddMenu; its result makes the details screen open
        // the edit popup of the record's kind.
        row(list(details, R.id.listRecord), row).performClick();
        PopupAddMenu menu = openNext(details, PopupAddMenu.class);
        click(menu, R.id.btnEdit);
        returnResult(details, menu);
        T edit = openNext(details, popup);
        // Checks that the edit popup was opened in modify mode, not as a new record.
        assertTrue(edit.getIntent().getBooleanExtra("ModifyRecord", false));
        return edit;
    }

    private void goalMenu(GoalDetailsActivity details, int button) {
        click(details, R.id.btnMenu);
        PopupGoalMenu menu = openNext(details, PopupGoalMenu.class);
        click(menu, button);
        returnResult(details, menu);
    }

    /**
     * Callers pass only the digit keys, because this helper presses the pad's confirm key itself.
     */
    private void addNumber(GoalDetailsActivity details, int... keys) {
        click(details, R.id.btnAdd);
        PopupAddNum add = openNext(details, PopupAddNum.class);
        click(add, R.id.btnNum);
        PopupNumberPadFloat pad = openNext(add, PopupNumberPadFloat.class);
        press(pad, keys);
        click(pad, R.id.btnConfirm);
        returnResult(add, pad);
        click(add, R.id.btnConfirm);
        returnResult(details, add);
    }

    /** PopupComplete shows and the round is ended; leaving it by back keeps the round ended. */
    private void assertDone(GoalDetailsActivity details, int goal) {
        // The complete popup is closed with back and its result handed on before the round's state
        // is read.
        back(openNext(details, PopupComplete.class), details);
        assertEquals("1", goal(goal, 6));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnComplete).getVisibility());
    }

    private void back(Activity screen, Activity opener) {
        back(screen);
        returnResult(opener, screen);
    }

    static void back(Activity screen) {
        // Sends only the key-down event for back, which is what the screens' onKeyDown handles.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so any popup it starts can be found next.
        ShadowLooper.idleMainLooper();
    }

    static void press(Activity pad, int... keys) {
        for (int key : keys) click(pad, key);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** The item view at the position, after laying the list out tall enough to hold every row. */
    static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int dayCell(RecyclerView days, String day) {
        // Scans the calendar cells in order and returns the first one whose day text matches.
        GoalCalendarAdapter adapter = (GoalCalendarAdapter) days.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DayData d = adapter.getItem(i);
            if (day.equals(d.day)) return i;
        }
        // Fails the test, naming the day, when the month has no such cell.
        throw new AssertionError("no day " + day);
    }
}
