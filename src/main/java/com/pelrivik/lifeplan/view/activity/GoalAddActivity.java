/*
 * Creates a new goal, or edits the goal held in DataManager.goalData, by collecting its title,
 * description, category, goal type, increase or decrease direction, start and target numbers,
 * unit, start and end dates, alarm and repeat weekdays. onCreate binds the views and click
 * listeners, copies an existing goal's values into instance fields, then calls the set* methods,
 * which redraw the screen from those fields. Each listener changes one or more fields and calls
 * the matching set* method to refresh the views. Number entry and category choice open popup
 * activities, whose results come back through onActivityResult keyed by request code. The confirm
 * button checks the fields, inserts or updates the goal in the app database, replaces its alarm
 * and exits with RESULT_OK.
 */
package com.pelrivik.lifeplan.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupNumberPad;
import com.pelrivik.lifeplan.view.popup.PopupNumberPadFloat;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Two kinds of fields follow: view references that initView fills once, and form state that the
 * listeners write and the set* methods read when redrawing. No state is saved until the confirm
 * button is pressed.
 */
public class GoalAddActivity extends BaseActivity {
    /**
     * Section containers that setGoalType shows or hides for each goal type. layoutDaily holds the
     * weekday row used only by calendar goals. layoutDetail holds the start, target and unit rows.
     */
    RelativeLayout layoutTypeIncrDecr;
    RelativeLayout layoutDetail;
    RelativeLayout layoutStartNum;
    RelativeLayout layoutTotalNum;
    RelativeLayout layoutDaily;

    Button btnBack;
    Button btnConfirm;

    TextView textTypeLabel;
    TextView textDetailLabel;
    TextView textTimeLabel;
    TextView textTitle;
    EditText editGoal;
    TextView textExplain;
    EditText editExplain;
    TextView textCategoryLabel;
    TextView textSelectCategory;

    /**
     * One row per goal type: label, check image and clickable layout. setGoalType gives the
     * current type the check image and white text, and gives every other row the uncheck image and
     * black text.
     */
    TextView textTypeNum;
    TextView textTypeCount;
    TextView textTypeCalendar;
    TextView textTypeTime;
    TextView textTypeCheck;
    ImageView imgTypeNum;
    ImageView imgTypeCount;
    ImageView imgTypeCalendar;
    ImageView imgTypeTime;
    ImageView imgTypeCheck;
    RelativeLayout layoutTypeNum;
    RelativeLayout layoutTypeCount;
    RelativeLayout layoutTypeCalendar;
    RelativeLayout layoutTypeTime;
    RelativeLayout layoutTypeCheck;
    TextView textTypeGuide;

    TextView textTypeIncrDecrLabel;
    TextView textSelectTypeIncr;

    TextView textStartNum;
    Button btnStartNum;
    TextView textTotalNum;
    Button btnTotalNum;

    /**
     * editGoalUnit takes free text. btnGoalUnit is visible only for time goals and cycles the text
     * through the minute, hour and day unit strings.
     */
    EditText editGoalUnit;
    Button btnGoalUnit;
    TextView textGoalUnit;

    TextView textDateStart;
    TextView textDateEnd;
    Button btnDateStart;
    Button btnDateEnd;

    TextView textAlarmOnOff;
    Button btnAlarmOnOff;
    TextView textAlarmTime;
    Button btnAlarmTime;

    TextView textDayMon;
    TextView textDayTue;
    TextView textDayWed;
    TextView textDayThi;
    TextView textDayFri;
    TextView textDaySat;
    TextView textDaySun;

    /**
     * The "every day" option, set against the seven single-day labels above it.
     */
    TextView textDayRepeat;
    /**
     * Chosen weekdays as a run of day labels, each followed by "_", in the order they were tapped.
     * For example, Monday then Wednesday gives "<mon>_<wed>_". It is empty while repeat_day_type
     * is 0, and a calendar goal saves it as "*".
     */
    String repeatDay = "";
    /**
     * The weekday string as read from the edited goal, before "*" is turned into an empty string.
     */
    String originalDay = "";
    /**
     * 0 means the goal repeats every day and 1 means it repeats on the days listed in repeatDay.
     * setRepeat draws the day row from this value.
     */
    int repeat_day_type = 0;

    /**
     * One of the Definition.GOAL_TYPE_* values. It starts as the number type for a new goal and is
     * locked while editing.
     */
    int goal_type = Definition.GOAL_TYPE_NUM;
    /**
     * Start date at midnight. If it is still null when setGoalDate runs, setGoalDate sets it to
     * today, so it is non-null by the time any button is pressed.
     */
    Date startDate;
    /**
     * Null means the goal has no end date. On save, null is written as an empty string.
     */
    Date endDate;
    /**
     * Start and target values. For count and time goals, one of them is forced to 0 by
     * setGoalType, depending on the direction.
     */
    float start_num = 0;
    float goal_num = 0;
    /**
     * Set to 1 or 0 by btnAlarmOnOff. On save, any non-zero value schedules an alarm for the goal.
     */
    int alarm_flag = 0;   // alarm != 0
    /**
     * Null until a category is loaded or picked. The confirm button refuses to save while it is
     * null.
     */
    CategoryData selectedCategoryData;

    /**
     * Alarm time of day, stored as a full Date. When it is null, the time picker and startAlarm
     * fall back to startDate, which is at midnight.
     */
    Date selectedTime;

    /**
     * True only when DataManager.goalData was non-null at onCreate. It blocks type changes and
     * selects updateGoal instead of createGoal.
     */
    boolean is_modify = false;
    /**
     * Saved as indecr, with 1 meaning increase and 0 meaning decrease. It decides which of
     * start_num and goal_num must be larger.
     */
    boolean is_increase = true;

    /**
     * Set by a save or by a category pick. exitAdd returns RESULT_OK when it is true, and
     * setCategory stops using the edited goal's own category once it is true.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_add);

        // initView must run before the listeners are attached and before the edit-mode block
        // below, because both use the view fields it assigns.
        initView();
        setBtnClickListener();

        // Edit mode. The fields of the stored goal are copied into this activity's state, and the
        // views are drawn from that state after this block.
        if (DataManager.goalData != null) { //수정하기
            is_modify = true;
            goal_type = DataManager.goalData.goal_type;
            // Only an indecr of 1 means increase. Any other stored value is treated as decrease.
            if (DataManager.goalData.indecr == 1) {
                is_increase = true;
            } else {
                is_increase = false;
            }

            editGoal.setText(DataManager.goalData.title);
            editExplain.setText(DataManager.goalData.description);
            editGoalUnit.setText(DataManager.goalData.goal_unit);
            start_num = DataManager.goalData.start_num;
            goal_num = DataManager.goalData.goal_num;
            alarm_flag = DataManager.goalData.alarm_flag;

            // A start_date that fails to parse leaves startDate null. setGoalDate then replaces it
            // with today at midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());   // yyyy-MM-dd
            Date date = null;
            try {
                date = dateFormat.parse(DataManager.goalData.start_date);
            } catch (ParseException e) {}

            startDate = date;

            date = null;

            // An end_date that is null or empty means no end date. A value that fails to parse
            // also ends up as null.
            if (DataManager.goalData.end_date != null && DataManager.goalData.end_date.length() != 0) {
                try {
                    date = dateFormat.parse(DataManager.goalData.end_date);
                } catch (ParseException e) {}

                endDate = date;
            } else {
                endDate = null;
                btnDateEnd.setText(R.string.goal_add_enddate_no);
            }

            // An alarm_time that is empty or fails to parse leaves selectedTime null, and the
            // button then shows the default alarm label.
            if (DataManager.goalData.alarm_time != null && DataManager.goalData.alarm_time.length() != 0) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());   // yyyy-MM-dd HH:mm:ss
                date = null;
                try {
                    date = dateFormat.parse(DataManager.goalData.alarm_time);
                } catch (ParseException e) {}

                selectedTime = date;
            } else {
                selectedTime = null;
                btnAlarmTime.setText(R.string.goal_add_alarm_default);
            }

            repeatDay = DataManager.goalData.weekday;
            originalDay = repeatDay;
            // A stored weekday of "*" means every day (repeat_day_type 0) with no day chosen yet.
            // Any other value is read as a list of chosen days (type 1).
            if (repeatDay.contentEquals("*")) {
                repeat_day_type = 0;
                repeatDay = "";
            } else repeat_day_type = 1;
        }

        // Order matters. setGoalType may zero start_num or goal_num for count, time, calendar and
        // check goals, so setDetailGoal must run after it to show the adjusted numbers.
        // setGoalDate also fills a null startDate before any date or alarm button can be used.
        setCategory();
        setGoalType();
        setDetailGoal();
        setGoalDate();
        setAlarm();
        setIncrDecr();
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editGoal.getWindowToken(), 0);
        overridePendingTransition(0,R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the whole view tree, starting at the decor view, to RecycleUtils once the
        // activity is destroyed, then requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every view once. The set* methods and listeners use these references without
     * checking them again.
     */
    private void initView() {
        layoutTypeIncrDecr = findViewById(R.id.layoutTypeIncrDecr);
        layoutDetail = findViewById(R.id.layoutDetail);
        layoutStartNum = findViewById(R.id.layoutStartNum);
        layoutTotalNum = findViewById(R.id.layoutTotalNum);
        layoutDaily = findViewById(R.id.layoutDaily);

        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTypeLabel = findViewById(R.id.textTypeLabel);
        textDetailLabel = findViewById(R.id.textDetailLabel);
        textTimeLabel = findViewById(R.id.textTimeLabel);
        textTitle = findViewById(R.id.textTitle);
        editGoal = findViewById(R.id.editGoal);
        textExplain = findViewById(R.id.textExplan);
        editExplain = findViewById(R.id.editExplain);
        textCategoryLabel = findViewById(R.id.textCategoryLabel);
        textSelectCategory = findViewById(R.id.textSelectCategory);

        textTypeNum = findViewById(R.id.textTypeNum);
        textTypeCount = findViewById(R.id.textTypeCount);
        textTypeCalendar = findViewById(R.id.textTypeCalendar);
        textTypeTime = findViewById(R.id.textTypeTime);
        textTypeCheck = findViewById(R.id.textTypeCheck);
        imgTypeNum = findViewById(R.id.imgTypeNum);
        imgTypeCount = findViewById(R.id.imgTypeCount);
        imgTypeCalendar = findViewById(R.id.imgTypeCalendar);
        imgTypeTime = findViewById(R.id.imgTypeTime);
        imgTypeCheck = findViewById(R.id.imgTypeCheck);
        layoutTypeNum = findViewById(R.id.layoutTypeNum);
        layoutTypeCount = findViewById(R.id.layoutTypeCount);
        layoutTypeCalendar = findViewById(R.id.layoutTypeCalendar);
        layoutTypeTime = findViewById(R.id.layoutTypeTime);
        layoutTypeCheck = findViewById(R.id.layoutTypeCheck);
        textTypeGuide = findViewById(R.id.textTypeGuide);

        textTypeIncrDecrLabel = findViewById(R.id.textTypeIncrDecrLabel);
        textSelectTypeIncr = findViewById(R.id.textSelectTypeIncr);

        textTotalNum = findViewById(R.id.textTotalNum);
        btnStartNum = findViewById(R.id.btnStartNum);
        textStartNum = findViewById(R.id.textStartNum);
        btnTotalNum = findViewById(R.id.btnTotalNum);
        textGoalUnit = findViewById(R.id.textGoalUnit);
        editGoalUnit = findViewById(R.id.editGoalUnit);
        btnGoalUnit = findViewById(R.id.btnGoalUnit);

        textDateStart = findViewById(R.id.textDateStart);
        textDateEnd = findViewById(R.id.textDateEnd);
        btnDateStart = findViewById(R.id.btnDateStart);
        btnDateEnd = findViewById(R.id.btnDateEnd);

        textAlarmOnOff = findViewById(R.id.textAlarmOnOff);
        textAlarmTime = findViewById(R.id.textAlarmTime);
        btnAlarmOnOff = findViewById(R.id.btnAlarmOnOff);
        btnAlarmTime = findViewById(R.id.btnAlarmTime);

        textDayMon = findViewById(R.id.textDayMon);
        textDayTue = findViewById(R.id.textDayTue);
        textDayWed = findViewById(R.id.textDayWed);
        textDayThi = findViewById(R.id.textDayThi);
        textDayFri = findViewById(R.id.textDayFri);
        textDaySat = findViewById(R.id.textDaySat);
        textDaySun = findViewById(R.id.textDaySun);
        textDaySat = findViewById(R.id.textDaySat);
        textDayRepeat = findViewById(R.id.textDayRepeat);

        // Applies the app's normal font to the labels, inputs and buttons listed. The day labels
        // and layout containers are not in this list.
        MApp.getMAppContext().setNormalFontToView(
                textTitle, textExplain, textCategoryLabel, textSelectCategory,
                textTypeLabel, textTypeNum, textTypeCount, textTypeTime, textTypeCheck, textTypeGuide,
                textTypeIncrDecrLabel, textSelectTypeIncr, textDetailLabel, textStartNum, textTypeCalendar,
                textTotalNum, textGoalUnit, textTimeLabel, textDateStart, textDateEnd,
                textAlarmOnOff, textAlarmTime,
                editGoal, editExplain, editGoalUnit, btnStartNum, btnTotalNum,
                btnDateStart, btnDateEnd, btnAlarmOnOff, btnAlarmTime);
    }

    /**
     * Attaches every click listener. Each listener changes form state and then calls the set*
     * method that redraws the affected part of the screen.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAdd();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: title, category, numbers, end date. The first one that
                // fails shows a toast and returns, so nothing is written.
                if (editGoal.getText().toString().length() < 1) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_goal_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedCategoryData == null) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_no_category_guide), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only number, count and time goals compare values. Increase needs start < goal:
                // start 0 and goal 10 passes, but 10 and 10 fails. Decrease needs goal < start:
                // start 80 and goal 70 passes, but 80 and 80 fails.
                if (goal_type != Definition.GOAL_TYPE_CHECK && goal_type != Definition.GOAL_TYPE_CALENDAR) {
                    if (is_increase) { //증가
                        if (start_num >= goal_num) {
                            Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_incr_guide), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else { //감소
                        if (goal_num >= start_num) {
                            Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_decr_guide), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // With an end date set, a negative result from UtilManager.getDiffDate(startDate,
                // endDate) stops the save with the end-date guide toast.
                if (endDate != null) {
                    if (UtilManager.getDiffDate(startDate, endDate) < 0) {
                        Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_enddate_guide), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A calendar goal always stores a weekday value. It stores "*" for every day, or
                // when no day is chosen, and otherwise the "<day>_" list from repeatDay.
                if (goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    if (repeatDay == null || repeatDay.length() == 0) {
                        repeatDay = "*";
                    }
                    if (repeat_day_type == 0) repeatDay = "*";
                }

                // Set before writing, so the exitAdd at the end returns RESULT_OK.
                is_refresh = true;

                // nowTime is passed only to createGoal. An update leaves the creation time out.
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String nowTime = dateTimeFormat.format(new Date());

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());   // yyyy-MM-dd
                // Dates are stored as yyyy-MM-dd, and the alarm as a full yyyy-MM-dd HH:mm:ss
                // timestamp. An absent end date or alarm time is stored as an empty string.
                String startDate_txt = dateFormat.format(startDate);
                String endDate_txt = "";
                String alarmTime_txt = "";
                if (endDate != null)
                    endDate_txt = dateFormat.format(endDate);

                if (selectedTime != null)
                    alarmTime_txt = dateTimeFormat.format(selectedTime);

                int category_id = selectedCategoryData.category_id;
                String title = editGoal.getText().toString();
                String description = editExplain.getText().toString();

                // If the unit field is empty, the sample_unit string is stored instead.
                String goal_unit = editGoalUnit.getText().toString();
                if (goal_unit == null || goal_unit.length() == 0) {
                    goal_unit = getString(R.string.sample_unit);
                }
                // This value is fetched on every save but used only as the order of a newly
                // created goal.
                int order = MApp.getMAppContext().getDatabase().getNextGoalOrder();

                int indecr = (is_increase == true) ? 1 : 0;
                int insertRowId;
                // An edit keeps the goal's id. A new goal takes the id returned by createGoal,
                // cast from long to int. Either id is then used to key the alarm.
                if (is_modify) {
                   insertRowId = DataManager.goalData.goal_id;
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, category_id, -1, -1, title, description,
                            goal_type, indecr, start_num, goal_num, repeatDay, goal_unit, startDate_txt, endDate_txt,
                            alarm_flag, alarmTime_txt, -1, null, null);
                } else {
                    insertRowId = (int) MApp.getMAppContext().getDatabase().createGoal(category_id, title, description,
                            goal_type, indecr, start_num, goal_num, repeatDay, goal_unit, startDate_txt, endDate_txt,
                            alarm_flag, alarmTime_txt, order, nowTime);
                }

                // Any earlier alarm for this goal id is cancelled first. A save then leaves at
                // most the new alarm, and none at all when the alarm is off. If selectedTime is
                // null, startAlarm schedules for startDate, while the stored alarm_time stays
                // empty because its text was built earlier.
                cancelAlarm(insertRowId);
                if (alarm_flag != 0)
                    startAlarm(insertRowId);

                exitAdd();
            }
        });

        btnGoalUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles minute → hour → day → minute by comparing against the localized unit
                // strings. Any other text, including a unit typed by hand, becomes the minute
                // unit.
                String currentUnit = editGoalUnit.getText().toString();
                if (currentUnit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {//min
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_hour);
                } else if (currentUnit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {//hour
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_day);
                } else {//day
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_min);
                }
            }
        });

        textSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToGoalSelect();
            }
        });

        // Each of the five type rows works the same way. While editing it shows a warning and does
        // nothing. Tapping the current type does nothing. Otherwise it sets goal_type and redraws
        // through setGoalType, which may reset numbers and the unit text.
        layoutTypeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goal_type == Definition.GOAL_TYPE_NUM) return;
                goal_type = Definition.GOAL_TYPE_NUM;
                setGoalType();
            }
        });

        layoutTypeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goal_type == Definition.GOAL_TYPE_COUNT) return;
                goal_type = Definition.GOAL_TYPE_COUNT;
                setGoalType();
            }
        });

        layoutTypeCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goal_type == Definition.GOAL_TYPE_CALENDAR) return;
                goal_type = Definition.GOAL_TYPE_CALENDAR;
                setGoalType();
            }
        });

        layoutTypeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goal_type == Definition.GOAL_TYPE_TIME) return;
                goal_type = Definition.GOAL_TYPE_TIME;
                setGoalType();
            }
        });

        layoutTypeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goal_type == Definition.GOAL_TYPE_CHECK) return;
                goal_type = Definition.GOAL_TYPE_CHECK;
                setGoalType();
            }
        });

        // Flips the direction and redraws the whole type section. For count and time goals this
        // zeroes the side that becomes hidden. For example, an increasing count goal with target
        // 20, switched to decrease, gets goal_num 0 and needs a start above 0 to pass validation.
        textSelectTypeIncr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_increase = !is_increase;

                setGoalType();
            }
        });

        btnStartNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Number goals (type 0) use the decimal number pad and all other types use the
                // whole-number pad. REQ_POPUP_NUMBERPAD_START and REQ_POPUP_NUMBERPAD_GOAL decide
                // which field onActivityResult updates.
                if (goal_type == Definition.GOAL_TYPE_NUM) {
                    moveToNumberpadFloat(start_num, Definition.REQ_POPUP_NUMBERPAD_START);
                } else {
                    moveToNumberpad(start_num, Definition.REQ_POPUP_NUMBERPAD_START);
                }
            }
        });

        btnTotalNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goal_type == Definition.GOAL_TYPE_NUM) {
                    moveToNumberpadFloat(goal_num, Definition.REQ_POPUP_NUMBERPAD_GOAL);
                } else {
                    moveToNumberpad(goal_num, Definition.REQ_POPUP_NUMBERPAD_GOAL);
                }
            }
        });

        btnDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date replaces startDate at midnight. The button label is reformatted
                // with the same locale rules as setGoalDate.
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(startDate);
                        c = Calendar.getInstance();
                        // The DatePicker month is 0-based, the same as Calendar, so it is passed
                        // straight through. The time of day is set to midnight, as the end date
                        // is, and only the yyyy-MM-dd part is saved.
                        c.set(year, month, day, 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);

                        startDate = c.getTime();

                        Resources resources = getApplicationContext().getResources();
                        Configuration config = resources.getConfiguration();
                        Locale locale = config.locale;
                        // The pattern is chosen from the configuration language: English gets
                        // month first, Korean gets the Korean year-month-day pattern, and every
                        // other language gets day first. The text itself is formatted with
                        // Locale.getDefault().
                        String datePattern = "d MMM, yyyy";
                        if (locale.getLanguage().contentEquals("en")) {
                            datePattern = "MMM d, yyyy";
                        } else if (locale.getLanguage().contentEquals("ko")) {
                            datePattern = "yyyy년 M월 d일";
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                        String date = dateFormat.format(startDate);
                        btnDateStart.setText(date);
                    }
                };
                // DatePickerDialog takes a 0-based month, so 1 is subtracted from the month that
                // UtilManager.getMonth gives before the picker opens on the current start date.
                DatePickerDialog dialog = new DatePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK, dateSetListener, UtilManager.getYear(startDate), UtilManager.getMonth(startDate) - 1, UtilManager.getDay(startDate));
                dialog.show();
            }
        });

        btnDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button toggles. With an end date set, a tap clears it. Without one, the end
                // date is seeded from startDate and the picker opens on that day; cancelling the
                // picker leaves no end date.
                if (endDate != null) {
                    endDate = null;
                    btnDateEnd.setText(R.string.goal_add_enddate_no);
                } else {
                    // endDate is set before the dialog is built because the picker's starting
                    // year, month and day are read from it.
                    endDate = startDate;
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Calendar c = Calendar.getInstance();
                            c.setTime(endDate);
                            c = Calendar.getInstance();
                            c.set(year, month, day, 0, 0, 0);
                            c.set(Calendar.MILLISECOND, 0);

                            endDate = c.getTime();

                            Resources resources = getApplicationContext().getResources();
                            Configuration config = resources.getConfiguration();
                            Locale locale = config.locale;
                            String datePattern = "d MMM, yyyy";
                            if (locale.getLanguage().contentEquals("en")) {
                                datePattern = "MMM d, yyyy";
                            } else if (locale.getLanguage().contentEquals("ko")) {
                                datePattern = "yyyy년 M월 d일";
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                            String date = dateFormat.format(endDate);
                            btnDateEnd.setText(date);
                        }
                    };
                    DatePickerDialog dialog = new DatePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK, dateSetListener, UtilManager.getYear(endDate), UtilManager.getMonth(endDate) - 1, UtilManager.getDay(endDate));
                    // On cancel, endDate goes back to null. The label already shows the "no end
                    // date" text from before the tap, so it is left as it is.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            endDate = null;
                        }
                    });
                    dialog.show();
                }
            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 switches the alarm on. Any other value, including one loaded from the
                // database, switches it off.
                if (alarm_flag == 0) {
                    alarm_flag = 1;
                    btnAlarmOnOff.setText(R.string.goal_add_alarm_On);
                } else {
                    alarm_flag = 0;
                    btnAlarmOnOff.setText(R.string.goal_add_alarm_Off);
                }
            }
        });

        btnAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no alarm time yet, the picker opens at startDate's time, which is 0:00 for
                // a start date set here.
                if (selectedTime == null) selectedTime = startDate;

                TimePickerDialog.OnTimeSetListener tpd = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Keeps the year, month and day of the current selectedTime and replaces
                        // only the hour and minute. Seconds and milliseconds come from the moment
                        // of picking, because picked starts as the current time and set() does not
                        // touch them.
                        Calendar c = Calendar.getInstance();
                        c.setTime(selectedTime);
                        Calendar picked = Calendar.getInstance();
                        picked.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);

                        selectedTime = picked.getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                        String date = dateFormat.format(selectedTime);

                        btnAlarmTime.setText(date);
                    }
                };
                // Opens in 24-hour mode on the current hour and minute. The label uses the
                // matching "H:mm" pattern, so 7:05 shows as "7:05".
                TimePickerDialog dialog= new TimePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK, tpd, UtilManager.getHour(selectedTime), UtilManager.getMin(selectedTime), true);
                dialog.show();
            }
        });

        textDayRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to every day clears any chosen days, so setRepeat and the save see an
                // empty list.
                if (repeat_day_type == 1) repeatDay = "";
                repeat_day_type = 0;
                setRepeat();
            }
        });

        // Each weekday label toggles its "<day>_" token in repeatDay and switches to specific-day
        // mode. For example, Mon then Tue gives "<mon>_<tue>_", and Mon again leaves "<tue>_".
        // When the last day is removed, the list is empty and the mode falls back to every day.
        textDayMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_mon) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_tue) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_wed) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayThi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_thi) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_fri) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDaySat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_sat) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });

        textDaySun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat_day_type = 1;
                String day = getString(R.string.home_calendar_sun) + "_";
                if (repeatDay.contains(day))
                    repeatDay = repeatDay.replace(day, "");
                else
                    repeatDay = repeatDay + day;

                if (repeatDay.length() == 0) repeat_day_type = 0;
                setRepeat();
            }
        });
    }

    /**
     * Redraws the weekday row from repeat_day_type and repeatDay. Type 0 highlights only the
     * every-day button. Type 1 highlights each day whose "<day>_" token appears in repeatDay.
     * Other values change nothing.
     */
    public void setRepeat() {
        if (repeat_day_type == 0) {
            textDayRepeat.setBackgroundResource(R.drawable.menu_complete_btn);
            textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
            textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
            textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
            textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
            textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySun.setBackgroundResource(R.drawable.menu_select_btn);
        } else if (repeat_day_type == 1) {
            textDayRepeat.setBackgroundResource(R.drawable.menu_select_btn);

            // The match looks for the label plus "_", the same token the day listeners add and
            // remove.
            if (repeatDay.contains(getString(R.string.home_calendar_mon) + "_")) {
                textDayMon.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_tue) + "_")) {
                textDayTue.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_wed) + "_")) {
                textDayWed.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_thi) + "_")) {
                textDayThi.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_fri) + "_")) {
                textDayFri.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_sat) + "_")) {
                textDaySat.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
            }

            if (repeatDay.contains(getString(R.string.home_calendar_sun) + "_")) {
                textDaySun.setBackgroundResource(R.drawable.menu_complete_btn);
            } else {
                textDaySun.setBackgroundResource(R.drawable.menu_select_btn);
            }
        }
    }

    /**
     * Schedules the goal's alarm through AlarmController, keyed by the goal id. If no time was
     * picked, startDate is used.
     */
    public void startAlarm(int insertRowId) {
        if (selectedTime == null) selectedTime = startDate;
        AlarmController ac = AlarmController.getInstance(GoalAddActivity.this);
        ac.startGoalAlarm(insertRowId, selectedTime);
    }

    /**
     * Cancels any alarm for this goal id. It is called before every save, whether the alarm is on
     * or off.
     */
    public void cancelAlarm(int insertRowId) {
        AlarmController ac = AlarmController.getInstance(GoalAddActivity.this);
        ac.cancelGoalAlarm(insertRowId);
    }

    /**
     * Every way out of the screen passes through here. RESULT_OK tells the caller that a goal was
     * saved or that a category was picked.
     */
    public void exitAdd() {
        if (is_refresh) setResult(Activity.RESULT_OK);
        else setResult(Activity.RESULT_CANCELED);

        finish();
    }

    /**
     * Sets selectedCategoryData and its label. While editing, before any category pick, it uses
     * the edited goal's category id. Once a pick has set is_refresh, or for a new goal, it uses
     * the category from the selected_category preference through loadCategoryData.
     */
    public void setCategory() {
        selectedCategoryData = null;
        // An edited goal opens on its own category until another one is picked in the popup.
        if (is_modify && !is_refresh) selectedCategoryData = loadCategory(DataManager.goalData.category_id);
        else loadCategoryData();
        if (selectedCategoryData == null)
            textSelectCategory.setText(R.string.goal_add_no_category);
        else {
            // If writing the name throws NullPointerException, the category is dropped and the "no
            // category" label is shown, so the save check fails.
            try {
                textSelectCategory.setText(selectedCategoryData.category_name);
            } catch (NullPointerException e) {
                selectedCategoryData = null;
                textSelectCategory.setText(R.string.goal_add_no_category);
            }
        }
    }

    /**
     * Redraws the type selector, the visible sections, the unit default and the direction label
     * for goal_type. Some types reset start_num, goal_num or is_increase, so callers that show
     * numbers must call setDetailGoal afterwards.
     */
    public void setGoalType() {
        // The keyboard is hidden first, because this method also runs on type and direction taps
        // made while a text field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editGoal.getWindowToken(), 0);

        if (goal_type == Definition.GOAL_TYPE_NUM) {
            imgTypeNum.setImageResource(R.drawable.todo_input_check);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_white));
            textTypeCount.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCalendar.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeTime.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCheck.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_num);

            // Number goals show both the start and the target rows, and their values are never
            // reset here.
            layoutTypeIncrDecr.setVisibility(View.VISIBLE);

            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);
            layoutStartNum.setVisibility(View.VISIBLE);
            layoutTotalNum.setVisibility(View.VISIBLE);

            // The unit text is reset only for a new goal, so an edited goal keeps its stored unit.
            if (!is_modify) editGoalUnit.setText("");

            btnGoalUnit.setVisibility(View.GONE);

            setIncrDecr();
        } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_check);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCount.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_white));
            textTypeCalendar.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeTime.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCheck.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_count);

            layoutTypeIncrDecr.setVisibility(View.VISIBLE);

            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);
            // Count goals show only one number. Increase hides the start row and sets it to 0,
            // giving for example 0 → 20. Decrease hides the target row and sets it to 0, giving
            // for example 30 → 0.
            if (is_increase) {
                layoutStartNum.setVisibility(View.GONE);
                layoutTotalNum.setVisibility(View.VISIBLE);

                btnStartNum.setText("0");
                start_num = 0;
            } else {
                layoutStartNum.setVisibility(View.VISIBLE);
                layoutTotalNum.setVisibility(View.GONE);

                btnTotalNum.setText("0");
                goal_num = 0;
            }

            if (!is_modify) editGoalUnit.setText(getString(R.string.sample_unit));

            btnGoalUnit.setVisibility(View.GONE);
            setIncrDecr();

        } else if (goal_type == Definition.GOAL_TYPE_CALENDAR) {
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_check);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCount.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCalendar.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_white));
            textTypeTime.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCheck.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_calendar);

            // Calendar goals hide the direction and number sections and show the weekday row,
            // which setRepeat then draws.
            layoutTypeIncrDecr.setVisibility(View.GONE);

            layoutDetail.setVisibility(View.GONE);
            layoutDaily.setVisibility(View.VISIBLE);

            if (!is_modify) editGoalUnit.setText("");

            btnGoalUnit.setVisibility(View.GONE);

            // Calendar goals store no numbers and always count up.
            start_num = 0;
            goal_num = 0;
            is_increase = true;

            setIncrDecr();
            setRepeat();
        } else if (goal_type == Definition.GOAL_TYPE_TIME) {
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_check);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCount.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCalendar.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeTime.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_white));
            textTypeCheck.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_time);

            // Time goals follow the same direction rules as count goals but default to the hour
            // unit. They also show the unit cycle button.
            layoutTypeIncrDecr.setVisibility(View.VISIBLE);

            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);
            if (is_increase) {
                layoutStartNum.setVisibility(View.GONE);
                layoutTotalNum.setVisibility(View.VISIBLE);

                btnStartNum.setText("0");
                start_num = 0;
            } else {
                layoutStartNum.setVisibility(View.VISIBLE);
                layoutTotalNum.setVisibility(View.GONE);

                btnTotalNum.setText("0");
                goal_num = 0;
            }

            if (!is_modify) editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_hour);

            btnGoalUnit.setVisibility(View.VISIBLE);
            setIncrDecr();
        } else {//4: check
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_check);

            textTypeNum.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCount.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCalendar.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeTime.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_black_text));
            textTypeCheck.setTextColor(UtilManager.getColor(GoalAddActivity.this, R.color.color_white));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_check);

            // Check goals hide the direction, number and weekday sections, so only the title,
            // category, dates and alarm remain.
            layoutTypeIncrDecr.setVisibility(View.GONE);

            layoutDetail.setVisibility(View.GONE);
            layoutDaily.setVisibility(View.GONE);
            if (!is_modify) editGoalUnit.setText("");

            btnGoalUnit.setVisibility(View.GONE);

            // Yes/no goals store no numbers and always count up.
            start_num = 0;
            goal_num = 0;
            is_increase = true;

            setIncrDecr();
        }
    }

    /**
     * Shows both numbers with grouping and up to two decimal places, without trailing zeros. Under
     * the default locale's separators, 1234.5 → "1,234.5", 3.14159 → "3.14" and 0 → "0".
     */
    public void setDetailGoal() {
        DecimalFormat format = new DecimalFormat("###,###.##");

        btnStartNum.setText(format.format(start_num));
        btnTotalNum.setText(format.format(goal_num));
    }

    public void setGoalDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());   // yyyy-MM-dd

        // A missing start date becomes today at midnight, by formatting today as yyyy-MM-dd and
        // parsing it back. For example, 14:35 today becomes today at 00:00. If that parse fails,
        // the current moment is used instead.
        if (startDate == null) {
            try {
                startDate = dateFormat.parse(dateFormat.format(new Date()));
            } catch (ParseException e) {
                startDate = new Date();
            }
        }

        // The same language-based pattern choice as in the date pickers, so the initial labels
        // match what a pick later shows.
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String datePattern = "d MMM, yyyy";
        if (locale.getLanguage().contentEquals("en")) {
            datePattern = "MMM d, yyyy";
        } else if (locale.getLanguage().contentEquals("ko")) {
            datePattern = "yyyy년 M월 d일";
        }

        dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

        btnDateStart.setText(dateFormat.format(startDate));
        if (endDate != null)
            btnDateEnd.setText(dateFormat.format(endDate));
        else
            btnDateEnd.setText(R.string.goal_add_enddate_no);

        // Shows the alarm as "H:mm", or the default alarm text when no time is set.
        if (selectedTime != null)
            btnAlarmTime.setText(timeFormat.format(selectedTime));
        else
            btnAlarmTime.setText(R.string.goal_add_alarm_default);
    }

    /**
     * Only a flag of exactly 1 is shown as On. Any other value shows Off.
     */
    public void setAlarm() {
        if (alarm_flag == 1)
            btnAlarmOnOff.setText(R.string.goal_add_alarm_On);
        else
            btnAlarmOnOff.setText(R.string.goal_add_alarm_Off);
    }

    /**
     * Sets the direction button text. In Korean, the type's unit label is placed before the
     * increase or decrease word. Time goals always use the hour unit label, whatever unit is
     * chosen. In every other language only the increase or decrease word is shown.
     */
    public void setIncrDecr() {
        String text = "";

        if (is_increase) {
            if (goal_type == Definition.GOAL_TYPE_NUM) {
                text = getString(R.string.goal_add_goal_type_num_unit) + " " + getString(R.string.goal_add_goal_type_incr);
            } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
                text = getString(R.string.goal_add_goal_type_count_unit) + " " + getString(R.string.goal_add_goal_type_incr);
            } else if (goal_type == Definition.GOAL_TYPE_TIME) {
                text = getString(R.string.goal_add_goal_type_time_unit_hour) + " " + getString(R.string.goal_add_goal_type_incr);
            } else {
                text = getString(R.string.goal_add_goal_type_incr);
            }

            Resources resources = getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = config.locale;

            // The unit-prefixed text built above is kept only for Korean. Other languages replace
            // it with the plain word.
            if (!locale.getLanguage().contentEquals("ko")) {
                text = getString(R.string.goal_add_goal_type_incr);
            }
        } else {
            if (goal_type == Definition.GOAL_TYPE_NUM) {
                text = getString(R.string.goal_add_goal_type_num_unit) + " " + getString(R.string.goal_add_goal_type_decr);
            } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
                text = getString(R.string.goal_add_goal_type_count_unit) + " " + getString(R.string.goal_add_goal_type_decr);
            } else if (goal_type == Definition.GOAL_TYPE_TIME) {
                text = getString(R.string.goal_add_goal_type_time_unit_hour) + " " + getString(R.string.goal_add_goal_type_decr);
            } else {
                text = getString(R.string.goal_add_goal_type_decr);
            }

            Resources resources = getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = config.locale;

            if (!locale.getLanguage().contentEquals("ko")) {
                text = getString(R.string.goal_add_goal_type_decr);
            }
        }
        textSelectTypeIncr.setText(text);
    }

    /**
     * Opens the category popup. Only its RESULT_OK return leads to a reload, through
     * onActivityResult.
     */
    public void moveToGoalSelect() {
        Intent intent = new Intent(GoalAddActivity.this, PopupCategorySelect.class);
        // REQ_POPUP_CATEGORY_SELECT is matched in onActivityResult to reload the chosen category.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupAddFlag", 1);
        startActivityForResult(intent, Definition.REQ_POPUP_CATEGORY_SELECT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens the whole-number pad with the current value. The value is sent as a float under
     * "PopupSelectedNum", and the request code chooses which field receives the result.
     */
    public void moveToNumberpad(float preNum, int flag) {
        Intent intent = new Intent(GoalAddActivity.this, PopupNumberPad.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupSelectedNum", preNum);
        startActivityForResult(intent, flag);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same as moveToNumberpad but opens the decimal pad, which the button listeners use for number
     * goals.
     */
    public void moveToNumberpadFloat(float preNum, int flag) {
        Intent intent = new Intent(GoalAddActivity.this, PopupNumberPadFloat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupSelectedNum", preNum);
        startActivityForResult(intent, flag);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Starts any given activity for a result under the given request code, with the same flags and
     * fade-in as the other popups.
     */
    public void moveToActivityForResult(Class cls, int flag) {
        Intent intent = new Intent(GoalAddActivity.this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, flag);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens PopupSelection with a title, message and two button texts. Its result returns to
     * onActivityResult under requestCode.
     */
    public void moveToPopupActivity(String title, String message, String firstBtnText, String secondBtnText, int requestCode) {
        Intent intent = new Intent(GoalAddActivity.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstBtnText);
        intent.putExtra("PopupSecondButton", secondBtnText);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled popup changes nothing, so earlier values and the category stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                is_refresh = true;
                setCategory();
                break;
            // Numbers come back as floats under "PopupNumPadResult", with 0 if the extra is
            // missing. The buttons are then redrawn. Request codes other than these three are
            // ignored.
            case Definition.REQ_POPUP_NUMBERPAD_START:
                start_num = data.getFloatExtra("PopupNumPadResult", 0);
                setDetailGoal();
                break;
            case Definition.REQ_POPUP_NUMBERPAD_GOAL:
                goal_num = data.getFloatExtra("PopupNumPadResult", 0);
                setDetailGoal();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitAdd, so the caller gets the same result code as with the
        // on-screen back button. Returning true stops the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: // Android backkey를 눌렀을 때
                    exitAdd();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the category saved in the selected_category preference into selectedCategoryData. It
     * leaves the field unchanged when no matching row exists.
     */
    public void loadCategoryData() {
        Cursor cursor;

        // Select Category
        if (MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) < 0 ||
                MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0) {
            cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();

            // Columns are read by position: 0 id, 1 name, 2 color, 3 order.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                CategoryData data;

                int category_id = cursor.getInt(0);
                String category_name = cursor.getString(1);
                int category_color = cursor.getInt(2);
                int category_order = cursor.getInt(3);

                data = new CategoryData();

                data.category_id = category_id;
                data.category_name = category_name;
                data.category_color = category_color;
                data.category_order = category_order;

                selectedCategoryData = data;
                // The first category becomes the saved selection, so later loads use the else
                // branch.
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            }
            cursor.close();
        } else {
            // If no row matches the saved id, selectedCategoryData stays null and the screen shows
            // "no category".
            cursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                CategoryData data;

                int category_id = cursor.getInt(0);
                String category_name = cursor.getString(1);
                int category_color = cursor.getInt(2);
                int category_order = cursor.getInt(3);

                data = new CategoryData();

                data.category_id = category_id;
                data.category_name = category_name;
                data.category_color = category_color;
                data.category_order = category_order;

                selectedCategoryData = data;
            }

            cursor.close();
        }
    }

    /**
     * Returns the category with the given id, or null when no row exists. The cursor is closed on
     * both paths.
     */
    public CategoryData loadCategory(int category_id) {
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(category_id);

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            CategoryData data;

            String category_name = cursor.getString(1);
            int category_color = cursor.getInt(2);
            int category_order = cursor.getInt(3);

            data = new CategoryData();

            // The id comes from the argument rather than column 0. The other fields are read from
            // columns 1 to 3.
            data.category_id = category_id;
            data.category_name = category_name;
            data.category_color = category_color;
            data.category_order = category_order;

            cursor.close();
            return data;
        }

        cursor.close();
        return null;
    }

}
