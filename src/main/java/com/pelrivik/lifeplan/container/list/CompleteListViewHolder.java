/*
 * Renders one completion record: the date, a signed amount formatted for the current goal's type
 * and unit, an icon and text colour, and an optional memo. The goal type, its direction and, for
 * this row, its unit are read from the shared DataManager.goalData, so that must be set before any
 * row is bound. A tap on the row sends its adapter position and view to the MainListClickListener.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CompleteData;

import java.text.DecimalFormat;

public class CompleteListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;

    TextView textDate;
    TextView textRecord;
    TextView textMemo;
    ImageView imgRecordIcon;

    public CompleteListViewHolder(View itemView, MainListClickListener mainListClickListener) {
        super(itemView);
        clickListener = mainListClickListener;
        // The whole row is clickable; onClick at the end forwards the tap.
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textDate = view.findViewById(R.id.textDate);
        textRecord = view.findViewById(R.id.textRecord);
        textMemo = view.findViewById(R.id.textMemo);
        imgRecordIcon = view.findViewById(R.id.imgRecordIcon);

        MApp.getMAppContext().setNormalFontToView(textDate,textMemo,textRecord);
    }

    public void setData(CompleteData completeData, Context context) {
        // The colour of a positive record depends on the goal's direction
        if(DataManager.goalData.indecr == 1) {
            // With indecr 1, progress above zero gets the green icon and text colour, and zero or
            // below gets red. Any other indecr reverses this, so progress -2 shows green.
            if(completeData.progress > 0) {
                imgRecordIcon.setImageResource(R.drawable.category_btn_green_small_selected);
                textRecord.setTextColor(UtilManager.getColor(context, R.color.color_category_green));
            } else {
                imgRecordIcon.setImageResource(R.drawable.category_btn_red_small_selected);
                textRecord.setTextColor(UtilManager.getColor(context, R.color.color_category_red));
            }
        } else {
            if(completeData.progress > 0) {
                imgRecordIcon.setImageResource(R.drawable.category_btn_red_small_selected);
                textRecord.setTextColor(UtilManager.getColor(context, R.color.color_category_red));
            } else {
                imgRecordIcon.setImageResource(R.drawable.category_btn_green_small_selected);
                textRecord.setTextColor(UtilManager.getColor(context, R.color.color_category_green));
            }
        }

        textDate.setText(completeData.complete_date);
        // Only one of the type branches sets the record text, and each one covers its own sign,
        // number format and unit.
        if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            // Groups thousands and keeps at most two decimals, with separators from the default
            // locale: progress -1234.5 gives "- 1,234.5" then the unit. Zero gets no sign, so it
            // shows as "0" plus the unit.
            DecimalFormat df = new DecimalFormat("###,###.##");
            float current_record = completeData.progress;
            String plus_minus = "";
            if(current_record < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(current_record > 0) {
                plus_minus = "+ ";
            }
            plus_minus = plus_minus + df.format(current_record) + DataManager.goalData.goal_unit;

            textRecord.setText(plus_minus);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat df = new DecimalFormat("###,###");
            // The cast truncates toward zero, so a progress of 2.9 shows as "+ 2" and -2.9 as "-
            // 2".
            int current_record = (int)completeData.progress;
            String plus_minus = "";
            if(current_record < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(current_record > 0) {
                plus_minus = "+ ";
            }
            plus_minus = plus_minus + df.format(current_record) + DataManager.goalData.goal_unit;
            textRecord.setText(plus_minus);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            String plus_minus = "";
            // The sign comes from the float but the amount from the truncated int, so -0.5 gives
            // the prefix "- " with an amount of 0.
            int current_record = (int)completeData.progress;
            if(completeData.progress < 0) {
                current_record = -1 * current_record;
                plus_minus = "- ";
            } else if(completeData.progress > 0) {
                plus_minus = "+ ";
            }
            int hour = 0;
            int min = 0;
            int day = 0;
            // The progress is read as minutes. With the minute unit the whole count is printed, so
            // 135 shows 135 followed by the minute string.
            if(DataManager.goalData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))) {
                plus_minus = plus_minus + current_record + context.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if(DataManager.goalData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // The hour unit splits minutes into hours and a remainder: 135 gives 2 hours and
                // 15 minutes. Parts equal to zero are left out, so 120 prints only the hours and 0
                // prints only the sign, if there is one.
                hour = current_record / 60;
                min = current_record % 60;
                if(hour > 0) {
                    plus_minus = plus_minus + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    plus_minus = plus_minus + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // Any unit that matches neither the minute string nor the hour string uses days of
                // 1440 minutes. For example, 1500 gives 1 day, 1 hour and 0 minutes, so only the
                // day and hour parts are printed.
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
        } else {
            // The remaining goal types show only complete or failed, and a progress of exactly 0
            // counts as failed.
            if(completeData.progress > 0.f) {
                textRecord.setText(R.string.goal_details_check_complete);
            } else {
                textRecord.setText(R.string.goal_details_check_failed);
            }
        }

        // Visibility is set in both branches, so a recycled holder whose memo was hidden shows it
        // again when the new record has one.
        if(completeData.memo == null || completeData.memo.length() == 0) {
            textMemo.setVisibility(View.GONE);
        } else {
            textMemo.setVisibility(View.VISIBLE);
            textMemo.setText(completeData.memo);
        }
    }


    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View v) {
        // May pass RecyclerView.NO_POSITION (-1) while the row is being removed.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
