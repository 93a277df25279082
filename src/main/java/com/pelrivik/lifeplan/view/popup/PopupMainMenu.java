/*
 * Shows a two-choice menu as an activity and returns the choice as an int code under
 * POPUP_MENU_RESULT with RESULT_OK. onCreate inflates, looks up and then wires the buttons in that
 * order. Both btnBack and the hardware back key close with RESULT_CANCELED and no Intent. finish
 * adds a fade-out, and onDestroy hands the view tree to RecycleUtils.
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

public class PopupMainMenu extends BaseActivity {

    /**
     * Same key string as in PopupGoalMenu, but 0 and 1 mean done and calendar here. The caller
     * must tell the popups apart by the request it started.
     */
    public static final String POPUP_MENU_RESULT = "PopupMenuResult";

    public final static int POPUP_DONE = 0;
    public final static int POPUP_CALENDAR = 1;

    Button btnDone;
    Button btnCalendar;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_main_menu);

        initView();

        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        btnDone = findViewById(R.id.btnDone);
        btnCalendar = findViewById(R.id.btnCalendar);
        btnBack = findViewById(R.id.btnBack);

        // btnBack is not in the list and keeps its layout font.
        MApp.getMAppContext().setNormalFontToView(btnDone, btnCalendar);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_DONE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_CALENDAR);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back key so only this cancel path runs.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
