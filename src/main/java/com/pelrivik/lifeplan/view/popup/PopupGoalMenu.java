/*
 * Shows a menu of goal actions as its own activity and reports the chosen one to the activity that
 * started it for a result. onCreate inflates the layout, looks up the buttons and then wires them;
 * the order matters because the listeners use the looked-up fields. Each action button puts one
 * code under POPUP_MENU_RESULT, sets RESULT_OK and closes. Both btnBack and the hardware back key
 * close with RESULT_CANCELED and no data.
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

public class PopupGoalMenu extends BaseActivity {

    /**
     * Key of the int extra in the result Intent. The extra exists only with RESULT_OK.
     * PopupMainMenu uses the same key string with different codes, so a caller must know which
     * popup it started.
     */
    public static final String POPUP_MENU_RESULT = "PopupMenuResult";

    /**
     * Codes 0 to 4, one per action button. Here 0 means edit, while PopupMainMenu also sends 0,
     * for done.
     */
    public final static int POPUP_EDIT = 0;
    public final static int POPUP_DELETE = 1;
    public final static int POPUP_DELETE_FAILED = 2;
    public final static int POPUP_DELETE_THIS = 3;
    public final static int POPUP_RESTART = 4;

    Button btnEdit;
    Button btnDeleteTotal;
    Button btnDeleteThis;
    Button btnRestartThis;
    Button btnDeleteFailed;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_goal_menu);

        initView();

        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy on the decor view, so it reaches every view the layout
        // inflated. System.gc only asks the runtime to collect.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {

        super.finish();
        // It must follow finish to take effect. 0 gives no enter animation to the activity shown
        // next, and fade_out animates this popup away.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        btnEdit = findViewById(R.id.btnEdit);
        btnDeleteTotal = findViewById(R.id.btnDeleteTotal);
        btnDeleteThis = findViewById(R.id.btnDeleteThis);
        btnRestartThis = findViewById(R.id.btnRestartThis);
        btnDeleteFailed = findViewById(R.id.btnDeleteFailed);
        btnBack = findViewById(R.id.btnBack);

        // btnBack is not in the list, so it keeps the font its layout gives it.
        MApp.getMAppContext().setNormalFontToView(btnEdit, btnDeleteTotal, btnDeleteThis, btnRestartThis, btnDeleteFailed);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No Intent is set, so a caller must check for RESULT_OK before reading
                // POPUP_MENU_RESULT.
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

        btnDeleteTotal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnDeleteFailed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_FAILED);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnDeleteThis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_THIS);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnRestartThis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_RESTART);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as btnBack. Returning true consumes it, so the default
        // back handling does not also run.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
