/*
 * Shows the action menu for one record and reports the chosen action to the caller. onCreate sets
 * the layout, binds the three buttons and attaches the listeners. Edit and delete each put their
 * code as an int extra and finish with RESULT_OK; btnBack and the back key finish with
 * RESULT_CANCELED.
 */
package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

/**
 * Menu for one record. Each action button returns RESULT_OK with its POPUP_* code under
 * POPUP_MENU_RESULT. Back cancels with no data.
 */
public class PopupAddMenu extends BaseActivity {

    /**
     * Extra key for the chosen action, stored as an int.
     */
    public static final String POPUP_MENU_RESULT = "PopupMenuResult";

    /**
     * Action codes under POPUP_MENU_RESULT: 0 for edit, 1 for delete.
     */
    public final static int POPUP_EDIT = 0;
    public final static int POPUP_DELETE = 1;

    Button btnEdit;
    Button btnDelete;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_add_menu);

        initView();

        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy over the whole window's view tree.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {

        super.finish();
        // Every result path ends in finish, so each one closes with the fade-out and no enter
        // animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        btnBack = findViewById(R.id.btnBack);

        // btnBack is not given the font here.
        MApp.getMAppContext().setNormalFontToView(btnEdit, btnDelete);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_EDIT);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key cancels the same way btnBack does.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
