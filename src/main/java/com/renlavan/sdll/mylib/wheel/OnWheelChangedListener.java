/*
 * Lets listeners learn a wheel's old and new values after a change.
 */
package com.renlavan.sdll.mylib.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldVal, int newVal);
}
