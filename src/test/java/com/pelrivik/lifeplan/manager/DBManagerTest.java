package com.pelrivik.lifeplan.manager;

import android.database.Cursor;

import com.pelrivik.lifeplan.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * DBManager over the shipped database (assets/database/apps.sqlite), opened as the app opens it
 * through MApp.getDatabase(). Columns are read by position, as the screens read them.
 */
public class DBManagerTest extends AppTestBase {

    private static final String NOW = "2024-05-01 08:00:00";
    private DBManager db;

    @Before
    public void openShippedDatabase() {
        db = app.getDatabase();
    }

    private long goal(long category, String title, int order) {
        return db.createGoal((int) category, title, "about " + title, 0, 1, 0f, 10f, "*", "km",
                "2024-05-01", "", 0, "", order, NOW);
    }

    /** Column 0 of every row (the id), then closes the cursor. */
    private static List<Integer> ids(Cursor cursor) {
        List<Integer> list = new ArrayList<>();
        while (cursor.moveToNext()) list.add(cursor.getInt(0));
        cursor.close();
        return list;
    }

    private static List<Integer> ids(long... values) {
        List<Integer> list = new ArrayList<>();
        for (long v : values) list.add((int) v);
        return list;
    }

    private int goalColumn(long goalId, int column) {
        Cursor cursor = db.fetchGoal((int) goalId);
        cursor.moveToFirst();
        int value = cursor.getInt(column);
        cursor.close();
        return value;
    }

    // J29-J31: categories come in CategoryOrder; deleting one is state 9 and takes its goals along.
    @Test
    public void categoriesAreCreatedOrderedAndSoftDeleted() {
        assertEquals(Collections.emptyList(), ids(db.fetchAllCategory()));
        assertEquals(1, db.getNextCategoryOrder());
        long work = db.createCategory("Work", 0, db.getNextCategoryOrder(), NOW);
        long health = db.createCategory("Health", 0, db.getNextCategoryOrder(), NOW);
        long home = db.createCategory("Home", 0, 0, NOW);
        assertEquals(1, work);
        assertEquals(ids(home, work, health), ids(db.fetchAllCategory()));
        assertEquals(3, db.getNextCategoryOrder());

        // The file copied from the assets is kept: a new start reopens it, nothing is re-copied.
        app.closeDatabase();
        db = app.getDatabase();
        Cursor cursor = db.fetchCategory((int) health);
        cursor.moveToFirst();
        assertEquals("Health", cursor.getString(1));
        assertEquals(2, cursor.getInt(3));
        assertEquals(1, cursor.getInt(5));
        cursor.close();

        long g = goal(work, "Report", 1);
        assertEquals(true, db.deleteCategory((int) work));
        assertEquals(9, db.getCategoryState((int) work));
        assertEquals(-1, db.getCategoryState(999));
        assertEquals(ids(), ids(db.fetchCategory((int) work)));
        assertEquals(ids(home, health), ids(db.fetchAllCategory()));
        assertEquals("Work", db.getCategoryName((int) work));
        assertEquals(9, goalColumn(g, 16));
        assertEquals(ids(g), ids(db.fetchDeletedGoals()));
    }

    // J1/J3/J15: a new goal gets round 1, no round ended, state 1 from the shipped schema, and is
    // listed per category (0 = all) in GoalOrder.
    @Test
    public void goalsTakeSchemaDefaultsAndListPerCategoryInOrder() {
        long a = db.createCategory("A", 0, 1, NOW);
        long b = db.createCategory("B", 0, 2, NOW);
        assertEquals(1, db.getNextGoalOrder());
        long g1 = goal(a, "Run", db.getNextGoalOrder());
        long g2 = goal(b, "Read", db.getNextGoalOrder());
        long g3 = goal(a, "Swim", db.getNextGoalOrder());

        Cursor cursor = db.fetchGoal((int) g1);
        assertEquals(21, cursor.getColumnCount());
        cursor.moveToFirst();
        assertEquals("Run", cursor.getString(2));
        assertEquals(1, cursor.getInt(5));   // GoalRepeat
        assertEquals(0, cursor.getInt(6));   // GoalComplete
        assertEquals(10f, cursor.getFloat(9), 0f);
        assertEquals(1, cursor.getInt(16));  // GoalState
        assertEquals(1, cursor.getInt(17));  // GoalOrder
        assertNull(cursor.getString(20));    // CompleteDate
        cursor.close();

        assertEquals(ids(g1, g3), ids(db.fetchAllGoal((int) a)));
        assertEquals(ids(g1, g2, g3), ids(db.fetchAllGoal(0)));
        assertEquals(3, db.numOfAllGoal());

        // J3: dragging swaps the two goals' GoalOrder.
        db.updateGoal((int) g1, -1, -1, -1, null, null, -1, -1, -1f, -1f, null, null, null, null, -1, null, 3, null, null);
        db.updateGoal((int) g3, -1, -1, -1, null, null, -1, -1, -1f, -1f, null, null, null, null, -1, null, 1, null, null);
        assertEquals(ids(g3, g1), ids(db.fetchAllGoal((int) a)));

        // A round ended (GoalComplete == GoalRepeat) leaves the active count, goes to the done list.
        db.updateGoal((int) g2, -1, -1, 1, null, null, -1, -1, -1f, -1f, null, null, null, null, -1, null, -1, null, NOW);
        assertEquals(2, db.numOfAllGoal());
        assertEquals(ids(g2), ids(db.fetchCompleteGoal(0)));

        // Orders of deleted goals are not handed out again.
        db.deleteGoal((int) g2, NOW);
        assertEquals(4, db.getNextGoalOrder());
    }

    // J16-J21/J25/J28: records are summed per round and found by month and by day.
    @Test
    public void recordsSumPerRoundAndAreFoundByMonthAndDay() {
        long a = db.createCategory("A", 0, 1, NOW);
        long b = db.createCategory("B", 0, 2, NOW);
        long g = goal(a, "Run", 1);
        long h = goal(b, "Read", 2);
        db.createComplete((int) g, 1, 2.5f, "park", "2024-05-10 09:00:00");
        db.createComplete((int) g, 1, 1.5f, "", "2024-05-31 21:00:00");
        db.createComplete((int) g, 2, 7f, "", "2024-06-01 08:00:00");
        db.createComplete((int) h, 1, 1f, "", "2024-05-10 22:00:00");

        assertEquals(4f, db.getProgressForGoal((int) g, 1), 0.0001f);
        assertEquals(7f, db.getProgressForGoal((int) g, 2), 0.0001f);
        assertEquals(0f, db.getProgressForGoal((int) g, 3), 0f);
        assertEquals(2, ids(db.fetchAllComplete((int) g, 1)).size());

        Cursor round = db.getCompleteDate((int) g, 1);
        round.moveToFirst();
        assertEquals(Arrays.asList("2024-05-10 09:00:00", "2024-05-31 21:00:00"),
                Arrays.asList(round.getString(0), round.getString(1)));
        round.close();

        assertEquals(3, count(db.fetchCompleteForMonth(0, "2024-05")));
        assertEquals(2, count(db.fetchCompleteForMonth((int) a, "2024-05")));
        assertEquals(0, count(db.fetchCompleteForMonth((int) b, "2024-06")));
        assertEquals(2, count(db.fetchGoalCompleteForMonth((int) g, 1, "2024-05")));
        assertEquals(2, count(db.fetchCompleteForDay(0, "2024-05-10")));

        Cursor day = db.fetchCompleteForDay((int) a, "2024-05-10");
        assertEquals(1, day.getCount());
        day.moveToFirst();
        assertEquals("Run", day.getString(0));
        assertEquals("about Run", day.getString(1));
        assertEquals(2.5f, day.getFloat(2), 0f);
        assertEquals("km", day.getString(3));
        assertEquals("2024-05-10 09:00:00", day.getString(4));
        assertEquals(0, day.getInt(5));
        day.close();
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    // J23/J38/J39: a deleted goal leaves the lists but keeps its records, comes back with
    // restoreGoal, and is purged for good with deleteGoalCompletely.
    @Test
    public void deletedGoalsAreKeptRestoredAndPurged() {
        long a = db.createCategory("A", 0, 1, NOW);
        long g = goal(a, "Run", 1);
        long h = goal(a, "Read", 2);
        db.createComplete((int) g, 1, 3f, "", "2024-05-10 09:00:00");
        db.createComplete((int) h, 1, 1f, "", "2024-05-10 09:00:00");

        db.deleteGoal((int) g, "2024-06-01 10:00:00");
        db.deleteGoal((int) h, "2024-06-02 10:00:00");
        assertEquals(ids(), ids(db.fetchAllGoal(0)));
        assertEquals(0, db.numOfAllGoal());
        assertEquals(ids(h, g), ids(db.fetchDeletedGoals()));
        assertEquals(0, count(db.fetchCompleteForMonth(0, "2024-05")));
        assertEquals(3f, db.getProgressForGoal((int) g, 1), 0f);

        assertEquals(true, db.restoreGoal((int) g, 1));
        assertEquals(ids(g), ids(db.fetchAllGoal((int) a)));
        assertEquals(ids(h), ids(db.fetchDeletedGoals()));
        assertEquals(1, count(db.fetchCompleteForMonth((int) a, "2024-05")));

        // J39 purges the records of every round, then the goal row.
        db.deleteAllComplete((int) h, 1);
        assertEquals(true, db.deleteGoalCompletely((int) h));
        assertEquals(0, count(db.fetchGoal((int) h)));
        assertEquals(ids(), ids(db.fetchDeletedGoals()));
        assertEquals(0, count(db.fetchAllComplete((int) h, 1)));
        assertEquals(false, db.deleteGoalCompletely((int) h));
    }
}
