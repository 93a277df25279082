/*
 * Robolectric tests for the finished-goal history, reached from the home screen. Helpers put
 * categories and goals into the app database, then walk from MainActivity through the main menu
 * popup into DoneActivity, a goal's DoneDetailActivity and a past round's NoActionDetailActivity.
 * Each screen is opened with openNext, and each popup's answer is handed back with returnResult in
 * that order, before the screen that opened it is checked. The db and main fields are shared state
 * filled by categories() and openDone(), so categories() runs first in every test. goalRow reads
 * the goal that DataManager.goalData names, so it is only called once a detail screen is open.
 */
package com.pelrivik.lifeplan.view.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupDoneMenu;
import com.pelrivik.lifeplan.view.popup.PopupMainMenu;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Done history: DoneActivity, DoneDetailActivity, NoActionDetailActivity and the done menu. */
public class DoneActivityTest extends AppTestBase {

    /**
     * Set by categories(); goal() and goalRow() both use it, so neither may run before
     * categories().
     */
    DBManager db;
    /**
     * Set by openDone(); j26 reads its goal list again after the results travel back from the done
     * screens.
     */
    MainActivity main;
    /**
     * Category ids from createCategory, cast from long; DoneActivity opens on Work, the one
     * created first.
     */
    int work, home;

    private void categories() {
        db = app.getDatabase();
        work = (int) db.createCategory("Work", 0, 1, "2026-01-01 08:00:00");
        home = (int) db.createCategory("Home", 0, 2, "2026-01-01 08:00:00");
    }

    /** A goal in round {@code repeat} with {@code complete} rounds ended, unit "kg". */
    private int goal(int cat, String title, int type, float start, float target, int repeat, int complete, String doneAt) {
        // The fifth argument is 1 when the target lies above the start and 0 otherwise. For
        // example, "Run" 0 → 10 gives 1, "Lose weight" 70 → 65 gives 0, and a 0 → 0 or 5 → 5 goal
        // gives 0.
        int id = (int) db.createGoal(cat, title, "", type, target > start ? 1 : 0, start, target, "*", "kg",
                "2026-01-01", "", 0, "", db.getNextGoalOrder(), "2026-01-01 08:00:00");
        // Only repeat, complete and doneAt carry values here. A goal whose doneAt is null, like
        // "Swim" in j24, stays off the done list.
        db.updateGoal(id, -1, repeat, complete, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, doneAt);
        return id;
    }

    /** Home -> btnSubMenu -> PopupMainMenu -> btnDone -> DoneActivity (1010). */
    private DoneActivity openDone() {
        grantAllPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSubMenu).performClick();
        PopupMainMenu menu = openNext(main, PopupMainMenu.class);
        menu.findViewById(R.id.btnDone).performClick();
        // The menu's answer must reach main before DoneActivity appears among main's started
        // activities.
        returnResult(main, menu);
        return openNext(main, DoneActivity.class);
    }

    /**
     * In these tests rows come newest doneAt first: "Read" (03-05) comes before "Run" (03-01), and
     * "Walk days" (03-02), "Keep" (03-01) and "Study" (02-20) take positions 0, 1 and 2.
     */
    private DoneDetailActivity openDetail(DoneActivity done, int position) {
        row(done.listGoal, position).performClick();
        return openNext(done, DoneDetailActivity.class);
    }

    /** Picks {@code button} in the done menu and hands the answer back. */
    private void menu(DoneDetailActivity detail, int button) {
        detail.btnMenu.performClick();
        PopupDoneMenu menu = openNext(detail, PopupDoneMenu.class);
        menu.findViewById(button).performClick();
        returnResult(detail, menu);
    }

    /**
     * The first button of PopupSelection is the yes answer the delete actions wait for.
     */
    private void confirm(Activity from) {
        PopupSelection selection = openNext(from, PopupSelection.class);
        selection.findViewById(R.id.btnPopupFirst).performClick();
        returnResult(from, selection);
    }

    /**
     * A RecyclerView under Robolectric has bound no rows until it is measured and laid out. A
     * fixed 1080×5000 pass binds enough rows that findViewHolderForAdapterPosition returns a
     * holder for the positions these tests use.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Column 5 matches the repeat value and column 6 the complete value that goal() passes to
     * updateGoal. Column 16 is expected to become 9 after the whole goal is deleted.
     */
    private int[] goalRow() {
        android.database.Cursor c = db.fetchGoal(DataManager.goalData.goal_id);
        c.moveToFirst();
        int[] row = {c.getInt(5), c.getInt(6), c.getInt(16)};
        c.close();
        return row;
    }

    // J24: the list follows the category chosen on the screen; "total" lists every category.
    @Test
    public void j24_doneListShowsFinishedGoalsOfTheChosenCategory() {
        categories();
        goal(work, "Run", 0, 0, 10, 2, 1, "2026-03-01 10:00:00");
        goal(home, "Read", 1, 0, 5, 1, 1, "2026-03-05 10:00:00");
        goal(work, "Swim", 0, 0, 10, 1, 0, null);

        DoneActivity done = openDone();
        assertEquals("Work", done.textGoal.getText().toString());
        assertEquals(1, done.goalListAdapter.getItemCount());
        assertEquals("Run", text(row(done.listGoal, 0), R.id.textTitle));
        // The label counts finished rounds (complete = 1), not the current round 2.
        assertEquals("1 round(s) done", text(row(done.listGoal, 0), R.id.textRepeat));

        done.textGoal.performClick();
        PopupCategorySelect select = openNext(done, PopupCategorySelect.class);
        // Row 0 of the category picker here is the "All" entry.
        row((RecyclerView) select.findViewById(R.id.listEdit), 0).performClick();
        select.findViewById(R.id.btnCategorySelect).performClick();
        returnResult(done, select);

        assertEquals("All", done.textGoal.getText().toString());
        assertEquals(2, done.goalListAdapter.getItemCount());
        assertEquals("Read", text(row(done.listGoal, 0), R.id.textTitle));
        assertEquals("Run", text(row(done.listGoal, 1), R.id.textTitle));
        // The guide text is hidden whenever the list has rows.
        assertEquals(View.GONE, done.textGuide.getVisibility());

        DoneDetailActivity detail = openDetail(done, 1);
        assertEquals("Run", detail.textTitle.getText().toString());
    }

    // J25: one row per round with its progress, dates and state; a round opens read-only.
    @Test
    public void j25_detailListsRoundsAndOpensAPastRoundReadOnly() {
        categories();
        // A decrease goal of 5 kg (70 → 65), now in round 3 with two rounds ended. The records
        // below add to -4 - 2 - 3 = -9, which shows as "- 9kg".
        int id = goal(work, "Lose weight", 0, 70, 65, 3, 2, "2026-02-10 10:00:00");
        db.createComplete(id, 1, -4, "", "2026-01-02 09:00:00");
        db.createComplete(id, 1, -2, "", "2026-01-05 09:00:00");
        db.createComplete(id, 2, -3, "", "2026-02-01 09:00:00");

        DoneDetailActivity detail = openDetail(openDone(), 0);
        // While a round is in progress the button that starts the next one is hidden.
        assertEquals("3 round in progress", detail.btnRepeat.getText().toString());
        assertEquals(View.GONE, detail.btnComplete.getVisibility());
        assertEquals("- 9kg", detail.textProgress.getText().toString());

        View round1 = row(detail.listDetail, 0);
        assertEquals("1 round", text(round1, R.id.textRepeat));
        // Round 1 sums -4 + -2 = -6, a drop of 6 that meets the drop of 5, so it is Reached.
        assertEquals("- 6kg", text(round1, R.id.textRecord));
        assertEquals("2026-01-02 ~ 2026-01-05", text(round1, R.id.textDate));
        assertEquals("Reached", text(round1, R.id.textState));
        View round2 = row(detail.listDetail, 1);
        // A round with a single record shows the same day at both ends of its range.
        assertEquals("2026-02-01 ~ 2026-02-01", text(round2, R.id.textDate));
        // -3 falls short of the drop of 5.
        assertEquals("Failed", text(round2, R.id.textState));
        View round3 = row(detail.listDetail, 2);
        assertEquals("In progress", text(round3, R.id.textState));
        // The running round has no records, so its date range is hidden.
        assertEquals(View.GONE, round3.findViewById(R.id.textDate).getVisibility());

        round1.performClick();
        NoActionDetailActivity past = openNext(detail, NoActionDetailActivity.class);
        assertEquals(1, DataManager.selected_repeat);
        assertEquals("1round", past.btnRepeat.getText().toString());
        assertEquals("- 6kg", past.textProgressNum.getText().toString());
        assertEquals(2, past.completeListAdapter.getItemCount());
        assertEquals(View.GONE, past.btnAdd.getVisibility());
        assertEquals(View.GONE, past.btnComplete.getVisibility());
        // INVISIBLE rather than GONE, so the menu button still takes its space.
        assertEquals(View.INVISIBLE, past.btnMenu.getVisibility());
    }

    // DoneDetail round states: a calendar goal's ended round is reached; with a zero target one unit is enough.
    @Test
    public void roundStateByTypeAndZeroTarget() {
        categories();
        // A calendar goal with no records at all still counts its ended round as Reached.
        goal(work, "Walk days", 2, 0, 0, 1, 1, "2026-03-02 10:00:00");
        int id = goal(work, "Keep", 0, 5, 5, 2, 2, "2026-03-01 10:00:00");
        db.createComplete(id, 1, 0.5f, "", "2026-01-02 09:00:00");
        db.createComplete(id, 2, 1, "", "2026-02-02 09:00:00");
        // A time goal in hours keeps its records in minutes: 90 minutes of 20 hours is not reached.
        int hours = goal(work, "Study", 3, 0, 20, 1, 1, "2026-02-20 10:00:00");
        // The twelfth argument changes the unit from "kg" to "h".
        db.updateGoal(hours, -1, -1, -1, null, null, -1, -1, -1, -1, null, "h", null, null, -1, null, -1, null, null);
        db.createComplete(hours, 1, 90, "", "2026-01-02 09:00:00");

        DoneActivity done = openDone();
        assertEquals("Failed", text(row(openDetail(done, 2).listDetail, 0), R.id.textState));
        assertEquals("Reached", text(row(openDetail(done, 0).listDetail, 0), R.id.textState));
        DoneDetailActivity keep = openDetail(done, 1);
        // 0.5 falls short of the one unit needed at a zero target.
        assertEquals("Failed", text(row(keep.listDetail, 0), R.id.textState));
        assertEquals("Reached", text(row(keep.listDetail, 1), R.id.textState));
        // The detail header has no space before "round(s)", unlike the list row's "1 round(s)
        // done".
        assertEquals("2round(s) done", keep.btnRepeat.getText().toString());
    }

    // J26: starting the next round puts the goal back on the home list.
    @Test
    public void j26_restartPutsTheGoalBackOnHome() {
        categories();
        goal(work, "Run", 0, 0, 10, 1, 1, "2026-03-01 10:00:00");
        DoneActivity done = openDone();
        // The only goal is finished, so the home list is empty.
        assertEquals(0, main.goalListAdapter.getItemCount());

        DoneDetailActivity detail = openDetail(done, 0);
        assertEquals(View.VISIBLE, detail.btnComplete.getVisibility());
        // Starting the next round raises the round to 2, while finished rounds stay at 1.
        detail.btnComplete.performClick();
        assertEquals("2 round in progress", detail.btnRepeat.getText().toString());
        assertEquals(View.GONE, detail.btnComplete.getVisibility());
        assertEquals("In progress", text(row(detail.listDetail, 1), R.id.textState));
        assertEquals(2, goalRow()[0]);
        assertEquals(1, goalRow()[1]);

        // Each screen goes back and returns its result to the one below it; only after both steps
        // does main show the goal again.
        back(detail);
        returnResult(done, detail);
        back(done);
        returnResult(main, done);
        assertEquals(1, main.goalListAdapter.getItemCount());
        assertEquals("Run", main.goalListAdapter.getItem(0).title);
    }

    // J27: finish the round, delete it, clear the round before it.
    @Test
    public void j27_doneMenuChangesTheRounds() {
        categories();
        // Round 3 of a 10-unit increase goal. The records give round 1 10 (Reached), round 2 4 and
        // round 3 3.
        int id = goal(work, "Run", 0, 0, 10, 3, 2, "2026-03-01 10:00:00");
        db.createComplete(id, 1, 10, "", "2026-01-02 09:00:00");
        db.createComplete(id, 2, 4, "", "2026-02-02 09:00:00");
        db.createComplete(id, 3, 3, "", "2026-03-02 09:00:00");
        DoneDetailActivity detail = openDetail(openDone(), 0);

        // This ends the running round: finished rounds go 2 → 3, and round 3 ends Failed because 3
        // < 10.
        menu(detail, R.id.btnDeleteFailed);
        assertEquals(3, goalRow()[1]);
        assertEquals("3round(s) done", detail.btnRepeat.getText().toString());
        assertEquals(View.VISIBLE, detail.btnComplete.getVisibility());
        assertEquals("Failed", text(row(detail.listDetail, 2), R.id.textState));

        // After the yes answer, round 3 and its records go: round and finished count both drop to
        // 2, and round 3's progress reads 0.
        menu(detail, R.id.btnDeleteThis);
        confirm(detail);
        assertEquals(2, goalRow()[0]);
        assertEquals(2, goalRow()[1]);
        assertEquals(0f, db.getProgressForGoal(id, 3), 0f);
        assertEquals(2, detail.doneDetailListAdapter.getItemCount());
        assertEquals("2round(s) done", detail.btnRepeat.getText().toString());
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());

        // No confirmation here. Round 2's records are cleared and it runs again (finished count
        // 1), while round 1 keeps its 10.
        menu(detail, R.id.btnRestartThis);
        assertEquals(1, goalRow()[1]);
        assertEquals(0f, db.getProgressForGoal(id, 2), 0f);
        assertEquals(10f, db.getProgressForGoal(id, 1), 0f);
        assertEquals("In progress", text(row(detail.listDetail, 1), R.id.textState));
    }

    // J27: edit goes on to GoalAddActivity from the done list; delete takes the goal off it; round 1 stays.
    @Test
    public void j27_doneMenuEditAndDeleteLeaveTheDetail() {
        categories();
        goal(work, "Run", 0, 0, 10, 1, 1, "2026-03-01 10:00:00");
        DoneActivity done = openDone();

        DoneDetailActivity detail = openDetail(done, 0);
        // With only round 1, the delete is refused by a toast and no confirmation opens.
        menu(detail, R.id.btnDeleteThis);
        assertEquals("The first round cannot be deleted.", ShadowToast.getTextOfLatestToast());
        // Edit closes the detail screen; its result makes DoneActivity open the add screen on the
        // goal.
        menu(detail, R.id.btnEdit);
        assertTrue(detail.isFinishing());
        returnResult(done, detail);
        GoalAddActivity add = openNext(done, GoalAddActivity.class);
        assertEquals("Run", text(add.getWindow().getDecorView(), R.id.editGoal));

        detail = openDetail(done, 0);
        menu(detail, R.id.btnDeleteTotal);
        confirm(detail);
        // After deleting the whole goal, column 16 holds 9 and the goal no longer appears on the
        // done list.
        assertEquals(9, goalRow()[2]);
        assertTrue(detail.isFinishing());
        returnResult(done, detail);
        assertEquals(0, done.goalListAdapter.getItemCount());
        assertEquals(View.VISIBLE, done.textGuide.getVisibility());
    }

    // A past round, read-only: a count-down goal's done boxes, and a calendar goal's end day still open.
    @Test
    public void pastRoundMarksDoneBoxesAndTheEndDay() {
        categories();
        // A count goal going down from 3 to 0, in round 2; round 1 holds two records of -1 each.
        int count = goal(work, "Stretch", 1, 3, 0, 2, 1, "2026-03-05 10:00:00");
        db.createComplete(count, 1, -1, "", "2026-01-02 09:00:00");
        db.createComplete(count, 1, -1, "", "2026-01-03 09:00:00");
        Calendar today = Calendar.getInstance();
        // Walk is created directly so that its end date is today; that end day is the cell checked
        // at the bottom.
        int walk = (int) db.createGoal(work, "Walk", "", 2, 1, 0, 0, "*", "", "2026-01-01",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today.getTime()), 0, "", db.getNextGoalOrder(), "2026-01-01 08:00:00");
        db.updateGoal(walk, -1, 2, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, "2026-03-01 10:00:00");
        DoneActivity done = openDone();

        DoneDetailActivity detail = openDetail(done, 0);
        row(detail.listDetail, 0).performClick();
        NoActionDetailActivity past = openNext(detail, NoActionDetailActivity.class);
        // The two records of round 1 mark the first two boxes 1; the third, undone, is 2.
        assertEquals(1, past.checkListAdapter.getItem(0).check_state);
        assertEquals(1, past.checkListAdapter.getItem(1).check_state);
        assertEquals(2, past.checkListAdapter.getItem(2).check_state);

        detail = openDetail(done, 1);
        row(detail.listDetail, 0).performClick();
        past = openNext(detail, NoActionDetailActivity.class);
        // The cell index is the leading days from the previous month plus today's day minus one.
        // For example, with 3 leading days and today the 10th, the index is 3 + 10 - 1 = 12.
        assertEquals(4, past.calendarAdapter.getItem(past.baseCalendar.prevMonthTailOffset + today.get(Calendar.DATE) - 1).state);
    }

    /**
     * Only a key-down event is sent; the activity's onKeyDown handles back.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
