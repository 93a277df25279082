/*
 * Keeps an in-memory list of GoalData and feeds it to a RecyclerView, inflating listview_done for
 * each row and handing the item to a DoneListViewHolder to draw. Callers fill and edit the list
 * through the add, delete, replace and clear methods. None of these methods notify the adapter, so
 * the caller must call a notify method afterwards for the screen to match the list. The click
 * listener given to the constructor is passed to every holder, which reports the tapped row
 * position back to it.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.util.ArrayList;
import java.util.List;

public class DoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<GoalData> goalDataList = new ArrayList<>();
    public GoalClickListener clickListener;

    public DoneListAdapter (Context context, GoalClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList (List<GoalData> list) {
        goalDataList.addAll(list);
    }

    public void addListAtFirst (List<GoalData> list) {
        goalDataList.addAll(0, list);
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it alter what the
     * adapter shows.
     */
    public List<GoalData> getAllData() {
        return goalDataList;
    }

    public void addData (GoalData data) {
        goalDataList.add(data);
    }

    public void delData (GoalData data) {
        goalDataList.remove(data);
    }

    public void clear () {
        goalDataList.clear();
    }

    public GoalData getItem (int position) {
        return goalDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from goal_id, so ids stay distinct only while goal ids in the list are
        // distinct.
        return goalDataList.get(position).goal_id;
    }

    @Override
    public int getItemCount() {
        return goalDataList.size();
    }

    /**
     * Replaces in place by removing and then inserting at the same index, so [A, B, C] with
     * position 1 becomes [A, data, C]; position must be in 0..size-1 or remove throws.
     */
    public void addDataReplace (GoalData data, int position) {
        goalDataList.remove(position);
        goalDataList.add(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listview_done, viewGroup, false);

        return new DoneListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The guard only skips the empty case; a non-empty list still needs position within range
        // for get to succeed.
        if (goalDataList.size() > 0) {
            DoneListViewHolder doneListViewHolder = (DoneListViewHolder)viewholder;
            doneListViewHolder.setData(goalDataList.get(position), mContext);
        }
    }
}
