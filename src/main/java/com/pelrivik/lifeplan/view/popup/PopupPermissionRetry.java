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
 * Asks again for both the draw-over-apps setting and the battery-optimisation exemption, one
 * after the other. It finishes with RESULT_OK and the boolean "PopupSelectResult": whether both
 * are granted. A refused step, "Later" and back answer false.
 */
public class PopupPermissionRetry extends BaseActivity {
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textTitle;
    TextView textGuide;
    Button btnNext;
    Button btnLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_retry);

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
                requestNext();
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
     * Opens the setting of the first missing permission, overlay before battery. With both
     * granted it answers true.
     */
    public void requestNext() {
        if(checkPermission(1) && checkPermission(2)) {
            selectResult(true);
        } else {
            moveToPermissionSetting(checkPermission(1) ? 2 : 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Definition.REQ_MANAGE_OVERLAY_PERMISSION:
                // Granted goes on to the battery step; refused ends here.
                if(checkPermission(1)) {
                    requestNext();
                } else {
                    selectResult(false);
                }
                break;
            case Definition.REQ_BATTERY_IGNORE_SETTINGS:
                selectResult(checkPermission(1) && checkPermission(2));
                break;
        }
    }

    private void selectResult(boolean result) {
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
