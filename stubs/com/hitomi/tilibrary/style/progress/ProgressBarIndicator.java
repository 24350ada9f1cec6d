// Stand-in for Transferee (com.hitomi.tilibrary): a horizontal progress bar in the middle of a loading page.
package com.hitomi.tilibrary.style.progress;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressBarIndicator implements IProgressIndicator {
    private final SparseArray<ProgressBar> mBars = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        ProgressBar bar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        int w = (int) (160 * parent.getResources().getDisplayMetrics().density);
        parent.addView(bar, new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBars.put(position, bar);
    }

    @Override
    public void onStart(int position) {
        ProgressBar bar = mBars.get(position);
        if (bar != null) bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int position, int progress) {
        ProgressBar bar = mBars.get(position);
        if (bar != null) bar.setProgress(progress);
    }

    @Override
    public void onFinish(int position) {
        ProgressBar bar = mBars.get(position);
        if (bar != null) bar.setVisibility(View.GONE);
    }
}
