/*
 * Shows the apprentice list inside a bottom sheet, below a filler view sized to the status bar.
 * setupView() sets the title and runs the base setup. It then starts the sheet hidden, with a peek
 * height of the real screen height minus 100dp, and posts a switch to collapsed. The sheet
 * callback drives the screen: reaching collapsed calls request(), and reaching hidden finishes the
 * activity. The close button and taps on the root layout therefore close the screen by hiding the
 * sheet.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.apprentice.base.BaseApprenticeListActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class ApprenticeListWithFilterActivity extends BaseApprenticeListActivity {


    private View mViewFillStatusBar;
    /**
     * 底部弹出框布局管理器
     */
    private BottomSheetBehavior mSheetBehavior;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setupView();
        findViewById(R.id.rootLayout).setOnClickListener(this);
    }

    @Override
    public void setupView() {
        fillStatusBarHeight();

        // The real screen height is measured once, to derive both the peek height and the empty
        // view's height.
        int realHeight = OtherUtils.getRealHeight(this);

        mTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.fl_close).setOnClickListener(this);
        mTvTitle.setText(mIsApprentice ? R.string.my_apprentice : R.string.my_apprentice_apprentice);
        super.setupView();

        mSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.ll_bottomsheet));
        // Starting hidden makes the later move to collapsed a real state change, which fires the
        // callback and loads the list.
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        //最初在自己的界面弹出的弟子列表,距离顶部为100dp,即首次弹出时的peek高度
        mSheetBehavior.setPeekHeight(realHeight - OtherUtils.dpToPx(100));
        // The empty view fills the peeked area minus 49dp. For example, a 1700px peek at density 3
        // gives 1700 - 147 = 1553px.
        mViewEmpty.getLayoutParams().height = mSheetBehavior.getPeekHeight() - OtherUtils.dpToPx(49);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Every return to collapsed reloads the list, including after the user drags
                    // the sheet up and lets it settle back.
                    request();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        showBottomSheet();
    }

    // 弹出底部弹出框
    private void showBottomSheet() {
        // The change is posted to the decor view so that it runs after setup has finished, instead
        // of during onCreate.
        getWindow().getDecorView().post(() -> mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the close and root-layout ids are
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_close:
            case R.id.rootLayout:
                // Hiding the sheet does not finish the activity directly; the callback's
                // STATE_HIDDEN branch calls finish().
                mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    /**
     * 让content根据状态栏高度填充出顶部
     */
    private void fillStatusBarHeight() {
        // The status bar height is read through the application context and applied as the filler
        // view's height, pushing the content below the status bar.
        int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        mViewFillStatusBar = findViewById(R.id.view_fill_statusbar);
        mViewFillStatusBar.getLayoutParams().height = statusBarHeight;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_apprentice_list_with_filter;
    }
}
