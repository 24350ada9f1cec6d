package com.pelvonor.chat.modules.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.model.event.MassEvent;
import com.pelvonor.chat.modules.FakeAVChat;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.adolescent.dialog.AdolescentModelDialog;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.family.fragment.IndexFamilyFragment;
import com.pelvonor.chat.modules.index.IndexDynamicFragment2;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.index.IndexNearbyInTabFragment;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: six tabs (home, nearby, moments, same city, messages, me) over a bottom bar,
 * with the "+" button in its centre. Each tab's fragment is made and loaded the first time it is
 * shown, then kept. Extras: "from" ("login" when login has just loaded the user), "isNewUser",
 * "startSpeedDatingActivity" (opens speed dating), "identify" and "type" (open that chat, from a
 * push). It shows the teen-mode prompt once a day and starts the call adverts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdolescentModelDialog.NoticeDialogListener {

    private static final int TAB_INDEX = 0;
    private static final int TAB_NEARBY = 1;
    private static final int TAB_DYNAMIC = 2;
    private static final int TAB_SAME_CITY = 3;
    private static final int TAB_MSG = 4;
    private static final int TAB_ME = 5;
    private static final int TAB_SELECTED_COLOR = 0xFFFF4D81;
    private static final int TAB_NORMAL_COLOR = 0xFF999999;

    private final Fragment[] mFragments = new Fragment[6];
    private final boolean[] mLoaded = new boolean[6];
    private TextView[] mTabViews;
    private int mCurrentTab = -1;

    private View mTabBar;
    private TextView mMsgUnreadView;
    private View mDynamicRedView;
    private int mMsgUnreadCount;
    private boolean mMassMode;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadCastAction.ACTION_REFRESH_UNREAD.equals(intent.getAction())) {
                refreshMsgUnread();
            } else if (BroadCastAction.ACTION_RELOAD_MENU_CONFIG.equals(intent.getAction())) {
                // The tabs built from site/menu rebuild; a tab not shown yet loads when it is.
                if (mFragments[TAB_INDEX] instanceof IndexFragment2 && mLoaded[TAB_INDEX]) {
                    ((IndexFragment2) mFragments[TAB_INDEX]).reloadMenuConfig(true);
                }
                if (mFragments[TAB_NEARBY] instanceof IndexNearbyInTabFragment && mLoaded[TAB_NEARBY]) {
                    ((IndexNearbyInTabFragment) mFragments[TAB_NEARBY]).reloadMenuConfig(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // Fragments the system restored are reused rather than stacked twice.
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = getSupportFragmentManager().findFragmentByTag(tag(i));
        }
        switchTab(TAB_INDEX);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.ACTION_REFRESH_UNREAD);
        filter.addAction(BroadCastAction.ACTION_RELOAD_MENU_CONFIG);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // After a login the user, the chat server and the heart beat are loaded already; a warm
        // start from the splash screen loads them here.
        if (!TextUtils.equals("login", getIntent().getStringExtra("from"))) {
            UserHelper.getInstance().getUserInfo();
            MyApplication.getInstance().launcherHeartBeat();
        } else {
            // The login screens under this one close, so Back doesn't return to them.
            for (Activity activity : new ArrayList<>(MyApplication.activityList)) {
                if (activity instanceof LoginActivity || activity instanceof PhoneLoginActivity || activity instanceof InvitationCodeInputActivity) {
                    activity.finish();
                }
            }
        }
        CheckUpdateVersionHelper.checkVersionUpdate(this);
        refreshMsgUnread();
        setDynamicHasNew(MyApplication.getInstance().hasNewFavDynamic());
        handleIntent(getIntent());
        showAdolescentModelDialog();
        PopVideoChatHelper.getInstance().start(this);
        new FakeAVChat(this).start();
    }

    /**
     * The teen-mode prompt, at most once a day for each user.
     */
    private void showAdolescentModelDialog() {
        String uid = String.valueOf(PreferenceManager.getInstance().getUserId());
        if (OtherUtils.isSameDay(PreferenceManager.getInstance().getAdolescentModelShowTime(uid), System.currentTimeMillis())) {
            return;
        }
        PreferenceManager.getInstance().setAdolescentModelShowTime(uid);
        AdolescentModelDialog dialog = new AdolescentModelDialog(this);
        dialog.setNewUser(getIntent().getBooleanExtra("isNewUser", false));
        dialog.show();
    }

    @Override
    public void onAdolescentDialogClick(boolean isNewUser) {
        // OK only closes the prompt.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initView() {
        mTabBar = findViewById(R.id.main_tab_bar);
        mMsgUnreadView = findViewById(R.id.main_msg_unread);
        mDynamicRedView = findViewById(R.id.main_dynamic_red);
        mTabViews = new TextView[]{
                findViewById(R.id.main_tab_index),
                findViewById(R.id.main_tab_nearby),
                findViewById(R.id.main_tab_dynamic),
                findViewById(R.id.main_tab_same_city),
                findViewById(R.id.main_tab_msg),
                findViewById(R.id.main_tab_me)};
        for (TextView tabView : mTabViews) {
            tabView.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_plus).setOnClickListener(this);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        if (intent.getBooleanExtra("startSpeedDatingActivity", false)) {
            intent.removeExtra("startSpeedDatingActivity");
            SpeedDatingActivity.start(this);
        }
        // A push or the lock screen names the chat to open.
        String identify = intent.getStringExtra("identify");
        if (!TextUtils.isEmpty(identify)) {
            intent.removeExtra("identify");
            Intent chat = new Intent(this, ChatActivity.class);
            chat.putExtra("identify", identify);
            chat.putExtra("type", intent.getSerializableExtra("type"));
            startActivity(chat);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_plus) {
            new PlusDialogFragment().show(getSupportFragmentManager(), "plus");
            return;
        }
        for (int i = 0; i < mTabViews.length; i++) {
            if (mTabViews[i].getId() == id) {
                switchTab(i);
                return;
            }
        }
    }

    private static String tag(int tab) {
        return "main_tab_" + tab;
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_INDEX:
                return IndexFragment2.newInstance(false);
            case TAB_NEARBY:
                return new IndexNearbyInTabFragment();
            case TAB_DYNAMIC:
                return new IndexDynamicFragment2();
            case TAB_SAME_CITY:
                return IndexFamilyFragment.newInstance(false);
            case TAB_MSG:
                return new ConversationFragment();
            default:
                return new MeFragment();
        }
    }

    private void switchTab(int tab) {
        if (tab == mCurrentTab) return;
        // Leaving the nearby list closes its mass-greeting selection.
        if (mMassMode) {
            EventBus.getDefault().post(new MassEvent());
            toggleMass(false);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != tab && mFragments[i] != null && !mFragments[i].isHidden()) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = createFragment(tab);
            transaction.add(R.id.main_content, mFragments[tab], tag(tab));
        } else {
            transaction.show(mFragments[tab]);
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
            mTabViews[i].setTextColor(i == tab ? TAB_SELECTED_COLOR : TAB_NORMAL_COLOR);
        }
        if (!mLoaded[tab]) {
            mLoaded[tab] = true;
            // Posted so that the fragment's view exists, also for the tab shown from onCreate.
            final Fragment fragment = mFragments[tab];
            mTabBar.post(() -> loadTab(fragment));
        }
    }

    /**
     * The first showing of a tab loads its data.
     */
    private void loadTab(Fragment fragment) {
        if (isFinishing() || fragment.getView() == null) return;
        if (fragment instanceof IndexFragment2) {
            ((IndexFragment2) fragment).loadData();
        } else if (fragment instanceof IndexDynamicFragment2) {
            ((IndexDynamicFragment2) fragment).loadData();
        } else if (fragment instanceof IndexFamilyFragment) {
            ((IndexFamilyFragment) fragment).loadData();
        } else if (fragment instanceof ConversationFragment) {
            ((ConversationFragment) fragment).loadData();
        } else if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).loadData();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).lazyLoad();
        }
    }

    @Override
    public void onBackPressed() {
        if (mMassMode) {
            EventBus.getDefault().post(new MassEvent());
            toggleMass(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Number of unread chat messages; the messages tab shows it with the unread notices.
     */
    public void setMsgUnread(int count) {
        mMsgUnreadCount = count;
        updateNoticeUnreadCount();
    }

    /**
     * Shows the unread messages and notices on the messages tab.
     */
    public void updateNoticeUnreadCount() {
        int count = mMsgUnreadCount + PreferenceManager.getInstance().getNoticeUnreadCount();
        if (count > 0) {
            mMsgUnreadView.setText(count > 99 ? "99+" : String.valueOf(count));
            mMsgUnreadView.setVisibility(View.VISIBLE);
        } else {
            mMsgUnreadView.setVisibility(View.GONE);
        }
    }

    private void refreshMsgUnread() {
        int count = 0;
        List<LKChatMessage> unreadList = ChatRepository.getInstance().getChatMesageListByUnread();
        if (unreadList != null) {
            for (LKChatMessage message : unreadList) {
                count += message.getUnreads();
            }
        }
        setMsgUnread(count);
    }

    /**
     * The messages tab opened the visitors: the same-city tab's visitor count is cleared too.
     */
    public void clearTonchengVisitorCount() {
        if (mFragments[TAB_SAME_CITY] instanceof IndexFamilyFragment && mFragments[TAB_SAME_CITY].getView() != null) {
            ((IndexFamilyFragment) mFragments[TAB_SAME_CITY]).setVisitor("0");
        }
    }

    /**
     * The same-city tab opened the visitors: the messages tab's visitor count is cleared too.
     */
    public void clearConversationVisitorCount() {
        if (mFragments[TAB_MSG] instanceof ConversationFragment && mFragments[TAB_MSG].getView() != null) {
            ((ConversationFragment) mFragments[TAB_MSG]).setVisitor("0");
        }
    }

    /**
     * Red dot on the moments tab for new moments of followed users.
     */
    public void setDynamicHasNew(boolean hasNew) {
        mDynamicRedView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    /**
     * The nearby list entered (true) or left (false) mass-greeting selection; its own bottom bar
     * replaces the tab bar meanwhile.
     */
    public void toggleMass(boolean start) {
        mMassMode = start;
        mTabBar.setVisibility(start ? View.GONE : View.VISIBLE);
    }
}
