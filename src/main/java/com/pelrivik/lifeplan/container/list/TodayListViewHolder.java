/*
 * Binds one completion record to a row of a RecyclerView list. The constructor looks up the row's
 * text views and sends taps on the whole row to a GoalClickListener as an adapter position.
 * setData fills the title and shows the description only when it is non-empty. It then formats the
 * progress according to the goal type and shows the completion time as hours and minutes. setData
 * relies on the views that initView found during construction.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.model.Common.CompleteData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TodayListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textTime;
    TextView textTitle;
    TextView textDescription;
    TextView textProgress;

    /**
     * Public and non-final, so it can be reassigned after construction; onClick always uses the
     * current value.
     */
    public GoalClickListener clickListener;

    public TodayListViewHolder(View itemView, GoalClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        // The listener is registered on the root item view, so a tap anywhere in the row counts,
        // not just on one child.
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v) {
        textTime = v.findViewById(R.id.textTime);
        textTitle = v.findViewById(R.id.textTitle);
        textDescription = v.findViewById(R.id.textDescription);
        textProgress = v.findViewById(R.id.textProgress);

        // Applies the app's normal font to all four text views in one call.
        MApp.getMAppContext().setNormalFontToView(textTime, textTitle, textDescription, textProgress);
    }

    public void setData(CompleteData data, Context context) {

        // set title
        textTitle.setText(data.title);

        // set description
        if (data.description != null && data.description.length() > 0) {
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(data.description);
        } else {
            // GONE rather than INVISIBLE frees the space, and setting it in both branches matters
            // because a recycled holder may still carry the previous row's visibility.
            textDescription.setVisibility(View.GONE);
        }

        // set goal check type and progress info
        if (data.goal_type == Definition.GOAL_TYPE_NUM) {

            // The sign is printed separately as "- " or "+ ", and only the magnitude is formatted,
            // with at most two decimals and the unit appended with no space; for example, progress
            // -2.5 with unit "km" gives "- 2.5km".
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##");
            float steps = data.progress;

            String prefix;
            if (steps < 0) {
                steps *= -1;
                prefix = "- ";
            } else if (steps > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            String content = prefix + decimalFormat.format(steps) + data.goal_unit;

            textProgress.setText(content);
        } else if (data.goal_type == Definition.GOAL_TYPE_COUNT) {

            DecimalFormat decimalFormat = new DecimalFormat("###,###");
            // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3 before the sign
            // is split off.
            int steps = (int) data.progress;

            String prefix;
            if (steps < 0) {
                steps *= -1;
                prefix = "- ";
            } else if (steps > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            String content = prefix + decimalFormat.format(steps) + data.goal_unit;

            textProgress.setText(content);
        } else if (data.goal_type == Definition.GOAL_TYPE_TIME) { // progress is stored in minutes

            String content;
            // Minutes are truncated here, but the sign below is chosen from the original float
            // value.
            int minutes = (int) data.progress;

            String prefix;
            if (data.progress < 0) {
                minutes *= -1;
                prefix = "- ";
            } else if (data.progress > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            // The unit is matched against localized string resources, so goal_unit must hold
            // exactly the text those resources give in the current locale.
            if (data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))) {
                content = prefix + minutes + context.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if (data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // For example, 135 minutes gives hour 2 and min 15, so the text is the prefix,
                // "2", the hour unit, a space, "15" and the minute unit; any zero part is left
                // out.
                int hour = minutes / 60;
                int min = minutes % 60;

                content = prefix;
                if (hour > 0) {
                    content += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if (min > 0) {
                    content += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // Any unit other than minutes or hours is shown as days, hours and minutes; for
                // example, 1500 minutes gives day 1, hour (1500 % 1440) / 60 = 1 and min 0.
                int day = minutes / (24 * 60);
                int hour = minutes % (24 * 60) / 60;
                int min = minutes % 60;

                content = prefix;
                if (day > 0) {
                    content += day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if (hour > 0) {
                    content += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if (min > 0) {
                    content += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(content);
        } else {
            // Any other goal type is a pass/fail check: positive progress shows complete, and zero
            // or negative shows failed.
            if (data.progress > 0) {
                textProgress.setText(R.string.goal_details_check_complete);
            } else {
                textProgress.setText(R.string.goal_details_check_failed);
            }
        }

        // set completion time
        DateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        // complete_date must match this pattern to parse; it is re-shown as "H:mm" with no leading
        // zero, so a time of 09:30:00 displays as "9:30".
        DateFormat completeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            String myDate = dateFormat.format(completeDateFormat.parse(data.complete_date));
            textTime.setText(myDate);
            // Made visible again explicitly, because a recycled holder may have been hidden by an
            // earlier parse failure.
            textTime.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
            textTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives the row's current position in the adapter, or
        // RecyclerView.NO_POSITION when none is available; the listener maps it back to its own
        // data.
        clickListener.onItemClick(getAdapterPosition());
    }

    public void setBtnClickListener() {
    }
}
