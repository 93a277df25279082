/*
 * Shows the completed goals of one category and tells the caller, on exit, whether the list was
 * reloaded. The chosen category id lives in the "selected_category" preference: -1 means none
 * chosen, 0 is a built-in total category, and any other value is looked up in the database.
 * refreshData resolves that id into selectedCategoryData, then loadGoalComplete fills the adapter
 * from fetchCompleteGoal. OK results from the detail screen, the goal-add screen and the category
 * popup each set is_refresh and reload, and both the back button and the back key leave through
 * exitDone.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.DoneListAdapter;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.model.Common.GoalData;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;

public class DoneActivity extends BaseActivity {
    /**
     * Extra key used both for this activity's own result and for reading DoneDetailActivity's
     * result in onActivityResult.
     */
    public static final String DONE_MENU_RESULT = "GoalDetailMenuResult";
    /**
     * DONE_REFRESH and DONE_EDIT share a switch with DoneDetailActivity.GOAL_DELETE, so all three
     * must be distinct constants or that switch has duplicate case labels and does not compile.
     */
    public static final int DONE_REFRESH = 0;
    public static final int DONE_EDIT = 1;

    Button btnBack;
    TextView textGoal, textExplain, textGuide;
    RecyclerView listGoal;
    LinearLayoutManager linearLayoutManager;
    DoneListAdapter goalListAdapter;
    /**
     * Null when no category exists; loadGoalComplete then queries with category id 0.
     */
    CategoryData selectedCategoryData;
    /**
     * Starts true and is only ever set to true in this class, so exitDone as written returns
     * RESULT_OK with DONE_REFRESH.
     */
    boolean is_refresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        initView();
        setBtnClickListener();
        // Must follow initView, because refreshData writes to textGoal and textGuide and fills
        // goalListAdapter.
        refreshData();

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade-out replaces the default exit animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy on the whole view tree, then asks the VM to collect.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        textGoal = findViewById(R.id.textGoal);
        textGuide = findViewById(R.id.textGuide);
        textExplain = findViewById(R.id.textExplain);
        MApp.getMAppContext().setNormalFontToView(textGoal, textGuide, textExplain);

        btnBack = findViewById(R.id.btnBack);

        listGoal = findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);
        goalListAdapter = new DoneListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped goal reaches DoneDetailActivity through the static
                // DataManager.goalData, not the intent, so it has to be set before the activity
                // starts.
                DataManager.goalData = goalListAdapter.getItem(position);
                moveToSideActivityForResult(DoneDetailActivity.class, Definition.REQ_DONE_DETAILS_ACTIVITY);
            }

            // Completing and undoing goals are not handled on this screen.
            @Override
            public void onItemComplete(int position) {

            }

            @Override
            public void onItemUndo(int position) {

            }
        });
        listGoal.setAdapter(goalListAdapter);

    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDone();
            }
        });
        textGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An OK result from the popup reloads the category and list in onActivityResult.
                moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });
    }

    public void exitDone() {
        //업데이트 된 것이 있을때만 메인으로 업데이트 정보를 전달하고, 없을 경우에는 아무것도 전달하지 않는다.
        if (is_refresh) {
            // The caller reads DONE_MENU_RESULT from this intent; the RESULT_CANCELED branch sends
            // no intent at all.
            Intent intent = new Intent();
            intent.putExtra(DONE_MENU_RESULT, DONE_REFRESH);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void moveToSideActivityForResult(Class activity, int request_code) {
        Intent i = new Intent(DoneActivity.this, activity);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and clears
        // activities above it; NO_USER_ACTION keeps this activity from getting onUserLeaveHint for
        // the switch.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, request_code);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    public void moveToActivityForResult(Class activity, int request_code) {
        Intent i = new Intent(DoneActivity.this, activity);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results change nothing: the list and is_refresh stay as they were.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_GOAL_ADD_ACTIVITY://GoalAddActivity
                is_refresh = true;
                refreshData();
                break;

            case Definition.REQ_DONE_DETAILS_ACTIVITY://DoneDetailActivity
                // A missing extra counts as DONE_REFRESH, so an OK result without it still reloads
                // the list.
                int result = data.getIntExtra(DoneActivity.DONE_MENU_RESULT, DoneActivity.DONE_REFRESH);
                switch (result) {
                    case DoneActivity.DONE_REFRESH:
                    // A deleted goal is handled the same as a refresh.
                    case DoneDetailActivity.GOAL_DELETE:
                        is_refresh = true;
                        refreshData();
                        break;

                    case DoneActivity.DONE_EDIT:
                        // Editing goes on to GoalAddActivity with REQ_GOAL_ADD_ACTIVITY, whose OK
                        // result refreshes the list.
                        is_refresh = true;
                        // DataManager.goalData still holds the goal tapped in the list when
                        // GoalAddActivity starts.
                        moveToSideActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
                        break;
                }
                break;

            case Definition.REQ_POPUP_CATEGORY_SELECT://PopupCategorySelect
                is_refresh = true;
                refreshData();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is taken; every other key goes to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitDone();
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void refreshData(){
        // Example: with -1 stored, loadFirstCategoryData saves the first category's id, say 5, and
        // the recursive call then reads 5 and goes through loadCategoryData and loadGoalComplete.
        int selected_category_id = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        //카테고리 데이터가 없는 경우 첫번째로 등록된 카테고리 정보를 가져온다.
        if(selected_category_id == -1){
            loadFirstCategoryData();
            if(selectedCategoryData != null){
                // The recursion ends because the preference now holds a real id; when there are no
                // categories selectedCategoryData is null and no recursive call is made.
                refreshData();
            }
        }else{
            loadCategoryData();
            if(selectedCategoryData != null) {
                //1.목표달성 불러오기
                loadGoalComplete();
            }
        }
    }

    public void loadFirstCategoryData(){
        // Columns are read by position: 0 id, 1 name, 2 color, 3 order.
        Cursor data = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if(data.getCount() > 0){
            //첫번째 카테고리 정보 불러와서 저장하기
            data.moveToNext();
            int category_id = data.getInt(0);
            String category_name = data.getString(1);
            int category_color = data.getInt(2);
            int category_order = data.getInt(3);

            CategoryData item = new CategoryData();
            item.category_id = category_id;
            item.category_name = category_name;
            item.category_color = category_color;
            item.category_order = category_order;

            textGoal.setText(item.category_name);
            textGoal.setTextColor(UtilManager.getColor(DoneActivity.this,R.color.color_gray));
            selectedCategoryData = item;

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);

            textGuide.setVisibility(View.GONE);
        }else{
            // With no categories the list is still loaded, before selectedCategoryData is cleared,
            // so the query uses the previously held category or id 0 if there was none.
            loadGoalComplete();
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            // Only this branch also clears the static DataManager.selectedCategory.
            DataManager.selectedCategory = -1;
            selectedCategoryData = null;

            textGoal.setText(R.string.home_no_category);
            textGoal.setTextColor(UtilManager.getColor(DoneActivity.this,R.color.color_yellow));

            // Set after loadGoalComplete so the guide stays visible even when that load hid it.
            textGuide.setVisibility(View.VISIBLE);
        }
        // Closed on both branches, after the empty-case list load.
        data.close();
    }

    public void loadCategoryData(){
        int selected_id = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);

        // Id 0 is not looked up in the database; it is built here with the total-category label
        // and zero color and order.
        if(selected_id == 0){
            CategoryData item = new CategoryData();
            item.category_id = 0;
            item.category_name = getString(R.string.category_total);
            item.category_color = 0;
            item.category_order = 0;

            textGoal.setText(item.category_name);
            textGoal.setTextColor(UtilManager.getColor(DoneActivity.this,R.color.color_gray));
            selectedCategoryData = item;

            textGuide.setVisibility(View.GONE);
        }else{
            // Reads the preference again instead of using selected_id; both hold the same value at
            // this point.
            Cursor data = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
            if(data.getCount() > 0){
                //카테고리 정보 불러와서 저장하기
                data.moveToNext();
                int category_id = data.getInt(0);
                String category_name = data.getString(1);
                int category_color = data.getInt(2);
                int category_order = data.getInt(3);

                CategoryData item = new CategoryData();
                item.category_id = category_id;
                item.category_name = category_name;
                item.category_color = category_color;
                item.category_order = category_order;

                textGoal.setText(item.category_name);
                textGoal.setTextColor(UtilManager.getColor(DoneActivity.this,R.color.color_gray));
                selectedCategoryData = item;

                textGuide.setVisibility(View.GONE);
            }else{
                // The stored id no longer matches a category, so it is reset to -1 and the nested
                // refreshData falls back to the first category. That nested call may already load
                // the list, and the outer refreshData then loads it again; clear() at the start of
                // loadGoalComplete keeps the rows from doubling.
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                refreshData();
            }
            // Closed only after the nested refreshData has returned.
            data.close();
        }
    }

    public void loadGoalComplete(){
        // Cleared first so each reload replaces the rows instead of adding to them.
        goalListAdapter.clear();

        // Id 0 is used both for the total category and when no category is selected.
        Cursor data = MApp.getMAppContext().getDatabase().fetchCompleteGoal(selectedCategoryData == null ? 0 : selectedCategoryData.category_id);
        int dataCount = data.getCount();
        // Runs getCount times, and each moveToNext advances from before the first row, so rows 0
        // to count-1 are each read once.
        for(int i = 0; i < dataCount; i++){
            data.moveToNext();
            // Columns are read by fixed position 0 to 19; a change in the query's column order
            // shifts every field.
            int goal_id = data.getInt(0);
            int category_id = data.getInt(1);
            String title = data.getString(2);
            String description = data.getString(3);
            int goal_type = data.getInt(4);
            int goal_repeat = data.getInt(5);
            int goal_complete = data.getInt(6);
            int indecr = data.getInt(7);
            float start_num = data.getFloat(8);
            float goal_num = data.getFloat(9);
            String weekday = data.getString(10);
            String goal_unit = data.getString(11);
            String start_date = data.getString(12);
            String end_date = data.getString(13);
            int alarm_flag = data.getInt(14);
            String alarm_time = data.getString(15);
            int goal_state = data.getInt(16);
            int goal_order = data.getInt(17);
            String create_date = data.getString(18);
            String delete_date = data.getString(19);

            GoalData item = new GoalData();
            item.goal_id = goal_id;
            item.category_id = category_id;
            item.title = title;
            item.description = description;

            item.goal_type = goal_type;
            item.goal_repeat = goal_repeat;
            item.goal_complete = goal_complete;
            item.indecr = indecr;
            item.start_num = start_num;
            item.goal_num = goal_num;
            item.weekday = weekday;
            item.goal_unit = goal_unit;
            item.start_date = start_date;
            item.end_date = end_date;
            item.alarm_flag = alarm_flag;
            item.alarm_time = alarm_time;
            item.goal_state = goal_state;
            item.goal_order = goal_order;

            item.create_date = create_date;
            item.delete_date = delete_date;

            goalListAdapter.addData(item);
        }
        data.close();
        // Notified once after all rows are added, not for each row.
        goalListAdapter.notifyDataSetChanged();

        // The guide shows exactly when the list is empty, which overrides the visibility the
        // category loaders set earlier.
        if(goalListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
        }else{
            textGuide.setVisibility(View.GONE);
        }
    }

}
