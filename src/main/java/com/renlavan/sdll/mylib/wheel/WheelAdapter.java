/*
 * Supplies a wheel with its item count, maximum length and item strings.
 */
package com.renlavan.sdll.mylib.wheel;

public interface WheelAdapter {
	int getItemsCount();
    int getMaximumLength();
    String getItem(int index);
}
