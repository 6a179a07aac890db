/*
 * Lets listeners react when an item on a wheel is clicked.
 */
package com.renlavan.sdll.mylib.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
