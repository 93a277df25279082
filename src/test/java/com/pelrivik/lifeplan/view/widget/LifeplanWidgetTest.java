/*
 * Checks the home-screen widget of active goals under Robolectric: goals and progress records are
 * written straight to the database, and then the widget and its list rows are drawn as a host
 * would draw them. A category is made before each test, and goal() adds goals in list order, so
 * row i is the i-th goal created that is still active. factory() must run after the data is
 * written, because the test that adds a goal later only sees it once onDataSetChanged is called.
 * The tests cover the guide text, the buttons, a tap on a row that leads to goal details, D-day
 * and round text, and progress text for each goal kind.
 */
package com.pelrivik.lifeplan.view.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.view.activity.GoalDetailsActivity;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LifeplanWidgetTest extends AppTestBase {

    /**
     * Used as the created and modified time of every row written. End dates come from the real
     * clock instead, so that the D-day text matches today.
     */
    private static final String NOW = "2024-01-01 08:00:00";

    @Before
    public void category() {
        app.getDatabase().createCategory("Health", 0, 0, NOW);
    }

    /** A goal of the given kind in category "Health", listed last, ending in endDays days (null = no end). */
    private int goal(String title, int type, int indecr, float start, float target, String unit, Integer endDays) {
        // The end date is today plus endDays, written as yyyy-MM-dd; for example, endDays 3 shows
        // as "D-3" and endDays -1 shows as "Failed". No end is stored as an empty string.
        // getNextGoalOrder puts each new goal after the ones already made, which is the row order
        // the tests rely on.
        DBManager db = app.getDatabase();
        String end = "";
        if (endDays != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, endDays);
            end = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
        }
        return (int) db.createGoal(1, title, "", type, indecr, start, target, "*", unit, "2024-01-01", end, 0, null, db.getNextGoalOrder(), NOW);
    }

    private void record(int goalId, int round, float progress) {
        // Stores progress for the given round; the widget shows the sum for the goal, such as
        // start 10 plus -3 giving "7times left".
        app.getDatabase().createComplete(goalId, round, progress, "", NOW);
    }

    /** The list's factory as the widget host gets it from LifeplanRemoteViewsService. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        LifeplanRemoteViewsService service = Robolectric.buildService(LifeplanRemoteViewsService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, LifeplanRemoteViewsService.class));
        // onCreate loads the list, so call this only after the goals the test expects are in the
        // database.
        factory.onCreate();
        return factory;
    }

    /** Row i drawn as the host draws a list row. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int i) {
        RemoteViews views = factory.getViewAt(i);
        // Marking the views as a list child makes apply() store the row's click as a fill-in
        // intent on the view, which the first test reads back.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // J45: the widget lists active goals; buttons open home and add; a row opens that goal
    @Test
    public void widgetListsGoalsAndOpensOne() throws Exception {
        grantAllPermissions();
        int run = goal("Run", 0, 1, 0, 10, "km", 3);
        record(run, 1, 4.5f);
        int done = goal("Done", 4, 1, 0, 1, "", null);
        // The third field set to 1 takes "Done" off the widget, as the count of 1 below shows; -1
        // and null fill every other field.
        app.getDatabase().updateGoal(done, -1, -1, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(LifeplanWidget.class, R.layout.widget_lifeplan));
        // The guide text is hidden because an active goal exists.
        assertEquals(View.GONE, widget.findViewById(R.id.textGuide).getVisibility());

        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(1, factory.getCount());
        View row = row(factory, 0);
        assertEquals("Health", text(row, R.id.textCategory));
        assertEquals("Run", text(row, R.id.textTitle));
        // The goal ends in 3 days, so the text is "D-3"; the sign, a space, the recorded 4.5 and
        // the unit make the progress text.
        assertEquals("D-3", text(row, R.id.textTime));
        assertEquals("+ 4.5km", text(row, R.id.textProgress));

        widget.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home button opens MainActivity with no action, and the add button sends ADD_ACTION,
        // so the two are told apart by their action.
        assertNull(home.getAction());
        widget.findViewById(R.id.btnAdd).performClick();
        assertEquals(LifeplanWidget.ADD_ACTION, shadowOf(app).getNextStartedActivity().getAction());

        // The host fills the row's intent into the list's LIST_ACTION template and broadcasts it.
        View rowRoot = row.findViewById(R.id.layoutGoalList);
        // apply() saved the row's response in a tag under the framework's "fillInIntent" id; its
        // launch options hold the fill-in intent as their first part.
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse)
                rowRoot.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        Intent fillIn = response.getLaunchOptions(rowRoot).first;
        Intent tap = new Intent(app, LifeplanWidget.class).setAction(LifeplanWidget.LIST_ACTION);
        // fillIn copies the row's data into the LIST_ACTION template, as the host does before it
        // sends the broadcast.
        tap.fillIn(fillIn, 0);
        app.sendBroadcast(tap);
        // Runs the queued broadcast so that LifeplanWidget's receiver can start MainActivity.
        ShadowLooper.idleMainLooper();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeplanWidget.LIST_ACTION, open.getAction());
        // MainActivity gets the LIST_ACTION intent, and openNext then expects it to have opened
        // GoalDetailsActivity for the tapped goal, "Run".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Thread.sleep(700);
        GoalDetailsActivity details = openNext(main, GoalDetailsActivity.class);
        assertEquals("Run", ((TextView) details.findViewById(R.id.textTitle)).getText().toString());
    }

    // J45: LIST_REFRESH_LOAD redraws the widget (guide shown only with no active goal) and the
    // list reloads on the host's data-changed call
    @Test
    public void refreshOnListRefreshLoad() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(LifeplanWidget.class, R.layout.widget_lifeplan);
        // With no goals, the guide is visible and the list is empty.
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.textGuide).getVisibility());
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(0, factory.getCount());

        goal("Run", 4, 1, 0, 1, "", null);
        app.sendBroadcast(new Intent(app, LifeplanWidget.class).setAction(LifeplanWidget.LIST_REFRESH_LOAD));
        ShadowLooper.idleMainLooper();

        // The LIST_REFRESH_LOAD broadcast redrew the widget, so the guide is hidden now that a
        // goal exists.
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.textGuide).getVisibility());
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
    }

    // D-day: days left as "D-n", the end day as "D-Day", past the end "Failed"; round shown from 2
    @Test
    public void dDayAndRound() {
        goal("Ahead", 4, 1, 0, 1, "", 5);
        goal("Today", 4, 1, 0, 1, "", 0);
        int late = goal("Late", 4, 1, 0, 1, "", -1);
        goal("Open", 4, 1, 0, 1, "", null);
        // The second field sets the round to 2, so the late goal's row shows "2round". Round 1
        // hides the round text, as row 0 shows.
        app.getDatabase().updateGoal(late, -1, 2, -1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals("D-5", text(row(factory, 0), R.id.textTime));
        assertEquals("D-Day", text(row(factory, 1), R.id.textTime));
        View lateRow = row(factory, 2);
        assertEquals("Failed", text(lateRow, R.id.textTime));
        assertEquals("2round", text(lateRow, R.id.textRepeat));
        assertEquals(View.GONE, row(factory, 0).findViewById(R.id.textRepeat).getVisibility());
        // A goal with no end date hides the D-day text completely.
        assertEquals(View.GONE, row(factory, 3).findViewById(R.id.textTime).getVisibility());
    }

    // Progress by kind: number with sign, count up "n / goal", count down "start+progress left",
    // weekday days, time in min / h+min / d+h+min, yes-no as a check or wrong mark
    @Test
    public void progressByKind() {
        // Kind 0 is a number goal; going down from 80 toward 70 with -2 recorded gives "- 2kg".
        int down = goal("Weight", 0, 0, 80, 70, "kg", null);
        record(down, 1, -2f);
        int up = goal("Push-ups", 1, 1, 0, 10, "times", null);
        record(up, 1, 3f);
        // A count goal that goes down starts at 10; 10 plus -3 gives "7times", and "left" replaces
        // the "/ goal" text.
        int left = goal("Cigarettes", 1, 0, 10, 0, "times", null);
        record(left, 1, -3f);
        int days = goal("Gym", 2, 1, 0, 0, "days", null);
        record(days, 1, 2f);
        int minutes = goal("Read", 3, 1, 0, 600, "min", null);
        record(minutes, 1, 135f);
        // Time goals store minutes and show them in the goal's unit: 135 becomes "2h 15min", and
        // 1530 is 1440 + 60 + 30, which becomes "1d 1h 30min".
        int hours = goal("Study", 3, 1, 0, 600, "h", null);
        record(hours, 1, 135f);
        int long_ = goal("Project", 3, 1, 0, 6000, "d", null);
        record(long_, 1, 1530f);
        // With no record, the text is just "0h", with no sign.
        goal("Idle", 3, 1, 0, 600, "h", null);
        int checked = goal("Vitamins", 4, 1, 0, 1, "", null);
        record(checked, 1, 1f);
        // A yes-no goal shows a check mark once 1 is recorded and the wrong mark when nothing is
        // recorded.
        goal("Floss", 4, 1, 0, 1, "", null);

        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals("- 2kg", text(row(factory, 0), R.id.textProgress));
        View upRow = row(factory, 1);
        assertEquals("3times / 10times", text(upRow, R.id.textCountProgress) + " " + text(upRow, R.id.textGoalCount));
        View leftRow = row(factory, 2);
        assertEquals("7times left", text(leftRow, R.id.textCountProgress) + " " + text(leftRow, R.id.textGoalCount));
        assertEquals("2days", text(row(factory, 3), R.id.textCountProgress));
        assertEquals("+ 135min", text(row(factory, 4), R.id.textProgress));
        assertEquals("+ 2h 15min", text(row(factory, 5), R.id.textProgress));
        assertEquals("+ 1d 1h 30min", text(row(factory, 6), R.id.textProgress));
        assertEquals("0h", text(row(factory, 7), R.id.textProgress));
        assertEquals(R.drawable.popup_correct, mark(row(factory, 8)));
        assertEquals(R.drawable.popup_wrong, mark(row(factory, 9)));
    }

    private static int mark(View row) {
        // Robolectric's shadow gives the resource id the drawable was built from, so the mark can
        // be compared with R.drawable ids.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutCheckProgress).getVisibility());
        return shadowOf(((ImageView) row.findViewById(R.id.imgCheckProgress)).getDrawable()).getCreatedFromResId();
    }
}
