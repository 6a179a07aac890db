/*
 * Supplies wheel item text from a list using each element's toString; AddressInfo here is a type
 * parameter, not a specific class.
 */
package com.renlavan.sdll.mylib.wheel.adapter;

import android.content.Context;

import java.util.List;

public class ObjectWheelAdapter<AddressInfo> extends AbstractWheelTextAdapter {

    private List<AddressInfo> items;

    public ObjectWheelAdapter(Context context, List<AddressInfo> items) {
        super(context);
        this.items = items;
    }

    public void setData(List<AddressInfo> items) {
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to size-1 return null; the list must be non-null for this and for
        // getItemsCount.
        if (index >= 0 && index < items.size()) {
            AddressInfo item = items.get(index);
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
