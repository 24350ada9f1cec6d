/*
 * Shows a two-arrow sort indicator whose state lives in mSort and is drawn only by setupArrowRes,
 * which picks a normal or highlighted image for each arrow. The start state comes from an XML
 * attribute read in init, and the arrow views are found in onFinishInflate. After that,
 * changeSort, setNoSort and getSortType move or read the state. Each state change ends in
 * setupArrowRes, so the images match mSort, but calling changeSort or setNoSort before
 * onFinishInflate has run would hit null arrow views.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavovia.huadeng.R;

/**
 * description: 排序图标的布局文件
 */
public class SortArrowView extends RelativeLayout {
    /**
     * 排序状态
     * <br>描述: 无排序，升序，降序。
     * <br>如果是无排序的话，显示上下箭头的正常状态。此时排序是 -1
     */
    public enum Sort {
        NO_SORT,//默认。排序是-1，显示上下图标都是正常，说明用户没有排序。
        SORT_UP,//升序。  排序：0
        SORT_DOWN//倒序。 排序：1
    }

    private ImageView mIvUp;
    private ImageView mIvDown;

    private Sort mSort = Sort.NO_SORT;

    public SortArrowView(Context context) {
        this(context, null);
    }

    public SortArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SortArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.sort_arrow_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortArrowView);
        // Index 0 of the SortArrowView styleable, defaulting to -1 when absent; any value other
        // than -1, 0 or 1 matches no case below and keeps the NO_SORT start value.
        int sort = typedArray.getInt(0, -1);
        switch (sort) {
            case -1:
                mSort = Sort.NO_SORT;
                break;
            case 0:
                mSort = Sort.SORT_UP;
                break;
            case 1:
                mSort = Sort.SORT_DOWN;
                break;
        }
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvUp = findViewById(R.id.up);
        mIvDown = findViewById(R.id.down);
        setupArrowRes();
    }

    private void setupArrowRes() {
        int resUp = R.drawable.ic_sort_up_normal;
        int resDown = R.drawable.ic_sort_down_normal;
        // At most one arrow is highlighted: up for SORT_UP, down for SORT_DOWN, neither for
        // NO_SORT.
        if (mSort == Sort.NO_SORT) {
            //如果是无排序， 两个箭头就是都正常
        } else {
            if (mSort == Sort.SORT_UP) {
                //升序，箭头向上高亮
                resUp = R.drawable.ic_sort_up_highlight;
            } else {
                //降序，箭头向下高亮
                resDown = R.drawable.ic_sort_down_highlight;
            }
        }
        mIvUp.setImageResource(resUp);
        mIvDown.setImageResource(resDown);
    }

    /**
     * 获取排序的条件
     * @return -1 ，没有排序，默认状态
     * <br>0，升序
     * <br>1，降序
     */
    public int getSortType() {
        if (mSort == Sort.NO_SORT) {
            return -1;
        }
        // Uses the same -1, 0, 1 numbering that init accepts from XML.
        return mSort == Sort.SORT_UP ? 0 : 1;
    }

    /**
     * 切换排序模式
     */
    public void changeSort() {
        // The first toggle always gives SORT_DOWN, then SORT_DOWN and SORT_UP alternate, and only
        // setNoSort goes back to NO_SORT; three calls from the start give DOWN, UP, DOWN.
        if (mSort == Sort.NO_SORT) {
            //没有排序切换为降序。 降序：箭头向下高亮。
            mSort = Sort.SORT_DOWN;
        } else {
            if (mSort == Sort.SORT_UP) {
                //如果是向上，也就是升序，也就是箭头向上高亮，那么切换降序
                mSort = Sort.SORT_DOWN;
            } else {
                //如果是SORT_DOWN，也就是箭头向下高亮，那就切换为升序。此时箭头向上高亮
                mSort = Sort.SORT_UP;
            }
        }

        // Changing mSort alone does not touch the images; this call redraws them.
        setupArrowRes();
    }

    /**
     * 恢复排序状态。
     * <br>箭头状态上下都正常
     * <br>排序准则：-1
     */
    public void setNoSort() {
        mSort = Sort.NO_SORT;
        setupArrowRes();
    }
}
