/*
 * Backs a RecyclerView of goals offered for restore. It keeps GoalData items in its own list,
 * inflates the restore row layout, and has each RestoreListViewHolder show the goal at its
 * position. The add, delete, replace and clear methods only change the list and send no change
 * notification, so callers must notify the adapter afterwards for the screen to update.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.util.ArrayList;
import java.util.List;

public class RestoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<GoalData> goalDataList = new ArrayList<>();
    public MainListClickListener clickListener;

    Context mContext;

    public RestoreListAdapter(Context context, MainListClickListener _clickListener) {
        clickListener = _clickListener;
        mContext = context;
    }

    public void addList(List<GoalData> _goalDataList)
    {
        goalDataList.addAll(_goalDataList);
    }
    public void addListAtFirst(List<GoalData> _goalDataList)
    {
        goalDataList.addAll(0, _goalDataList);
    }

    public void addData(GoalData data)
    {
        goalDataList.add(data);
    }

    /**
     * Removes the first element equal to data by equals; data that is not in the list leaves it
     * unchanged.
     */
    public void delData(GoalData data)
    {
        goalDataList.remove(data);
    }

    /**
     * Replaces the item at index in place; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException from the remove call.
     */
    public void modifiedData(int index, GoalData data)
    {
        goalDataList.remove(index);
        goalDataList.add(index, data);
    }

    public void clear()
    {
        goalDataList.clear();
    }

    public GoalData getItem(int index)
    {
        return goalDataList.get(index);
    }

    @Override
    public int getItemCount() {
        return goalDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_restore, parent, false);
        return new RestoreListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding when the list is empty.
        if(goalDataList.size() > 0)
            ((RestoreListViewHolder)holder).setData(goalDataList.get(position), mContext);
    }
}
