/*
 * Shows a side menu as its own activity over a tappable blank area and tells the caller, through
 * an int extra under SIDE_MENU_RESULT, which action closed it. Items either fade out and finish
 * with a result code (background, restore, refresh) or open another popup for a result. The
 * reminder item goes through a notification permission popup and, on Android 13 and above, the
 * system permission request, which onActivityResult and agreedNotiPermission carry on. checkReward
 * sets the reward-ad item from a stored time, both on create and after the reward popup returns
 * OK, which also sets is_refresh so a later plain close reports SIDE_MENU_REFRESH.
 */
package com.pelrivik.lifeplan.view.popup;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.BaseActivity;

import java.util.Date;

public class PopupSideMenu extends BaseActivity {

    public final static String TAG = "PopupSideMenu";

    /**
     * Key of the int extra in the result intent; its value is one of the three SIDE_MENU_ codes
     * below.
     */
    public final static String SIDE_MENU_RESULT = "SideMenuResult";

    final public static int SIDE_MENU_BACKGROUND = 0;
    final public static int SIDE_MENU_RESTORE = 1;
    final public static int SIDE_MENU_REFRESH = 2;

    View blank;
    TextView textBackground, textPrivate, textService, textQnA, textGuide, textRestore, textRemoveAds, textRemind;
    RelativeLayout layoutBackground, layoutPrivate, layoutService, layoutQnA, layoutGuide, layoutRestore, layoutRemoveAds, layoutRemind;

    /**
     * Set only when the reward popup (request code 1131) returns RESULT_OK; exitSideMenu then
     * reports SIDE_MENU_REFRESH instead of RESULT_CANCELED.
     */
    boolean is_refresh = false;
    /**
     * True while the stored reward time has hours left; checkReward sets it, and it makes the
     * remove-ads item show a toast instead of opening the reward popup.
     */
    boolean is_reward_ad_off = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.popup_side_menu);
        initView();
        setBtnClickListener();
        checkReward();

        // Reads the language of the application resources' locale; for any language other than
        // "ko" the private agreement item is hidden, so only the service agreement stays visible.
        if(!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
            layoutPrivate.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path (back, blank tap, restore, background), so each one slides out
        // with side_exit; the 0 enter animation leaves the activity underneath without its own
        // animation.
        overridePendingTransition(0, R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the whole decor view tree through RecycleUtils after super.onDestroy, then
        // requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fade-in only runs while the blank area is invisible, so returning from a child popup
        // with it still visible does not replay the animation.
        if(blank.getVisibility() == View.INVISIBLE) {
            Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
            startAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            blank.startAnimation(startAnimation);
        }
    }

    private void initView() {
        // layoutSpare is the area outside the menu; tapping it closes the menu like the back key.
        blank = findViewById(R.id.layoutSpare);
        textBackground = findViewById(R.id.textBackground);
        textPrivate = findViewById(R.id.textPrivate);
        textService = findViewById(R.id.textService);
        textQnA = findViewById(R.id.textQnA);
        textGuide = findViewById(R.id.textGuide);
        textRestore = findViewById(R.id.textRestore);
        textRemoveAds = findViewById(R.id.textRemoveAds);
        textRemind = findViewById(R.id.textRemind);
        layoutBackground = findViewById(R.id.layoutBackground);
        layoutPrivate = findViewById(R.id.layoutPrivate);
        layoutService = findViewById(R.id.layoutService);
        layoutQnA = findViewById(R.id.layoutQnA);
        layoutGuide = findViewById(R.id.layoutGuide);
        layoutRestore = findViewById(R.id.layoutRestore);
        layoutRemoveAds = findViewById(R.id.layoutRemoveAds);
        layoutRemind = findViewById(R.id.layoutRemind);

        // Applies the app's normal font to all eight item labels in one call.
        MApp.getMAppContext().setNormalFontToView(textBackground, textPrivate, textService, textQnA, textRemind, textRestore, textGuide, textRemoveAds);
    }

    private void setBtnClickListener() {
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                startAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The blank area is hidden at the end of the fade so it does not flash
                        // back before the exit animation runs.
                        blank.setVisibility(View.INVISIBLE);
                        exitSideMenu();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(startAnimation);
            }
        });
        layoutRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 알림 권한 체크
                if(!checkNotiPermission()) {
                    // Without the permission, PopupPermissionNoti opens under
                    // REQ_NOTIFICATION_PERMISSION; its OK result is handled in onActivityResult,
                    // which either continues as granted or shows the guide.
                    moveToActivityForResult(PopupSideMenu.this, PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
                }else{
                    moveToActivityForResult(PopupSideMenu.this, PopupSettingAlarm.class, Definition.REQ_POPUP_SETTING_ALARM);
                }

            }
        });
        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the reward is active, tapping only shows the ad_remove_off toast, so the
                // reward popup cannot be opened again until checkReward finds the time used up.
                if(is_reward_ad_off) {
                    Toast.makeText(PopupSideMenu.this, getString(R.string.ad_remove_off), Toast.LENGTH_SHORT).show();
                }else {
                    // Request code 1131 is matched by the case in onActivityResult that sets
                    // is_refresh and rereads the reward state.
                    moveToActivityForResult(PopupSideMenu.this, PopupRewardAd.class, 1131);
                }
            }
        });
        layoutRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path ignores is_refresh: it always reports SIDE_MENU_RESTORE, even after a
                // reward was granted in this session.
                Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                startAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_RESTORE);
                        // The result is set just before finish() so the caller receives
                        // SIDE_MENU_RESTORE.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(startAnimation);
            }
        });
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                startAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        // Like restore, this reports SIDE_MENU_BACKGROUND whether or not
                        // is_refresh was set.
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_BACKGROUND);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(startAnimation);
            }
        });
        layoutPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 has no case in onActivityResult, so whatever PopupNotice returns
                // is ignored.
                moveToNoticeActivity(getString(R.string.side_menu_private_agreement), getString(R.string.agreement_private), getString(R.string.close), 0);
            }
        });
        layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNoticeActivity(getString(R.string.side_menu_service_agreement), getString(R.string.agreement_service), getString(R.string.close), 0);
            }
        });
        layoutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        layoutQnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a send intent for the support mail with the app name in the subject and a
                // block of app version, device model and OS release in the body, then lets the
                // user pick the sending app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                String os_version = Build.VERSION.RELEASE;
                String device = Build.MODEL;

                // Subject format is "[" + app name + "] " + the QnA label.
                String subject = "[" + getString(R.string.app_name) + "] " + getString(R.string.side_menu_qna);
                String qnaMessage = "";
                qnaMessage += "========================\n";
                qnaMessage += getString(R.string.setting_qna_base) + "\n";
                qnaMessage += getString(R.string.setting_qna_appversion) + " : " + UtilManager.getInstance().getAppVersionString(PopupSideMenu.this) + "\n";
                qnaMessage += getString(R.string.setting_qna_device) + " : " + device + "\n";
                qnaMessage += getString(R.string.setting_qna_sdk) + " : " + os_version + "\n";
                qnaMessage += "========================\n\n";
                qnaMessage += getString(R.string.setting_qna_guide) + "\n";
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, qnaMessage);
                startActivity(Intent.createChooser(i, getString(R.string.side_menu_qna)));
            }
        });
    }

    public void moveToNoticeActivity(String title, String message, String close, int req_code) {
        Intent intent = new Intent(PopupSideMenu.this, PopupNotice.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing PopupNotice on top of the stack instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", close);
        // PopupSize is always true for notices opened from here; the selection popup below never
        // sends it.
        intent.putExtra("PopupSize", true);
        startActivityForResult(intent, req_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String first, String second, int req_code) {
        final Intent intent = new Intent(PopupSideMenu.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", first);
        intent.putExtra("PopupSecondButton", second);
        startActivityForResult(intent, req_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void exitSideMenu() {
        // The result depends only on is_refresh: SIDE_MENU_REFRESH with RESULT_OK if a reward was
        // granted, otherwise RESULT_CANCELED with no data.
        if(is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void reqNotiPermission() {
        // Below TIRAMISU nothing happens at all: no counter change, no request and no settings
        // screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // The stored counter rises by one on each call; calls one and two (count 1, 2) show
            // the system request, and from the third (count 3) on the app notification settings
            // open instead.
            int remind_dialog_count = MApp.getMAppContext().getDataManager().getPrefInteger("noti_permission_agree", 0);
            remind_dialog_count++;
            MApp.getMAppContext().getDataManager().setPrefInteger("noti_permission_agree", remind_dialog_count);
            if (remind_dialog_count > 2) {
                Intent noti;
                noti = new Intent();
                noti.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                noti.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                // Opens the system settings screen for this package so the user can turn
                // notifications on there.
                moveToActivityForResult(noti, Definition.REQ_NOTIFICATION_SETTINGS);
            } else {
                // The grant result of this request goes to onRequestPermissionsResult, not to
                // onActivityResult, even though it shares request code REQ_NOTIFICATION_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Definition.REQ_NOTIFICATION_PERMISSION);
            }
        }
    }

    public void agreedNotiPermission() {
        // Once permission is given, notification channels are created, alarms are started with
        // false and serviceStart is called before the menu goes on.
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(this).startAlarms(false);
        serviceStart();

        // Repeats the reminder item's click so its permission check runs again and decides which
        // popup to open next.
        layoutRemind.callOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result returns here, so a cancelled reward popup leaves is_refresh and the
        // reward item unchanged.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Definition.REQ_POPUP_SELECTION :
                // An OK selection with PopupSelectResult true starts the permission request path
                // in reqNotiPermission; false does nothing.
                if (data.getBooleanExtra("PopupSelectResult", false)) {
                    reqNotiPermission();
                }
                break;
            case Definition.REQ_NOTIFICATION_PERMISSION :
                // Here it is the PopupPermissionNoti result: true continues as granted, anything
                // else shows the notification guide.
                if (data.getBooleanExtra("PopupSelectResult", false)) {
                    agreedNotiPermission();
                }else{
                    moveToNoticeActivity(getString(R.string.noti_guide_title), getString(R.string.noti_guide_message), getString(R.string.close), 0);
                }
                break;
            case 1131 :
                // Marks that the caller should refresh, then redraws the reward item from the
                // newly stored time.
                is_refresh = true;
                checkReward();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; returning true stops the default back
        // handling so the menu closes through the fade and exitSideMenu instead of finishing at
        // once.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    startAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blank.setVisibility(View.INVISIBLE);
                            exitSideMenu();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    blank.startAnimation(startAnimation);

                    return true;
            }
        }
        // Every other key, and the back key's other actions, fall through to the default handling.
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Remaining value is 24 minus UtilManager.getDiffTime(saved reward time, now). For example, a
     * diff of 5 gives 19, shown as "(19" plus the ad_remove_remained text. A diff of 30 gives -6,
     * which counts as expired. An empty "ad_remove_time" leaves it at 0, so the reward offer shows
     * again.
     */
    public void checkReward() {
        // Starting at 0 means a missing stored time falls into the expired branch below.
        int remaintime = 0;

        String end_time = MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", "");
        // getDiffTime receives the parsed stored time and the current time, and its result is
        // taken from 24.
        if(end_time.length() > 0) {
            remaintime = UtilManager.getDiffTime(UtilManager.stringToDate(end_time), new Date());
            remaintime = 24 - remaintime;
        }
        UtilManager.ELog(TAG, "remainTime : " + remaintime);

        // Zero and negatives both count as expired: remaintime 0 (a diff of exactly 24) already
        // shows the pink offer again.
        if(remaintime <= 0) {
            is_reward_ad_off = false;
            textRemoveAds.setText(R.string.ad_remove_today);
            layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_pink));
        }else{
            is_reward_ad_off = true;
            // Label is ad_remove, then " (", the hours left, the ad_remove_remained text and ")",
            // on a dark gray background.
            String text = getString(R.string.ad_remove) + " (" + remaintime + getString(R.string.ad_remove_remained) + ")";
            textRemoveAds.setText(text);
            layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
        }
    }

}
