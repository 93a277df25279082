/*
 * Holds one editable category row with its name, a tappable row layout, and sort and delete
 * buttons. Row taps call onItemClick and delete presses call onItemDelete, each with the holder's
 * adapter position. The sort button's touch handling is attached by the adapter, and the root view
 * gets no click listener of its own.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.CategoryClickListener;
import com.pelrivik.lifeplan.model.Common.CategoryData;

public class CategoryEditListViewHolder extends RecyclerView.ViewHolder{
    public CategoryClickListener clickListener;

    TextView textContents;
    RelativeLayout layoutCategoryList;
    Button btnSort, btnDelete;

    public CategoryEditListViewHolder(View view, CategoryClickListener clickListener) {
        super(view);
        this.clickListener = clickListener;

        initView(view);
        setBtnClickListener();
    }

    public void initView(View view){
        textContents = view.findViewById(R.id.textContents);

        layoutCategoryList = view.findViewById(R.id.layoutCategoryList);
        btnSort = view.findViewById(R.id.btnSort);
        btnDelete = view.findViewById(R.id.btnDelete);

        // The bold font is applied once when the holder is created.
        MApp.getMAppContext().setBoldFontToView(textContents);
    }

    public void setBtnClickListener(){
        layoutCategoryList.setOnClickListener(new RelativeLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        });

        btnDelete.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the position is reported; the listener must remove the item from the
                // adapter and notify it.
                clickListener.onItemDelete(getAdapterPosition());
            }
        });
    }

    public void setData(CategoryData item, Context mContext){
        // Only the name is shown; the context argument is not used.
        textContents.setText(item.category_name);
    }
}
