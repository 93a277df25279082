/*
 * Feeds a RecyclerView with CheckData items, each shown as a button in a CheckListViewHolder. The
 * add, delete, replace and clear methods change only the backing list, so the caller must then
 * notify the adapter before the view redraws. Taps reach the shared MainListClickListener through
 * each holder.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.CheckData;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    public MainListClickListener clickListener;

    /**
     * Backing list for all items; its indexes are the adapter positions used by getItem and by
     * click callbacks.
     */
    List<CheckData> checkDataList = new ArrayList();

    public CheckListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<CheckData> dataList) {
        checkDataList.addAll(dataList);
    }

    /**
     * Puts the batch in front of the existing items and keeps the batch's order: [C] plus [A, B]
     * gives [A, B, C].
     */
    public void addListAtFirst(List<CheckData> dataList) {
        checkDataList.addAll(0, dataList);
    }

    public void addData(CheckData item) {
        checkDataList.add(item);
    }

    /**
     * Removes the first element that List.remove(Object) finds equal; if none is found, nothing
     * changes.
     */
    public void delData(CheckData item) {
        checkDataList.remove(item);
    }

    /**
     * Remove then add at the same index keeps the size; a position out of range throws
     * IndexOutOfBoundsException.
     */
    public void modifiedData(int position, CheckData item) {
        checkDataList.remove(position);
        checkDataList.add(position, item);
    }

    public void clear() {
        checkDataList.clear();
    }

    public CheckData getItem(int position) {
        return checkDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return checkDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_check, parent, false);
        return new CheckListViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CheckListViewHolder.
        if (checkDataList.size() > 0) {
            ((CheckListViewHolder)(holder)).setData(checkDataList.get(position), mContext);
        }
    }
}
