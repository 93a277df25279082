/*
 * Binds one calendar cell, setting the day text, its background and a record indicator from the
 * item's state code. Taps on the cell go to the shared MainListClickListener with the adapter
 * position.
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

public class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;

    TextView textDate;
    View indiExist;

    public CalendarViewHolder(View view, MainListClickListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        view.setOnClickListener(this);

        initView(view);
        setBtnClickListener();
    }

    public void initView(View view){
        textDate = view.findViewById(R.id.textDate);
        indiExist = view.findViewById(R.id.indiExist);

        // The font is applied once when the holder is created; later binds reuse it.
        MApp.getMAppContext().setNormalFontToView(textDate);
    }

    public void setBtnClickListener(){
    }

    // state : -1 빈칸, 0/1 기본, 2/3 선택, 4/5 미완료 (홀수는 기록 있음 표시)
    public void setData(DayData item, Context mContext){
        String day = item.day;
        textDate.setText(day);

        // State -1 hides both views for a blank cell, but leaves the background from any earlier
        // bind untouched.
        if(item.state == -1){
            textDate.setVisibility(View.GONE);
            indiExist.setVisibility(View.GONE);
        }else{
            textDate.setVisibility(View.VISIBLE);
            // Holders are recycled, so every bind resets the color and each branch resets the
            // background and indicator. State 3, for example, gives the select background with the
            // indicator shown. A state outside -1..5 keeps whatever the previous bind left.
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
            if(item.state == 0) {
                textDate.setBackground(null);
                indiExist.setVisibility(View.GONE);
            }else if(item.state == 1) {
                textDate.setBackground(null);
                indiExist.setVisibility(View.VISIBLE);
            }else if(item.state == 2) {
                textDate.setBackgroundResource(R.drawable.menu_select_btn);
                indiExist.setVisibility(View.GONE);
            }else if(item.state == 3){
                textDate.setBackgroundResource(R.drawable.menu_select_btn);
                indiExist.setVisibility(View.VISIBLE);
            }
            else if(item.state == 4){
                textDate.setBackgroundResource(R.drawable.menu_incomplete_btn);
                indiExist.setVisibility(View.GONE);
            }
            else if(item.state == 5){
                textDate.setBackgroundResource(R.drawable.menu_incomplete_btn);
                indiExist.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
