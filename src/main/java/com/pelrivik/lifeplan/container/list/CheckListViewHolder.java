/*
 * Shows one check item as a button: the label is its number and the background depends on its
 * state. Only the button reports taps, sending the adapter position and the button to the
 * MainListClickListener.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.CheckData;

public class CheckListViewHolder extends RecyclerView.ViewHolder {
    public MainListClickListener clickListener;

    Button btnCheck;

    public CheckListViewHolder(View itemView, MainListClickListener mainListClickListener) {
        super(itemView);
        clickListener = mainListClickListener;
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        btnCheck = view.findViewById(R.id.btnCheck);
        // Only the button takes clicks, not the whole row, and the listener receives the button as
        // its view.
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(getAdapterPosition(), view);
            }
        });
        MApp.getMAppContext().setNormalFontToView(btnCheck);
    }

    public void setData(CheckData checkData, Context context) {

        // The label is the check number, so check_num 3 shows "3".
        btnCheck.setText(String.valueOf(checkData.check_num));

        // check_state picks the background: 1 complete, 2 ready, any other value such as 0
        // deselected. Every case sets a drawable, so a recycled button never keeps an old
        // background.
        if(checkData.check_state == 1) {
            btnCheck.setBackgroundResource(R.drawable.check_complete_btn);
        } else if(checkData.check_state == 2) {
            btnCheck.setBackgroundResource(R.drawable.check_ready_btn);
        } else {
            btnCheck.setBackgroundResource(R.drawable.check_deselect_btn);
        }
    }

    public void setBtnClickListener() {

    }
}
