/*
 * Draws one goal row: its title, an optional description, a completion count and the total
 * progress. setData adds up per-day progress read from the app database for days 1 through
 * goal_repeat. It then formats that sum by goal_type: as a decimal number with the goal's unit, as
 * a whole number with the unit, or as minutes split into day, hour and minute parts. Tapping the
 * row sends the holder's adapter position to the shared GoalClickListener.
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
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.text.DecimalFormat;

public class DoneListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GoalClickListener clickListener;

    TextView textRepeat, textTitle, textDescription, textProgress;

    public DoneListViewHolder(View itemView, GoalClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textRepeat = view.findViewById(R.id.textRepeat);
        textTitle = view.findViewById(R.id.textTitle);
        textDescription = view.findViewById(R.id.textDescription);
        textProgress = view.findViewById(R.id.textProgress);

        // Applies the app's normal font once when the holder is created, so recycled rows keep it
        // without redoing the work on each bind.
        MApp.getMAppContext().setNormalFontToView(textRepeat, textTitle, textDescription, textProgress);
    }

    public void setData(GoalData goalData, Context con) {
        textTitle.setText(goalData.title);

        // Visibility is set in both branches because holders are recycled, and a row without a
        // description must not keep one shown for an earlier goal.
        if (goalData.description != null && goalData.description.length() > 0) {
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(goalData.description);
        } else {
            textDescription.setVisibility(View.GONE);
        }

        // The count shows only when positive, for example 3 becomes "3" plus the complete-unit
        // string; zero or a negative value hides the view.
        if (goalData.goal_complete > 0) {
            textRepeat.setVisibility(View.VISIBLE);

            String text = goalData.goal_complete + " " + con.getString(R.string.goal_details_complete_unit);
            textRepeat.setText(text);
        } else {
            textRepeat.setVisibility(View.GONE);
        }
        float sum = 0.0f;
        // Days are numbered from 1, and the database is queried once per day during binding; a
        // goal_repeat of 0 or less leaves the sum at 0.
        for (int day=0; day<goalData.goal_repeat; day++) {
            sum += MApp.getMAppContext().getDatabase().getProgressForGoal(goalData.goal_id, day + 1);
        }

        if (goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            DecimalFormat decFormat = new DecimalFormat("###,###.##");
            String sign = "";

            // The sign becomes a separate prefix and the magnitude is made positive, so -3.5 with
            // unit "kg" shows "- 3.5kg" and 1234.567 shows "+ 1,234.57kg" under a comma-grouping
            // locale; zero gets no sign.
            if (sum < 0.0f) {
                sign = "- ";
                sum = sum * (-1.0f);
            } else if (sum > 0.0f){
                sign = "+ ";
            }

            String str = sign + decFormat.format(sum) + goalData.goal_unit;
            textProgress.setText(str);
        } else if (goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat decFormat = new DecimalFormat("###,###");
            String sign = "";

            // The cast truncates toward zero, so a sum of 2.9 shows as "+ 2" and -0.7 becomes 0
            // with no sign.
            int sumInt = (int)sum;
            if (sumInt < 0) {
                sign = "- ";
                sumInt = sumInt * (-1);
            } else if (sumInt > 0){
                sign = "+ ";
            }

            String str = sign + decFormat.format(sumInt) + goalData.goal_unit;
            textProgress.setText(str);
        } else if (goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            String str = "";
            int sumInt = (int)sum;
            String sign = "";

            if (sum < 0.0f) {
                sign = "- ";
                sumInt = sumInt * (-1);
            } else if (sum > 0.0f){
                sign = "+ ";
            }

            // Time progress is stored in minutes; split it by the goal's display unit
            str = sign;
            // The unit is matched against the localized unit strings, so a unit saved under
            // another language falls through to the day/hour/minute branch.
            if (goalData.goal_unit.contentEquals(con.getString(R.string.goal_add_goal_type_time_unit_min))) {
                str += sumInt + con.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if (goalData.goal_unit.contentEquals(con.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // For the hour unit, 135 minutes gives hr 2 and min 15, shown as 2 hours then 15
                // minutes; parts that are zero are left out, so a total of 0 shows only the sign.
                int hr = sumInt / 60;
                int min = sumInt % 60;
                if (hr > 0) {
                    str += hr + con.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    str += min + con.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // With any other unit, 1590 minutes splits into 1 day (1440), (150 / 60) = 2 hours
                // and 1590 % 60 = 30 minutes.
                int day = sumInt / (60 * 24);
                int hr = (sumInt % (60 * 24)) / 60;
                int min = sumInt % 60;

                if (day > 0) {
                    str += day + con.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }

                if (hr > 0) {
                    str += hr + con.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }

                if (min > 0) {
                    str += min + con.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(str);
        } else {
            // Any other goal type is formatted the same way as a count.
            DecimalFormat decFormat = new DecimalFormat("###,###");
            String sign = "";

            int sumInt = (int)sum;
            if (sumInt < 0) {
                sign = "- ";
                sumInt = sumInt * (-1);
            } else if (sumInt > 0){
                sign = "+ ";
            }

            String str = sign + decFormat.format(sumInt) + goalData.goal_unit;
            textProgress.setText(str);
        }
    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View view) {
        // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed or
        // before layout, and it is passed on unchanged.
        clickListener.onItemClick(getAdapterPosition());
    }
}
