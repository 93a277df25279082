/*
 * Adapter for the category edit list with drag-to-reorder. Touching a row's sort button hands its
 * holder to the CategoryDragListener to start a drag. Moves come back through onItemMove, which
 * reorders the backing list, so its order is the user's current order. Row taps and delete presses
 * go through CategoryClickListener from the holder. The list-editing methods never call notify
 * methods.
 */
package com.pelrivik.lifeplan.container.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.listener.CategoryClickListener;
import com.pelrivik.lifeplan.container.listener.CategoryDragListener;
import com.pelrivik.lifeplan.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.lifeplan.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CategoryTouchHelperCallback.OnItemMoveListener {
    Context mContext;
    List<CategoryData> categoryDataList = new ArrayList<>();

    public CategoryClickListener clickListener;
    private final CategoryDragListener dragListener;

    public CategoryEditListAdapter(Context context, CategoryClickListener clickListener, CategoryDragListener dragListener){
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        mContext = context;
    }

    public void addList(List<CategoryData> list){
        categoryDataList.addAll(list);
    }

    public void addListAtFirst(List<CategoryData> list){
        categoryDataList.addAll(0, list);
    }

    public void addData(CategoryData data){
        categoryDataList.add(data);
    }

    public void delData(CategoryData data){
        categoryDataList.remove(data);
    }

    public void modifiedData(int index, CategoryData data){
        // Replaces the entry at index; an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        categoryDataList.remove(index);
        categoryDataList.add(index, data);
    }

    public void clear(){
        categoryDataList.clear();
    }

    public CategoryData getItem(int position){
        return categoryDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_edit, parent, false);
        return new CategoryEditListViewHolder(view, clickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CategoryEditListViewHolder categoryListViewHolder = (CategoryEditListViewHolder)holder;

        // 정렬 버튼을 누르면 드래그 시작
        categoryListViewHolder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                MotionEvent.obtain(event);
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(categoryListViewHolder);
                }
                return false;
            }
        });

        // Binding is skipped while the list is empty.
        if(categoryDataList.size()>0) {
            categoryListViewHolder.setData(categoryDataList.get(position), mContext);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries, which moves an item one step for adjacent positions: from 2
        // to 3, [A,B,C,D] becomes [A,B,D,C].
        Collections.swap(categoryDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }
}
