/*
 * Builds the room-task screen in code, with no layout file: a title bar with a back button, a
 * salary line, and a tab strip over a pager of three fragments. The salary line stays hidden until
 * setSalaries is called. The pager's adapter maps each position to a fragment and to its TITLES
 * entry, and setupWithViewPager takes the tab labels from getPageTitle. The "index" extra is
 * applied only after the adapter is set, because setCurrentItem needs the pages to exist.
 */
package com.pelvonor.chat.modules.room.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The anchor's room tasks: the salary tasks, the mic-link point tasks and the award tasks, one
 * tab each. The "index" extra picks the tab to open on. The salary tab reports today's and
 * tomorrow's salary, shown above the tabs.
 */
public class RoomTaskActivity extends BaseActivity {

    /**
     * These are the tab labels in pager order. Their count sets getCount and the offscreen limit,
     * so a new tab needs an entry here and a case in getItem.
     */
    private static final String[] TITLES = {"主播工资", "连麦任务", "奖励任务"};

    /**
     * The line is GONE until the salary fragment reports, so it takes no space before then.
     */
    private TextView salaryView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = OtherUtils.dpToPx(12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(v -> finish());
        titleBar.addView(back);
        TextView title = new TextView(this);
        title.setText("房间任务");
        title.setTextSize(18);
        titleBar.addView(title);
        root.addView(titleBar);

        salaryView = new TextView(this);
        salaryView.setPadding(pad, pad, pad, pad);
        salaryView.setVisibility(View.GONE);
        root.addView(salaryView);

        TabLayout tabLayout = new TabLayout(this);
        root.addView(tabLayout);
        ViewPager viewPager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments into the pager by the pager's id, so a pager
        // built in code needs a generated id.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager fill whatever height the title bar, salary line
        // and tabs leave.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // A limit equal to the tab count keeps all three fragments alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(TITLES.length);
        // Only the visible page is moved to resumed; the others stay started, so work in onResume
        // runs when a tab is shown.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new SalaryCalculatorFragment();
                    case 1:
                        return new RoomTaskFragment();
                    // Every position past 1 lands here; with three titles, that is only position
                    // 2.
                    default:
                        return new AwardTaskFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The default 0, negative values and values too large all leave the first tab. For
        // example, 2 opens the third tab with no scroll animation.
        int index = getIntent().getIntExtra("index", 0);
        if (index > 0 && index < TITLES.length) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Today's and tomorrow's salary from the salary tab; isTaskStop other than 0 means the tasks
     * are paused.
     */
    public void setSalaries(String today, String tomorrow, int isTaskStop) {
        // The first report makes the line visible; later calls only replace its text.
        salaryView.setVisibility(View.VISIBLE);
        // Any nonzero isTaskStop appends the pause note, so 1 and -1 read the same.
        salaryView.setText("今日工资 " + today + "    明日工资 " + tomorrow + (isTaskStop != 0 ? "    任务已暂停" : ""));
    }
}
