/*
 * Robolectric tests that drive the category chooser and the category editor against a real app
 * database, checking list rows, check marks, toasts, stored category order and state, and the
 * "selected_category" preference the home screen shows. Helpers seed categories and goals through
 * DBManager, open the chooser from MainActivity's goal title, and read order and goal columns back
 * through cursors. A drag is simulated by calling the ItemTouchHelper callback directly. Each step
 * hands a finished screen's result to the screen that opened it with returnResult, and only then
 * checks that parent.
 */
package com.pelrivik.lifeplan.view.popup;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.row;
import static com.pelrivik.lifeplan.view.activity.DoneActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PopupCategorySelect and PopupCategoryEdit: pick, add, rename, reorder and delete categories. */
public class CategoryTest extends AppTestBase {

    /**
     * Assigned by seed or at the top of a test; category, goal and goalColumn read it, so it must
     * be set before they run.
     */
    DBManager db;
    /**
     * Set only by openSelect, so homeTitle and homeGoals work only in tests that open the chooser
     * from home.
     */
    MainActivity main;
    /**
     * Ids returned by seed. The delete and order tests compare database rows and preferences
     * against them.
     */
    int work, home, gym, run, walk, read;

    /** Work ("Run", "Walk"), Home ("Read"), Gym ("Lift"), in that order. */
    private void seed() {
        db = app.getDatabase();
        // Category orders start at 1 here. After an edit confirms, they are rewritten from 0 (see
        // categoryOrderAfterEdit).
        work = category("Work", 1);
        home = category("Home", 2);
        gym = category("Gym", 3);
        run = goal(work, "Run");
        read = goal(home, "Read");
        // Lift is created between Read and Walk, so Work's two goals are not consecutive in
        // creation order.
        goal(gym, "Lift");
        walk = goal(work, "Walk");
    }

    private int category(String name, int order) {
        // createCategory returns a long; the cast lets the id be compared with the int category_id
        // the adapters hold.
        return (int) db.createCategory(name, 0, order, "2026-01-01 08:00:00");
    }

    private int goal(int cat, String title) {
        // getNextGoalOrder is evaluated on each call, so each seeded goal takes the next goal
        // order after the previous one.
        return (int) db.createGoal(cat, title, "", 0, 1, 0, 10, "*", "km", "2026-01-01", "", 0, "",
                db.getNextGoalOrder(), "2026-01-01 08:00:00");
    }

    /** Home screen, then its textGoal -> PopupCategorySelect (1051). */
    private PopupCategorySelect openSelect() {
        // PermissionFlowTest shows that with every permission granted the start opens nothing.
        // That leaves the chooser as the next screen openNext finds.
        grantAllPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textGoal).performClick();
        return openNext(main, PopupCategorySelect.class);
    }

    private String homeTitle() {
        return ((TextView) main.findViewById(R.id.textGoal)).getText().toString();
    }

    private int homeGoals() {
        return ((RecyclerView) main.findViewById(R.id.listGoal)).getAdapter().getItemCount();
    }

    private int order(int category) {
        // Scans every category row, matching column 0 against the id and taking column 3 as its
        // order. An id with no row gives -1.
        Cursor c = app.getDatabase().fetchAllCategory();
        int order = -1;
        while (c.moveToNext()) {
            if (c.getInt(0) == category) order = c.getInt(3);
        }
        c.close();
        return order;
    }

    /** Column of the goal row as fetchGoal reads it (16 GoalState, 19 DeleteDate). */
    private String goalColumn(int goal, int column) {
        // fetchGoal is read from its first row, and the column index follows fetchGoal's own
        // column layout.
        Cursor c = db.fetchGoal(goal);
        c.moveToFirst();
        String value = c.getString(column);
        c.close();
        return value;
    }

    /** Drags row {@code from} onto row {@code to} through the screen's ItemTouchHelper callback. */
    private static void drag(PopupCategoryEdit edit, int from, int to) throws Exception {
        // mCallback is private in ItemTouchHelper. Reflection reaches it so onMove can be called
        // as a drag would, without touch events.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(edit.mItemTouchHelper);
        row(edit.listEdit, from);
        // onMove only reorders the editor's list. categoryOrderAfterEdit shows the database order
        // changes only when the edit button confirms.
        callback.onMove(edit.listEdit, edit.listEdit.findViewHolderForAdapterPosition(from),
                edit.listEdit.findViewHolderForAdapterPosition(to));
    }

    private static String name(PopupCategoryEdit edit, int position) {
        return text(row(edit.listEdit, position), R.id.textContents);
    }

    /**
     * Opens the PopupSelection that `from` started, taps one of its buttons, and returns its
     * result to `from`. In these tests btnPopupFirst confirms a delete and btnPopupSecond cancels
     * it.
     */
    private void answer(Activity from, int button) {
        PopupSelection selection = openNext(from, PopupSelection.class);
        selection.findViewById(button).performClick();
        returnResult(from, selection);
    }

    // J29: "total" (id 0) lists every category's goals on home.
    @Test
    public void j29_pickTotalFromHome() {
        seed();
        PopupCategorySelect select = openSelect();
        assertEquals("Work", homeTitle());
        // With no saved selection, home falls back to the first category, Work, and lists its
        // goals Run and Walk.
        assertEquals(2, homeGoals());
        // Four rows: the "All" row at position 0, then Work, Home and Gym in seed order.
        assertEquals(4, select.categoryListAdapter.getItemCount());
        assertEquals("All", text(row(select.listEdit, 0), R.id.textContents));
        // Row 1 is Work, the category home is showing, so its check mark starts visible.
        assertEquals(View.VISIBLE, row(select.listEdit, 1).findViewById(R.id.imgCheck).getVisibility());

        row(select.listEdit, 0).performClick();
        assertEquals(View.VISIBLE, row(select.listEdit, 0).findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.INVISIBLE, row(select.listEdit, 1).findViewById(R.id.imgCheck).getVisibility());
        select.btnCategorySelect.performClick();
        returnResult(main, select);
        // The "All" row is stored as category id 0.
        assertEquals(0, app.getDataManager().getPrefInteger("selected_category", -1));
        assertEquals("All", homeTitle());
        // 4 is every seeded goal across the three categories: Run, Walk, Read and Lift.
        assertEquals(4, homeGoals());
    }

    // J30: the first category added becomes the selection, shown on home once confirmed.
    @Test
    public void j30_addTheFirstCategory() {
        // The database is not seeded, so the chooser opens with no categories.
        db = app.getDatabase();
        PopupCategorySelect select = openSelect();
        assertEquals("No category", homeTitle());
        // The guide text shows while there is no category. It turns GONE once one is added.
        assertEquals(View.VISIBLE, select.textGuide.getVisibility());

        select.editAdd.setText("Work");
        select.btnAdd.performClick();
        assertEquals("Category added.", ShadowToast.getTextOfLatestToast());
        assertEquals("", select.editAdd.getText().toString());
        assertEquals(View.GONE, select.textGuide.getVisibility());
        assertEquals("All", text(row(select.listEdit, 0), R.id.textContents));
        assertEquals("Work", text(row(select.listEdit, 1), R.id.textContents));
        int id = select.categoryListAdapter.getItem(1).category_id;
        // The first category added takes order 1, the same start seed uses.
        assertEquals(1, order(id));

        select.btnCategorySelect.performClick();
        returnResult(main, select);
        // Confirming stores the new id as the selection, because adding the first category made it
        // the current choice.
        assertEquals(id, app.getDataManager().getPrefInteger("selected_category", -1));
        assertEquals("Work", homeTitle());
    }

    // Adding needs a name, Done on the keyboard adds too; back keeps the saved choice; edit needs a category.
    @Test
    public void addAndSelectRules() {
        db = app.getDatabase();
        // The chooser is built on its own rather than from home, so main stays unset and no result
        // reaches a home screen.
        PopupCategorySelect select = Robolectric.buildActivity(PopupCategorySelect.class).setup().get();
        select.btnEdit.performClick();
        assertEquals("There are no categories to edit.", ShadowToast.getTextOfLatestToast());
        select.btnAdd.performClick();
        assertEquals("Enter a category name.", ShadowToast.getTextOfLatestToast());
        // With no category there is not even an "All" row. It appears with the first add, giving 3
        // rows after two adds.
        assertEquals(0, select.categoryListAdapter.getItemCount());

        select.editAdd.setText("Work");
        select.btnAdd.performClick();
        select.editAdd.setText("Home");
        // IME_ACTION_DONE from the keyboard adds the typed name the same way btnAdd does.
        select.editAdd.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(3, select.categoryListAdapter.getItemCount());
        int work = select.categoryListAdapter.getItem(1).category_id;
        int home = select.categoryListAdapter.getItem(2).category_id;
        // Each add takes the next order: Work got 1, Home gets 2.
        assertEquals(2, order(home));
        // DataManager.selectedCategory holds the choice in the screen before it is confirmed; the
        // first added category is chosen.
        assertEquals(work, DataManager.selectedCategory);

        row(select.listEdit, 2).performClick();
        // Back cancels, so tapping Home is dropped and the preference keeps its unset default of
        // -1.
        select.btnBack.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertEquals(-1, app.getDataManager().getPrefInteger("selected_category", -1));
    }

    // J31: rename, drag and delete from home; the removed selection falls back to the first category.
    @Test
    public void j31_editCategoriesFromHome() throws Exception {
        seed();
        app.getDataManager().setPrefInteger("selected_category", home);
        PopupCategorySelect select = openSelect();
        assertEquals("Home", homeTitle());
        select.btnEdit.performClick();
        PopupCategoryEdit edit = openNext(select, PopupCategoryEdit.class);

        // The editor has no "All" row: row 0 is Work. Tapping its layout copies the name into
        // editName.
        row(edit.listEdit, 0).findViewById(R.id.layoutCategoryList).performClick();
        assertEquals("Work", edit.editName.getText().toString());
        edit.editName.setText("Job");
        edit.btnEditName.performClick();
        assertEquals("Category renamed.", ShadowToast.getTextOfLatestToast());
        // A rename is written to the database at once, before the edit button confirms.
        assertEquals("Job", db.getCategoryName(work));
        assertEquals("Job", name(edit, 0));

        // Dragging row 2 onto row 1 turns Job, Home, Gym into Job, Gym, Home, so row 2 is now
        // Home.
        drag(edit, 2, 1);
        assertEquals("Gym", name(edit, 1));
        View delete = row(edit.listEdit, 2).findViewById(R.id.btnDelete);
        delete.performClick();
        // A second tap while the row leaves does nothing more.
        delete.performClick();
        // Only Home is taken out of the list: Job and Gym remain.
        assertEquals(2, edit.categoryListAdapter.getItemCount());
        edit.btnCategoryEdit.performClick();
        // A pending delete makes the edit button ask for confirmation first; the first button
        // accepts and the editor finishes.
        answer(edit, R.id.btnPopupFirst);
        assertTrue(edit.isFinishing());
        returnResult(select, edit);

        // The chooser reloads to All, Job, Gym, with the drag order kept.
        assertEquals(3, select.categoryListAdapter.getItemCount());
        assertEquals("Job", text(row(select.listEdit, 1), R.id.textContents));
        assertEquals("Gym", text(row(select.listEdit, 2), R.id.textContents));
        // The selected Home was deleted, so the selection falls back to the first category, Job,
        // whose id is still work.
        assertEquals(work, DataManager.selectedCategory);
        select.btnCategorySelect.performClick();
        returnResult(main, select);
        assertEquals("Job", homeTitle());
        assertEquals(2, homeGoals());
        // Deleted categories are marked state 9, while a kept category reads 1 (see
        // categoryDeleteTakesItsGoals).
        assertEquals(9, db.getCategoryState(home));
    }

    // Order after edit: a drag is saved only by the edit button, as 0..n-1; back drops it.
    @Test
    public void categoryOrderAfterEdit() throws Exception {
        seed();
        PopupCategoryEdit edit = Robolectric.buildActivity(PopupCategoryEdit.class).setup().get();
        // The two drags turn Work, Home, Gym into Work, Gym, Home, then Gym, Work, Home.
        drag(edit, 2, 1);
        drag(edit, 1, 0);
        edit.btnBack.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // After back, Gym keeps the order 3 seed gave it.
        assertEquals(3, order(gym));

        edit = Robolectric.buildActivity(PopupCategoryEdit.class).setup().get();
        // With no row tapped, renaming only shows the hint toast.
        edit.btnEditName.performClick();
        assertEquals("Select a category and enter a new name.", ShadowToast.getTextOfLatestToast());
        drag(edit, 2, 1);
        drag(edit, 1, 0);
        assertEquals("Gym", name(edit, 0));
        // No delete is pending, so confirming returns RESULT_OK at once without a PopupSelection.
        edit.btnCategoryEdit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Orders are rewritten from list positions, 0 to n-1: Gym 0, Work 1, Home 2.
        assertEquals(0, order(gym));
        assertEquals(1, order(work));
        assertEquals(2, order(home));
    }

    // A category delete takes its goals (state 9, delete date) and keeps the others and a selection not removed.
    @Test
    public void categoryDeleteTakesItsGoals() {
        seed();
        app.getDataManager().setPrefInteger("selected_category", home);
        PopupCategoryEdit edit = Robolectric.buildActivity(PopupCategoryEdit.class).setup().get();
        // Row 0 is Work, marked for deletion but not yet removed from the database.
        row(edit.listEdit, 0).findViewById(R.id.btnDelete).performClick();
        edit.btnCategoryEdit.performClick();
        answer(edit, R.id.btnPopupSecond);
        // The second answer cancels: the editor stays open and Work keeps state 1.
        assertFalse(edit.isFinishing());
        assertEquals(1, db.getCategoryState(work));

        // The pending delete is still held, so the edit button asks again.
        edit.btnCategoryEdit.performClick();
        answer(edit, R.id.btnPopupFirst);
        assertEquals(9, db.getCategoryState(work));
        // Column 16 is GoalState, so both of Work's goals now read 9. Column 19, DeleteDate, is
        // filled for Walk.
        assertEquals("9", goalColumn(run, 16));
        assertEquals("9", goalColumn(walk, 16));
        assertNotNull(goalColumn(walk, 19));
        assertEquals("1", goalColumn(read, 16));
        // The orders are rewritten after the delete, so Home, now first of the two left, gets 0.
        assertEquals(0, order(home));
        // Only a removed selection falls back; Home was not deleted and stays selected.
        assertEquals(home, app.getDataManager().getPrefInteger("selected_category", -1));
    }
}
