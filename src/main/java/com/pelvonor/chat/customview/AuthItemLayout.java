/*
 * Row widget for an authentication item: icon, title and tip come from XML attributes, the child
 * layout is inflated into this horizontal, vertically centred LinearLayout, and callers then
 * switch between an unauthenticated label and an authenticated view. init reads the attributes
 * during construction, but the child views are bound and filled only in onFinishInflate, so the
 * status methods rely on that having run.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class AuthItemLayout extends LinearLayout {

    private int icon;
    private String title;
    private String tip;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvTip;
    private TextView mTvUnAuth;
    private View mViewHasAuthed;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvIcon = findViewById(R.id.iv_icon);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTip = findViewById(R.id.tv_tip);
        mTvUnAuth = findViewById(R.id.tv_unauth);
        mViewHasAuthed = findViewById(R.id.ll_has_authed);

        mTvTip.setText(tip);
        mTvTitle.setText(title);
        mIvIcon.setImageResource(icon);
    }

    public AuthItemLayout(Context context) {
        this(context, null);
    }

    public AuthItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AuthItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The attribute values are kept in fields rather than applied here, because the children found
     * by id are only looked up in onFinishInflate; a missing icon yields 0 and a missing title or
     * tip yields null.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AuthItemLayout);
        // styleable indices: 0 = icon, 1 = tip, 2 = title
        icon = ta.getResourceId(0, 0);
        title = ta.getString(2);
        tip = ta.getString(1);
        ta.recycle();

        inflate(getContext(), R.layout.auth_item_view_layout, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Hides both status views, for rows where no status applies.
     */
    public void hideAuthStatus() {
        mTvUnAuth.setVisibility(GONE);
        mViewHasAuthed.setVisibility(GONE);
    }

    /**
     * Exactly one of the two status views ends up visible: true shows the authenticated view,
     * false shows the unauthenticated label.
     */
    public void updateStatus(boolean hasAuthed) {
        mTvUnAuth.setVisibility(hasAuthed ? GONE : VISIBLE);
        mViewHasAuthed.setVisibility(hasAuthed ? VISIBLE : GONE);
    }

}
