/*
 * Supplies wheel item text from an array, returning CharSequence items unchanged and converting
 * others with toString.
 */
package com.renlavan.sdll.mylib.wheel.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;
    
    /**
     * Leaves items null until setData is called; getItemsCount then reports 0.
     */
    public ArrayWheelAdapter(Context context) {
        super(context);
    }
    
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }
    
    /**
     * Stores the array reference itself, so later edits to that array are read by later
     * getItemText calls.
     */
    public void setData(T[] items) {
        this.items = items;
    }
    
    
    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes, such as -1 or items.length, return null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    
    @Override
    public int getItemsCount() {
        return items != null ? items.length : 0;
    }
}
