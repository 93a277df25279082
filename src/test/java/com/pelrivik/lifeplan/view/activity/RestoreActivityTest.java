/*
 * Robolectric tests of the restore screen, which lists deleted goals so they can be brought back
 * or purged. Before each test, seed builds a database with two deleted goals in a live category
 * and one goal hidden by deleting its category. openRestore then goes from the home screen through
 * the side menu to RestoreActivity and stores the home activity in main. The tests check the list,
 * one restore, and a purge confirmed through a selection popup.
 */
package com.pelrivik.lifeplan.view.activity;

import android.app.Activity;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.view.popup.PopupSelection;
import com.pelrivik.lifeplan.view.popup.PopupSideMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.row;
import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.text;
import static org.junit.Assert.assertEquals;

/** RestoreActivity: deleted goals brought back or purged. */
public class RestoreActivityTest extends AppTestBase {

    DBManager db;
    MainActivity main;
    int run, swim, paint;

    // Work: "Run" and "Swim" (2 rounds of records) deleted. Old: "Paint", gone with its category.
    @Before
    public void seed() {
        db = app.getDatabase();
        int work = (int) db.createCategory("Work", 0, 1, "2026-01-01 08:00:00");
        int old = (int) db.createCategory("Old", 0, 2, "2026-01-01 08:00:00");
        run = goal(work, "Run");
        swim = goal(work, "Swim");
        paint = goal(old, "Paint");
        // Sets Swim up for the two rounds of records created below, which the purge test later
        // counts per round.
        db.updateGoal(swim, -1, 2, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        db.createComplete(swim, 1, 4, "", "2026-01-02 09:00:00");
        db.createComplete(swim, 2, 1, "", "2026-01-03 09:00:00");
        db.createComplete(paint, 1, 2, "", "2026-01-02 09:00:00");
        // Swim is deleted later than Run and is expected as row 0 of the restore list, so the list
        // shows the newest deletion first.
        db.deleteGoal(run, "2026-02-01 10:00:00");
        db.deleteGoal(swim, "2026-02-02 10:00:00");
        // Deleting the category hides Paint, so the restore list offers only two goals and the
        // purge leaves Paint and its record alone.
        db.deleteCategory(old);
    }

    private int goal(int cat, String title) {
        // getNextGoalOrder puts each new goal after the existing ones, and the long id is narrowed
        // to int for the DBManager calls.
        return (int) db.createGoal(cat, title, "", 0, 1, 0, 10, "*", "km", "2026-01-01", "", 0, "", db.getNextGoalOrder(), "2026-01-01 08:00:00");
    }

    /** Home -> btnMenu -> PopupSideMenu -> layoutRestore (result 1) -> RestoreActivity (1013). */
    private RestoreActivity openRestore() {
        grantAllPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMenu).performClick();
        PopupSideMenu side = openNext(main, PopupSideMenu.class);
        side.findViewById(R.id.layoutRestore).performClick();
        // Advances the main looper one second so work posted by the click runs before the popup's
        // result is handed back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Sends the side menu's result to main, which then starts RestoreActivity.
        returnResult(main, side);
        return openNext(main, RestoreActivity.class);
    }

    private int rows(int goalId) {
        // Counts only, and the cursor is closed so it is not left open between assertions.
        Cursor c = db.fetchGoal(goalId);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int records(int goalId, int round) {
        Cursor c = db.fetchAllComplete(goalId, round);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Finds the PopupSelection started by from, clicks the given button and gives its result back
     * to from.
     */
    private void answer(Activity from, int button) {
        PopupSelection selection = openNext(from, PopupSelection.class);
        selection.findViewById(button).performClick();
        returnResult(from, selection);
    }

    // J38: a restored goal is back on the home list; goals of deleted categories are not offered.
    @Test
    public void j38_restoreBringsTheGoalBackHome() {
        RestoreActivity restore = openRestore();
        // Home shows nothing, because both Work goals are deleted and Paint's category is gone.
        assertEquals(0, main.goalListAdapter.getItemCount());
        assertEquals(2, restore.restoreListAdapter.getItemCount());
        assertEquals("Swim", text(row(restore.listMemo, 0), R.id.textContents));
        assertEquals("Work", text(row(restore.listMemo, 0), R.id.textCategory));
        assertEquals("Run", text(row(restore.listMemo, 1), R.id.textContents));

        // Row 1 is Run, so only Run goes back to the home list.
        row(restore.listMemo, 1).findViewById(R.id.btnRestore).performClick();
        assertEquals("Goal restored.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, restore.restoreListAdapter.getItemCount());
        assertEquals("Swim", restore.restoreListAdapter.getItem(0).title);

        // Back closes the screen, and returning its result makes main reload the home list, which
        // now holds Run.
        restore.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(main, restore);
        assertEquals(1, main.goalListAdapter.getItemCount());
        assertEquals("Run", main.goalListAdapter.getItem(0).title);
    }

    // J39: closing the question keeps everything; OK purges the listed goals with their records.
    @Test
    public void j39_purgeRemovesListedGoalsAndTheirRecords() {
        RestoreActivity restore = openRestore();
        restore.btnDelete.performClick();
        // The second button closes the question, and the asserts that follow show that nothing was
        // purged.
        answer(restore, R.id.btnPopupSecond);
        assertEquals(2, restore.restoreListAdapter.getItemCount());
        assertEquals(1, rows(swim));

        restore.btnDelete.performClick();
        answer(restore, R.id.btnPopupFirst);
        assertEquals(0, restore.restoreListAdapter.getItemCount());
        // The guide text appears once the list is empty.
        assertEquals(View.VISIBLE, restore.textGuide.getVisibility());
        assertEquals(0, rows(run));
        assertEquals(0, rows(swim));
        assertEquals(0, records(swim, 1));
        assertEquals(0, records(swim, 2));
        // Hidden with its deleted category, so not purged.
        assertEquals(1, rows(paint));
        assertEquals(1, records(paint, 1));
    }
}
