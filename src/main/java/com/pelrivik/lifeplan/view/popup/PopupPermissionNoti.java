package com.pelrivik.lifeplan.view.popup;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

/**
 * Explains and asks for the notification permission (API 33 and above; below that it is granted
 * already). It always finishes with RESULT_OK and the boolean "PopupSelectResult": whether the
 * permission is granted now. "Later" and back answer false.
 */
public class PopupPermissionNoti extends BaseActivity {
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textTitle;
    TextView textGuide;
    Button btnConfirm;
    Button btnLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_noti);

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
        btnConfirm = findViewById(R.id.btnConfirm);
        btnLater = findViewById(R.id.btnLater);
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnConfirm, btnLater);
    }

    private void setBtnClickListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqNotiPermission();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(false);
            }
        });
    }

    public void reqNotiPermission() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            selectResult(true);
            return;
        }

        // "noti_permission_agree" counts every request. The first two ask for the runtime
        // permission; after two refusals the system stops asking, so the app's notification
        // settings open instead.
        int remind_dialog_count = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.NOTI_PERMISSION_AGREE, 0);
        remind_dialog_count++;
        MApp.getMAppContext().getDataManager().setPrefInteger(Definition.NOTI_PERMISSION_AGREE, remind_dialog_count);
        if (remind_dialog_count > 2) {
            Intent noti = new Intent();
            noti.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            noti.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            moveToActivityForResult(noti, Definition.REQ_NOTIFICATION_SETTINGS);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Definition.REQ_NOTIFICATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == Definition.REQ_NOTIFICATION_PERMISSION) {
            selectResult(checkNotiPermission());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen gives no result of its own, so the permission is checked again.
        if(requestCode == Definition.REQ_NOTIFICATION_SETTINGS) {
            selectResult(checkNotiPermission());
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
        // Back answers like "Later", so the caller still shows how to allow it later.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                selectResult(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
