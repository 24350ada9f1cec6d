/*
 * Builds the list of users waiting to speak in a voice room and handles taps on its rows. The
 * one-argument constructor inflates a layout holding an LRecyclerView, a loading view and a Lottie
 * spinner, points both pull-to-refresh and load-more at the same room request, and sends the first
 * request at once. Each response is parsed into TalkUserList, and its want-talk users go to the
 * adapter; the success, catch and error paths all end in setListLoadComplete. The room id,
 * listener and seat come from the VoiceRoomOnlineDialog singleton, and the seat view and the
 * invite call come through RoomController.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineOrderAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 在线排序
 */

public class VoiceRoomOnlineOrderView extends View {

    private static final String TAG = VoiceRoomOnlineOrderView.class.getSimpleName();
    /**
     * Row data holder; initView wraps it in an LRecyclerViewAdapter, which is what the list and
     * the click listener work with.
     */
    private VoiceRoomOnlineOrderAdapter mVoiceRoomOnlineAdapter;
    private LRecyclerView mRecyclerView;
    /**
     * Inflated in initView with no parent and never added to this View; it is handed out through
     * getRootView.
     */
    private View rootView;
    private LottieAnimationView mLottieView;
    private View viewLoading;

    /**
     * Only this constructor runs initView, so only views made with it have a list, and making one
     * already sends the first request.
     */
    public VoiceRoomOnlineOrderView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initView(Context context) {


        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }

        viewLoading = rootView.findViewById(R.id.vs_history_loading);

        mRecyclerView = (LRecyclerView) rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineOrderAdapter(context);
        mLottieView = rootView.findViewById(R.id.iv_loading);

        LRecyclerViewAdapter adapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        // Turning off change animations stops a row that is updated in place from cross-fading
        // when the list reloads.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Any exception here or in getItem ends the tap with no toast, because the
                    // catch below is empty.
                    VoiceRoomSeatView voiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper()
                            .getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    // With no dialog listener, the tap opens the user operation on the seat view;
                    // with one, the tap is an invite to the dialog's seat, refused for the current
                    // user's id and for an id equal to the room id.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        voiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getId(), true);
                    } else if ((int) mVoiceRoomOnlineAdapter.getItem(position).getId() != PreferenceManager.getInstance().getUserId()
                            && mVoiceRoomOnlineAdapter.getItem(position).getId() != VoiceRoomOnlineDialog.getInstance().getmRoomId()) {

                        // A user already on a seat only gets a toast; anyone else gets a toast and
                        // an invite to VoiceRoomOnlineDialog's seat.
                        if (voiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getId())) {
                            ToastUtils.getInstance().showToast(context,
                                    context.getResources().getString(R.string.room_speek_up_to_speek_onseat),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.getInstance().showToast(context,
                                    context.getResources().getString(R.string.room_speek_up_to_speek_invite),
                                    Toast.LENGTH_LONG).show();
                            RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getId(), VoiceRoomOnlineDialog.getInstance().getSeat());
                        }
                        // The on-seat and invite branches both ask the listener to close the view;
                        // the refused branch leaves it open.
                        VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                    } else {
                        ToastUtils.getInstance().showToast(context,
                                context.getResources().getString(R.string.room_speek_up_to_speek_cannot),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Refresh and load-more both call initOnlineOrderData with room-only parameters, so no
        // page number is sent.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOnlineOrderData();
            }
        });
        // 分页数据加载
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initOnlineOrderData();
            }
        });
        initOnlineOrderData();
    }

    /**
     * Returns the inflated layout instead of the hierarchy root; it is null for views made with
     * the attribute constructors.
     */
    @Override
    public View getRootView() {
        return rootView;
    }


    private void initOnlineOrderData() {
        // The spinner covers only an empty list, so refreshing a list that already has rows keeps
        // them in view.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            loadingView(true);
        }
        // Example: room id 123 gives "&id=123", which ApiUtils builds into the talk-user-list URL.
        String params = "&id=" + VoiceRoomOnlineDialog.getInstance().getmRoomId();
        String url = ApiUtils.getApiRoomTalkUserList(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                try {
                    // org.json's get throws when "data" is absent, so that case goes to the catch,
                    // which still ends the load.
                    if (!MySingleton.showErrorCode(getContext(), response) && response.get("data") != null) {
                        TalkUserList talkOnlineList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                        if (talkOnlineList != null) {
                            updateWantTalkUser(talkOnlineList.getWant_talk_user());
                        }
                    }
                    setListLoadComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    setListLoadComplete();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                setListLoadComplete();
            }
        });
        // Volley adds timeout × multiplier after each failure, so with 5000 ms and 1.0 the
        // attempts wait 5, 10, 20 and 40 s, up to four tries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void loadingView(boolean isLoading) {
        viewLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (mLottieView != null) {
            if (isLoading) {
                mLottieView.resumeAnimation();
            } else {
                mLottieView.cancelAnimation();
            }
        }
    }

    /**
     * The spinner stops, and refreshComplete lets the LRecyclerView leave its refreshing or
     * loading-more state.
     */
    private void setListLoadComplete() {
        loadingView(false);
        mRecyclerView.refreshComplete();
    }

    public VoiceRoomOnlineOrderAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }

    /**
     * Does nothing while the adapter is null; otherwise the list goes to addAllOnlineOrder as is.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> wantTalkUserList) {
        if (mVoiceRoomOnlineAdapter != null) {
            mVoiceRoomOnlineAdapter.addAllOnlineOrder(wantTalkUserList);
        }
    }
}
