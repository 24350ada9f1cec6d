/*
 * A badge view that shows either a fan-club level or an anchor name. setLevel picks a background
 * drawable from the level's range and shows the description and the number. setAnchorLevel
 * switches to a fixed background and shows only the name. The child text views are looked up in
 * onFinishInflate, which the setters depend on.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class FansClubLevelView extends LinearLayout {
    private TextView mTvDesc;
    private TextView mTvLevel;
    private TextView mTvName;


    /**
     * 设置等级
     * @param level
     */
    public void setLevel(String desc, int level) {

        // Levels map to backgrounds by lower bound: below 10, then every 10 up to 50, then 50–69,
        // 70–99, every 100 up to 500, 500–699, 700–899, 900–999, and 1000 and up. For example,
        // level 65 uses the 50 drawable. Zero and negative levels fall into the first branch.
        int resultId;
        if (level < 10) {
            resultId = R.drawable.fensituan_1ji;
        } else if (level >= 10 && level < 20) {
            resultId = R.drawable.fensituan_10ji;
        } else if (level >= 20 && level < 30) {
            resultId = R.drawable.fensituan_20ji;
        } else if (level >= 30 && level < 40) {
            resultId = R.drawable.fensituan_30ji;
        } else if (level >= 40 && level < 50) {
            resultId = R.drawable.fensituan_40ji;
        } else if (level >= 50 && level < 70) {
            resultId = R.drawable.fensituan_50ji;
        } else if (level >= 70 && level < 100) {
            resultId = R.drawable.fensituan_70ji;
        } else if (level >= 100 && level < 200) {
            resultId = R.drawable.fensituan_100ji;
        } else if (level >= 200 && level < 300) {
            resultId = R.drawable.fensituan_200ji;
        } else if (level >= 300 && level < 400) {
            resultId = R.drawable.fensituan_300ji;
        } else if (level >= 400 && level < 500) {
            resultId = R.drawable.fensituan_400ji;
        } else if (level >= 500 && level < 700) {
            resultId = R.drawable.fensituan_500ji;
        } else if (level >= 700 && level < 900) {
            resultId = R.drawable.fensituan_700ji;
        } else if (level >= 900 && level < 1000) {
            resultId = R.drawable.fensituan_900ji;
        } else if (level >= 1000) {
            resultId = R.drawable.fensituan_1000ji;
        } else {
            resultId = R.drawable.fensituan_1ji;
        }
        // Orientation and gravity are reset here because setAnchorLevel changes the gravity, so
        // switching back to level mode restores centring.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(resultId);
        mTvLevel.setText(level + "");
        mTvDesc.setText(desc);
        mTvName.setVisibility(GONE);
        mTvDesc.setVisibility(VISIBLE);
        mTvLevel.setVisibility(VISIBLE);
    }


    /**
     * 设置主播等级
     * @param name
     */
    public void setAnchorLevel(String name) {
        // Anchor mode hides the level and description texts, and setLevel hides the name again, so
        // the two modes never show together.
        setBackgroundResource(R.drawable.icon_fensi_zhubopai);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvName.setText(name);
        mTvName.setVisibility(VISIBLE);
        mTvDesc.setVisibility(GONE);
        mTvLevel.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run from onFinishInflate, so the setters need the view to have come from
        // layout XML. They also need the fans_club_level layout added in init to contain these
        // ids.
        mTvDesc = findViewById(R.id.tv_desc);
        mTvLevel = findViewById(R.id.tv_level);
        mTvName = findViewById(R.id.tv_name);
    }

    public FansClubLevelView(Context context) {
        this(context, null);
    }

    public FansClubLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansClubLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FansClubLevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.fans_club_level, this);

    }
}
