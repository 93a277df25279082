/*
 * Shared helpers for every screen: permission checks and the route to each permission's system
 * setting, starting the reminder service, the screen width, the banner rules and the banner view.
 * Every screen switch here ends in the private moveToActivityForResult, so they all share its
 * flags and fade-in. The opening screen gets the request code back in its own onActivityResult.
 */
package com.pelrivik.lifeplan.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.service.LifeplanService;

import java.util.Date;

/**
 * Common base of every screen and popup: permission checks, the reminder service, the banner and
 * the shared way of opening a screen for a result.
 */
public class BaseActivity extends Activity {

    public boolean checkNotiPermission() {
        // Below API 33 notifications need no runtime permission, so they count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Any type other than the two handled answers false.
     */
    public boolean checkPermission(int type) {
        switch (type) {
            case Definition.PERMISSION_DRAW_OVERLAYS:
                return Settings.canDrawOverlays(this);
            case Definition.PERMISSION_IG_BATTERY_OPTIMIZATION:
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    /**
     * Opens the system setting for checkPermission's type: 1 the draw-over-apps setting (4005),
     * 2 the battery optimization exemption (4006). The screen checks the permission again when it
     * comes back.
     */
    public void moveToPermissionSetting(int type) {
        Uri uri = Uri.parse("package:" + getPackageName());
        if (type == Definition.PERMISSION_DRAW_OVERLAYS) {
            moveToActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri), Definition.REQ_MANAGE_OVERLAY_PERMISSION);
        } else {
            moveToActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri), Definition.REQ_BATTERY_IGNORE_SETTINGS);
        }
    }

    public void serviceStart() {
        Intent intent = new Intent(this, LifeplanService.class);
        try {
            // Since Android 8, starting a service while the app is in the background throws
            // IllegalStateException; it is caught so the screen carries on without the service.
            startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the screen width in dp in DataManager.screenSize, which sizes the progress bars.
     */
    public float getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 3.0 give 360 dp.
        DataManager.screenSize = metrics.widthPixels / metrics.density;
        return DataManager.screenSize;
    }

    /**
     * Banners show from the sixth launch on ("ad_enable_nv"), never after a purchase, and not for
     * 24 hours after a rewarded ad ("ad_remove_time").
     */
    public boolean checkBannerEnable() {
        DataManager dataManager = MApp.getMAppContext().getDataManager();
        // Both flags default to the no-banner side until they have been stored.
        if (!dataManager.getPrefBoolean("ad_enable_nv", false) || dataManager.getPrefBoolean("inapp_purchased", false)) {
            return false;
        }
        String remove_time = dataManager.getPrefString("ad_remove_time", "");
        if (remove_time.length() > 0) {
            // Whole hours since the rewarded ad: removed at 10:00 and checked at 09:30 the next
            // day gives 23, so 24 - 23 = 1 and no banner; at 10:00 it gives 24 and the banner
            // shows. An unreadable time parses as now, which hides the banner for another 24
            // hours.
            return 24 - UtilManager.getDiffTime(UtilManager.stringToDate(remove_time), new Date()) <= 0;
        }
        return true;
    }

    public AdView getAdView(Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        // Debug builds use the test unit.
        adView.setAdUnitId(context.getString(Definition.DEBUG_MODE ? R.string.admob_test_banner : R.string.admob_banner));
        return adView;
    }

    public void moveToActivityForResult(Intent intent, int REQUEST) {
        // Opens from this screen.
        moveToActivityForResult(this, intent, REQUEST);
    }

    public void moveToActivityForResult(Activity from, Class activity, int REQUEST) {
        moveToActivityForResult(from, new Intent(from, activity), REQUEST);
    }

    private void moveToActivityForResult(Activity from, Intent intent, int REQUEST) {
        // With CLEAR_TOP and SINGLE_TOP, a target already in the task closes the screens above it
        // and gets the intent in onNewIntent instead of starting again. NO_USER_ACTION keeps
        // onUserLeaveHint from firing on the current screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        from.startActivityForResult(intent, REQUEST);
        // Must follow the start call: the new screen fades in and the old one has no exit
        // animation.
        from.overridePendingTransition(R.anim.fade_in, 0);
    }
}
