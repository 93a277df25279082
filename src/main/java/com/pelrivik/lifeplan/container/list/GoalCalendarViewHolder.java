/*
 * Draws one calendar day cell: it hides the cell for state -1 and otherwise shows the day text in
 * white with a background chosen by state. A tap reports the adapter position and the clicked view
 * to the shared listener.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.DayData;

public class GoalCalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;

    TextView textDate;

    public GoalCalendarViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textDate = view.findViewById(R.id.textDate);

        MApp.getMAppContext().setNormalFontToView(textDate);
    }

    public void setData(DayData data, Context con) {
        textDate.setText(data.day);

        // Cells with state -1 are removed from layout, which lets the grid hold placeholder
        // entries that take no space.
        if (data.state == -1) {
            textDate.setVisibility(View.GONE);
        } else {
            textDate.setVisibility(View.VISIBLE);

            textDate.setTextColor(UtilManager.getColor(con, R.color.color_white));

            // States 3 and 4 share one background. A state outside -1 to 4 sets no background, so
            // a recycled cell keeps whatever its earlier day used.
            if (data.state == 0) {
                textDate.setBackground(null);
            } else if (data.state == 1) {
                textDate.setBackgroundResource(R.drawable.menu_select_btn);
            } else if (data.state == 2) {
                textDate.setBackgroundResource(R.drawable.check_complete_btn);
            } else if (data.state == 3) {
                textDate.setBackgroundResource(R.drawable.menu_incomplete_btn);
            } else if (data.state == 4) {
                textDate.setBackgroundResource(R.drawable.menu_incomplete_btn);
            }
        }
    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View view) {
        // The view is passed along with the position so the listener can act on the tapped cell
        // itself.
        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
