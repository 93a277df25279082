/*
 * Exercises the home screen under Robolectric on a tall w360dp-h1600dp screen, so every goal row
 * is laid out and can be counted as a child view. Before each test, setUp grants permissions and
 * stamps today's access date. Each test then seeds categories and goals through DBManager, sets
 * prefs through DataManager, and builds MainActivity with start, which runs the main looper for
 * 100 ms. The checks read row texts, the request codes of started screens, prefs, broadcasts and
 * the Glide model on the background view. Intents that start a screen 500 ms later need
 * waitForDelayedLaunch, and the daily app_info test points the app at a local RestServer through a
 * system property.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.GoalData;
import com.pelrivik.lifeplan.server.RestServer;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupGoalMenu;
import com.pelrivik.lifeplan.view.popup.PopupMainMenu;
import com.pelrivik.lifeplan.view.popup.PopupNotice;
import com.pelrivik.lifeplan.view.popup.PopupRewardAd;
import com.pelrivik.lifeplan.view.popup.PopupSideMenu;
import com.pelrivik.lifeplan.view.widget.LifeplanWidget;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen (MainActivity): jobs J1-J11, J13, J14 and the rules under them. */
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest extends AppTestBase {

    /**
     * Fixed creation timestamp used for every seeded category, goal and record.
     */
    private static final String NOW = "2024-01-01 09:00:00";

    @Before
    public void setUp() {
        grantAllPermissions();
        // No app_info call unless a test asks for one.
        prefs().setPrefString("access_date", today("yyyy.MM.dd"));
    }

    // J1: the chosen category's active goals, each kind with its progress, D-day and round
    @Test
    public void homeShowsActiveGoalsOfEachKind() {
        int health = category("Health");
        // Number goal with a target of 10 kg and an end date 5 days ahead, which shows as D-5; two
        // records of 2.5 show as "+ 5kg".
        int num = goal(health, "Weight", 0, 0, 10, "", "kg", day(5));
        db().createComplete(num, 1, 2.5f, "", NOW);
        db().createComplete(num, 1, 2.5f, "", NOW);
        int count = goal(health, "Push-ups", 1, 0, 10, "", "x", "");
        db().createComplete(count, 1, 3, "", NOW);
        // Weekday names are stored as localized labels, each followed by "_", and shown joined as
        // "Mon, Wed"; an end date of today shows the today label.
        goal(health, "Swim", 2, 0, 0, app.getString(R.string.home_calendar_mon) + "_"
                + app.getString(R.string.home_calendar_wed) + "_", "", day(0));
        // Time goal with an hour unit and a 2 hour target; its end date of yesterday shows the
        // failed label.
        int time = goal(health, "Study", 3, 0, 2, "", app.getString(R.string.goal_add_goal_type_time_unit_hour), day(-1));
        // The 135 minute record is in round 3, which the update below makes the current round; 135
        // minutes shows as 2h 15min.
        db().createComplete(time, 3, 135, "", NOW);
        db().updateGoal(time, -1, 3, 2, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        goal(health, "Call mom", 4, 0, 0, "", "", "");

        MainActivity home = start();
        assertEquals("Health", text(home, R.id.textGoal));
        List<View> rows = rows(home);
        assertEquals(5, rows.size());

        assertEquals("Weight", text(rows.get(0), R.id.textTitle));
        assertEquals("+ 5kg", text(rows.get(0), R.id.textProgress));
        assertEquals("D-5", text(rows.get(0), R.id.textTime));
        // A goal still in round 1 hides the round label, while the time goal in round 3 shows it.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.textRepeat).getVisibility());
        assertEquals("3x", text(rows.get(1), R.id.textCountProgress));
        assertEquals("/ 10x", text(rows.get(1), R.id.textGoalCount));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.textTime).getVisibility());
        assertEquals("Mon, Wed", text(rows.get(2), R.id.textCalendar));
        assertEquals(app.getString(R.string.home_enddate_today), text(rows.get(2), R.id.textTime));
        assertEquals("+ 2h 15min", text(rows.get(3), R.id.textProgress));
        assertEquals(app.getString(R.string.home_enddate_failed), text(rows.get(3), R.id.textTime));
        assertEquals("3 " + app.getString(R.string.goal_details_repeat_unit), text(rows.get(3), R.id.textRepeat));
        assertEquals(View.VISIBLE, rows.get(4).findViewById(R.id.layoutCheckProgress).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textGuide).getVisibility());
    }

    // J2: a tapped row opens its details; the details' edit result opens the add screen
    @Test
    public void tappingGoalOpensDetailsAndEditOpensAddScreen() {
        int cat = category("Health");
        goal(cat, "Weight", 0, 0, 10, "", "kg", "");
        int run = goal(cat, "Run", 4, 0, 0, "", "", "");
        MainActivity home = start();

        rows(home).get(1).performClick();
        // 1005 is the request code used for the details screen.
        assertEquals(1005, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        GoalDetailsActivity details = openNext(home, GoalDetailsActivity.class);
        // The tapped goal is held in the static DataManager.goalData, which the add screen edits
        // after the details screen closes.
        assertEquals(run, DataManager.goalData.goal_id);

        details.findViewById(R.id.btnMenu).performClick();
        PopupGoalMenu menu = openNext(details, PopupGoalMenu.class);
        menu.findViewById(R.id.btnEdit).performClick();
        returnResult(details, menu);
        assertTrue(details.isFinishing());
        returnResult(home, details);

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(GoalAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(run, DataManager.goalData.goal_id);
    }

    // J3: dragging a row over the next one swaps the two goals' GoalOrder in the database
    @Test
    public void draggingRowSwapsGoalOrder() {
        int cat = category("Health");
        int first = goal(cat, "First", 4, 0, 0, "", "", "");
        int second = goal(cat, "Second", 4, 0, 0, "", "", "");
        MainActivity home = start();
        RecyclerView list = home.findViewById(R.id.listGoal);
        View row = rows(home).get(0);
        // Touch points start at the centre of the first row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;

        // The drag is driven as a touch-down, a long click to start it, four moves of half a row
        // each, and a release two rows lower, with idling so posted drag work runs.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.performLongClick();
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 2f, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y + 2 * row.getHeight(), 0));
        idle();

        // Dropping the first row past the second swaps their GoalOrder values 1 and 2.
        assertEquals(2, goalOrder(first));
        assertEquals(1, goalOrder(second));
        // A fresh home screen reads the order from the database, which shows the swap was saved.
        assertEquals("Second", text(rows(start()).get(0), R.id.textTitle));
    }

    // J4: the add button opens the add screen; a saved goal shows and today's remind-off is cleared
    @Test
    public void addButtonOpensAddScreenAndSavedGoalShows() {
        category("Health");
        MainActivity home = start();
        // remind_off_date is set after start, so clearing it can only come from saving the new
        // goal.
        prefs().setPrefString("remind_off_date", today("yyyy.MM.dd"));
        // goalData is made non-null so the next assert shows that the add button clears it.
        DataManager.goalData = new GoalData();

        home.findViewById(R.id.btnAdd).performClick();
        assertNull(DataManager.goalData);
        assertEquals(1003, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        GoalAddActivity add = openNext(home, GoalAddActivity.class);
        ((EditText) add.findViewById(R.id.editGoal)).setText("Read");
        // Only a title and the yes/no kind are set before confirming.
        add.findViewById(R.id.layoutTypeCheck).performClick();
        add.findViewById(R.id.btnConfirm).performClick();
        returnResult(home, add);

        assertEquals("Read", text(rows(home).get(0), R.id.textTitle));
        assertEquals("", prefs().getPrefString("remind_off_date", ""));
        assertEquals(View.GONE, home.findViewById(R.id.btnRemindOff).getVisibility());
    }

    // J4: the widget's ADD_ACTION opens the add screen 500 ms after the start
    @Test
    public void addActionOpensAddScreenAfterDelay() throws Exception {
        category("Health");
        MainActivity home = start(new Intent("com.pelrivik.lifeplan.ADD_ACTION"));
        // The add screen is not started at once; it waits for the delayed launch.
        assertNull(shadowOf(home).peekNextStartedActivity());

        waitForDelayedLaunch();
        openNext(home, GoalAddActivity.class);
        assertNull(DataManager.goalData);
    }

    // J5: LIST_ACTION with a goal id opens that goal, even a finished one; an unknown id opens nothing
    @Test
    public void listActionOpensThatGoal() throws Exception {
        int cat = category("Health");
        int done = goal(cat, "Done one", 4, 0, 0, "", "", "");
        // Sets GoalComplete to 1 while the goal is still in round 1, so it is finished and off the
        // home list; LIST_ACTION still opens it.
        db().updateGoal(done, -1, -1, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

        // 999 is an id no seeded goal has.
        MainActivity other = start(new Intent("com.pelrivik.lifeplan.LIST_ACTION")
                .putExtra("com.pelrivik.lifeplan.LIST_GOAL_ID", 999));
        waitForDelayedLaunch();
        assertNull(shadowOf(other).peekNextStartedActivity());

        MainActivity home = start(new Intent("com.pelrivik.lifeplan.LIST_ACTION")
                .putExtra("com.pelrivik.lifeplan.LIST_GOAL_ID", done));
        waitForDelayedLaunch();
        openNext(home, GoalDetailsActivity.class);
        assertEquals("Done one", DataManager.goalData.title);
    }

    // J6: the title opens the category choice; the chosen category's goals show after it
    @Test
    public void choosingCategoryRefreshesList() {
        int health = category("Health");
        int work = category("Work");
        goal(health, "Run", 4, 0, 0, "", "", "");
        goal(work, "Report", 4, 0, 0, "", "", "");
        MainActivity home = start();
        assertEquals("Run", text(rows(home).get(0), R.id.textTitle));

        home.findViewById(R.id.textGoal).performClick();
        assertEquals(1051, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        PopupCategorySelect select = openNext(home, PopupCategorySelect.class);
        RecyclerView categories = select.findViewById(R.id.listEdit);
        // Lets the category list lay out its rows before a child is clicked.
        idle();
        // row 0 is "All", then Health, Work
        categories.getChildAt(2).performClick();
        select.findViewById(R.id.btnCategorySelect).performClick();
        returnResult(home, select);

        // The chosen category id is saved in selected_category and used on later starts.
        assertEquals(work, prefs().getPrefInteger("selected_category", -1));
        assertEquals("Work", text(home, R.id.textGoal));
        List<View> rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("Report", text(rows.get(0), R.id.textTitle));
    }

    // J7: the main menu opens the done list (1010) and the calendar (1011)
    @Test
    public void mainMenuOpensDoneAndCalendar() {
        category("Health");
        MainActivity home = start();

        home.findViewById(R.id.btnSubMenu).performClick();
        // 1072 is the request code used for the main menu popup.
        assertEquals(1072, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        PopupMainMenu menu = openNext(home, PopupMainMenu.class);
        menu.findViewById(R.id.btnDone).performClick();
        returnResult(home, menu);
        assertEquals(1010, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        openNext(home, DoneActivity.class);
        // Takes the done screen's intent off the queue so the next peek sees the calendar's
        // intent.
        shadowOf(home).getNextStartedActivity();

        home.findViewById(R.id.btnSubMenu).performClick();
        menu = openNext(home, PopupMainMenu.class);
        menu.findViewById(R.id.btnCalendar).performClick();
        returnResult(home, menu);
        assertEquals(1011, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        openNext(home, CalendarActivity.class);
    }

    // J8: the side menu's results: 0 background screen, 1 restore screen, 2 refresh of the list
    @Test
    public void sideMenuResultsOpenScreensOrRefresh() {
        int cat = category("Health");
        MainActivity home = start();

        PopupSideMenu side = openSideMenu(home);
        side.findViewById(R.id.layoutBackground).performClick();
        // Advancing the looper one second lets the delayed work after the click run before the
        // menu's result is returned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        returnResult(home, side);
        assertEquals(1012, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        openNext(home, BackgroundActivity.class);
        shadowOf(home).getNextStartedActivity();

        side = openSideMenu(home);
        side.findViewById(R.id.layoutRestore).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        returnResult(home, side);
        assertEquals(1013, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        openNext(home, RestoreActivity.class);
        shadowOf(home).getNextStartedActivity();

        // a finished reward popup makes the menu report 2 on close
        goal(cat, "New", 4, 0, 0, "", "", "");
        side = openSideMenu(home);
        side.findViewById(R.id.layoutRemoveAds).performClick();
        PopupRewardAd reward = openNext(side, PopupRewardAd.class);
        reward.findViewById(R.id.btnReward).performClick();
        idle();
        returnResult(side, reward);
        side.findViewById(R.id.layoutSpare).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        returnResult(home, side);
        // The list refresh shows the goal that was added after the home screen started.
        assertEquals("New", text(rows(home).get(0), R.id.textTitle));
    }

    // J9: "off for today" toggles pref remind_off_date between today and ""
    @Test
    public void remindOffTogglesForToday() {
        MainActivity home = start();
        TextView button = home.findViewById(R.id.btnRemindOff);
        // With no goals at all the remind-off button is shown.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.remind_off_today), button.getText().toString());

        button.performClick();
        assertEquals(today("yyyy.MM.dd"), prefs().getPrefString("remind_off_date", ""));
        assertEquals(app.getString(R.string.remind_on_today), button.getText().toString());
        assertEquals(app.getString(R.string.remind_off_today_guide), ShadowToast.getTextOfLatestToast());

        button.performClick();
        assertEquals("", prefs().getPrefString("remind_off_date", ""));
        assertEquals(app.getString(R.string.remind_off_today), button.getText().toString());
    }

    // J9 rules: off already today shows "on"; goals hide it and clear the date; no overlay hides it
    @Test
    public void remindOffButtonRules() {
        prefs().setPrefString("remind_off_date", today("yyyy.MM.dd"));
        // When remind-off is already set for today, the button offers to turn reminders back on.
        assertEquals(app.getString(R.string.remind_on_today), text(start(), R.id.btnRemindOff));

        int run = goal(category("Health"), "Run", 4, 0, 0, "", "", "");
        // Any active goal hides the button and clears the stored date.
        assertEquals(View.GONE, start().findViewById(R.id.btnRemindOff).getVisibility());
        assertEquals("", prefs().getPrefString("remind_off_date", ""));

        // Finishing the only goal (round 1 with 1 complete) leaves no active goals, so the button
        // shows again.
        db().updateGoal(run, -1, -1, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        assertEquals(View.VISIBLE, start().findViewById(R.id.btnRemindOff).getVisibility());

        // With overlay permission denied and setting_guide_open set, the button is hidden.
        ShadowSettings.setCanDrawOverlays(false);
        prefs().setPrefBoolean("setting_guide_open", true);
        assertEquals(View.GONE, start().findViewById(R.id.btnRemindOff).getVisibility());
    }

    // J10: pref background_bg "#BG<n>" is drawn into imgLockBG
    @Test
    public void backgroundFromPref() {
        prefs().setPrefString("background_bg", "#BG12");
        MainActivity home = start();
        // "#BG12" maps to bg_12, and numbers above 10 show the frontBG overlay.
        assertEquals(R.drawable.bg_12, backgroundResource(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.frontBG).getVisibility());
    }

    // J10 rules: n<=10 hides the overlay, n>74 falls back to bg_1, a bad number keeps the overlay,
    // "#BG_RANDOM" picks one of bg_1..bg_74, a user file is drawn as a bitmap, a lost file resets to "#BG1"
    @Test
    public void backgroundRules() throws Exception {
        MainActivity home = start();
        View front = home.findViewById(R.id.frontBG);
        // With no background pref set, bg_1 is used and the overlay is hidden.
        assertEquals(R.drawable.bg_1, backgroundResource(home));
        assertEquals(View.GONE, front.getVisibility());

        // Boundary cases: 10 is the last number that hides the overlay, 11 the first that shows
        // it, 74 the highest image, and 75 falls back to bg_1.
        String[][] cases = {{"#BG10", "bg_10", "GONE"}, {"#BG11", "bg_11", "VISIBLE"}, {"#BG74", "bg_74", "VISIBLE"},
                {"#BG75", "bg_1", "GONE"}};
        for (String[] c : cases) {
            prefs().setPrefString("background_bg", c[0]);
            home.setBackgroundImg();
            // Each message names the pref value, so a failure shows which case broke.
            assertEquals(c[0], c[1], app.getResources().getResourceEntryName(backgroundResource(home)));
            assertEquals(c[0], c[2].equals("GONE") ? View.GONE : View.VISIBLE, front.getVisibility());
        }

        prefs().setPrefString("background_bg", "#BGx");
        home.setBackgroundImg();
        assertEquals(View.VISIBLE, front.getVisibility());

        prefs().setPrefString("background_bg", "#BG_RANDOM");
        home.setBackgroundImg();
        // Resource entry names have the form bg_<n>, so substring(3) leaves the number.
        int random = Integer.parseInt(app.getResources().getResourceEntryName(backgroundResource(home)).substring(3));
        assertTrue(random >= 1 && random <= 74);
        assertEquals(random <= 10 ? View.GONE : View.VISIBLE, front.getVisibility());
        // A random pick does not overwrite the stored "#BG_RANDOM" choice.
        assertEquals("#BG_RANDOM", prefs().getPrefString("background_bg", ""));

        File file = new File(UtilManager.getInstance().getBGFilePath(app));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 PNG written to the app's background file path stands for a user image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs().setPrefString("background_bg", file.getAbsolutePath());
        home.setBackgroundImg();
        // A user file is loaded and handed to Glide as a Bitmap, not a drawable resource id.
        assertTrue(backgroundModel(home).contains("model=android.graphics.Bitmap"));
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(file.getAbsolutePath(), prefs().getPrefString("background_bg", ""));

        // Once the file is gone, the next load falls back to bg_1 and rewrites the pref to "#BG1".
        assertTrue(file.delete());
        home.setBackgroundImg();
        assertEquals(R.drawable.bg_1, backgroundResource(home));
        assertEquals("#BG1", prefs().getPrefString("background_bg", ""));
    }

    // J11: back counts review_count_nv, refreshes the widget and finishes
    @Test
    public void backKeyCountsRefreshesWidgetAndFinishes() {
        MainActivity home = start();
        // onKeyDown returns true for back, meaning the screen handled it.
        assertTrue(back(home));
        assertEquals(1, prefs().getPrefInteger("review_count_nv", 0));
        assertTrue(home.isFinishing());

        // The last broadcast sent is the refresh action aimed at the widget provider.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.pelrivik.lifeplan.LIST_REFRESH_LOAD", refresh.getAction());
        assertEquals(LifeplanWidget.class.getName(), refresh.getComponent().getClassName());
    }

    // J11 rule: the 7th back starts the review flow and finish waits for it; Robolectric has no Play
    // Store, so ReviewManagerFactory's request fails (PLAY_STORE_NOT_FOUND): the app still finishes
    // and review_enable stays false for the 17th
    @Test
    public void seventhBackStartsReviewFlow() {
        // With the count at 6, this back is the seventh.
        prefs().setPrefInteger("review_count_nv", 6);
        MainActivity home = start();
        back(home);
        assertEquals(7, prefs().getPrefInteger("review_count_nv", 0));
        // The screen does not finish on the key itself; it finishes only after the review flow's
        // posted work runs.
        assertFalse(home.isFinishing());
        idle();
        assertTrue(home.isFinishing());
        assertFalse(prefs().getPrefBoolean("review_enable", false));
    }

    // J13: an update_version newer than 1.0.0 shows the update notice; OK opens update_url and finishes
    @Test
    public void updateNoticeOpensStoreAndFinishes() {
        prefs().setPrefString("update_version", "1.0.1");
        prefs().setPrefString("update_message", "Please update");
        prefs().setPrefString("update_url", "https://app.example/new");
        MainActivity home = start();

        // 1053 is the request code used for the notice popup.
        assertEquals(1053, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        PopupNotice notice = openNext(home, PopupNotice.class);
        assertEquals("Please update", text(notice, R.id.textNoticeMessage));
        notice.findViewById(R.id.btnNoticeConfirm).performClick();
        returnResult(home, notice);

        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/new", view.getDataString());
        assertTrue(home.isFinishing());
    }

    // J13 rules: String.compareTo decides; an open notice is not stacked again; a pending update
    // skips the daily app_info call
    @Test
    public void updateVersionCheck() {
        prefs().setPrefString("update_version", "1.0.0");
        // A stored version equal to or older than the installed one starts no screen.
        assertNull(shadowOf(start()).peekNextStartedActivity());
        prefs().setPrefString("update_version", "0.9.9");
        assertNull(shadowOf(start()).peekNextStartedActivity());

        prefs().setPrefString("update_version", "1.10.0");
        // An empty access date would normally cause the daily call, but the pending update skips
        // it and the date stays empty.
        prefs().setPrefString("access_date", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // Resuming runs the version check again; no new screen is started because the notice is
        // already open.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("", prefs().getPrefString("access_date", ""));

        // Parts compare as numbers: an installed 1.10.0 is newer than 1.9.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        // With 1.10.0 installed, 1.9.0 is not newer because 10 is greater than 9.
        prefs().setPrefString("update_version", "1.9.0");
        assertNull(shadowOf(start()).peekNextStartedActivity());
    }

    // J13: once a day app_info reaches the server; a newer version there opens the update notice
    @Test
    public void dailyAppInfoBringsUpdate() throws Exception {
        RestServer server = new RestServer(0).start();
        try {
            // The app reads the server address from this system property, so requests reach the
            // local server.
            System.setProperty("lifeplan.server_url", server.url());
            server.setUpdate("1.2.0", "Version 1.2.0 is out", "https://app.example/1.2.0");
            // An old access date makes this start the first one of the day, which triggers
            // app_info.
            prefs().setPrefString("access_date", "2000.01.01");
            MainActivity home = start();
            assertEquals(today("yyyy.MM.dd"), prefs().getPrefString("access_date", ""));

            // Polls for up to 100 × 50 ms, idling the main looper each time so the server response
            // can start the notice.
            for (int i = 0; i < 100 && shadowOf(home).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("1.2.0", prefs().getPrefString("update_version", ""));
            assertEquals("https://app.example/1.2.0", prefs().getPrefString("update_url", ""));
            PopupNotice notice = openNext(home, PopupNotice.class);
            assertEquals("Version 1.2.0 is out", text(notice, R.id.textNoticeMessage));
        } finally {
            // Clears the property and stops the server so later tests do not reach it.
            System.clearProperty("lifeplan.server_url");
            server.stop();
        }
    }

    // J14: from the sixth launch a banner is added to layoutAdView and fits the ad once loaded
    @Test
    public void bannerFromSixthLaunch() {
        // With open_num at 5, this start counts as the sixth launch.
        prefs().setPrefInteger("open_num", 5);
        MainActivity home = start();
        assertTrue(prefs().getPrefBoolean("ad_enable_nv", false));
        ViewGroup layout = home.findViewById(R.id.layoutAdView);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(0) instanceof AdView);
        // Once the ad fits, the layout's minimum height is reset to 0.
        assertEquals(0, layout.getMinimumHeight());
    }

    // J14 rules: fifth launch, a purchase, or a reward less than 24 hours old keep the banner off
    @Test
    public void bannerRules() {
        // With open_num at 4, this start is only the fifth launch.
        prefs().setPrefInteger("open_num", 4);
        assertEquals(View.GONE, start().findViewById(R.id.layoutAdView).getVisibility());
        assertFalse(prefs().getPrefBoolean("ad_enable_nv", true));

        prefs().setPrefBoolean("inapp_purchased", true);
        assertEquals(View.GONE, start().findViewById(R.id.layoutAdView).getVisibility());
        assertFalse(prefs().getPrefBoolean("ad_enable_nv", true));
        prefs().setPrefBoolean("inapp_purchased", false);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // A reward 23 hours old still keeps the banner off; one 25 hours old no longer does.
        prefs().setPrefString("ad_remove_time", format.format(new Date(System.currentTimeMillis() - 23 * 3600_000L)));
        assertEquals(View.GONE, start().findViewById(R.id.layoutAdView).getVisibility());
        prefs().setPrefString("ad_remove_time", format.format(new Date(System.currentTimeMillis() - 25 * 3600_000L)));
        assertEquals(View.VISIBLE, start().findViewById(R.id.layoutAdView).getVisibility());
    }

    // J1 rule: only GoalState 1 with GoalRepeat != GoalComplete is listed; none left shows the guide
    @Test
    public void listFilterShowsOnlyActiveGoals() {
        int cat = category("Health");
        int other = category("Work");
        goal(cat, "Active", 4, 0, 0, "", "", "");
        int ended = goal(cat, "Ended", 4, 0, 0, "", "", "");
        // GoalRepeat 2 with GoalComplete 2 means the goal has ended, so it is not listed.
        db().updateGoal(ended, -1, 2, 2, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        int nextRound = goal(cat, "Next round", 4, 0, 0, "", "", "");
        // GoalRepeat 2 with GoalComplete 1 is an open second round, so it is listed.
        db().updateGoal(nextRound, -1, 2, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        int deleted = goal(cat, "Deleted", 4, 0, 0, "", "", "");
        db().deleteGoal(deleted, NOW);
        int elsewhere = goal(other, "Elsewhere", 4, 0, 0, "", "", "");

        List<View> rows = rows(start());
        assertEquals(2, rows.size());
        assertEquals("Active", text(rows.get(0), R.id.textTitle));
        assertEquals("Next round", text(rows.get(1), R.id.textTitle));

        // Switches to Work and ends its only goal (1 round, 1 complete), leaving that category
        // with nothing to list.
        prefs().setPrefInteger("selected_category", other);
        db().updateGoal(elsewhere, -1, 1, 1, null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        MainActivity home = start();
        assertEquals(0, rows(home).size());
        assertEquals(app.getString(R.string.home_no_goal_guide), text(home, R.id.textGuide));
    }

    // J1 rule: category choice -1 stores the first category, a deleted one falls back, 0 lists all
    // with names, none at all shows the no-category guide
    @Test
    public void categoryFallbackRules() {
        MainActivity home = start();
        assertEquals(app.getString(R.string.home_no_category), text(home, R.id.textGoal));
        assertEquals(app.getString(R.string.home_no_category_guide), text(home, R.id.textGuide));
        // With no categories at all, selected_category stays -1.
        assertEquals(-1, prefs().getPrefInteger("selected_category", 0));

        int work = category("Work");
        int health = category("Health");
        // After this update, Health is the category the -1 fallback picks and stores, ahead of
        // Work.
        db().updateCategory(health, null, -1, 0, -1);
        goal(work, "Report", 4, 0, 0, "", "", "");
        goal(health, "Run", 4, 0, 0, "", "", "");
        assertEquals("Health", text(start(), R.id.textGoal));
        assertEquals(health, prefs().getPrefInteger("selected_category", -1));

        // Once the stored category is deleted, the next start falls back to Work and stores its
        // id.
        db().deleteCategory(health);
        assertEquals("Work", text(start(), R.id.textGoal));
        assertEquals(work, prefs().getPrefInteger("selected_category", -1));

        // Category 0 lists goals from all categories and shows each row's category name.
        prefs().setPrefInteger("selected_category", 0);
        home = start();
        assertEquals(app.getString(R.string.category_total), text(home, R.id.textGoal));
        List<View> rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("Work", text(rows.get(0), R.id.textCategory));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.textCategory).getVisibility());
    }

    private DataManager prefs() {
        return app.getDataManager();
    }

    private DBManager db() {
        return app.getDatabase();
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    private static String day(int offset) {
        // Offsets the current time by whole days, so 0 is today and -1 is yesterday.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offset * 24 * 3600_000L));
    }

    private int category(String name) {
        return (int) db().createCategory(name, 0, db().getNextCategoryOrder(), NOW);
    }

    private int goal(int cat, String title, int type, float start, float goal, String weekday, String unit, String end) {
        // Every goal goes up (indecr 1) and starts 10 days before today.
        return (int) db().createGoal(cat, title, "", type, 1, start, goal, weekday, unit, day(-10), end, 0, "",
                db().getNextGoalOrder(), NOW);
    }

    private int goalOrder(int id) {
        Cursor cursor = db().fetchGoal(id);
        cursor.moveToFirst();
        // Column 17 of the goal row holds GoalOrder.
        int order = cursor.getInt(17);
        cursor.close();
        return order;
    }

    private MainActivity start() {
        return start(null);
    }

    private MainActivity start(Intent intent) {
        // A null intent builds the activity with its default launch.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // MainActivity.moveToActivity starts its screen 500 ms later on an executor thread.
    private static void waitForDelayedLaunch() throws InterruptedException {
        // Sleeping 700 ms covers the 500 ms delay; the idle then runs the start it posts to the
        // main looper.
        Thread.sleep(700);
        idle();
    }

    private PopupSideMenu openSideMenu(MainActivity home) {
        home.findViewById(R.id.btnMenu).performClick();
        // 3020 is the request code used for the side menu.
        assertEquals(3020, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        return openNext(home, PopupSideMenu.class);
    }

    private static boolean back(MainActivity home) {
        return home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static List<View> rows(MainActivity home) {
        idle();
        RecyclerView list = home.findViewById(R.id.listGoal);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // The tall screen config is what lets every adapter item be laid out as a child; this
        // assert catches rows that were not.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The Glide request on imgLockBG names what it draws ("...[model=<resource id>, ...]").
    private static String backgroundModel(MainActivity home) {
        // Reads the tag Glide leaves on imgLockBG, whose string form names the model being drawn.
        return String.valueOf(home.findViewById(R.id.imgLockBG).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    private static int backgroundResource(MainActivity home) {
        // The pattern allows a minus sign, so any int resource id can be parsed.
        Matcher m = Pattern.compile("model=(-?\\d+)").matcher(backgroundModel(home));
        assertTrue(backgroundModel(home), m.find());
        return Integer.parseInt(m.group(1));
    }
}
