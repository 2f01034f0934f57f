/*
 * Stand-in for com.weigan.loopview.OnItemSelectedListener (the LoopView wheel library, which no
 * registry serves): only what the app calls.
 */
package com.weigan.loopview;

/** Told the wheel's new index when the user has turned it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
