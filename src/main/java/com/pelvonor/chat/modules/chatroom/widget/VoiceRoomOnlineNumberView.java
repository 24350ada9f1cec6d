/*
 * Builds the member list page for the online dialog: a View subclass used only as a holder, whose
 * getRootView returns an inflated layout with a pull-to-refresh, load-more list. The list pages
 * through the room's members from the server, using the room id read from the dialog singleton,
 * and each response either replaces or extends the adapter's rows. Tapping a row either opens user
 * operations or, when the dialog has a listener set, tries to invite that user to the dialog's
 * seat.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineNumberAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.util.Map;

public class VoiceRoomOnlineNumberView extends View {
    private static final String TAG = VoiceRoomOnlineNumberView.class.getSimpleName();

    private LRecyclerView mRecyclerView;
    private VoiceRoomOnlineNumberAdapter mVoiceRoomOnlineAdapter;
    private View rootView;

    private int page = 1;//列表数据加载页
    private View viewLoading;
    private LottieAnimationView mLottieView;
    private View mInflate;
    private LinearLayout mBootView;

    public VoiceRoomOnlineNumberView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from each constructor: it inflates the layout, wires the list, footer and listeners,
     * then starts the first load. The adapter is built with the dialog's current room id, so the
     * dialog must have stored that id before this view is created.
     */
    private void initView(final Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }
        viewLoading = rootView.findViewById(R.id.vs_history_loading);
        mRecyclerView = (LRecyclerView) rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineNumberAdapter(context, VoiceRoomOnlineDialog.getInstance().getmRoomId());
        mLottieView = (LottieAnimationView)rootView.findViewById( R.id.iv_loading );
        mInflate = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) rootView.findViewById(android.R.id.content), false);
        mBootView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        // With change animations disabled, updated rows are redrawn in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(true);

        // Pull-to-refresh restarts at page 1, which makes the response handler clear the list;
        // load more requests the next page and appends it.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshOnlineCount();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                refreshOnlineCount();
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    VoiceRoomSeatView roomSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();

                    // With no listener set, the tap opens the seat view's operations for that
                    // user.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        roomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getId());
                    } else {
                        // The current user, and a user whose id equals the room id, cannot be
                        // invited, so only a notice is shown and the listener is not called.
                        if ((int) mVoiceRoomOnlineAdapter.getItem(position).getId() == PreferenceManager.getInstance().getUserId() ||
                                mVoiceRoomOnlineAdapter.getItem(position).getId() == VoiceRoomOnlineDialog.getInstance().getmRoomId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
                        } else {//提交后，管理取消
                            // A user who is already seated only gets a notice; otherwise an
                            // invitation for the dialog's stored seat is sent. In both cases the
                            // listener is called afterwards.
                            if (roomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getId())) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_onseat), Toast.LENGTH_LONG).show();
                            } else {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_invite), Toast.LENGTH_LONG).show();

                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getId(), VoiceRoomOnlineDialog.getInstance().getSeat());
                            }
                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a null somewhere in the controller chain, is logged and
                    // the tap is dropped.
                    Log.e(TAG, "onItemClick failed: " + e);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The footer holds the load-more indicator, which is shown only for pages after the first.
        mLRecyclerViewAdapter.addFooterView(mInflate);

        refreshOnlineCount();
    }

    /**
     * Returns the inflated layout rather than this View's own root, so the dialog places that
     * layout in the pager.
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Shows the full loader only while the list is empty, and the footer loader only for pages
     * beyond 1.
     */
    private void refreshOnlineCount() {
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {//第一次进来
            loadingView( true );
        }

        if (page != 1)
            mBootView.setVisibility(VISIBLE);

        StringBuilder stringBuilder = new StringBuilder();
        // Query fragment: for example, room 42 on page 2 gives "&id=42&page=2", which is passed to
        // ApiUtils to build the member-list URL.
        stringBuilder.append("&id=").append(VoiceRoomOnlineDialog.getInstance().getmRoomId()).append("&page=" + page);
        String url = ApiUtils.getApiRoomUserList(stringBuilder.toString());
        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<ChatRoomMemberList>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> responseHeaders) {
                // Page 1 replaces the rows and later pages append. A null response adds nothing
                // but still ends the loading state.
                if (page == 1) {
                    mVoiceRoomOnlineAdapter.clear();
                }
                if (response != null) {
                    mVoiceRoomOnlineAdapter.addAllOnlineNumber(response.getData());
                }

                setListLoadComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Rolls the failed page back so that the next load more asks for it again: from
                // page 3, load more tries page 4, the request fails, and page returns to 3.
                if (page > 1) {
                    page--;
                }
                setListLoadComplete();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });
        // Sets a 5000 ms timeout with 3 retries; a backoff multiplier of 1.0 keeps each retry's
        // timeout at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Shows or hides the full loader, resuming or cancelling its animation to match.
     */
    private void loadingView(boolean flag) {
        viewLoading.setVisibility( flag ? View.VISIBLE : View.GONE);
        if ( mLottieView != null ){
            if ( flag ){
                mLottieView.resumeAnimation();
            } else {
                mLottieView.cancelAnimation();
            }
        }
    }


    /**
     * Called on both success and error, so neither loader nor the list's refresh state stays
     * stuck.
     */
    private void setListLoadComplete() {
        loadingView( false );
        mRecyclerView.refreshComplete();

        if (mBootView.getVisibility() == VISIBLE)
            mBootView.setVisibility(GONE);

    }

    /**
     * The dialog uses this adapter to remove kicked users from the list.
     */
    public VoiceRoomOnlineNumberAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }
}
