/*
 * Shows one noble level's page in a pager: an icon and a three-column grid of the level's perks,
 * loaded from the server. newInstance stores the level and tab index in the arguments and onCreate
 * reads them back. initView builds the views and marks the page prepared, and lazyLoad or a
 * refresh then calls initData. The Volley response is parsed into Noble and shown by setData. When
 * the host is NobleActivity, it is told the result for this index, or null on failure.
 */
package com.pelvonor.chat.modules.noble.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.noble.adapter.NobleAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class NobleCommonFragment extends BaseLazyFragment {

    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private ProgressBar mProgressBar;
    private NobleAdapter mAdapter;
    private int mNobleLevel;
    private Noble.NobleLevelDataBean mLevelData;
    /**
     * Set at the end of initView so that lazyLoad never touches the views before they exist.
     */
    private boolean isPrepared;
    private int mIndex;

    @Override
    protected void lazyLoad() {
        // Loads only once the page is both visible and its views are built, so hidden pager pages
        // do not fetch early.
        if (isVisible && isPrepared) {
            initData();
        }
    }

    public static NobleCommonFragment newInstance(int nobleLevel, int index) {
        Bundle args = new Bundle();
        args.putInt("noble_level", nobleLevel);
        args.putInt("index", index);
        NobleCommonFragment fragment = new NobleCommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values default to 1 when their key is missing. If the fragment has no arguments at
        // all, they stay 0.
        if (getArguments() != null) {
            mNobleLevel = getArguments().getInt("noble_level", 1);
            mIndex = getArguments().getInt("index",1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_common_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mProgressBar = rootView.findViewById(R.id.progressbar);
        mIcon = rootView.findViewById(R.id.noble_image);
        mRecycleview = rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycleview.setAdapter(mAdapter);

        isPrepared = true;
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        initData();
    }

    public void initData() {
        // Builds the query for the chosen level, so level 2 gives noble_level_data&level=2.
        // ApiUtils.getApiUserInfo then turns it into the full request address.
        String url = "noble_level_data&level="+mNobleLevel;
        // Adds the room origin only when the user is in a room with a known room id. The three
        // checks guard against a missing manager or id.
        if(RoomController.getInstance().isRoomIn()
                && RoomController.getInstance().getRoomManager() != null
                && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            url = url +"&created_in=room&created_in_id="+RoomController.getInstance().getRoomManager().getRoomId();
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // When showErrorCode reports an error code, the response is dropped
                            // without notifying the activity.
                            if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                return;
                            }
                            Noble noble = JSON.parseObject(jsonObject.toString(), Noble.class);
                            if (noble != null) {
                                setData(noble.getNoble_level_data());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(getActivity() instanceof NobleActivity){
                                ((NobleActivity) getActivity()).updateData(mIndex, null);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mProgressBar.setVisibility(View.GONE);
                if(getActivity() instanceof NobleActivity){
                    ((NobleActivity) getActivity()).updateData(mIndex, null);
                }
            }
        });

        // Sets a 5000 ms first timeout, up to 3 retries and a backoff multiplier of 1.0. Volley
        // adds timeout × multiplier on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(Noble.NobleLevelDataBean levelData) {
        // A null level payload is ignored, which leaves the old content and does not notify the
        // activity.
        if(levelData == null){return;}
        mLevelData = levelData;
        mIcon.setImageURI(OtherUtils.getFileUrl(levelData.getIcon()));
        // addAll replaces the list rather than appending to it, so a refresh shows the new entries
        // without duplicates.
        mAdapter.addAll(levelData.getIntro_list());
        if(getActivity() instanceof NobleActivity){
            ((NobleActivity) getActivity()).updateData(mIndex, levelData);
        }
    }

    /**
     * Returns the last successfully loaded level data, or null before the first load.
     */
    public Noble.NobleLevelDataBean getLevelData(){
        return mLevelData;
    }
}
