/*
 * Shows a modal question with a title, a message and two labelled buttons, all read from the
 * starting intent, and reports the choice to the caller that started it for a result. onCreate
 * inflates the layout, binds the views and wires the buttons, and only then fills in the texts.
 * Each button goes through selectResult, which sets the result and closes, and finish adds a
 * fade-out. The caller reads the answer under POPUP_SELECTION_RESULT.
 */
package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

/**
 * Two-button confirm. Callers pass (yes, no) or (ok, close) and act on true, so the first button
 * returns true and the second returns false, both with RESULT_OK. Back returns RESULT_CANCELED
 * with no data.
 */
public class PopupSelection extends BaseActivity {
    /**
     * These are the extra keys. The caller sets the title, the message and both labels under the
     * last four, and reads the boolean answer under this one.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnPopupFirst;
    Button btnPopupSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches it.
        setContentView(R.layout.popup_selection);

        initView();
        setBtnClickListener();

        // An extra that the caller left out comes back null from getStringExtra.
        Intent i = getIntent();
        textPopupTitle.setText(i.getStringExtra(POPUP_SELECTION_TITLE));
        textPopupMessage.setText(i.getStringExtra(POPUP_SELECTION_MESSAGE));
        btnPopupFirst.setText(i.getStringExtra(POPUP_SELECTION_BUTTON1));
        btnPopupSecond.setText(i.getStringExtra(POPUP_SELECTION_BUTTON2));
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
        // This is called after super.finish, so the closing runs with no enter animation and fades
        // this popup out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textPopupTitle = findViewById(R.id.textPopupTitle);
        textPopupMessage = findViewById(R.id.textPopupMessage);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(true);
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(false);
            }
        });
    }

    /**
     * The result is set before finish, so it is in place when the result is delivered to the
     * caller.
     */
    private void selectResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back answers neither button.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        // Any other key, or a key event that is not ACTION_DOWN, keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
