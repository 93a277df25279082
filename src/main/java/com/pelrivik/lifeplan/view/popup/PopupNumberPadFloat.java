package com.pelrivik.lifeplan.view.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;

/**
 * Decimal number entry popup, PopupNumberPad with a decimal point key and no time mode. It reads an
 * initial float and a minus hint from extras. Confirm returns a float under POPUP_NUMPAD_RESULT
 * with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PopupNumberPadFloat extends PopupNumberPad {

    Button btnLockNumFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnLockNumFloat = findViewById(R.id.btnLockNumFloat);
        MApp.getMAppContext().setNormalFontToView(btnLockNumFloat);

        btnLockNumFloat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only one point is allowed. On the "0" placeholder it gives "0.", which the
                // digit keys keep, so pressing 5 on it gives "0.5".
                if (!digits.contains(".")) {
                    digits += ".";
                }

                textNum.setText(digits);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.popup_numberpad_float;
    }

    /**
     * A trailing point is dropped when parsing, so "12." reads as 12.
     */
    @Override
    protected void confirm() {
        // What is left of "" or "." holds no digit: a toast asks for a number and the popup stays
        // open.
        if (digits.replace(".", "").length() == 0) {
            Toast.makeText(this, getString(R.string.number_pad_input), Toast.LENGTH_SHORT).show();
            return;
        }

        // The rest is digits with at most one point, which always parses. Too many digits
        // overflow to infinity, which cannot be stored.
        if (Float.isInfinite(Float.parseFloat(digits))) {
            Toast.makeText(this, getString(R.string.number_pad_input_err), Toast.LENGTH_SHORT).show();
            return;
        }

        super.confirm();
    }
}
