package com.pelrivik.lifeplan.view.popup;

import android.content.Intent;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;

/**
 * Asks again for both the draw-over-apps setting and the battery-optimisation exemption, one
 * after the other. It finishes with RESULT_OK and the boolean "PopupSelectResult": whether both
 * are granted. A refused step, "Later" and back answer false.
 */
public class PopupPermissionRetry extends PopupPermissionOverlay {

    public PopupPermissionRetry() {
        layout = R.layout.popup_permission_retry;
    }

    /**
     * Opens the setting of the first missing permission, overlay before battery. With both
     * granted it answers true.
     */
    @Override
    protected void next() {
        if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            selectResult(true);
        } else {
            moveToPermissionSetting(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) ? Definition.PERMISSION_IG_BATTERY_OPTIMIZATION : Definition.PERMISSION_DRAW_OVERLAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Definition.REQ_MANAGE_OVERLAY_PERMISSION:
                // Granted goes on to the battery step; refused ends here.
                if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
                    next();
                } else {
                    selectResult(false);
                }
                break;
            case Definition.REQ_BATTERY_IGNORE_SETTINGS:
                selectResult(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION));
                break;
        }
    }
}
