/*
 * Shows one user's gift wall as a four-column grid inside a bottom sheet dialog. The id given to
 * the constructor travels through the fragment arguments to onCreate. onCreateView builds the
 * grid, and onStart sizes the sheet and then sends the request. The response hides the progress
 * bar. Unless the server reported an error code or the dialog was dismissed, it parses the body
 * and replaces the adapter's list with the gifts. initData runs from onStart, so the fragment
 * sends another request each time it starts again.
 */
package com.pelvonor.chat.modules.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.gift.adapter.GiftWallAdapter;
import com.pelvonor.chat.modules.gift.model.GiftWallRepsonse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.viewpagerindicator.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftWallBottomSheetFragment extends BottomSheetDialogFragment {

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private View mContentView;
    private GiftWallAdapter mAdapter;
    private String mId;
    // Set once the dialog is dismissed so a late response is ignored
    private boolean mIsDismiss;

    public GiftWallBottomSheetFragment() {
    }

    /**
     * id is sent as the uid query parameter of the gift wall request. It is kept in the arguments,
     * so a fragment the framework creates again still has it.
     */
    public GiftWallBottomSheetFragment(String id) {
        this.mId = id;
        Bundle args = new Bundle();
        args.putString("id", id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the id back from the arguments covers both constructors. This needs arguments
        // that were set, because getArguments() is dereferenced directly.
        mId = getArguments().getString("id");
        setStyle(STYLE_NORMAL, R.style.VipBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(com.quavovia.huadeng.R.layout.gift_wall_dialog_fragment, container, false);
        setupView();
        // Cleared when the view is rebuilt, so a sheet shown again after a dismiss accepts
        // responses.
        mIsDismiss = false;
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The content view's parent sits in a CoordinatorLayout whose layout params carry the
        // sheet's behavior, and the cast on the next lines assumes that behavior is a
        // BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams());
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // For example, a screen height of 2000 px gives a peek height of 1200 px.
        int peekHeight = (int) (OtherUtils.getScreenHeight(getContext()) * 0.6);//屏幕60%高度
        ((BottomSheetBehavior) behavior).setPeekHeight(peekHeight);
        // The content view gets the same height as the peek, so the collapsed sheet shows the
        // whole content area.
        mContentView.getLayoutParams().height = peekHeight;
        initData();
    }

    private void initData() {
        // mId is appended to the query string as it is, without URL encoding.
        String url = ApiUtils.getApiUserInfo("gift_wall") + "&uid=" + mId;
        JsonObjectRequest myReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The bar is hidden before any check, so it disappears whether or not the
                        // grid is shown.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // A true result from showErrorCode drops the response. This check runs
                            // before the dismissal check, so it applies even to a closed dialog.
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;
                            if(mIsDismiss)return;
                            GiftWallRepsonse gift = JSON.parseObject(response.toString(), GiftWallRepsonse.class);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mAdapter.refresh(gift.getGift_wall());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(getActivity(), error);
                error.printStackTrace();
            }
        });
        // A 5 second timeout with zero retries, so the backoff multiplier has no effect.
        myReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(myReq);
    }


    private void setupView() {
        mProgressBar = (ProgressBar) mContentView.findViewById(com.quavovia.huadeng.R.id.progress_bar);
        mRecyclerView = (RecyclerView) mContentView.findViewById(com.quavovia.huadeng.R.id.recyclerview);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter starts with an empty ArrayList that its refresh clears and refills, so the
        // list must be mutable.
        mAdapter = new GiftWallAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Marks late responses to be ignored, because the request is not cancelled.
        mIsDismiss = true;
    }
}
