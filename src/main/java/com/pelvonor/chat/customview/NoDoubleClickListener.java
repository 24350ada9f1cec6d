package com.pelvonor.chat.customview;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within the given delay of the last accepted click.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long delay;
    private long lastClickTime;

    public NoDoubleClickListener() {
        this(1000);
    }

    public NoDoubleClickListener(long delay) {
        this.delay = delay;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= delay) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
