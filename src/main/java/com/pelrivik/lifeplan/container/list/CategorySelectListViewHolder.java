/*
 * Holds the views of one category row. It shows the category name, shows a check icon only when
 * the row's category_id matches DataManager.selectedCategory, and reports a tap anywhere on the
 * row to the MainListClickListener together with the row's adapter position.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;

public class CategorySelectListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;

    TextView textContents;
    ImageView imgCheck;
    RelativeLayout layoutCategoryList;

    public CategorySelectListViewHolder(View itemView, MainListClickListener mainListClickListener) {
        super(itemView);
        clickListener = mainListClickListener;
        // The whole row is the click target; onClick below forwards the tap.
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textContents = view.findViewById(R.id.textContents);
        imgCheck = view.findViewById(R.id.imgCheck);
        layoutCategoryList = view.findViewById(R.id.layoutCategoryList);
        MApp.getMAppContext().setNormalFontToView(textContents);
    }

    public void setData(CategoryData categoryData, Context context) {
        textContents.setText(categoryData.category_name);
        // Both branches set visibility because a recycled holder keeps whatever the previous row
        // set. INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
        // shift.
        if(DataManager.selectedCategory == categoryData.category_id) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            imgCheck.setVisibility(View.INVISIBLE);
        }
    }


    public void setBtnClickListener() {
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is being
        // removed, and the listener receives that value unchanged.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
