package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.math.BigDecimal;

/**
 * Decimal number entry popup, PopupNumberPad with a decimal point key and no time mode. It reads an
 * initial float and a minus hint from extras. Confirm returns a float under POPUP_NUMPAD_RESULT
 * with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PopupNumberPadFloat extends BaseActivity {

    public static final String POPUP_SELECTED_NUM = "PopupSelectedNum";
    public static final String POPUP_SELECTED_MINUS = "PopupSelectedMinus";
    public static final String POPUP_NUMPAD_RESULT = "PopupNumPadResult";

    /**
     * Holds the typed digits and at most one point, without any sign. "0" stands for an empty
     * entry, so the next digit replaces it instead of appending.
     */
    String password = "0";

    TextView textNum;

    TextView textMinus;

    Button btnConfirm;
    Button btnBack;
    Button btnLockNum1;
    Button btnLockNum2;
    Button btnLockNum3;
    Button btnLockNum4;
    Button btnLockNum5;
    Button btnLockNum6;
    Button btnLockNum7;
    Button btnLockNum8;
    Button btnLockNum9;
    Button btnLockNum0;
    Button btnLockNumFloat;
    Button btnLockNumMinus;
    Button btnLockDelete;

    /**
     * The sign is kept apart from the digits and is only applied on confirm.
     */
    boolean minus_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_numberpad_float);

        initView();

        setBtnClickListener();

        Intent i = getIntent();

        // The value defaults to 0 when the extra is absent.
        float num = i.getFloatExtra(POPUP_SELECTED_NUM, 0);
        boolean m = i.getBooleanExtra(POPUP_SELECTED_MINUS, false);

        if(num < 0 || m) {
            minus_flag = true;
            textMinus.setVisibility(View.VISIBLE);
            btnLockNumMinus.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
            num *= (-1);
        }

        // Plain digits without a trailing ".0" or an exponent: 12.0 gives "12", 2.5 gives "2.5"
        // and 1.0E10 gives "10000000000", so later digits and the point append to what is shown.
        password = new BigDecimal(String.valueOf(num)).stripTrailingZeros().toPlainString();
        textNum.setText(password);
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

        textNum = (TextView) findViewById(R.id.textNum);
        textMinus = (TextView) findViewById(R.id.textMinus);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnLockNum1 = (Button) findViewById(R.id.btnLockNum1);
        btnLockNum2 = (Button) findViewById(R.id.btnLockNum2);
        btnLockNum3 = (Button) findViewById(R.id.btnLockNum3);
        btnLockNum4 = (Button) findViewById(R.id.btnLockNum4);
        btnLockNum5 = (Button) findViewById(R.id.btnLockNum5);
        btnLockNum6 = (Button) findViewById(R.id.btnLockNum6);
        btnLockNum7 = (Button) findViewById(R.id.btnLockNum7);
        btnLockNum8 = (Button) findViewById(R.id.btnLockNum8);
        btnLockNum9 = (Button) findViewById(R.id.btnLockNum9);
        btnLockNum0 = (Button) findViewById(R.id.btnLockNum0);
        btnLockNumFloat = (Button) findViewById(R.id.btnLockNumFloat);
        btnLockNumMinus = (Button) findViewById(R.id.btnLockNumMinus);
        btnLockDelete = (Button) findViewById(R.id.btnLockDelete);

        MApp.getMAppContext().setNormalFontToView(textNum, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5,
                btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, btnLockNumFloat, btnLockDelete, btnLockNumMinus, textMinus);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A trailing point is dropped, so "12." reads as 12. What is left of "" or "."
                // holds no digit: a toast asks for a number and the popup stays open.
                String input = password;
                if (input.endsWith(".")) {
                    input = input.substring(0, input.length() - 1);
                }
                if (input.length() == 0) {
                    Toast.makeText(PopupNumberPadFloat.this, getString(R.string.number_pad_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The rest is digits with at most one point, which always parses. Too many
                // digits overflow to infinity, which cannot be stored.
                float num = Float.parseFloat(input);
                if (Float.isInfinite(num)) {
                    Toast.makeText(PopupNumberPadFloat.this, getString(R.string.number_pad_input_err), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(minus_flag) num *= (-1);

                Intent t = new Intent();
                t.putExtra(POPUP_NUMPAD_RESULT, num);
                setResult(RESULT_OK, t);
                finish();
            }
        });

        btnLockNumMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minus_flag = !minus_flag;

                if(minus_flag) {
                    textMinus.setVisibility(View.VISIBLE);
                    btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_dark_gray));
                } else {
                    textMinus.setVisibility(View.GONE);
                    btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_light_black2));
                }
            }
        });

        // Button n types the digit n.
        Button[] numButtons = {btnLockNum0, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4,
                btnLockNum5, btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9};
        for (int n = 0; n < numButtons.length; n++) {
            final String digit = String.valueOf(n);
            numButtons[n].setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Replacing the "0" placeholder stops leading zeros from building up. "0."
                    // is kept, so pressing 5 on it gives "0.5".
                    if (password.contentEquals("0")) password = "";

                    password += digit;

                    textNum.setText(password);
                }
            });
        }

        btnLockNumFloat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only one point is allowed. On the "0" placeholder it gives "0.".
                if (!password.contains(".")) {
                    password += ".";
                }

                textNum.setText(password);
            }
        });

        btnLockDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (password.length() > 0) {
                    password = password.substring(0, password.length() - 1);
                }

                // Deleting the last character falls back to "0".
                if (password.length() == 0) {
                    password = "0";
                }

                textNum.setText(password);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels like btnBack and returns no value.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
