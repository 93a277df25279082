/*
 * Binds one goal row of a RecyclerView list. setData fills the title, the optional description,
 * the repeat count, the category and the deadline text, then picks one progress layout by
 * goal_type and hides the others. Progress comes from a database lookup by goal id and repeat
 * count. Numeric and time goals draw a colored bar whose width setProgressBar scales from the
 * screen size, count and calendar goals show the value as text, and any other type shows a correct
 * or wrong mark. initView runs from the constructor and must fill the view fields before setData
 * is called, and a tap on the whole row reports the adapter position to the GoalClickListener.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoalListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GoalClickListener clickListener;

    RelativeLayout layoutGoalList;
    RelativeLayout layoutProgressBar;
    RelativeLayout layoutCountProgress;
    RelativeLayout layoutCheckProgress;
    RelativeLayout spaceCheckProgress;
    RelativeLayout layoutCalendar;
    /**
     * imgBar is the filled part of the progress bar, and setProgressBar sets its width; imgBG is
     * read only for its width in a log line.
     */
    View imgBG;
    View imgBar;

    TextView textCountProgress;
    View imgCheckProgress;

    TextView textTitle;
    TextView textDescription;
    TextView textTime;
    TextView textRepeat;
    TextView textGoalCount;

    TextView textProgress;
    TextView textStartNum;
    TextView textGoalUnit;

    TextView textCategory;
    TextView textCalendar;


    /**
     * The whole item view is the click target, so onClick fires for a tap anywhere on the row.
     */
    public GoalListViewHolder(View itemView, GoalClickListener _clickListener) {
        super(itemView);

        clickListener = _clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    public void setBtnClickListener() {
    }

    public void initView(View v) {

        layoutGoalList = v.findViewById(R.id.layoutGoalList);
        layoutProgressBar = v.findViewById(R.id.layoutProgressBar);
        layoutCountProgress = v.findViewById(R.id.layoutCountProgress);
        layoutCheckProgress = v.findViewById(R.id.layoutCheckProgress);
        spaceCheckProgress = v.findViewById(R.id.spaceCheckProgress);
        layoutCalendar = v.findViewById(R.id.layoutCalendar);

        textRepeat = v.findViewById(R.id.textRepeat);
        textTime = v.findViewById(R.id.textTime);

        textTitle = v.findViewById(R.id.textTitle);
        textDescription = v.findViewById(R.id.textDescription);
        textCountProgress = v.findViewById(R.id.textCountProgress);
        textGoalCount = v.findViewById(R.id.textGoalCount);
        textProgress = v.findViewById(R.id.textProgress);
        textStartNum = v.findViewById(R.id.textStartNum);
        textGoalUnit = v.findViewById(R.id.textGoalUnit);
        textCategory = v.findViewById(R.id.textCategory);
        textCalendar = v.findViewById(R.id.textCalendar);

        imgCheckProgress = v.findViewById(R.id.imgCheckProgress);
        imgBar = v.findViewById(R.id.imgBar);
        imgBG = v.findViewById(R.id.imgBG);

        MApp.getMAppContext().setNormalFontToView(textCategory, textTime, textRepeat, textTitle, textDescription, textCountProgress, textGoalCount, textProgress, textGoalUnit, textStartNum);
    }

    /**
     * Holders are recycled across rows, so each branch below sets the visibility of every optional
     * view; leaving one untouched would keep whatever the previous goal showed there.
     */
    public void setData(GoalData data, Context context) {

        // The category label shows only when the stored selected_category preference is 0; a
        // missing preference reads as -1 and hides it.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0)
        {
            textCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(data.category_id));
            textCategory.setVisibility(View.VISIBLE);
        }
        else
        {
            textCategory.setVisibility(View.GONE);
        }

        textTitle.setText(data.title);

        // Null and empty descriptions both hide the view, so no blank line is reserved.
        if(data.description!=null && data.description.length()>0)
        {
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(data.description);
        }
        else
        {
            textDescription.setVisibility(View.GONE);
        }

        // A repeat count of 1 or less hides the label; a count of 3 shows "3 " followed by the
        // repeat-unit string.
        if(data.goal_repeat > 1)
        {
            textRepeat.setVisibility(View.VISIBLE);

            String repeatString = data.goal_repeat + " " + context.getString(R.string.goal_details_repeat_unit);

            textRepeat.setText(repeatString);
        }
        else
        {
            textRepeat.setVisibility(View.GONE);
        }

        // A missing or empty end_date hides the deadline label entirely.
        if(data.end_date!=null && data.end_date.length()!=0)
        {
            textTime.setVisibility(View.VISIBLE);
            // Yellow is set again here because a recycled row may still carry the pink used for a
            // failed deadline.
            textTime.setTextColor(UtilManager.getColor(context, R.color.color_yellow));

            SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault());
            Date endDate = null;
            // An end_date that is not in yyyy-MM-dd form falls back to the current moment instead
            // of failing the bind.
            try { endDate = mDateFormat.parse(data.end_date); } catch (ParseException e) { e.printStackTrace(); endDate= new Date(); }

            // Formatting today and parsing it back drops the time of day, so both dates sit at
            // midnight before they are compared.
            String currentDate=mDateFormat.format (new Date());
            Date currentDateDate = null;
            try { currentDateDate = mDateFormat.parse(currentDate); } catch (ParseException e) { e.printStackTrace(); currentDateDate= new Date(); }
            long diffDate = UtilManager.getDiffDate(currentDateDate, endDate);

            int iDiffDay = UtilManager.getDiffDay(diffDate);

            // A positive count reads like "D-5"; a negative count is replaced by the failed string
            // in pink, and zero by the today string.
            String dateString = "D-" + String.format("%d", iDiffDay);
            if(iDiffDay < 0)
            {
                dateString = context.getString(R.string.home_enddate_failed);
                textTime.setTextColor(UtilManager.getColor(context, R.color.color_pink));
            }
            else if(iDiffDay == 0)
            {
                dateString = context.getString(R.string.home_enddate_today);
            }

            textTime.setText(dateString);
        }
        else
        {
            textTime.setVisibility(View.GONE);
        }

        // Signed stored progress for this goal and repeat; time goals treat it as minutes, and the
        // check type uses only whether it is above zero.
        float goalProgress = MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, data.goal_repeat);

        // 0:누적목표, 1:무제한으로, 2:일주일에 한 번씩, 3:시간기록, 4:한번에끝내기
        DecimalFormat df = new DecimalFormat("###,###.##");
        // Numeric goal with start 70, goal 60, unit kg and progress -3 shows "70kg", "60kg" and "-
        // 3kg"; the DecimalFormat keeps at most two decimals and groups thousands, so 1234.567
        // prints as "1,234.57".
        if(data.goal_type == Definition.GOAL_TYPE_NUM) {
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutCountProgress.setVisibility(View.GONE);
            layoutCheckProgress.setVisibility(View.GONE);
            spaceCheckProgress.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            String startUnitStr = df.format(data.start_num) + data.goal_unit;
            textStartNum.setText(startUnitStr);
            String goalUnitStr = df.format(data.goal_num) + data.goal_unit;
            textGoalUnit.setText(goalUnitStr);

            // The sign is written as a separate prefix and only the magnitude is formatted; zero
            // progress gets no prefix and prints as "0kg".
            String progressStr = "+ ";
            float absProgress = goalProgress;
            if(goalProgress < 0)
            {
                absProgress *=-1;
                progressStr = "- ";
            }
            else if(goalProgress > 0)
            {

            }
            else
            {
                progressStr = "";
            }

            progressStr += df.format(absProgress) + data.goal_unit;
            textProgress.setText(progressStr);

            // The signed progress goes to the bar so it can tell movement toward the goal from
            // movement away from it.
            setProgressBar(context, data.start_num, data.goal_num, goalProgress);
        } else if(data.goal_type == Definition.GOAL_TYPE_COUNT)
        {
            layoutProgressBar.setVisibility(View.GONE);
            layoutCountProgress.setVisibility(View.VISIBLE);
            layoutCheckProgress.setVisibility(View.GONE);
            spaceCheckProgress.setVisibility(View.VISIBLE);

            layoutCalendar.setVisibility(View.GONE);

            // With indecr 1, progress 4, goal 10 and unit u, this shows "4u" and "/ 10u"; any
            // other indecr shows start_num plus progress followed by the remain string.
            if(data.indecr == 1)
            {
                String goalNumStr = "/ " + df.format(data.goal_num) + data.goal_unit;
                textGoalCount.setText(goalNumStr);
                String progressStr = df.format(goalProgress) + data.goal_unit;
                textCountProgress.setText(progressStr);
            }
            else
            {
                String progressStr = df.format(data.start_num + goalProgress) + data.goal_unit;
                textCountProgress.setText(progressStr);
                textGoalCount.setText(context.getString(R.string.home_goal_remain));
            }
        } else if(data.goal_type == Definition.GOAL_TYPE_TIME)
        {
            // Time goal: progress counts minutes, while start_num and goal_num are in the goal's
            // own unit, which is picked by matching goal_unit against the minute and hour strings.
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutCountProgress.setVisibility(View.GONE);
            layoutCheckProgress.setVisibility(View.GONE);
            spaceCheckProgress.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            String startUnitStr = df.format(data.start_num) + data.goal_unit;
            textStartNum.setText(startUnitStr);
            String goalUnitStr = df.format(data.goal_num) + data.goal_unit;
            textGoalUnit.setText(goalUnitStr);

            String progressStr = "+ ";
            float absProgress = goalProgress;
            if(goalProgress < 0)
            {
                absProgress *=-1;
                progressStr = "- ";
            }
            else if(goalProgress > 0)
            {

            }
            else
            {
                progressStr = "";
            }

            // Start and goal are converted to minutes here so that the bar compares them with
            // progress in the same unit.
            float fstart_num = 0;
            float fgoal_num = 0;
            if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min)))
            {
                progressStr += (int)absProgress + context.getString(R.string.goal_add_goal_type_time_unit_min);
                fstart_num = data.start_num;
                fgoal_num = data.goal_num;
            }
            else if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour)))
            {
                // With the hour unit, 150 minutes gives 2 hours and 30 minutes. Zero parts are
                // skipped, so zero progress leaves the text empty.
                int hour = (int)absProgress / 60;
                int min = (int)absProgress % 60;
                if(hour > 0) {
                    progressStr += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    progressStr += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }

                fstart_num = data.start_num * 60;
                fgoal_num = data.goal_num * 60;
            }
            else
            {
                // Any unit that is neither minutes nor hours is treated as days: 1500 minutes
                // gives 1 day (1440 minutes), 1 hour from the remaining 60 and 0 minutes, so only
                // the day and hour parts are shown.
                int day = (int)absProgress / (60*24);
                int hour = ((int)absProgress % (60*24)) / 60;
                int min = (int)absProgress % 60;
                if(day > 0) {
                    progressStr += day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if(hour > 0) {
                    progressStr += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    progressStr += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }

                // A day is 1440 minutes, so a goal of 2 days becomes 2880 for the bar.
                fstart_num = data.start_num * 60 * 24;
                fgoal_num = data.goal_num * 60 * 24;
            }

            textProgress.setText(progressStr);

            setProgressBar(context, fstart_num, fgoal_num, goalProgress);
        } else if(data.goal_type == Definition.GOAL_TYPE_CALENDAR)
        {
            // Calendar goal: progress is shown as a plain count with no goal total, and the
            // scheduled weekdays are listed beside it.
            layoutProgressBar.setVisibility(View.GONE);
            layoutCountProgress.setVisibility(View.VISIBLE);
            layoutCheckProgress.setVisibility(View.GONE);
            spaceCheckProgress.setVisibility(View.GONE);

            layoutCalendar.setVisibility(View.VISIBLE);

            // Cleared because a recycled row may still hold the "/ goal" text from a count goal.
            textGoalCount.setText("");
            String progressStr = df.format(goalProgress) + data.goal_unit;
            textCountProgress.setText(progressStr);

            textCalendar.setText(setCalendarDate(context, data.weekday));
        }
        else
        {
            // Every other goal_type value, including unknown ones, falls through to the check
            // layout.
            layoutProgressBar.setVisibility(View.GONE);
            layoutCountProgress.setVisibility(View.GONE);
            layoutCheckProgress.setVisibility(View.VISIBLE);
            spaceCheckProgress.setVisibility(View.VISIBLE);

            layoutCalendar.setVisibility(View.GONE);

            // Any positive progress counts as done; zero or negative progress shows the wrong
            // mark.
            if(goalProgress > 0)
            {
                imgCheckProgress.setBackgroundResource(R.drawable.popup_correct);
            }
            else
            {
                imgCheckProgress.setBackgroundResource(R.drawable.popup_wrong);
            }
        }
    }

    /**
     * Turns the stored weekday pattern into a comma-separated list of day strings, always ordered
     * Sunday to Saturday whatever order the pattern uses; "*" stands for all seven days.
     */
    public String setCalendarDate(Context context, String weekday){
        if(weekday.contentEquals("*")){
            String week = context.getString(R.string.home_calendar_sun) + ", " + context.getString(R.string.home_calendar_mon)
                    + ", " + context.getString(R.string.home_calendar_tue) + ", " + context.getString(R.string.home_calendar_wed)
                    + ", " + context.getString(R.string.home_calendar_thi) + ", " + context.getString(R.string.home_calendar_fri)
                    + ", " + context.getString(R.string.home_calendar_sat);
            return week;
        }

        String calendarDate = "";

        // A day is selected when the pattern holds its day string followed by "_". A pattern that
        // holds the Monday and Wednesday strings, each followed by "_", yields those two joined by
        // ", ", and a pattern that matches no day returns an empty string.
        if(weekday.contains(context.getString(R.string.home_calendar_sun)+ "_")){
            calendarDate += context.getString(R.string.home_calendar_sun);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_mon)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_mon);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_tue)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_tue);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_wed)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_wed);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_thi)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_thi);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_fri)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_fri);
        }

        if(weekday.contains(context.getString(R.string.home_calendar_sat)+ "_")){
            if(calendarDate.length() > 0) calendarDate += ", ";
            calendarDate += context.getString(R.string.home_calendar_sat);
        }


        return calendarDate;
    }

    /**
     * Colors and sizes the bar by how much of the distance from start_num to goal_num the progress
     * covers; the direction of the goal follows from which of the two is larger.
     */
    private void setProgressBar(Context context, float start_num, float goal_num, float progress)
    {
        float fProgress = progress;
        if( (start_num > goal_num && progress > 0)
                || (goal_num > start_num && progress < 0)) { // progress moving away from the goal counts as 0
            fProgress = 0;
        }

        // The absolute value lets decreasing goals work: start 10, goal 0 and progress -4 give -4
        // / -10 = 0.4. When start equals goal, the float division gives infinity or NaN; both fail
        // every threshold below and paint green, infinity fills the track and NaN casts to a zero
        // width.
        float percent = fProgress / (goal_num - start_num);
        if(percent < 0) {
            percent *= -1;
        }

        // Under 0.2 paints red, under 0.5 orange, under 1.0 blue, and anything else green, so 0.4
        // paints orange.
        if(percent < 0.2)
        {
            imgBar.setBackgroundResource(R.drawable.category_btn_red_small_selected);
        }
        else if(percent < 0.5)
        {
            imgBar.setBackgroundResource(R.drawable.category_btn_orange_small_selected);
        }
        else if(percent < 1.0)
        {
            imgBar.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
        }
        else
        {
            imgBar.setBackgroundResource(R.drawable.category_btn_green_small_selected);
        }

        // The track width is screen size minus 40 dp, converted to pixels. The bar width is that
        // track width times percent, so 0.5 fills half the track, and 100% or more fills all of it.
        float tmpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (DataManager.screenSize-40), context.getResources().getDisplayMetrics());

        float tmpNewSize = tmpWidth * Math.min(percent, 1);
        UtilManager.ELog("setProgressBar", "Width:" + tmpNewSize + ", imgBG.getWidth():" + imgBG.getWidth());
        ViewGroup.LayoutParams params = imgBar.getLayoutParams();
        params.width = (int)tmpNewSize;
        imgBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no bound
        // position, and that value is passed on unchanged.
        clickListener.onItemClick(getAdapterPosition());
    }
}
