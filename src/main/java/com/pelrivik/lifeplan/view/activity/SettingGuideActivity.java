package com.pelrivik.lifeplan.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.container.list.ImageAdapter;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;

/**
 * Walks through the draw-over-apps setting and the battery-optimisation exemption the lock screen
 * needs. It finishes with RESULT_OK and the boolean "PopupGuideResult": true once both are
 * granted, false from "Later" or back, so the caller can tell how to grant them later.
 */
public class SettingGuideActivity extends BaseActivity {
    public static final String POPUP_GUIDE_RESULT = "PopupGuideResult";

    TextView textTitle, textGuide;
    ViewPager guidePager;
    Button btnNext, btnLater;

    ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Once opened, the guide comes back on its own only on the launches MainActivity picks.
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.SETTING_GUIDE_OPEN, true);

        initView();
        setBtnClickListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        guidePager = findViewById(R.id.guidePager);
        btnNext = findViewById(R.id.btnNext);
        btnLater = findViewById(R.id.btnLater);
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnNext, btnLater);

        int[] guides = {R.drawable.guide, R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_overapps,
                R.drawable.guide_battery_step1, R.drawable.guide_battery_step2};
        imageAdapter = new ImageAdapter(this, guides);
        guidePager.setAdapter(imageAdapter);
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
                exitGuide(false);
            }
        });
    }

    /**
     * Opens the setting of the first missing permission, overlay before battery. With both
     * granted the guide is done.
     */
    public void requestNext() {
        if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            exitGuide(true);
        } else {
            moveToPermissionSetting(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) ? Definition.PERMISSION_IG_BATTERY_OPTIMIZATION : Definition.PERMISSION_DRAW_OVERLAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A granted step goes on to the next one. A refused one stays here, so the user can try
        // again or leave with "Later".
        switch (requestCode) {
            case Definition.REQ_MANAGE_OVERLAY_PERMISSION:
                if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
                    requestNext();
                } else {
                    Toast.makeText(this, getString(R.string.permission_overlay_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case Definition.REQ_BATTERY_IGNORE_SETTINGS:
                if(checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
                    requestNext();
                } else {
                    Toast.makeText(this, getString(R.string.permission_battery_failed), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void exitGuide(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_GUIDE_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back answers like "Later": the caller then shows how to grant the settings later, which
        // a cancel would skip.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitGuide(false);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
