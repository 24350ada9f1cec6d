/*
 * Adds a tag bar to the base moments list and shows the same tag list in two places: a horizontal
 * strip of text chips, and a four-column grid inside a panel that the open icon shows and the
 * close icon or a tap on the panel hides. setupView finds the views and attaches an empty grid
 * adapter. innerLazyLoad then requests the tags, and a successful, non-empty reply goes to
 * showTags, which rebuilds the strip and refreshes the grid. Tapping a tag in either place opens
 * MomentsWithTagActivity with the tag in the "moment_tag" extra; a grid tap also hides the panel.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.divider.GridItemDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.moment.MomentsWithTagActivity;
import com.pelvonor.chat.modules.moment.adapter.TagAdapter;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.pelvonor.chat.modules.moment.model.MomentTagsResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态-首页
 */
public class MomentInMainTabFragment extends BaseMomentsFragment implements TagAdapter.OnTagItemClickListener {

    /**
     * Row holding the chip strip; only showTags makes it visible, so it keeps the layout's own
     * visibility until a non-empty tag list arrives.
     */
    private View mViewTagTopContainer;
    /**
     * Panel around the tag grid; openRvTag and closeRvTag switch it between VISIBLE and GONE.
     */
    private View mViewRvTagContainer;
    private LinearLayout mLlTagHorizonContainer;
    /**
     * One params object shared by every chip: WRAP_CONTENT in both directions plus a 5dp right
     * margin that spaces the chips apart.
     */
    private LinearLayout.LayoutParams mTagLayoutParams;

    private RecyclerView mRvTag;
    /**
     * Starts with an empty list in setupView and is filled by showTags; this fragment receives its
     * item clicks through onTagClick.
     */
    private TagAdapter mTagAdapter;

    public static NewMatrialsFragment newInstance(boolean init_first, MomentTag tag, String data_group, String banner_code) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("init_first", init_first);
        if (tag != null) {
            bundle.putSerializable("tag", tag);
        }
        bundle.putString("data_group", data_group);
        bundle.putString("banner_code", banner_code);
        NewMatrialsFragment fragment = new NewMatrialsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.moments_in_main_fragment;
    }

    @Override
    protected void setupView() {
        mViewRvTagContainer = mContentView.findViewById(R.id.ll_rv_tag_container);
        mViewTagTopContainer = mContentView.findViewById(R.id.ll_top_tag_container);
        mContentView.findViewById(R.id.iv_open).setOnClickListener(v -> openRvTag());

        ImageView ivClose = mContentView.findViewById(R.id.iv_close);
        ivClose.setRotation(180);
        ivClose.setOnClickListener(v -> closeRvTag());

        // Tapping the panel background closes it as well, not only the close icon.
        mViewRvTagContainer.setOnClickListener(v -> closeRvTag());

        // 设置标签
        mLlTagHorizonContainer = mContentView.findViewById(R.id.ll_horizon_tag_container);
        mTagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTagLayoutParams.rightMargin = OtherUtils.dpToPx(5);

        mRvTag = mContentView.findViewById(R.id.recycleview);

        // Four tags per grid row; the decoration gets spacing values of 14dp and 4dp converted to
        // pixels.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRvTag.setLayoutManager(manager);
        GridItemDecoration decoration = new GridItemDecoration(OtherUtils.dpToPx(14),
                OtherUtils.dpToPx(4), 0, true);
        mRvTag.addItemDecoration(decoration);

        mTagAdapter = new TagAdapter(getContext(), new ArrayList<>());
        mTagAdapter.setOnTagItemClickListener(this);
        mRvTag.setAdapter(mTagAdapter);

    }

    private View createTag(MomentTag tag) {
        // Inflated with a null parent, so the XML root's layout params are not applied and the
        // params passed to addView in showTags take effect instead.
        TextView tvTag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.moment_tag_view, null);
        tvTag.setText(tag.getName());
        // The tag object is stored on the view so the click handler can read back which tag was
        // tapped.
        tvTag.setTag(tag);

        tvTag.setOnClickListener(view -> {
            MomentTag t = (MomentTag) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("moment_tag", t);
            Intent intent = new Intent(getContext(),
                    MomentsWithTagActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        return tvTag;
    }

    @Override
    protected void innerLazyLoad() {
        // Lets the base class run its own lazy load first, then starts the tag request.
        super.innerLazyLoad();
        getTagsFromServer();
    }

    /**
     * Uses views found in setupView, so it must only run after setupView.
     */
    private void showTags(List<MomentTag> tags) {
        mViewTagTopContainer.setVisibility(View.VISIBLE);

        // Clears the previous chips so that a second load replaces the strip instead of appending
        // duplicates.
        mLlTagHorizonContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            mLlTagHorizonContainer.addView(createTag(tags.get(i)), mTagLayoutParams);
        }

        // 刷新数据
        mTagAdapter.refresh(tags);
    }

    /**
     * Sends a GET (Volley uses GET when the body is null). The reply is parsed only when
     * MySingleton.showErrorCode returns false, and showTags runs only for a non-null, non-empty
     * list. The error listener is empty, so an empty or failed reply leaves the current tags as
     * they are.
     */
    private void getTagsFromServer() {
        String url = ApiUtils.getMaterialTags();

        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        MomentTagsResponse momentTagsResponse = JSON.parseObject(response.toString(), MomentTagsResponse.class);
                        if (momentTagsResponse != null) {
                            List<MomentTag> momentTags = momentTagsResponse.getTag();
                            if (momentTags != null && momentTags.size() > 0) {
                                showTags(momentTags);
                            }
                        }
                    }
                },
                error -> {

                });
        // 5000 ms first timeout, 3 retries and the default backoff multiplier of 1, which doubles
        // the timeout on each retry: 5, 10, 20 and then 40 seconds, over at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void closeRvTag() {
        mViewRvTagContainer.setVisibility(View.GONE);
    }

    private void openRvTag() {
        mViewRvTagContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTagClick(MomentTag tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("moment_tag", tag);
        Intent intent = new Intent(getContext(),
                MomentsWithTagActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);

        // Hides the grid panel after starting the new screen, so the panel is closed when the user
        // returns.
        closeRvTag();
    }
}
