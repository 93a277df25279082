package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

/**
 * Leads to the draw-over-apps setting. It finishes with RESULT_OK and the boolean
 * "PopupSelectResult": whether the permission is granted after the setting screen. "Later" and
 * back answer false. The boolean extra "PermissionRetry" picks the message for a repeated ask.
 * PopupPermissionBattery does the same for the battery optimization exemption, and
 * PopupPermissionRetry for both.
 */
public class PopupPermissionOverlay extends BaseActivity {
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    // checkPermission's type, with this screen's layout and repeated-ask message
    int type = Definition.PERMISSION_DRAW_OVERLAYS;
    int layout = R.layout.popup_permission_overlay;
    int retryMessage = R.string.permission_overlay_retry;

    TextView textTitle;
    TextView textGuide;
    Button btnNext;
    Button btnLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        initView();
        setBtnClickListener();

        if(getIntent().getBooleanExtra("PermissionRetry", false)) {
            textGuide.setText(retryMessage);
        }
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
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnNext = findViewById(R.id.btnNext);
        btnLater = findViewById(R.id.btnLater);
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnNext, btnLater);
    }

    private void setBtnClickListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(false);
            }
        });
    }

    /**
     * Opens the setting, or answers true when the permission is granted already.
     */
    protected void next() {
        if(checkPermission(type)) {
            selectResult(true);
            return;
        }
        moveToPermissionSetting(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The setting screen gives no result of its own, so the permission is checked again.
        if(requestCode == Definition.REQ_MANAGE_OVERLAY_PERMISSION || requestCode == Definition.REQ_BATTERY_IGNORE_SETTINGS) {
            selectResult(checkPermission(type));
        }
    }

    protected void selectResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back answers like "Later".
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                selectResult(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
