/*
 * Shows one goal held in DataManager.goalData and lets the user log, edit, cancel and delete
 * progress records for its current round, then start the next round. onCreate binds the views and
 * loads the round's records, plus the check grid for count goals. setGoalData then lays the screen
 * out for the goal type and derives is_complete from the database's progress sum. Popups are
 * started for a result, and onActivityResult writes records or goal fields through the app
 * database, reloads, calls setGoalData again and compares is_complete before and after to store
 * completion or reopen the round. is_refresh tracks whether anything changed, and exitDetails
 * reports it to the caller.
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
import android.widget.Toast;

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
import com.pelrivik.lifeplan.view.popup.PopupAddCancel;
import com.pelrivik.lifeplan.view.popup.PopupAddCheck;
import com.pelrivik.lifeplan.view.popup.PopupAddCount;
import com.pelrivik.lifeplan.view.popup.PopupAddMenu;
import com.pelrivik.lifeplan.view.popup.PopupAddNum;
import com.pelrivik.lifeplan.view.popup.PopupAddTime;
import com.pelrivik.lifeplan.view.popup.PopupComplete;
import com.pelrivik.lifeplan.view.popup.PopupFailed;
import com.pelrivik.lifeplan.view.popup.PopupGoalMenu;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every method reads the goal from the shared DataManager.goalData, never from the launching
 * intent, so that field must be set before this screen starts and stays the single source for
 * goal_id, goal_repeat, goal_type and the round counters.
 */
public class GoalDetailsActivity extends BaseActivity {

    /**
     * View handles bound once in initView. setGoalData and the tab listeners switch their
     * visibility per goal type and per selected tab.
     */
    RelativeLayout layoutProgressBar, layoutCheck, layoutRecord, lineRecord, layoutCheckBox, layoutCalendar;
    LinearLayout layoutSubMenu;
    View lineSubMenu;
    Button btnBack, btnComplete, btnAdd, btnCheck, btnRepeat, btnMenu;
    TextView textDate, textTitle, textDescription,
            textProgressLabel, textProgressNumLabel, textProgressNum,
            textCompleteRateLabel, textCompleteRate,
            textStartNum, textGoalUnit, textRecordLabel, textGoalCount,
            textCheck, textRecord, textGuide;

    //캘린더용
    TextView textMonthLabel, textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat;
    /**
     * Month navigation for calendar goals. Each press steps baseCalendar by one month and rebuilds
     * the grid.
     */
    Button btnMonthLeft, btnMonthRight;

    /**
     * imgBar is the progress fill whose width setProgressBar sets. imgBG is read only for a log
     * line. indiCheck and indiRecord mark which tab is selected.
     */
    View imgBar, imgBG, indiCheck, indiRecord;

    /**
     * listRecord shows the round's records for every goal type, listCheck is the count grid, and
     * listCalendar is bound only in the calendar branch of initView.
     */
    RecyclerView listRecord, listCheck, listCalendar;

    /**
     * Set by any result that writes to the database. exitDetails turns it into a GOAL_REFRESH
     * result for the caller.
     */
    boolean is_refresh = false;
    /**
     * Recomputed by each setGoalData call. It drives the complete button and, in onActivityResult,
     * is compared with its earlier value to detect a change of completion.
     */
    boolean is_complete = false;

    LinearLayoutManager linearLayoutManager;
    /**
     * Reused for either layout: 4 columns for the count grid or 7 columns for the calendar,
     * depending on the goal type.
     */
    GridLayoutManager gridLayoutManager;
    CompleteListAdapter completeListAdapter;
    CheckListAdapter checkListAdapter;
    GoalCalendarAdapter calendarAdapter;

    /**
     * The record last tapped in listRecord. REQ_POPUP_MENU and moveToPopupModify act on it.
     */
    CompleteData selectedCompleteData;

    //캘린더용
    BaseCalendar baseCalendar;
    /**
     * Per-day record counts for the displayed month, indexed by day of month minus one.
     * loadCalCompleteData fills it and loadCalendar reads it.
     */
    List<DayData> dayDataList = new ArrayList<>();

    /**
     * Captured once in initView for calendar goals and used by loadCalendar to find the cell for
     * today.
     */
    Calendar todayCalendar;
    /**
     * Parsed from the goal's start_date at midnight. It is the lower bound of the days the
     * calendar offers for checking.
     */
    Calendar startCalendar;
    /**
     * Upper bound of the checkable days. It is null when the goal has no end_date, and
     * loadCalendar then treats the range as open-ended.
     */
    Calendar endCalendar;

    /**
     * Boolean extra that tells an add popup it is editing an existing record, which it reads from
     * DataManager.completeData.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";

    /**
     * Values sent back under GOAL_DETAIL_MENU_RESULT with RESULT_OK: refresh after changes, open
     * the goal editor, or the goal was deleted.
     */
    public static final int GOAL_REFRESH = 0;
    public static final int GOAL_EDIT = 1;
    public static final int GOAL_DELETE = 2;

    public static final String GOAL_DETAIL_MENU_RESULT = "GoalDetailMenuResult";

    /**
     * Tab ids for changeMenu and selected_menu. CHECK is the input tab (check grid, check box or
     * calendar) and RECORD is the record list.
     */
    final int CHECK = 0;
    final int RECORD = 1;

    /**
     * Starts on the input tab. setGoalData reads it to choose which list is visible after each
     * reload.
     */
    int selected_menu = CHECK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be inflated before initView looks them up.
        setContentView(R.layout.activity_goal_details);

        // initView must run before loadCompleteData and loadCheckData, because it creates the
        // adapters they fill.
        initView();
        setBtnClickListener();
        loadCompleteData();

        // Only count goals get a checkListAdapter in initView, so the grid is loaded only for
        // them.
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            loadCheckData();
        }

        // Runs last, because it reads the loaded adapters' state and, for calendar goals, needs
        // baseCalendar from initView.
        setGoalData();
    }

    @Override
    public void finish() {
        super.finish();
        // Gives every exit path, including the results that call finish, the same fade-out with no
        // enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {    //페이지 종료 시 호출
        super.onDestroy();

        // Walks the whole decor view tree through RecycleUtils once the activity is gone, then
        // requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every view, applies the app font and sets up the record list for all goal types. The
     * check grid adapter is created only for count goals and baseCalendar with the calendar fields
     * only for calendar goals, so every later use of them sits behind the same goal-type check.
     */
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
        textGuide = findViewById(R.id.textGuide);

        //캘린더용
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

        //폰트 설정
        MApp.getMAppContext().setNormalFontToView(btnRepeat, textDate, textTitle, textDescription,
                textProgressLabel, textProgressNumLabel, textProgressNum,
                textCompleteRateLabel, textCompleteRate,
                textStartNum, textGoalUnit, textRecordLabel, textGoalCount,
                textCheck, textRecord, btnComplete, textGuide,
                textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textMonthLabel);

        //레이아웃매니저 초기화
        linearLayoutManager = new LinearLayoutManager(this);
        listRecord.setLayoutManager(linearLayoutManager);

        // Tapping a record keeps it in selectedCompleteData and opens the edit/delete menu, whose
        // choice comes back as REQ_POPUP_MENU.
        completeListAdapter = new CompleteListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                selectedCompleteData = completeListAdapter.getItem(position);
                moveToActivityForResult(PopupAddMenu.class, Definition.REQ_POPUP_MENU);
            }
        });
        listRecord.setAdapter(completeListAdapter);

        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            // Four cells per row for the count grid built by loadCheckData.
            gridLayoutManager = new GridLayoutManager(this, 4);
            listCheck.setLayoutManager(gridLayoutManager);

            checkListAdapter = new CheckListAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    UtilManager.ELog("CheckListAdapter", "CheckListAdapter:" + position);
                    CheckData checkData = checkListAdapter.getItem(position);

                    UtilManager.ELog("checkData", "checkData.check_state:" + checkData.check_state);

                    // States come from loadCheckData. State 2 is the next unchecked count and
                    // opens the add popup. State 1 is an already passed count and opens the cancel
                    // popup, which lowers the total by one whichever passed cell was tapped. State
                    // 0 cells do nothing.
                    if (checkData.check_state == 2) {
                        moveToActivityForResult(PopupAddCount.class, Definition.REQ_POPUP_ADD_COUNT);    //건수 추가
                    } else if (checkData.check_state == 1) {
                        moveToActivityForResult(PopupAddCancel.class, Definition.REQ_POPUP_CANCEL);  //건 삭제
                    }
                }
            });
            listCheck.setAdapter(checkListAdapter);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {

            //캘린더용
            todayCalendar = Calendar.getInstance();
            // Fixed at the moment the view is built.
            todayCalendar.setTime(new Date());
            startCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // A start_date that does not parse as yyyy-MM-dd falls back to the current time,
                // so the range starts today.
                startCalendar.setTime(sdf.parse(DataManager.goalData.start_date));
            } catch (ParseException e) {
                startCalendar.setTime(new Date());
            }
            // A null or empty end_date leaves endCalendar null, and loadCalendar then never
            // applies an upper bound.
            if (DataManager.goalData.end_date != null && DataManager.goalData.end_date.length() > 0) {
                endCalendar = Calendar.getInstance();
                try {
                    endCalendar.setTime(sdf.parse(DataManager.goalData.end_date));
                } catch (ParseException e) {
                    endCalendar.setTime(new Date());
                }
            } else {
                endCalendar = null;
            }


            baseCalendar = new BaseCalendar();
            // baseCalendar.calendar holds the month on show, and data, prevMonthTailOffset and
            // currentMonthMaxDate describe its grid cells for loadCalendar.
            baseCalendar.initBaseCalendar();

            String format = "MMM, yyyy";
            // A Korean UI language gets a year-then-month label. Other languages get an
            // abbreviated month name followed by the year.
            if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                format = "yyyy년 M월";
            }

            SimpleDateFormat calFormat = new SimpleDateFormat(format, Locale.getDefault());
            textMonthLabel.setText(calFormat.format(baseCalendar.calendar.getTime()));

            listCalendar = findViewById(R.id.listCalendar);

            // Seven columns, so a cell's position modulo 7 is its weekday column, which
            // loadCalendar passes to checkWeekday.
            gridLayoutManager = new GridLayoutManager(this, 7);
            listCalendar.setLayoutManager(gridLayoutManager);

            calendarAdapter = new GoalCalendarAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {

                    UtilManager.ELog("Calendar", "onItemClick:" + position);
                    DayData dayData = calendarAdapter.getItem(position);

                    // Padding cells carry an empty day string, and parseInt throws on it, so taps
                    // on them end in the catch without any action.
                    int day = -1;
                    try {
                        day = Integer.parseInt(dayData.day); //날짜 가져오기
                        if (day < 0) {
                            return; //없는 일자이면 클릭 안되게함
                        }
                    } catch (NumberFormatException nfe) {
                        return;
                    }

                    // The cell only knows its day number, so year and month come from the month
                    // currently shown.
                    int year = baseCalendar.calendar.get(Calendar.YEAR);
                    int month = baseCalendar.calendar.get(Calendar.MONTH);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Builds midnight of the tapped day. The popup receives it as a "yyyy-MM-dd
                    // HH:mm:ss" string, for example "2024-03-05 00:00:00".
                    calendar.set(year, month, day, 0, 0, 0);

                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    // States are set by loadCalendar: 2 marks a day that already has records, and
                    // 1 or 4 mark a planned day in range without records. States 0, 3 and -1 do
                    // nothing on tap.
                    if (dayData.state == 2) {    //해당 일자를 클릭하면 삭제 팝업으로

                        moveToCheckCancel(sdf2.format(calendar.getTime()));

                    } else if (dayData.state == 1 || dayData.state == 4) {    //해당 일자를 클릭하면 기록 추가로

                        moveToCheck(sdf2.format(calendar.getTime()));

                    } //이외엔 동작 안하도록
                }
            });
            listCalendar.setAdapter(calendarAdapter);

            // Cell count changes with each month, but the grid's own size stays fixed, so
            // RecyclerView can skip remeasuring itself on updates.
            listCalendar.setHasFixedSize(true);

        }

    }

    /**
     * Wires every button and tab. Each handler opens a popup for a result or swaps visible views,
     * and the data work happens later in onActivityResult.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the hardware back key, so the caller always gets a result.
                exitDetails();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup returns a menu index handled under REQ_POPUP_GOAL_MENU: edit, delete
                // goal, fail round, delete this round, or clear this round's records.
                moveToActivityForResult(PopupGoalMenu.class, Definition.REQ_POPUP_GOAL_MENU);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both popups report through REQ_POPUP_COMPLETE, where a confirm starts the next round.
                if (is_complete) {
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);
                } else {
                    moveToActivityForResult(PopupFailed.class, Definition.REQ_POPUP_COMPLETE);
                }


            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only number and time goals use this button. setGoalData hides it for the other
                // types, and checkComplete and setFailed hide it once the round is decided.
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
                    moveToActivityForResult(PopupAddNum.class, Definition.REQ_POPUP_ADD_NUM);
                } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                    moveToActivityForResult(PopupAddTime.class, Definition.REQ_POPUP_ADD_TIME);
                }
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The yes/no toggle: a round sum of 0 means not yet checked, so tapping adds a
                // check; otherwise it opens the cancel popup, whose opposite-sign record brings
                // the sum back down.
                if (MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat) == 0) {
                    moveToActivityForResult(PopupAddCheck.class, Definition.REQ_POPUP_ADD_CHECK);
                } else {
                    moveToActivityForResult(PopupAddCancel.class, Definition.REQ_POPUP_CANCEL);  //건 삭제
                }
            }
        });

        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignoring a tap on the tab already shown avoids reloading the same data.
                if (selected_menu == CHECK) {
                    return;
                }

                changeMenu(CHECK);

                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                // Which input view returns depends on the goal type: the check box for yes/no
                // goals, the calendar with freshly loaded month data, or the count grid.
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK) {
                    layoutCheckBox.setVisibility(View.VISIBLE);
                } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    layoutCalendar.setVisibility(View.VISIBLE);

                    //캘린더용
                    loadCalCompleteData();
                    loadCalendar();
                } else {
                    listCheck.setVisibility(View.VISIBLE);
                    loadCheckData();
                }
                // The record list and the input view are never shown together.
                listRecord.setVisibility(View.GONE);

            }
        });

        layoutRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignoring a tap on the tab already shown avoids reloading the same data.
                if (selected_menu == RECORD) {
                    return;
                }

                changeMenu(RECORD);

                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK) {
                    layoutCheckBox.setVisibility(View.GONE);
                } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    layoutCalendar.setVisibility(View.GONE);
                } else {
                    listCheck.setVisibility(View.GONE);
                }
                listRecord.setVisibility(View.VISIBLE);
                // Reloaded on each switch, because the count and calendar results write records
                // without refreshing this list.
                loadCompleteData();
            }
        });

        //캘린더용
        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the shown month back, then relabels it and reloads the counts before the
                // grid, because loadCalendar reads dayDataList.
                baseCalendar.changeToPrevMonth();


                String format = "MMM, yyyy";
                if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                    format = "yyyy년 M월";
                }

                SimpleDateFormat calFormat = new SimpleDateFormat(format, Locale.getDefault());
                textMonthLabel.setText(calFormat.format(baseCalendar.calendar.getTime()));

                loadCalCompleteData();
                loadCalendar();

            }
        });

        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button but one month forward.
                baseCalendar.changeToNextMonth();

                String format = "MMM, yyyy";
                if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                    format = "yyyy년 M월";
                }

                SimpleDateFormat calFormat = new SimpleDateFormat(format, Locale.getDefault());
                textMonthLabel.setText(calFormat.format(baseCalendar.calendar.getTime()));

                loadCalCompleteData();
                loadCalendar();
            }
        });
    }

    /**
     * Dims the previously selected tab and highlights the new one, then stores it. The first
     * switch needs the old selected_menu, so the assignment must stay last.
     */
    public void changeMenu(int menu) {
        switch (selected_menu) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray));
                indiCheck.setVisibility(View.GONE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray));
                indiRecord.setVisibility(View.GONE);
                break;
        }

        switch (menu) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(this, R.color.color_white));
                indiCheck.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(this, R.color.color_white));
                indiRecord.setVisibility(View.VISIBLE);
                break;
        }

        selected_menu = menu;
    }

    /**
     * Shows the blue complete button once the round is met. For number and time goals it also
     * hides the add button so no further input is taken; otherwise the complete button is hidden
     * and adding is allowed again.
     */
    public void checkComplete() {
        if (is_complete) {  //성공
            btnComplete.setVisibility(View.VISIBLE);
            btnComplete.setText(R.string.goal_details_complete);
            btnComplete.setBackgroundResource(R.drawable.blue_button);

            if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                btnAdd.setVisibility(View.GONE);
            }
        } else {    //아직 진행중
            btnComplete.setVisibility(View.GONE);
            if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                btnAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same layout switch as checkComplete but with the pink failed button. setGoalData calls it
     * only when the round is not complete, so it never overrides a completed state.
     */
    public void setFailed(boolean value) {

        if (value) {    //실패

            btnComplete.setVisibility(View.VISIBLE);
            btnComplete.setText(R.string.goal_details_failed);
            btnComplete.setBackgroundResource(R.drawable.pink_button);

            if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                btnAdd.setVisibility(View.GONE);
            }
        } else {    //아직 진행중

            btnComplete.setVisibility(View.GONE);
            if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                btnAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays out the screen for the goal type, shows progress text and rate, and sets is_complete.
     * It is called after every data change, so it must leave each view in a state that depends
     * only on the goal, the database and selected_menu.
     */
    public void setGoalData() {

        textTitle.setText(DataManager.goalData.title);

        if (DataManager.goalData.description != null && DataManager.goalData.description.length() > 0) {
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(DataManager.goalData.description);
        } else {
            textDescription.setVisibility(View.GONE);
        }

        // Without an end date the date line is hidden; otherwise it shows "start ~ end" as stored.
        if (DataManager.goalData.end_date == null || DataManager.goalData.end_date.length() == 0) {
            textDate.setVisibility(View.GONE);
        } else {
            String date_txt = DataManager.goalData.start_date + " ~ " + DataManager.goalData.end_date;
            textDate.setText(date_txt);
        }

        String repeat = DataManager.goalData.goal_repeat + " " + getString(R.string.goal_details_repeat_unit);
        btnRepeat.setText(repeat);



        // Sum of the progress values of all records in the current round, as computed by the app
        // database. Every goal type derives its display and completion from this one number.
        float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);

        // At most two decimals with thousands grouping, so 1234.567 shows as "1,234.57" and 5.0 as
        // "5".
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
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

            String text = decimalFormat.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(text);

            text = decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(text);

            // The sign is kept apart so the number is formatted as a magnitude. For example, a
            // progress of -2.5 with unit "kg" shows "- 2.5kg", and 0 shows "0kg" with no sign.
            String plus = "+ ";
            float shownProgress = progress;
            if (progress < 0) {
                shownProgress *= -1;
                plus = "- ";
            } else if (progress > 0) {

            } else {
                plus = "";
            }

            text = plus + decimalFormat.format(shownProgress) + DataManager.goalData.goal_unit;
            textProgressNum.setText(text);

            // Completion is decided by the bar's rate reaching 1, measured from start_num toward
            // goal_num in either direction.
            is_complete = setProgressBar(DataManager.goalData.start_num, DataManager.goalData.goal_num, progress);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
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

            String text1 = decimalFormat.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(text1);

            String text2 = decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(text2);

            String plus = "+ ";
            // The cast drops any fraction, so time progress is shown in whole minutes.
            int iProgress = (int) progress;
            if (progress < 0) {
                iProgress *= -1;
                plus = "- ";
            } else if (progress > 0) {

            } else {
                plus = "";
            }

            float maxProgress = 0;
            float maxGoal = 0;

            String text_progress = "";

            // The unit string is compared with the localized unit names, so the stored goal_unit
            // must match the current language's resources.
            if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {    //분단위
                text_progress = plus + iProgress + getString(R.string.goal_add_goal_type_time_unit_min);

                maxProgress = DataManager.goalData.start_num;
                maxGoal = DataManager.goalData.goal_num;
            } else if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {    //시단위
                // Progress is counted in minutes. For example, 135 minutes shows as 2 hours then
                // 15 minutes, and 120 shows only the hour part.
                int hour = iProgress / 60;
                int min = iProgress % 60;

                if (hour > 0) {
                    plus += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    text_progress = plus + min + getString(R.string.goal_add_goal_type_time_unit_min);
                } else {
                    text_progress = plus;
                }

                // start_num and goal_num are in hours here, so they are turned into minutes to
                // share a scale with progress in setProgressBar.
                maxProgress = DataManager.goalData.start_num * 60;
                maxGoal = DataManager.goalData.goal_num * 60;
            } else {//일단위
                // Splits minutes into days, hours and minutes. For example, 1570 minutes gives 1
                // day (1440), then 130 left gives 2 hours and 10 minutes.
                int day = iProgress / (60 * 24);
                int hour = (iProgress % (60 * 24)) / 60;
                int min = iProgress % 60;


                if (day > 0) {
                    plus += day + getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }

                if (hour > 0) {
                    plus += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    text_progress = plus + min + getString(R.string.goal_add_goal_type_time_unit_min);
                } else {
                    text_progress = plus;
                }

                // start_num and goal_num are in days here, so one day is taken as 1440 minutes to
                // share a scale with progress.
                maxProgress = DataManager.goalData.start_num * 60 * 24;
                maxGoal = DataManager.goalData.goal_num * 60 * 24;
            }

            textProgressNum.setText(text_progress);

            is_complete = setProgressBar(maxProgress, maxGoal, progress);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {   //달성형
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);

            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);

            lineSubMenu.setVisibility(View.VISIBLE);
            textGoalCount.setVisibility(View.VISIBLE);

            textCheck.setText(R.string.goal_details_input_count_check);

            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                listCheck.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                listCheck.setVisibility(View.GONE);
            }

            // indecr 1 counts up toward goal_num. Otherwise the count runs down from start_num,
            // and progress records are negative (see the REQ_POPUP_ADD_COUNT and REQ_POPUP_CANCEL
            // results), so the goal is met when start_num + progress reaches 0.
            if (DataManager.goalData.indecr == 1) {

                // Counting up from zero. For example, with goal_num 10, the round completes once
                // ten +1 records are summed.
                if (progress >= DataManager.goalData.goal_num) {
                    is_complete = true;
                } else {
                    is_complete = false;
                }

                // Shows the target as "/ 10" plus the unit beside the running count.
                String text = "/ " + decimalFormat.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
                textGoalCount.setText(text);

                //Progress Num
                text = decimalFormat.format(progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(text);
            } else {

                // For example, with start_num 5, four -1 records leave 1 remaining, and the fifth
                // reaches 0 and completes.
                if (DataManager.goalData.start_num + progress <= 0) {
                    is_complete = true;
                } else {
                    is_complete = false;
                }

                //Progress Num
                String text = decimalFormat.format(DataManager.goalData.start_num + progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(text);
                textGoalCount.setText(getString(R.string.home_goal_remain));
            }

            //Complete rate
            float rate = Math.abs(progress / (DataManager.goalData.goal_num - DataManager.goalData.start_num));
            String complete_rate = String.format(Locale.getDefault(), "%.2f", rate * 100) + " %";
            textCompleteRate.setText(complete_rate);


        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {   //달성형 월간
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);

            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            listCheck.setVisibility(View.GONE);


            lineSubMenu.setVisibility(View.VISIBLE);

            textGoalCount.setVisibility(View.GONE);

            //캘린더용 레이아웃
            textCheck.setText(R.string.goal_add_goal_type_calendar);    //달성형 월간 서브타이틀 명칭
            textCompleteRateLabel.setVisibility(View.GONE);    //달성률 숨김
            textCompleteRate.setVisibility(View.GONE);  //달성률 숨김
            // Calendar goals show only the number of checked days; they have no goal count or
            // rate.
            textGoalCount.setText("");

            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCalendar.setVisibility(View.GONE);
            }


            String text = decimalFormat.format(progress) + DataManager.goalData.goal_unit;
            textProgressNum.setText(text);

            //캘린더용 데이터 로드
            loadCalCompleteData();
            loadCalendar();

        }  else {   //YES_NO
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);

            lineRecord.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            // listCheck is made visible here, though yes/no goals use layoutCheckBox for input.
            listCheck.setVisibility(View.VISIBLE);

            lineSubMenu.setVisibility(View.VISIBLE);

            textGoalCount.setVisibility(View.GONE);

            layoutCalendar.setVisibility(View.GONE);

            textCheck.setText(R.string.goal_details_input_check);

            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                layoutCheckBox.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCheckBox.setVisibility(View.GONE);
            }

            // Any positive sum counts as checked. The texts, colour and check button image switch
            // between the checked and unchecked looks.
            if (progress > 0) {
                is_complete = true;
                textProgressNum.setText(R.string.goal_details_check_complete);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_green));
                textCompleteRate.setText(R.string.goal_details_check_complete_rate);
                btnCheck.setBackgroundResource(R.drawable.popup_correct);
            } else {
                is_complete = false;
                textProgressNum.setText(R.string.goal_details_check_failed);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_red));
                textCompleteRate.setText(R.string.goal_details_check_failed_rate);
                btnCheck.setBackgroundResource(R.drawable.popup_correct_deselected);
            }

        }

        // Applies the complete button for the is_complete just computed; the failed check below
        // can only replace it while the round is still open.
        checkComplete();

        // The failed state is only considered while the current round is not complete. A round
        // counts as failed when goal_complete equals goal_repeat, which the fail menu action
        // (REQ_POPUP_GOAL_MENU, case 2) sets.
        if(!is_complete){
            if (DataManager.goalData.goal_complete == DataManager.goalData.goal_repeat) {
                setFailed(true);
            } else {
                setFailed(false);
            }
        }



    }

    /**
     * Fills the progress bar from start toward goal and returns true once the rate reaches 1. It
     * is used by number goals directly and by time goals with values scaled to minutes.
     */
    private boolean setProgressBar(float start, float goal, float progress) {

        //진행 방향과 반대인 진척은 0으로 처리
        float rate = Math.abs((((start > goal) && progress > 0) || ((goal > start) && progress < 0)) ? 0 : progress / (goal - start));
        // For example, start 70, goal 60 and progress -5 give |-5 / -10| = 0.5, which is 50.00 %.
        // Progress of +3 in that goal gives a rate of 0.
        String complete_rate = String.format(Locale.getDefault(), "%.2f", rate * 100) + " %";
        textCompleteRate.setText(complete_rate);

        boolean complete = false;

        // Colour bands: under 20 % red, under 50 % orange, under 100 % blue, and 100 % or more
        // green and complete. Overshooting the goal still counts as complete.
        if (rate < 0.2) {
            imgBar.setBackgroundResource(R.drawable.category_btn_red_small_selected);
        } else if (rate < 0.5) {
            imgBar.setBackgroundResource(R.drawable.category_btn_orange_small_selected);
        } else if (rate < 1) {
            imgBar.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
        } else {
            imgBar.setBackgroundResource(R.drawable.category_btn_green_small_selected);
            complete = true;
        }

        // Full width is the screen size minus 40, converted from dip to pixels, scaled by the
        // rate. A rate above 1 makes the bar wider than that.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DataManager.screenSize - 40, getResources().getDisplayMetrics()) * rate;
        UtilManager.ELog("setProgressBar", "Width:" + width + ", imgBG.getWidth():" + imgBG.getWidth());

        ViewGroup.LayoutParams params = imgBar.getLayoutParams();
        params.width = (int) width;
        imgBar.setLayoutParams(params);

        return complete;
    }

    /**
     * RESULT_OK with GOAL_REFRESH tells the caller to reload after changes. RESULT_CANCELED means
     * nothing was written.
     */
    public void exitDetails() {
        if (is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_REFRESH);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Rebuilds the record list for the current round from the database and sets the empty-list
     * guide. It is called after record changes and round changes so the list matches the database.
     */
    public void loadCompleteData() {
        completeListAdapter.clear();

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);

        int size = cursor.getCount();

        for (int i = 0; i < size; i++) {
            cursor.moveToNext();

            // Columns are read by position: id, goal id, round, progress, memo, date. The query
            // must keep this order.
            int complete_id = cursor.getInt(0);
            int goal_id = cursor.getInt(1);
            int goal_repeat = cursor.getInt(2);
            float progress = cursor.getFloat(3);
            String memo = cursor.getString(4);
            String complete_date = cursor.getString(5);

            CompleteData completeData = new CompleteData();
            completeData.complete_id = complete_id;
            completeData.goal_id = goal_id;
            completeData.goal_repeat = goal_repeat;
            completeData.progress = progress;
            completeData.memo = memo;
            completeData.complete_date = complete_date;

            completeListAdapter.addData(completeData);

        }

        cursor.close();

        completeListAdapter.notifyDataSetChanged();
        // Shows the newest record, which the cursor returns last.
        listRecord.scrollToPosition(size - 1);

        // The guide text appears only for an empty list that is visible: always for number and
        // time goals, and for count goals only on the record tab.
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            if (completeListAdapter.getItemCount() > 0) {
                textGuide.setVisibility(View.GONE);
            } else {
                textGuide.setVisibility(View.VISIBLE);
            }
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            if (selected_menu == CHECK) {
                textGuide.setVisibility(View.GONE);
            } else {
                if (completeListAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    textGuide.setVisibility(View.VISIBLE);
                }
            }
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the count grid: one cell per unit of goal_num when counting up, or of start_num
     * when counting down. Cells before the progress count are passed, the next one is current, and
     * the rest are pending.
     */
    public void loadCheckData() {
        checkListAdapter.clear();

        int size = 0;
        if (DataManager.goalData.indecr == 1) {
            size = (int) DataManager.goalData.goal_num;
        } else {
            size = (int) DataManager.goalData.start_num;
        }

        // The round's sum, truncated to an int. It is negative when counting down, so its absolute
        // value is the number of counts done.
        int complete = (int) MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);

        for (int i = 0; i < size; i++) {
            CheckData checkData = new CheckData();

            if (DataManager.goalData.indecr == 1) {
                checkData.check_num = i + 1;
            } else {
                // Counting down labels the cells from the start value down to 1, so with start_num
                // 5 they read 5, 4, 3, 2, 1.
                checkData.check_num = size - i;
            }

            int com = Math.abs(complete);

            // For example, with 10 cells and 3 counts done, cells 0 to 2 get state 1, cell 3 gets
            // state 2 and cells 4 to 9 get state 0. With all 10 done, no cell is current.
            if (com > i) {    //이미 패스함
                checkData.check_state = 1;    //check_state
            } else if (com == i) {    //오늘임
                checkData.check_state = 2;
            } else {
                checkData.check_state = 0;    //check_state
            }

            checkListAdapter.addData(checkData);
        }

        checkListAdapter.notifyDataSetChanged();
        // Brings the current cell into view.
        listCheck.scrollToPosition(Math.abs(complete));

        textGuide.setVisibility(View.GONE);

    }

    /**
     * 캘린더용 데이터 읽기
     */
    public void loadCalCompleteData() {

        // Resets the counts for the month shown: 31 buckets cover the longest month, and days a
        // month lacks stay at zero.
        dayDataList.clear();

        for (int i = 0; i < 31; i++) {
            DayData dayData = new DayData();
            dayDataList.add(dayData);
        }

        Calendar calendar = Calendar.getInstance();

        // Month key in "yyyy-MM" form, with the month zero-padded and shifted from Calendar's
        // 0-based month, in the default locale's digits as records are stored. Example: March
        // 2024 becomes "2024-03".
        String month_date = String.format(Locale.getDefault(), "%d", baseCalendar.calendar.get(Calendar.YEAR)) + "-"
                + String.format(Locale.getDefault(), "%02d", baseCalendar.calendar.get(Calendar.MONTH) + 1);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoalCompleteForMonth(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat, month_date);

        int size = cursor.getCount();

        for (int i = 0; i < size; i++) {
            cursor.moveToNext();

            String complete_date = cursor.getString(0);
            int num_of_data = cursor.getInt(1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // DateFormat.parse(String) reads only the leading yyyy-MM-dd and ignores any time
                // that follows. Rows that do not parse are logged and skipped.
                calendar.setTime(sdf.parse(complete_date));
                int date = calendar.get(Calendar.DATE);
                // Adds rather than assigns, so several rows that fall on the same day sum into one
                // bucket.
                dayDataList.get(date - 1).num_of_data += num_of_data;

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        cursor.close();
    }

    /**
     * Maps a grid column (0 for Sunday up to 6 for Saturday) to its localized day name and tells
     * whether the goal's weekday setting includes it.
     */
    public boolean checkWeekday(int date) {

        String day = "-";

        switch (date) {
            case 0:
                day = getString(R.string.home_calendar_sun);
                break;
            case 1:
                day = getString(R.string.home_calendar_mon);
                break;
            case 2:
                day = getString(R.string.home_calendar_tue);
                break;
            case 3:
                day = getString(R.string.home_calendar_wed);
                break;
            case 4:
                day = getString(R.string.home_calendar_thi);
                break;
            case 5:
                day = getString(R.string.home_calendar_fri);
                break;
            case 6:
                day = getString(R.string.home_calendar_sat);
                break;
        }

        // The weekday setting is matched by substring, so it must hold the same localized names.
        // "*" selects every day.
        if (DataManager.goalData.weekday.contains(day)) {
            return true;
        } else {

            if (DataManager.goalData.weekday.contentEquals("*")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the calendar cells for the month shown from baseCalendar and dayDataList and gives
     * each a state: -1 blank, 2 has records, 1 planned and clickable, 0 not planned, 4 today and
     * planned, 3 today but not planned or out of range.
     */
    public void loadCalendar() {
        calendarAdapter.clear();

        int today_year = todayCalendar.get(Calendar.YEAR);
        int today_month = todayCalendar.get(Calendar.MONTH) + 1;
        int today_date = todayCalendar.get(Calendar.DATE);

        int calendarYear = baseCalendar.calendar.get(Calendar.YEAR);
        int calendarMonth = baseCalendar.calendar.get(Calendar.MONTH) + 1;

        Calendar tempCalendar = Calendar.getInstance();
        // Midnight of the first of the month with milliseconds cleared, so day comparisons with
        // startCalendar and endCalendar hold at day precision.
        tempCalendar.set(calendarYear, calendarMonth - 1, 1, 0, 0, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < baseCalendar.data.size(); i++) {

            DayData dayData = new DayData();
            dayData.day_id = i;

            // Cells before the month's first day or after its last day are blank padding. For
            // example, a month starting on Wednesday with 31 days fills cells 3 to 33.
            if (i < baseCalendar.prevMonthTailOffset || i >= (baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate)) {
                //null (day~month 셋팅 전 혹은 이후의 배열)
                dayData.day = "";
                dayData.state = -1;
            } else {

                int date = baseCalendar.data.get(i);

                dayData.day = baseCalendar.data.get(i).toString();
                dayData.state = 0;

                tempCalendar.set(Calendar.DATE, date);

                // Any record on the day marks it done, whether or not it is in range or planned.
                if (dayDataList.get(date - 1).num_of_data > 0) {
                    dayData.state = 2;
                } else {
                    //미완성이면 날짜 확인

                    if (calendarYear == today_year && calendarMonth == today_month && date == today_date) { //오늘날짜
                        // Both sides are midnight-based, because start_date is parsed from
                        // "yyyy-MM-dd" and tempCalendar is set to 0:00:00.000. So the start and
                        // end days themselves count as in range.
                        if (tempCalendar.getTimeInMillis() >= startCalendar.getTimeInMillis()) {  //시작날짜 이상

                            if (endCalendar != null) {  //종료날짜 있으면
                                if (tempCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {    //종료날짜 이하
                                    // Today, in range and on a planned weekday gets state 4, which
                                    // is clickable like state 1 but lets the adapter set it apart.
                                    if (checkWeekday(i % 7)) {
                                        dayData.state = 4;
                                    } else {
                                        dayData.state = 3;
                                    }
                                } else {
                                    dayData.state = 3;
                                }
                            } else {
                                if (checkWeekday(i % 7)) {
                                    dayData.state = 4;
                                } else {
                                    dayData.state = 3;
                                }
                            }
                        } else {
                            dayData.state = 3;
                        }
                    } else {
                        // Other days in range and on a planned weekday get state 1, past or
                        // future, and can be tapped to add a check for that date.
                        if (tempCalendar.getTimeInMillis() >= startCalendar.getTimeInMillis()) {  //시작날짜 이상

                            if (endCalendar != null) {  //종료날짜 있으면
                                if (tempCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {    //종료날짜 이하
                                    if (checkWeekday(i % 7)) {
                                        dayData.state = 1;
                                    } else {
                                        dayData.state = 0;
                                    }
                                } else {
                                    dayData.state = 0;
                                }
                            } else {
                                if (checkWeekday(i % 7)) {
                                    dayData.state = 1;
                                } else {
                                    dayData.state = 0;
                                }
                            }
                        } else {
                            dayData.state = 0;
                        }
                    }
                }


            }

            calendarAdapter.addData(dayData);
        }

        calendarAdapter.notifyDataSetChanged();


    }

    /**
     * Opens a popup for a result with a fade-in and no exit animation for this screen.
     * FLAG_ACTIVITY_NO_USER_ACTION keeps this activity from getting onUserLeaveHint when the popup
     * opens.
     */
    public void moveToActivityForResult(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Adds a check for a chosen calendar day. The date goes in "SelectedDate" as midnight in
     * "yyyy-MM-dd HH:mm:ss", and the result comes back under REQ_POPUP_ADD_CALENDAR.
     */
    public void moveToCheck(String selected_date) {
        Intent intent = new Intent(this, PopupAddCheck.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("SelectedDate", selected_date);
        startActivityForResult(intent, Definition.REQ_POPUP_ADD_CALENDAR);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Cancels a check on a chosen calendar day. The result is handled like any other cancel, by
     * writing an opposite-sign record for the round.
     */
    public void moveToCheckCancel(String selected_date) {
        Intent intent = new Intent(this, PopupAddCancel.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("SelectedDate", selected_date);
        startActivityForResult(intent, Definition.REQ_POPUP_CANCEL);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupModify(Class cls, int requestCode) {
        // The edit popups and the REQ_POPUP_MODIFY_* results read the chosen record from this
        // shared field, not from the intent.
        DataManager.completeData = selectedCompleteData;

        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Tells the add popup to work in edit mode.
        intent.putExtra(MODIFY_RECORD, true);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Generic two-button confirmation. The choice comes back as the boolean extra
     * "PopupSelectResult".
     */
    public void moveToPopupActivity(String title, String message, String button1, String button2, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", button1);
        intent.putExtra("PopupSecondButton", button2);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed or cancelled popups change nothing, so every branch below can assume the popup
        // confirmed.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_ADD_NUM:
            case Definition.REQ_POPUP_ADD_TIME: {
                is_refresh = true;
                // Number and time popups return date, amount and memo. The new record joins the
                // current round, so its progress adds to the sum setGoalData reads.
                String date = data.getStringExtra("PopupResultDate");

                // Both popups return a float extra. A Bundle returns the default 0 when the
                // stored type does not match the getter, so the getter must match the popup.
                float progress = data.getFloatExtra("PopupResultProgress", 0);


                String memo = data.getStringExtra("PopupResultMemo");

                MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                        progress, memo, date);

                // Compared before and after the reload so the completion date and popup happen
                // only on the edit that moves the goal into completion, not on every later edit
                // while it is already complete. A round left incomplete is opened again.
                boolean before = is_complete;
                // The list is reloaded before setGoalData recomputes is_complete from the
                // database.
                loadCompleteData();
                setGoalData();

                if (is_complete && before != is_complete) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    // Marks the round finished with the current time as the finish date, storing
                    // goal_repeat in the same argument slot that the clear-records action fills
                    // with goal_complete. The complete popup can then start the next round.
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, out_date);
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);

                } else if (!is_complete) {
                    // Storing goal_repeat - 1 in that slot keeps the current round counted as open
                    // while it is short of the goal.
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                }

                break;
            }

            // One count is added: +1 when counting up and -1 when counting down, matching the
            // signs setGoalData and loadCheckData expect.
            case Definition.REQ_POPUP_ADD_COUNT: {  //건
                is_refresh = true;
                String date = data.getStringExtra("PopupResultDate");
                String memo = data.getStringExtra("PopupResultMemo");

                if (DataManager.goalData.indecr == 1) {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            1, memo, date);
                } else {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            -1, memo, date);
                }

                boolean before = is_complete;

                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                    loadCheckData();
                }

                // The record list is not reloaded here; the record tab reloads it when opened.
                setGoalData();

                if (is_complete && before != is_complete) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, out_date);
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);

                } else if (!is_complete) {
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                }

                break;
            }

            // Yes/no and calendar goals share this path. Both add one record of unit size with the
            // popup's date, and calendar goals then redraw the month through setGoalData.
            case Definition.REQ_POPUP_ADD_CHECK:
            case Definition.REQ_POPUP_ADD_CALENDAR: {
                is_refresh = true;
                String date = data.getStringExtra("PopupResultDate");
                String memo = data.getStringExtra("PopupResultMemo");

                if (DataManager.goalData.indecr == 1) {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            1, memo, date);
                } else {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            -1, memo, date);
                }

                boolean before = is_complete;

                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                    loadCheckData();
                }

                setGoalData();

                if (is_complete && before != is_complete) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, out_date);
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);

                } else if (!is_complete) {
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                }

                break;
            }

            case Definition.REQ_POPUP_CANCEL: {
                //건 데이터 삭제
                is_refresh = true;
                String date = data.getStringExtra("PopupResultDate");
                String memo = data.getStringExtra("PopupResultMemo");

                // A cancel writes a record of the opposite sign instead of removing an earlier
                // one, so the round's sum drops by one. It cannot complete the round, but it opens
                // again a round that it takes below the goal.
                if (DataManager.goalData.indecr == 1) {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            -1, memo, date);
                } else {
                    MApp.getMAppContext().getDatabase().createComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                            1, memo, date);
                }

                boolean before = is_complete;

                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                    loadCheckData();
                }

                // is_complete is compared with its earlier value only through reopenRound, because
                // a cancel never completes a round.
                setGoalData();
                reopenRound(before);

                break;
            }

            case Definition.REQ_POPUP_COMPLETE: {
                // A missing extra counts as confirm. Confirming starts the next round: goal_repeat
                // goes up by one and is stored, and the new round has no records, so progress
                // restarts at zero.
                boolean result = data.getBooleanExtra("PopupSelectResult", true);

                if (result) {
                    is_refresh = true;
                    ++DataManager.goalData.goal_repeat;
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, DataManager.goalData.goal_repeat, -1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                    loadCompleteData();

                    if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                        loadCheckData();
                    }

                    setGoalData();
                }

                break;
            }

            case Definition.REQ_POPUP_MENU: {
                // A record must have been tapped first; without one the whole result is ignored.
                if(selectedCompleteData == null){
                    return;
                }

                int menu = data.getIntExtra("PopupMenuResult", 0);

                // Menu 0 opens the edit popup that matches the goal type, each with its own
                // request code, handled in the REQ_POPUP_MODIFY_* results. Menu 1 deletes the
                // record at once.
                switch (menu) {
                    case 0:
                        //수정 팝업으로 이동, 데이터 전달
                        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
                            moveToPopupModify(PopupAddNum.class, Definition.REQ_POPUP_MODIFY_NUM);
                        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                            moveToPopupModify(PopupAddTime.class, Definition.REQ_POPUP_MODIFY_TIME);
                        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {   //건수
                            moveToPopupModify(PopupAddCount.class, Definition.REQ_POPUP_MODIFY_COUNT);
                        } else {
                            moveToPopupModify(PopupAddCheck.class, Definition.REQ_POPUP_MODIFY_CHECK);
                        }
                        break;
                    case 1: {
                        // Deleting a record removes its progress from the sum, so the round may
                        // fall below the goal and is then reopened.
                        is_refresh = true;
                        MApp.getMAppContext().getDatabase().deleteComplete(selectedCompleteData.complete_id);
                        boolean before = is_complete;
                        loadCompleteData();
                        setGoalData();
                        reopenRound(before);
                        break;
                    }
                    default:

                        break;
                }

                break;
            }

            case Definition.REQ_POPUP_GOAL_MENU: {
                int menu = data.getIntExtra("PopupMenuResult", 0);

                switch (menu) {
                    case 0: {   //수정
                        // The goal editor lives in the caller, so this screen hands back GOAL_EDIT
                        // and closes.
                        Intent intent = new Intent();
                        intent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_EDIT);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                    case 1:     //목표 삭제
                        // Deleting the whole goal waits for a confirmation, handled under
                        // REQ_POPUP_GOAL_DELETE_TOTAL.
                        moveToPopupActivity(getString(R.string.goal_menu_delete), getString(R.string.goal_menu_delete_warning),
                                getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_TOTAL);
                        break;

                    case 2:     //실패 처리
                        // Declaring failure sets goal_complete equal to goal_repeat and stores it,
                        // which setGoalData then shows as the failed state while the round is
                        // incomplete. The failed popup reports under REQ_POPUP_COMPLETE, so
                        // confirming starts the next round.
                        is_refresh = true;
                        DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                        MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                                null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                        loadCompleteData();

                        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                            loadCheckData();
                        }

                        setGoalData();
                        moveToActivityForResult(PopupFailed.class, Definition.REQ_POPUP_COMPLETE);
                        break;

                    case 3:     //이번 회차 삭제
                        // The first round cannot be removed, because there is no earlier round to
                        // fall back to.
                        if (DataManager.goalData.goal_repeat == 1) {
                            Toast.makeText(this, getString(R.string.goal_menu_delete_this_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            moveToPopupActivity(getString(R.string.goal_menu_delete_this), getString(R.string.goal_menu_delete_this_warning),
                                    getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_THIS);
                        }

                        break;

                    case 4: {   //이번 회차 기록 전체 삭제
                        // Clears every record of the current round. If the round was counted in
                        // goal_complete, that count goes back by one so the round is open again.
                        is_refresh = true;
                        MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                        if (DataManager.goalData.goal_repeat == DataManager.goalData.goal_complete) {
                            DataManager.goalData.goal_complete--;
                        }
                        MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_complete,
                                null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                        loadCompleteData();

                        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                            loadCheckData();
                        }

                        setGoalData();
                        break;
                    }
                }

                break;
            }

            case Definition.REQ_POPUP_GOAL_DELETE_TOTAL: {

                // is_refresh is set even when the user declines, so the caller reloads either way.
                is_refresh = true;

                boolean result = data.getBooleanExtra("PopupSelectResult", true);
                if (result) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    // The deletion time is passed along with the goal id. The caller gets
                    // GOAL_DELETE and this screen closes.
                    MApp.getMAppContext().getDatabase().deleteGoal(DataManager.goalData.goal_id, out_date);
                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_DELETE);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            }

            case Definition.REQ_POPUP_GOAL_DELETE_THIS: {

                // Removing the current round drops its records and steps goal_repeat back by one.
                // goal_complete is set to the new goal_repeat, so the earlier round counts as
                // finished, and both values are stored.
                is_refresh = true;
                boolean result = data.getBooleanExtra("PopupSelectResult", true);

                if (result) {
                    MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                    --DataManager.goalData.goal_repeat;
                    DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, DataManager.goalData.goal_repeat, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                    loadCompleteData();

                    if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
                        loadCheckData();
                    }

                    setGoalData();

                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                }

                break;
            }

            case Definition.REQ_POPUP_MODIFY_NUM:
            case Definition.REQ_POPUP_MODIFY_TIME: {

                // Edits of number and time records replace the amount, memo and date of the record
                // in DataManager.completeData, then apply the same completion check as a new
                // record.
                is_refresh = true;
                String date = data.getStringExtra("PopupResultDate");
                float progress = data.getFloatExtra("PopupResultProgress", 0);
                String memo = data.getStringExtra("PopupResultMemo");

                // The record id comes from the shared DataManager.completeData set by
                // moveToPopupModify, not from the popup result.
                MApp.getMAppContext().getDatabase().updateComplete(DataManager.completeData.complete_id, DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                        progress, memo, date);

                boolean before = is_complete;
                loadCompleteData();
                setGoalData();

                if (is_complete && before != is_complete) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, out_date);
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);
                } else if (!is_complete) {
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                }

                break;
            }

            case Definition.REQ_POPUP_MODIFY_COUNT:
            case Definition.REQ_POPUP_MODIFY_CHECK: {

                is_refresh = true;
                String date = data.getStringExtra("PopupResultDate");
                String memo = data.getStringExtra("PopupResultMemo");

                // The edited record keeps its own progress (an undo record stays negative); only
                // its memo and date change.
                MApp.getMAppContext().getDatabase().updateComplete(DataManager.completeData.complete_id, DataManager.goalData.goal_id, DataManager.goalData.goal_repeat,
                        DataManager.completeData.progress, memo, date);

                boolean before = is_complete;

                loadCompleteData();

                setGoalData();

                if (is_complete && before != is_complete) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String out_date = sdf.format(new Date());
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, out_date);
                    moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);

                } else if (!is_complete) {
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                            null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                }

                break;
            }
        }

    }

    /**
     * A round that was complete before a record was cancelled or deleted, and no longer is, is
     * written back as in progress.
     */
    private void reopenRound(boolean before) {
        // Runs after setGoalData, so is_complete already reflects the changed sum. A round that
        // was not complete before is left as it was.
        if (before && !is_complete) {
            MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat - 1,
                    null, null, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key takes the same path as the back button, so the refresh result reaches the
        // caller. Other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitDetails();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
