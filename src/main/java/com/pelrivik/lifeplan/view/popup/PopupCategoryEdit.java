/*
 * Lets the user rename, reorder and delete categories loaded from the database, then writes the
 * changes back. loadCategoryListData fills both the adapter and originalList, but deletes and
 * drags change only the adapter, so the two lists can be compared later. A rename is saved to the
 * database at once and makes the screen report RESULT_OK on exit. The edit button saves the new
 * order directly, or, when rows were removed, first asks for confirmation through PopupSelection.
 * In that case onActivityResult deletes the missing categories and saves the order. Back and the
 * back button discard pending reorders and deletions.
 */
package com.pelrivik.lifeplan.view.popup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.CategoryEditListAdapter;
import com.pelrivik.lifeplan.container.list.CategoryEditListViewHolder;
import com.pelrivik.lifeplan.container.listener.CategoryClickListener;
import com.pelrivik.lifeplan.container.listener.CategoryDragListener;
import com.pelrivik.lifeplan.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoryEdit extends BaseActivity
        implements CategoryDragListener {
    public static final String TAG = "PopupCategoryEdit";

    LinearLayoutManager linearLayoutManager;
    CategoryEditListAdapter categoryListAdapter;
    /**
     * Copy of the categories as loaded. Only loadCategoryListData changes this list, so comparing
     * it with the adapter shows which categories were removed.
     */
    List<CategoryData> originalList = new ArrayList<>();
    /**
     * Runs drag-to-reorder, and onStartDrag hands it the row to drag.
     */
    ItemTouchHelper mItemTouchHelper;

    Button btnBack;
    TextView textTitle;
    TextView textGuide;
    EditText editName;
    Button btnEditName;
    Button btnCategoryEdit;
    RecyclerView listEdit;

    /**
     * Set once any rename is saved. exitManage turns it into RESULT_OK so the caller can tell the
     * data changed.
     */
    boolean is_refresh = false;
    /**
     * Row whose name is loaded into editName. Null means no row is picked, and the rename button
     * then only shows a warning.
     */
    CategoryData selectedCategoryData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_category_edit);

        initView();
        setBtnClickListener();
        loadCategoryListData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes the whole window view tree to RecycleUtils after teardown, then asks the runtime
        // for a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }


    @Override
    public void finish() {
        super.finish();
        // Every exit path (exitManage, the edit button and the confirmed delete) ends here, so the
        // keyboard opened for editName is hidden on all of them.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
        // The transition has to be set right after finish to take effect: no enter animation, and
        // this screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }


    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnEditName = findViewById(R.id.btnEditName);
        btnCategoryEdit = findViewById(R.id.btnCategoryEdit);
        editName = findViewById(R.id.editName);
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing done on the keyboard acts like the rename button. Other actions return
                // false so the default handling still runs.
                UtilManager.ELog(TAG, "ActionID:"+actionId+", Text:"+v.toString());
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnEditName.callOnClick();
                    handled = true;
                }
                return handled;
            }

        });
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        MApp.getMAppContext().setNormalFontToView(
                textTitle, textGuide, editName, btnCategoryEdit, textGuide
        );

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);
        categoryListAdapter = new CategoryEditListAdapter(this, new CategoryClickListener() {
            @Override
            public void onItemDelete(int position) {
                // A row that is being removed has no position, and a tap on it is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // The removed row may be the picked one, so the selection and the text are cleared
                // first. Removal changes only the adapter, and the database row stays until the
                // deletion is confirmed.
                editName.setText("");
                selectedCategoryData = null;

                CategoryData category_data = categoryListAdapter.getItem(position);
                categoryListAdapter.delData(category_data);
                categoryListAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemClick(int position, View view) {
                if (position == RecyclerView.NO_POSITION) return;
                // Tapping a row picks it for renaming and loads its current name into the editor.
                selectedCategoryData = categoryListAdapter.getItem(position);
                editName.setText(selectedCategoryData.category_name);
            }
        }, this);
        // The touch helper callback is built around the same adapter the list shows, and the
        // helper is attached before that adapter is set.
        ItemTouchHelper.Callback mCallback = new CategoryTouchHelperCallback(categoryListAdapter);
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(listEdit);
        listEdit.setAdapter(categoryListAdapter);
    }


    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitManage();
            }
        });

        btnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category_name;
                int category_id;
                // A rename needs at least one character and a picked row. Otherwise only a warning
                // toast is shown and nothing changes.
                if(editName.getText().toString().length() >= 1 && selectedCategoryData != null) {
                    is_refresh = true;
                    category_name = editName.getText().toString();
                    category_id = selectedCategoryData.category_id;
                    // The new name goes to the database at once, unlike order and deletions, which
                    // wait for the edit button.
                    MApp.getMAppContext().getDatabase().updateCategory(category_id, category_name, -1, -1, -1);
                    // The adapter row with the same id gets the new name, so the list shows it
                    // without reloading from the database.
                    for(int i = 0; i < categoryListAdapter.getItemCount(); i++) {
                        CategoryData data = categoryListAdapter.getItem(i);
                        if(selectedCategoryData.category_id == data.category_id) {
                            categoryListAdapter.getItem(i).category_name = category_name;
                            selectedCategoryData = categoryListAdapter.getItem(i);
                            break;
                        }
                    }
                    categoryListAdapter.notifyDataSetChanged();

                    // After a rename the selection is dropped, so renaming again means tapping a
                    // row first.
                    selectedCategoryData = null;
                    editName.setText("");
                    String msg = getResources().getString(R.string.category_edit_name_complete);
                    Toast.makeText(PopupCategoryEdit.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PopupCategoryEdit.this,
                            getString(R.string.category_edit_warning),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCategoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count that differs from originalList means some rows were deleted, and those
                // need confirmation. For example, 5 loaded with 1 deleted gives 4 against 5 and
                // opens the dialog.
                if(categoryListAdapter.getItemCount() != originalList.size()) {
                    String title = getString(R.string.category_edit_delete);
                    String msg = getString(R.string.category_edit_delete_guide);
                    String firstBtn = getString(R.string.ok);
                    String secondBtn = getString(R.string.close);
                    // REQ_POPUP_DELETE is the request code checked in onActivityResult.
                    moveToPopupActivity(title, msg, firstBtn, secondBtn, Definition.REQ_POPUP_DELETE);
                } else {
                    // With no deletions, each row's current position becomes its stored order. For
                    // example, after dragging so the ids read 7, 2, 5, they get orders 0, 1 and 2.
                    for(int i = 0; i < categoryListAdapter.getItemCount(); i++) {
                        CategoryData category_data =  categoryListAdapter.getItem(i);
                        MApp.getMAppContext().getDatabase().updateCategory(
                                category_data.category_id,
                                null,
                                -1,
                                i,
                                -1);
                    }
                    // RESULT_OK is set here even when nothing changed, since the order is always
                    // rewritten on this path.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }


    public void loadCategoryListData() {
        // Both lists are cleared first, so loading again does not duplicate rows.
        categoryListAdapter.clear();
        originalList.clear();
        Cursor cursor =  MApp.getMAppContext().getDatabase().fetchAllCategory();
        int data_cnt = cursor.getCount();
        if(data_cnt > 0) {
            textGuide.setVisibility(View.GONE);
            for(int i = 0; i < data_cnt; i++) {
                // Columns are read by index as id, name, color and order, so the query behind
                // fetchAllCategory has to return them in that order.
                cursor.moveToNext();
                int category_id = cursor.getInt(0);
                String category_name = cursor.getString(1);
                int category_color = cursor.getInt(2);
                int category_order = cursor.getInt(3);

                CategoryData data = new CategoryData();
                data.category_id = category_id;
                data.category_name = category_name;
                data.category_color = category_color;
                data.category_order = category_order;

                categoryListAdapter.addData(data);
                originalList.add(data);
            }
            cursor.close();
        } else {
            // The guide text shows only when there are no categories, and the cursor is closed on
            // both branches.
            textGuide.setVisibility(View.VISIBLE);
            cursor.close();
        }
        categoryListAdapter.notifyDataSetChanged();
    }


    public void moveToPopupActivity(String title, String message,
                                    String firstButton, String secButton,
                                    int requestCode) {
        // PopupSelection gets the title, message and two button labels through these extra keys,
        // and answers with PopupSelectResult.
        Intent intent = new Intent(this, PopupSelection.class);
        // SINGLE_TOP with CLEAR_TOP reuses a PopupSelection already at the top instead of stacking
        // a second one. NO_USER_ACTION keeps this launch from counting as the user leaving this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for REQ_POPUP_DELETE is handled. Closing the confirmation another way
        // leaves the removed items out of the adapter, so pressing edit again asks again.
        switch (resultCode) {
            case RESULT_OK: {
                if(requestCode == Definition.REQ_POPUP_DELETE) {
                    // The default is true, so a missing result extra counts as a yes.
                    boolean is_delete = intent.getBooleanExtra("PopupSelectResult", true);
                    if (is_delete) {
                        CategoryData data;
                        CategoryData origin_data;
                        /// 기존 데이터 중, 현재 데이터에 존재하지 않으면서
                        /// 선택되었던 카테고리일 경우, 필터를 해제
                        /// 그리고 실제 데이터를 삭제
                        for(int i = 0; i < originalList.size(); i++) {
                            // Every original category is looked up by id among the adapter rows,
                            // and one not found is deleted. For example, loaded ids 1, 2, 3 with
                            // adapter rows 1, 3 deletes only id 2.
                            origin_data = originalList.get(i);
                            boolean is_not_exist = true;
                            for(int j = 0; j < categoryListAdapter.getItemCount(); j++) {
                                data = categoryListAdapter.getItem(j);
                                if(origin_data.category_id == data.category_id) {
                                    is_not_exist = false;
                                    break;
                                }
                            }

                            if(is_not_exist) {
                                // -1 is both the default read here and the value written, so a
                                // cleared preference looks the same as one that was never set.
                                int currentCategoryId = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
                                if(origin_data.category_id == currentCategoryId) {
                                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                                }
                                MApp.getMAppContext().getDatabase().deleteCategory(origin_data.category_id);
                            }
                        }

                        /// 남은 카테고리의 order를 다시 업데이트
                        for(int i = 0; i < categoryListAdapter.getItemCount(); i++) {
                            // Runs after the deletes, so only the surviving ids get new orders,
                            // numbered from 0 by their position in the list.
                            CategoryData category_data =  categoryListAdapter.getItem(i);
                            MApp.getMAppContext().getDatabase().updateCategory(
                                    category_data.category_id,
                                    null,
                                    -1,
                                    i,
                                    -1);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }

    public void exitManage() {
        // The result depends only on whether a rename was saved. Reorders and deletions are not
        // written on this path.
        if(is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN :
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK : {
                        // Back on key down goes through exitManage like the back button and
                        // consumes the event.
                        exitManage();
                        return true;
                    }
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStartDrag(CategoryEditListViewHolder viewHolder) {
        // The adapter received this activity as its drag listener and calls this to start dragging
        // the given row.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
