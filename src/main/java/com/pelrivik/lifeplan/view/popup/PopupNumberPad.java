/*
 * Runs a numeric keypad as an activity that edits one float and returns it under
 * POPUP_NUMPAD_RESULT with RESULT_OK. The typed value is kept as a digit string in digits,
 * separate from the sign in minus_flag. Each digit button appends to digits, and delete trims it.
 * confirm parses digits, checks any hour or minute limit, applies the sign and closes. time_mode
 * comes from the Intent: 0 allows a sign, and any other value hides the minus button, with 2 and 3
 * also capping hours and minutes. Back and btnBack return RESULT_CANCELED with no value.
 */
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

public class PopupNumberPad extends BaseActivity {

    public static final String POPUP_SELECTED_NUM = "PopupSelectedNum";
    public static final String POPUP_SELECTED_MINUS = "PopupSelectedMinus";
    public static final String POPUP_NUMPAD_RESULT = "PopupNumPadResult";
    public static final String POPUP_SELECTED_TIME = "PopupSelectedTimeMode";

    /**
     * The text shown in textNum. It is never empty, and "0" means nothing has been typed yet, so
     * the next digit replaces it.
     */
    String digits = "0";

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
    Button btnLockNumMinus;
    Button btnLockDelete;

    /**
     * The sign of the value. confirm applies it to the parsed number.
     */
    boolean minus_flag = false;

    /**
     * 0 means signed input. 2 caps the value below 24 and 3 caps it below 60. Other nonzero values
     * only hide the sign.
     */
    int time_mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLayout is overridable, but any layout it returns must contain every id that initView
        // looks up, or setBtnClickListener fails on a null view.
        setContentView(getLayout());

        initView();

        setBtnClickListener();

        Intent i = getIntent();

        // Defaults to 0 when absent, which displays as "0".
        float num = i.getFloatExtra(POPUP_SELECTED_NUM, 0);
        boolean m = i.getBooleanExtra(POPUP_SELECTED_MINUS, false);

        time_mode = i.getIntExtra(POPUP_SELECTED_TIME, 0);

        if(time_mode == 0) {
            // A negative starting value or the minus extra turns the sign on. The magnitude goes
            // into digits, so -3.0 shows as "3" with the minus mark. In time modes the sign is
            // never turned on.
            if(num < 0 || m) {
                minus_flag = true;
                textMinus.setVisibility(View.VISIBLE);
                btnLockNumMinus.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
                num = Math.abs(num);
            }
        } else {
            textMinus.setVisibility(View.GONE);
            btnLockNumMinus.setVisibility(View.GONE);
        }

        // This replaces the initial "0", so the starting value is what the first delete trims.
        digits = toDigits(num);
        textNum.setText(digits);
    }

    protected int getLayout() {
        return R.layout.popup_numberpad;
    }

    /**
     * The unsigned value as typed digits, without a trailing ".0" or an exponent: 12.0 gives "12"
     * and 1.0E7 gives "10000000". A fractional value like 2.5 stays "2.5", and later digits append
     * after it, so pressing 1 gives "2.51".
     */
    protected String toDigits(float num) {
        return new BigDecimal(String.valueOf(num)).stripTrailingZeros().toPlainString();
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

        textNum = findViewById(R.id.textNum);
        textMinus = findViewById(R.id.textMinus);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnBack = findViewById(R.id.btnBack);
        btnLockNum1 = findViewById(R.id.btnLockNum1);
        btnLockNum2 = findViewById(R.id.btnLockNum2);
        btnLockNum3 = findViewById(R.id.btnLockNum3);
        btnLockNum4 = findViewById(R.id.btnLockNum4);
        btnLockNum5 = findViewById(R.id.btnLockNum5);
        btnLockNum6 = findViewById(R.id.btnLockNum6);
        btnLockNum7 = findViewById(R.id.btnLockNum7);
        btnLockNum8 = findViewById(R.id.btnLockNum8);
        btnLockNum9 = findViewById(R.id.btnLockNum9);
        btnLockNum0 = findViewById(R.id.btnLockNum0);
        btnLockNumMinus = findViewById(R.id.btnLockNumMinus);
        btnLockDelete = findViewById(R.id.btnLockDelete);

        MApp.getMAppContext().setNormalFontToView(textNum, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5,
                btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, btnLockDelete, btnLockNumMinus, textMinus);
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
                // confirm may stay open and show a toast, so this listener does not finish by
                // itself.
                confirm();
            }
        });

        btnLockNumMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only the flag and the display, never the digits. The button
                // colour shows the current state.
                minus_flag = !minus_flag;

                if(minus_flag) {
                    textMinus.setVisibility(View.VISIBLE);
                    btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPad.this, R.color.color_dark_gray));
                } else {
                    textMinus.setVisibility(View.GONE);
                    btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPad.this, R.color.color_light_black2));
                }
            }
        });

        btnLockNum1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // This drops the placeholder so no leading zero builds up: "0" then 1 then 2 gives
                // "12". Pressing 0 on "0" gives "0" again. There is no length cap, and a value
                // past float range parses to Infinity in confirm.
                if (digits.contentEquals("0")) digits = "";

                digits += "1";

                textNum.setText(digits);
            }
        });
        btnLockNum2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "2";

                textNum.setText(digits);
            }
        });
        btnLockNum3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "3";

                textNum.setText(digits);
            }
        });
        btnLockNum4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "4";

                textNum.setText(digits);
            }
        });
        btnLockNum5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "5";

                textNum.setText(digits);
            }
        });
        btnLockNum6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "6";

                textNum.setText(digits);
            }
        });
        btnLockNum7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "7";

                textNum.setText(digits);
            }
        });
        btnLockNum8.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "8";

                textNum.setText(digits);
            }
        });
        btnLockNum9.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "9";

                textNum.setText(digits);
            }
        });
        btnLockNum0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (digits.contentEquals("0")) digits = "";

                digits += "0";

                textNum.setText(digits);
            }
        });
        btnLockDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Removes one character, which can be the decimal point: "2.5" becomes "2." and
                // then "2", and "2." still parses as 2.0.
                if (digits.length() > 0) {
                    digits = digits.substring(0, digits.length() - 1);
                }

                // Restores the placeholder after the last character is removed, which keeps digits
                // non-empty for confirm.
                if (digits.length() == 0) {
                    digits = "0";
                }

                textNum.setText(digits);
            }
        });
    }

    /**
     * Returns the typed value with its sign, or shows why it cannot be taken and stays open.
     */
    protected void confirm() {
        float num;

        // digits is never empty here, because delete restores "0". Float has a 24-bit
        // mantissa, so "16777217" parses to 16777216.
        num = Float.parseFloat(digits);

        // Limits apply to the unsigned value. In hour mode "24" shows a toast and the popup stays
        // open, while "23" returns 23.0.
        if(time_mode == 2) {    // hour
            if(num >= 24) {
                Toast.makeText(PopupNumberPad.this, getString(R.string.goal_details_input_time_hour_limit), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if(time_mode == 3) { // min
            if(num >= 60) {
                Toast.makeText(PopupNumberPad.this, getString(R.string.goal_details_input_time_min_limit), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // This comes after the limit checks, so the sign never affects them. Typing 5 with minus
        // on returns -5.0.
        if(minus_flag) num *= (-1);

        Intent t = new Intent();
        // Put as a float extra, so the caller must read it back as a float.
        t.putExtra(POPUP_NUMPAD_RESULT, num);
        setResult(RESULT_OK, t);
        finish();
    }

    @Override   // 백버튼 이벤트
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Same outcome as btnBack. Returning true consumes the key.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
