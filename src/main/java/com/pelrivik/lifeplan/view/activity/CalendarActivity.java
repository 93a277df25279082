/*
 * Shows a month grid of days for one goal category and lists the completions recorded on the
 * selected day. The displayed month lives in baseCalendar, and selectedCalendar and todayCalendar
 * mark the two highlighted days. The category is read from the "selected_category" preference into
 * selectedCategoryData. loadCompleteData counts completions per day into dayDataList, and
 * loadCalendar turns that into cell states, so it must run after loadCompleteData and after a
 * category is loaded. When a category is picked through the popup, exiting returns RESULT_OK so
 * the caller can reload.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.CalendarAdapter;
import com.pelrivik.lifeplan.container.list.TodayListAdapter;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.BaseCalendar;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.model.Common.CompleteData;
import com.pelrivik.lifeplan.model.Common.DayData;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each month change, day tap or category change mutates the shared calendars and category, then
 * reruns the loaders that depend on what changed.
 */
public class CalendarActivity extends BaseActivity {
    Button btnToday;
    Button btnMonthLeft;
    Button btnMonthRight;

    TextView textMonthLabel;
    Button btnBack;

    TextView textDaySun;
    TextView textDayMon;
    TextView textDayTue;
    TextView textDayWed;
    TextView textDayThi;
    TextView textDayFri;
    TextView textDaySat;

    TextView textSelectedDate;
    TextView textGoal;
    TextView textGuide;

    RecyclerView listCalendar;
    GridLayoutManager gridLayoutManager;
    CalendarAdapter calendarAdapter;

    RecyclerView listGoal;
    LinearLayoutManager linearLayoutManager;
    TodayListAdapter todayListAdapter;

    CategoryData selectedCategoryData;
    BaseCalendar baseCalendar;
    /**
     * Holds 31 slots, one per possible day of the displayed month, indexed by day minus one. Each
     * slot's num_of_data is that day's completion count.
     */
    List<DayData> dayDataList = new ArrayList<>();

    /**
     * Set once in onCreate and never moved, so "today" stays the day the screen opened even if it
     * stays open past midnight.
     */
    Calendar todayCalendar;
    /**
     * The day whose completions are listed below the grid. It starts as today and is changed by
     * grid taps and the today button.
     */
    Calendar selectedCalendar;

    /**
     * Becomes true only after a successful category selection; exitDetails turns it into the
     * activity result.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initView();
        setBtnClickListener();
        // Both calendars must exist before refreshData, because loadCalendar and loadGoalSelected
        // read them.
        todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(new Date());
        // refreshData resolves the category and draws the grid; loadGoalSelected then fills the
        // list for today, since selectedCalendar starts at today.
        refreshData();
        loadGoalSelected();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the whole view tree from the decor view when the activity is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView(){

        btnToday = findViewById(R.id.btnToday);
        btnMonthLeft = findViewById(R.id.btnMonthLeft);
        btnMonthRight = findViewById(R.id.btnMonthRight);
        textMonthLabel = findViewById(R.id.textMonthLabel);
        btnBack = findViewById(R.id.btnBack);

        textDaySun = findViewById(R.id.textDaySun);
        textDayMon = findViewById(R.id.textDayMon);
        textDayTue = findViewById(R.id.textDayTue);
        textDayWed = findViewById(R.id.textDayWed);
        textDayThi = findViewById(R.id.textDayThi);
        textDayFri = findViewById(R.id.textDayFri);
        textDaySat = findViewById(R.id.textDaySat);

        textSelectedDate = findViewById(R.id.textSelectedDate);
        textGoal = findViewById(R.id.textGoal);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textSelectedDate,
                btnToday,
                textGoal,
                textGuide,
                textMonthLabel,
                textDaySun,
                textDayMon,
                textDayTue,
                textDayWed,
                textDayThi,
                textDayFri,
                textDaySat);

        // initBaseCalendar sets the month the grid first shows, and the label below is formatted
        // from that same calendar.
        baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();
        String strDateFormat = "MMM, yyyy";
        // Korean systems get a year-first pattern; all others get an abbreviated month name
        // followed by the year. The same choice is repeated in each month-changing button handler.
        if(strLanguage.contentEquals("ko")){
            strDateFormat = "yyyy년 M월";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

        listCalendar = findViewById(R.id.listCalendar);
        // Seven columns so each grid row is one week, matching the seven weekday labels.
        gridLayoutManager = new GridLayoutManager(this, 7);
        listCalendar.setLayoutManager(gridLayoutManager);
        calendarAdapter = new CalendarAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                UtilManager.ELog("Calendar", "onItemClick:"+position);
                // The tapped cell's day text is combined with the displayed month's year and month
                // to form the new selected date.
                DayData dayData = calendarAdapter.getItem(position);
                try{
                    selectedCalendar.set(Calendar.YEAR, baseCalendar.calendar.get(Calendar.YEAR));
                    selectedCalendar.set(Calendar.MONTH, baseCalendar.calendar.get(Calendar.MONTH));
                    // Padding cells carry an empty day string, so parseInt throws. The catch then
                    // skips both reloads, but the year and month set just above remain in
                    // selectedCalendar.
                    selectedCalendar.set(Calendar.DATE, Integer.parseInt(dayData.day));

                    // The grid is redrawn so the selected highlight moves, and the list is
                    // reloaded for the new date. Completion counts are reused because the month
                    // has not changed.
                    loadCalendar();
                    loadGoalSelected();
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
        });
        listCalendar.setAdapter(calendarAdapter);
        listCalendar.setHasFixedSize(true);

        listGoal = findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);
        todayListAdapter = new TodayListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemUndo(int position) {

            }

            @Override
            public void onItemComplete(int position) {

            }
        });
        listGoal.setAdapter(todayListAdapter);
    }

    private void setBtnClickListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDetails();
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the grid back to the current month and copies today's year, month and date
                // into the selection. Because the month may have changed, counts are reloaded
                // before the grid.
                baseCalendar.currentMonth();
                selectedCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                selectedCalendar.set(Calendar.MONTH, todayCalendar.get(Calendar.MONTH));
                selectedCalendar.set(Calendar.DATE, todayCalendar.get(Calendar.DATE));
                Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                String strLanguage = systemLocale.getLanguage();
                String strDateFormat = "MMM, yyyy";
                if(strLanguage.contentEquals("ko")){
                    strDateFormat = "yyyy년 M월";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                // The order matters: counts, then grid, then list, since loadCalendar reads
                // dayDataList.
                loadCompleteData();
                loadCalendar();
                loadGoalSelected();
            }
        });

        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the displayed month moves; selectedCalendar is untouched, so the list below
                // still shows the previously selected day. A matching highlight appears only if
                // that day is in the new month.
                baseCalendar.changeToPrevMonth();
                Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                String strLanguage = systemLocale.getLanguage();
                String strDateFormat = "MMM, yyyy";
                if(strLanguage.contentEquals("ko")){
                    strDateFormat = "yyyy년 M월";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                // Counts must be rebuilt for the new month before the grid reads them.
                loadCompleteData();
                loadCalendar();
            }
        });

        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous-month handler, moving one month forward instead.
                baseCalendar.changeToNextMonth();
                Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
                String strLanguage = systemLocale.getLanguage();
                String strDateFormat = "MMM, yyyy";
                if(strLanguage.contentEquals("ko")){
                    strDateFormat = "yyyy년 M월";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCompleteData();
                loadCalendar();
            }
        });

        textGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's outcome comes back through onActivityResult under
                // REQ_POPUP_CATEGORY_SELECT.
                moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });
    }

    //region EVENT
    public void moveToActivityForResult(Class targetClass, int requestCode){
        // requestCode is echoed back to onActivityResult so the result can be matched to the popup
        // that produced it.
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void exitDetails(){
        // RESULT_OK signals that the category changed here. Otherwise the caller gets
        // RESULT_CANCELED.
        if(is_refresh) {
            setResult(RESULT_OK);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the current category and views as they
        // are.
        if(resultCode != RESULT_OK) return;
        switch (requestCode){
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                // The popup is assumed to have stored a new "selected_category" preference, which
                // refreshData re-reads before the list is reloaded.
                is_refresh = true;
                refreshData();
                loadGoalSelected();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitDetails so the result code reflects any category change.
        // Other keys fall through to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    exitDetails();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region LOAD DATA
    public void refreshData(){
        // -1 means no category is stored. In that case the first category is stored, and the
        // recursive call then takes the else branch with that id.
        int selected_category = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        if(selected_category == -1){
            loadFirstCategoryData();
            // The recursion happens only when a category was found. With no categories,
            // loadFirstCategoryData has already drawn an empty grid and stops there.
            if(selectedCategoryData != null){
                refreshData();
            }
        }
        else{
            loadCategoryData();
            if(selectedCategoryData != null) {
                loadCompleteData();
                loadCalendar();
            }
        }

    }

    public void loadFirstCategoryData(){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        // Only the first row of fetchAllCategory is used. Columns 0 to 3 are read as id, name,
        // color and order.
        if(cursor.getCount()>0){
            cursor.moveToNext();
            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_color = cursor.getInt(2);
            int category_order = cursor.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_color = category_color;
            categoryData.category_order = category_order;

            textGoal.setText(categoryData.category_name);
            textGoal.setTextColor(UtilManager.getColor(this, R.color.color_gray));
            selectedCategoryData = categoryData;
            // Persisting the id means the next refreshData pass, and later visits, load this
            // category through loadCategoryData.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            textGuide.setVisibility(View.GONE);
        }else{
            // With no categories at all, the grid is still drawn with zero counts, the stored
            // selection is cleared, and the guide text is shown.
            loadCompleteData();
            loadCalendar();
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            DataManager.selectedCategory = -1;
            selectedCategoryData = null;
            textGoal.setText(R.string.home_no_category);
            textGoal.setTextColor(UtilManager.getColor(this, R.color.color_yellow));
            textGuide.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    public void loadCategoryData(){
        int selected_category = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        // Id 0 is a built-in "total" category made in memory, not read from the database. It gets
        // id, color and order 0 and a localized name.
        if(selected_category == 0){ // Get Total Category
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_color = 0;
            categoryData.category_order = 0;

            textGoal.setText(categoryData.category_name);
            textGoal.setTextColor(UtilManager.getColor(this, R.color.color_gray));
            selectedCategoryData = categoryData;
            textGuide.setVisibility(View.GONE);
        }else {
            // The stored id is read again here, and it equals selected_category from the top of
            // the method.
            Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int category_id = cursor.getInt(0);
                String category_name = cursor.getString(1);
                int category_color = cursor.getInt(2);
                int category_order = cursor.getInt(3);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_color = category_color;
                categoryData.category_order = category_order;

                textGoal.setText(categoryData.category_name);
                textGoal.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                selectedCategoryData = categoryData;
                textGuide.setVisibility(View.GONE);
            } else {
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                refreshData();
            }
            cursor.close();
        }
    }

    public void loadCompleteData(){
        dayDataList.clear();
        // The 31 slots are reset before the null check, so with no category every day shows a zero
        // count.
        for(int i = 0 ;i<31; i++){
            DayData dayData = new DayData();
            dayDataList.add(dayData);
        }

        // Without a category there is no id to query, so all counts stay zero.
        if(selectedCategoryData == null) return;

        java.util.Calendar completeCalendar = java.util.Calendar.getInstance();
        // Calendar.MONTH is zero-based, so a value of 2 becomes "03". This gives the year-month
        // prefix matched against stored "yyyy-MM-dd" dates, in the default locale's digits as
        // they are stored.
        String monthSql = String.format(Locale.getDefault(), "%d", baseCalendar.calendar.get(Calendar.YEAR))
                +"-"
                +String.format(Locale.getDefault(), "%02d", baseCalendar.calendar.get(Calendar.MONTH)+1);
        // Rows come back with the stored completion date in column 0.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCompleteForMonth(selectedCategoryData.category_id, monthSql);

        int numOfData = cursor.getCount();
        for(int i = 0 ; i<numOfData; i++){
            cursor.moveToNext();
            String complete_date = cursor.getString(0);

            // Each date is parsed back into a calendar to find its day of month.
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date d = sdformat.parse(complete_date);
                completeCalendar.setTime(d);
                // A completion dated on day 15 of the month adds one to slot 14, so each slot ends
                // with that day's count. Rows that fail to parse are skipped.
                dayDataList.get(completeCalendar.get(java.util.Calendar.DAY_OF_MONTH) - 1).num_of_data++;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        cursor.close();
    }

    public void loadCalendar(){
        calendarAdapter.clear();
        // Calendar.MONTH is zero-based, so one is added to each month value here. This lets today,
        // the selection and the displayed month be compared in the same form.
        int gvYear = todayCalendar.get(Calendar.YEAR);
        int gvMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int gvDay = todayCalendar.get(Calendar.DAY_OF_MONTH);

        int gvSYear = selectedCalendar.get(Calendar.YEAR);
        int gvSMonth = selectedCalendar.get(Calendar.MONTH) + 1;
        int gvSDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

        int vYear = baseCalendar.calendar.get(Calendar.YEAR);
        int vMonth = baseCalendar.calendar.get(Calendar.MONTH)+1;
        int vDay = 1;

        // baseCalendar.data has one entry per grid cell. Only cells from prevMonthTailOffset up to
        // prevMonthTailOffset plus currentMonthMaxDate belong to the displayed month. For example,
        // an offset of 3 with 30 days makes cells 3 to 32 days 1 to 30.
        for(int i = 0; i<baseCalendar.data.size(); i++){
            DayData dayData = new DayData();
            dayData.day_id = i;
            if(i >= baseCalendar.prevMonthTailOffset && i < baseCalendar.prevMonthTailOffset+baseCalendar.currentMonthMaxDate){
                vDay = baseCalendar.data.get(i);
                dayData.day = baseCalendar.data.get(i).toString();
                dayData.state = 0;

                // vDay minus one indexes the same slot that loadCompleteData filled for that day.
                boolean is_complete = dayDataList.get(vDay-1).num_of_data > 0;

                // The selected day is checked before today, so a cell that is both gets the
                // selected state. The states are 4 or 5 when selected, 2 or 3 for today, and 0 or
                // 1 otherwise, with the odd value meaning completions exist.
                if(vYear==gvSYear && vMonth == gvSMonth && vDay == gvSDay){
                    if(is_complete) dayData.state = 5;
                    else dayData.state = 4;
                }else if(vYear==gvYear && vMonth == gvMonth && vDay == gvDay){
                    if(is_complete) dayData.state = 3;
                    else dayData.state = 2;
                }else{
                    if(is_complete) dayData.state = 1;
                    else dayData.state = 0;
                }
            }else{
                // Cells outside the displayed month get an empty label and state -1. That empty
                // label is what makes a tap on them fail parsing.
                dayData.day = "";
                dayData.state = -1;
            }
            calendarAdapter.addData(dayData);
        }
        // The adapter was cleared and refilled cell by cell, so the whole grid is refreshed at
        // once.
        calendarAdapter.notifyDataSetChanged();
    }

    public void loadGoalSelected(){
        // The label pattern follows the same Korean check as the month label but shows month and
        // day only.
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();
        String strDateFormat = "MMM d";
        if(strLanguage.contentEquals("ko")){
            strDateFormat = "M월 d일";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        textSelectedDate.setText(sdf.format(selectedCalendar.getTime()));

        todayListAdapter.clear();
        // With no category the list stays empty and the guide text is shown.
        if(selectedCategoryData==null){
            todayListAdapter.notifyDataSetChanged();
            textGuide.setVisibility(View.VISIBLE);
            return;
        }
        // Zero padding and the default locale's digits give the same "yyyy-MM-dd" form that
        // loadCompleteData parses.
        String todaySql = String.format(Locale.getDefault(), "%d", selectedCalendar.get(Calendar.YEAR))
                +"-"
                +String.format(Locale.getDefault(), "%02d", selectedCalendar.get(Calendar.MONTH)+1)
                +"-"
                +String.format(Locale.getDefault(), "%02d", selectedCalendar.get(Calendar.DATE));
        // Columns 0 to 5 are read as title, description, progress, unit, completion date and goal
        // type. Each row becomes one list entry.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCompleteForDay(selectedCategoryData.category_id, todaySql);

        int numOfData = cursor.getCount();
        for(int i = 0 ; i<numOfData; i++){
            cursor.moveToNext();

            String title = cursor.getString(0);
            String description = cursor.getString(1);
            float progress = cursor.getFloat(2);
            String goal_unit = cursor.getString(3);
            String complete_date = cursor.getString(4);
            int goal_type = cursor.getInt(5);

            CompleteData completeData = new CompleteData();
            completeData.title = title;
            completeData.description = description;
            completeData.progress = progress;
            completeData.goal_unit = goal_unit;
            completeData.complete_date = complete_date;
            completeData.goal_type = goal_type;

            todayListAdapter.addData(completeData);
        }
        cursor.close();
        todayListAdapter.notifyDataSetChanged();
        // The guide text is visible exactly when the selected day has no completions.
        if(todayListAdapter.getItemCount()==0){
            textGuide.setVisibility(View.VISIBLE);
        }else{
            textGuide.setVisibility(View.GONE);
        }
    }

    //endregion
}
