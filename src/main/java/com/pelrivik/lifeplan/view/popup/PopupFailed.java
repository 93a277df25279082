/*
 * Shows a two-choice popup with the same contract as PopupComplete but no animation. The first
 * button returns RESULT_OK with a boolean extra of false under POPUP_SELECTION_RESULT, and the
 * second returns true. The back key returns RESULT_CANCELED without data. It closes with a
 * fade-out.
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

public class PopupFailed extends BaseActivity {
    /**
     * Result extra key, with the same string as PopupComplete's, so a caller can read either
     * popup's answer the same way.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";

    TextView textTitle;
    TextView textGuide;
    Button btnPopupFirst;
    Button btnPopupSecond;

    View centerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_failed);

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
        // Fade-out replaces the default close animation; it is applied right after super.finish.
        overridePendingTransition(0, R.anim.fade_out);
    }

    //initialize view
    private void initView() {

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        centerView = findViewById(R.id.centerView);
        // The title gets the bold font; the message and both buttons get the normal font.
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The first button yields false; callers read it with getBooleanExtra under
                // POPUP_SELECTION_RESULT.
                intent.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The second button yields true with the same RESULT_OK code, so only the extra
                // tells the two buttons apart.
                intent.putExtra(POPUP_SELECTION_RESULT, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {                    //뒤로가기 버튼을 눌렀을 경우
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key sends no intent, so callers must check for RESULT_OK before reading
                // the boolean.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
