/*
 * Fills a LinearLayout with five fixed member rows inflated from my_family_member_item, giving the
 * first two one rank label and style and the other three another; no member data is read.
 */
package com.pelvonor.chat.modules.family.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavovia.huadeng.R;

/**
 * 族群详情中的族员视图
 */
public class FamilyMemberViewInPreview extends LinearLayout {

    /**
     * The one- and two-argument constructors chain down to the three-argument one, which passes
     * default style 0; the four-argument constructor goes straight to LinearLayout.
     */
    public FamilyMemberViewInPreview(Context context) {
        this(context, null);
    }

    public FamilyMemberViewInPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyMemberViewInPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FamilyMemberViewInPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindData() {
        // Clearing first stops repeated calls from stacking rows, so each call leaves exactly five
        // children.
        removeAllViews();
        for (int i = 0; i < 5; i++) {
            View itemView = createMemberItem(i);
            addView(itemView);
        }
    }

    private View createMemberItem(int index) {
        // Inflating with this view as parent, but without attaching, lets the layout's root params
        // be built for this LinearLayout before addView adds the row.
        View memberView = LayoutInflater.from(getContext()).inflate(R.layout.my_family_member_item, this, false);
        TextView tv_position = memberView.findViewById(R.id.tv_position);
        if (index < 2) {//前两个显示副族长
            tv_position.setText("副族长");
            tv_position.setBackgroundResource(R.drawable.bg_family_member);
            tv_position.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            tv_position.setText("长老");
            tv_position.setBackgroundResource(R.drawable.bg_family_member_zl);
            tv_position.setTextColor(ContextCompat.getColor(getContext(), R.color.family_position_zl));
        }
        return memberView;
    }
}
