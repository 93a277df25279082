/*
 * Shows a notice whose title, message and button label all come from the launching Intent. The
 * boolean size extra chooses between a short and a long layout before anything is looked up. Both
 * the confirm button and the back key close with RESULT_OK, so the caller only learns that the
 * notice was dismissed. Reading the extras first lets onCreate pick the layout, and the texts are
 * set only after initView has found the views.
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

public class PopupNotice extends BaseActivity {

    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_SIZE = "PopupSize";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnNoticeConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        String title = i.getStringExtra(POPUP_NOTICE_TITLE);
        // A missing or empty title falls back to a fixed default string. The message and label get
        // no default.
        if(title == null || title.isEmpty()) {
            title = "공지사항";
        }

        String message = i.getStringExtra(POPUP_NOTICE_MESSAGE);
        String button = i.getStringExtra(POPUP_NOTICE_BUTTON);

        // When the extra is absent it is false, so the short layout is used. Both layouts must
        // hold the three ids that initView looks up.
        boolean size = i.getBooleanExtra(POPUP_NOTICE_SIZE, false);

        if(size) {
            setContentView(R.layout.popup_notice_long);
        } else {
            setContentView(R.layout.popup_notice);
        }

        initView();

        setBtnClickListener();

        textPopupTitle.setText(title);
        // A missing message or label arrives as null, and TextView shows null as empty text. The
        // layout's own button text is replaced either way.
        textPopupMessage.setText(message);
        btnNoticeConfirm.setText(button);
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

        textPopupTitle = findViewById(R.id.textNoticeTitle);
        textPopupMessage = findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = findViewById(R.id.btnNoticeConfirm);

        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener() {
        btnNoticeConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Back gives the same result as the confirm button. There is no cancel outcome.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
