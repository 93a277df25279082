/*
 * Lets category rows report taps, with the row view, and deletions by position.
 */
package com.pelrivik.lifeplan.container.listener;

import android.view.View;

public interface CategoryClickListener {

    void onItemClick(int position, View v);
    void onItemDelete(int position);
}
