/*
 * Moments page for new materials: it adds a tag bar to the base moments list and shows the tags as
 * a horizontal chip strip and as a four-column grid in a panel that can be opened and closed.
 * setupView wires the views and an empty grid adapter. innerLazyLoad fetches the tag list, and a
 * non-empty result is passed to showTags, which refills both views. Any tag tap starts
 * MomentsWithTagActivity with the tag under "moment_tag"; taps in the grid also close the panel.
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

public class NewMatrialsFragment extends BaseMomentsFragment implements TagAdapter.OnTagItemClickListener {

    /**
     * Container of the chip strip, made visible by showTags once tags exist.
     */
    private View mViewTagTopContainer;
    /**
     * Panel wrapping the tag grid; toggled between VISIBLE and GONE by openRvTag and closeRvTag.
     */
    private View mViewRvTagContainer;
    private LinearLayout mLlTagHorizonContainer;
    /**
     * Shared by all chips: wrap-content size with a 5dp right margin between neighbours.
     */
    private LinearLayout.LayoutParams mTagLayoutParams;

    private RecyclerView mRvTag;
    private TagAdapter mTagAdapter;

    /**
     * Packs the arguments into a Bundle. The tag is stored only when it is non-null, so any code
     * reading "tag" must handle it being absent.
     */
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
        return R.layout.moments_new_materials_fragment;
    }

    @Override
    protected void setupView() {
        mViewRvTagContainer = mContentView.findViewById(R.id.ll_rv_tag_container);
        mViewTagTopContainer = mContentView.findViewById(R.id.ll_top_tag_container);
        mContentView.findViewById(R.id.iv_open).setOnClickListener(v -> openRvTag());

        ImageView ivClose = mContentView.findViewById(R.id.iv_close);
        ivClose.setRotation(180);
        ivClose.setOnClickListener(v -> closeRvTag());

        // Taps on the panel background close it, just like the close icon.
        mViewRvTagContainer.setOnClickListener(v -> closeRvTag());

        // 设置标签
        mLlTagHorizonContainer = mContentView.findViewById(R.id.ll_horizon_tag_container);
        mTagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTagLayoutParams.rightMargin = OtherUtils.dpToPx(5);

        mRvTag = mContentView.findViewById(R.id.recycleview);

        // Grid of four columns, spaced by a decoration built from 14dp and 4dp values in pixels.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRvTag.setLayoutManager(manager);
        GridItemDecoration decoration = new GridItemDecoration(OtherUtils.dpToPx(14),
                OtherUtils.dpToPx(4), 0, true);
        mRvTag.addItemDecoration(decoration);

        // Created empty; showTags fills it later through refresh.
        mTagAdapter = new TagAdapter(getContext(), new ArrayList<>());
        mTagAdapter.setOnTagItemClickListener(this);
        mRvTag.setAdapter(mTagAdapter);

    }

    private View createTag(MomentTag tag) {
        // A null parent means the inflated root keeps no XML layout params; the params given to
        // addView in showTags supply them.
        TextView tvTag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.moment_tag_view, null);
        tvTag.setText(tag.getName());
        // The chip carries its tag so the click lambda can cast it back from the view.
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
        // Runs the base lazy load before starting the tag request.
        super.innerLazyLoad();
        getTagsFromServer();
    }

    /**
     * Depends on the views assigned in setupView, so it cannot run before that method.
     */
    private void showTags(List<MomentTag> tags) {
        mViewTagTopContainer.setVisibility(View.VISIBLE);

        // Removes the old chips first, so reloading replaces the strip rather than doubling it.
        mLlTagHorizonContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            mLlTagHorizonContainer.addView(createTag(tags.get(i)), mTagLayoutParams);
        }

        // 刷新数据
        mTagAdapter.refresh(tags);
    }

    /**
     * GET request for the tags. Parsing happens only when MySingleton.showErrorCode returns false,
     * and only a non-null, non-empty list reaches showTags. Errors are ignored, leaving the
     * existing tag views unchanged.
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
        // Timeout starts at 5000 ms, with up to 3 retries; the default multiplier of 1 doubles it
        // each retry (5s, 10s, 20s, 40s).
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

        // Closes the grid panel once the tag screen is launched.
        closeRvTag();
    }
}
