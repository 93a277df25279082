/*
 * Renders one round of a goal: its date range, a repeat label built from done_id, a signed result
 * formatted by goal type, and a coloured state label. The goal type comes from the shared
 * DataManager.goalData, which must be set before binding, while the unit text comes from each
 * DoneData row. A tap on the row sends only its adapter position to the GoalClickListener.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.DoneData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoneDetailListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public GoalClickListener clickListener;

    TextView textDate;
    TextView textRepeat;
    TextView textRecord;
    TextView textState;

    public DoneDetailListViewHolder(View itemView, GoalClickListener goalClickListener) {
        super(itemView);
        clickListener = goalClickListener;
        // The whole row is the click target; onClick forwards only the position.
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textDate = view.findViewById(R.id.textDate);
        textRepeat = view.findViewById(R.id.textRepeat);
        textRecord = view.findViewById(R.id.textRecord);
        textState = view.findViewById(R.id.textState);

        MApp.getMAppContext().setNormalFontToView(textRepeat,textRecord,textState);
    }

    public void setData(DoneData doneData, Context context) {
        // The date range is shown only when start_date is non-empty; otherwise the line is removed
        // with GONE, which leaves no gap.
        if(doneData.start_date != null && doneData.start_date.length() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Parsing and then formatting with the same pattern rewrites the value as yyyy-MM-dd.
            // parse reads from the start and ignores trailing text, so a value with a time after
            // the date keeps only its date part. If parsing fails, that side stays empty and the
            // line reads " ~ " with only the other side filled in.
            String start_date = "";
            try {
                Date date = simpleDateFormat.parse(doneData.start_date);
                start_date = simpleDateFormat.format(date);
            } catch (ParseException e) {
            }

            String end_date = "";
            try {
                Date date = simpleDateFormat.parse(doneData.end_date);
                end_date = simpleDateFormat.format(date);
            } catch (ParseException e) {
            }

            String dateDescript = start_date + " ~ " + end_date;
            textDate.setText(dateDescript);
            textDate.setVisibility(View.VISIBLE);
        } else {
            textDate.setVisibility(View.GONE);
        }
        // The repeat text is the done_id itself, then a space and the repeat unit string: an id of
        // 3 gives "3 " followed by the unit.
        String strRepeat = doneData.done_id + " " + context.getString(R.string.goal_details_repeat_unit);
        textRepeat.setText(strRepeat);

        // The goal type is read from DataManager.goalData, but every branch below takes its unit
        // text from doneData.goal_unit.
        if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            // Groups thousands and keeps at most two decimals, using the default locale's
            // separators: -1234.5 gives "- 1,234.5" plus the unit, and 0 gives "0" with no sign.
            DecimalFormat df = new DecimalFormat("###,###.##");
            float current_record = doneData.progress;
            String plus_minus = "";
            if(current_record < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(current_record > 0) {
                plus_minus = "+ ";
            }
            plus_minus = plus_minus + df.format(current_record) + doneData.goal_unit;
            textRecord.setText(plus_minus);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat df = new DecimalFormat("###,###");
            // The cast truncates toward zero, so 2.9 shows as "+ 2".
            int current_record = (int)doneData.progress;
            String plus_minus = "";
            if(current_record < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(current_record > 0) {
                plus_minus = "+ ";
            }
            plus_minus = plus_minus + df.format(current_record) + doneData.goal_unit;
            textRecord.setText(plus_minus);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            String plus_minus = "";
            // The sign comes from the float and the amount from the truncated int, so -0.5 gives
            // "- " with an amount of 0.
            int current_record = (int)doneData.progress;
            if(doneData.progress < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(doneData.progress > 0) {
                plus_minus = "+ ";
            }
            int hour = 0;
            int min = 0;
            int day = 0;
            // The progress is read as minutes. With the minute unit the full count is printed, so
            // 135 stays 135 minutes.
            if(doneData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))) {
                plus_minus = plus_minus + current_record + context.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if(doneData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // The hour unit splits minutes into hours and a remainder: 135 gives 2 hours 15
                // minutes. Zero parts are skipped, so 0 prints only the sign, if there is one.
                hour = current_record / 60;
                min = current_record % 60;
                if(hour > 0) {
                    plus_minus = plus_minus + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    plus_minus = plus_minus + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // Any other unit uses days of 1440 minutes: 1500 gives 1 day, 1 hour and 0
                // minutes, so the minutes part is not printed.
                day = current_record / (60 * 24);
                hour = (current_record % (60 * 24)) / 60;
                min = (current_record % (60 * 24)) % 60;
                if(day > 0) {
                    plus_minus = plus_minus + day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if(hour > 0) {
                    plus_minus = plus_minus + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    plus_minus = plus_minus + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }
            textRecord.setText(plus_minus);
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
            // Calendar goals print like counts: a truncated integer with thousands grouping, a
            // sign and the row's unit.
            DecimalFormat df = new DecimalFormat("###,###");
            int current_record = (int)doneData.progress;
            String plus_minus = "";

            if(current_record < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(current_record > 0) {
                plus_minus = "+ ";
            }

            plus_minus = plus_minus + df.format(current_record) + doneData.goal_unit;
            textRecord.setText(plus_minus);
        } else {
            // The remaining goal types show only complete or failed, and a progress of exactly 0
            // counts as failed.
            if(doneData.progress > 0) {
                textRecord.setText(R.string.goal_details_check_complete);
            } else {
                textRecord.setText(R.string.goal_details_check_failed);
            }
        }

        // state: 0 failed, 1 complete, 2 in progress
        if(doneData.state == 0){
            textState.setText(R.string.done_details_state_failed);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_red));
        } else if(doneData.state == 1) {
            textState.setText(R.string.done_details_state_complete);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_green));
        } else if(doneData.state == 2) {
            textState.setText(R.string.done_details_state_ing);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_blue));
        }
    }


    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View v) {
        // Only the position is passed, and it can be RecyclerView.NO_POSITION (-1) while the row
        // is being removed.
        clickListener.onItemClick(getAdapterPosition());
    }
}
