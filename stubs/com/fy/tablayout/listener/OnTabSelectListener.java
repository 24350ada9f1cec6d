// Stand-in for FlycoTabLayout (com.fy.tablayout): tab selection callbacks.
package com.fy.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
