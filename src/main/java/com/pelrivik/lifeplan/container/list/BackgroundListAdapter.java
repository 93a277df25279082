/*
 * RecyclerView adapter over an in-memory list of BackgroundData. Each row inflates
 * cardview_list_bg and is bound by BackgroundListViewHolder, which reports clicks to the shared
 * listener. The add, delete, replace and clear methods change only the list and never call notify
 * methods. Callers must notify the adapter after each change.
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
import com.pelrivik.lifeplan.model.Common.BackgroundData;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Starts empty and is never reassigned, so it is never null.
     */
    List<BackgroundData> bgDataList = new ArrayList<>();

    public MainListClickListener clickListener;

    public BackgroundListAdapter(Context context, MainListClickListener clickListener){
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<BackgroundData> list){
        bgDataList.addAll(list);
    }

    public void addListAtFirst(List<BackgroundData> list){
        bgDataList.addAll(0, list);
    }

    public void addDataAtFirst(BackgroundData data){
        bgDataList.add(0, data);
    }

    public void addData(BackgroundData data){
        bgDataList.add(data);
    }

    public void delData(BackgroundData data){
        // Removes the first entry equal to data, as BackgroundData defines equals; nothing changes
        // if no entry matches.
        bgDataList.remove(data);
    }

    public void clear(){
        bgDataList.clear();
    }

    public BackgroundData getItem(int position){
        return bgDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView only uses this id when stable ids are enabled on the adapter.
        return bgDataList.get(position).bg_id;
    }

    public List<BackgroundData> getList(){
        // Returns the live backing list, so edits made through it change what the adapter shows.
        return bgDataList;
    }

    @Override
    public int getItemCount() {
        return bgDataList.size();
    }

    public void addDataReplace(BackgroundData dayData, int position) {
        // Removing and then inserting at the same index replaces the item in place; an index
        // outside 0..size-1 throws IndexOutOfBoundsException.
        bgDataList.remove(position);
        bgDataList.add(position, dayData);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bg, parent, false);
        return new BackgroundListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped while the list is empty.
        if(bgDataList.size()>0) {
            ((BackgroundListViewHolder) holder).setData(bgDataList.get(position), mContext);
        }
    }
}
