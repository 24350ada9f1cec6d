/*
 * Runs the push side of a speed-dating room: it shows a live camera preview, lets the user start
 * and end a dating session, and publishes or stops the stream through SpeedDatingPushHelper.
 * Session state lives in the shared MyApplication.SpeedDatingState and MyApplication.mStartDating.
 * startDating, startDatingSuccess and endDating move that state between 2 and 3 and start or stop
 * the push, the heartbeat and the stats polling. A Handler loop refreshes site-wide stats every 3
 * seconds while the idle view is shown, and a Runnable sends a heartbeat every 3 seconds during a
 * session. Room messages arrive through the Observer callback from SpeedDatingMsgHelper and are
 * dispatched by their "type" field. The host is expected to be SpeedDatingActivity for sharing,
 * floating, private letters and closing.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPushHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.adapter.DatingHomeUserListAdapter;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.modules.speeddating.model.SysDatingStat;
import com.pelvonor.chat.modules.speeddating.widgets.SpeedDatingShareDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import ezy.assist.compat.SettingsCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment for the push screen; the same instance handles button clicks and acts as the Observer
 * for room messages.
 */
public class SpeedDatingPushFragment extends BaseFragment implements View.OnClickListener, Observer {
    /**
     * Message type, compared case-insensitively in handleCustomMsg, that makes the fragment close
     * itself and its activity.
     */
    private static final String SPEED_DATING_PUSH_CLOSE = "speed_dating_push_close";
    private static final String TAG = SpeedDatingPushFragment.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private View mRootView;
    /**
     * Launch source from the "from" argument; "floating" means the screen is being restored from
     * the floating window, and autoStartDating clears it once handled.
     */
    private String mFrom;

    private RecyclerView mRecyclerView;
    private DatingHomeUserListAdapter datingHomeUserListAdapter;

    private SpeedDatingPushHelper speedDatingPushHelper;
    private TextView mFirstTitle;
    private TextView mSecondTitle;
    private TextView mThirdTitle;
    private TextView mFirstCount;
    private TextView mSecondCount;
    private TextView mThirdCount;
    private TextView mFirstDatingTitle;
    private TextView mSecondDatingTitle;
    private TextView mThirdDatingTitle;
    private TextView mFirstDatingCount;
    private TextView mSecondDatingCount;
    private TextView mThirdDatingCount;

    private ConstraintLayout mDatingLayout;
    private ConstraintLayout mTopLayout;
    private BeautyDialogFragment beautyDialogFragment;
    /**
     * Launch action from the "action" argument; "end_dating" together with a floating launch ends
     * the running session on the first publish callback.
     */
    private String mActionInit;
    private TextView changeCoverHintView, tv_dating_rule, tv_today_money;
    private SimpleDraweeView cover;

    /**
     * Uses the static MyHandler so queued stat-refresh messages hold the fragment only weakly.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Message code for the self-rescheduling sys_dating_stat poll driven by MyHandler.
     */
    private static final int REFRESH_SYS_DATING_STAT = 102;

    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * Backing list handed to DatingHomeUserListAdapter; item clicks read the clicked entry from
     * this list by position.
     */
    private List<HomeUserListBean.DataBean> homeUserList = new ArrayList<>();
    private ImageView btn_beauty;
    private View btn_beauty_wait_call;
    private ImageView btn_dating;
    private View btn_wait_call;
    private View btn_siliao;
    private View btn_share;
    private View btn_fuchuang;

    private View coverAndRule;
    private TextView dating_ann;
    /**
     * Heartbeat period in seconds; it is multiplied by 1000 before postDelayed, giving 3000 ms.
     */
    private int HearBeatInterval = 3;
    private View looking_at_me;
    /**
     * Set by startDatingSuccess and cleared whenever the user ends dating; while true, onResume
     * and the publish callback start a new session again.
     */
    private boolean autoStartDating = false;
    /**
     * True between onStop and the next onResume, so onResume knows whether to call the helper's
     * onResume.
     */
    private boolean isStop = false;
    /**
     * When false, the next hideDatingView keeps the pending video matches; it starts false only
     * for floating launches and hideDatingView resets it to true after every use.
     */
    private boolean mNeedClearVideoMatch = true;

    /**
     * Framework callback that stores the context used for requests, toasts and screen metrics.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Stores the host activity; later code checks or casts it to SpeedDatingActivity or
     * AppCompatActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                mFrom = bundle.getString("from");
            }
            if (bundle.containsKey("action")) {
                mActionInit = bundle.getString("action");
            }
            // Restoring from the floating window must not wipe the video matches collected while
            // floating.
            mNeedClearVideoMatch = !"floating".equals(mFrom);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_push, container, false);
            speedDatingPushHelper = new SpeedDatingPushHelper(mActivity);
            // The helper calls back into autoStartDating; when it does so is decided by the
            // helper.
            speedDatingPushHelper.setPublishCallBack(() -> autoStartDating());
            initBeauty();
            initView();
            initData();
            // Registers for room messages; close and showFloatWindow are the places that
            // unregister.
            SpeedDatingMsgHelper.getInstance().addObserver(this);
            // Resets the shared session state to 0 so onResume runs the helper's initData.
            MyApplication.SpeedDatingState = 0;
            StartDating mStartDating = MyApplication.getInstance().mStartDating;
            // A stored session, for example one left running while floating, switches straight to
            // the dating layout.
            if (mStartDating != null) {
                initShowDatingView(mStartDating);
            }
        }
        // A View can have only one parent, so the cached root is detached from the previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Being shown in this fragment means the floating window is no longer the active display.
        MyApplication.getInstance().mIsSpeedDatingFloatWindow = false;
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.SpeedDatingState == 0) {
            speedDatingPushHelper.initData();
        } else {
            if (isStop) {
                speedDatingPushHelper.onResume();
            }
        }

        if (autoStartDating) {
            startDating();
        } else {
            if (MyApplication.SpeedDatingState != 3) {
                hideDatingView();
            }
        }
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        if (showFloating) {
            // Reset so that a later onStop goes through the normal path.
            showFloating = false;
            removeMsgSysDating();
            removeHeartBeat();
            return;
        }
        Activity speedDatingActivity = MyApplication.getInstance().getTopActivityStance();
        if (speedDatingActivity instanceof SpeedDatingActivity) {
            removeMsgSysDating();
            endDating();
            stopPush();
        }
    }

    /**
     * Cancels any pending stat refresh; it is called before each new one is scheduled so that only
     * one poll loop runs.
     */
    private void removeMsgSysDating() {
        mHandler.removeMessages(REFRESH_SYS_DATING_STAT);
    }

    private void initView() {
        // On KitKat and above, sets the top spacer to the status bar height so the content starts
        // below the status bar.
        Space spaceTop = mRootView.findViewById(R.id.topSpace);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) spaceTop.getLayoutParams();
            int status_bar_height = ScreenUtil.getStatusBarHeight(mContext);
            layoutParams.height = status_bar_height;
            spaceTop.setLayoutParams(layoutParams);
        }

        final ViewLive vl_speed_dating_push_view = mRootView.findViewById(R.id.vl_speed_dating_push_view);
        // Binds the live preview widget to the push helper before any publishing starts.
        speedDatingPushHelper.initView(vl_speed_dating_push_view);

        mTopLayout = mRootView.findViewById(R.id.top_laoyout);
        mDatingLayout = mRootView.findViewById(R.id.dating_layout);
        mFirstTitle = mRootView.findViewById(R.id.first_title);
        mSecondTitle = mRootView.findViewById(R.id.second_title);
        mThirdTitle = mRootView.findViewById(R.id.third_title);
        mFirstCount = mRootView.findViewById(R.id.first_count);
        mSecondCount = mRootView.findViewById(R.id.second_count);
        mThirdCount = mRootView.findViewById(R.id.third_count);
        mFirstDatingTitle = mRootView.findViewById(R.id.first_dating_title);
        mSecondDatingTitle = mRootView.findViewById(R.id.second_dating_title);
        mThirdDatingTitle = mRootView.findViewById(R.id.third_dating_title);
        mFirstDatingCount = mRootView.findViewById(R.id.first_dating_count);
        mSecondDatingCount = mRootView.findViewById(R.id.second_dating_count);
        mThirdDatingCount = mRootView.findViewById(R.id.third_dating_count);
        dating_ann = mRootView.findViewById(R.id.tv_dating_ann);
        tv_today_money = mRootView.findViewById(R.id.tv_today_money);
        coverAndRule = mRootView.findViewById(R.id.coverAndRule);
        cover = mRootView.findViewById(R.id.cover);
        cover.setOnClickListener(this);
        changeCoverHintView = mRootView.findViewById(R.id.changeCoverHint);
        tv_dating_rule = mRootView.findViewById(R.id.tv_dating_rule);
        // Lets long rule text scroll inside its own TextView.
        tv_dating_rule.setMovementMethod(ScrollingMovementMethod.getInstance());

        btn_beauty = mRootView.findViewById(R.id.btn_beauty);
        btn_dating = mRootView.findViewById(R.id.btn_dating);
        btn_wait_call = mRootView.findViewById(R.id.btn_wait_call);
        btn_beauty_wait_call = mRootView.findViewById(R.id.btn_beauty_wait_call);
        btn_siliao = mRootView.findViewById(R.id.btn_siliao);
        btn_share = mRootView.findViewById(R.id.share);
        btn_fuchuang = mRootView.findViewById(R.id.btn_fuchuang);
        btn_beauty.setOnClickListener(this);
        btn_dating.setOnClickListener(this);
        btn_beauty_wait_call.setOnClickListener(this);
        btn_siliao.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_fuchuang.setOnClickListener(this);

        // With the beauty library disabled, both buttons get their alternative icons; the clicks
        // still go to showBeautyPanel and startDating.
        if (!MyApplication.wtEnabled) {
            btn_beauty.setImageResource(R.drawable.mukeup_nodown);
            btn_dating.setImageResource(R.drawable.kaishixq_nodown);
        }

        mRootView.findViewById(R.id.close).setOnClickListener(this);

        homeUserList();
    }

    /**
     * Sets up the horizontal list of users in the session; clicking an item opens that user's
     * homepage.
     */
    private void homeUserList() {
        looking_at_me = mRootView.findViewById(R.id.looking_at_me);
        mRecyclerView = mRootView.findViewById(R.id.home_user_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        datingHomeUserListAdapter = new DatingHomeUserListAdapter(mContext, homeUserList);
        datingHomeUserListAdapter.setOnRecyclerViewListener(new DatingHomeUserListAdapter.OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(int position) {
                HomeUserListBean.DataBean dataBean = homeUserList.get(position);
                // The id string is parsed as an integer, so it must be numeric.
                goHomepage(Integer.valueOf(dataBean.getId()));
            }
        });
        mRecyclerView.setAdapter(datingHomeUserListAdapter);
    }

    private void goHomepage(int id) {
        Intent intent = new Intent(getContext(), HomepageActivity.class);
        intent.putExtra("uid", id);
        startActivity(intent);
    }

    private void initBeauty() {
        // The beauty dialog is built only when the beauty library is enabled; otherwise
        // beautyDialogFragment stays null.
        if (wtEnabled) {
            initWTBeauty();
        }
    }

    /**
     * Links the controller and the dialog both ways: the dialog sends its settings to the
     * controller, and the controller holds the dialog.
     */
    private void initWTBeauty() {
        WTBeautyController wtBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }
    public void showBeautyPanel() {
        if (MyApplication.wtEnabled) {
            // The isAdded check keeps the dialog from being shown twice; without an
            // AppCompatActivity host nothing is shown.
            if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
                if (mActivity instanceof AppCompatActivity) {
                    beautyDialogFragment.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "BeautyDialogFragment");
                }
            }
        } else {
            // Without the beauty library, the version helper is asked to deal with the missing
            // beauty feature.
            CheckUpdateVersionHelper.checkBeautyVersion(mActivity);
        }
    }

    private void initData() {
        // Fetches cover, today's earnings text and rules text in one call, with the field names
        // joined by '|'.
        String url = ApiUtils.getApiUserInfo("room_cover|today_money_text|dating_rule_text");

        JsonObjectRequest json = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(mContext, response)) {
                            String room_cover = response.optString("room_cover");
                            String today_money_text = response.optString("today_money_text");
                            String dating_rule_text = response.optString("dating_rule_text");
                            // A non-empty cover is loaded and cropped to fill; an empty one shows
                            // the camera placeholder, letterboxed, with the "add cover" hint.
                            if (room_cover != null && !room_cover.isEmpty()) {
                                cover.setImageURI(OtherUtils.getFileUrl(room_cover));
                                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                changeCoverHintView.setText(R.string.change_cover);
                            } else {
                                cover.setImageResource(R.drawable.zhibojian_kaishi_xiangji);
                                cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                changeCoverHintView.setText(R.string.add_cover);
                            }
                            // Empty texts keep what the layout already shows; non-empty ones are
                            // server HTML rendered in compact mode.
                            if (!TextUtils.isEmpty(today_money_text)) {
                                tv_today_money.setText(HtmlCompat.fromHtml(today_money_text, HtmlCompat.FROM_HTML_MODE_COMPACT));
                            }
                            if (!TextUtils.isEmpty(dating_rule_text)) {
                                tv_dating_rule.setText(HtmlCompat.fromHtml(dating_rule_text, HtmlCompat.FROM_HTML_MODE_COMPACT));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(mContext, error));
        // 5000 ms timeout, 0 retries and backoff multiplier 1.0; the other GET requests in this
        // file use the same policy.
        json.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(json);
    }

    @Override
    public void onClick(View view) {
        // The visibility of the user list tells which layout is showing: visible means the dating
        // layout, in which close opens a menu and btn_dating ends the session.
        switch (view.getId()) {
            case R.id.btn_beauty:
            case R.id.btn_beauty_wait_call:
                showBeautyPanel();
                break;
            case R.id.close:
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    showCloseMenu();
                } else {
                    backPressed();
                }
                break;
            case R.id.share:
                Activity activity = mActivity;
                if (activity instanceof SpeedDatingActivity) {
                    SpeedDatingShareDialog datingShareDialog = new SpeedDatingShareDialog(activity);
                    datingShareDialog.setUid(PreferenceManager.getInstance().getUserId());
                    datingShareDialog.show();
                }
                break;
            case R.id.btn_dating:
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    hideDatingView();
                    autoStartDating = false;
                    endDating();
                } else {
                    startDating();
                }
                break;
            case R.id.btn_fuchuang:
                showFloatWindow();
                break;
            case R.id.btn_siliao:
                clickPrivateLetter();
                break;
            case R.id.cover:
                // Opens the crop picker; the result is handled by onImageCropCompleteListener,
                // which uploads it as the room cover.
                AndroidImagePicker.getInstance().pickAndCrop(mActivity, false, 1024, onImageCropCompleteListener, true);
                break;
            default:
                break;
        }
    }

    /**
     * The menu offers minimizing to the floating window or ending the session; ending returns to
     * the idle view without leaving the screen.
     */
    private void showCloseMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.addMenu(R.color.white, getResources().getString(R.string.room_speek_dialog_setting_minimize), v -> showFloatWindow());
        popMenuView.addMenu(R.color.white, getResources().getString(R.string.exit_speed), v -> {
            hideDatingView();
            autoStartDating = false;
            endDating();
        });
        popMenuView.setBgColor(R.color.voice_room_widget_background_color);
        popMenuView.setLineColor(R.color.gray_3);
        popMenuView.show(getContext());
    }

    /**
     * Set just before the activity finishes into the floating window; onStop reads it to keep the
     * push alive.
     */
    private boolean showFloating;

    private void showFloatWindow() {
        // Does nothing while a video-match dialog is showing.
        if (RobToChatDialogHelper.getInstance().isVideoMatchShowing()) {
            return;
        }
        if (mActivity instanceof SpeedDatingActivity) {
            // With overlay permission, the order matters: the flags are set first, then the
            // floating service gets the room id, the observer is removed and the activity
            // finishes, which sends onStop down the floating path.
            if (SettingsCompat.canDrawOverlays(getContext())) {
                showFloating = true;
                MyApplication.getInstance().mIsSpeedDatingFloatWindow = true;
                Intent intent = new Intent(getContext(), DatingFloatingService.class);
                intent.putExtra("created_in_id", speedDatingPushHelper.getRoomId());
                getActivity().startService(intent);
                SpeedDatingMsgHelper.getInstance().deleteObserver(this);
                getActivity().finish();
            } else {
                // Without overlay permission, a confirm dialog offers to open this package's
                // overlay-permission settings screen.
                PopConfirmView.getInstance().setTitle("提示")
                        .setText("需要开启浮窗权限，是否开启？")
                        .setYesText("去开启")
                        .setYesClickListener(v -> {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            startActivity(intent);
                        })
                        .setNoText("取消")
                        .show(getActivity());
            }
        }
    }

    /**
     * Passes the current user's id, nickname and avatar to the private letter fragment, if the
     * activity has one, and always toggles the message panel.
     */
    private void clickPrivateLetter() {
        if (mActivity instanceof SpeedDatingActivity) {
            SpeedDatingPushPrivateLetterFragment mPrivateLetterFragment = ((SpeedDatingActivity) mActivity).getPrivateLetterFragment();
            if (mPrivateLetterFragment != null) {
                mPrivateLetterFragment.setData(String.valueOf(PreferenceManager.getInstance().getUserId()), PreferenceManager.getInstance().getUserNickName(), PreferenceManager.getInstance().getUserAvatar());
            }
            ((SpeedDatingActivity) mActivity).toggleRoomMessageView();
        }
    }

    /**
     * Switches to the in-session layout: stats header, user list, announcement and the in-call
     * buttons. It also cancels the stat poll, which the idle header needs only.
     */
    private void showDatingView() {
        mTopLayout.setVisibility(View.GONE);
        mDatingLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        looking_at_me.setVisibility(View.VISIBLE);
        dating_ann.setVisibility(View.VISIBLE);

        tv_today_money.setVisibility(View.GONE);
        coverAndRule.setVisibility(View.GONE);
        btn_beauty.setVisibility(View.GONE);
        btn_dating.setVisibility(View.GONE);
        btn_wait_call.setVisibility(View.VISIBLE);
        btn_beauty_wait_call.setVisibility(View.VISIBLE);

        btn_siliao.setVisibility(View.VISIBLE);
        btn_share.setVisibility(View.VISIBLE);
        btn_fuchuang.setVisibility(View.VISIBLE);
        removeMsgSysDating();
    }

    /**
     * Switches back to the idle layout and starts the stat poll at once with an immediate message;
     * cancelling first keeps it to a single loop.
     */
    private void hideDatingView() {
        mRecyclerView.setVisibility(View.INVISIBLE);
        looking_at_me.setVisibility(View.INVISIBLE);
        dating_ann.setVisibility(View.INVISIBLE);

        tv_today_money.setVisibility(View.VISIBLE);
        coverAndRule.setVisibility(View.VISIBLE);
        btn_beauty.setVisibility(View.VISIBLE);
        btn_dating.setVisibility(View.VISIBLE);
        btn_wait_call.setVisibility(View.GONE);
        btn_beauty_wait_call.setVisibility(View.GONE);
        btn_siliao.setVisibility(View.GONE);
        btn_share.setVisibility(View.GONE);
        btn_fuchuang.setVisibility(View.GONE);
        mTopLayout.setVisibility(View.VISIBLE);
        mDatingLayout.setVisibility(View.GONE);
        removeMsgSysDating();
        mHandler.sendEmptyMessage(REFRESH_SYS_DATING_STAT);
        // Clears video matches unless this hide follows a floating launch; the flag then goes back
        // to true so that later hides always clear.
        if (mNeedClearVideoMatch) {
            RobToChatDialogHelper.getInstance().clearVideoMatches();
        }
        mNeedClearVideoMatch = true;
    }

    /**
     * Publish callback. From the floating window with action "end_dating", it sets state 3 only so
     * that endDating's guard passes, ends the session, and clears mFrom and mActionInit so the
     * next callback takes the normal path. From the floating window with a stored session, it
     * reuses that session without a new request. Otherwise it starts a session only when
     * autoStartDating is already set.
     */
    private void autoStartDating() {
        if ("floating".equals(mFrom)) {
            if ("end_dating".equals(mActionInit)) {
                MyApplication.SpeedDatingState = 3;
                mActionInit = "";
                endDating();
                mFrom = "";
                return;
            } else {
                StartDating mStartDating = MyApplication.getInstance().mStartDating;
                if (mStartDating != null) {
                    startDatingSuccess(mStartDating);
                    return;
                } else {
                    mFrom = "";
                }
            }
        }
        if (autoStartDating) {
            startDating();
        }
    }

    /**
     * Requests a new session only when SpeedDatingState is 2; endDating in this class sets that
     * value. Any other state makes this a no-op.
     */
    private void startDating() {
        if (MyApplication.SpeedDatingState == 2) {
            String url = ApiUtils.getApiRoomStartDating();
            JsonObjectRequest json = new JsonObjectRequest(url, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        StartDating bean = JSON.parseObject(response.toString(), StartDating.class);
                        // Stored application-wide so that onCreateView and a floating-window
                        // return can rebuild the session without asking again.
                        MyApplication.getInstance().mStartDating = bean;
                        startDatingSuccess(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> MySingleton.showVolleyError(mContext, error));
            json.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(json);
        }
    }

    /**
     * The order shown: fill the stats and announcement, give the helper the server topic, show the
     * dating layout (which stops the stat poll), start the heartbeat, then publish. The mic flag
     * is true only for the string "1".
     */
    private void startDatingSuccess(StartDating bean) {
        onStartDatingBean(bean);
        speedDatingPushHelper.setDating_server_topic(bean.getDating_server_topic());
        showDatingView();
        initHeartBeat();
        boolean mic = "1".equals(bean.getMic());
        startPush(bean.getStream_id(), mic);
        // Marks the session as wanted and sets state 3; endDating and backPressed check for state
        // 3.
        autoStartDating = true;
        MyApplication.SpeedDatingState = 3;
    }

    private void initShowDatingView(StartDating bean) {
        showDatingView();
    }

    /**
     * Acts only in state 3. It clears the stored session, stops the heartbeat and the push, and
     * moves to state 2 before sending the end request, so a repeated call does nothing; the
     * response is checked only for an error code.
     */
    public void endDating() {
        if (MyApplication.SpeedDatingState == 3) {
            MyApplication.getInstance().mStartDating = null;
            removeHeartBeat();
            stopPush();
            MyApplication.SpeedDatingState = 2;
            String url = ApiUtils.getApiRoomEndDating();
            JsonObjectRequest json = new JsonObjectRequest(url, null, response -> {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> MySingleton.showVolleyError(mContext, error));
            json.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(json);
        }
    }

    private void sendEndDating() {
        String url = ApiUtils.getApiRoomEndDating();
        JsonObjectRequest json = new JsonObjectRequest(url, null,
                response -> {

                }, error -> MySingleton.showVolleyError(mContext, error));
        json.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(json);
    }

    /**
     * Shows the announcement, and when the user-list data is present fills the three session
     * counters with units (for example beans 120 gives "120红豆") and empties the user list until
     * the next match-list message.
     */
    private void onStartDatingBean(StartDating bean) {
        if (bean == null) {
            return;
        }
        dating_ann.setText(bean.getDating_ann());
        HomeUserListBean info = bean.getHome_user_list();
        if (info == null) {
            return;
        }
        mFirstDatingTitle.setText(getString(R.string.today_money));
        mSecondDatingTitle.setText(getString(R.string.today_view_count));
        mThirdDatingTitle.setText(getString(R.string.today_chat_count));
        mFirstDatingCount.setText(info.getToday_beans() + "红豆");
        mSecondDatingCount.setText(info.getToday_view_count() + "人");
        mThirdDatingCount.setText(info.getToday_chat_count() + "人");
        datingHomeUserListAdapter.clear();
    }

    /**
     * Subscribes, starts publishing with the given stream id and mic flag, then starts the TRTC
     * publish with the same stream id.
     */
    private void startPush(String streamId, boolean isSubScribeMuxStream) {
        speedDatingPushHelper.subscribe();
        speedDatingPushHelper.startPublishing(streamId, isSubScribeMuxStream);
        speedDatingPushHelper.trtcStartPublish(streamId);
    }

    /**
     * Stops in the same order as startPush: unsubscribe, then stop publishing, then stop the TRTC
     * publish.
     */
    private void stopPush() {
        speedDatingPushHelper.unSubscribe();
        speedDatingPushHelper.stopPublishing();
        speedDatingPushHelper.trtcStopPublish();
    }

    /**
     * Stops the application-level heartbeat, if it is running, and schedules this fragment's
     * heartbeat after 3000 ms.
     */
    private void initHeartBeat() {
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    /**
     * Restarts the application-level heartbeat when it is not running, then cancels this
     * fragment's heartbeat; removing the callbacks when nothing is queued has no effect.
     */
    private void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    /**
     * Repeats every 3000 ms by reposting itself. For gender value 2 with state 0 it stops instead
     * of reposting; each tick also stops an application heartbeat started in the meantime.
     */
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                if (MyApplication.SpeedDatingState == 0) {
                    removeHeartBeat();
                    return;
                }
            }
            heartBeat(speedDatingPushHelper.getRoomId());
            if (MyApplication.hasHeartBeat) {
                MyApplication.getInstance().removeHeartBeat();
            }
            mHandler.postDelayed(this, HearBeatInterval * 1000);
        }
    };

    /**
     * Once the fragment is detached, stops the heartbeat instead of sending a request.
     */
    private void heartBeat(String roomId) {
        if (isDetached()) {
            removeHeartBeat();
            return;
        }
        // Example: room id 88 with one detected face gives
        // "heart_beat&created_in=room&created_in_action=dating&created_in_id=88&face=1" as the
        // field string passed to getApiUserInfo.
        String params = "&created_in=room&created_in_action=dating&created_in_id=" + roomId
                + "&face=" + WTCameraController.getInstance().getFaceCount();

        String requestUrl = ApiUtils.getApiUserInfo("heart_beat" + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(mContext, response)) {
                            Log.i(TAG, "heartBeat: " + response.toString());
                            if (response.has("action") && "room/join-dating".equals(response.getString("action"))) {
                                PreferenceManager.getInstance().getUserGender();
                            }
                        } else {
                            // An error code of "chat_stop" ends the session for gender value 2
                            // only; a missing err_code throws, and the catch below logs it.
                            if (response.getString("err_code").equalsIgnoreCase("chat_stop")) {
                                if (PreferenceManager.getInstance().getUserGender() == 2) {
                                    hideDatingView();
                                    autoStartDating = false;
                                    endDating();
                                    removeHeartBeat();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * One step of the stat poll: fetches sys_dating_stat and hands the parsed result to
     * onSysDatingStat, which schedules the next step.
     */
    private void sysDatingStat() {
        String requestUrl = ApiUtils.getApiUserInfo("sys_dating_stat");
        JsonObjectRequest json = new JsonObjectRequest(requestUrl, null, response -> {
            try {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    SysDatingStat mDatingStat = JSON.parseObject(response.toString(), SysDatingStat.class);
                    onSysDatingStat(mDatingStat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(mContext, error));
        json.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(json);
    }

    /**
     * Fills the idle header counters, for example user_online_count 35 gives "35人". It reschedules
     * itself after 3000 ms only while the user list is hidden; a null bean or stats object ends
     * the loop.
     */
    private void onSysDatingStat(SysDatingStat mDatingStat) {
        if (mDatingStat != null) {
            if (mDatingStat.getSys_dating_stat() == null) {
                return;
            }
            final SysDatingStat.SysDatingStatBean bean = mDatingStat.getSys_dating_stat();
            mFirstTitle.setText(getString(R.string.online_user_title));
            mSecondTitle.setText(getString(R.string.success_title));
            mThirdTitle.setText(getString(R.string.online_title));
            mFirstCount.setText(bean.getUser_online_count() + "人");
            mSecondCount.setText(bean.getToday_success_count() + "次");
            mThirdCount.setText(bean.getGirl_online_count() + "人");

            removeMsgSysDating();
            if (mRecyclerView.getVisibility() != View.VISIBLE) {
                mHandler.sendEmptyMessageDelayed(REFRESH_SYS_DATING_STAT, 3000);
            }
        }
    }

    /**
     * Static so the queue holds no strong reference to the fragment; once the fragment has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SpeedDatingPushFragment> mSpeedDatingPushFragment;

        MyHandler(SpeedDatingPushFragment fragment) {
            mSpeedDatingPushFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeedDatingPushFragment fragment = mSpeedDatingPushFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case REFRESH_SYS_DATING_STAT:
                    // A detached fragment stops both loops instead of polling.
                    if (fragment.isDetached()) {
                        fragment.removeMsgSysDating();
                        fragment.removeHeartBeat();
                    } else {
                        fragment.sysDatingStat();
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the cropped bitmap under a loading dialog, then saves the first uploaded file name
     * as the user's room_cover. The dialog is hidden on each branch that ends the flow.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(mActivity);

            UploadFileTask2 mUploadTask = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(mUploadTask, new IUploadCallback() {
                @Override
                public void onSuccess(int task_id, ArrayList<UploadFile> mUploadFileList) {
                    // Continues only if the first uploaded file exists and has a non-empty name;
                    // anything else counts as a failed upload.
                    if (mUploadFileList != null && !mUploadFileList.isEmpty() && mUploadFileList.get(0) != null && (mUploadFileList.get(0).getFile_name() != null && !mUploadFileList.get(0).getFile_name().isEmpty())) {
                        final UploadFile uploadFile = mUploadFileList.get(0);
                        Map<String, String> postParam = new HashMap<String, String>();
                        postParam.put("key", "room_cover");
                        postParam.put("value", uploadFile.getFile_name());
                        String url = ApiUtils.getApiUserSet();
                        NormalPostRequest mNormalPostRequest = new NormalPostRequest(url, response -> {
                            try {
                                PopLoading.getInstance().hide(mActivity);
                                // On "ok", updates the cached user and the cover view; on other
                                // statuses, shows err_msg except for the "uid_or_token_err" code.
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    ToastUtils.getInstance().showToast(mActivity, "设置封面成功！");
                                    UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                    cover.setImageURI(OtherUtils.getFileUrl(uploadFile.getFile_name()));
                                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    changeCoverHintView.setText(R.string.change_cover);
                                } else {
                                    String err_code = response.getString("err_code");
                                    String err_msg = response.getString("err_msg");
                                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                                        ToastUtils.getInstance().showToast(mActivity, err_msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, error -> {
                            PopLoading.getInstance().hide(mActivity);
                            MySingleton.showVolleyError(mActivity, error);
                        }, postParam);
                        // The cover save allows 3 retries, unlike the GET requests here, which use
                        // 0.
                        mNormalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(mNormalPostRequest);
                    } else {
                        PopLoading.getInstance().hide(mActivity);
                        ToastUtils.getInstance().showToast(mActivity, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int task_id, int code, int progress) {
                    PopLoading.getInstance().hide(mActivity);
                    // The toast is posted to the main looper so that it runs on the UI thread
                    // whichever thread reports the failure.
                    new Handler(Looper.getMainLooper()).post(() -> ToastUtils.getInstance().showToast(mActivity, "图片上传失败，请重新尝试"));
                }
            });
        }
    };

    /**
     * In state 3 it asks first: the yes button does nothing and keeps the session, the no button
     * ends it and closes. In any other state it closes at once.
     */
    public void backPressed() {

        if (MyApplication.SpeedDatingState == 3) {
            PopConfirmView.getInstance()
                    .setTitle("你当前正在" + "速配" + "状态")
                    .setText("离开将会结束" + "速配")
                    .setNoText("结束并返回")
                    .setYesText("继续" + "速配")
                    .setYesClickListener(v -> {

                    })
                    .setOnNoClickListener(v -> {
                        endDating();
                        close();
                    })
                    .show(mActivity);
        } else {
            close();
        }
    }

    /**
     * Stops observing messages, logs out of the room, resets the state to 0 and closes the
     * activity; it assumes the host is SpeedDatingActivity.
     */
    private void close() {
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        speedDatingPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = 0;
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            String data = (String) arg;
            Log.w(TAG, "update: " + data);
            handleCustomMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the message as a JSON object and dispatches on a String "type", compared
     * case-insensitively. Non-string types are ignored, unknown string types are only logged, and
     * parse errors are caught.
     */
    private void handleCustomMsg(String data) {
        try {
            JSONObject json = (JSONObject) new JSONTokener(data).nextValue();
            if (json.get("type") == null) {
                return;
            }
            if (json.get("type") instanceof String) {
                String type = json.getString("type");
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    int id = json.getInt("id");
                    handleEndDating(id);
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                    handleRoomUserList(data);
                } else if (type.equalsIgnoreCase(SPEED_DATING_PUSH_CLOSE)) {
                    handleSpeedDatingPushClose();
                } else if (type.equalsIgnoreCase(MsgTypeEnum.MATCH_ROOM_USER_LIST.getKey())) {
                    handleRefreshMatchUserList(data);
                } else {
                    handleRoomCustomMsg(type, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSpeedDatingPushClose() {
        close();
    }

    private void handleEndDating(int id) {
        Log.i(TAG, "handleEndDating: " + id);
    }

    /**
     * A room user-list message refreshes only the three session counters, not the user list.
     */
    private void handleRoomUserList(String data) {
        Log.i(TAG, "handleRoomUserList data: " + data);
        HomeUserListBean bean = JSON.parseObject(data, HomeUserListBean.class);
        if (bean != null) {
            onRefreshUserListBean(bean);
        }
    }

    private void handleRoomCustomMsg(String type, JSONObject json) {
        Log.i(TAG, "handleRoomCustomMsg: " + type + " json: " + json);
    }

    /**
     * Same counter formatting as onStartDatingBean, but the user list is left untouched.
     */
    private void onRefreshUserListBean(HomeUserListBean bean) {
        if (bean == null) {
            return;
        }
        mFirstDatingTitle.setText(getString(R.string.today_money));
        mSecondDatingTitle.setText(getString(R.string.today_view_count));
        mThirdDatingTitle.setText(getString(R.string.today_chat_count));
        mFirstDatingCount.setText(bean.getToday_beans() + "红豆");
        mSecondDatingCount.setText(bean.getToday_view_count() + "人");
        mThirdDatingCount.setText(bean.getToday_chat_count() + "人");
    }

    /**
     * Replaces the whole adapter contents with the message's data list; a null list leaves the
     * adapter as it is.
     */
    private void handleRefreshMatchUserList(String data) {
        HomeUserListBean bean = JSON.parseObject(data, HomeUserListBean.class);
        if (bean == null) {
            return;
        }

        if (bean.getData() != null) {
            List<HomeUserListBean.DataBean> dataList = bean.getData();
            // Only the first entry is checked: with own id 42 and ids ["42","17"], the adapter
            // receives ["17"].
            if (dataList.size() > 0 && dataList.get(0).getId().equalsIgnoreCase("" + (PreferenceManager.getInstance().getUserId()))) {
                dataList.remove(0);//对于自己在速配房的时候，最新进来的第一个是自己，要去掉
            }
            datingHomeUserListAdapter.clear();
            datingHomeUserListAdapter.addAll(dataList);
        }
    }
}
