/*
 * Feeds a RecyclerView with CompleteData records, each shown through a CompleteListViewHolder
 * built from the record row layout. The add, delete, replace and clear methods change only the
 * backing list, so the caller must then notify the adapter before the view redraws. Row taps go to
 * the MainListClickListener shared by all holders.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.CompleteData;

import java.util.ArrayList;
import java.util.List;

public class CompleteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    public MainListClickListener clickListener;

    /**
     * Backing list for all records; its indexes match the adapter positions that getItem and the
     * click callback use.
     */
    List<CompleteData> completeDataList = new ArrayList();

    public CompleteListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<CompleteData> dataList) {
        completeDataList.addAll(dataList);
    }

    /**
     * Inserts the batch ahead of the existing records in its own order: [C] plus [A, B] becomes
     * [A, B, C].
     */
    public void addListAtFirst(List<CompleteData> dataList) {
        completeDataList.addAll(0, dataList);
    }

    public void addData(CompleteData item) {
        completeDataList.add(item);
    }

    /**
     * Removes the first element that List.remove(Object) finds equal; if there is no match, the
     * list is unchanged.
     */
    public void delData(CompleteData item) {
        completeDataList.remove(item);
    }

    /**
     * Remove then add at the same index keeps the size the same; a position outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public void modifiedData(int position, CompleteData item) {
        completeDataList.remove(position);
        completeDataList.add(position, item);
    }

    public void clear() {
        completeDataList.clear();
    }

    public CompleteData getItem(int position) {
        return completeDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return completeDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_record, parent, false);
        return new CompleteListViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CompleteListViewHolder.
        if (completeDataList.size() > 0) {
            ((CompleteListViewHolder)(holder)).setData(completeDataList.get(position), mContext);
        }
    }
}
