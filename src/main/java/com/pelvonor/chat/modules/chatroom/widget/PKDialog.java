/*
 * Drives a bottom-anchored PK dialog that swaps among five panels (home, help, history, friend
 * list and matching) inside one window through showLayout, so only one panel is visible at a time.
 * show(Status) resets the advanced-PK unlock widgets, picks the panel for the given status and
 * requests unlock progress and ranking data. Each server call is a Volley JsonObjectRequest whose
 * callback writes back into the views and into the shared fields status, pageIndex, isLoading,
 * hasMore and the history and friend lists. The status field gates behaviour: invitationPk only
 * proceeds from STATUS_NORMAL, a successful apply moves status to the requested mode and reports
 * it through OnResultListener, and cancelMatching or an invite list with nothing sent returns it
 * to STATUS_NORMAL. setRootView and setEndView must be called before a random or advanced apply
 * succeeds, because moveToPKPosition adds its animation view to rootView and aims it at endView.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AnnularStatisticsLayout;
import com.pelvonor.chat.customview.AutoScaleTextView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.MoveToPositionAnimationView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All panel views are looked up once in the constructor and kept as fields. The inner adapters
 * read historyDatas, friendListDatas and pkHistory directly, so every change to those lists here
 * is followed by notifyDataSetChanged on the matching RecyclerView.
 */
public class PKDialog extends AppCompatDialog {

    /**
     * Current PK mode. STATUS_NORMAL means no application is pending; it gates invitationPk,
     * decides whether the start button applies or cancels, and decides whether a back button
     * returns to home or dismisses.
     */
    private Status status;
    /**
     * Set by the random and advanced entry buttons. It decides whether the start button applies
     * with the king flag, and which style resetRandomMatchingUI restores after a failed apply.
     */
    private boolean isAdvancedPK;
    /**
     * Mirrors the value passed to setCancelable so the panel back buttons can check it; while
     * false they do nothing.
     */
    private boolean isCancelable;

    /**
     * Container that moveToPKPosition adds its animation view to; it stays null until setRootView
     * is called.
     */
    private ViewGroup rootView;
    /**
     * Target view whose window location is the end point of the match animation.
     */
    private View endView;

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setEndView(View endView) {
        this.endView = endView;
    }

    /**
     * The five panels that showLayout switches between.
     */
    private View homeLayout, helpLayout, historyLayout, matchingLayout;
    private View advancedPKButton;
    private ImageView advancedPKImgView;
    private TextView advancedPKTitleView;
    private View advancedPKHintView;
    private ImageView advancedPKButtonTaskImgView;
    private ProgressBar unLockProgressBar;
    private AutoScaleTextView unLockProgressHintView;
    private TextView helpContentView;
    private SwipeRefreshLayout historyRefreshLayout;
    private RecyclerView historyRecyclerView;
    private View friendListLayout;
    private CheckBox noInvitationCheckBox;
    private SwipeRefreshLayout friendListRefreshLayout;
    private RecyclerView friendListView;
    private View noFriendHitView1, noFriendHitView2;
    private TextView matchingTitleView;
    private SimpleDraweeView matchingMyPicView, matchingOtherPicView;
    private TextView matchingMyNicknameView, matchingOtherNicknameView;
    private ImageView progressView1, progressView2;
    private TextView startMatchingButton, matchingSuccessHintView;
    /**
     * Three dp in pixels, computed once. The idle matching panel uses it as the opponent-name top
     * margin and a found opponent uses twice this value.
     */
    private int randomMatchingOtherNickNameViewMargin;
    /**
     * Font loaded from the app assets, used for the unlock-progress label and for a numeric rank.
     */
    private final Typeface typeface;

    private TextView tv_pk_season_name;
    private TextView tv_rank;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private ImageView iv_vip;
    private LevelView iv_level;
    private TextView tv_text;
    private TextView btn_receive_vip;

    /**
     * Latest history page as parsed from the server. Its counters feed the statistics header row,
     * and the history adapter reports zero items while it is null.
     */
    private PKHistory pkHistory;
    /**
     * History rows gathered across pages; page 1 clears the list before adding.
     */
    private List<PKHistory.HistoryBean> historyDatas = new ArrayList<>();
    private TextView historyTitle;
    private List<FriendList.DataBean> friendListDatas = new ArrayList<>();

    /**
     * True from the start of a history request until either callback runs, so scrolling cannot
     * start a second overlapping page load.
     */
    private boolean isLoading;
    /**
     * One-based history page number; pull-to-refresh, the history status and the history buttons
     * reset it to 1 and scrolling increments it.
     */
    private int pageIndex;
    /**
     * False once a page returns fewer than pageSize rows, which stops further scroll loads.
     */
    private boolean hasMore;
    /**
     * Rows requested per history page; it is also the threshold that decides hasMore.
     */
    private static final int pageSize = 50;

    /**
     * Cached rule text; while null, tapping help fetches it from the server again.
     */
    private String helpContent;

    private OnResultListener onResultListener;

    /**
     * PK modes the dialog can be opened in and can move between; only STATUS_NORMAL allows a new
     * application.
     */
    public enum Status {
        STATUS_NORMAL,
        STATUS_RANDOM_MATCHING,
        STATUS_ADVANCED_MATCHING,
        STATUS_FRIEND_MATCHING,
        STATUS_HISTORY_MATCHING,;
    }

    /**
     * setContentView runs before any findViewById, and setWindowAttributes runs right after it
     * because it needs the window set up by the content view.
     */
    public PKDialog(Context context) {
        super(context, 0);
        setContentView(R.layout.dialog_pk);

        setWindowAttributes();

        // Typeface.createFromAsset throws if the asset is absent, so this font file must ship in
        // the app assets.
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
        randomMatchingOtherNickNameViewMargin = ScreenUtil.dip2px(3);

        homeLayout = findViewById(R.id.homeLayout);
        helpLayout = findViewById(R.id.helpLayout);
        historyLayout = findViewById(R.id.historyLayout);
        matchingLayout = findViewById(R.id.matchingLayout);

        View friendPKButton = findViewById(R.id.friendPKButton);
        // This button is named for random matching but bound to the qualifying PK view; its click
        // forwards to the start-matching button.
        View randomMatchingButton = findViewById(R.id.qualifyingPKButton);

        // Every clickable view in the dialog routes to the single onClick switch, which dispatches
        // on view id.
        findViewById(R.id.helpButton).setOnClickListener(this::onClick);
        findViewById(R.id.historyButton).setOnClickListener(this::onClick);
        findViewById(R.id.myHistory).setOnClickListener(this::onClick);
        friendPKButton.setOnClickListener(this::onClick);
        randomMatchingButton.setOnClickListener(this::onClick);
        findViewById(R.id.sjPKButton).setOnClickListener(this::onClick);
        findViewById(R.id.helpLayoutBack).setOnClickListener(this::onClick);
        findViewById(R.id.historyLayoutBack).setOnClickListener(this::onClick);
        findViewById(R.id.matchingLayoutBack).setOnClickListener(this::onClick);
        findViewById(R.id.friendListLayoutBack).setOnClickListener(this::onClick);

        advancedPKButton = findViewById(R.id.advancedPKButton);
        advancedPKButton.setOnClickListener(this::onClick);
        advancedPKImgView = findViewById(R.id.advancedPKImg);
        advancedPKTitleView = findViewById(R.id.action_image);
        advancedPKHintView = findViewById(R.id.action_divider);
        advancedPKButtonTaskImgView = findViewById(R.id.action_container);
        unLockProgressBar = findViewById(R.id.unLockProgressBar);
        unLockProgressHintView = findViewById(R.id.unLockProgressHintView);
        // Lets the auto-scaling progress label shrink down to 6sp so long numbers still fit.
        unLockProgressHintView.setMinTextSize(OtherUtils.sp2px(6));
        unLockProgressHintView.setTypeface(typeface);

        helpContentView = findViewById(R.id.helpContent);

        historyRefreshLayout = findViewById(R.id.historyRefreshLayout);
        // Pull-to-refresh always restarts at page 1, which makes getHistoryListFromServer replace
        // the list instead of appending.
        historyRefreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getHistoryListFromServer(pageIndex);
        });
        historyRecyclerView = findViewById(R.id.recyclerView);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        historyRecyclerView.setAdapter(new HistoryAdapter());
        // Prefetches the next page while scrolling down. For example, with 50 rows loaded, once
        // the first visible adapter position reaches 40 (50 - 10), page 2 is requested, but only
        // if no load is running and hasMore is true.
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int firstVisibleItemPosition = 0;
                if (layoutManager != null) {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                // Only downward scrolls trigger paging; the title update below runs on every
                // scroll.
                if (dy > 0) {
                    if (firstVisibleItemPosition >= historyDatas.size() - 10 && !isLoading && hasMore) {

                        pageIndex++;
                        getHistoryListFromServer(pageIndex);
                    }
                }
                // Position 0 is the statistics header, so the title switches to the plain literal
                // text once the header has scrolled off and back to the resource string when it
                // returns.
                if (firstVisibleItemPosition >= 1) {
                    historyTitle.setText("历史记录");
                } else {
                    historyTitle.setText(R.string.pk_history);
                }
            }
        });

        friendListLayout = findViewById(R.id.friendListLayout);
        noInvitationCheckBox = findViewById(R.id.noInvitation);
        // The checkbox is routed to onClick, which sends its new state to the server.
        noInvitationCheckBox.setOnClickListener(this::onClick);
        friendListRefreshLayout = findViewById(R.id.friendListRefreshLayout);
        // The friend list has no paging; a refresh reloads the whole list.
        friendListRefreshLayout.setOnRefreshListener(this::getFriendListFromServer);
        friendListView = findViewById(R.id.friendListView);
        friendListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        friendListView.setAdapter(new FriendListAdapter());
        noFriendHitView1 = findViewById(R.id.noFriendHint1);
        noFriendHitView2 = findViewById(R.id.noFriendHint2);

        matchingTitleView = findViewById(R.id.matchingTitle);
        matchingMyPicView = findViewById(R.id.myPic);
        matchingMyNicknameView = findViewById(R.id.myNickname);
        matchingOtherPicView = findViewById(R.id.otherPic);
        matchingOtherNicknameView = findViewById(R.id.otherNickName);
        progressView1 = findViewById(R.id.progress1);
        progressView2 = findViewById(R.id.progress2);
        // Acts as a toggle: in STATUS_NORMAL it starts an application, otherwise it cancels the
        // pending one.
        startMatchingButton = findViewById(R.id.startMatchingButton);
        startMatchingButton.setOnClickListener(this::onClick);
        matchingSuccessHintView = findViewById(R.id.matchingSuccessHint);

        historyTitle = findViewById(R.id.historyTitle);

        tv_pk_season_name = findViewById(R.id.tv_pk_season_name);
        tv_rank = findViewById(R.id.tv_rank);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_vip = findViewById(R.id.iv_vip);
        iv_level = findViewById(R.id.iv_level);
        tv_text = findViewById(R.id.tv_text);
        btn_receive_vip = findViewById(R.id.btn_receive_vip);
        // The receive button reads the RankPkInfo stored in its tag by setRankPkInfoData.
        btn_receive_vip.setOnClickListener(this::onClick);

    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        super.setCancelable(cancelable);
    }

    /**
     * Opens the dialog in the given mode. The advanced-PK button is first forced back into its
     * locked, progress-zero look, so a stale unlocked state from an earlier show never appears
     * before getAdvancedPKStatus answers.
     */
    public void show(Status status) {
        this.status = status;

        // Each show starts cancelable; the overload taking a friend bean turns this off
        // afterwards.
        setCancelable(true);

        advancedPKButton.setEnabled(false);
        advancedPKImgView.setImageResource(R.drawable.lp_wppk_unlocked);
        advancedPKTitleView.setTextColor(0xff666666);
        advancedPKHintView.setVisibility(View.GONE);
        advancedPKButtonTaskImgView.setImageResource(R.drawable.pk_task_unlocked);
        unLockProgressBar.setVisibility(View.VISIBLE);
        unLockProgressBar.setProgress(0);
        unLockProgressHintView.setVisibility(View.VISIBLE);
        // Placeholder until getAdvancedPKStatus fills in the real current/total values.
        unLockProgressHintView.setText("-/-");

        // The dialog is shown before choosing a panel, and the requests further down are sent only
        // after it is on screen.
        super.show();

        switch (status) {
            case STATUS_FRIEND_MATCHING:
                showLayout(friendListLayout);
                friendListRefreshLayout.setRefreshing(true);
                getFriendListFromServer();
                break;
            case STATUS_RANDOM_MATCHING:
                // For the random and advanced modes the panel is put into its animated waiting
                // state. No application request is sent here; the status set above already records
                // the pending mode.
                resetRandomMatchingUI(false);
                showLayout(matchingLayout);
                randomMatching();
                break;
            case STATUS_ADVANCED_MATCHING:
                resetRandomMatchingUI(true);
                showLayout(matchingLayout);
                randomMatching();
                break;
            case STATUS_HISTORY_MATCHING:
                showLayout(historyLayout);
                // The history mode starts with the spinner on and page 1, just like a
                // pull-to-refresh.
                historyRefreshLayout.setRefreshing(true);
                pageIndex = 1;
                getHistoryListFromServer(pageIndex);
                break;
            default:
                showLayout(homeLayout);
                break;
        }

        // Both requests run on every show, so the unlock progress and ranking card are refreshed
        // each time the dialog opens.
        getAdvancedPKStatus();
        getPKData();
    }

    /**
     * Shows the dialog with a matched opponent. A null bean does nothing, so the dialog stays
     * hidden. show(status) runs first, then the dialog becomes non-cancelable so the back buttons
     * are ignored while the match is shown.
     */
    public void show(Status status, FriendList.DataBean dataBean) {
        if (dataBean != null) {
            show(status);
            setCancelable(false);
            ((ConstraintLayout.LayoutParams) matchingOtherNicknameView.getLayoutParams()).topMargin = randomMatchingOtherNickNameViewMargin * 2;
            matchingOtherNicknameView.setTextSize(12);
            matchingOtherNicknameView.setText(dataBean.nickname);
            matchingOtherPicView.setImageURI(OtherUtils.getFileUrl(dataBean.avatar));
            matchingOtherPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The random and advanced modes already left the matching panel visible from
            // show(status), so only the hint text changes. Any other mode builds the friend-match
            // panel from scratch and then shows it.
            if (matchingLayout.getVisibility() == View.VISIBLE) {
                matchingSuccessHintView.setText(R.string.matching_success_from_random);
            } else {
                matchingTitleView.setText(R.string.friend_pk);
                matchingSuccessHintView.setText(R.string.matching_success_from_friend);
                matchingSuccessHintView.setVisibility(View.VISIBLE);
                startMatchingButton.setVisibility(View.GONE);
                matchingMyNicknameView.setText(PreferenceManager.getInstance().getUserNickName());
                matchingMyPicView.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
                showLayout(matchingLayout);
            }
        }
    }

    /**
     * Makes the dialog a full-width, wrap-height sheet anchored to the bottom edge, with a
     * transparent background and zero decor padding so the layout reaches the screen edges.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        // ColorDrawable(0) is a fully transparent colour, so only the layout's own background is
        // drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpButton:
                // The help panel opens at once and its text appears when the request returns; once
                // the rule text has been received, it is not fetched again.
                if (helpContent == null) {
                    getHelpContentFromServer();
                }
                showLayout(helpLayout);
                break;
            case R.id.historyButton:
            case R.id.myHistory:
                // History is only requested while the list is empty; otherwise the rows already
                // loaded are shown as they are.
                if (historyDatas.size() == 0) {
                    historyRefreshLayout.setRefreshing(true);
                    pageIndex = 1;
                    getHistoryListFromServer(pageIndex);
                }
                showLayout(historyLayout);
                break;
            case R.id.noInvitation:
                // A checked box sends status 0 and an unchecked one sends 1; the server's "switch"
                // value in the reply then sets the checkbox again.
                if (noInvitationCheckBox.isChecked()) {
                    updateMyPKStatus(0);
                } else {
                    updateMyPKStatus(1);
                }
                break;
            case R.id.friendPKButton:
                friendListRefreshLayout.setRefreshing(true);
                getFriendListFromServer();
                // Passing -1 leaves out the status parameter, so this request only reads the
                // current setting to initialise the checkbox.
                updateMyPKStatus(-1);
                showLayout(friendListLayout);
                break;
            case R.id.sjPKButton:
                // Opens the random matching panel in its idle state without sending anything; the
                // user starts the match with the start button.
                isAdvancedPK = false;
                resetRandomMatchingUI(false);
                showLayout(matchingLayout);
                break;
            case R.id.qualifyingPKButton:
                isAdvancedPK = false;
                // Skips the panel and runs the start button's handler directly. In STATUS_NORMAL
                // this starts a random application; otherwise it cancels.
                startMatchingButton.performClick();
                break;
            case R.id.advancedPKButton:
                isAdvancedPK = true;
                resetRandomMatchingUI(true);
                showLayout(matchingLayout);
                break;
            case R.id.startMatchingButton:
                // The button switches to its pause style in both branches; when a cancel succeeds,
                // cancelMatching moves back to the home panel.
                randomMatching();
                if (status == Status.STATUS_NORMAL) {
                    invitationPk(null, isAdvancedPK ? Status.STATUS_ADVANCED_MATCHING : Status.STATUS_RANDOM_MATCHING);
                } else {
                    cancelMatching();
                }
                break;
            case R.id.helpLayoutBack:
            case R.id.historyLayoutBack:
            case R.id.matchingLayoutBack:
            case R.id.friendListLayoutBack:
                // Back buttons do nothing while the dialog is non-cancelable. Otherwise, with no
                // pending match they return to home, and in any other mode they close the dialog.
                if (isCancelable) {
                    if (status == Status.STATUS_NORMAL) {
                        showLayout(homeLayout);
                    } else {
                        dismiss();
                    }
                }
                break;
            case R.id.btn_receive_vip:
                RankPkInfo rankPkInfo = (RankPkInfo) btn_receive_vip.getTag();
                // Nothing is requested when the stored info has an empty rank.
                if (!TextUtils.isEmpty(rankPkInfo.getRank())) {
                    getPrize(rankPkInfo.getClick_link(), rankPkInfo.getRank());
                }
                break;
        }
    }

    /**
     * Claims a ranking reward by appending the rank to the server-provided link. An empty link
     * returns at once. On an "ok" status it shows the prizes, if any, and always disables the
     * button with the literal claimed label.
     */
    private void getPrize(String click_link, String rank) {
        if (TextUtils.isEmpty(click_link)) {
            return;
        }
        String url = ApiUtils.getApiMiddle(click_link, "&rank=" + rank);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getContext(), response)) {
                    return;
                }
                User_Vip_Gift vipGift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                if ("ok".equalsIgnoreCase(vipGift.getStatus())) {
                    List<PrizeBean> prizeBean = vipGift.getPrize();
                    if (prizeBean != null && !prizeBean.isEmpty()) {
                        ReceiveRewardDialog dialog = new ReceiveRewardDialog(getContext(), prizeBean);
                        dialog.show();
                    }
                    if (btn_receive_vip != null) {
                        btn_receive_vip.setEnabled(false);
                        btn_receive_vip.setText("已领取");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // Every request in this class uses a 5000 ms timeout with up to 3 retries and the default
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Hides all five panels and then shows the requested one, which keeps exactly one panel
     * visible when it is one of the five.
     */
    private void showLayout(View layout) {
        homeLayout.setVisibility(View.GONE);
        helpLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        friendListLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the list for the friend or history mode; in any other mode it does nothing.
     */
    public void refresh() {
        switch (status) {
            case STATUS_FRIEND_MATCHING:
                friendListRefreshLayout.setRefreshing(true);
                getFriendListFromServer();
                break;
            case STATUS_HISTORY_MATCHING:
                historyRefreshLayout.setRefreshing(true);
                pageIndex = 1;
                getHistoryListFromServer(pageIndex);
                break;
        }
    }

    /**
     * Unlocks the advanced-PK button once current reaches total. If the reply has no total, it
     * defaults to 1, and a missing current defaults to 0, so such a reply leaves the button locked
     * at zero progress.
     */
    private void getAdvancedPKStatus() {
        String url = ApiUtils.getApiUserCanJoinKingPK();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }

            int total = response.optInt("total", 1);
            int current = response.optInt("current", 0);
            // With equal or larger current the progress widgets are hidden and the button takes
            // its enabled, coloured look.
            if (current >= total) {
                advancedPKButton.setEnabled(true);
                advancedPKImgView.setImageResource(R.drawable.lp_wppk_nor);
                advancedPKTitleView.setTextColor(0xffd36c0f);
                advancedPKHintView.setVisibility(View.VISIBLE);
                advancedPKButtonTaskImgView.setImageResource(R.drawable.pk_task_icon);
                unLockProgressBar.setVisibility(View.GONE);
                unLockProgressHintView.setVisibility(View.GONE);
            } else {
                unLockProgressHintView.setText(String.format("%1$s/%2$s", OtherUtils.format3Num(current), OtherUtils.format3Num(total)));
                // The division is done in double to avoid integer truncation. For example, current
                // 30 and total 120 give 30 * 1.0 / 120 * 100 = 25, and the label reads "30/120"
                // after format3Num.
                unLockProgressBar.setProgress((int) (current * 1.0d / total * 100));
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getPKData() {
        // Asks for two user-info fields at once, with the field names joined by '|'.
        String url = ApiUtils.getApiUserInfo("pk_season_name|rank_pk_info");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getContext(), response)) {
                    return;
                }

                String pk_season_name = response.optString("pk_season_name");
                tv_pk_season_name.setText(pk_season_name);

                String rank_pk_info = response.optString("rank_pk_info");
                // rank_pk_info arrives as a JSON string and is parsed with fastjson. Any exception
                // while parsing or filling the views is only printed, which leaves the ranking
                // card as it was.
                RankPkInfo rankPkInfo = JSON.parseObject(rank_pk_info, RankPkInfo.class);
                setRankPkInfoData(rankPkInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fills the ranking card and stores the info on the receive button for its click handler.
     */
    private void setRankPkInfoData(RankPkInfo rankPkInfo) {
        tv_rank.setText(rankPkInfo.getRank());
        // One specific literal rank text gets small pink text in the default font; any other rank
        // text is shown at 18sp in the bundled font.
        if (TextUtils.equals("未上榜", rankPkInfo.getRank())) {
            tv_rank.setTextColor(getContext().getResources().getColor(R.color.pink_1));
            tv_rank.setTextSize(10);
            tv_rank.setTypeface(null);
        } else {
            tv_rank.setTextColor(getContext().getResources().getColor(R.color.black60));
            tv_rank.setTextSize(18);
            tv_rank.setTypeface(typeface);
        }

        sdv_avatar.setImageURI(OtherUtils.getFileUrl(rankPkInfo.getAvatar()));

        tv_nickname.setText(rankPkInfo.getNickname());

        // A VIP level of "0" hides the badge. Any other value, including null, is looked up
        // through ImageRes and shown.
        if (!TextUtils.equals("0", rankPkInfo.getVip_level())) {
            iv_vip.setImageResource(ImageRes.getVipLevel(rankPkInfo.getVip_level()));
            iv_vip.setVisibility(View.VISIBLE);
        } else {
            iv_vip.setVisibility(View.GONE);
        }

        // live_level is a string and is parsed here. A non-numeric value throws
        // NumberFormatException, which is caught by getPKData's catch block, and the views after
        // this step are then left unchanged.
        int liveLevel = Integer.valueOf(rankPkInfo.getLive_level());
        iv_level.setLiveLevel(liveLevel);

        tv_text.setText(rankPkInfo.getText());

        // The button is shown only when the server sends button text.
        if (!TextUtils.isEmpty(rankPkInfo.getButton_text())) {
            btn_receive_vip.setText(rankPkInfo.getButton_text());
            btn_receive_vip.setVisibility(View.VISIBLE);
        } else {
            btn_receive_vip.setVisibility(View.GONE);
        }

        // Enabled only when button_click is exactly "1"; a null or any other value disables it.
        btn_receive_vip.setEnabled(TextUtils.equals("1", rankPkInfo.getButton_click()));

        btn_receive_vip.setTag(rankPkInfo);
    }


    /**
     * Withdraws the pending application. Only on success does it reset status to STATUS_NORMAL,
     * report timeout 0 to the listener and return to the home panel; on a server error code the
     * status stays as it was.
     */
    private void cancelMatching() {
        String url = ApiUtils.getApiLivePKCancel();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            status = Status.STATUS_NORMAL;
            if (onResultListener != null) {
                onResultListener.onResult(Status.STATUS_NORMAL, 0);
            }
            showLayout(homeLayout);

        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getHelpContentFromServer() {
        String url = ApiUtils.getApiLivePKRule();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // The text is cached and shown only when the reply has a "rule" key, so a reply
            // without one leaves helpContent null and the next tap on help asks again.
            if (response.has("rule")) {
                helpContent = response.optString("rule");
                helpContentView.setText(helpContent);
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A status of 0 or above is sent as a parameter; a negative value sends none and only reads
     * the setting back.
     */
    private void updateMyPKStatus(final int status) {
        String url = ApiUtils.getApiLivePKStatus(status >= 0 ? "&status=" + status : "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // A switch value of 0 checks the "no invitation" box, and any other value clears it.
            if (response.has("switch")) {
                int x = response.optInt("switch", 1);
                noInvitationCheckBox.setChecked(x == 0);
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The pageIndex parameter shadows the field, so the callback checks the page this request
     * asked for even if the field changes while the request is in flight.
     */
    private void getHistoryListFromServer(final int pageIndex) {
        isLoading = true;
        String url = ApiUtils.getApiLivePKHistory("&pageSize=" + pageSize + "&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    pkHistory = JSONUtil.fromJSON(response, PKHistory.class);
                    // Page 1 replaces the list and later pages append to it.
                    if (pageIndex == 1) {
                        historyDatas.clear();
                    }
                    historyDatas.addAll(pkHistory.history);
                    historyRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // With pageSize 50, a page of 50 rows keeps hasMore true and a page of 37 sets it
                // false, which stops the scroll prefetch.
                hasMore = pkHistory.history.size() >= pageSize;

            }
            // The spinner stops and isLoading is cleared whether or not the reply carried an error
            // code.
            historyRefreshLayout.setRefreshing(false);
            isLoading = false;

            // After each load, if no history row has an invitation sent (sent == 1) while the
            // dialog is in history mode, status drops back to STATUS_NORMAL and the listener is
            // told with timeout 0.
            boolean enabled = false;
            for (PKHistory.HistoryBean bean : historyDatas) {
                if (bean.sent == 1) {
                    enabled = true;
                    break;
                }
            }
            if (!enabled && status == Status.STATUS_HISTORY_MATCHING) {
                PKDialog.this.status = Status.STATUS_NORMAL;
                if (onResultListener != null) {
                    onResultListener.onResult(PKDialog.this.status, 0);
                }
            }
        }, error -> {
            historyRefreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(getContext(), error);
            isLoading = false;
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Loads the whole inviteable-user list in one request and replaces friendListDatas on success.
     */
    private void getFriendListFromServer() {
        String url = ApiUtils.getApiLivePKUserList();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            Log.d("PKDialog", "response:" + response);
            if (!MySingleton.showErrorCode(getContext(), response)) {
                FriendList friendList = JSONUtil.fromJSON(response, FriendList.class);
                friendListDatas.clear();
                friendListDatas.addAll(friendList.data);
                friendListView.getAdapter().notifyDataSetChanged();
            }
            // The empty hints follow the list size even after an error reply, in which case the
            // previous list is kept and counted.
            if (friendListDatas.size() == 0) {
                noFriendHitView1.setVisibility(View.VISIBLE);
                noFriendHitView2.setVisibility(View.VISIBLE);
            } else {
                noFriendHitView1.setVisibility(View.GONE);
                noFriendHitView2.setVisibility(View.GONE);
            }
            friendListRefreshLayout.setRefreshing(false);

            // The same drop-back as for history: in friend mode with no row marked sent, status
            // returns to STATUS_NORMAL and the listener gets timeout 0.
            boolean enabled = false;
            for (FriendList.DataBean dataBean : friendListDatas) {
                if (dataBean.sent == 1) {
                    enabled = true;
                    break;
                }
            }
            if (!enabled && status == Status.STATUS_FRIEND_MATCHING) {
                PKDialog.this.status = Status.STATUS_NORMAL;
                if (onResultListener != null) {
                    onResultListener.onResult(PKDialog.this.status, 0);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            friendListRefreshLayout.setRefreshing(false);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends a PK application. It returns at once unless no application is pending. Friend and
     * history targets send the user id, advanced sends the king flag, and random sends no extra
     * parameter.
     */
    private void invitationPk(String userId, final Status status) {

        if (this.status != Status.STATUS_NORMAL) {
            return;
        }

        String param = "";
        switch (status) {
            case STATUS_FRIEND_MATCHING:
            case STATUS_HISTORY_MATCHING:
                param = "&uid=" + userId;
                break;
            case STATUS_ADVANCED_MATCHING:
                param = "&king=1";
                break;
        }
        String url = ApiUtils.getApiLivePkApply(param);
        // Every failure path, whether a server error code, an exception in this handler or a
        // Volley error, calls resetRandomMatchingUI to restore the idle matching panel for the
        // current isAdvancedPK.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getContext(), response)) {
                    resetRandomMatchingUI(isAdvancedPK);
                    return;
                }
                int timeout = 0;
                switch (status) {
                    case STATUS_RANDOM_MATCHING:
                        // Random and advanced applications close the dialog and play the animation
                        // into endView; any exception thrown there is caught below and resets the
                        // matching panel.
                        PKDialog.this.status = Status.STATUS_RANDOM_MATCHING;
                        dismiss();
                        moveToPKPosition();
                        break;
                    case STATUS_ADVANCED_MATCHING:
                        PKDialog.this.status = Status.STATUS_ADVANCED_MATCHING;
                        dismiss();
                        moveToPKPosition();
                        break;
                    case STATUS_FRIEND_MATCHING:
                        // Friend and history applications keep the dialog open and reload the list
                        // so the invited row changes its look; the server's timeout is read for
                        // the listener.
                        friendListRefreshLayout.setRefreshing(true);
                        getFriendListFromServer();
                        PKDialog.this.status = Status.STATUS_FRIEND_MATCHING;
                        timeout = response.optInt("timeout", 0);
                        Toast.makeText(getContext(), R.string.pk_applying, Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_HISTORY_MATCHING:
                        pageIndex = 1;
                        historyRefreshLayout.setRefreshing(true);
                        getHistoryListFromServer(pageIndex);
                        PKDialog.this.status = Status.STATUS_HISTORY_MATCHING;
                        timeout = response.optInt("timeout", 0);
                        Toast.makeText(getContext(), R.string.pk_applying, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (PKDialog.this.onResultListener != null) {
                    // The listener gets the new status and the reply's timeout, falling back to
                    // the local value, which is 0 for random and advanced applications.
                    PKDialog.this.onResultListener.onResult(PKDialog.this.status, response.optInt("timeout", timeout));
                }
            } catch (Exception e) {
                resetRandomMatchingUI(isAdvancedPK);
            }
        }, error -> {
            resetRandomMatchingUI(isAdvancedPK);
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Puts the start button into its pause style and starts both frame animations. Both progress
     * image views must hold an AnimationDrawable, or the casts below throw ClassCastException.
     */
    private void randomMatching() {
        startMatchingButton.setBackgroundResource(R.drawable.pk_dialog_friend_listt_invited_button_selector);
        startMatchingButton.setTextColor(startMatchingButton.getResources().getColor(R.color.global_color));
        startMatchingButton.setText(R.string.pause_matching);

        ((AnimationDrawable) progressView1.getDrawable()).start();
        progressView1.setVisibility(View.VISIBLE);
        ((AnimationDrawable) progressView2.getDrawable()).start();
        progressView2.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the idle matching panel: the current user's name and avatar, the "random" opponent
     * placeholder, the start style for the chosen mode, and stopped, invisible progress
     * animations. The parameter shadows the field of the same name.
     */
    private void resetRandomMatchingUI(boolean isAdvancedPK) {
        matchingTitleView.setText(isAdvancedPK ? R.string.advanced_pk : R.string.qualifying_pk);
        matchingMyNicknameView.setText(PreferenceManager.getInstance().getUserNickName());
        matchingMyPicView.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

        startMatchingButton.setBackgroundResource(isAdvancedPK ? R.drawable.advanced_pk_matching_button_bg : R.drawable.random_matching_button_selector);
        startMatchingButton.setTextColor(Color.parseColor("#FFFFFF"));
        startMatchingButton.setText(R.string.start_matching);

        matchingSuccessHintView.setVisibility(View.GONE);

        ((ConstraintLayout.LayoutParams) matchingOtherNicknameView.getLayoutParams()).topMargin = randomMatchingOtherNickNameViewMargin;
        matchingOtherNicknameView.setTextSize(10);
        matchingOtherNicknameView.setText(R.string.random_matching);

        matchingOtherPicView.setImageResource(R.drawable.sjpk_tx);
        matchingOtherPicView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ((AnimationDrawable) progressView1.getDrawable()).stop();
        progressView1.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) progressView2.getDrawable()).stop();
        progressView2.setVisibility(View.INVISIBLE);
    }

    /**
     * Row 0 is always the statistics header (view type 1) and each later row shows
     * historyDatas[position - 1].
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private DecimalFormat format = new DecimalFormat("0.00");
        /**
         * One listener is shared by all history rows; the clicked view's tag carries the bean set
         * in onBindViewHolder.
         */
        private View.OnClickListener onClickListener = view -> {
            PKHistory.HistoryBean bean;
            switch (view.getId()) {
                case R.id.againButton:
                    bean = (PKHistory.HistoryBean) view.getTag();
                    // Invites that opponent again; invitationPk ignores the tap unless no
                    // application is pending.
                    invitationPk(bean.id, Status.STATUS_HISTORY_MATCHING);
                    break;
                case R.id.userPic:
                    bean = (PKHistory.HistoryBean) view.getTag();
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper()
                            .showUserInfoPopWindow(bean.id, bean.nickname, bean.avatar, view);
                    break;
            }
        };

        HistoryAdapter() {

            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                holder = new StatisticalViewHolder(inflater.inflate(R.layout.pk_recyclerview_item_statistical, parent, false));
            } else {
                holder = new HistoryViewHolder(inflater.inflate(R.layout.pk_recyclerview_item, parent, false));
                ((HistoryViewHolder) holder).userPicView.setOnClickListener(onClickListener);
                ((HistoryViewHolder) holder).againButton.setOnClickListener(onClickListener);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof StatisticalViewHolder) {

                List<AnnularStatisticsLayout.Item> items1 = new ArrayList<>();
                List<AnnularStatisticsLayout.Item> items2 = new ArrayList<>();
                List<AnnularStatisticsLayout.Item> items3 = new ArrayList<>();
                // With zero total PKs, each ring is drawn as one grey segment and the win rate
                // shows a placeholder, which also keeps count_win / count_total from dividing by
                // zero.
                if (pkHistory.count_total == 0) {
                    items1.add(new AnnularStatisticsLayout.Item(0x0d000000, 1));
                    ((StatisticalViewHolder) holder).pkCountView.setTextColor(0x66000000);
                    items2.add(new AnnularStatisticsLayout.Item(0x0d000000, 1));
                    ((StatisticalViewHolder) holder).winningView.setTextColor(0x66000000);
                    ((StatisticalViewHolder) holder).winningView.setText("-％");
                    items3.add(new AnnularStatisticsLayout.Item(0x0d000000, 1));
                    ((StatisticalViewHolder) holder).profitView.setTextColor(0x66000000);
                } else {
                    items1.add(new AnnularStatisticsLayout.Item(0x4d1f6aff, 1));
                    ((StatisticalViewHolder) holder).pkCountView.setTextColor(0xff1f6aff);
                    // Float division: 7 wins out of 20 gives 35.0, so the ring gets segments of 35
                    // and 65 and the text reads "35.00%". A rate of 33.33 gives segments of 33 and
                    // 66 because each part is truncated.
                    float rate = (float) pkHistory.count_win / pkHistory.count_total * 100;
                    items2.add(new AnnularStatisticsLayout.Item(0xcc50e3c2, (int) rate));
                    items2.add(new AnnularStatisticsLayout.Item(0x0d000000, (int) (100 - rate)));
                    ((StatisticalViewHolder) holder).winningView.setTextColor(0xff00c99c);
                    ((StatisticalViewHolder) holder).winningView.setText(String.format("%s%%", format.format(rate)));
                    items3.add(new AnnularStatisticsLayout.Item(0x4dff4d80, 1));
                    ((StatisticalViewHolder) holder).profitView.setTextColor(0xffff4d80);
                }
                ((StatisticalViewHolder) holder).pkCountStatisticsLayout.setItems(items1);
                ((StatisticalViewHolder) holder).pkCountView.setText(String.valueOf(pkHistory.count_total));
                ((StatisticalViewHolder) holder).winningStatisticsLayout.setItems(items2);
                ((StatisticalViewHolder) holder).profitStatisticsLayout.setItems(items3);
                // The font size depends on the length of the raw money string before format3Num
                // adds separators: 6 characters or fewer get 16sp, longer strings get 12sp.
                if (pkHistory.money.length() <= 6) {
                    ((StatisticalViewHolder) holder).profitView.setTextSize(16);
                } else {
                    ((StatisticalViewHolder) holder).profitView.setTextSize(12);
                }
                ((StatisticalViewHolder) holder).profitView.setText(OtherUtils.format3Num(pkHistory.money));
                ((StatisticalViewHolder) holder).noHistoryHintView.setVisibility(historyDatas.size() == 0 ? View.VISIBLE : View.GONE);
            } else if (holder instanceof HistoryViewHolder) {

                PKHistory.HistoryBean bean = historyDatas.get(position - 1);

                ((HistoryViewHolder) holder).nicknameView.setText(bean.nickname);
                ((HistoryViewHolder) holder).userPicView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                // A status of -1 and 1 each have their own image; every other value shares a third
                // one.
                switch (bean.status) {
                    case -1:
                        ((HistoryViewHolder) holder).statusView.setImageResource(R.drawable.pkzj_sb);
                        break;
                    case 1:
                        ((HistoryViewHolder) holder).statusView.setImageResource(R.drawable.pkzj_sl);
                        break;
                    default:
                        ((HistoryViewHolder) holder).statusView.setImageResource(R.drawable.pkzj_pj);
                        break;
                }
                ((HistoryViewHolder) holder).userPicView.setTag(bean);
                ((HistoryViewHolder) holder).againButton.setTag(bean);
                ((HistoryViewHolder) holder).againButton.setVisibility(bean.can_send == 1 ? View.VISIBLE : View.GONE);
                if (bean.sent == 0) {
                    ((HistoryViewHolder) holder).againButton.setText(R.string.again);
                    ((HistoryViewHolder) holder).againButton.setEnabled(true);
                } else {
                    ((HistoryViewHolder) holder).againButton.setText(R.string.invited);
                    ((HistoryViewHolder) holder).againButton.setEnabled(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the first page arrives; after that, the header plus one row per history
            // entry.
            return pkHistory == null ? 0 : historyDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 0;
        }
    }

    /**
     * Holds the row views for one history entry; the adapter sets the click listeners on the
     * picture and again button.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView statusView;
        SimpleDraweeView userPicView;
        TextView nicknameView;
        TextView againButton;

        HistoryViewHolder(View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.status);
            userPicView = itemView.findViewById(R.id.userPic);
            nicknameView = itemView.findViewById(R.id.nickname);
            againButton = itemView.findViewById(R.id.againButton);
        }
    }

    /**
     * Holds the three statistic rings of the header row and spaces them evenly across the screen
     * width when it is created.
     */
    private class StatisticalViewHolder extends RecyclerView.ViewHolder {

        AnnularStatisticsLayout pkCountStatisticsLayout;
        TextView pkCountView;
        AnnularStatisticsLayout winningStatisticsLayout;
        TextView winningView;
        AnnularStatisticsLayout profitStatisticsLayout;
        TextView profitView;
        View noHistoryHintView;

        StatisticalViewHolder(View itemView) {
            super(itemView);

            pkCountStatisticsLayout = itemView.findViewById(R.id.pkCountStatistics);
            winningStatisticsLayout = itemView.findViewById(R.id.winningStatistics);
            profitStatisticsLayout = itemView.findViewById(R.id.profitStatistics);

            // Splits the space left by three 68dp rings into four equal gaps. On a 1080-pixel
            // screen where 68dp is 204 pixels, each gap is (1080 - 612) / 4 = 117.
            int margin = (ScreenUtil.screenWidth - ScreenUtil.dip2px(68) * 3) / 4;

            ((ConstraintLayout.LayoutParams) pkCountStatisticsLayout.getLayoutParams()).leftMargin = margin;
            ((ConstraintLayout.LayoutParams) winningStatisticsLayout.getLayoutParams()).leftMargin = margin;
            ((ConstraintLayout.LayoutParams) profitStatisticsLayout.getLayoutParams()).leftMargin = margin;

            float strokeWidth = ScreenUtil.dip2px(6);
            pkCountStatisticsLayout.setStrokeWidth(strokeWidth);
            winningStatisticsLayout.setStrokeWidth(strokeWidth);
            profitStatisticsLayout.setStrokeWidth(strokeWidth);

            pkCountView = itemView.findViewById(R.id.pkCount);
            winningView = itemView.findViewById(R.id.winning);
            profitView = itemView.findViewById(R.id.profit);

            noHistoryHintView = itemView.findViewById(R.id.noHistoryHintView);
        }
    }

    /**
     * Shared by every friend row: the row's bean in the tag supplies the id for a friend
     * application, which invitationPk ignores unless no application is pending.
     */
    private View.OnClickListener invitationButtonOnClicklistener = v -> {
        FriendList.DataBean dataBean = (FriendList.DataBean) v.getTag();
        invitationPk(dataBean.id, Status.STATUS_FRIEND_MATCHING);
    };

    /**
     * The fields below are declared after the methods but are set in the constructor, before
     * RecyclerView can ask for any view holder.
     */
    private class FriendListAdapter extends RecyclerView.Adapter<FriendListViewHolder> {

        @NonNull
        @Override
        public FriendListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            FriendListViewHolder holder = new FriendListViewHolder(inflater.inflate(R.layout.pk_dialog_friend_list_item, parent, false));
            holder.headPicView.setOnClickListener(onClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FriendListViewHolder holder, int position) {

            FriendList.DataBean dataBean = friendListDatas.get(position);
            holder.invitationButton.setTag(dataBean);

            holder.headPicView.setImageURI(OtherUtils.getFileUrl(dataBean.avatar));
            holder.nicknameView.setText(dataBean.nickname);
            holder.signView.setText(dataBean.sign);
            // A gender of 1 gets the boy badge; every other value gets the girl badge.
            if (dataBean.gender == 1) {
                holder.genderAndAgeView.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                holder.genderAndAgeView.setCompoundDrawables(genderBoyDrawable, null, null, null);
            } else {
                holder.genderAndAgeView.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                holder.genderAndAgeView.setCompoundDrawables(genderGrilDrawable, null, null, null);
            }
            holder.levelView.setLiveLevel(dataBean.live_level);
            // An unsent row shows the invite style. A sent row shows the invited style but stays
            // clickable; invitationPk then decides whether anything is sent.
            if (dataBean.sent == 0) {
                holder.invitationButton.setBackgroundResource(R.drawable.random_matching_button_selector);
                holder.invitationButton.setTextColor(0xffffffff);
                holder.invitationButton.setText(R.string.invitation_pk);
            } else {
                holder.invitationButton.setBackgroundResource(R.drawable.pk_dialog_friend_listt_invited_button_selector);
                holder.invitationButton.setTextColor(0xffff4d81);
                holder.invitationButton.setText(R.string.invited);
            }
            holder.genderAndAgeView.setText(dataBean.age);

            holder.headPicView.setTag(dataBean);
        }

        @Override
        public int getItemCount() {
            return friendListDatas.size();
        }

        private LayoutInflater inflater;
        private View.OnClickListener onClickListener = v -> {
            FriendList.DataBean bean = (FriendList.DataBean) v.getTag();
            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper()
                    .showUserInfoPopWindow(bean.id, bean.nickname, bean.avatar, v);
        };
        private Drawable genderBoyDrawable, genderGrilDrawable;

        FriendListAdapter() {
            super();
            inflater = LayoutInflater.from(getContext());
            // setCompoundDrawables draws a drawable at its existing bounds, so the bounds are set
            // here to the drawable's minimum size or the icons would not appear.
            genderGrilDrawable = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_wumon);
            genderGrilDrawable.setBounds(0, 0, genderGrilDrawable.getMinimumWidth(), genderGrilDrawable.getMinimumHeight());
            genderBoyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.dynamic_man);
            genderBoyDrawable.setBounds(0, 0, genderBoyDrawable.getMinimumWidth(), genderBoyDrawable.getMinimumHeight());
        }
    }

    private class FriendListViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headPicView;
        TextView nicknameView;
        TextView genderAndAgeView;
        LevelView levelView;
        TextView signView;
        TextView invitationButton;

        FriendListViewHolder(View itemView) {
            super(itemView);

            headPicView = itemView.findViewById(R.id.headPic);
            nicknameView = itemView.findViewById(R.id.nickname);
            genderAndAgeView = itemView.findViewById(R.id.genderAndAge);
            levelView = itemView.findViewById(R.id.level);
            signView = itemView.findViewById(R.id.sign);
            invitationButton = itemView.findViewById(R.id.invitationButton);
            // Every row's invite button shares the dialog-level listener.
            invitationButton.setOnClickListener(invitationButtonOnClicklistener);
        }
    }

    /**
     * Starts a curve animation from one third of the display width at the bottom edge to endView's
     * window position. rootView must already be set, because the animation view is added to it.
     */
    private void moveToPKPosition() {
        MoveToPositionAnimationView mMoveToPositionAnimationView = new MoveToPositionAnimationView(getContext());


        //填充外层布局达到某种动画效果
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int x = display.getWidth() / 3;
        int y = display.getHeight();
        mMoveToPositionAnimationView.setStartPosition(new Point(x, y));
        rootView.addView(mMoveToPositionAnimationView);

        int[] loc = new int[2];
        endView.getLocationInWindow(loc);
        mMoveToPositionAnimationView.setEndPosition(new Point(loc[0], loc[1]));
        mMoveToPositionAnimationView.startBeizerAnimation();
    }

    /**
     * Model for a history page reply; the counters and money string feed the header row and
     * history feeds the rows.
     */
    public static class PKHistory {

        private int count_total;
        private int count_win;
        /**
         * Kept as a string: its length picks the header font size, and format3Num formats it for
         * display.
         */
        private String money;
        private String status;
        private List<HistoryBean> history;

        public int getCount_total() {
            return count_total;
        }

        public void setCount_total(int count_total) {
            this.count_total = count_total;
        }

        public int getCount_win() {
            return count_win;
        }

        public void setCount_win(int count_win) {
            this.count_win = count_win;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<HistoryBean> getHistory() {
            return history;
        }

        public void setHistory(List<HistoryBean> history) {
            this.history = history;
        }

        /**
         * One past opponent. status chooses the result image, can_send controls the again button,
         * and sent marks an invitation already made.
         */
        public static class HistoryBean {

            /**
             * These fields are package-private and are read directly by the history adapter.
             */
            int status;
            String id;
            String nickname ;
            String avatar ;
            int can_send;
            int sent;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getCan_send() {
                return can_send;
            }

            public void setCan_send(int can_send) {
                this.can_send = can_send;
            }

            public int getSent() {
                return sent;
            }

            public void setSent(int sent) {
                this.sent = sent;
            }
        }
    }

    /**
     * Model for the inviteable-user reply; data replaces friendListDatas on each load.
     */
    public static class FriendList {
        private String status;

        private List<DataBean> data;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Its private fields are read directly by the dialog and the friend adapter, which Java
         * allows because all of them are nested in the same top-level class.
         */
        public static class DataBean {
            private String id;
            private String nickname;
            private String avatar;
            private String sign;
            private String age;
            private int live_level;
            private int sent;
            private int gender;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getSent() {
                return sent;
            }

            public void setSent(int sent) {
                this.sent = sent;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public int getLive_level() {
                return live_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }
        }
    }

    /**
     * Ranking card data parsed from the rank_pk_info string. Every field is a string: live_level
     * is parsed to an int when shown, button_click "1" enables the receive button, and click_link
     * is the base of the reward URL.
     */
    public static class RankPkInfo implements Serializable {
        private String uid;
        private String rank;
        private String avatar;
        private String nickname;
        private String wealth_level;
        private String live_level;
        private String vip_level;
        private String text;
        private String button_text;
        private String button_click;
        private String click_link;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(String wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getLive_level() {
            return live_level;
        }

        public void setLive_level(String live_level) {
            this.live_level = live_level;
        }

        public String getVip_level() {
            return vip_level;
        }

        public void setVip_level(String vip_level) {
            this.vip_level = vip_level;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }

        public String getClick_link() {
            return click_link;
        }

        public void setClick_link(String click_link) {
            this.click_link = click_link;
        }
    }

    /**
     * Receives the new mode and a timeout. The timeout is 0 after a cancel or a drop-back to
     * normal, and after a random or advanced apply unless the server reply includes one.
     */
    public interface OnResultListener {
        void onResult(Status status, int timeout);
    }

    /**
     * The listener is optional; every call site checks it for null before use.
     */
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
