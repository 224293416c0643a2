/*
 * Wheel adapter backed by a fixed array that supplies each item's text. CharSequence items are
 * returned as they are and other items through toString. An index outside 0 to length−1 gives
 * null.
 */
package com.renrorio.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
    private T items[];
    
    public ArrayWheelAdapter(Context context, int itemResource, int itemTextResource, T items[]) {
        super(context, itemResource, itemTextResource);
        
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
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
        // The count is the full array length, so the array must not be null.
        return items.length;
    }
}
