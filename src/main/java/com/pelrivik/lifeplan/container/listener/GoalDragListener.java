/*
 * Lets a goal row ask its owner to start dragging that holder.
 */
package com.pelrivik.lifeplan.container.listener;

import com.pelrivik.lifeplan.container.list.GoalListViewHolder;

public interface GoalDragListener {

    void onStartDrag(GoalListViewHolder viewHolder);
}
