/*
 * Offers a rewarded ad that disables banners for 24 hours. btnReward starts loadRewardAd, which
 * loads the ad asynchronously and shows it as soon as it arrives. The earned-reward callback leads
 * to rewardEarned, which stores the time, shows a toast and finishes. A failed load restores the
 * button and keeps the popup open for another try. btnClose and the back key finish with
 * RESULT_CANCELED.
 */
package com.pelrivik.lifeplan.view.popup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Offers a rewarded ad that turns banners off for 24 hours. When the reward is earned it stores
 * the moment in "ad_remove_time" ("yyyy-MM-dd HH:mm:ss") and returns RESULT_OK. Close or back
 * returns RESULT_CANCELED.
 */
public class PopupRewardAd extends BaseActivity {
    /**
     * Log tag for ad load failures.
     */
    public static final String TAG = "PopupRewardAd";

    TextView textTitle;
    TextView textGuide;
    Button btnReward;
    Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_reward);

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
        btnReward = findViewById(R.id.btnReward);
        btnClose = findViewById(R.id.btnClose);
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnReward, btnClose);
    }

    private void setBtnClickListener() {
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardAd();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The button stays disabled while the ad loads, so a second tap does not load another.
     */
    public void loadRewardAd() {
        btnReward.setEnabled(false);
        btnReward.setText(R.string.ad_remove_reward_loading);

        // DEBUG_MODE selects the test ad unit instead of the real one; both ids come from string
        // resources.
        String adUnitId = getString(Definition.DEBUG_MODE ? R.string.admob_test_reward : R.string.admob_reward);
        RewardedAd.load(this, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // The ad is shown straight from the load callback, with no cached reference. Only
                // the earned-reward listener reaches rewardEarned and finishes the popup.
                rewardedAd.show(PopupRewardAd.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        rewardEarned();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The error code and message go to the log. The user only sees the generic
                // not-ready toast.
                UtilManager.ELog(TAG, "onAdFailedToLoad:" + error.getCode() + ", " + error.getMessage());
                // Re-enabled with its normal text so a failed load can be retried.
                btnReward.setEnabled(true);
                btnReward.setText(R.string.ad_remove_reward);
                Toast.makeText(PopupRewardAd.this, getString(R.string.ad_remove_not_ready), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the moment of the reward; banners stay off while fewer than 24 hours have passed
     * since it (BaseActivity.checkBannerEnable, PopupSideMenu.checkReward).
     */
    public void rewardEarned() {
        // The device's local time at the reward, with seconds, in the default locale.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        MApp.getMAppContext().getDataManager().setPrefString("ad_remove_time", now);
        Toast.makeText(this, getString(R.string.ad_remove_complete), Toast.LENGTH_SHORT).show();
        // RESULT_OK carries no data Intent; the stored preference is the only record of the
        // reward.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press is intercepted; any other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
