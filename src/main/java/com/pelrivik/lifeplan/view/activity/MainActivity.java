/*
 * The home screen shows the goals of one chosen category over a background image, with a clock, a
 * banner ad and permission, update and review prompts. onCreate builds the views and click
 * handlers, then initValues sets the background, counts the launch, checks permissions, decides on
 * ads and loads data, and checkIntent may then open a goal screen for a widget action. Sub-screens
 * are started for a result, and onActivityResult dispatches on the request code, mostly ending in
 * refreshData. State is shared through the static DataManager.goalData, which tells the add and
 * detail screens which goal to use, and through preferences such as selected_category,
 * remind_off_date, open_num and update_version. Server calls go through Retrofit: app info is sent
 * once per day and the FCM token is sent while its flag is set.
 */
package com.pelrivik.lifeplan.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.alarm.NotificationHelper;
import com.pelrivik.lifeplan.container.list.GoalListAdapter;
import com.pelrivik.lifeplan.container.list.GoalListViewHolder;
import com.pelrivik.lifeplan.container.listener.GoalClickListener;
import com.pelrivik.lifeplan.container.listener.GoalDragListener;
import com.pelrivik.lifeplan.container.listener.GoalTouchHelperCallback;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.RecycleUtils;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Common.CategoryData;
import com.pelrivik.lifeplan.model.Common.GoalData;
import com.pelrivik.lifeplan.model.Request.AppInfo;
import com.pelrivik.lifeplan.model.Request.FCMRegister;
import com.pelrivik.lifeplan.model.Response.RAppInfo;
import com.pelrivik.lifeplan.model.Response.RFCMRegister;
import com.pelrivik.lifeplan.network.RManager.RetrofitManager;
import com.pelrivik.lifeplan.view.popup.PopupCategorySelect;
import com.pelrivik.lifeplan.view.popup.PopupMainMenu;
import com.pelrivik.lifeplan.view.popup.PopupNotice;
import com.pelrivik.lifeplan.view.popup.PopupPermissionBattery;
import com.pelrivik.lifeplan.view.popup.PopupPermissionNoti;
import com.pelrivik.lifeplan.view.popup.PopupPermissionOverlay;
import com.pelrivik.lifeplan.view.popup.PopupPermissionRetry;
import com.pelrivik.lifeplan.view.popup.PopupSelection;
import com.pelrivik.lifeplan.view.popup.PopupSideMenu;
import com.pelrivik.lifeplan.view.widget.LifeplanWidget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements GoalDragListener because the adapter is given this activity as its drag listener, and
 * onStartDrag hands the dragged holder to the ItemTouchHelper.
 */
public class MainActivity extends BaseActivity implements GoalDragListener {

    public static final String TAG = "MainActivity";

    /**
     * Overlay drawn over the background image; setBGImage hides it for background indexes up to
     * Definition.BG_COLOR_NUM and shows it for higher ones or for a custom image.
     */
    RelativeLayout frontBG;
    ImageView imgLockBG;
    TextView textGuide;
    TextView textGoal;
    RecyclerView listGoal;
    Button btnMenu;
    Button btnSubMenu;
    Button btnAdd;

    /**
     * Toggles the "off for today" state stored as a date string in remind_off_date;
     * checkPermissions and several result handlers decide whether it is visible.
     */
    Button btnRemindOff;

    TextView textLockTime;
    TextView textLockDate;

    GoalListAdapter goalListAdapter;
    LinearLayoutManager linearLayoutManager;

    ItemTouchHelper mItemTouchHelper;

    /**
     * Null when no category exists. Id 0 is a synthetic "total" entry that loadCategoryData builds
     * in memory, not a database row.
     */
    CategoryData selectedCategoryData;
    RelativeLayout layoutAdView;

    /**
     * A new single-thread scheduler is made on each moveToActivity call, and the old one is shut
     * down first.
     */
    ScheduledExecutorService service;
    /**
     * Built once and reused, because it reads DataManager.goalData when it runs rather than
     * capturing a goal.
     */
    Runnable runnable;

    /**
     * Filled from preferences in onResume or from the server reply in appInfoNext, and opened when
     * the update notice returns OK.
     */
    String update_url;
    /**
     * True while an update notice opened from onResume is pending, so repeated resumes do not
     * stack notices.
     */
    boolean updatePopup = false;

    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView; initValues then relies on those views, and
        // checkIntent comes last so a widget action opens its screen only after the data has
        // loaded.
        setContentView(R.layout.activity_main);

        initView();
        setBtnClickListener();

        initValues();

        checkIntent(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter animation plus fade_out gives a plain fade when the home screen closes.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A launch still pending from moveToActivity is dropped with its thread.
        if(service != null) service.shutdownNow();

        //할당해지
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    //액티비티 새로 생성하지 않고, onNewItent 호출시 데이터 새로고침을 위해서 정의
    @Override
    public void onNewIntent(Intent intent) {
        UtilManager.ELog(TAG, "onNewIntent");
        // The list is reloaded before the new intent is checked, so a goal opened from the widget
        // sees current data.
        refreshData();
        checkIntent(intent);
    }

    public void checkIntent(Intent intent){
        if(intent != null) {
            UtilManager.ELog(TAG, "checkIntent");

            // ADD_ACTION clears the shared goal, so the delayed task in moveToActivity opens
            // GoalAddActivity.
            if (intent.getAction() != null && intent.getAction().contentEquals("com.pelrivik.lifeplan.ADD_ACTION")) {
                DataManager.goalData = null;
                moveToActivity();
            }
            else if (intent.getAction() != null && intent.getAction().contentEquals("com.pelrivik.lifeplan.LIST_ACTION")) {
                // The goal id arrives in the LIST_GOAL_ID extra, defaulting to 0. loadGoal returns
                // null for an id with no row, and then nothing opens.
                int goal_id = intent.getIntExtra("com.pelrivik.lifeplan.LIST_GOAL_ID", 0);
                UtilManager.ELog(TAG, "goal_id:" + goal_id);
                DataManager.goalData = loadGoal(goal_id);

                if(DataManager.goalData != null)
                    moveToActivity();
            }else{
                // Any other action, including a launch with no action at all, only marks the data
                // as refreshed.
                is_refresh = true;
            }
        }
    }

    /**
     * Order matters here. The launch counter is read before it is incremented, so
     * checkPermissions gets the number of earlier launches (0 on the first launch). The ad rule
     * below reads the incremented value.
     */
    private void initValues(){
        UtilManager.ELog(TAG, "initValues");

        //set BG Image
        setBackgroundImg();

        getScreenSize(MainActivity.this);

        int open_num = MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0);
        MApp.getMAppContext().getDataManager().setPrefInteger("open_num", open_num + 1);

        //권한 체크
        checkPermissions(open_num);

        boolean inapp_purchased = MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false);
        if(!inapp_purchased) {
            // The check uses the incremented count: the first launch stores 1, so ads turn on from
            // the sixth launch (read 5, stored 6, and 6 > 5) unless a purchase is recorded.
            if (MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0) > 5) {
                MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", true);
            } else {
                MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", false);
            }
        }else{
            // A recorded purchase forces ads off, whatever the launch count.
            MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", false);
        }

        //Banner Ad
        startBannerAd();

        //Load Goal data
        refreshData();

    }

    public void cancelDailyNotification(){
        UtilManager.ELog(TAG, "cancelDailyNotification");
        // Removes the notification posted under the NOTIFICATION_DAILY id, if it is still shown.
        NotificationHelper.getInstance(MainActivity.this).getNotiManager().cancel(Definition.NOTIFICATION_DAILY);
    }

    public void startMainService(){
        // Channels are created before alarms and the service start; on Android 8 and later a
        // notification posted to a channel that does not exist is not shown.
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(MainActivity.this).startAlarms(false);
        serviceStart();
    }

    /**
     * The notification permission gates everything else. Without it, only PopupPermissionNoti
     * (REQ_NOTIFICATION_PERMISSION) opens, and a positive answer comes back here with open_num 0.
     */
    public void checkPermissions(int open_num){
        //알림 권한부터 체크
        if(checkNotiPermission()){
            // Runs on every call where notification permission is granted, including the re-check
            // after the permission popup returns OK.
            startMainService();
            cancelDailyNotification();

            //잠금화면 권한
            boolean overlayPer = checkPermission(Definition.PERMISSION_DRAW_OVERLAYS);
            //배터리 최적화
            boolean batteryPer = checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION);

            // If either the overlay permission or the battery optimization exemption is missing,
            // the remind-off button is hidden and one guide or retry path is taken.
            if(!overlayPer || !batteryPer) {
                btnRemindOff.setVisibility(View.GONE);

                // While setting_guide_open is false, the guide opens on every launch that reaches
                // this point.
                boolean setting_guide_open = MApp.getMAppContext().getDataManager().getPrefBoolean("setting_guide_open", false);
                if(!setting_guide_open) {
                    moveToActivityForResult(SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                }
                else{
                    //실행 횟수가 5이거나 10으로 나눈 나머지가 9일 때 안내
                    if(open_num == 5 || (open_num % 10) == 9){
                        moveToActivityForResult(SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                    }
                    else{
                        //설정 안내를 완료한 적이 있으면 권한 재요청
                        int remind_flag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 0);
                        // remind_flag becomes 1 only when the setting guide (REQ_REMIND_GUIDE)
                        // reports success, so retry popups appear only after the guide was
                        // completed once.
                        if(remind_flag != 0) {
                            checkRetry();
                        }
                    }
                }
            }
            else{
                //알림 등록(서비스 시작)과 함께 알림 버튼 멈춤을 함께 체크
                Date date = new Date();
                // The yyyy.MM.dd string is the key for "today". The button handler and onResume
                // build it the same way, so the strings compare equal within one day.
                String access_date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);

                // With at least one goal, remind_off_date is cleared here, so the check below can
                // match only when there are no goals and today's date was stored earlier.
                int userGoalCount = MApp.getMAppContext().getDatabase().numOfAllGoal();

                //목표가 없으면 오늘 하루 끄기 버튼을 풀어주자.
                if(userGoalCount == 0){
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_off_today);
                }
                else{
                    btnRemindOff.setVisibility(View.GONE);
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                }

                //Remind Off Button체크
                if(access_date.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", ""))) {
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_on_today);
                }
            }
        }
        else{
            // Answered through onActivityResult as PopupSelectResult, which then reaches
            // resultPermissionPopup.
            moveToActivityForResult(PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * At most one popup opens per call, and none when both permissions are granted.
     * REQ_RETRY_PERMISSIONS means both are missing, REQ_RETRY_OVERLAY only the overlay permission,
     * REQ_RETRY_BATTERY only the battery optimization exemption.
     */
    public void checkRetry(){
        //둘다 실패했을 때
        if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION))
        {
            // Only the overlay and battery popups get the PermissionRetry extra; the combined
            // retry popup is started without extras.
            Intent intent = new Intent(MainActivity.this, PopupPermissionRetry.class);
            moveToActivityForResult(intent, Definition.REQ_RETRY_PERMISSIONS);
        }
        else if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION))
        {
            Intent intent = new Intent(MainActivity.this, PopupPermissionOverlay.class);
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_OVERLAY);
        }
        else if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION))
        {
            Intent intent = new Intent(MainActivity.this, PopupPermissionBattery.class);
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_BATTERY);
        }
    }

    /**
     * Reached only from onActivityResult with RESULT_OK; ok is the boolean extra the popup
     * returned.
     */
    public void resultPermissionPopup(int request_code, boolean ok){
        switch(request_code){
            case Definition.REQ_REMIND_GUIDE: {
                if (ok) {
                    MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 1);
                    Toast.makeText(MainActivity.this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                }
                else{
                    String title = getString(R.string.noti_setting_title);
                    String message = getString(R.string.noti_setting_message);
                    String closeBtn = getString(R.string.close);

                    // Request code 0 matches no case in onActivityResult, so closing this notice
                    // triggers nothing further.
                    moveToNoticeActivity(title, message, closeBtn, false, 0);
                }
            }
            break;
            case Definition.REQ_NOTIFICATION_PERMISSION: {
                if(ok){
                    // Passing 0 as open_num matches neither 5 nor a remainder of 9, so on a
                    // re-check the guide opens only if setting_guide_open is false; otherwise the
                    // retry popups run when remind_flag is set.
                    checkPermissions(0);
                }
                else{
                    String title = getString(R.string.noti_guide_title);
                    String message = getString(R.string.noti_guide_message);
                    String closeBtn = getString(R.string.close);
                    moveToNoticeActivity(title, message, closeBtn, false, 0);
                }
            }
            break;
            // All three retry popups share one outcome: a success or failure toast and nothing
            // else.
            case Definition.REQ_RETRY_PERMISSIONS:
            case Definition.REQ_RETRY_BATTERY:
            case Definition.REQ_RETRY_OVERLAY: {
                if(ok){
                    Toast.makeText(MainActivity.this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(MainActivity.this, getString(R.string.permission_retry_faied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Any launch still pending is cancelled first, so only one sub-screen opens.
     * DataManager.goalData is read when the task runs, 500 ms later, not when it is scheduled.
     * Null opens GoalAddActivity (REQ_GOAL_ADD_ACTIVITY); anything else opens GoalDetailsActivity
     * (REQ_GOAL_DETAILS_ACTIVITY).
     */
    public void moveToActivity(){
        // Shutting down the previous scheduler cancels its pending launch, so quick repeated calls
        // open only one screen.
        if(service != null){
            service.shutdownNow();
            service = null;
        }

        if(runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(DataManager.goalData == null)
                        moveToSideActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
                    else
                        moveToSideActivityForResult(GoalDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
                }
            };
        }

        // The task runs on the executor's worker thread after the 500 ms delay, not on the main
        // thread.
        this.service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Compares dotted versions part by part as whole numbers, so "1.10.0" is newer than "1.9.0".
     * A missing part counts as 0.
     */
    static int compareVersion(String a, String b) {
        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // any character.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "2.0" against "2.0.1" compares "0" with "1" at the third part, which gives
            // a negative result, so "2.0" is older.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // A longer part is the bigger number ("10" beats "9", since 2 − 1 = 1); parts of equal
            // length compare as text ("12" vs "13" is negative). Only the sign of the result is
            // used.
            int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (d != 0) return d;
        }
        return 0;
    }

    public void updateService() {
        // The reload broadcast goes out only when notification permission is granted.
        // LocalBroadcastManager delivers it inside this process only.
        if(checkNotiPermission()) {
            UtilManager.ELog(TAG, "updateNoti");
            Intent notiIntent = new Intent("com.pelrivik.lifeplan.NOTI_RELOAD");
            LocalBroadcastManager.getInstance(this).sendBroadcast(notiIntent);
        }
    }

    public void updateWidget(){
        UtilManager.ELog(TAG, "updateWidget");
        //위젯 리프레시
        Intent widgetIntent = new Intent(this, LifeplanWidget.class);
        widgetIntent.setAction("com.pelrivik.lifeplan.LIST_REFRESH_LOAD");
        sendBroadcast(widgetIntent);
        updateService();
    }

    @Override
    public void onUserLeaveHint() {
        UtilManager.ELog(TAG, "onUserLeaveHint");

        //위젯 리프레시
        updateWidget();

        super.onUserLeaveHint();
    }

    private void initView(){
        frontBG = findViewById(R.id.frontBG);
        imgLockBG = findViewById(R.id.imgLockBG);
        textGuide = findViewById(R.id.textGuide);
        textGoal = findViewById(R.id.textGoal);
        listGoal = findViewById(R.id.listGoal);
        btnMenu = findViewById(R.id.btnMenu);
        btnSubMenu = findViewById(R.id.btnSubMenu);
        btnAdd = findViewById(R.id.btnAdd);
        btnRemindOff = findViewById(R.id.btnRemindOff);
        textLockTime = findViewById(R.id.textLockTime);
        textLockDate = findViewById(R.id.textLockDate);

        // Custom fonts are applied in code to the header, guide, clock and remind-off texts.
        MApp.getMAppContext().setBoldFontToView(textGoal);
        MApp.getMAppContext().setNormalFontToView(textGuide, textLockTime, textLockDate, btnRemindOff);

        listGoal = findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);
        // A tap sets the shared goal and opens the details screen at once, without the 500 ms
        // delay that moveToActivity adds.
        goalListAdapter = new GoalListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int position) {
                DataManager.goalData = goalListAdapter.getItem(position);
                moveToSideActivityForResult(GoalDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
            }

            @Override
            public void onItemComplete(int position) {

            }

            @Override
            public void onItemUndo(int position) {

            }
        }, this);

        // The callback wraps the adapter, so drag and swipe gestures from the ItemTouchHelper
        // reach the adapter's data.
        ItemTouchHelper.Callback callback = new GoalTouchHelperCallback(goalListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listGoal);

        //Set Adapter in the Recycler
        listGoal.setAdapter(goalListAdapter);
    }

    private void setBtnClickListener(){

        btnRemindOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = new Date();
                String access_date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
                // A tap on the same day as the stored date clears it and turns reminders back on.
                // A date from an earlier day does not match, so the tap stores today; the off
                // state lapses by itself the next day because the string no longer matches.
                if(access_date.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", ""))){
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                    btnRemindOff.setText(R.string.remind_off_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_on_today_guide), Toast.LENGTH_SHORT).show();
                }else{
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", access_date);
                    btnRemindOff.setText(R.string.remind_on_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_off_today_guide), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToMenuActivity();
            }
        });

        // Tapping the category title opens the category picker; an OK result reloads the list and
        // clears today's remind-off.
        textGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });

        // The shared goal is cleared before the add screen opens. Case 1 of the details result
        // opens the same GoalAddActivity with goalData still set to the goal that was shown.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataManager.goalData = null;
                moveToSideActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
            }
        });

        // PopupMainMenu answers with PopupMenuResult: 0 opens DoneActivity and 1 opens
        // CalendarActivity.
        btnSubMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToActivityForResult(PopupMainMenu.class, Definition.REQ_POPUP_MENU);
            }
        });
    }

    /********* BANNER ************/
    public void startBannerAd(){
        // Called from initValues, once for each activity instance, so the AdView is added to the
        // container only once.
        layoutAdView = findViewById(R.id.layoutAdView);
        if(checkBannerEnable()){
            layoutAdView.setVisibility(View.VISIBLE);

            AdView adView = getAdView(this);

            layoutAdView.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Once an ad has loaded, any minimum height the container reserved is
                    // released, so it wraps the ad.
                    layoutAdView.setMinimumHeight(0);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    UtilManager.ELog(TAG, "errorCode:" + errorCode.getCode() + "\nerrorMessage:" + errorCode.getMessage());
                    // A failed load hides the container instead of leaving empty space.
                    layoutAdView.setVisibility(View.GONE);
                }
            });
        }
        else{
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Can only hide the banner; it never loads or shows one, so a banner that becomes enabled
     * later appears only when startBannerAd runs again.
     */
    public void checkAdEnable(){
        if(!checkBannerEnable()){
            layoutAdView.setVisibility(View.GONE);
        }
    }

    public void setCurrentTime(){
        // H:mm is a 24-hour clock without a leading zero on the hour.
        SimpleDateFormat timeDataFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat dateDataFormat;

        Configuration config = getApplicationContext().getResources().getConfiguration();
        Locale locale = config.locale;
        String date_format = "";
        // The language code picks the pattern, for example "EEEE, MMM d" for "en". The formatter
        // still uses Locale.getDefault() for day and month names.
        if(locale.getLanguage().contentEquals("en")){
            date_format = "EEEE, MMM d";
        }
        else if(locale.getLanguage().contentEquals("ko")){
            date_format = "M월 d일 EE요일";
        }
        else{
            date_format = "EEEE, d MMM";
        }

        dateDataFormat = new SimpleDateFormat(date_format, Locale.getDefault());
        Date date = new Date();

        String time = timeDataFormat.format(date);
        String day = dateDataFormat.format(date);

        // Set only from onResume, so the clock is a snapshot taken at resume time and does not
        // tick.
        textLockTime.setText(time);
        textLockDate.setText(day);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilManager.ELog("FirstActivity", "onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilManager.ELog("FirstActivity", "onResume");

        //현재 시간 갱신
        setCurrentTime();

        // With no server version stored yet, the default "1.0.0" applies; a negative
        // compareVersion result means the installed version is older.
        String update_version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        String now_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);
        // While an update is pending, resume returns early and skips both the FCM send and the
        // daily app-info request.
        if (compareVersion(now_version, update_version) < 0) {
            //이미 업데이트 팝업창 열여 있는 경우 더 이상 생성하지 않도록
            if(updatePopup)
                return;

            // The flag blocks a second notice on repeated resumes. Only an OK result for
            // REQ_POPUP_UPDATE resets it, so a cancelled update notice is not shown again while
            // this instance lives.
            updatePopup = true;

            String update_message;
            // The stored URL falls back to the app_url string resource when the server never sent
            // one.
            update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));

            update_message = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));

            String title = getString(R.string.update_title);
            String closeBtn = getString(R.string.update);

            moveToNoticeActivity(title, update_message, closeBtn, false, Definition.REQ_POPUP_UPDATE);
            return;
        }

        // fcm_registration stays true until gcmRegisterNext clears it, so a failed send is tried
        // again on the next resume.
        boolean send_fcm = MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false);
        if (send_fcm) {
            sendRegistrationToServer();
        }

        //Send AppInfo
        Date date = new Date();
        String access_date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
        // The date is stored before the request is sent, so app info goes out at most once per
        // calendar day even if the request fails.
        if(!access_date.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("access_date", ""))){
            MApp.getMAppContext().getDataManager().setPrefString("access_date", access_date);
            sendAppInfo();
        }
    }

    public void refreshData(){
        // -1 in selected_category means nothing is chosen, and 0 means the synthetic total
        // category.
        int selectedCategory = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        if(selectedCategory == -1){
            //선택된 카테고리가 없는 경우
            loadFirstCategoryData();

            // After loadFirstCategoryData stores the first category's id, this recursive call
            // takes the stored-category path and loads its goals. With no categories,
            // selectedCategoryData stays null and the recursion stops.
            if(selectedCategoryData != null)
                refreshData();
        }
        else{
            //선택된 카테고리가 있는 경우
            loadCategoryData();

            if(selectedCategoryData != null){
                loadGoalData();
            }
        }
    }

    public void loadFirstCategoryData(){
        //카테고리 정보 로딩
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();

        //카테고리 없는경우
        int size = cursor.getCount();

        if(size > 0) {
            // Moves from before the first row onto the first row.
            cursor.moveToNext();
            int index = 0;
            // The columns are read by position, assumed to be id, name, color and order.
            int categoryID = cursor.getInt(index++);
            String categoryName = cursor.getString(index++);
            int categoryColor = cursor.getInt(index++);
            int categoryOrder = cursor.getInt(index++);

            CategoryData category_data = new CategoryData();
            category_data.category_id = categoryID;
            category_data.category_name = categoryName;
            category_data.category_color = categoryColor;
            category_data.category_order = categoryOrder;

            textGoal.setText(category_data.category_name);
            textGoal.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_white));

            selectedCategoryData = category_data;
            // Storing the id makes the next refreshData take the stored-category path.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryID);

            textGuide.setVisibility(View.GONE);
        }
        else{
            //목표 정보 로딩
            loadGoalData();

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            DataManager.selectedCategory = -1;
            selectedCategoryData = null;

            textGoal.setText(R.string.home_no_category);
            textGoal.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_yellow));
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }

        // Closed on both branches after the row has been read.
        cursor.close();
    }

    public void loadCategoryData(){

        // Id 0 is built from the category_total string instead of a row, and loadGoalData then
        // calls fetchAllGoal(0).
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0) {
            CategoryData category_data = new CategoryData();
            category_data.category_id = 0;
            category_data.category_name = getString(R.string.category_total);
            category_data.category_color = 0;
            category_data.category_order = 0;

            textGoal.setText(category_data.category_name);
            textGoal.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_white));

            selectedCategoryData = category_data;

            textGuide.setVisibility(View.GONE);
        }
        else {
            //카테고리 정보 로딩
            Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));

            int size = cursor.getCount();

            if(size > 0) {
                cursor.moveToNext();
                int index = 0;
                int categoryID = cursor.getInt(index++);
                String categoryName = cursor.getString(index++);
                int categoryColor = cursor.getInt(index++);
                int categoryOrder = cursor.getInt(index++);

                CategoryData category_data = new CategoryData();
                category_data.category_id = categoryID;
                category_data.category_name = categoryName;
                category_data.category_color = categoryColor;
                category_data.category_order = categoryOrder;

                textGoal.setText(category_data.category_name);
                textGoal.setTextColor(UtilManager.getColor(MainActivity.this, R.color.color_white));

                selectedCategoryData = category_data;

                textGuide.setVisibility(View.GONE);
            } else {
                //선택된 카테고리가 없는 경우
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                refreshData();
            }

            cursor.close();
        }
    }

    public void loadGoalData(){
        // Clearing first makes every call a full replacement of the list, never an append.
        goalListAdapter.clear();

        // -1 is passed to fetchAllGoal when no category is selected.
        int categoryID = -1;
        if(selectedCategoryData != null)
            categoryID = selectedCategoryData.category_id;

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(categoryID);

        int size = cursor.getCount();
        for(int i=0; i<size; i++) {
            cursor.moveToNext();
            // Twenty columns are read by position in table order, from id through delete_date;
            // loadGoal uses the same order, so a schema change must update both.
            int index = 0;
            int goalID = cursor.getInt(index++);
            int catID = cursor.getInt(index++);
            String title = cursor.getString(index++);
            String description = cursor.getString(index++);
            int goal_type = cursor.getInt(index++);
            int goal_repeat = cursor.getInt(index++);
            int goal_complete = cursor.getInt(index++);
            int indecr = cursor.getInt(index++);
            float start_num = cursor.getFloat(index++);
            float goal_num = cursor.getFloat(index++);
            String weekday = cursor.getString(index++);
            String goal_unit = cursor.getString(index++);
            String start_date = cursor.getString(index++);
            String end_date = cursor.getString(index++);
            int alarm_flag = cursor.getInt(index++);
            String alarm_time = cursor.getString(index++);
            int goal_state = cursor.getInt(index++);
            int goal_order = cursor.getInt(index++);
            String create_date = cursor.getString(index++);
            String delete_date = cursor.getString(index++);

            GoalData goal_data = new GoalData();
            goal_data.goal_id = goalID;
            goal_data.category_id = catID;
            goal_data.title = title;
            goal_data.description = description;
            goal_data.goal_type = goal_type;
            goal_data.goal_repeat = goal_repeat;
            goal_data.goal_complete = goal_complete;
            goal_data.indecr = indecr;
            goal_data.start_num = start_num;
            goal_data.goal_num = goal_num;
            goal_data.weekday = weekday;
            goal_data.goal_unit = goal_unit;
            goal_data.start_date = start_date;
            goal_data.end_date = end_date;
            goal_data.alarm_flag = alarm_flag;
            goal_data.alarm_time = alarm_time;
            goal_data.goal_state = goal_state;
            goal_data.goal_order = goal_order;
            goal_data.create_date = create_date;
            goal_data.delete_date = delete_date;

            //달성한 목표는 화면에 보여주지 않도록
            if(goal_repeat != goal_complete) {
                goalListAdapter.addData(goal_data);
            }
        }

        cursor.close();
        // One notify after the whole loop redraws the list once.
        goalListAdapter.notifyDataSetChanged();

        // The guide also appears when goals exist but every one of them was filtered out as
        // achieved.
        if(goalListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);
            textGuide.setText(R.string.home_no_goal_guide);
        }
        else {
            textGuide.setVisibility(View.GONE);
        }
    }

    public GoalData loadGoal(int goal_id){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoal(goal_id);

        //해당 목표가 없으면 null
        if(!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        int index = 0;
        int goalID = cursor.getInt(index++);
        int catID = cursor.getInt(index++);
        String title = cursor.getString(index++);
        String description = cursor.getString(index++);
        int goal_type = cursor.getInt(index++);
        int goal_repeat = cursor.getInt(index++);
        int goal_complete = cursor.getInt(index++);
        int indecr = cursor.getInt(index++);
        float start_num = cursor.getFloat(index++);
        float goal_num = cursor.getFloat(index++);
        String weekday = cursor.getString(index++);
        String goal_unit = cursor.getString(index++);
        String start_date = cursor.getString(index++);
        String end_date = cursor.getString(index++);
        int alarm_flag = cursor.getInt(index++);
        String alarm_time = cursor.getString(index++);
        int goal_state = cursor.getInt(index++);
        int goal_order = cursor.getInt(index++);
        String create_date = cursor.getString(index++);
        String delete_date = cursor.getString(index++);

        GoalData goal_data = new GoalData();
        goal_data.goal_id = goalID;
        goal_data.category_id = catID;
        goal_data.title = title;
        goal_data.description = description;
        goal_data.goal_type = goal_type;
        goal_data.goal_repeat = goal_repeat;
        goal_data.goal_complete = goal_complete;
        goal_data.indecr = indecr;
        goal_data.start_num = start_num;
        goal_data.goal_num = goal_num;
        goal_data.weekday = weekday;
        goal_data.goal_unit = goal_unit;
        goal_data.start_date = start_date;
        goal_data.end_date = end_date;
        goal_data.alarm_flag = alarm_flag;
        goal_data.alarm_time = alarm_time;
        goal_data.goal_state = goal_state;
        goal_data.goal_order = goal_order;
        goal_data.create_date = create_date;
        goal_data.delete_date = delete_date;

        cursor.close();

        return goal_data;
    }

    public void moveToMenuActivity(){
        Intent intent = new Intent(this, PopupSideMenu.class);
        // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing here, so opening this
        // menu does not refresh the widget. The side menu slides in with side_enter.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    public void moveToActivityForResult(Class activity, int REQUEST){
        Intent intent = new Intent(this, activity);
        // The same flags as the other launchers, with a fade_in enter animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToSideActivityForResult(Class activity, int REQUEST){
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST);
        // The goal add and detail screens slide in from the right.
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    public void moveToNoticeActivity(String title, String message, String closeBtn, boolean longSize, int REQUEST){
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // PopupNotice reads the title, message, button label and PopupSize; longSize is passed
        // through unchanged.
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeBtn);
        intent.putExtra("PopupSize", longSize);
        startActivityForResult(intent, REQUEST);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String firstBtn, String secondBtn, int REQUEST){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // PopupSelection gets a title, a message and two button labels under these extra keys.
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstBtn);
        intent.putExtra("PopupSecondButton", secondBtn);
        startActivityForResult(intent, REQUEST);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a back-press cancel, is dropped for every request
        // code.
        if (resultCode != RESULT_OK) {// 결과 값이 OK가 아니면 종료한다.
            return;
        }

        switch(requestCode) {
            case Definition.REQ_REMIND_GUIDE: {
                // The setting guide reports under PopupGuideResult, while the other permission
                // popups use PopupSelectResult.
                boolean result = data.getBooleanExtra("PopupGuideResult", false);
                resultPermissionPopup(requestCode, result);
                break;
            }
            case Definition.REQ_NOTIFICATION_PERMISSION: {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                resultPermissionPopup(requestCode, result);
                break;
            }
            // Adding a goal reloads the list and ends today's remind-off.
            case Definition.REQ_GOAL_ADD_ACTIVITY: {
                //목표 추가
                //목표 추가 후 오늘 하루 끄기를 해제한다.
                is_refresh = true;
                btnRemindOff.setVisibility(View.GONE);
                MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                refreshData();
                break;
            }
            case Definition.REQ_POPUP_UPDATE:{
                //업데이트
                updatePopup = false;

                // update_url comes from onResume or appInfoNext. An ACTION_VIEW intent opens it,
                // and the home screen then closes.
                Uri uri = Uri.parse(update_url);

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                finish();
                break;
            }
            case Definition.REQ_POPUP_CATEGORY_SELECT:{
                //카테고리 설정
                is_refresh = true;
                btnRemindOff.setVisibility(View.GONE);
                MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                refreshData();
                break;
            }
            case Definition.REQ_GOAL_DETAILS_ACTIVITY:{
                //목표 상세(삭제, 복원)
                int result = data.getIntExtra("GoalDetailMenuResult", 0);
                switch (result) {
                    case 0: {
                        //change data
                        is_refresh = true;
                        refreshData();
                        break;
                    }
                    case 1: {
                        //goal edit
                        moveToSideActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
                        break;
                    }
                    case 2: {
                        //change data
                        is_refresh = true;
                        refreshData();
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case Definition.REQ_POPUP_MENU:{
                // If the extra is missing, the default 0 opens DoneActivity.
                int result = data.getIntExtra("PopupMenuResult", 0);
                switch (result) {
                    case 0: {
                        //이전목표
                        moveToActivityForResult(DoneActivity.class, Definition.REQ_DONE_ACTIVITY);
                        break;
                    }
                    case 1: {
                        //캘린더
                        moveToActivityForResult(CalendarActivity.class, Definition.REQ_CALENDAR_ACTIVITY);
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case Definition.REQ_POPUP_SIDE: {
                int result = data.getIntExtra("SideMenuResult", 0);
                switch (result) {
                    case PopupSideMenu.SIDE_MENU_BACKGROUND: {
                        //화면 설정
                        moveToActivityForResult(BackgroundActivity.class, Definition.REQ_BACKGROUND_ACTIVITY);
                        break;
                    }
                    case PopupSideMenu.SIDE_MENU_RESTORE: {
                        //복구 설정
                        moveToActivityForResult(RestoreActivity.class, Definition.REQ_RESTORE_ACTIVITY);
                        break;
                    }
                    case PopupSideMenu.SIDE_MENU_REFRESH: {
                        //카테고리 설정
                        is_refresh = true;
                        refreshData();
                        checkAdEnable();
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            // Returning from the done, calendar or restore screens reloads goals and ends today's
            // remind-off, like adding a goal.
            case Definition.REQ_DONE_ACTIVITY:
            case Definition.REQ_CALENDAR_ACTIVITY:
            case Definition.REQ_RESTORE_ACTIVITY: {
                //복귀 후 목표 새로고침
                is_refresh = true;
                btnRemindOff.setVisibility(View.GONE);
                MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                refreshData();
                break;
            }
            case Definition.REQ_BACKGROUND_ACTIVITY: {
                //Set new BG Image
                setBackgroundImg();
                break;
            }
            // The three retry popups share resultPermissionPopup, which shows a toast for either
            // outcome.
            case Definition.REQ_RETRY_PERMISSIONS: {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                resultPermissionPopup(requestCode, result);
                break;
            }
            case Definition.REQ_RETRY_BATTERY: {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                resultPermissionPopup(requestCode, result);
                break;
            }
            case Definition.REQ_RETRY_OVERLAY: {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                resultPermissionPopup(requestCode, result);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here, and true is returned, so the default back handling never runs;
        // finish is called explicitly on each path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    int review_count_nv = MApp.getMAppContext().getDataManager().getPrefInteger("review_count_nv", 0);
                    // Each back press increments the count before the test, so the review is asked
                    // at presses 7, 17, 27 and so on while review_enable is false.
                    MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", ++review_count_nv);
                    UtilManager.ELog(TAG, "ReviewCount:" + review_count_nv);
                    if((review_count_nv % 10) == 7 && !MApp.getMAppContext().getDataManager().getPrefBoolean("review_enable", false)) {
                        UtilManager.ELog(TAG, "ReviewManager:created");
                        ReviewManager manager = ReviewManagerFactory.create(this);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        // The request runs asynchronously, and the activity stays open until it
                        // finishes.
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // We got the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                                flow.addOnCompleteListener(task2 -> {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                    UtilManager.ELog(TAG, "ReviewManager:complete");
                                    // review_enable is set only after a launched flow completes,
                                    // so a failed request leaves it false and the prompt is tried
                                    // again at the next count ending in 7.
                                    MApp.getMAppContext().getDataManager().setPrefBoolean("review_enable", true);
                                    updateWidget();
                                    finish();
                                });
                            }else{
                                UtilManager.ELog(TAG, "ReviewErr:" + task.getException().getMessage());
                                updateWidget();
                                // Even when the request fails, the widget is refreshed and the
                                // screen closes, so back always exits.
                                finish();
                            }
                        });
                    }else{
                        // On a normal back press, the widget is refreshed before the screen
                        // closes.
                        updateWidget();
                        finish();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setBGImage(String bgValue, Context context) {
        try {
            // "#BG3" becomes "3", and then the drawable name "bg_3".
            String bgIndex = bgValue.replace("#BG", "");
            // An index above Definition.BG_IMAGE_NUM falls back to image 1.
            if (Integer.parseInt(bgIndex) > Definition.BG_IMAGE_NUM) {
                bgIndex = "1";
            }
            String bgImg = "bg_" + bgIndex;

            UtilManager.ELog("DDayAddActivity", "BG:" + bgValue + ", resourceName:" + bgImg);
            // The drawable is looked up by name; getIdentifier returns 0 when no drawable has that
            // name.
            int bg_resource = context.getResources().getIdentifier(bgImg, "drawable", context.getPackageName());

            Glide.with(context).load(bg_resource).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);

            // Indexes up to Definition.BG_COLOR_NUM hide the overlay, and higher indexes show it.
            if (Integer.parseInt(bgIndex) <= Definition.BG_COLOR_NUM) {
                frontBG.setVisibility(View.GONE);
            } else {
                frontBG.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            frontBG.setVisibility(View.VISIBLE);
        }
    }

    public void setBackgroundImg(){
        // The overlay starts visible; setBGImage may hide it again, and a custom image file keeps
        // it.
        frontBG.setVisibility(View.VISIBLE);

        String bgValue = MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG1");
        // A value without "#BG" means a custom image file. If the file is missing, the setting
        // falls back to "#BG1" and is saved.
        if(!bgValue.contains("#BG")){
            String path = UtilManager.getInstance().getBGFilePath(this);
            File file = new File(path);
            if(file.exists()) {
                // The whole file is decoded into a Bitmap here, and Glide then center-crops it
                // into the background view.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
                return;
            }

            bgValue = "#BG1";
            MApp.getMAppContext().getDataManager().setPrefString("background_bg", bgValue);

        }

        if(bgValue.contentEquals("#BG_RANDOM")){
            //랜덤 배경이면 기본 이미지 중 하나를 무작위로 선택
            Random random = new Random();
            // nextInt(N) + 1 gives 1 through N. The choice is not saved, so each call may show a
            // different image.
            bgValue = "#BG" + (random.nextInt(Definition.BG_IMAGE_NUM) + 1);
            setBGImage(bgValue, MainActivity.this);
        }
        else{
            setBGImage(bgValue, MainActivity.this);
        }
    }

    private void sendRegistrationToServer() {
        //FCM값 불러오기
        String fcm_value = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        // A stored token shorter than 10 characters counts as absent and is replaced by the token
        // from FirebaseMessaging.
        if(fcm_value.length() < 10){
            fcm_value = FirebaseMessaging.getInstance().getToken().getResult();
        }

        //사용자 고유번호
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        //보안 키 생성
        String secretKey = UtilManager.getInstance().createSecretKey();
        //access_key
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String pre_access = access_key + secretKey;

        FCMRegister fcmRegister = new FCMRegister();
        // The request carries the app's server name, the token and the language code, for example
        // "en".
        fcmRegister.app_name = getString(R.string.app_name_for_server);
        fcmRegister.fcm = fcm_value;
        fcmRegister.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        //전송 완료
        sendFCMRegister(fcmRegister);
    }

    Call<RFCMRegister> gcmRegisterCall;
    public void sendFCMRegister(FCMRegister register){
        // The call is kept in a field, and its result arrives through the callback.
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(register);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if (response.isSuccessful()) {
                    RFCMRegister param = response.body();

                    // Success needs both an HTTP success and a result code of
                    // Definition.ERR_SUCCESS.
                    if (param.getResult().code == Definition.ERR_SUCCESS) {
                        gcmRegisterNext(param);
                    } else {
                        gcmRegisterErr(1, param.getResult().msg);
                    }
                } else {
                    // HTTP errors and network failures both go to error index 0.
                    gcmRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }

    public void gcmRegisterNext(RFCMRegister result){
        UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] GCM 등록 완료");
        // Clearing the flag stops onResume from sending the token again.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
    }

    public void gcmRegisterErr(int index, String message){
        // Errors are only logged: index 0 for network or HTTP failures, 1 for a server message.
        // fcm_registration stays true, so the send is retried on the next resume.
        if(index == 0){
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        }
        else if(index == 1){
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 응답 오류 : " + message);
        }
    }

    Call<RAppInfo> appInfoCall;
    private void sendAppInfo() {
        AppInfo appinfo = new AppInfo();
        // The installed version and the server app name are all this request sends.
        appinfo.app_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);
        appinfo.app_name = getString(R.string.app_name_for_server);

        sendAppInfo(appinfo);
    }

    public void sendAppInfo(AppInfo appInfo){
        appInfoCall = RetrofitManager.getInstance().getAppInfo(appInfo);
        // Retrofit delivers these callbacks on the Android main thread, which lets appInfoNext
        // open activities directly.
        appInfoCall.enqueue(new Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if (response.isSuccessful()) {
                    RAppInfo param = response.body();

                    if (param.getResult().code == Definition.ERR_SUCCESS) {
                        appInfoNext(param);
                    } else {
                        appInfoErr(1, param.getResult().msg);
                    }
                } else {
                    appInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                appInfoErr(0, null);
            }
        });
    }

    public void appInfoNext(RAppInfo result){
        // A non-empty latest_version takes precedence over a notice. It is stored for onResume,
        // and the update notice (REQ_POPUP_UPDATE) opens right away. The general notice shows
        // only when no version came back and notice_enable is 1.
        if(result.getParam().getLatest_version().length() > 0) {
            // Storing the version lets onResume open the same notice on later resumes while the
            // installed version is older. This immediate notice is shown without comparing
            // versions.
            MApp.getMAppContext().getDataManager().setPrefString("update_version", result.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", result.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", result.getParam().getUpdate_url());
            update_url = result.getParam().getUpdate_url();
            moveToNoticeActivity(getString(R.string.update_title), result.getParam().getUpdate_msg(), getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        }
        else if(result.getParam().getNotice_enable() == 1){
            // The general notice uses request code 0, so its result is ignored.
            moveToNoticeActivity(getString(R.string.notice), result.getParam().getNotice_msg(), getString(R.string.ok), false, 0);
        }
    }

    public void appInfoErr(int index, String message){
    }

    @Override
    public void onStartDrag(GoalListViewHolder viewHolder) {
        // The adapter calls this, through the listener passed in initView, to start a manual drag
        // of a row.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
