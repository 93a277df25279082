/*
 * Lists soft-deleted goals whose category state is 1, lets a tap restore one of them, and lets a
 * confirmed delete remove every listed goal for good. loadGoalData rebuilds the adapter from the
 * deleted-goals cursor and shows the guide text when nothing is listed. The tap handler and the
 * delete result both change the database and then update the same adapter. is_refresh records
 * whether the user touched a row or the delete button, and exitRestore turns it into RESULT_OK or
 * RESULT_CANCELED for the caller.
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
import com.pelrivik.lifeplan.container.list.RestoreListAdapter;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.model.Common.GoalData;
import com.pelrivik.lifeplan.view.popup.PopupSelection;

public class RestoreActivity extends BaseActivity {
    LinearLayoutManager linearLayoutManager;

    Button btnBack, btnDelete;
    TextView textTitle, textGuide;
    RecyclerView listMemo;
    RestoreListAdapter restoreListAdapter;

    /**
     * Set to true by a row tap or by the delete button, even before anything is confirmed, so the
     * caller gets RESULT_OK from then on.
     */
    boolean is_refresh = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        initView();
        setBtnClickListener();
        loadGoalData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnDelete = findViewById(R.id.btnDelete);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        MApp.getMAppContext().setNormalFontToView(textTitle, btnDelete, textGuide);

        listMemo = findViewById(R.id.listMemo);
        linearLayoutManager = new LinearLayoutManager(this);
        listMemo.setLayoutManager(linearLayoutManager);
        restoreListAdapter = new RestoreListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Set before the check below, so a tap on a goal whose category state is not 1
                // still reports a change on exit.
                is_refresh = true;
                GoalData goalData = restoreListAdapter.getItem(position);
                // A goal is restored only while its category state is 1. restoreGoal gets 1 as its
                // second argument, and the row is removed from the adapter directly instead of
                // reloading the list.
                if (MApp.getMAppContext().getDatabase().getCategoryState(goalData.category_id) == 1) {
                    MApp.getMAppContext().getDatabase().restoreGoal(goalData.goal_id, 1);
                    restoreListAdapter.delData(goalData);
                    restoreListAdapter.notifyDataSetChanged();

                    // The guide text appears once the last row has been restored.
                    if (restoreListAdapter.getItemCount() == 0) {
                        textGuide.setVisibility(View.VISIBLE);
                    } else {
                        textGuide.setVisibility(View.GONE);
                    }

                    Toast.makeText(RestoreActivity.this, getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
            }
        });
        listMemo.setAdapter(restoreListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRestore();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // Nothing is deleted here; the deletion happens in onActivityResult once the popup
                // answers.
                moveToPopupActivity(getString(R.string.restore_delete), getString(R.string.restore_delete_guide), getString(R.string.ok), getString(R.string.close), Definition.REQ_POPUP_DELETE);
            }
        });
    }

    public void exitRestore() {
        // RESULT_OK is sent only when is_refresh was set; the on-screen back button and the
        // hardware back key both end here.
        if(is_refresh)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    public void loadGoalData() {
        restoreListAdapter.clear();
        // The cursor starts before its first row, so each moveToNext in the loop lands on the next
        // goal. Columns are read by position 0 to 19 and must match the column order of the query.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchDeletedGoals();
        int num = cursor.getCount();

        for(int i = 0; i<num; i++) {
            cursor.moveToNext();
            int goal_id = cursor.getInt(0);
            int category_id = cursor.getInt(1);
            String title = cursor.getString(2);
            String description = cursor.getString(3);
            int goal_type = cursor.getInt(4);
            int goal_repeat = cursor.getInt(5);
            int goal_complete = cursor.getInt(6);
            int indecr = cursor.getInt(7);
            float start_num = cursor.getFloat(8);
            float goal_num = cursor.getFloat(9);
            String weekday = cursor.getString(10);
            String goal_unit = cursor.getString(11);
            // 시작/종료 날짜도 복원
            String start_date = cursor.getString(12);
            String end_date = cursor.getString(13);
            int alarm_flag = cursor.getInt(14);
            String alarm_time = cursor.getString(15);
            int goal_state = cursor.getInt(16);
            int goal_order = cursor.getInt(17);
            String create_date = cursor.getString(18);
            String delete_date = cursor.getString(19);

            GoalData goalData = new GoalData();
            goalData.goal_id = goal_id;
            goalData.category_id = category_id;
            goalData.title = title;
            goalData.description = description;
            goalData.goal_type = goal_type;
            goalData.goal_repeat = goal_repeat;
            goalData.goal_complete = goal_complete;
            goalData.indecr = indecr;
            goalData.start_num = start_num;
            goalData.goal_num = goal_num;
            goalData.weekday = weekday;
            goalData.goal_unit = goal_unit;
            goalData.start_date = start_date;
            goalData.end_date = end_date;
            goalData.alarm_flag = alarm_flag;
            goalData.alarm_time = alarm_time;
            goalData.goal_state = goal_state;
            goalData.goal_order = goal_order;
            goalData.create_date = create_date;
            goalData.delete_date = delete_date;

            // Goals whose category state is not 1 are skipped, so they are neither shown nor
            // touched by the delete-all in onActivityResult.
            if (MApp.getMAppContext().getDatabase().getCategoryState(category_id) == 1)
                restoreListAdapter.addData(goalData);
        }
        // The cursor is closed after the loop, once every row has been copied into a GoalData.
        cursor.close();
        restoreListAdapter.notifyDataSetChanged();

        // This is the same empty check as after a restore: the guide text shows only when no goal
        // is listed.
        if(restoreListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    public void moveToPopupActivity(String title, String message, String btnFirst, String btnSecond, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        // CLEAR_TOP with SINGLE_TOP reuses a popup instance that is already running, and
        // NO_USER_ACTION keeps onUserLeaveHint from firing here. The answer returns as
        // "PopupSelectResult".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closing the popup in any other way changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case Definition.REQ_POPUP_DELETE:
                // A missing answer defaults to true, so it counts as a confirm.
                boolean result = data.getBooleanExtra("PopupSelectResult", true);
                if (result) {
                    // Works only on the goals currently listed. Each goal's records are deleted
                    // round by round, from 1 to goal_repeat, before the goal row itself; a repeat
                    // of 3 means deleteAllComplete for rounds 1, 2 and 3.
                    for(int i=0;i<restoreListAdapter.getItemCount(); i++) {
                        GoalData goalData = restoreListAdapter.getItem(i);

                        for (int g = 0; g < goalData.goal_repeat; g++) {
                            MApp.getMAppContext().getDatabase().deleteAllComplete(goalData.goal_id, g + 1);
                        }

                        MApp.getMAppContext().getDatabase().deleteGoalCompletely(goalData.goal_id);
                    }

                    // The list is reloaded from the database instead of being cleared directly, so
                    // it shows whatever deleted goals remain.
                    loadGoalData();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken on key down and routed through exitRestore, so the result is set before
        // the screen finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitRestore();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
