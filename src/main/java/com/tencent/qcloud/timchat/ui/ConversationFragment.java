package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.presenter.LKConversationPresenter;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.AnnVerticalScrollTextView;
import com.pelvonor.chat.customview.AutoVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.contact.ContactActivity;
import com.pelvonor.chat.modules.family.activity.ChatSqureActivity;
import com.pelvonor.chat.modules.happchat.HappyChatActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.MassMessageActivity;
import com.pelvonor.chat.modules.me.VisitorActivity;
import com.pelvonor.chat.modules.me.fragment.SystemNoticeActivity;
import com.pelvonor.chat.modules.news.NoticeActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会话列表界面
 */
public class ConversationFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "ConversationFragment";

    private LRecyclerView listView;
    private LKConversationAdapter adapter;
    private LKConversationPresenter presenter;
    private LKConversation conversationList = new LKConversation();
    private TextView tv_notice_unread_count    ;
    private TextView tv_mass, tv_chat_square_desc;
    private TextView notifyBarText;
    private TextView tv_visitor_red;
    private View view, notifyBar;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RequestAnchorRunable myRunnable;
    private int isFree = -1;
    private boolean mHasLoad = false;
    private int mNoticeIndex = 0, mTrumpetIndex = 0;
    public ProgressBar mProgressBar;
    private boolean initGetChatForbid = false;
    public int mChatForbid;
    // 加载更多动画
    private LinearLayout mLl_recyclerview_anim;
    private RelativeLayout conversation_loading_layout;
    private ImageView conversation_loading_image;

    private boolean isLoadNoticeUnreadCount = false;

    //通知页请求码
    public static final int REQUEST_CODE_NOTICE = 101;
    private ImageView loading;
    private AnimationDrawable animationDrawable;
    boolean mIsFirstIn = true;
    private User user;
    //通知
    private Handler mNoticeHandler;
    private Handler mTrumpetHandler;
    private RelativeLayout msg_top_notify;
    private ImageView msg_top_notify_close_btn;
    private ConstraintLayout msg_trumpet;
    private AutoVerticalScrollTextView msg_top_notify_title;
    private TextView mTvSingleAnn;
    private AnnVerticalScrollTextView msg_trumpet_title;
    private LinearLayout chat_status_rl;
    //公告数据集合
    private List<String> mNotice;
    private List<String> mInviteRewardList;
    //消息格式
    private static final String CHAT_SQUARE_DESC_FORMAT = "已有<font color='#FF538D'>%s</font>人在这里嗨~";
    private static final int MESSAGE_WHAT_SHOW_NOTICE = 10;
    private static final int MESSAGE_WHAT_SHOW_TRUMPET = 11;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void findView() {
        if (view == null) return;
        tv_notice_unread_count = view.findViewById(R.id.tv_notice_unread_count);
        view.findViewById(R.id.tv_lxr).setOnClickListener(this);
        view.findViewById(R.id.fl_tz).setOnClickListener(this);
        view.findViewById(R.id.fl_visitor).setOnClickListener(this);
        view.findViewById(R.id.clear_all).setOnClickListener(this);
        view.findViewById(R.id.fl_room).setOnClickListener(this);
        view.findViewById(R.id.chat_square_item).setOnClickListener(this);
        tv_visitor_red = view.findViewById(R.id.tv_visitor_red);

        notifyBar = view.findViewById(R.id.status_notify_bar);
        notifyBarText = view.findViewById(R.id.status_desc_label);
        notifyBar.setVisibility(View.GONE);

        msg_top_notify = view.findViewById(R.id.msg_top_notify);
        msg_top_notify_title = view.findViewById(R.id.msg_top_notify_title);
        msg_trumpet = view.findViewById(R.id.msg_trumpet);
        msg_trumpet.setOnClickListener(this);
        msg_trumpet_title = view.findViewById(R.id.msg_trumpet_title);
        mTvSingleAnn = view.findViewById(R.id.msg_top_notify_single_title);
        msg_top_notify_close_btn = view.findViewById(R.id.msg_top_notify_close_btn);
        msg_top_notify.setOnClickListener(this);
        msg_top_notify_close_btn.setOnClickListener(this);
        //免打扰
        chat_status_rl = view.findViewById(R.id.chat_status_rl);
        chat_status_rl.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View view) {
                if (isFree == -1) {
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
                } else {
                    save("get_mass_msg", isFree > 0 ? false : true);
                }
            }
        });
    }

    public void loadData() {
        initTopNotice();
        notifyDataSetChanged();
        getNoticeUnreadCount();
        getVisitorData();
        //根据本地数据加载状态，初始化列表或显示加载动画
        if (!ChatRepository.getInstance().isLoadingData()) {
            conversation_loading_layout.setVisibility(View.VISIBLE);
            conversation_loading_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.loading_img_anim));
            AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
            animationDrawable.start();
        } else {
            initView();
            updateUnread();
            conversation_loading_layout.setVisibility(View.GONE);
        }

        mHasLoad = true;

        if (mIsFirstIn) {
            if (myRunnable == null) {
                myRunnable = new RequestAnchorRunable();
            }
            myHandler.postDelayed(myRunnable, 3 * 1000);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;

        if (mNoticeHandler != null && null != mNotice && 1 < mNotice.size())
            topNoticeHandler();
        if (mTrumpetHandler != null && null != mInviteRewardList && 0 < mInviteRewardList.size())
            topTrumpetHandler();
    }

    private void initTopNotice() {
        String url = ApiUtils.getApiUserInfo("last_invite_reward_list|bulletin_title|user_setting|is_show_mass");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    showTopTrumpet(user);

                    if (!PreferenceManager.getInstance().getAnnClosed()) {
                        showTopNotice(user);
                    }
                    // 设置消息状态
                    showChatStatus(user);
                    // show mass
                    showMassButton(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showTopNotice(User user) {
        if (null == user || null == user.getBulletin_title() || 0 == user.getBulletin_title().size())
            return;

        msg_top_notify.setVisibility(View.VISIBLE);
        mNotice = user.getBulletin_title();
        if (mNotice.size() == 1) {
            mTvSingleAnn.setText(mNotice.get(0));
            mTvSingleAnn.setVisibility(View.VISIBLE);
            msg_top_notify_title.setVisibility(View.GONE);
        } else {
            mTvSingleAnn.setVisibility(View.GONE);
            msg_top_notify_title.setVisibility(View.VISIBLE);
            mNoticeIndex = 1;
            msg_top_notify_title.setText(mNotice.get(0));
            if (mNotice.size() > 1) {
                mNoticeHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_NOTICE, 3 * 1000);
            }
        }
    }

    private void showTopTrumpet(User user) {
        if (null == user.getLast_invite_reward_list()) return;
        mInviteRewardList = user.getLast_invite_reward_list();
        mTrumpetIndex = 0;
        if (0 < mInviteRewardList.size()) {
            msg_trumpet.setVisibility(View.VISIBLE);
            mTrumpetIndex = 1;
            String text = mInviteRewardList.get(0);
            msg_trumpet_title.setText(Html.fromHtml(text));
            mTrumpetHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_TRUMPET, 3 * 1000);
        } else {
            msg_trumpet.setVisibility(View.GONE);
        }
    }

    private void topNoticeHandler() {
        try {
            mNoticeHandler.removeMessages(MESSAGE_WHAT_SHOW_NOTICE);
            msg_top_notify_title.next();
            if (null != mNotice && 0 != mNotice.size())
                msg_top_notify_title.setText(mNotice.get(mNoticeIndex % mNotice.size()));
            ++mNoticeIndex;
            mNoticeHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_NOTICE, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void topTrumpetHandler() {
        try {
            mTrumpetHandler.removeMessages(MESSAGE_WHAT_SHOW_TRUMPET);
            msg_trumpet_title.next();
            String text = mInviteRewardList.get(mTrumpetIndex % mInviteRewardList.size());
            msg_trumpet_title.setText(Html.fromHtml(text));
            ++mTrumpetIndex;
            mTrumpetHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_TRUMPET, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeNoticeCallback() {
        if (null != mNoticeHandler)
            mNoticeHandler.removeMessages(MESSAGE_WHAT_SHOW_NOTICE);
    }

    private void showChatStatus(User user) {
        if (null == user || null == user.getUser_setting()) return;
        isFree = user.getUser_setting().getGet_mass_msg();
        updateChatStatus(isFree > 0 ? true : false);
    }

    private void showMassButton(User user) {
        if (null != user) {
            tv_mass.setVisibility(TextUtils.equals("1", user.getIs_show_mass()) ? View.VISIBLE : View.GONE);
        } else {
            tv_mass.setVisibility(View.GONE);
        }
    }

    private void updateChatStatus(boolean enabled) {
        chat_status_rl.setBackgroundResource(enabled ? R.drawable.bg_status_ask_for_chat : R.drawable.bg_status_no_disturbing);
        int statusRes = enabled ? R.drawable.btn_xx_qlt : R.drawable.icon_xiaoxi_miandarao;
        chat_status_rl.setBackgroundResource(statusRes);
    }

    private void notifyDataSetChanged() {
        if (null != adapter)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == view) {
            PreferenceManager.getInstance().setAnnClosed(false);
            view = inflater.inflate(R.layout.fragment_conversation, container, false);
            View statusBar = view.findViewById(R.id.status_bar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 设置状态栏高度为沉浸式状态栏高度
                statusBar.getLayoutParams().height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            }
            conversation_loading_layout = (RelativeLayout) view.findViewById(R.id.conversation_loading_layout);
            conversation_loading_image = (ImageView) view.findViewById(R.id.conversation_loading_image);

            listView = (LRecyclerView) view.findViewById(R.id.list);

            if (conversationList.getChat_list() == null) {
                LKConversation.ChatListBean chatListBean = new LKConversation.ChatListBean();
                chatListBean.setList(new ArrayList<LKChatMessage>());
                conversationList.setChat_list(chatListBean);
            }

            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            tv_mass = (TextView) view.findViewById(R.id.tv_mass);
            tv_mass.setOnClickListener(this);

            adapter = new LKConversationAdapter(getActivity(), R.layout.item_conversation, conversationList.getChat_list().getList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);

            // 消除notify刷新图片闪问题
            SimpleItemAnimator animation = (SimpleItemAnimator) listView.getItemAnimator();
            animation.setSupportsChangeAnimations(false);
            animation.setChangeDuration(0);

            //告诉RecyclerView所有Item具有相同大小，实现RecyclerView优化处理
            listView.setHasFixedSize(true);

            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            listView.setAdapter(mLRecyclerViewAdapter);
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (mChatForbid == 1 && !"system".equals(adapter.getChatType(position))) {
                        startActivity(new Intent(getContext(), NobleActivity.class));
                    } else {
                        enterChatActivity(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    menuItemSelected(position);
                }
            });
            //关闭下拉刷新
            listView.setPullRefreshEnabled(false);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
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

            View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, null);
            mLl_recyclerview_anim = (LinearLayout) header.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(header);

            loading = (ImageView) view.findViewById(R.id.iv_loading);
            loading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.loading_anim));
            animationDrawable = (AnimationDrawable) loading.getDrawable();


            findView();
        }

        presenter = new LKConversationPresenter(this);
        mNoticeHandler = new Handler(new NoticeCallback(this));
        mTrumpetHandler = new Handler(new NoticeCallback(this));
        return view;
    }

    private void getNoticeUnreadCount() {
        if (isLoadNoticeUnreadCount) return;
        isLoadNoticeUnreadCount = true;
        String url = ApiUtils.getApiUserInfo("new_notice_count|chat_forbid");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                isLoadNoticeUnreadCount = false;
                return;
            }
            User user = JSON.parseObject(response.toString(), User.class);

            mChatForbid = response.optInt("chat_forbid");
            if (PreferenceManager.getInstance().getChatForbid() != mChatForbid) {
                PreferenceManager.getInstance().setChatForbid(mChatForbid);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }

            String noticeUnreadCount = user.getNew_notice_count();
            PreferenceManager.getInstance().setNoticeUnreadCount(Integer.valueOf(noticeUnreadCount));
            updateNoticeUnreadCount();
            isLoadNoticeUnreadCount = false;
        }, error -> isLoadNoticeUnreadCount = false);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getChatForbid() {
        if (initGetChatForbid) return;
        String url = ApiUtils.getApiUserInfo("chat_forbid");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                initGetChatForbid = true;
                mChatForbid = response.optInt("chat_forbid");
                if (PreferenceManager.getInstance().getChatForbid() != mChatForbid)
                    PreferenceManager.getInstance().setChatForbid(mChatForbid);
                initMessageView();
            } else {
                initMessageView();
            }
            mProgressBar.setVisibility(View.GONE);
        }, error -> {
            initMessageView();
            mProgressBar.setVisibility(View.GONE);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void updateNoticeUnreadCount() {
        int unreadCount = PreferenceManager.getInstance().getNoticeUnreadCount();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateNoticeUnreadCount();
        }

        if (null != tv_notice_unread_count) {
            if (unreadCount > 0) {
                String text = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
                tv_notice_unread_count.setText(text);
                tv_notice_unread_count.setVisibility(View.VISIBLE);
            } else {
                tv_notice_unread_count.setVisibility(View.GONE);
            }
        }

    }

    public void onResume() {
        super.onResume();
        if (!mHasLoad) {
            return;
        }
        getNoticeUnreadCount();
        if (mIsFirstIn) {
            if (myRunnable == null) {
                myRunnable = new RequestAnchorRunable();
            }
            myHandler.postDelayed(myRunnable, 3 * 1000);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;

        if (mNoticeHandler != null && null != mNotice && 1 < mNotice.size())
            topNoticeHandler();
        if (mTrumpetHandler != null && null != mInviteRewardList && 0 < mInviteRewardList.size())
            topTrumpetHandler();
    }

    public void onPause() {
        super.onPause();
        try {
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception e) {
        }
        if (null != mNoticeHandler)
            mNoticeHandler.removeMessages(MESSAGE_WHAT_SHOW_NOTICE);
        if (null != mTrumpetHandler)
            mTrumpetHandler.removeMessages(MESSAGE_WHAT_SHOW_TRUMPET);
    }

    private class RequestAnchorRunable implements Runnable {
        @Override
        public void run() {
            requestAnchor();
        }
    }

    private Handler myHandler = new Handler();

    /**
     * 初始化界面
     * 先获取禁聊状态，再从本地数据库填充会话列表
     */
    public void initView() {
        if (conversationList == null || conversationList.getChat_list() == null || conversationList.getChat_list().getList() == null) {
            return;
        }

        getChatForbid();
    }

    /**
     * 查询本地消息数据库
     */
    private void initMessageView() {
        conversationList.getChat_list().getList().clear();
        List<LKChatMessage> chatListLocal = ChatRepository.getInstance().getChatMesageListByOrder(500);
        if (!chatListLocal.isEmpty()) {
            conversationList.getChat_list().getList().addAll(chatListLocal);
        }
        notifyDataSetChanged();
    }

    /**
     * 更新相应会话信息
     */
    public void updateMessage(LKChatMessage conversation) {
        if (conversation == null) {
            return;
        }

        for (LKChatMessage mConversation : conversationList.getChat_list().getList()) {
            if (mConversation.getUid() == conversation.getUid()) {
                updateNewMessage(conversation, mConversation);
                return;
            }
        }

        //如果当前没有则添加
        addNewMessage(conversation);

    }

    public void updateMessageInfo(String[] strInfo) {
        if (strInfo == null || strInfo.length <= 2) {
            return;
        }
        for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
            if (conversationList.getChat_list().getList().get(i).getUid() == Long.parseLong(strInfo[0])) {
                if (strInfo[1].equals("avator")) {
                    conversationList.getChat_list().getList().get(i).setAvatar(strInfo[2]);
                } else if (strInfo[1].equals("nickname")) {
                    conversationList.getChat_list().getList().get(i).setNickname(strInfo[2]);
                } else if (strInfo[1].equals("unread")) {
                    conversationList.getChat_list().getList().get(i).setUnreads(0);
                    updateUnread();
                } else if (strInfo[1].equals("remove")) {
                    conversationList.getChat_list().getList().get(i).setLast_time(0);
                    conversationList.getChat_list().getList().get(i).getLast_msg().setContent("");
                    conversationList.getChat_list().getList().get(i).setUnreads(0);
                    updateUnread();
                } else if (strInfo[1].equals("draft")) {
                    //判断草稿不为空，更新草稿信息
                    if (!StringUtil.isEmpty(strInfo[2])) {
                        conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(strInfo[2]);
                    } else {
                        //判断草稿为空，删除草稿信息，更新会话列表
                        conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(null);
                        String content = ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(strInfo[0]));
                        conversationList.getChat_list().getList().get(i).getLast_msg().setContent(content);
                    }
                }
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * 新增会话
     */
    private void addNewMessage(LKChatMessage message) {
        if (message == null) {
            return;
        }

        //不可置顶的会话直接添加在列表第一行
        if (!message.isCan_sort()) {
            conversationList.getChat_list().getList().add(0, message);
            adapter.notifyItemChanged(0);
            return;
        }

        //循环便利找到第一条非置顶的会话
        int sortPos = 0;
        for (LKChatMessage item : conversationList.getChat_list().getList()) {
            if (item.getSort() == 0) {
                break;
            }
            sortPos++;
        }

        conversationList.getChat_list().getList().add(sortPos, message);
        notifyDataSetChanged();
    }

    /**
     * 更新会话
     * 更新后需要先刷新列表再检测是否需要重新排序
     */
    private void updateNewMessage(LKChatMessage lkChatMessage, final LKChatMessage oldMessage) {
        //判断最后一条消息时间戳，如果小则中止后续操作
        if (lkChatMessage.getUpdated_at() < oldMessage.getUpdated_at()) {
            return;
        }

        //保存旧时间戳
        long old_updated_at = oldMessage.getUpdated_at();
        //替换老的会话
        oldMessage.setUnreads(lkChatMessage.getUnreads());
        oldMessage.setLast_msg(lkChatMessage.getLast_msg());
        oldMessage.setLast_time(lkChatMessage.getLast_time());
        oldMessage.setUpdated_at(lkChatMessage.getUpdated_at());
        //更新本地会话数据库
        ChatRepository.getInstance().updateChatMessageById(oldMessage, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                if (oldMessage.getUpdated_at() <= old_updated_at) {
                    return;
                }
                //更新该条会话
                int remove_pos = 0;
                for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                    if (oldMessage.getUid() == conversationList.getChat_list().getList().get(i).getUid()) {
                        conversationList.getChat_list().getList().remove(i);
                        remove_pos = i;
                        adapter.notifyItemChanged(remove_pos);
                        break;
                    }
                }

                //检测是否需要重新排序
                if (conversationList.getChat_list().getList().size() == 0) {
                    conversationList.getChat_list().getList().add(oldMessage);
                    notifyDataSetChanged();
                    return;
                }

                if (oldMessage.getSort() > 0) {
                    //已置顶且可置顶的会话
                    if (oldMessage.isCan_sort()) {
                        if (conversationList.getChat_list().getList().size() > 0) {
                            //如果第一条不可置顶，则插入第二条，否则插入第一条
                            if (!conversationList.getChat_list().getList().get(0).isCan_sort()) {
                                conversationList.getChat_list().getList().add(1, oldMessage);
                                notifyDataSetChanged();
                            } else {
                                conversationList.getChat_list().getList().add(0, oldMessage);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        //不可置顶，插入第一条
                        conversationList.getChat_list().getList().add(0, oldMessage);
                        notifyDataSetChanged();
                    }
                } else {
                    //循环便利找到第一条非置顶的会话

                    for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                        if (conversationList.getChat_list().getList().get(i).getSort() == 0) {
                            conversationList.getChat_list().getList().add(i, oldMessage);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    //全部置顶，则插入最后一行
                    conversationList.getChat_list().getList().add(oldMessage);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void savFail() {

            }
        });
    }


    private void getApprentice() {
        if (user == null) {
            return;
        }
        Intent intent;
        if (user.getTop_inviter() == null || TextUtils.isEmpty(user.getTop_inviter().getNickname())) {
            intent = new Intent(getContext(), ApprenticeActivity.class);
            ToastUtils.getInstance().showToast("请先拜师");
        } else {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 清空所有会话
     */
    private void clearAllConversation() {
        PopConfirmView.getInstance()
                .setText(getContext().getString(R.string.clear_confirm))
                .setTitle(getContext().getString(R.string.clear_title))
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (conversationList == null) {
                            return;
                        }
                        presenter.removeALLMessage(getActivity());
                    }
                })
                .show(getContext());
    }

    /**
     * 删除指定聊天
     */
    public void removeMessage(long id) {

        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        ChatRepository.getInstance().delChatMessageById(id, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                //更新该条会话
                for (LKChatMessage conversation : conversationList.getChat_list().getList()) {
                    if (conversation.getUid() == id) {
                        conversationList.getChat_list().getList().remove(conversation);
                        break;
                    }
                }
                updateUnread();
                notifyDataSetChanged();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeMessage delChatMessageById savFail");
            }
        });
        ChatRepository.getInstance().delMessage(id, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                updateUnread();
                notifyDataSetChanged();
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeMessage delMessage savFail");
            }
        });
    }


    /**
     * 删除所有会话
     */
    public void removeALLMessage() {
        if (conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        //一：删除会话列表
        ChatRepository.getInstance().delAllChatMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                conversationList.getChat_list().getList().clear();
                updateUnread();
                notifyDataSetChanged();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeALLMessage delAllChatMessage savFail");
            }
        });
        //二：删除所有聊天数据
        ChatRepository.getInstance().delAllMessage(new IOnDbSaveListener() {
            @Override
            public void savFail() {
                Log.e(TAG, "  removeALLMessage delAllMessage savFail");
            }

            @Override
            public void saveSuccess() {

            }
        });
    }

    /**
     * 更新未读消息提示，并通知 MainActivity 做相应的处理
     */
    private void updateUnread() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread(hasUnreadMessage());
        }
    }

    /**
     * 检测未读消息数量
     */
    private int hasUnreadMessage() {
        int unReadMsgCount = 0;
        for (LKChatMessage conversation : conversationList.getChat_list().getList()) {
        }

        //未读消息统计从数据库查询
        List<com.pelvonor.chat.db.models.LKChatMessage> lkChatMessageList = ChatRepository.getInstance().getChatMesageListByUnread();
        if (lkChatMessageList != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage lkChatMessage : lkChatMessageList) {
                unReadMsgCount += lkChatMessage.getUnreads();
            }
        }
        return unReadMsgCount;
    }

    /**
     * 进入聊天界面
     */
    private void enterChatActivity(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }

        LKChatMessage conversation = conversationList.getChat_list().getList().get(position);
        if (conversation.getConversation_type() == 0) {
            ChatActivity.navToChat(getActivity(), String.valueOf(conversation.getUid()),
                    conversation.getNickname(), conversation.getAvatar());
        } else {
            enterGroupChatActivity(conversation);
        }

    }

    private void enterGroupChatActivity(LKChatMessage conversation) {
        Intent intent = new Intent(getContext(), HappyChatActivity.class);
        intent.putExtra("chat_room_id", (int) conversation.getUid());
        startActivity(intent);
    }

    /**
     * 处理列表选项
     */
    private void menuItemSelected(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        final LKChatMessage lkChatMessage = conversationList.getChat_list().getList().get(position);
        if (lkChatMessage.isCan_sort()) {
            PopMenuView popMenuView = PopMenuView.getInstance();
            //置顶
            popMenuView.addMenu(lkChatMessage.getSort() == 0 ? getActivity().getString(R.string.conversation_top) : getActivity().getString(R.string.conversation_top_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        //执行请求
                        presenter.setChatSort(getActivity(),
                                lkChatMessage.getSort() == 0 ? 1 : 0,
                                lkChatMessage.getUid(), lkChatMessage);
                    }
                }
            });
            //删除会话
            popMenuView.addMenu(getActivity().getString(R.string.conversation_del), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.removeMessage(getActivity(), lkChatMessage.getUid());
                    }
                }
            });
            popMenuView.show(getActivity());
        }
    }

    private void save(final String key, final boolean value) {
        String url = ApiUtils.getApiUserSettingCreate("&key=" + key + "&value=" + (value ? "1" : "0"));
        PopLoading.getInstance().setText(getResources().getString(R.string.loading_data)).show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getActivity());
                try {
                    MySingleton.showErrorCode(getContext(), response);
                    updateChatStatus(value);
                    isFree = value ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 上拉加载更多消息
     * 此处优化为直接从本地数据库拿加载更多数据
     */
    private void getMoreChatMessage() {
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        List<LKChatMessage> mList = conversationList.getChat_list().getList();

        //请求从数据库获取到数据
        List<LKChatMessage> newMesageList = ChatRepository.getInstance().getChatListByTimeOrder(mList.get(mList.size() - 1).getUpdated_at(), 500);
        if (newMesageList.isEmpty() || newMesageList.size() == 0) {
            return;
        }

        final int origin_size = conversationList.getChat_list().getList().size();
        //添加更新数据
        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        //过滤掉已经存在的数据
        for (LKChatMessage newMessage : newMesageList) {
            if (!conversationList.getChat_list().getList().contains(newMessage)) {
                conversationList.getChat_list().getList().add(newMessage);
            }

        }

        if (origin_size != conversationList.getChat_list().getList().size()) {
            notifyDataSetChanged();
            updateUnread();
        }
        mLl_recyclerview_anim.setVisibility(View.GONE);
    }

    public void loadFinish() {
        if (conversation_loading_image.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
            animationDrawable.stop();
        }
        conversation_loading_layout.setVisibility(View.GONE);
        initView();
        updateUnread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_trumpet:
                getApprentice();
                break;
            case R.id.tv_mass:
                startActivity(new Intent(getContext(), MassMessageActivity.class));
                break;
            case R.id.tv_lxr:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            case R.id.fl_tz:
                Intent intent = new Intent(getContext(), NoticeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NOTICE);
                break;
            case R.id.fl_visitor:
                setVisitor("0");
                synchronizateConversationVisitorCount();
                startActivity(new Intent(getContext(), VisitorActivity.class));
                break;
            case R.id.clear_all:
                clearAllConversation();
                break;
            case R.id.chat_square_item:
                startActivity(new Intent(getContext(), ChatSqureActivity.class));
                break;
            case R.id.fl_room:
                room();
                break;
            case R.id.msg_top_notify:
                Intent annIntent = new Intent(getContext(), SystemNoticeActivity.class);
                startActivity(annIntent);
                break;
            case R.id.msg_top_notify_close_btn:
                msg_top_notify.setVisibility(View.GONE);
                PreferenceManager.getInstance().setAnnClosed(true);
                removeNoticeCallback();
                break;
        }
    }

    //房间
    private void room() {
        String url = ApiUtils.roomCheckVoiceAuth();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                    if (RoomController.checkPushPermissions((MainActivity) getActivity())) {
                        RoomController.getInstance().startVoiceRoom(getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                getNoticeUnreadCount();
            }
        }
    }

    public void getVisitorData() {
        String url = ApiUtils.getApiUserInfo("top_inviter|room_id|view_new|today_stat|my_icon|background|state|state_at|vip_data|auth_video|auth|avatar|phone|coins|money|nickname|gender|age|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|live_level|live_next_level|live_next_level_progress|live_next_level_need_money|staff_uid|fav_count|follow_count|friend_count|user_setting|anns|room_cover|room_enter_cover|show_live_level|is_auth|is_show|inviter_number|lucky_wheel|is_show_mass|ward_discountable|club_pick");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().refreshUserInfo();
                    if (user.getView_new() != null && user.getView_new().getCount() != null) {
                        setVisitor(user.getView_new().getCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setVisitor(String visitorCount) {
        try {
            boolean visitor = TextUtils.equals("0", visitorCount);
            tv_visitor_red.setVisibility(visitor ? View.GONE : View.VISIBLE);
            tv_visitor_red.setText(visitorCount);
        } catch (Exception e) {
        }
    }

    // 同步会话访客数
    private void synchronizateConversationVisitorCount() {
        ((MainActivity) getActivity()).clearTonchengVisitorCount();
    }

    static class NoticeCallback implements Handler.Callback {

        WeakReference<ConversationFragment> weakReference;

        public NoticeCallback(ConversationFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_SHOW_NOTICE) {
                if (null != weakReference.get())
                    weakReference.get().topNoticeHandler();
            } else if (msg.what == MESSAGE_WHAT_SHOW_TRUMPET) {
                if (null != weakReference.get())
                    weakReference.get().topTrumpetHandler();
            }
            return false;
        }
    }
}
