/*
 * Builds a tabbed task screen whose tabs come from the server rather than from code. onViewCreated
 * finds the views, links the TabLayout to the ViewPager and requests the task_tag list. The
 * response hides the progress bar and, unless it carries an error code, shows the content and
 * rebuilds the pager with one page per tag. TaskVpAdapter picks RecruitTaskFragment or
 * RoomTaskFragment for each tag. The fragment also listens to its own pager, so selecting a
 * recruit page makes it reload its data shortly after.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.RecruitTaskFragment;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务包含两部分：房间任务列表和招募师傅列表
 */
public class RoomTaskContainerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private TaskVpAdapter mVpAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;
    private View mViewContainer;
    /**
     * Inflated once and reused across view recreations, so the same view tree is returned whenever
     * the fragment's view is rebuilt.
     */
    private View mContentView;
    /**
     * Holds the child fragment manager, captured at first inflation and used for every adapter
     * built later.
     */
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_room_task_container, container, false);
            mFragmentManager = getChildFragmentManager();
        } else {
            // A reused view may still be attached to its previous container, and Android will not
            // add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (null != parent) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the cached view is reused, so the tags are
        // requested again each time.
        setupView();
    }

    private void setupView() {
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mViewContainer = mContentView.findViewById(R.id.content_container);
        mViewPager = mContentView.findViewById(R.id.vp_task);
        mTabLayout = mContentView.findViewById(R.id.tablayout);

        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps up to 8 pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate their fragments.
        mViewPager.setOffscreenPageLimit(8);
        mViewPager.addOnPageChangeListener(this);
        requestData();
    }

    private void setupViewPager(List<TaskTag> list) {
        // Any exception while building the pages, such as a null tag list reaching the adapter's
        // loop, is swallowed. If it happens after the adapter is cleared, the pager is left with
        // no adapter.
        try {
            // Clearing the adapter first makes the pager release the previous adapter's pages
            // before the new one is set.
            mViewPager.setAdapter(null);
            mVpAdapter = new TaskVpAdapter(mFragmentManager, list);
            mViewPager.setAdapter(mVpAdapter);
        } catch (Exception e) {

        }
    }

    private void requestData() {
        String url = ApiUtils.getApiUserInfo("task_tag");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden on every response, but the content container is shown
                // only when showErrorCode returns false.
                mProgressBar.setVisibility(View.GONE);
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    mViewContainer.setVisibility(View.VISIBLE);
                    // The tags arrive as a JSON array under task_tag; each element becomes a
                    // TaskTag and, in the same order, a tab.
                    List<TaskTag> list = JSON.parseArray(response.optString("task_tag"), TaskTag.class);
                    setupViewPager(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress bar is hidden; the content container keeps its
                // layout visibility and no retry is offered.
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // Same policy as the rate list: 5000 ms first timeout and 3 retries, with the timeout
        // doubling on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The check runs 130 ms after selection, posted on the pager. getItem returns the fragment
        // stored in the adapter's list rather than creating one, and only recruit pages receive
        // the call.
        mViewPager.postDelayed(() -> {
            Fragment item = mVpAdapter.getItem(position);
            if (item instanceof RecruitTaskFragment) {
                //当进入某一页时，刷新该页面数据
                ((RecruitTaskFragment) item).loadData();
            }
        }, 130);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds every page fragment up front from the tag list, so the page count and titles match
     * the tags it was given.
     */
    class TaskVpAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<TaskTag> tags;

        public TaskVpAdapter(FragmentManager fm, List<TaskTag> tagLists) {
            super(fm);
            this.tags = tagLists;
            this.fragments = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                // A tag whose type_id equals "3", ignoring case, gets a RecruitTaskFragment and
                // any other tag gets a RoomTaskFragment; the boolean is true only for the first
                // tag. For type_ids ["1", "3"] the pages are RoomTaskFragment(true, tag0) and
                // RecruitTaskFragment(false, tag1).
                if ("3".equalsIgnoreCase(tags.get(i).getType_id())) {
                    fragments.add(RecruitTaskFragment.newInstance(i == 0, tags.get(i)));
                } else {
                    fragments.add(RoomTaskFragment.newInstance(i == 0, tags.get(i)));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text is the type_name of the tag at the same index.
            return tags.get(position).getType_name();
        }
    }
}
