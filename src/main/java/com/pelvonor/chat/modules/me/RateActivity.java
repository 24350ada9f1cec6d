/*
 * Shows a two-page ranking screen: a ViewPager holds RateTodayFragment and RateTomorrowFragment,
 * two radio buttons act as its tabs, and an underline view slides beneath the active tab. Tapping
 * a radio button moves the pager, and each page change checks the matching button and redraws the
 * underline. `setRule` is public and stores an intro text per page. The rule button is visible
 * only while the displayed page has a non-empty intro, and tapping it opens a RankRuleDialog with
 * that text. `onCreate` must run `initView` first, because `initLine` and `initViewPager` use the
 * views it looks up.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.chatroom.fragment.RateTodayFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RateTomorrowFragment;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RateActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private RadioButton mRateToday;
    private RadioButton mRateTomorrow;
    private View mLine;
    /**
     * -1 means the tab width is not known yet. `onPageScrolled` skips moving the underline until
     * `initLine` replaces it.
     */
    private int mRadioButtonWidth = -1;
    private TextView tv_rule;
    /**
     * Stays null until `setRule` is called for that page, so the rule button starts hidden.
     */
    private String mTodayIntro;
    private String mTomorrowIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        initView();
        initLine();
        initViewPager();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_start_live).setOnClickListener(this);
        findViewById(R.id.tv_go_invite).setOnClickListener(this);
        mViewPager = findViewById(R.id.rate_fragment_viewpager);
        mRateToday = findViewById(R.id.rate_today);
        mRateTomorrow = findViewById(R.id.rate_tomorrow);
        mLine = findViewById(R.id.top_line);
        tv_rule = findViewById(R.id.rightBtn);
        tv_rule.setOnClickListener(this);
        mRateToday.setOnClickListener(this);
        mRateTomorrow.setOnClickListener(this);
    }

    private void initLine() {
        // Each tab takes half the screen. For example, a 1080px screen gives 540px per tab, and
        // this is also the distance the underline travels per page.
        mRadioButtonWidth = OtherUtils.getScreenWidth(this) / 2;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mLine.getLayoutParams();
        // Places a 20dp-wide span in the middle of the first tab. With 540px tabs and 20dp = 60px,
        // the margin is (540 - 60) / 2 = 240px.
        int margin = (mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2;
        params.setMargins(margin, 0, 0, 0);
        mLine.setLayoutParams(params);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateTodayFragment());
        fragments.add(new RateTomorrowFragment());
        IndexFragmentStatePagerAdapter fragmentAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(fragments);
        mViewPager.setAdapter(fragmentAdapter);
        // With two pages the limit is 1, so both fragments stay alive and keep their state when
        // the user switches pages.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRadioButtonWidth != -1) {
                    // The offset is tab width × (position + fraction). Halfway from page 0 to page
                    // 1 with 540px tabs, the underline shifts 270px, and at 540px it sits centred
                    // under the second tab.
                    mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mRateToday.setChecked(true);
                } else {
                    mRateTomorrow.setChecked(true);
                }
                // Re-evaluates the rule button for the new page, because each page has its own
                // intro.
                updateRuleVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rate_today:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rate_tomorrow:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_go_invite:
                Intent intent = new Intent(this, ApprenticeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_start_live:
                if (RoomController.checkPushVoicePermissions(this)) {
                    RoomController.getInstance().startLiveRoom(this);
                }
                break;
            case R.id.rightBtn:
                // The dialog shows the intro of whichever page is displayed when the button is
                // tapped.
                RankRuleDialog rankRuleDialog = new RankRuleDialog(this, mViewPager.getCurrentItem() == 0 ? mTodayIntro : mTomorrowIntro, "规则");
                rankRuleDialog.show();
                break;
        }
    }

    /**
     * Position 0 stores the first page's intro and any other position stores the second. The rule
     * button's visibility follows the intro of the page currently displayed.
     */
    public void setRule(int position, String text) {
        if (position == 0) {
            mTodayIntro = text;
        } else {
            mTomorrowIntro = text;
        }
        // Visibility is recomputed from the displayed page, so storing the other page's intro does
        // not show the button for this one.
        updateRuleVisibility(mViewPager.getCurrentItem());
    }

    private void updateRuleVisibility(int current) {
        String intro = current == 0 ? mTodayIntro : mTomorrowIntro;
        // A null or empty intro hides the button completely with GONE.
        tv_rule.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
    }
}
