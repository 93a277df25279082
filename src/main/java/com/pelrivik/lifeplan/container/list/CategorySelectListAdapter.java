/*
 * Feeds a RecyclerView with CategoryData rows, each shown through a CategorySelectListViewHolder
 * built from the category selection layout. Callers fill or change the backing list with the add,
 * delete, replace and clear methods. These change only the list, so the caller must then call one
 * of the adapter's notify methods before the view redraws. Row taps go to the
 * MainListClickListener, which is shared by every holder this adapter creates.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    public MainListClickListener clickListener;

    /**
     * Backing list for every row; getItemCount and getItem read it directly, so indexes here are
     * the adapter positions.
     */
    List<CategoryData> categoryDataList = new ArrayList();

    public CategorySelectListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<CategoryData> dataList) {
        categoryDataList.addAll(dataList);
    }

    /**
     * Inserts the whole batch before the current first row and keeps the batch's own order:
     * existing [C] plus [A, B] gives [A, B, C].
     */
    public void addListAtFirst(List<CategoryData> dataList) {
        categoryDataList.addAll(0, dataList);
    }

    public void addData(CategoryData item) {
        categoryDataList.add(item);
    }

    /**
     * Removes the first element that List.remove(Object) finds equal to item; if none matches, the
     * list stays as it was.
     */
    public void delData(CategoryData item) {
        categoryDataList.remove(item);
    }

    /**
     * Replaces in place by removing and re-adding at the same index, so the size does not change;
     * a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void modifiedData(int position, CategoryData item) {
        categoryDataList.remove(position);
        categoryDataList.add(position, item);
    }

    public void clear() {
        categoryDataList.clear();
    }

    public CategoryData getItem(int position) {
        return categoryDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_select, parent, false);
        return new CategorySelectListViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates
        // CategorySelectListViewHolder.
        if (categoryDataList.size() > 0) {
            ((CategorySelectListViewHolder)(holder)).setData(categoryDataList.get(position), mContext);
        }
    }
}
