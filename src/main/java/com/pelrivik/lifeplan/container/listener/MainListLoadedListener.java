/*
 * A single no-argument callback, onItemLoaded, which passes no data to the receiver.
 */
package com.pelrivik.lifeplan.container.listener;

public interface MainListLoadedListener {

    void onItemLoaded();
}
