/*
 * Feeds a RecyclerView with DoneData entries, one per finished or running round of a goal, each
 * shown through a DoneDetailListViewHolder. The add, delete, replace and clear methods change only
 * the backing list, so the caller must then notify the adapter before the view redraws. Taps go to
 * a GoalClickListener, which receives only the position.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.model.Common.DoneData;

import java.util.ArrayList;
import java.util.List;

public class DoneDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    public GoalClickListener clickListener;

    /**
     * Backing list whose indexes are the adapter positions; getAllData hands out this same object.
     */
    List<DoneData> doneDataList = new ArrayList();

    public DoneDetailListAdapter(Context context, GoalClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<DoneData> dataList) {
        doneDataList.addAll(dataList);
    }

    public void addListAtFirst(List<DoneData> dataList) {
        // Puts the batch before the existing entries in its own order: [C] plus [A, B] gives [A,
        // B, C].
        doneDataList.addAll(0, dataList);
    }

    public List<DoneData> getAllData() {
        // Returns the live list rather than a copy, so a change the caller makes to it changes the
        // adapter's rows directly.
        return doneDataList;
    }

    public void addData(DoneData item) {
        doneDataList.add(item);
    }

    public void delData(DoneData item) {
        // Removes the first element that List.remove(Object) finds equal, or nothing if there is
        // no match.
        doneDataList.remove(item);
    }

    public void clear() {
        doneDataList.clear();
    }

    public DoneData getItem(int position) {
        return doneDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return doneDataList.get(position).done_id;
    }

    @Override
    public int getItemCount() {
        return doneDataList.size();
    }

    public void addDataReplace(DoneData item, int position){
        // Remove then add at the same index replaces the entry without changing the size; a
        // position out of range throws IndexOutOfBoundsException.
        doneDataList.remove(position);
        doneDataList.add(position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_done_detail, parent, false);
        return new DoneDetailListViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DoneDetailListViewHolder.
        if (doneDataList.size() > 0) {
            ((DoneDetailListViewHolder)(holder)).setData(doneDataList.get(position), mContext);
        }
    }
}
