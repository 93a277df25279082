/*
 * Holds one restore row. It shows a goal's title and the category name that the database returns
 * for its category_id, and only the restore button reports a click, not the row itself.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.GoalData;

public class RestoreListViewHolder extends RecyclerView.ViewHolder {
    public MainListClickListener clickListener;

    TextView textContents;
    TextView textCategory;
    Button btnRestore;

    public RestoreListViewHolder(View itemView, MainListClickListener _clickListener) {
        super(itemView);

        clickListener = _clickListener;

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v) {
        textContents = v.findViewById(R.id.textContents);
        textCategory = v.findViewById(R.id.textCategory);

        btnRestore = v.findViewById(R.id.btnRestore);
        // The listener receives the adapter position together with the tapped button, so one
        // MainListClickListener can tell which row's button was pressed.
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(getAdapterPosition(), view);
            }
        });

        MApp.getMAppContext().setNormalFontToView(textContents, textCategory);
    }

    public void setData(GoalData data, Context context) {
        textContents.setText(data.title);
        // The category name is looked up in the database on every bind.
        textCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(data.category_id));
    }

    public void setBtnClickListener() {

    }
}
