/*
 * Shows a read-only detail screen for the goal held in DataManager.goalData under the repeat
 * DataManager.selected_repeat, with the complete, add and menu buttons hidden. onCreate first
 * binds the views and builds the lists that the goal type needs. It then loads the record list,
 * plus the numbered check grid for count goals, and setGoalData decides which panels show and
 * fills the progress text, rate and is_complete from the database progress. Number and time goals
 * draw a scaled bar through setProgressBar. Calendar goals show a month grid: loadCalCompleteData
 * fills per-day totals, then loadCalendar turns them into cell states, and both run again whenever
 * the month changes. Two tabs, tracked in selected_menu, switch between that check or calendar
 * panel and the record list, and leaving through either back path returns a result via
 * exitDetails.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.CheckListAdapter;
import com.pelrivik.lifeplan.container.list.CompleteListAdapter;
import com.pelrivik.lifeplan.container.list.GoalCalendarAdapter;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.BaseCalendar;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CheckData;
import com.pelrivik.lifeplan.model.Common.CompleteData;
import com.pelrivik.lifeplan.model.Common.DayData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 목표 상세 화면 (추가/완료/메뉴 버튼 없음)
 */
public class NoActionDetailActivity extends BaseActivity {

    /**
     * Key of the int extra that exitDetails puts in the result intent.
     */
    public static final String GOAL_DETAIL_MENU_RESULT = "GoalDetailMenuResult";
    public static final String MODIFY_RECORD = "ModifyRecord";
    /**
     * Values carried under GOAL_DETAIL_MENU_RESULT; exitDetails sends GOAL_REFRESH when is_refresh
     * is set.
     */
    public static final int GOAL_REFRESH = 0;
    public static final int GOAL_EDIT = 1;
    public static final int GOAL_DELETE = 2;

    /**
     * When true, exitDetails reports RESULT_OK with GOAL_REFRESH; otherwise it reports
     * RESULT_CANCELED.
     */
    boolean is_refresh = false;
    /**
     * Recomputed by every branch of setGoalData; number and time goals take it from the return
     * value of setProgressBar.
     */
    boolean is_complete = false;
    /**
     * Created in initView only for calendar goals, so loadCalendar can run only for that type.
     */
    GoalCalendarAdapter calendarAdapter;
    CompleteListAdapter completeListAdapter;
    /**
     * Created in initView only for count goals; loadCheckData depends on it, which is why onCreate
     * loads the check grid only for that type.
     */
    CheckListAdapter checkListAdapter;

    RelativeLayout layoutProgressBar;
    RelativeLayout layoutCheck;
    RelativeLayout layoutRecord;
    RelativeLayout layoutCheckBox;
    RelativeLayout layoutCalendar;
    RelativeLayout lineRecord;
    LinearLayout layoutSubMenu;
    View lineSubMenu;
    View imgBG;
    View imgBar;
    View indiCheck;
    View indiRecord;
    Button btnBack;
    Button btnComplete;
    Button btnMenu;
    Button btnAdd;
    Button btnCheck;
    Button btnRepeat;
    Button btnMonthLeft;
    Button btnMonthRight;
    RecyclerView listCheck;
    RecyclerView listRecord;
    RecyclerView listCalendar;
    TextView textDate;
    TextView textTitle;
    TextView textDescription;
    TextView textCompleteRateLabel;
    TextView textCompleteRate;
    TextView textStartNum;
    TextView textGoalUnit;
    TextView textProgressNum;
    TextView textProgressNumLabel;
    TextView textProgressLabel;
    TextView textRecordLabel;
    TextView textGoalCount;
    TextView textCheck;
    TextView textRecord;

    TextView textMonthLabel;
    TextView textDaySun;
    TextView textDayMon;
    TextView textDayTue;
    TextView textDayWed;
    TextView textDayThi;
    TextView textDayFri;
    TextView textDaySat;

    CompleteData selectedCompleteData;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Calendar-goal dates set in initView: the current moment, the goal's first day and its
     * optional last day. A null endCalendar means the goal has no last day. loadCalendar compares
     * each cell's midnight against these.
     */
    Calendar todayCalendar;
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Holds the month being displayed; its data list, prevMonthTailOffset and currentMonthMaxDate
     * define the grid cells that loadCalendar walks.
     */
    BaseCalendar baseCalendar;
    /**
     * Tab ids stored in selected_menu; the screen starts on the check tab.
     */
    final int CHECK = 0;
    final int RECORD = 1;
    int selected_menu = CHECK;
    /**
     * Per-day record totals for the displayed month, where index 0 is day 1. loadCalCompleteData
     * fills it and loadCalendar reads it, so the first must run before the second.
     */
    List<DayData> dayDataList = new ArrayList<> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_details);
        // initView must run before the loaders because they write into the adapters and lists it
        // creates.
        initView();
        setBtnClickListener();

        loadCompleteData();
        // Only count goals have a checkListAdapter, so the numbered grid is built only for them.
        if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT ) {
            loadCheckData();
        }

        setGoalData();

        // These are hidden after setGoalData because that method makes btnAdd visible for number
        // and time goals; hiding them earlier would be undone.
        btnComplete.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        btnMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition has no enter animation and fades
        // this screen out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy and passes the whole view tree, starting at the decor view,
        // to RecycleUtils; it then requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        layoutSubMenu = findViewById(R.id.layoutSubMenu);
        layoutCheck = findViewById(R.id.layoutCheck);
        layoutRecord = findViewById(R.id.layoutRecord);
        layoutCheckBox = findViewById(R.id.layoutCheckBox);
        layoutCalendar = findViewById(R.id.layoutCalendar);
        lineRecord = findViewById(R.id.lineRecord);
        lineSubMenu = findViewById(R.id.lineSubMenu);
        btnBack = findViewById(R.id.btnBack);
        btnMenu = findViewById(R.id.btnMenu);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnAdd = findViewById(R.id.btnAdd);
        btnCheck = findViewById(R.id.btnCheck);
        btnComplete = findViewById(R.id.btnComplete);
        textDate = findViewById(R.id.textDate);
        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        textProgressLabel = findViewById(R.id.textProgressLabel);
        textProgressNumLabel = findViewById(R.id.textProgressNumLabel);
        textProgressNum = findViewById(R.id.textProgressNum);
        textCompleteRateLabel = findViewById(R.id.textCompleteRateLabel);
        textCompleteRate = findViewById(R.id.textCompleteRate);
        textStartNum = findViewById(R.id.textStartNum);
        textGoalUnit = findViewById(R.id.textGoalUnit);
        textRecordLabel = findViewById(R.id.textRecordLabel);
        textGoalCount = findViewById(R.id.textGoalCount);
        textCheck = findViewById(R.id.textCheck);
        textRecord = findViewById(R.id.textRecord);
        btnMonthLeft = findViewById(R.id.btnMonthLeft);
        btnMonthRight = findViewById(R.id.btnMonthRight);
        textMonthLabel = findViewById(R.id.textMonthLabel);
        textDaySun = findViewById(R.id.textDaySun);
        textDayMon = findViewById(R.id.textDayMon);
        textDayTue = findViewById(R.id.textDayTue);
        textDayWed = findViewById(R.id.textDayWed);
        textDayThi = findViewById(R.id.textDayThi);
        textDayFri = findViewById(R.id.textDayFri);
        textDaySat = findViewById(R.id.textDaySat);
        imgBG = findViewById(R.id.imgBG);
        imgBar = findViewById(R.id.imgBar);
        indiCheck = findViewById(R.id.indiCheck);
        indiRecord = findViewById(R.id.indiRecord);
        listRecord = findViewById(R.id.listRecord);
        listCheck = findViewById(R.id.listCheck);

        // Applies the app's normal font to each listed text view and button in one call.
        MApp.getMAppContext().setNormalFontToView(btnRepeat, textDate, textTitle, textDescription, textProgressLabel, textProgressNumLabel, textProgressNum, textCompleteRateLabel, textCompleteRate, textStartNum, textGoalUnit, textRecordLabel, textGoalCount, textCheck, textRecord, btnComplete, textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textMonthLabel);

        // The record list is built for every goal type. Its click listener does nothing, so rows
        // are display only.
        linearLayoutManager = new LinearLayoutManager(this);
        listRecord.setLayoutManager(linearLayoutManager);
        completeListAdapter = new CompleteListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }
        });
        listRecord.setAdapter(completeListAdapter);

        if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT ) {
            // Count goals lay out their numbered boxes four per row.
            gridLayoutManager = new GridLayoutManager(this, 4);
            listCheck.setLayoutManager(gridLayoutManager);
            checkListAdapter = new CheckListAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                }
            });
            listCheck.setAdapter(checkListAdapter);
        }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR ) {
            // todayCalendar keeps the current time of day, so loadCalendar compares only its year,
            // month and day fields.
            todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(new Date());
            startCalendar = Calendar.getInstance();
            // Goal dates are parsed as yyyy-MM-dd, which yields midnight of that day. If parsing
            // fails, the current moment is used instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                startCalendar.setTime(dateFormat.parse(DataManager.goalData.start_date));
            } catch (ParseException e) {
                startCalendar.setTime(new Date());
            }
            // A null or empty end date leaves endCalendar null, which loadCalendar treats as an
            // open-ended goal.
            if( DataManager.goalData.end_date != null && DataManager.goalData.end_date.length() > 0 ) {
                endCalendar = Calendar.getInstance();
                try {
                    endCalendar.setTime(dateFormat.parse(DataManager.goalData.end_date));
                } catch (ParseException e) {
                    endCalendar.setTime(new Date());
                }
            }
            else
                endCalendar = null;
            baseCalendar = new BaseCalendar();
            baseCalendar.initBaseCalendar();

            // The month title uses a Korean year-month pattern when the configured language is ko,
            // and an abbreviated month name with the year otherwise. Both month arrows repeat the
            // same choice.
            String currentMonthLabel = "MMM, yyyy";
            if( getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") )
            {
                currentMonthLabel = "yyyy년 M월";
            }
            SimpleDateFormat currentMonthSdf = new SimpleDateFormat(currentMonthLabel, Locale.getDefault());
            textMonthLabel.setText(currentMonthSdf.format(baseCalendar.calendar.getTime()));

            listCalendar = findViewById(R.id.listCalendar);
            // Seven columns give one week per row, so a cell's index modulo 7 is its column in
            // loadCalendar.
            gridLayoutManager = new GridLayoutManager(this, 7);
            listCalendar.setLayoutManager(gridLayoutManager);
            calendarAdapter = new GoalCalendarAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                }
            });
            listCalendar.setAdapter(calendarAdapter);
            // The calendar grid is marked fixed-size, so adapter updates do not change the list's
            // own bounds.
            listCalendar.setHasFixedSize(true);
        }
    }

    /**
     * Wires the back button, the two tabs and the month arrows. The arrows use baseCalendar, which
     * initView creates only for calendar goals.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDetails();
            }
        });

        layoutCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the tab that is already active returns at once, so its panel is not
                // reloaded.
                if( selected_menu == CHECK )
                    return;
                changeMenu(CHECK);
                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                // Which panel appears depends on the goal type. Check goals show the checkbox;
                // calendar goals show the month grid, reloaded for the displayed month; every
                // other type shows the numbered grid, rebuilt from the database.
                if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK ) {
                    layoutCheckBox.setVisibility(View.VISIBLE);
                }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR ) {
                    layoutCalendar.setVisibility(View.VISIBLE);
                    loadCalCompleteData();
                    loadCalendar();
                }else {
                    listCheck.setVisibility(View.VISIBLE);
                    loadCheckData();
                }
                listRecord.setVisibility(View.GONE);
            }
        });

        layoutRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( selected_menu == RECORD )
                    return;
                changeMenu(RECORD);
                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK ) {
                    layoutCheckBox.setVisibility(View.GONE);
                }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR ) {
                    layoutCalendar.setVisibility(View.GONE);
                }else {
                    listCheck.setVisibility(View.GONE);
                }
                listRecord.setVisibility(View.VISIBLE);
                // Records are fetched again each time this tab opens, so the list reflects the
                // database at that moment.
                loadCompleteData();
            }
        });

        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After baseCalendar moves back one month, the title, the per-day totals and then
                // the grid are rebuilt in that order, because loadCalendar reads the totals.
                baseCalendar.changeToPrevMonth();
                String currentMonthLabel = "MMM, yyyy";
                if( getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") )
                {
                    currentMonthLabel = "yyyy년 M월";
                }
                SimpleDateFormat currentMonthSdf = new SimpleDateFormat(currentMonthLabel, Locale.getDefault());
                textMonthLabel.setText(currentMonthSdf.format(baseCalendar.calendar.getTime()));
                loadCalCompleteData();
                loadCalendar();
            }
        });
        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left arrow, one month forward.
                baseCalendar.changeToNextMonth();
                String currentMonthLabel = "MMM, yyyy";
                if( getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") )
                {
                    currentMonthLabel = "yyyy년 M월";
                }
                SimpleDateFormat currentMonthSdf = new SimpleDateFormat(currentMonthLabel, Locale.getDefault());
                textMonthLabel.setText(currentMonthSdf.format(baseCalendar.calendar.getTime()));
                loadCalCompleteData();
                loadCalendar();
            }
        });
    }

    /**
     * Restyles only the tab bar; callers show or hide the panels themselves. selected_menu is
     * assigned last because the first switch must still see the previous tab.
     */
    public void changeMenu(int menu) {
        // The old tab is greyed first, then the new one is highlighted.
        switch (selected_menu) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(NoActionDetailActivity.this, R.color.color_dark_gray));
                indiCheck.setVisibility(View.GONE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(NoActionDetailActivity.this, R.color.color_dark_gray));
                indiRecord.setVisibility(View.GONE);
                break;
        }

        switch (menu) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(NoActionDetailActivity.this, R.color.color_white));
                indiCheck.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(NoActionDetailActivity.this, R.color.color_white));
                indiRecord.setVisibility(View.VISIBLE);
                break;
        }
        selected_menu = menu;
    }

    /**
     * Fills the header from DataManager.goalData and the selected repeat. One branch per goal type
     * then sets panel visibility, the progress text, the rate and is_complete. progress is a
     * single float that getProgressForGoal returns for this goal and repeat.
     */
    public void setGoalData() {
        textTitle.setText(DataManager.goalData.title);
        if( DataManager.goalData.description != null && DataManager.goalData.description.length() > 0 ) {
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(DataManager.goalData.description);
        }else {
            textDescription.setVisibility(View.GONE);
        }

        // The date range line appears only when an end date exists; without one the line is
        // hidden, even though a start date is set.
        if( DataManager.goalData.end_date == null || DataManager.goalData.end_date.length() == 0 ) {
            textDate.setVisibility(View.GONE);
        }else {
            String date = DataManager.goalData.start_date + " ~ " + DataManager.goalData.end_date;
            textDate.setText(date);
        }

        // The repeat button shows the repeat number followed by a unit string resource.
        String repeatName = DataManager.selected_repeat + getString(R.string.goal_details_repeat_unit);
        btnRepeat.setText(repeatName);
        float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.selected_repeat);
        // Up to two decimals with thousands grouping and the default locale's separators. For
        // example, 1234.5 becomes 1,234.5, and trailing zeros are dropped, so 3.0 prints as 3.
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

        if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM ) { // 수치 설정
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutSubMenu.setVisibility(View.GONE);
            lineRecord.setVisibility(View.VISIBLE);
            listRecord.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            listCheck.setVisibility(View.GONE);
            lineSubMenu.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.GONE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            // textStartNum and textGoalUnit label the two ends of the bar, each with the goal's
            // unit appended.
            String startNum = decimalFormat.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(startNum);
            String goalNum = decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(goalNum);
            String strProgress;
            // The sign is written as a separate prefix and the number is made positive. For
            // example, progress -2.5 with unit kg shows as - 2.5kg; zero gets no sign.
            if( progress < 0 )
            {
                strProgress = "- " + decimalFormat.format(-1 * progress) + DataManager.goalData.goal_unit;
            }
            else if( progress > 0 )
            {
                strProgress = "+ " + decimalFormat.format(progress) + DataManager.goalData.goal_unit;
            }
            else
            {
                strProgress = decimalFormat.format(progress) + DataManager.goalData.goal_unit;
            }

            textProgressNum.setText(strProgress);
            // For number goals, start, goal and progress share one unit, so they go to
            // setProgressBar unscaled.
            is_complete = setProgressBar(DataManager.goalData.start_num, DataManager.goalData.goal_num, progress);
        }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME ) { // 시간 설정
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutSubMenu.setVisibility(View.GONE);
            lineRecord.setVisibility(View.VISIBLE);
            listRecord.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            listCheck.setVisibility(View.GONE);
            lineSubMenu.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.GONE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            String startNum = decimalFormat.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(startNum);
            String goalNum = decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(goalNum);

            String strProgress;
            // Time progress is handled as whole minutes: the fraction is dropped, and for
            // negatives the sign moves into the prefix, so value is not negative below.
            int value = (int)progress;
            if( progress < 0 )
            {
                value *= -1;
                strProgress = "- ";
            }
            else if( progress > 0 )
            {
                strProgress = "+ ";
            }
            else
            {
                strProgress = "";
            }

            float start_num = DataManager.goalData.start_num;
            float goal_num = DataManager.goalData.goal_num;
            // The goal's unit string is compared with the localized unit resources to pick the
            // breakdown; a minute goal shows the stored minutes as they are.
            if( DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min)) ) // 분
            {
                strProgress += value + getString(R.string.goal_add_goal_type_time_unit_min);
            }
            else if( DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour)) )// 시간
            {
                // For hour goals, 135 minutes gives 2 hours and 15 minutes, and a part that is
                // zero is left out. Start and goal are scaled to minutes so setProgressBar
                // compares like units.
                int hour = value / 60;
                int min = value % 60;

                if( hour > 0 )
                    strProgress += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";

                if( min > 0 )
                    strProgress += min + getString(R.string.goal_add_goal_type_time_unit_min);

                start_num *= 60;
                goal_num *= 60;
            }
            else // 일
            {
                // Any other unit is treated as days. For example, 1570 minutes gives 1 day (1570 /
                // 1440), 2 hours (130 / 60) and 10 minutes. Start and goal are multiplied by 1440
                // to match.
                int day = value / 24 / 60;
                int hour = value % (24 * 60) / 60;
                int min = value % 60;

                if( day > 0 )
                    strProgress += day + getString(R.string.goal_add_goal_type_time_unit_day) + " ";

                if( hour > 0 )
                    strProgress += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";

                if( min > 0 )
                    strProgress += min + getString(R.string.goal_add_goal_type_time_unit_min);

                start_num *= 60;
                start_num *= 24;
                goal_num *= 60;
                goal_num *= 24;
            }

            textProgressNum.setText(strProgress);
            // The bar still receives the untruncated float progress; only the text uses whole
            // minutes.
            is_complete = setProgressBar(start_num, goal_num, progress);
        }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT ) { // 횟수 체크
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            lineSubMenu.setVisibility(View.VISIBLE);
            textGoalCount.setVisibility(View.VISIBLE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_details_input_count_check);

            // The visible list follows the current tab, so running setGoalData again keeps the
            // user on the same tab.
            if ( selected_menu == CHECK ) {
                listRecord.setVisibility(View.GONE);
                listCheck.setVisibility(View.VISIBLE);
            }else {
                listRecord.setVisibility(View.VISIBLE);
                listCheck.setVisibility(View.GONE);
            }

            // When indecr is 1, the goal counts up to goal_num and is complete once progress
            // reaches it. Otherwise it counts down from start_num, progress is expected to be zero
            // or negative, and the goal is complete once start_num + progress is zero or below.
            if( DataManager.goalData.indecr == 1 ) {
                if( progress >= DataManager.goalData.goal_num ) {
                    is_complete = true;
                }else {
                    is_complete = false;
                }
                // Counting up shows progress against a "/ goal" label, such as 3 beside / 10 for a
                // goal of 10.
                String name = "/ " + decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
                textGoalCount.setText(name);
                String strProgress = decimalFormat.format(progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(strProgress);
            }else {
                if( DataManager.goalData.start_num + progress <= 0 ) {
                    is_complete = true;
                }else {
                    is_complete = false;
                }
                // Counting down shows what is left: start 10 with progress -4 shows 6 next to the
                // remain label.
                String strProgress = decimalFormat.format(DataManager.goalData.start_num + progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(strProgress);
                textGoalCount.setText(getString(R.string.home_goal_remain));
            }

            // The rate is progress over the signed span, made positive. Counting up from 0 to 10
            // with progress 3 gives 30.00 %; counting down from 10 to 0 with progress -4 gives -4
            // / -10, or 40.00 %.
            float progress_rate = progress / (DataManager.goalData.goal_num - DataManager.goalData.start_num);
            if( progress_rate < 0 )
                progress_rate = progress_rate * -1;

            // %.2f is formatted with the default locale, so the decimal separator follows the
            // device.
            String strProgressRate = String.format(Locale.getDefault(), "%.2f", (progress_rate * 100)) + " %";
            textCompleteRate.setText(strProgressRate);
        }else if( DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR ) { // 날짜 달력
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            listCheck.setVisibility(View.GONE);
            lineSubMenu.setVisibility(View.VISIBLE);
            textGoalCount.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_add_goal_type_calendar);
            // Calendar goals hide the rate and the goal count; progress is printed as a plain
            // number with the unit.
            textCompleteRateLabel.setVisibility(View.GONE);
            textCompleteRate.setVisibility(View.GONE);
            textGoalCount.setText("");

            if ( selected_menu == CHECK ) {
                listRecord.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
            }else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCalendar.setVisibility(View.GONE);
            }

            String strProgress = decimalFormat.format(progress) + DataManager.goalData.goal_unit;
            textProgressNum.setText(strProgress);
            // The per-day totals must load before the grid, because loadCalendar reads them.
            loadCalCompleteData();
            loadCalendar();
        }else {  // 체크형
            // Any goal type not matched above lands here and is treated as a single check, where
            // any positive progress counts as done.
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            listCheck.setVisibility(View.VISIBLE);
            lineSubMenu.setVisibility(View.VISIBLE);
            textGoalCount.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_details_input_check);

            if ( selected_menu == CHECK ) {
                listRecord.setVisibility(View.GONE);
                layoutCheckBox.setVisibility(View.VISIBLE);
            }else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCheckBox.setVisibility(View.GONE);
            }

            if( progress > 0 ) {  // 완료
                is_complete = true;
                textProgressNum.setText(R.string.goal_details_check_complete);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_green));
                textCompleteRate.setText(R.string.goal_details_check_complete_rate);
                // The check button image follows the same done or not-done state as the text.
                btnCheck.setBackgroundResource(R.drawable.popup_correct);
            }else { // 미완료
                is_complete = false;
                textProgressNum.setText(R.string.goal_details_check_failed);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_red));
                textCompleteRate.setText(R.string.goal_details_check_failed_rate);
                btnCheck.setBackgroundResource(R.drawable.popup_correct_deselected);
            }
        }
    }

    /**
     * 프로그레스 바 설정
     * @param start_num   시작값
     * @param goal_num    목표값
     * @param progress     진행량
     */
    private boolean setProgressBar(float start_num, float goal_num, float progress) {
        /**
         * 증가 : goal_num > start_num
         * 감소 : goal_num < start_num
         * 증가형에서 진척량이 마이너스 or 감소형에서 진척량이 플러스인 경우, 진척량을 0으로 설정한다
         */
        if( (start_num > goal_num && progress > 0) || (goal_num > start_num && progress < 0) )
        {
            // A decreasing goal from 100 to 80 with progress +5 is clamped to 0, so the bar starts
            // empty instead of measuring movement in the wrong direction.
            progress = 0;
        }

        // Dividing by the signed span and taking the absolute value gives the fraction done in
        // either direction. For example, start 100, goal 80 and progress -10 give -10 / -20 = 0.5.
        float progress_rate = progress / (goal_num - start_num);
        if( progress_rate < 0 )
            progress_rate = progress_rate * -1;

        String strProgressRate = String.format(Locale.getDefault(), "%.2f", (progress_rate * 100)) + " %";
        textCompleteRate.setText(strProgressRate);
        boolean is_complete = false;

        // Colour bands: below 20% red, below 50% orange, below 100% blue, and 100% or more green.
        // Green is the only case that returns true, so a rate of 0.5 is blue and not complete.
        if ( progress_rate < 0.2 ) {
            imgBar.setBackgroundResource(R.drawable.category_btn_red_small_selected);
        }else if ( progress_rate < 0.5 ) {
            imgBar.setBackgroundResource(R.drawable.category_btn_orange_small_selected);
        }else if ( progress_rate < 1 ) {
            imgBar.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
        }else {
            imgBar.setBackgroundResource(R.drawable.category_btn_green_small_selected);
            is_complete = true;
        }

        // Full width is DataManager.screenSize minus 40, converted from dp to pixels, then
        // multiplied by the rate; at a rate of 0.5 the bar spans half of that width.
        float width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DataManager.screenSize - 40, getResources().getDisplayMetrics()
        );
        width = width * progress_rate;

        UtilManager.ELog("setProgressBar", "Width:" + width + ", imgBG.getWidth():" + imgBG.getWidth());

        // The new width takes effect only when the layout params are written back to imgBar.
        ViewGroup.LayoutParams params = imgBar.getLayoutParams();
        params.width = (int)width;
        imgBar.setLayoutParams(params);
        return is_complete;
    }

    /**
     * Shared by the back button and the hardware back key. The result is set before finish so the
     * calling activity receives it.
     */
    public void exitDetails() {
        if( is_refresh ) {
            Intent intent = new Intent();
            intent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_REFRESH);
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Rebuilds the record list from all completion rows for this goal and repeat. Columns are read
     * by position 0 to 5 in the query's order, so a change to the query's columns needs matching
     * changes to these indexes.
     */
    public void loadCompleteData() {
        completeListAdapter.clear();
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllComplete(DataManager.goalData.goal_id, DataManager.selected_repeat);
        int MAX = cursor.getCount();

        for( int i = 0; i < MAX; i++ ) {
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
            cursor.moveToNext();
            CompleteData completeData = new CompleteData();
            completeData.complete_id = cursor.getInt(0);
            completeData.goal_id = cursor.getInt(1);
            completeData.goal_repeat = cursor.getInt(2);
            completeData.progress = cursor.getFloat(3);
            completeData.memo = cursor.getString(4);
            completeData.complete_date = cursor.getString(5);
            completeListAdapter.addData(completeData);
        }
        cursor.close();
        completeListAdapter.notifyDataSetChanged();
        // Scrolls to the final row of the list once the adapter has been notified.
        listRecord.scrollToPosition(MAX -1);
    }

    /**
     * Needs checkListAdapter, which exists only for count goals. The box count is goal_num when
     * counting up and start_num when counting down, truncated to an int.
     */
    public void loadCheckData() {
        checkListAdapter.clear();
        int MAX = (int)(DataManager.goalData.indecr == 1 ? DataManager.goalData.goal_num : DataManager.goalData.start_num);
        // Progress is truncated to whole checks before marking boxes. Counting down stores it
        // negative, so its absolute value is the number of boxes done.
        int progress = (int) Math.abs(MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.selected_repeat));
        // Example: five boxes with progress 2 give states 1, 1, 2, 0, 0. Progress of MAX or more
        // marks every box done and none as next. Counting down only reverses the printed numbers
        // (5 to 1), so boxes still fill from the first position.
        for( int i = 0; i < MAX; i++ ) {
            CheckData checkData = new CheckData();
            if( DataManager.goalData.indecr == 1 )
                checkData.check_num = i + 1;
            else
                checkData.check_num = MAX - i;

            // 1: 완료, 2: 다음 차례, 0: 기본
            if( progress > i )
                checkData.check_state = 1;
            else if( progress == i )
                checkData.check_state = 2;
            else
                checkData.check_state = 0;
            checkListAdapter.addData(checkData);
        }

        checkListAdapter.notifyDataSetChanged();
        // Scrolls to index progress, which is the box marked as next.
        listCheck.scrollToPosition(progress);
    }

    /**
     * Resets 31 empty day slots, enough for any month, then reads rows of date and count for the
     * displayed month and adds each count to its day's slot.
     */
    public void loadCalCompleteData() {
        dayDataList.clear();
        for( int i = 0; i < 31; i++ ) {
            DayData dayData = new DayData();
            dayDataList.add(dayData);
        }

        // Only used to parse each row's date. The displayed month comes from baseCalendar.
        Calendar calendar = Calendar.getInstance();
        // Builds a zero-padded year-month key for the month query, in the default locale's digits
        // as records are stored. Month index 2 becomes "03".
        String yearMonth = String.format(Locale.getDefault(), "%d", baseCalendar.calendar.get(Calendar.YEAR)) + "-" + String.format(Locale.getDefault(), "%02d", baseCalendar.calendar.get(Calendar.MONTH) + 1);
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoalCompleteForMonth(DataManager.goalData.goal_id, DataManager.selected_repeat, yearMonth);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();

            String strDate = cursor.getString(0);
            int completeCount = cursor.getInt(1);
            // A row for the 5th adds its count to slot 4. Several rows for the same day
            // accumulate, and a date that fails to parse is logged and skipped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                calendar.setTime(dateFormat.parse(strDate));
                int day = calendar.get(Calendar.DATE);

                dayDataList.get(day - 1).num_of_data += completeCount;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    /**
     * Maps a grid column from 0 to 6 to the localized day name, Sunday first. It returns true when
     * the goal's weekday string contains that name or is exactly *, which matches every column.
     */
    public boolean checkWeekday(int dayIdx)
    {
        String dayName = "-";
        switch( dayIdx )
        {
            case 0:
                dayName = getString(R.string.home_calendar_sun);
                break;
            case 1:
                dayName = getString(R.string.home_calendar_mon);
                break;
            case 2:
                dayName = getString(R.string.home_calendar_tue);
                break;
            case 3:
                dayName = getString(R.string.home_calendar_wed);
                break;
            case 4:
                dayName = getString(R.string.home_calendar_thi);
                break;
            case 5:
                dayName = getString(R.string.home_calendar_fri);
                break;
            case 6:
                dayName = getString(R.string.home_calendar_sat);
                break;
        }
        if( DataManager.goalData.weekday.contains(dayName) )
            return true;
        else if( DataManager.goalData.weekday.contentEquals("*") )
            return true;
        return false;
    }

    /**
     * Rebuilds the month grid from baseCalendar.data and gives each cell a state for
     * GoalCalendarAdapter. It needs todayCalendar, startCalendar and dayDataList ready, so
     * initView and loadCalCompleteData must have run.
     */
    public void loadCalendar()
    {
        calendarAdapter.clear();
        int today_year = todayCalendar.get(Calendar.YEAR);
        int today_month = todayCalendar.get(Calendar.MONTH) + 1;
        int today_day = todayCalendar.get(Calendar.DATE);
        int year = baseCalendar.calendar.get(Calendar.YEAR);
        int month = baseCalendar.calendar.get(Calendar.MONTH) + 1;

        // Each cell is compared at midnight with milliseconds cleared, matching the midnight
        // values parsed from yyyy-MM-dd, so the start and end days themselves count as inside the
        // range.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < baseCalendar.data.size(); i++) {
            DayData dayData = new DayData();
            dayData.day_id = i;
            // Only indexes from prevMonthTailOffset up to that offset plus currentMonthMaxDate
            // belong to the displayed month; every other cell gets an empty label and state -1.
            if( i >= baseCalendar.prevMonthTailOffset && i < (baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate) ) {
                int day = baseCalendar.data.get(i);
                dayData.day = baseCalendar.data.get(i).toString();
                dayData.state = 0;

                calendar.set(Calendar.DAY_OF_MONTH, day);
                // State 2 marks a day with records, whatever the range. Today gets 4 when it is in
                // range and on a goal weekday, otherwise 3. Any other day gets 1 when in range and
                // on a goal weekday, otherwise 0.
                if (dayDataList.get(day - 1).num_of_data > 0) {
                    dayData.state = 2;
                } else if (year == today_year && month == today_month && day == today_day) {
                    if (calendar.getTimeInMillis() >= startCalendar.getTimeInMillis()) {
                        if (endCalendar != null) {
                            if (calendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
                                // i % 7 is the cell's column, which checkWeekday reads as Sunday
                                // through Saturday.
                                if (checkWeekday(i%7))
                                    dayData.state = 4;
                                else
                                    dayData.state = 3;
                            } else
                                dayData.state = 3;
                        } else {
                            if (checkWeekday(i%7))
                                dayData.state = 4;
                            else
                                dayData.state = 3;
                        }
                    } else
                        dayData.state = 3;
                } else {
                    if (calendar.getTimeInMillis() >= startCalendar.getTimeInMillis()) {
                        if (endCalendar != null) {
                            if (calendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
                                if (checkWeekday(i%7))
                                    dayData.state = 1;
                                else
                                    dayData.state = 0;
                            } else
                                dayData.state = 0;
                        } else {
                            if( checkWeekday(i%7) )
                                dayData.state = 1;
                            else
                                dayData.state = 0;
                        }
                    }else {
                        dayData.state = 0;
                    }
                }
            }else{
                dayData.day = "";
                dayData.state = -1;
            }
            calendarAdapter.addData(dayData);
        }

        calendarAdapter.notifyDataSetChanged();
    }

    // 기기의 백버튼 예외처리는 onKeyDown 로 처리
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event goes through exitDetails and is consumed, so the result is set
        // before closing. Other keys and actions fall through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (event.getAction()){
                    case KeyEvent.ACTION_DOWN:
                        exitDetails();
                        return true;
                    default:
                        break;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
