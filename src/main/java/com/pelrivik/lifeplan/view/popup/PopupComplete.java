/*
 * Shows a celebration popup that plays a confetti burst when created and offers two buttons. The
 * first button returns RESULT_OK with a boolean extra of false under POPUP_SELECTION_RESULT; the
 * second returns true. The back key returns RESULT_CANCELED with no data, so callers must check
 * the result code before reading the extra. It closes with a fade-out transition.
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
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class PopupComplete extends BaseActivity {
    /**
     * Result extra key; the value is a boolean that tells which of the two buttons was pressed.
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
    KonfettiView viewKonfetti;

    View centerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_complete);

        initView();
        setBtnClickListener();

        // Uses the category color palette for particles. Particles are emitted from a strip x
        // 0–300, y -50, just above the view's top, at speeds 0–15, in directions 0–1000. Each one
        // lives 2000 ms and fades out, and about 300 are emitted per second for 2000 ms.
        viewKonfetti.build()
                .addColors(UtilManager.getColor(this, R.color.color_category_red),
                        UtilManager.getColor(this, R.color.color_category_yellow),
                        UtilManager.getColor(this, R.color.color_category_green),
                        UtilManager.getColor(this, R.color.color_category_blue),
                        UtilManager.getColor(this, R.color.color_category_gray),
                        UtilManager.getColor(this, R.color.color_category_dark_pink),
                        UtilManager.getColor(this, R.color.color_category_orange),
                        UtilManager.getColor(this, R.color.color_category_light_green),
                        UtilManager.getColor(this, R.color.color_category_purple),
                        UtilManager.getColor(this, R.color.color_category_light_gray),
                        UtilManager.getColor(this, R.color.color_category_light_red),
                        UtilManager.getColor(this, R.color.color_category_light_yellow),
                        UtilManager.getColor(this, R.color.color_category_pink),
                        UtilManager.getColor(this, R.color.color_category_sky))
                .setDirection(0.0, 1000.0)
                .setSpeed(0f, 15f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .setPosition(0f, Float.valueOf(300), -50f, Float.valueOf(-50))
                .streamFor(300, 2000L);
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
        // Replaces the default close animation with a fade-out; it must run right after
        // super.finish to take effect.
        overridePendingTransition(0, R.anim.fade_out);
    }

    //initialize view
    private void initView() {

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        viewKonfetti = findViewById(R.id.viewKonfetti);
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
                // The second button yields true with the same RESULT_OK code, so the extra is what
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
                // Cancelling sends no intent, so a caller reading the extra must check the result
                // code first.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
