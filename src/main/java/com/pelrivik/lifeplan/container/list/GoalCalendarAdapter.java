/*
 * Keeps an in-memory list of DayData for a calendar grid shown in a RecyclerView. Each row
 * inflates listview_goal_calendar and gets a GoalCalendarViewHolder, which draws the day according
 * to its state. The list is edited through the add, delete, replace and clear methods. None of
 * these methods notify the adapter, so the caller must do that after changing the data. Clicks are
 * passed to the MainListClickListener together with the tapped view.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.DayData;

import java.util.ArrayList;
import java.util.List;

public class GoalCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<DayData> dayDataList = new ArrayList<>();
    public MainListClickListener clickListener;

    public GoalCalendarAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList (List<DayData> list) {
        dayDataList.addAll(list);
    }

    public void addListAtFirst (List<DayData> list) {
        dayDataList.addAll(0, list);
    }

    /**
     * Hands out the backing list itself, so edits made through it change the grid directly.
     */
    public List<DayData> getAllData() {
        return dayDataList;
    }

    public void addData (DayData data) {
        dayDataList.add(data);
    }

    public void delData (DayData data) {
        dayDataList.remove(data);
    }

    public void clear () {
        dayDataList.clear();
    }

    public DayData getItem (int position) {
        return dayDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from day_id, so they are distinct only if day ids in the list are.
        return dayDataList.get(position).day_id;
    }

    @Override
    public int getItemCount() {
        return dayDataList.size();
    }

    /**
     * Removing and then inserting at the same index swaps one item, turning [D1, D2, D3] at
     * position 2 into [D1, D2, data]; an out-of-range position throws.
     */
    public void addDataReplace (DayData data, int position) {
        dayDataList.remove(position);
        dayDataList.add(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listview_goal_calendar, viewGroup, false);

        return new GoalCalendarViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // An empty list skips binding; otherwise position must index an existing day.
        if (dayDataList.size() > 0) {
            GoalCalendarViewHolder goalCalendarViewHolder = (GoalCalendarViewHolder) viewholder;
            goalCalendarViewHolder.setData(dayDataList.get(position), mContext);
        }
    }
}
