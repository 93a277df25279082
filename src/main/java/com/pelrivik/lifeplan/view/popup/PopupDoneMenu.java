/*
 * Shows a menu popup of five actions, each returning RESULT_OK with an int extra under
 * POPUP_MENU_RESULT holding one of the POPUP_* codes. The caller decides what to do from that
 * code. btnBack and the back key both return RESULT_CANCELED with no data. It closes with a
 * fade-out.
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

public class PopupDoneMenu extends BaseActivity {
    /**
     * Result extra key; its int value is one of the codes below.
     */
    public static final String POPUP_MENU_RESULT = "PopupMenuResult";
    /**
     * Codes do not follow button order: edit is 0, btnDeleteTotal is 1, btnDeleteFailed is 2,
     * btnDeleteThis is 3 and btnRestartThis is 4. Match on the constants, not on position.
     */
    public static final int POPUP_EDIT = 0;
    public static final int POPUP_DELETE = 1;
    public static final int POPUP_DELETE_FAILED = 2;
    public static final int POPUP_DELETE_THIS = 3;
    public static final int POPUP_RESTART = 4;

    Button btnEdit;
    Button btnDeleteTotal;
    Button btnDeleteThis;
    Button btnRestartThis;
    Button btnDeleteFailed;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_done_menu);

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases view resources under the decor view once the activity is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() { // finish 시 페이드아웃 애니메이션 적용
        super.finish();
        // Fade-out replaces the default close animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnEdit = findViewById(R.id.btnEdit);
        btnDeleteTotal = findViewById(R.id.btnDeleteTotal);
        btnDeleteThis = findViewById(R.id.btnDeleteThis);
        btnRestartThis = findViewById(R.id.btnRestartThis);
        btnDeleteFailed = findViewById(R.id.btnDeleteFailed);
        btnBack = findViewById(R.id.btnBack);
        // btnBack is not passed here, so it keeps the font from its layout.
        MApp.getMAppContext().setNormalFontToView(btnEdit, btnDeleteTotal, btnDeleteThis, btnRestartThis, btnDeleteFailed);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sends no intent, so callers must check the result code before reading
                // POPUP_MENU_RESULT.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(POPUP_MENU_RESULT, POPUP_EDIT);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnDeleteTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The "total" delete button maps to POPUP_DELETE (1), not to a separate code.
                resultIntent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnDeleteThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The "this" delete maps to POPUP_DELETE_THIS (3), separate from the whole-item
                // POPUP_DELETE.
                resultIntent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_THIS);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnRestartThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(POPUP_MENU_RESULT, POPUP_RESTART);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnDeleteFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_FAILED);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves the same as btnBack.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//뒤로가기 버튼을 눌렀을 경우
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
