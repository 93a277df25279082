/*
 * Builds the rows of the home-screen widget's goal list. loadGoalData reads every goal row
 * returned by fetchAllGoal(0), copies its twenty columns by position into GoalData objects, and
 * keeps only goals whose repeat count differs from their completed count. It runs in onCreate and
 * again in onDataSetChanged, so goalDataList is the state that getCount and getViewAt share.
 * getViewAt turns one kept goal into a row: category, title, optional description and repeat
 * count, a day countdown to the end date, and a progress display chosen by goal type. It then
 * attaches a fill-in intent carrying the goal id, so a tap reaches the widget's list template.
 */
package com.pelrivik.lifeplan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//ListView의 내용 지정하는 Factory
public class LifeplanRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Used for the package name, strings and colors in each row. It comes from the service's
     * application context.
     */
    public Context mContext;

    /**
     * Rebuilt in place on every load, and indexed directly by the positions the host passes to
     * getViewAt.
     */
    List<GoalData> goalDataList = new ArrayList<GoalData>();

    public static final String WIDGET_MEMO_ID = "WidgetLifeplanID";
    public static final String WIDGET_MEMO_COMPLETE = "WidgetLifeplanComplete";

    public LifeplanRemoteViewFactory(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void onCreate() {
        loadGoalData();
    }

    private void loadGoalData()
    {
        // Clearing first makes a reload replace the rows; without it each onDataSetChanged would
        // append duplicates of every goal.
        goalDataList.clear();
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(0);
        // The loop runs exactly getCount times, and moveToNext comes before each read because a
        // fresh cursor sits before the first row.
        for (int i = 0, size = cursor.getCount(); i < size; i++) {
            cursor.moveToNext();
            // Columns are read by index, so their order must match the query's column order.
            // Inserting a column in the query would shift every field below it.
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

            // Goals with equal repeat and complete counts are left out of the list, e.g. repeat 3
            // and complete 3 is dropped, while complete 2 is kept. LifeplanWidget counts with the
            // same test to decide whether to show its guide text.
            if(goal_repeat != goal_complete)
                goalDataList.add(goalData);
        }
        // Closed only after the loop; an exception thrown while reading would skip this close.
        cursor.close();
    }


    @Override
    public void onDataSetChanged()
    {
        UtilManager.ELog("WIDGET", "onDataSetChanged");
        // The host calls this after LifeplanWidget.updateAppWidget calls
        // notifyAppWidgetViewDataChanged, so every widget refresh rereads the database.
        loadGoalData();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount()
    {
        // Positions passed to getViewAt range from zero to one less than this filtered size.
        return goalDataList.size();
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        // Each row gets a new RemoteViews, and every branch below sets the visibility of all
        // toggled views explicitly.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_listview_lifeplan);
        // The category name is looked up in the database once per row each time the row is drawn.
        rv.setTextViewText(R.id.textCategory, MApp.getMAppContext().getDatabase().getCategoryName(goalDataList.get(position).category_id));
        rv.setTextViewText(R.id.textTitle, goalDataList.get(position).title);

        // A null or empty description hides the view, so the row does not keep a blank line.
        if (goalDataList.get(position).description != null && goalDataList.get(position).description.length() > 0) {
            rv.setViewVisibility(R.id.textDescription, RelativeLayout.VISIBLE);
            rv.setTextViewText(R.id.textDescription, goalDataList.get(position).description);
        } else {
            rv.setViewVisibility(R.id.textDescription, RelativeLayout.GONE);
        }

        // The repeat label appears only above 1, e.g. goal_repeat 3 gives "3" followed by the
        // localized repeat unit.
        if (goalDataList.get(position).goal_repeat > 1) {
            rv.setViewVisibility(R.id.textRepeat, RelativeLayout.VISIBLE);
            String repeatText = "" + goalDataList.get(position).goal_repeat + mContext.getString(R.string.goal_details_repeat_unit);
            rv.setTextViewText(R.id.textRepeat, repeatText);
        } else {
            rv.setViewVisibility(R.id.textRepeat, RelativeLayout.GONE);
        }

        // With no end date the countdown view is hidden entirely.
        if (goalDataList.get(position).end_date == null || goalDataList.get(position).end_date.length() == 0) {
            rv.setViewVisibility(R.id.textTime, RelativeLayout.GONE);
        } else {
            rv.setViewVisibility(R.id.textTime, RelativeLayout.VISIBLE);
            // Yellow is the default countdown color; the overdue case below replaces it with pink.
            rv.setTextColor(R.id.textTime, UtilManager.getColor(mContext, R.color.color_yellow));

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date endDate = null;
            try {
                // The end date is expected as yyyy-MM-dd. If it cannot be parsed, the current time
                // is used instead.
                endDate = dt.parse(goalDataList.get(position).end_date);
            } catch (ParseException e) {
                e.printStackTrace();
                endDate = new Date();
            }
            Date toDate = null;
            try {
                // Formatting today and parsing it back drops the time of day, so both dates sit at
                // midnight and compare as whole days.
                toDate = dt.parse(dt.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
                toDate = new Date();
            }
            long diffDate = UtilManager.getDiffDate(toDate, endDate);
            diffDate = UtilManager.getDiffDay(diffDate);

            // The result of the two UtilManager calls is read as a day count. A positive 5 shows
            // "D-5", zero shows the localized today text, and a negative value shows the failed
            // text in pink.
            String showText = "D-" + String.format("%d", diffDate);
            if (diffDate < 0) {
                showText = mContext.getString(R.string.home_enddate_failed);
                rv.setTextColor(R.id.textTime, UtilManager.getColor(mContext, R.color.color_pink));
            } else if (diffDate == 0) {
                showText = mContext.getString(R.string.home_enddate_today);
            }
            rv.setTextViewText(R.id.textTime, showText);
        }

        // One progress value is fetched per goal id and repeat. Each type branch below interprets
        // it differently.
        float todayProgress = MApp.getMAppContext().getDatabase().getProgressForGoal(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat);
        // The pattern groups thousands and keeps at most two decimals, e.g. 1234.5 becomes
        // "1,234.5" with default-locale symbols.
        DecimalFormat formatter = new DecimalFormat("###,###.##");
        if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_NUM) {
            rv.setViewVisibility(R.id.textProgress, RelativeLayout.VISIBLE);
            rv.setViewVisibility(R.id.layoutCountProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCheckProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.spaceCheckProgress, RelativeLayout.GONE);

            // The sign is split off so the formatter sees only the magnitude, e.g. -2.5 with unit
            // kg shows "- 2.5kg". Zero gets no sign and shows "0kg".
            String mark = "";
            float value = todayProgress;
            if (value < 0) {
                value = value * (-1);
                mark = "- ";
            } else if (value > 0) {
                mark = "+ ";
            }

            String progressText = mark + formatter.format(value) + goalDataList.get(position).goal_unit;
            rv.setTextViewText(R.id.textProgress, progressText);
        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_COUNT) {
            rv.setViewVisibility(R.id.textProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCountProgress, RelativeLayout.VISIBLE);
            rv.setViewVisibility(R.id.layoutCheckProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.spaceCheckProgress, RelativeLayout.VISIBLE);

            // When indecr is 1, today's progress is shown over goal_num, e.g. 3 and 10 show "3"
            // and "/ 10" with the unit. Otherwise start_num plus progress is shown beside the
            // remain label.
            if (goalDataList.get(position).indecr == 1) {
                String progressText = "/ " + formatter.format(goalDataList.get(position).goal_num) + goalDataList.get(position).goal_unit;
                rv.setTextViewText(R.id.textGoalCount, progressText);

                String todayText = formatter.format(todayProgress) + goalDataList.get(position).goal_unit;
                rv.setTextViewText(R.id.textCountProgress, todayText);
            } else {
                String todayText = formatter.format(goalDataList.get(position).start_num + todayProgress) + goalDataList.get(position).goal_unit;
                rv.setTextViewText(R.id.textCountProgress, todayText);
                rv.setTextViewText(R.id.textGoalCount, mContext.getString(R.string.home_goal_remain));
            }
        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_TIME) {
            rv.setViewVisibility(R.id.textProgress, RelativeLayout.VISIBLE);
            rv.setViewVisibility(R.id.layoutCountProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCheckProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.spaceCheckProgress, RelativeLayout.GONE);

            String mark = "";
            float value = todayProgress;
            if (value < 0) {
                value = value * (-1);
                mark = "- ";
            } else if (value > 0) {
                mark = "+ ";
            }

            String progressText = "";
            int dayText = 0, hourText = 0, minText = 0;

            // Units are matched against localized strings. With the minute unit, the value is
            // shown as whole minutes, with any fraction truncated.
            if (goalDataList.get(position).goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_min))) {
                progressText = mark + ((int) value) + mContext.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if (goalDataList.get(position).goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // For the hour unit the value is treated as minutes, e.g. 135 becomes 2 hours and
                // 15 minutes. Zero parts are skipped.
                int totalMin = (int) value;
                hourText = totalMin / 60;
                minText = totalMin - (hourText * 60);

                if (hourText > 0) mark = mark + hourText + mContext.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                if (minText > 0) mark = mark + minText + mContext.getString(R.string.goal_add_goal_type_time_unit_min);

                progressText = mark;

                // If both parts are zero, the display falls back to "0" plus the unit. This also
                // drops the sign for values below one minute, e.g. 0.5.
                if (hourText == 0 && minText == 0)
                    progressText = "0" + goalDataList.get(position).goal_unit;
            } else {
                // Any other unit splits the minutes into days, hours and minutes, e.g. 1530
                // becomes 1 day, 1 hour and 30 minutes.
                int totalMin = (int) value;
                dayText = totalMin / 1440;
                hourText = totalMin % 1440 / 60;
                minText = totalMin % 60;

                if (dayText > 0) mark = mark + dayText + mContext.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                if (hourText > 0) mark = mark + hourText + mContext.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                if (minText > 0) mark = mark + minText + mContext.getString(R.string.goal_add_goal_type_time_unit_min);

                progressText = mark;

                if (dayText == 0 && hourText == 0 && minText == 0)
                    progressText = "0" + goalDataList.get(position).goal_unit;
            }
            rv.setTextViewText(R.id.textProgress, progressText);
        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_CALENDAR) {
            rv.setViewVisibility(R.id.textProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCountProgress, RelativeLayout.VISIBLE);
            rv.setViewVisibility(R.id.layoutCheckProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.spaceCheckProgress, RelativeLayout.VISIBLE);

            // Calendar goals clear the goal-count text, so only the formatted progress shows in
            // the count layout.
            rv.setTextViewText(R.id.textGoalCount, "");
            String todayText = formatter.format(todayProgress) + goalDataList.get(position).goal_unit;
            rv.setTextViewText(R.id.textCountProgress, todayText);

        } else {
            // All remaining types show a check image: correct when progress is above zero, wrong
            // otherwise.
            rv.setViewVisibility(R.id.textProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCountProgress, RelativeLayout.GONE);
            rv.setViewVisibility(R.id.layoutCheckProgress, RelativeLayout.VISIBLE);
            rv.setViewVisibility(R.id.spaceCheckProgress, RelativeLayout.VISIBLE);

            if (todayProgress > 0)          rv.setImageViewResource(R.id.imgCheckProgress, R.drawable.popup_correct);
            else                            rv.setImageViewResource(R.id.imgCheckProgress, R.drawable.popup_wrong);
        }

        // The host merges this intent into the LIST_ACTION broadcast template set in
        // LifeplanWidget.updateAppWidget, so a tap delivers this goal id to onReceive.
        Bundle extras = new Bundle();
        extras.putInt(LifeplanWidget.LIST_GOAL_ID, goalDataList.get(position).goal_id);
        Intent fillInIntentRead = new Intent();
        fillInIntentRead.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.layoutGoalList, fillInIntentRead);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null leaves the host to show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // All rows use the single widget_listview_lifeplan layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which goes together with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
