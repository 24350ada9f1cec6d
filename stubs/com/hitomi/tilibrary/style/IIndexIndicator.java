// Stand-in for Transferee (com.hitomi.tilibrary): shows which image of the set is on screen.
package com.hitomi.tilibrary.style;

import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public interface IIndexIndicator {
    void attach(FrameLayout parent);

    void onShow(ViewPager viewPager);

    void onHide();
}
