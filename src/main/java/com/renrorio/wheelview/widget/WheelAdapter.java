/*
 * Text-based wheel data: item count, longest item length, text per index.
 */
package com.renrorio.wheelview.widget;

public interface WheelAdapter {
    public int getItemsCount();
    
    public int getMaximumLength();
    public String getItem(int index);
}
