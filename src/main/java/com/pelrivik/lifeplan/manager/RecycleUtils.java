package com.pelrivik.lifeplan.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a closed screen's views drop their drawables. Bitmaps are not recycled here, because Glide
 * owns the ones it loaded.
 */
public class RecycleUtils {

    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
