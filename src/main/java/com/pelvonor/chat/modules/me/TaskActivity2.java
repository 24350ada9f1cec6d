/*
 * Shows a tabbed screen of task pages built from a server list of task tags. onCreate reads an
 * intent flag, binds the views, then sends a Volley request; its response hides the progress bar,
 * parses the tags and hands them to setupViewPager, which builds one fragment per tag in
 * VpAdapter. Each time a page is selected, onPageSelected calls loadData on that page's fragment
 * after a short delay. The flag decides whether the pager jumps to the first tag whose type_id is
 * "3" once the adapter is in place.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.RecruitTaskFragment;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TitleBarLayout mTitleBarLayout;
    private ProgressBar mProgressBar;
    private View mViewContainer;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private VpAdapter mAdapter;
    /**
     * Set once from the "is_apprentice_task" intent extra and read only after the tag list
     * arrives.
     */
    private boolean mIsScrollToApprenticeTask = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        if (getIntent() != null) {
            mIsScrollToApprenticeTask = getIntent().getBooleanExtra("is_apprentice_task", false);
        }
        initView();
        requestData();
    }

    private void requestData() {
        String url2 = ApiUtils.getApiUserInfo("task_tag");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                mProgressBar.setVisibility(View.GONE);
                // When showErrorCode returns true the content container stays hidden, so only the
                // error display is shown.
                if (MySingleton.showErrorCode(TaskActivity2.this, result)) {
                    return;
                }
                mViewContainer.setVisibility(View.VISIBLE);
                // The tag array comes as a string field of the JSON object; fastjson parses it
                // into TaskTag objects, and setupViewPager ignores a null or empty result.
                List<TaskTag> taskTags = JSON.parseArray(result.optString("task_tag"), TaskTag.class);
                setupViewPager(taskTags);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(TaskActivity2.this, error);
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0, so each retry waits the same 5000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setupViewPager(List<TaskTag> tags) {
        if (tags == null || tags.size() == 0) return;
        // Detaches any previous adapter before a new one is built from the fresh tag list.
        mViewPager.setAdapter(null);
        mAdapter = new VpAdapter(getSupportFragmentManager(), tags);
        mViewPager.setAdapter(mAdapter);

        if (mIsScrollToApprenticeTask) {
            // Searches the tags in order for the first type_id of "3", ignoring case; for tags
            // with type_ids "1", "3", "3" the index is 1. With no match it stays -1.
            int index = -1;
            for (int i = 0; i < tags.size(); i++) {
                if ("3".equalsIgnoreCase(tags.get(i).getType_id())) {
                    index = i;
                    break;
                }
            }
            final int sIndex = index;
            // Posted with a 100 ms delay rather than called right away after setAdapter.
            mViewPager.postDelayed(() -> {
                mViewPager.setCurrentItem(sIndex, false);
            },100);
        }
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle("\u4efb\u52a1\u5956\u52b1");
        mTitleBarLayout.setOnBarClickListener(this);
        mProgressBar = findViewById(R.id.progress_bar);
        mViewContainer = findViewById(R.id.content_container);
        mViewPager = findViewById(R.id.vp_task);
        mTabLayout = findViewById(R.id.tablayout);
        // Tab titles come from the adapter's getPageTitle, so tabs appear only once setupViewPager
        // sets an adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mViewPager.postDelayed(() -> {
            // instantiateItem returns the fragment the FragmentManager already holds for this
            // position, so loadData runs on the live page.
            Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, position);
            // The adapter creates only TaskFragment2 and RecruitTaskFragment pages, so anything
            // else is cast to RecruitTaskFragment.
            if (fragment instanceof TaskFragment2) {
                ((TaskFragment2) fragment).loadData();
            } else {
                ((RecruitTaskFragment) fragment).loadData();
            }
        },130);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds every page fragment up front in the constructor and serves them by position, so
     * getCount always matches the tag count.
     */
    class VpAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<TaskTag> tags;

        public VpAdapter(FragmentManager manager, List<TaskTag> tags) {
            super(manager);
            this.tags = tags;
            fragments = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                // Tags with type_id "3" get a RecruitTaskFragment and all others a TaskFragment2;
                // each receives its tag and whether it is the first page.
                if ("3".equalsIgnoreCase(tags.get(i).getType_id()))
                    fragments.add(RecruitTaskFragment.newInstance(i == 0, tags.get(i)));
                else
                    fragments.add(TaskFragment2.newInstance(i == 0, tags.get(i)));
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text is the tag's type_name at the same position as its fragment.
            return tags.get(position).getType_name();
        }
    }
}
