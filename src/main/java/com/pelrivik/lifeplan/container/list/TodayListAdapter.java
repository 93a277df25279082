/*
 * Backs a RecyclerView of CompleteData entries. It keeps them in its own list, inflates the
 * calendar-today row layout, and has each TodayListViewHolder bind the entry at its position,
 * passing taps to the shared GoalClickListener. The mutator methods only edit the list and send no
 * change notification, so callers must notify the adapter afterwards.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.model.Common.CompleteData;

import java.util.ArrayList;
import java.util.List;

public class TodayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CompleteData> completeDataList = new ArrayList<>();
    public GoalClickListener clickListener;

    Context mContext;

    public TodayListAdapter(Context context, GoalClickListener _clickListener) {
        clickListener = _clickListener;
        mContext = context;
    }

    public void addList(List<CompleteData> _completeDataList)
    {
        completeDataList.addAll(_completeDataList);
    }
    public void addListAtFirst(List<CompleteData> _completeDataList)
    {
        completeDataList.addAll(0, _completeDataList);
    }

    /**
     * Returns the live backing list rather than a copy, so a caller's changes alter what the
     * adapter shows.
     */
    public List<CompleteData> getAllData(){
        return completeDataList;
    }

    public void addData(CompleteData data)
    {
        completeDataList.add(data);
    }

    public void delData(CompleteData data)
    {
        completeDataList.remove(data);
    }

    public void clear()
    {
        completeDataList.clear();
    }

    public CompleteData getItem(int index)
    {
        return completeDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its complete_id, which RecyclerView uses only when stable ids are
        // enabled.
        return completeDataList.get(position).complete_id;
    }

    @Override
    public int getItemCount() {
        return completeDataList.size();
    }

    /**
     * Swaps the item at index for data; an index out of range throws before anything is added.
     */
    public void addDataReplace(CompleteData data, int index){
        completeDataList.remove(index);
        completeDataList.add(index, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_calendar_today, parent, false);
        return new TodayListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding when the list is empty.
        if(completeDataList.size() > 0)
            ((TodayListViewHolder)holder).setData(completeDataList.get(position), mContext);
    }
}
