package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;

import java.text.DecimalFormat;

/**
 * Popup for entering a signed number, picked on PopupNumberPadFloat, together with a timestamp and
 * a memo as PopupAddCount takes them. It returns them to the caller with RESULT_OK, or returns
 * RESULT_CANCELED on back.
 */
public class PopupAddNum extends PopupAddCount {
    public static final String POPUP_RESULT_PROGRESS = "PopupResultProgress";

    /**
     * The magnitude, never negative. The sign is kept separately in is_minus and applied only when
     * confirming.
     */
    float num = 0;

    boolean is_minus = false;

    //Add Num Components
    Button btnIndecr;
    Button btnNum;
    TextView textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(is_modify) {
            num = Math.abs(DataManager.completeData.progress);
            is_minus = DataManager.completeData.progress < 0;
        } else if(DataManager.goalData.indecr == 0) {
            // A new record starts with the minus sign when the goal's indecr is 0. btnIndecr can
            // still flip it.
            is_minus = true;
        }
        setMinusLabel();
        setNumLabel();

        btnIndecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_minus = !is_minus;
                setMinusLabel();
            }
        });

        btnNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad opens with the signed value, and with its minus on even for 0.
                Intent intent = new Intent(PopupAddNum.this, PopupNumberPadFloat.class);
                intent.putExtra(PopupNumberPadFloat.POPUP_SELECTED_NUM, is_minus ? -num : num);
                intent.putExtra(PopupNumberPadFloat.POPUP_SELECTED_MINUS, is_minus);
                moveToActivityForResult(intent, Definition.REQ_POPUP_NUMBERPAD);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.popup_goal_add_num;
    }

    @Override
    protected void initView() {
        super.initView();
        btnNum = findViewById(R.id.btnNum);
        btnIndecr = findViewById(R.id.btnIndecr);
        textInput = findViewById(R.id.textInput);

        MApp.getMAppContext().setNormalFontToView(textInput, btnNum, btnIndecr);
    }

    /**
     * A zero value is rejected with a toast and the popup stays open.
     */
    @Override
    protected boolean putResult(Intent i) {
        float result = is_minus ? -num : num;
        if(result == 0) {
            Toast.makeText(PopupAddNum.this, getString(R.string.goal_details_input_not_zero), Toast.LENGTH_SHORT).show();
            return false;
        }
        i.putExtra(POPUP_RESULT_PROGRESS, result);
        return true;
    }

    public void setMinusLabel() {
        if(is_minus) {
            btnIndecr.setBackgroundResource(R.drawable.category_btn_red_small_selected);
            btnIndecr.setText("-");
        } else {
            btnIndecr.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
            btnIndecr.setText("+");
        }
    }

    /**
     * Shows the magnitude like the goal screen does (at most two decimals), or the hint while it
     * is 0.
     */
    public void setNumLabel() {
        if(num == 0) {
            btnNum.setText(R.string.goal_details_input_num_hint);
        } else {
            btnNum.setText(new DecimalFormat("###,###.##").format(num));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled number pad leaves the value unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Definition.REQ_POPUP_NUMBERPAD) {
            // The pad returns the signed value. A 0 keeps the current sign.
            float result = data.getFloatExtra(PopupNumberPadFloat.POPUP_NUMPAD_RESULT, 0);
            if(result != 0) {
                is_minus = result < 0;
            }
            num = Math.abs(result);
            setMinusLabel();
            setNumLabel();
        }
    }
}
