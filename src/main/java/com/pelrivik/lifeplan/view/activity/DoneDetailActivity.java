/*
 * Shows one goal from the shared DataManager.goalData as a header with summed progress and a list
 * with one row per round, and changes that goal's round counters in the app database. onCreate
 * binds the views and wires the buttons, then setGoalData fills the header and loadDoneData
 * rebuilds the rows. Every action that changes goal_repeat or goal_complete writes the change to
 * the database and calls both methods again, so the screen and the static goal stay in step. A
 * menu popup and a yes/no popup answer through onActivityResult. The screen closes through
 * exitDone, or with an edit or delete result that tells the caller what happened via
 * GOAL_DETAIL_MENU_RESULT.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.DoneDetailListAdapter;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.model.Common.DoneData;
import com.pelrivik.lifeplan.view.popup.PopupDoneMenu;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoneDetailActivity extends BaseActivity {
    LinearLayoutManager linearLayoutManager;

    Button btnBack;
    Button btnMenu;
    TextView textTitle, textDescription;
    TextView textProgressLabel, textProgress;
    TextView textRepeatLabel, textRecord;
    TextView textState;
    Button btnRepeat, btnComplete;
    RecyclerView listDetail;
    DoneDetailListAdapter doneDetailListAdapter;

    /**
     * Starts true, so leaving without any change still reports GOAL_REFRESH to the caller, and
     * every handler that changes data sets it to true again.
     */
    boolean is_refresh = true;
    /**
     * Values placed under GOAL_DETAIL_MENU_RESULT in the result intent: refresh on a plain exit,
     * edit from the menu, delete after a confirmed total delete.
     */
    public static final int GOAL_REFRESH = 0;
    public static final int GOAL_EDIT = 1;
    public static final int GOAL_DELETE = 2;

    public static final String GOAL_DETAIL_MENU_RESULT = "GoalDetailMenuResult";

    /**
     * initView must run before setGoalData and loadDoneData, because both write into the views and
     * the adapter it creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_details);
        initView();
        setBtnClickListener();
        setGoalData();
        loadDoneData();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so every exit path, including exitDone and the menu results,
        // gets the same fade-out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        textProgressLabel = findViewById(R.id.textProgressLabel);
        textProgress = findViewById(R.id.textProgress);
        textRepeatLabel = findViewById(R.id.textRepeatLabel);
        textRecord = findViewById(R.id.textRecord);
        textState = findViewById(R.id.textState);
        btnMenu = findViewById(R.id.btnMenu);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnComplete = findViewById(R.id.btnComplete);

        MApp.getMAppContext().setNormalFontToView(textTitle, textDescription,
                textProgressLabel, textProgress, textRepeatLabel, textRecord, textState,
                btnRepeat, btnComplete);

        btnBack = findViewById(R.id.btnBack);

        listDetail = findViewById(R.id.listDetail);
        linearLayoutManager = new LinearLayoutManager(this);
        listDetail.setLayoutManager(linearLayoutManager);
        // Only row taps do anything here; the complete and undo callbacks are left empty on this
        // screen.
        doneDetailListAdapter = new DoneDetailListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemComplete(int pos) {
            }

            @Override
            public void onItemUndo(int pos) {
            }

            @Override
            public void onItemClick(int position) {
                // done_id is the 1-based round number set in loadDoneData, and it is handed over
                // through the static DataManager.selected_repeat before the details screen opens.
                DataManager.selected_repeat = doneDetailListAdapter.getItem(position).done_id;
                moveToSideActivityForResult(NoActionDetailActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
            }
        });
        listDetail.setAdapter(doneDetailListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDone();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new round. The count rises by one while goal_complete stays the same,
                // so repeat 3 and complete 3 become repeat 4 and complete 3, the new row shows
                // state 2 and setGoalData hides this button again.
                is_refresh = true;
                // 완료하기
                int old = DataManager.goalData.goal_repeat;
                // old is read before this increment so that updateGoal receives both the new count
                // and the previous one.
                DataManager.goalData.goal_repeat += 1;
                MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1,
                        DataManager.goalData.goal_repeat, old, null, null, -1, -1,
                        -1, -1, null, null, null, null, -1, null, -1, null, null);

                // The header is redrawn before the rows, and both read the updated
                // DataManager.goalData.
                setGoalData();
                loadDoneData();
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu's answer comes back in onActivityResult under REQ_POPUP_GOAL_MENU as
                // "PopupMenuResult" codes 0–4.
                moveToActivityForResult(PopupDoneMenu.class, Definition.REQ_POPUP_GOAL_MENU);
            }
        });
    }

    public void exitDone() {
        // RESULT_OK with GOAL_REFRESH is sent when is_refresh is set; the on-screen back button
        // and the hardware back key both end here.
        if (is_refresh) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_REFRESH);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void moveToActivityForResult(Class className, int requestCode) {
        Intent intent = new Intent(this, className);
        // If the target is already running in this task, CLEAR_TOP with SINGLE_TOP clears the
        // screens above it and reuses it instead of creating it again. NO_USER_ACTION keeps
        // onUserLeaveHint from firing on this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same launch as moveToActivityForResult, but the screen slides in from the right instead of
     * fading in.
     */
    public void moveToSideActivityForResult(Class className, int requestCode) {
        Intent intent = new Intent(this, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    /**
     * Opens the shared yes/no popup, whose answer returns as the boolean "PopupSelectResult" under
     * the given requestCode.
     */
    public void moveToPopupActivity(String title, String message, String btnFirst, String btnSecond, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Only the rows are reloaded; the header is left as it is.
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                is_refresh = true;
                loadDoneData();
                break;

            case Definition.REQ_POPUP_GOAL_MENU:
                // A missing extra reads as 0.
                int result = data.getIntExtra("PopupMenuResult", 0);
                switch (result) {
                    case PopupDoneMenu.POPUP_EDIT: // 수정
                        // Closes with GOAL_EDIT so the caller can act on the edit request; nothing
                        // is written to the database here.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_EDIT);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;

                    case PopupDoneMenu.POPUP_DELETE: // 삭제
                        // Deletion waits for the yes/no answer, which is handled under
                        // REQ_POPUP_GOAL_DELETE_TOTAL.
                        moveToPopupActivity(getString(R.string.goal_menu_delete), getString(R.string.goal_menu_delete_warning),
                                getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_TOTAL);
                        break;

                    case PopupDoneMenu.POPUP_DELETE_FAILED: // 완료 처리
                        is_refresh = true;
                        // Marks the current round as finished by raising goal_complete to
                        // goal_repeat. For example, repeat 4 and complete 3 become 4 and 4, so
                        // round 4 is judged as met or not met and the complete button reappears.
                        DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                        MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id,
                                -1, -1, DataManager.goalData.goal_repeat, null, null, -1,
                                -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

                        loadDoneData();
                        setGoalData();
                        break;

                    case PopupDoneMenu.POPUP_DELETE_THIS: // 직접 1회 삭제
                        // A goal must keep at least one round, so with a single round the delete
                        // is refused with a toast instead of asking for confirmation.
                        if (DataManager.goalData.goal_repeat == 1) {
                            Toast.makeText(this, getString(R.string.goal_menu_delete_this_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            moveToPopupActivity(getString(R.string.goal_menu_delete_this),
                                    getString(R.string.goal_menu_delete_this_warning), getString(R.string.yes),
                                    getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_THIS);
                        }
                        break;

                    case PopupDoneMenu.POPUP_RESTART: // 선택기록 전체 삭제
                        // Clears the current round's records, and reopens that round first if it
                        // was finished. Repeat 3 with complete 3 gives complete 2 and puts round 3
                        // back in progress; repeat 3 with complete 2 leaves complete unchanged.
                        is_refresh = true;
                        if (DataManager.goalData.goal_repeat == DataManager.goalData.goal_complete) {
                            DataManager.goalData.goal_complete -= 1;
                        }
                        MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                        MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id,
                                -1, -1, DataManager.goalData.goal_complete, null, null, -1,
                                -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                        loadDoneData();
                        setGoalData();
                        break;
                }
                break;

            case Definition.REQ_POPUP_GOAL_DELETE_TOTAL:
                is_refresh = true;
                // A missing answer counts as yes, because the default is true.
                if (data.getBooleanExtra("PopupSelectResult", true)) {
                    // The deletion time is stamped as local "yyyy-MM-dd HH:mm:ss" text in the
                    // default locale.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    MApp.getMAppContext().getDatabase().deleteGoal(DataManager.goalData.goal_id, date);

                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                    Intent deleteIntent = new Intent();
                    // GOAL_DELETE tells the caller the goal is gone, and finish() then closes this
                    // screen.
                    deleteIntent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_DELETE);
                    setResult(RESULT_OK, deleteIntent);
                    finish();
                }
                break;

            case Definition.REQ_POPUP_GOAL_DELETE_THIS: {
                is_refresh = true;
                if (data.getBooleanExtra("PopupSelectResult", true)) {
                    // Removes the records of the last round before dropping the count. Example:
                    // repeat 4 removes round 4's records, then repeat and goal_complete become 3.
                    MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                    DataManager.goalData.goal_repeat -= 1;
                    DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id,
                            -1, DataManager.goalData.goal_repeat, DataManager.goalData.goal_repeat,
                            null, null, -1, -1, -1, -1, null, null, null,
                            null, -1, null, -1, null, null);

                    loadDoneData();
                    setGoalData();
                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down so the result is set through exitDone before the screen
        // finishes; other keys get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitDone();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setGoalData() {
        // When complete equals repeat, the latest round is finished, so the label uses the
        // completed unit and a new round can be started. When complete is below repeat, the label
        // shows the in-progress unit and the button is hidden. If complete is above repeat,
        // neither branch runs and both views keep their earlier state.
        if (DataManager.goalData.goal_complete == DataManager.goalData.goal_repeat) {
            String repeatText = DataManager.goalData.goal_repeat + getString(R.string.goal_details_complete_unit);
            btnRepeat.setText(repeatText);
            btnComplete.setVisibility(View.VISIBLE);
        } else if (DataManager.goalData.goal_complete < DataManager.goalData.goal_repeat) {
            String repeatText = DataManager.goalData.goal_repeat + getString(R.string.goal_details_ing_unit);
            btnRepeat.setText(repeatText);
            btnComplete.setVisibility(View.GONE);
        }

        textTitle.setText(DataManager.goalData.title);
        textDescription.setText(DataManager.goalData.description);
        float progress = 0;
        // Header progress is the sum over rounds 1 to goal_repeat, with one database call per
        // round; with repeat 0 it stays 0.
        for (int i = 0; i < DataManager.goalData.goal_repeat; i++) {
            progress += MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, i + 1);
        }

        // 위에서 progress 가져와서 아래에서 바로 쓰면 됨
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            // Number goals show the magnitude after a sign prefix, with grouping and up to two
            // decimals. For example, -1234.5 becomes "- 1,234.5" plus the unit, and 0 gets no
            // sign.
            DecimalFormat df = new DecimalFormat("###,###.##");
            String sign = "";
            if (progress < 0) {
                progress *= -1;
                sign = "- ";
            } else if (progress > 0) {
                sign = "+ ";
            }

            String tmpStr = sign + df.format(progress) + DataManager.goalData.goal_unit;
            textProgress.setText(tmpStr);
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat df = new DecimalFormat("###,###");
            // Count goals drop the fraction toward zero before the sign is chosen, so 2.7 shows "+
            // 2" and -0.4 becomes 0 with no sign.
            int tmpNum = (int) progress;
            String sign = "";
            if (tmpNum < 0) {
                tmpNum *= -1;
                sign = "- ";
            } else if (tmpNum > 0) {
                sign = "+ ";
            }

            String tmpStr = sign + df.format(tmpNum) + DataManager.goalData.goal_unit;
            textProgress.setText(tmpStr);
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            // Time progress is treated as whole minutes and split according to the goal's unit.
            int tmpNum = (int) progress;
            String sign = "";
            if (progress < 0) {
                tmpNum *= -1;
                sign = "- ";
            } else if (progress > 0) {
                sign = "+ ";
            }
            String tmpStr = sign;

            if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {
                tmpStr += tmpNum + getString(R.string.goal_add_goal_type_time_unit_min);
            } else if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // With the hour unit, 135 minutes gives 2 hours and 15 minutes. A zero part is
                // left out, so 120 shows only the hours.
                int hour = tmpNum / 60;
                int min = tmpNum % 60;
                if (hour > 0) {
                    tmpStr += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    tmpStr += min + getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // Any other unit splits into days, hours and minutes. 1500 minutes gives 1 day
                // (1440), 1 hour and 0 minutes, and the zero minute part is dropped.
                int day = tmpNum / (24 * 60);
                int hour = (tmpNum % (24 * 60)) / 60;
                int min = tmpNum % 60;
                if (day > 0) {
                    tmpStr += day + getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }

                if (hour > 0) {
                    tmpStr += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    tmpStr += min + getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(tmpStr);
        } else {
            // Other goal types are formatted the same way as count goals.
            DecimalFormat df = new DecimalFormat("###,###");
            int tmpNum = (int) progress;
            String sign = "";
            if (tmpNum < 0) {
                tmpNum *= -1;
                sign = "- ";
            } else if (tmpNum > 0) {
                sign = "+ ";
            }

            String tmpStr = sign + df.format(tmpNum) + DataManager.goalData.goal_unit;
            textProgress.setText(tmpStr);
        }
    }

    public void loadDoneData() {
        // Rows are rebuilt from scratch on each call, so calling it again after an update does not
        // duplicate rounds.
        doneDetailListAdapter.clear();

        for (int i = 0; i < DataManager.goalData.goal_repeat; i++) {
            DoneData doneData = new DoneData();
            // Rounds are numbered from 1, which is the same key passed to getProgressForGoal and
            // getCompleteDate.
            doneData.done_id = i + 1;
            doneData.progress = MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, i + 1);
            doneData.goal_unit = DataManager.goalData.goal_unit;
            Cursor cursor = MApp.getMAppContext().getDatabase().getCompleteDate(DataManager.goalData.goal_id, i + 1);
            // Only the first row's first two columns are read, as start and end date; with no
            // cursor, both dates are empty strings.
            if (cursor != null) {
                cursor.moveToFirst();
                String start_date = cursor.getString(0);
                String end_date = cursor.getString(1);
                cursor.close();

                doneData.start_date = start_date;
                doneData.end_date = end_date;
            } else {
                doneData.start_date = "";
                doneData.end_date = "";
            }

            // Rounds up to goal_complete are finished and judged against the target (state 1 met,
            // 0 not met); later rounds get state 2, meaning in progress.
            if ((i + 1) <= DataManager.goalData.goal_complete) {
                // The target is the distance between the start and goal values, and its direction
                // is dropped below along with the sign of the progress. For example, start 10 and
                // goal 5 give a target of 5, so progress -6 counts as met.
                float target = DataManager.goalData.goal_num - DataManager.goalData.start_num;
                // Time progress is kept in minutes, so an hour or day target is turned into minutes
                // as the details screen does.
                String unit = DataManager.goalData.goal_unit;
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME && !unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min)))
                    target *= unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour)) ? 60 : 60 * 24;
                float progress = doneData.progress;
                if (progress < 0) {
                    progress *= -1;
                }

                if (target < 0) {
                    target *= -1;
                }

                // Calendar goals count any finished round as met, whatever its progress.
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    doneData.state = 1;
                } else {
                    if (target == 0) { // 설정값이 0 일경우
                        // With a zero target, a progress of at least 1 counts as met.
                        if (progress < 1) {
                            doneData.state = 0;
                        } else {
                            doneData.state = 1;
                        }
                    } else {
                        if (progress < target) {
                            doneData.state = 0;
                        } else {
                            doneData.state = 1;
                        }
                    }
                }
            } else { // 진행중
                doneData.state = 2;
            }

            doneDetailListAdapter.addData(doneData);
        }
        // A single notify after all rows are added redraws the whole list.
        doneDetailListAdapter.notifyDataSetChanged();
    }
}
