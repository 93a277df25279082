/*
 * RecyclerView adapter for calendar cells, holding a list of DayData. Each cell inflates
 * listview_calendar and is bound by CalendarViewHolder, which reports taps to the shared listener.
 * The mutators only edit the list and never call notify methods. Callers must notify the adapter
 * after changing data.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.model.Common.DayData;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<DayData> dayDataList = new ArrayList<>();

    public MainListClickListener clickListener;

    public CalendarAdapter(Context context, MainListClickListener clickListener){
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<DayData> list){
        dayDataList.addAll(list);
    }

    public void addListAtFirst(List<DayData> list){
        dayDataList.addAll(0, list);
    }

    /**
     * Returns the live list itself, so changes made through it show up at the next bind.
     */
    public List<DayData> getAllData(){return dayDataList; }

    public void addData(DayData data){
        dayDataList.add(data);
    }

    public void delData(DayData data){
        // Removes the first entry equal to data; no-op when absent.
        dayDataList.remove(data);
    }

    public void clear(){
        dayDataList.clear();
    }

    public DayData getItem(int position){
        return dayDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Used by RecyclerView only when stable ids are enabled.
        return dayDataList.get(position).day_id;
    }

    @Override
    public int getItemCount() {
        return dayDataList.size();
    }

    public void addDataReplace(DayData dayData, int position) {
        // Replaces the cell at position; an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        dayDataList.remove(position);
        dayDataList.add(position, dayData);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_calendar, parent, false);
        return new CalendarViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped while the list is empty.
        if(dayDataList.size()>0) {
            ((CalendarViewHolder) holder).setData(dayDataList.get(position), mContext);
        }
    }
}
