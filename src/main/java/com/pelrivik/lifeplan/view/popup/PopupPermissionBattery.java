package com.pelrivik.lifeplan.view.popup;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.Definition;

/**
 * Leads to the battery optimization exemption, as PopupPermissionOverlay does to its setting. It
 * finishes with RESULT_OK and the boolean "PopupSelectResult": whether the exemption is granted
 * after the system dialog.
 */
public class PopupPermissionBattery extends PopupPermissionOverlay {

    public PopupPermissionBattery() {
        type = Definition.PERMISSION_IG_BATTERY_OPTIMIZATION;
        layout = R.layout.popup_permission_battery;
        retryMessage = R.string.permission_battery_retry;
    }
}
