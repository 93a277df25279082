/*
 * Shows the goal list in a RecyclerView and lets the user reorder it by dragging. Binding attaches
 * a long-click handler that asks the GoalDragListener to start a drag for that holder. When the
 * touch helper reports a move, onItemMove swaps the two items, exchanges their goal_order values
 * in the database and in memory, and notifies the adapter. The other list edits do not notify the
 * adapter, so callers must notify it after using them.
 */
package com.pelrivik.lifeplan.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.container.listener.GoalDragListener;
import com.pelrivik.lifeplan.container.listener.GoalTouchHelperCallback;
import com.pelrivik.lifeplan.model.Common.GoalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GoalTouchHelperCallback.OnItemMoveListener {
    Context mContext;
    List<GoalData> goalDataList = new ArrayList<>();
    public GoalClickListener clickListener;
    /**
     * Final and set once in the constructor; every bound row's long-click handler uses it to begin
     * a drag.
     */
    private final GoalDragListener dragListener;

    public GoalListAdapter (Context context, GoalClickListener clickListener, GoalDragListener dragListener) {
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        mContext = context;
    }

    public void addList (List<GoalData> list) {
        goalDataList.addAll(list);
    }

    public void addListAtFirst (List<GoalData> list) {
        goalDataList.addAll(0, list);
    }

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
        return goalDataList.get(position).goal_id;
    }

    @Override
    public int getItemCount() {
        return goalDataList.size();
    }

    public void addDataReplace (GoalData data, int position) {
        goalDataList.remove(position);
        goalDataList.add(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listview_goal, viewGroup, false);

        return new GoalListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        GoalListViewHolder goalListViewHolder = (GoalListViewHolder)viewholder;
        // A fresh handler is attached on every bind so it refers to the holder being bound. It
        // returns false, so the long click is not reported as consumed.
        goalListViewHolder.layoutGoalList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragListener.onStartDrag(goalListViewHolder);
                return false;
            }
        });

        if (goalDataList.size() > 0) {
            goalListViewHolder.setData(goalDataList.get(position), mContext);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping first means each index now holds the goal that moved there. notifyItemMoved
        // then animates that one step.
        Collections.swap(goalDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Exchange the stored order of the two swapped goals
        GoalData fromGoal = goalDataList.get(fromPosition);
        GoalData toGoal = goalDataList.get(toPosition);
        // Only the goal_order argument has a value here; every other argument is -1, -1.0f or
        // null.
        MApp.getMAppContext().getDatabase().updateGoal(
                fromGoal.goal_id, -1, -1, -1, null, null, -1, -1, -1.0f, -1.0f, null, null, null, null, -1, null, toGoal.goal_order, null, null);
        MApp.getMAppContext().getDatabase().updateGoal(
                toGoal.goal_id, -1, -1, -1, null, null, -1, -1, -1.0f, -1.0f, null, null, null, null, -1, null, fromGoal.goal_order, null, null);

        // Example: A (order 1) at index 0 and B (order 2) at index 1, moving 0 to 1. The list
        // becomes [B, A], so B gets order 1 and A gets order 2, which keeps orders rising with
        // position. The in-memory swap keeps later moves in the same drag comparing current
        // values.
        int order = fromGoal.goal_order;
        fromGoal.goal_order = toGoal.goal_order;
        toGoal.goal_order = order;

        // Both rows are rebound only when the move touches the last index, for example from index
        // 3 to index 4 in a list of five.
        if (toPosition == goalDataList.size() - 1 || fromPosition == goalDataList.size() - 1) {
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }

        // Returning true reports the move as accepted to the touch helper callback.
        return true;
    }

    /**
     * Swipe dismissal does nothing, so the list and database are unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

}
