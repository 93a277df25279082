/*
 * Lets a category edit row ask its owner to start dragging that holder.
 */
package com.pelrivik.lifeplan.container.listener;

import com.pelrivik.lifeplan.container.list.CategoryEditListViewHolder;

public interface CategoryDragListener {

    void onStartDrag(CategoryEditListViewHolder viewHolder);
}
