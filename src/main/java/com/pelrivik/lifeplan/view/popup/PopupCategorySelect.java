/*
 * Shows a popup list of categories read from the database and lets the user pick one, add a new
 * one, or open the category edit popup. The current choice is kept in the static
 * DataManager.selectedCategory. List clicks, the add path and loadCategoryListData all write to
 * it. It is saved to the "selected_category" preference when the user confirms with
 * btnCategorySelect, or when loading falls back to the first row. The add_flag extra decides
 * whether a synthetic "total" entry with id 0 is put in front of the real rows. A RESULT_OK from
 * the edit popup reloads the list and makes a later back-exit report RESULT_OK.
 */
package com.pelrivik.lifeplan.view.popup;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.CategorySelectListAdapter;
import com.pelrivik.lifeplan.container.listener.MainListClickListener;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupCategorySelect extends BaseActivity {
    /**
     * Intent extra key read in onCreate; a nonzero value hides the synthetic total category (id 0)
     * from the list and from preference resolution.
     */
    public static final String POPUP_ADD_FLAG = "PopupAddFlag";

    Button btnBack;
    Button btnEdit;
    Button btnAdd;
    Button btnCategorySelect;
    EditText editAdd;
    TextView textTitle;
    TextView textGuide;
    RecyclerView listEdit;

    CategoryData selectedCategoryData;
    CategorySelectListAdapter categoryListAdapter;

    LinearLayoutManager linearLayoutManager;

    /**
     * Copied from POPUP_ADD_FLAG, defaulting to 0 when the extra is absent; 0 means the total
     * entry is listed and a stored selection of 0 resolves to it.
     */
    int add_flag = 0;
    /**
     * Set once the edit popup returns RESULT_OK, so exitSelect reports RESULT_OK and the caller
     * can reload even if nothing was confirmed.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_category_select);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        // add_flag must be read before loadCategoryListData, because both addTotalCategory and
        // loadCategoryData check it.
        add_flag = intent.getIntExtra(POPUP_ADD_FLAG, 0);

        loadCategoryListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases view resources under the decor view after the activity is torn down.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() { // finish 시 페이드아웃 애니메이션 적용
        super.finish();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses editAdd's window token, so finish depends on initView having run.
        inputMethodManager.hideSoftInputFromWindow(editAdd.getWindowToken(), 0);            // hide keyboard
        overridePendingTransition(0, R.anim.fade_out);
    }

    //initialize view
    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnEdit = findViewById(R.id.btnEdit);
        btnAdd = findViewById(R.id.btnAdd);
        btnCategorySelect = findViewById(R.id.btnCategorySelect);

        editAdd = findViewById(R.id.editAdd);
        editAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action runs the same path as the add button, including its
                // empty-name check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnAdd.callOnClick();
                    return true;
                }
                return false;
            }
        });

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        MApp.getMAppContext().setNormalFontToView(textTitle, textGuide, editAdd, btnEdit, btnCategorySelect, textGuide);

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);
        categoryListAdapter = new CategorySelectListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stores the clicked row's id in the shared static selection and rebinds all rows;
                // nothing is saved until btnCategorySelect is pressed.
                DataManager.selectedCategory = categoryListAdapter.getItem(position).category_id;
                categoryListAdapter.notifyDataSetChanged();
            }
        });
        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelect();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops here before any database write; a name of only spaces
                // passes this check.
                if (editAdd.getText().toString().length() < 1) {
                    Toast.makeText(PopupCategorySelect.this, getString(R.string.category_add_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                String category_name = editAdd.getText().toString();
                // The order value is fetched before the insert, and the timestamp uses the pattern
                // yyyy-MM-dd HH:mm:ss in the device's default locale.
                int category_order = MApp.getMAppContext().getDatabase().getNextCategoryOrder();
                String created_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                // The row id returned by createCategory is narrowed to int; new categories start
                // with color 0.
                int category_id = (int) MApp.getMAppContext().getDatabase().createCategory(category_name, 0, category_order, created_time);

                // If the list was empty before this insert, the guide is hidden and the total
                // entry (when add_flag is 0) is appended first, so it sits above the new row. The
                // new category then becomes the selection; otherwise the current selection is
                // kept.
                if (categoryListAdapter.getItemCount() == 0) {
                    textGuide.setVisibility(View.GONE);
                    addTotalCategory();
                    DataManager.selectedCategory = category_id;
                }

                CategoryData newCategoryData = new CategoryData();
                newCategoryData.category_id = category_id;
                newCategoryData.category_color = 0;
                newCategoryData.category_order = category_order;
                newCategoryData.category_name = category_name;
                categoryListAdapter.addData(newCategoryData);
                categoryListAdapter.notifyDataSetChanged();

                String toastMsg = getResources().getString(R.string.category_add_complete);
                Toast.makeText(PopupCategorySelect.this, toastMsg, Toast.LENGTH_SHORT).show();
                editAdd.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editAdd.getWindowToken(), 0);    // hide keyboard
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list needs more than one item. With the total entry shown, one user category
                // gives a count of 2 and editing is allowed. With add_flag nonzero, one category
                // gives a count of 1 and the edit is refused.
                if (categoryListAdapter.getItemCount() > 1) {
                    // The request code must match the case in onActivityResult.
                    moveToActivityForResult(PopupCategoryEdit.class, Definition.REQ_POPUP_CATEGORY_MANAGE);    // category edit request
                } else {
                    String toastMsg = getResources().getString(R.string.category_edit_fail_no_category);
                    Toast.makeText(PopupCategorySelect.this, toastMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCategorySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current choice and reports RESULT_OK. The back paths leave the
                // preference untouched, although DataManager.selectedCategory keeps the last
                // clicked id.
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", DataManager.selectedCategory);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    //exit_select category select activity
    public void exitSelect() {
        // The result tells the caller whether the category list changed while this popup was open.
        if (is_refresh)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    //add total category
    public void addTotalCategory() {
        // Appends to the adapter, so callers must call it after clear and before the database rows
        // for the total entry to come first.
        if (add_flag == 0) {
            CategoryData totalCategory = new CategoryData();
            totalCategory.category_id = 0;
            totalCategory.category_name = getString(R.string.category_total);
            totalCategory.category_color = 0;
            totalCategory.category_order = 0;
            categoryListAdapter.addData(totalCategory);
        }
    }

    //load category data
    public CategoryData loadCategoryData() {
        // Three cases. A stored 0 with add_flag 0 gives the synthetic total entry. An unset value
        // (-1) gives null. Any other id is looked up in the database, giving null if the row is
        // gone. With add_flag nonzero, a stored 0 falls through to a database lookup of id 0.
        if (MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0 && add_flag == 0) {
            CategoryData totalCategory = new CategoryData();
            totalCategory.category_id = 0;
            totalCategory.category_name = getString(R.string.category_total);
            totalCategory.category_color = 0;
            totalCategory.category_order = 0;
            return totalCategory;
        } else if (MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == -1) {
            return null;
        } else {
            // Columns are read by position: 0 id, 1 name, 2 color, 3 order. loadCategoryListData
            // uses the same layout.
            Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
            if (categoryCursor.getCount() > 0) {
                categoryCursor.moveToNext();
                int category_id = categoryCursor.getInt(0);
                String category_name = categoryCursor.getString(1);
                int category_color = categoryCursor.getInt(2);
                int category_order = categoryCursor.getInt(3);

                categoryCursor.close();
                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_color = category_color;
                categoryData.category_order = category_order;
                return categoryData;
            } else {
                categoryCursor.close();
                return null;
            }
        }
    }

    //load category list
    public void loadCategoryListData() {
        // The stored selection is resolved before the adapter is cleared and refilled.
        selectedCategoryData = loadCategoryData();
        categoryListAdapter.clear();

        Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int count = categoryCursor.getCount();
        if (count > 0) {
            textGuide.setVisibility(View.GONE);
            // When the stored category can't be resolved, -1 here tells the loop below to adopt
            // the first database row.
            if (selectedCategoryData != null)
                DataManager.selectedCategory = selectedCategoryData.category_id;
            else
                DataManager.selectedCategory = -1;

            addTotalCategory();

            for (int i = 0; i < count; i++) {
                categoryCursor.moveToNext();
                int category_id = categoryCursor.getInt(0);
                String category_name = categoryCursor.getString(1);
                int category_color = categoryCursor.getInt(2);
                int category_order = categoryCursor.getInt(3);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_color = category_color;
                categoryData.category_order = category_order;

                categoryListAdapter.addData(categoryData);
                // Runs only while nothing is selected. For example, if stored id 7 was deleted,
                // loadCategoryData returns null, the selection becomes -1, and the first row's id
                // is selected and saved to the preference.
                if(DataManager.selectedCategory == -1) {
                    DataManager.selectedCategory = category_id;
                    selectedCategoryData = categoryData;

                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
                }
            }
        } else {
            // With no categories the total entry is not added, so the adapter stays empty;
            // btnAdd's count == 0 branch relies on this.
            textGuide.setVisibility(View.VISIBLE);
            DataManager.selectedCategory = -1;
            selectedCategoryData = null;
        }
        categoryCursor.close();
        categoryListAdapter.notifyDataSetChanged();
    }

    //start other activity for result
    public void moveToActivityForResult(Class aClass, int requestCode) {
        Intent intent = new Intent(this, aClass);
        // These flags reuse an existing instance of the target activity on top of the stack
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit popup leaves the list and is_refresh as they were.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_POPUP_CATEGORY_MANAGE:    // category edit request
                is_refresh = true;
                loadCategoryListData();
                break;
        }

        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitSelect, so its result reflects is_refresh just like
        // btnBack.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {        //뒤로가기 버튼을 눌렀을 경우
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitSelect();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
