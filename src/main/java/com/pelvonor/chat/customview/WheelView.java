/*
 * Uses a NumberPicker's displayed values to show strings and selects items by index 0 to count-1.
 * The cyclic flag is stored so that setData reapplies it after the range changes.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of text entries to pick one from.
 */
public class WheelView extends NumberPicker {
    private boolean mCyclic;
    private int mCount;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        mCount = data == null ? 0 : data.size();
        // Clears the old values array first, so it is never paired with a range that does not
        // match its length.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty or null list leaves a range of 0..0 with no displayed values.
        setMaxValue(Math.max(0, mCount - 1));
        if (mCount > 0) {
            setDisplayedValues(data.toArray(new String[0]));
        }
        setWrapSelectorWheel(mCyclic);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setDefault(int index) {
        setValue(index);
    }

    public int getSelected() {
        // Returns -1 when no data is set, otherwise the selected index.
        return mCount == 0 ? -1 : getValue();
    }
}
