/*
 * Reports a tap on a main-list row with its position and view.
 */
package com.pelrivik.lifeplan.container.listener;

import android.view.View;

public interface MainListClickListener {

    void onItemClick(int position, View v);
}
