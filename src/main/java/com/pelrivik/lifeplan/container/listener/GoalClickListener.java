/*
 * Goal-row callbacks, each keyed by adapter position: tap, undo and complete.
 */
package com.pelrivik.lifeplan.container.listener;

public interface GoalClickListener {

    void onItemClick(int position);

    void onItemUndo(int position);

    void onItemComplete(int position);
}
