/*
 * Inflates my_info_item_layout into itself and keeps its title and content TextViews; the title
 * can come from the info_title XML attribute and both texts can be set from code.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * One row of the profile editor: a title on the left and the current value on the right.
 */
public class MyInfoItemLayout extends LinearLayout {
    private TextView mTvTitle;
    private TextView mTvContent;

    public MyInfoItemLayout(Context context) {
        this(context, null);
    }

    public MyInfoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the row's views as children here, which
        // findViewById then relies on.
        LayoutInflater.from(context).inflate(R.layout.my_info_item_layout, this, true);
        mTvTitle = findViewById(R.id.tv_info_title);
        mTvContent = findViewById(R.id.tv_info_content);
        // attrs is null when the single-argument constructor is used, so no XML title is read.
        if (attrs != null) {
            // The TypedArray is recycled after reading; a missing info_title yields null and
            // leaves the title empty.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyInfoItemLayout);
            mTvTitle.setText(ta.getString(R.styleable.MyInfoItemLayout_info_title));
            ta.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mTvContent.setText(content);
    }
}
