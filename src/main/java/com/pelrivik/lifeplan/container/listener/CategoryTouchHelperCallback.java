/*
 * Configures an ItemTouchHelper for the category list so that rows can be dragged up or down but
 * not swiped. Each move the helper reports is passed on as a pair of adapter positions to the
 * OnItemMoveListener, which does the actual reordering. onMove always returns true, so every move
 * is treated as accepted.
 */
package com.pelrivik.lifeplan.container.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryTouchHelperCallback extends ItemTouchHelper.Callback {

    private final OnItemMoveListener mItemMoveListener;
    public CategoryTouchHelperCallback(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags turn off swiping, so the helper has no swipe to report to onSwiped and
        // onItemDismiss is not reached from this class.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface OnItemMoveListener{
        boolean onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }
}
