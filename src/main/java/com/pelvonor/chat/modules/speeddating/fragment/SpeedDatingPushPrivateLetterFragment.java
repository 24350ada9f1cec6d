/*
 * Shows a panel with two tabs: a private-message conversation list built around one host user, and
 * a paged favourites list from the server from which the current user can send a dating invite.
 * The conversation rows come from ChatRepository, either in onCreateView or later in loadFinish.
 * They are kept current while the view exists by observing LKChatMessageEvent, which delivers
 * either whole LKChatMessage objects or String[] field updates. Whether anything is unread is sent
 * out as the local broadcast "AVChat_setUnRead". setData has to run before the list is built,
 * because otherwise hostId is null and getConversation only shows a toast. pageIndex is shared by
 * pull-to-refresh, load-more, the tab switch and onHiddenChanged.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.resembleliveroom.adapter.AVChatPrivateLetterAdapter;
import com.pelvonor.chat.modules.contact.ContactActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Registered as an Observer of LKChatMessageEvent from onCreateView until onDestroyView, and used
 * as the click listener for the header and root views that initView finds.
 */
public class SpeedDatingPushPrivateLetterFragment extends BaseFragment implements Observer, View.OnClickListener {
    /**
     * Set by the onAttach(Activity) overload; used for the instanceof checks that hide the panel
     * and as the context for LocalBroadcastManager.
     */
    private Activity activity;
    /**
     * Set by onAttach(Context); passed to the conversation adapter, its layout manager and the
     * read-all request.
     */
    private Context context;
    /**
     * Numeric user id as a string; it is parsed with both Integer.parseInt and Long.parseLong, so
     * it must be a number that fits in an int.
     */
    private String hostId;
    private TextView contactButton;
    private TextView ignoreUnReadButton;
    private TextView titleView1;
    private TextView titleView2;
    private View contentLayout;
    private View view;

    /**
     * The same list instance is handed to AVChatPrivateLetterAdapter, so every add, remove or
     * field change here appears once the adapter is notified; getConversation puts the host row at
     * index 0.
     */
    private List<LKChatMessage> conversationList = new ArrayList<>();
    private AVChatPrivateLetterAdapter avChatPrivateLetterAdapter;
    private ImageView conversation_loading_image;
    private LinearLayout mLl_recyclerview_anim;
    private RelativeLayout conversation_loading_layout;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView listView;
    /**
     * Used together with avatar only to build a placeholder host row when the repository has no
     * stored conversation for hostId.
     */
    private String nickname;
    private String avatar;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation, so the list setup inside runs once,
        // while observer registration, initView and the favourites setup below run on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_speed_dating_push_private_letter, container, false);
            listView = (LRecyclerView) view.findViewById(R.id.room_message_list);
            conversation_loading_layout = (RelativeLayout) view.findViewById(R.id.conversation_loading_layout);
            conversation_loading_image = (ImageView) view.findViewById(R.id.conversation_loading_image);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
            listView.setLayoutManager(mLinearLayoutManager);
            listView.setPullRefreshEnabled(false);
            listView.setHasFixedSize(true);
            avChatPrivateLetterAdapter = new AVChatPrivateLetterAdapter(context, conversationList);
            lRecyclerViewAdapter = new LRecyclerViewAdapter(avChatPrivateLetterAdapter);
            listView.setAdapter(lRecyclerViewAdapter);
            // Drops the library's default footer so that addBootView can attach the custom loading
            // footer that getMoreChatMessage toggles.
            RecyclerViewUtils.removeFooterView(listView);
            avChatPrivateLetterAdapter.setOnItemClickListener(new AVChatPrivateLetterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    enterChatActivity(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // load older conversations once the list is scrolled to the bottom
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // canScrollVertically(1) is false only when the list cannot move further
                        // down, so older conversations are requested when scrolling stops at the
                        // bottom.
                        if (!listView.canScrollVertically(1)) {
                            getMoreChatMessage();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            addBootView();
        }
        // Paired with deleteObserver in onDestroyView; without that removal a cached fragment
        // would keep getting callbacks after its view is gone.
        LKChatMessageEvent.getInstance().addObserver(this);
        initView();
        // A new FavListAdapter and new listeners are attached on each call, but they all read the
        // same datas list and pageIndex fields.
        initFavRecyclerView();
        // When isLoadingData() returns true, the list is built now; otherwise a looping spinner is
        // shown, and loadFinish is expected to stop it and build the list.
        if (ChatRepository.getInstance().isLoadingData()) {
            initConversation();
            setUnReadNum(hasNowUnreadMessage());
            conversation_loading_layout.setVisibility(View.GONE);
        } else {
            conversation_loading_layout.setVisibility(View.VISIBLE);
            conversation_loading_image.setImageDrawable(getResources().getDrawable(R.drawable.loading_img_anim));
            // The cast needs loading_img_anim to be an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
            animationDrawable.start();
        }
        updateStyle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the current rows; it does not query the repository again.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, page 1 of the favourites is reloaded,
        // whichever tab is showing.
        if (!hidden) {
            updateStyle();
            pageIndex = 1;
            getDataFromServer();
        }
    }

    /**
     * Stores the host's identity; it is read when the conversation list is built, so call it
     * before onCreateView or loadFinish.
     */
    public void setData(String hostId, String nickname, String avatar) {
        this.hostId = hostId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * Applies fixed colours for the private-message style and redraws the rows; titleView2 keeps
     * its layout colour.
     */
    private void updateStyle() {
        /** 私信 */
        contentLayout.setBackgroundResource(R.drawable.room_private_message_dialog_bg);
        titleView1.setTextColor(0xff333333);
        contactButton.setTextColor(0xff999999);
        ignoreUnReadButton.setTextColor(0xff999999);
        avChatPrivateLetterAdapter.notifyDataSetChanged();
    }

    private void initConversation() {
        getConversation();
    }

    /**
     * Looks up the header views on the cached view; the root view's click handler hides the whole
     * panel through the host activity.
     */
    private void initView() {
        titleView1 = (TextView) view.findViewById(R.id.title_1);
        titleView1.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.contentLayout);
        contactButton = (TextView) view.findViewById(R.id.contactLayout);
        ignoreUnReadButton = (TextView) view.findViewById(R.id.ignore_unread);
        view.findViewById(R.id.root).setOnClickListener(this);
        contactButton.setOnClickListener(this);
        ignoreUnReadButton.setOnClickListener(this);
        titleView2 = (TextView) view.findViewById(R.id.title_2);
        titleView2.setOnClickListener(this);
    }

    // favourites list state
    private int pageIndex = 1;
    /**
     * Backing list for FavListAdapter; ListBean.equals compares uid, so users repeated across
     * pages are skipped.
     */
    private List<ListModel.ListBean> datas = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private FavListAdapter adapter;

    private void initFavRecyclerView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Pull-to-refresh always restarts from page 1, and getDataFromServer clears datas when
        // that page arrives.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getDataFromServer();
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavListAdapter();
        recyclerView.setAdapter(adapter);
        // pageIndex is raised before the request; if the request fails, getDataFromServer lowers
        // it again. For example, 3 becomes 4 and then falls back to 3.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Adds a footer whose ll_loading_view is shown and hidden around getMoreChatMessage's append.
     */
    private void addBootView() {
        View bottomView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) bottomView.findViewById(R.id.ll_loading_view);
        lRecyclerViewAdapter.addFooterView(bottomView);
    }

    /**
     * Replaces the list with up to 500 repository rows and puts a host row first. If rows exist,
     * the host row is copied from the stored conversation for hostId; if none is stored, a
     * placeholder is built, unless the host is the current user, in which case no host row is
     * added. If the repository returns nothing, a placeholder host row is always added, even for
     * the current user.
     */
    private void getConversation() {
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }
        List<LKChatMessage> temp = ChatRepository.getInstance().getChatMesageListByOrderFromUid(Integer.parseInt(hostId), 500);
        conversationList.clear();
        if (!temp.isEmpty()) {
            conversationList.addAll(temp);
            // The fully qualified name is the database model, which is a different type from the
            // imported im-model LKChatMessage used by the list.
            com.pelvonor.chat.db.models.LKChatMessage lastMessage = ChatRepository.getInstance().queryChatMessage(Long.parseLong(hostId));
            LKChatMessage LKChatMessage = new LKChatMessage();
            if (lastMessage != null) {
                LKChatMessage.setUid(lastMessage.getUid());
                LKChatMessage.setAvatar(lastMessage.getAvatar());
                LKChatMessage.setUnreads(lastMessage.getUnreads());
                LKChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
                LKChatMessage.getLast_msg().setContent(lastMessage.getLast_msg());
                LKChatMessage.getLast_msg().setDraft(lastMessage.getDraft());
                LKChatMessage.setLast_time(lastMessage.getLast_time());
                LKChatMessage.setUnreads(lastMessage.getUnreads());
                LKChatMessage.setSort(lastMessage.getSort());
                LKChatMessage.setCan_sort(lastMessage.isCan_sort());
                LKChatMessage.setChat_type(lastMessage.getChat_type());
                LKChatMessage.setNickname(lastMessage.getNickname());
                conversationList.add(0, LKChatMessage);
            } else if (Long.parseLong(hostId) != PreferenceManager.getInstance().getUserId()) {
                LKChatMessage.setAvatar(avatar);
                LKChatMessage.setNickname(nickname);
                LKChatMessage.setUid(Long.parseLong(hostId));
                LKChatMessage.setUnreads(0);
                LKChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
                LKChatMessage.getLast_msg().setContent("");
                LKChatMessage.setLast_time(System.currentTimeMillis());
                LKChatMessage.setUnreads(0);
                LKChatMessage.setSort(0);
                LKChatMessage.setCan_sort(true);
                LKChatMessage.setChat_type("user");
                conversationList.add(0, LKChatMessage);
            }
        } else {
            LKChatMessage LKChatMessage = new LKChatMessage();
            LKChatMessage.setAvatar(avatar);
            LKChatMessage.setNickname(nickname);
            LKChatMessage.setUid(Long.parseLong(hostId));
            LKChatMessage.setUnreads(0);
            LKChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
            LKChatMessage.getLast_msg().setContent("");
            LKChatMessage.setLast_time(System.currentTimeMillis());
            LKChatMessage.setUnreads(0);
            LKChatMessage.setSort(0);
            LKChatMessage.setCan_sort(true);
            LKChatMessage.setChat_type("user");
            conversationList.add(0, LKChatMessage);
        }
        refresh();
    }

    /**
     * Routes a pushed conversation: it is ignored when null or when uid is 0, merged into the
     * first row with the same uid, or inserted as a new row by addNewMessage.
     */
    private void updateMessage(LKChatMessage LKChatMessage) {
        if (LKChatMessage == null || LKChatMessage.getUid() == 0)
            return;
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }
        for (LKChatMessage message : conversationList) {
            if (message.getUid() == LKChatMessage.getUid()) {
                updateNewMessage(LKChatMessage, message);
                // updateNewMessage may return without moving the row, so this redraw is what shows
                // the copied fields in that case.
                refresh();
                return;
            }
        }
        addNewMessage(LKChatMessage);
    }

    /**
     * Applies a field update of the form {uid, field, value}, which needs at least three elements.
     * For example, {"1234","nickname","Ann"} renames the first row whose uid is 1234. Unknown
     * field names change nothing but still redraw that row.
     */
    private void updateMessageInfo(String[] data) {
        if (data == null || data.length <= 2)
            return;
        for (int i = 0; i < conversationList.size(); i++) {
            if (conversationList.get(i).getUid() == Long.parseLong(data[0])) {
                switch (data[1]) {
                    case "draft":
                        if (!StringUtil.isEmpty(data[2])) {
                            conversationList.get(i).getLast_msg().setDraft(data[2]);
                        } else {
                            conversationList.get(i).getLast_msg().setDraft(null);
                            conversationList.get(i).getLast_msg().setContent(ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(data[0])));
                        }
                        break;
                    case "avator":
                        conversationList.get(i).setAvatar(data[2]);
                        break;
                    case "nickname":
                        conversationList.get(i).setNickname(data[2]);
                        break;
                    // The row stays in the list, but its time, preview and unread count are
                    // zeroed, and the unread state is sent out again.
                    case "remove":
                        conversationList.get(i).setLast_time(0);
                        conversationList.get(i).getLast_msg().setContent("");
                        conversationList.get(i).setUnreads(0);
                        setUnReadNum(hasNowUnreadMessage());
                        break;
                    case "unread":
                        conversationList.get(i).setUnreads(0);
                        setUnReadNum(hasNowUnreadMessage());
                        break;
                }
                // Only the first row with a matching uid is updated and redrawn.
                avChatPrivateLetterAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LKChatMessageEvent) {
            if (data instanceof LKChatMessage) {
                updateMessage((LKChatMessage) data);
            } else if (data instanceof String[]) {
                updateMessageInfo((String[]) data);
            }
        }
    }

    public void refresh() {
        if (avChatPrivateLetterAdapter != null) {
            avChatPrivateLetterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * title_1 and title_2 switch tabs by alpha and visibility; title_2 also reloads favourites
     * from page 1. Root hides the panel through whichever of the two known host activities is
     * attached.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactLayout:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            case R.id.ignore_unread:
                sendReadAllMessageReceive();
                break;
            case R.id.root:
                if (this.activity instanceof AVChatActivity) {
                    ((AVChatActivity) this.activity).hideRoomMessageView();
                }
                if (this.activity instanceof SpeedDatingActivity) {
                    ((SpeedDatingActivity) this.activity).hideRoomMessageView();
                }
                break;
            case R.id.title_1:
                titleView1.setAlpha(1f);
                titleView2.setAlpha(0.3f);
                refreshLayout.setVisibility(View.GONE);
                ignoreUnReadButton.setVisibility(View.VISIBLE);
                break;
            case R.id.title_2:
                titleView1.setAlpha(0.3f);
                titleView2.setAlpha(1f);
                refreshLayout.setVisibility(View.VISIBLE);
                ignoreUnReadButton.setVisibility(View.GONE);
                pageIndex = 1;
                getDataFromServer();
                break;
        }
    }

    /**
     * Asks the repository whether any non-system conversation is unread; a null or empty result
     * counts as nothing unread.
     */
    private boolean hasUnreadMessage() {
        List<com.pelvonor.chat.db.models.LKChatMessage> messageList = ChatRepository.getInstance().getListByUnreadNoSystem();
        if (messageList != null && messageList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks the server to mark everything read. Only on success are the stored unread counts
     * cleared for every entry with a non-zero uid, all in-memory rows zeroed and false broadcast.
     * An error leaves everything unchanged.
     */
    private void sendReadAllMessageReceive() {
        String url = ApiUtils.getApiChatReadAll();
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                for (com.pelvonor.chat.db.models.LKChatMessage chatMessage : ChatRepository.getInstance().getListByUnreadNoSystem()) {
                    if (chatMessage.getUid() != 0) {
                        ChatRepository.getInstance().updateChatMessageUnreadsById(chatMessage.getUid(), null);
                    }
                }
                for (LKChatMessage chatMessage : conversationList) {
                    chatMessage.setUnreads(0);
                }
                refresh();
                setUnReadNum(false);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Checks the rows in memory first and falls back to the repository, so rows not yet loaded
     * still count. For example, all-zero rows plus one unread stored conversation gives true.
     */
    private boolean hasNowUnreadMessage() {
        for (LKChatMessage message : conversationList) {
            if (message.getUnreads() != 0) {
                return true;
            }
        }
        return hasUnreadMessage();
    }

    /**
     * The position comes from the adapter's click; only an empty list is guarded against.
     */
    private void enterChatActivity(final int position) {
        if (conversationList == null || conversationList.size() == 0) {
            return;
        }
        // Opens the chat screen with the row's uid as a string plus its nickname and avatar.
        ChatActivity.navToChat(getActivity(), String.valueOf(conversationList.get(position).getUid()), conversationList.get(position).getNickname(), conversationList.get(position).getAvatar());
    }

    /**
     * Copies unread, preview, time and updated_at into the existing row, saves it, and after the
     * save may move the row. The host row goes to index 0. A row with sort above 0 goes to 0 when
     * the current user is the host, otherwise to 1 below the host. A row with sort 0 goes before
     * the first sort-0 row.
     */
    private void updateNewMessage(LKChatMessage LKChatMessage, final LKChatMessage localMessage) {
        // The old timestamp must be captured before it is overwritten, because the save callback
        // compares against it.
        final long updated_at_old = localMessage.getUpdated_at();
        localMessage.setUnreads(LKChatMessage.getUnreads());
        localMessage.getLast_msg().setContent(LKChatMessage.getLast_msg().getContent());
        localMessage.setLast_time(LKChatMessage.getLast_time());
        localMessage.setUpdated_at(LKChatMessage.getUpdated_at());
        ChatRepository.getInstance().updateChatMessageById(localMessage, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                long time2 = localMessage.getUpdated_at();
                // The row is moved only when updated_at has advanced; a stale or equal timestamp
                // keeps its place.
                if (time2 <= updated_at_old) {
                    return;
                }
                // move the updated conversation to its new position in the list
                for (int i = 0; i < conversationList.size(); i++) {
                    if (localMessage.getUid() == conversationList.get(i).getUid()) {
                        conversationList.remove(i);
                        // The list is redrawn in full by the notifyDataSetChanged calls below
                        // after the row is put back.
                        avChatPrivateLetterAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                if (conversationList.size() == 0) {
                    conversationList.add(localMessage);
                    avChatPrivateLetterAdapter.notifyDataSetChanged();
                } else {
                    if (localMessage.getUid() == Integer.parseInt(hostId)) {
                        conversationList.add(0, localMessage);
                        avChatPrivateLetterAdapter.notifyDataSetChanged();
                    } else if (localMessage.getSort() > 0) {
                        if (PreferenceManager.getInstance().getUserId() == Integer.parseInt(hostId)) {
                            conversationList.add(0, localMessage);
                            avChatPrivateLetterAdapter.notifyDataSetChanged();
                        } else {
                            conversationList.add(1, localMessage);
                            avChatPrivateLetterAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The search starts at 1 to keep the host row first, unless the current
                        // user is the host. For example, with [host, A sort 1, B sort 0] and C
                        // sort 0, C is put at index 2, giving [host, A, C, B].
                        int j = PreferenceManager.getInstance().getUserId() == Integer.parseInt(hostId) ? 0 : 1;
                        for (; j < conversationList.size(); j++) {
                            if (conversationList.get(j).getSort() == 0) {
                                conversationList.add(j, localMessage);
                                avChatPrivateLetterAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        conversationList.add(localMessage);
                        avChatPrivateLetterAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void savFail() {

            }
        });
    }

    /**
     * Used only for uids not in the list. For example, with [host, A sort 1, B sort 0], a new
     * conversation is inserted at index 2, giving [host, A, new, B].
     */
    private void addNewMessage(LKChatMessage LKChatMessage) {
        if (LKChatMessage == null) {
            return;
        }
        // The search starts at 1 to keep the host row first. If no row from index 1 on has sort 0,
        // the message is added at the end.
        for (int i = 1; i < conversationList.size(); i++) {
            if (conversationList.get(i).getSort() == 0) {
                conversationList.add(i, LKChatMessage);
                avChatPrivateLetterAdapter.notifyDataSetChanged();
                return;
            }
        }
        conversationList.add(LKChatMessage);
        avChatPrivateLetterAdapter.notifyDataSetChanged();
    }

    /**
     * Appends up to 500 more repository rows, keyed by the last row's updated_at and hostId,
     * skipping rows the list already contains by LKChatMessage's equals.
     */
    private void getMoreChatMessage() {
        if (conversationList == null)
            return;
        if (hostId == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
            return;
        }
        List<LKChatMessage> temp = ChatRepository.getInstance().getChatMesageListByTimeFromUid(conversationList.get(conversationList.size() - 1).getUpdated_at(), Integer.parseInt(hostId), 500);
        if (!temp.isEmpty()) {
            int oldSize = conversationList.size();
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            for (LKChatMessage LKChatMessage : temp) {
                if (!conversationList.contains(LKChatMessage)) {
                    conversationList.add(LKChatMessage);
                }
            }
            // Redraws and resends the unread state only when at least one new row was appended.
            if (oldSize != conversationList.size()) {
                refresh();
                setUnReadNum(hasNowUnreadMessage());
            }
            mLl_recyclerview_anim.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the spinner started in onCreateView, builds the conversation list and sends out the
     * unread state.
     */
    public void loadFinish() {
        // Before onCreateView there is no spinner yet, and onCreateView builds the list itself.
        if (conversation_loading_image == null) return;
        AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
        animationDrawable.stop();
        conversation_loading_layout.setVisibility(View.GONE);
        initConversation();
        setUnReadNum(hasNowUnreadMessage());
    }

    /**
     * Stops observer callbacks while the cached view has no window; onCreateView registers the
     * observer again.
     */
    public void onDestroyView() {
        super.onDestroyView();
        LKChatMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Sends a local in-process broadcast with action "AVChat_setUnRead" and the boolean extra
     * "unread", using the activity as the context.
     */
    private void setUnReadNum(boolean unread) {
        Intent unReadIntent = new Intent("AVChat_setUnRead");
        unReadIntent.putExtra("unread", unread);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(unReadIntent);
    }

    /**
     * Requests the page held in pageIndex. A server error code rolls the page back and keeps the
     * rows. Page 1 clears datas before merging. Fewer than 10 items, or no list at all, marks the
     * end. For example, page 2 with 7 items sets STATUS_NO_MORE_DATA. Both spinners stop on either
     * response path.
     */
    private void getDataFromServer() {
        String API = ApiUtils.getApiUserInfo("fav_list&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(API, null, response -> {
            try {
                if (MySingleton.showErrorCode(getContext(), response)) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                } else {
                    ListModel model = JSONUtil.fromJSON(response, ListModel.class);
                    // Clearing happens only after a successful parse, so a failed refresh leaves
                    // the old rows visible.
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    LoadMoreRecyclerView.Status status;
                    if (model.fav_list != null) {
                        for (ListModel.ListBean bean : model.fav_list) {
                            if (!datas.contains(bean)) {
                                datas.add(bean);
                            }
                        }
                        status = (model.fav_list.size() < 10) ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    recyclerView.setStatus(status);
                    adapter.notifyDataSetChanged();
                }

                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Uses a 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds datas to rows; each holder carries its bean and position so that the shared click
     * listeners can find the row.
     */
    private class FavListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        FavListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ListViewHolder(inflater.inflate(R.layout.speed_dating_fav_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ListViewHolder) {
                ListModel.ListBean bean = getItemData(position);
                ListViewHolder listViewHolder = (ListViewHolder) holder;
                listViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                listViewHolder.nicknameView.setText(bean.nickname);
                listViewHolder.signView.setText(bean.sign);
                listViewHolder.tv_age.setText(String.valueOf(bean.age));
                // A gender of 2 selects the female styles; any other value selects the male
                // styles.
                listViewHolder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                listViewHolder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                listViewHolder.levelView.setWealthLevel(bean.wealth_level);
                // "1" means an invite was already sent, so the button shows the sent label and is
                // disabled.
                boolean isShared = TextUtils.equals("1", bean.is_dating_shared);
                listViewHolder.btn.setText(isShared ? "已邀请" : "一键邀请");
                listViewHolder.btn.setEnabled(!isShared);
                // Stored for btnClickListener, which passes this position to share to update the
                // row after the request.
                listViewHolder.position = position;
                listViewHolder.data = bean;
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        private ListModel.ListBean getItemData(int i) {
            return datas.get(i);
        }

        private class ListViewHolder extends RecyclerView.ViewHolder {
            private int position;
            private ListModel.ListBean data;

            private SimpleDraweeView avatarView;
            private TextView nicknameView;
            private View gender_layout;
            private SimpleDraweeView sdv_gender;
            private TextView tv_age;
            private LevelView levelView;
            private TextView signView;
            private TextView btn;

            ListViewHolder(View itemView) {
                super(itemView);
                // The holder itself is the tag of the item, avatar and button views, so the shared
                // listeners can recover bean and position.
                itemView.setOnClickListener(avatarClickListener);
                itemView.setTag(this);
                avatarView = itemView.findViewById(R.id.avatar);
                avatarView.setOnClickListener(avatarClickListener);
                avatarView.setTag(this);

                nicknameView = itemView.findViewById(R.id.nickname);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = (TextView) itemView.findViewById(R.id.tv_age);
                // The font is loaded from assets each time a holder is created.
                tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
                levelView = itemView.findViewById(R.id.level);
                signView = itemView.findViewById(R.id.sign);
                btn = itemView.findViewById(R.id.btn);
                btn.setOnClickListener(btnClickListener);
                btn.setTag(this);
            }
        }
    }

    // onClick
    private View.OnClickListener avatarClickListener = v -> {
        FavListAdapter.ListViewHolder holder = (FavListAdapter.ListViewHolder) v.getTag();
        Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                .putExtra("uid", Integer.parseInt(holder.data.uid)), 1);
    };
    /**
     * Sends an invite for the row's user through share.
     */
    private View.OnClickListener btnClickListener = v -> {
        FavListAdapter.ListViewHolder holder = (FavListAdapter.ListViewHolder) v.getTag();
        share(holder.data.uid, holder.position);
    };

    /**
     * Builds a share-dating message, marks it Sending and publishes it before the request
     * finishes. The result is published again as success or failure, with the row marked as
     * invited on success. Each outcome also posts the saved conversation to LKChatMessageEvent,
     * which this fragment observes, so the conversation list updates through updateMessage.
     */
    private void share(String uid, int position) {
        ListModel.ListBean bean = adapter.getItemData(position);
        LKCustomShareDatingMessage message = new LKCustomShareDatingMessage(bean.nickname, bean.avatar, Integer.valueOf(uid));
        LKMessage lkMessage = message.getMessage();
        lkMessage.setState(LKMessageStatus.Sending);
        // dating_id is the current user's id and to_uid is the invited user.
        final String API = ApiUtils.getApiUserShare("&dating_id=" + PreferenceManager.getInstance().getUserId() + "&to_uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(API, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    ToastUtils.getInstance().showToast(getActivity(), "已邀请");
                    // Changing the bean in place and redrawing only its row disables the button
                    // without reloading the page.
                    bean.is_dating_shared = "1";
                    adapter.notifyItemChanged(position);
                    message.setLKCustomVideoSuccess(response);
                    LKMessageEvent.getInstance().onNewMessage(null);
                    LKMessageSave LKMessageSave = new LKMessageSave(lkMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(LKMessageSave.getLKChatMessage());
                } else {
                    message.setLKCustomVideoFail();
                    LKMessageEvent.getInstance().onNewMessage(null);
                    LKMessageSave LKMessageSave = new LKMessageSave(lkMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(LKMessageSave.getLKChatMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, e -> {
            message.setLKCustomVideoFail();
            LKMessageEvent.getInstance().onNewMessage(null);
            LKMessageSave LKMessageSave = new LKMessageSave(lkMessage);
            LKChatMessageEvent.getInstance().onNewMessage(LKMessageSave.getLKChatMessage());
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
        // Runs right after queuing, so observers see the Sending message before any response
        // callback.
        LKMessageEvent.getInstance().onNewMessage(lkMessage);
    }

    // data model
    static class ListModel {

        List<ListBean> fav_list;

        static class ListBean {

            public String id;
            public String uid;
            public String nickname;
            public String avatar;
            public int age;
            public int gender;
            public int wealth_level;
            public String sign;
            public String is_dating_shared;

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof ListBean) {
                    return uid.equals(((ListBean) obj).uid);
                }
                return false;
            }
        }
    }
}
