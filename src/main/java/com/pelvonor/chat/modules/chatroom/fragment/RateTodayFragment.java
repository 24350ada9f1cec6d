/*
 * Displays a rate summary and task list, fetched from the server each time its view is built.
 * initView wires an LRecyclerView with a header that holds three percentage labels and an
 * underlined link, then calls initData. initData sends a Volley GET for the "rate_data" endpoint.
 * The response reaches setData, which parses it with fastjson, fills the header, passes the intro
 * text to whichever known host contains the fragment, and hands the task list to the adapter.
 * lazyLoad does nothing, so loading is tied to initView, which must have set every header field
 * before the response lands.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RateToday;
import com.pelvonor.chat.modules.chatroom.widget.RoomRateNowLevelDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RateTodayFragment extends BaseLazyFragment {
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;
    private TextView mRateNow;
    private RateTaskAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView comes from BaseLazyFragment; initView later reads the stored rootView to look
        // up the list.
        rootView = createView(R.layout.fragment_rate_today, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.rate_recycleview);

        mAdapter = new RateTaskAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setHasFixedSize(true);
        // With pull-refresh off and the footer removed, the list never reloads or pages; its
        // contents come from the single request in initData.
        mLRecyclerView.setPullRefreshEnabled(false);
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);

        // rootView is passed only for layout params, with attachToRoot false, because
        // addHeaderView places the view inside the adapter instead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_rate_today_head, (ViewGroup) rootView, false);
        mLRecyclerViewAdapter.addHeaderView(view);
        mRateDefaultPercent = (TextView) view.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) view.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) view.findViewById(R.id.rate_most_percent);
        mRateNow = (TextView) view.findViewById(R.id.rate_default);
        // setFlags replaces the whole paint flag set with just underline, which drops
        // anti-aliasing; the next line turns it back on.
        mRateNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRateNow.getPaint().setAntiAlias(true);
        mRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RoomRateNowLevelDialog().show(getChildFragmentManager(), "");
            }
        });
        // The cast assumes the list's default animator is a SimpleItemAnimator; turning off change
        // animations stops rows from cross-fading when they are rebound.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);

        // The request is sent only after every view field is assigned, because setData writes
        // straight into them.
        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        String api = ApiUtils.getApiUserInfo("rate_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                setData(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are reported to the user through the hosting activity.
                MySingleton.showVolleyError(getActivity(), volleyError);
            }
        });
        // 5000 ms timeout, 3 retries, multiplier 1.0, so Volley doubles the timeout on each retry:
        // 5 s, 10 s, 20 s, 40 s, which is at most about 75 s before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(JSONObject data) {
        try {
            // A missing rate_data object makes every getter below throw NullPointerException,
            // which the catch absorbs.
            RateToday rateToady = JSON.parseObject(data.toString(), RateToday.class);
            // Each of the three labels uses the same R.string.rate format. getActivity() is null
            // if the fragment was detached before the response, and that also ends in the catch.
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getRate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getRate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getRate_data().getMax_rate()));
            // Slot 0 marks today's intro (the tomorrow fragment uses 1). Only a RateActivity host,
            // or a RoomRateFragment parent inside a RoomTaskFragmentDialog, receives it; any other
            // host gets no intro.
            if (getActivity() instanceof RateActivity){
                ((RateActivity)getActivity()).setRule(0,rateToady.getRate_data().getIntro());
            }else if(getParentFragment() instanceof RoomRateFragment && getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog){
                ((RoomTaskFragmentDialog)getParentFragment().getParentFragment()).setRule(0,rateToady.getRate_data().getIntro());
            }
            // The tasks go to the wrapped adapter, so the header stays above them at position 0.
            mAdapter.addAll(rateToady.getRate_data().getTask());
        } catch (Exception e) {
            // Every failure is only logged, leaving the header showing its layout defaults and the
            // list empty.
            e.printStackTrace();
        }
    }

}
