/*
 * Drives the on-screen widgets of a live or voice room. It looks the views up once a root view is
 * set, wires their click handlers and registers the award views with RoomGiftsManager. Other room
 * code then calls in to show horn and scroll banners, danmaku, heart bursts, network delay,
 * loading, offline and leave states, favourite requests and clean-mode slides. Heart bursts run as
 * queued tasks on one background executor that sleeps between hearts and posts messages to a
 * handler, which adds each heart. Room data is read through RoomController's RoomManager on each
 * call, and onDestroy drops the handler's pending work.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fy.tablayout.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.HeartLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.FinishFragment;
import com.pelvonor.chat.modules.chatroom.helper.DanmuControl;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.Danmu;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.ChosenListPopupWindow;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallBoomAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView1;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView2;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.LoadingLayout;
import com.pelvonor.chat.modules.room.widgets.RoomAnchorInviteUserWheatView;
import com.pelvonor.chat.modules.room.widgets.RoomPerformanceVerticalScrollTextView;
import com.pelvonor.chat.modules.room.widgets.RoomUserWheatView;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Keeps references to the room's overlay views. Most getters simply return them, but the user list
 * and danmaku control are built lazily on first request.
 */
public class WidgetsHelper extends AWidgetsHelper {


	public static final String TAG = WidgetsHelper.class.getSimpleName();

	//LoadingLayout（有封面和加载进度的layout）
	private LoadingLayout loadingLayout;
	private DragonBallBoomAnimationView dragonBallBoomAnimationView;
	private View iv_fav;
	private View iv_fans;
	//我要上麦
	private ImageView iv_up_mic;
	private View iv_wait_up_mic_icon;
	private View container;
	private View up_mic;
	private TextView mTvNetWorkDelay;
	private ImageView mIvNetWorkDelay;
	private View mChangeRoom;
	private ConstraintLayout connectMicLayout;
	private SimpleDraweeView connectMicAvatar;
	private SimpleDraweeView sdv_wait_up_mic_avatar;
	/**
	 * A single-thread executor, so the heart groups queued by refreshThumbUp run strictly one
	 * after another and their sleeps space the groups apart.
	 */
	private ExecutorService mExecutorService;
	//房间右侧麦位视图
	private View micList;
	//麦位用户列表
	private RoomMicList roomMicList;
	private FansGroupDialog fansGroupDialog;
	private View upMicFavFansLayout;
	//左上角用户列表
	private RoomUserList roomUserList;
	//底部弹幕
	private DanmuControl danmuControl;
	/**
	 * 点赞
	 */
	//点赞
	private HeartLayout heartLayout;


    /**
     * 礼物,提示
     */
	//飘屏
	private RoomLuxuryPaodaoView roomLuxuryPaodaoView;
	//麦位管理
	private RoomUserWheatView roomUserWheatView;
	private RoomAnchorInviteUserWheatView roomAnchorInviteUserWheatView;
	//礼物特效
	private View roomAwardLayout;
	//礼物特效
	private RoomCommonAwardView1 roomCommonAwardViewBig;
	//飞屏或者连送礼物
	private RoomCommonAwardView2 roomCommonAwardViewSmall1;
	private RoomCommonAwardView2 roomCommonAwardViewSmall2;


	private View leaveView;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this helper. Heart messages and the horn-hiding runnable are delivered there, not
	 * on the executor thread.
	 */
	private Handler handler = new MyHandler();
	/**
	 * Acts only on MESSAGE_WHAT_SHOW_HEART. It adjusts the heart area height before each heart so
	 * that hearts start above an open gift picker.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_WHAT_SHOW_HEART) {
                setHeartLayoutHeight();
				getHeartLayout().addFavor();
			}
		}
	}

	/**
	 * 隐藏小喇叭
	 */
	private Runnable hintHornRunnable = () -> {
        // Posted by showHorn to end the horn after its duration. showHorn removes it before
        // reposting, and showCleanMode also removes it.
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };

    /**
     * One group of up to three hearts, run on the executor thread. A heart is sent only while the
     * top activity is a BaseRoomActivity that is not stopped; otherwise that iteration is skipped
     * with no sleep. The bounds are exact: nextInt(150)+150 gives 150..299 ms between hearts, and
     * nextInt(250)+500 gives 500..749 ms after the group.
     */
    private Runnable runnable = () -> {
        for (int j = 0; j < 3; j++) {
            Activity act = MyApplication.getInstance().getTopActivityStance();
            if (act instanceof BaseRoomActivity && !((BaseRoomActivity) act).isStop()) {
                handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                // Sleeping here blocks only the executor thread. Later groups queued on the same
                // executor wait behind it.
                try {
                    //发送红心为3个一组，每组红心防止过于紧密，每组休眠150-300毫秒
                    Thread.sleep(new Random().nextInt(150) + 150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        //每一组红心播放完以后，休息500-750毫秒，防止下一次点赞无缝对接，点赞一口气上20个或者更多
        try {
            Thread.sleep(new Random().nextInt(250) + 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    };


	/**
	 * The only message code MyHandler reacts to.
	 */
	private static final int MESSAGE_WHAT_SHOW_HEART = 1005;

	/**
	 * 选座线
	 * chosenLayout 主入口
	 * sdv_chosen_bg 背景
	 * chosenArrowView 箭头
	 * chosenCountView 选座线次数
	 * chosenListPopupWindow 座次线列表弹窗
	 */
	private View chosenLayout;
	private SimpleDraweeView sdv_chosen_bg;
	private View chosenArrowView;
	private TextView chosenCountHintView;

	/**
	 * Non-null only while a popup opened by chosenLayout is alive, because its dismiss listener
	 * sets the field back to null.
	 */
	private ChosenListPopupWindow chosenListPopupWindow;

	private View comeOnButton;
	private View performanceLayout;

	private FinishFragment finishFragment;

	private ImageView mPerformance;
	private RoomPerformanceVerticalScrollTextView mScrollPerformance;

    /**
     * Set only by loadingFinish and never cleared in this class. Once it is true, showLoadingCover
     * does nothing, so a later setRoomBackground does not put a cover over a playing stream.
     */
    public boolean loaded_video = false;

	/**
	 * Only stores the presenter and creates the executor. No view exists until setRootView runs
	 * initViews.
	 */
	public WidgetsHelper(ARoomPresenter aRoomPresenter) {
		this.aRoomPresenter = aRoomPresenter;
		this.mExecutorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * The base class binds the root view first, then initViews looks up the children. The role
	 * decides visibility: "anchor" shows the big view, plus the start-live layout in "live" rooms.
	 * "audience" shows the big view and hides the start-live layout. Any other role leaves both
	 * unchanged.
	 */
	@Override
	public void setRootView(View rootView) {
		super.setRootView(rootView);
        initViews();

        // The widgets helper is reached through the controller's base room presenter, not through
        // this instance.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
      BaseWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper();
      if("anchor".equals(roomManager.getRoomRole())){
            widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            //开播遮罩
            if("live".equals(roomManager.getRoomType())){
                widgetsHelper.getStartLiveLayout().setVisibility(View.VISIBLE);
            }
        }else if("audience".equals(roomManager.getRoomRole())){
            widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            widgetsHelper.getStartLiveLayout().setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews() {
        // Runs first so the base class's views are bound before this class adds its own.
        super.initViews();
        container = findViewById(R.id.container);
        mTvNetWorkDelay = (TextView) findViewById(com.quavovia.huadeng.R.id.tv_network_delay);
        mIvNetWorkDelay = (ImageView) findViewById(com.quavovia.huadeng.R.id.iv_network_delay);
        loadingLayout = new LoadingLayout(aRoomPresenter.getActivity(), findViewById(com.quavovia.huadeng.R.id.loading_layout));
        heartLayout = (HeartLayout) findViewById(com.quavovia.huadeng.R.id.heart_layout);
        ((ImageButton) findViewById(com.quavovia.huadeng.R.id.imageButton_close)).setOnClickListener(v -> {
            // Close is handled only for a LiveRoomPresenter; for other presenters the button does
            // nothing.
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                ((LiveRoomPresenter) aRoomPresenter).onClose();
            }
        });

        roomAwardLayout = findViewById(com.quavovia.huadeng.R.id.room_award_layout);
        roomCommonAwardViewBig = (RoomCommonAwardView1) findViewById(com.quavovia.huadeng.R.id.local_room_common_award_view);
        roomCommonAwardViewSmall1 = (RoomCommonAwardView2) findViewById(com.quavovia.huadeng.R.id.common_award_view);
        roomCommonAwardViewSmall2 = (RoomCommonAwardView2) findViewById(com.quavovia.huadeng.R.id.common_award_view2);
        // The big award view needs the presenter before it is handed to RoomGiftsManager.
        // initRoomGiftsManager registers the same three views again.
        roomCommonAwardViewBig.setARoomPresenter(aRoomPresenter);
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(roomCommonAwardViewBig);
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardViewSmall1, roomCommonAwardViewSmall2);

        roomLuxuryPaodaoView = (RoomLuxuryPaodaoView) findViewById(com.quavovia.huadeng.R.id.luxury_paodao);
        roomUserWheatView = (RoomUserWheatView) findViewById(com.quavovia.huadeng.R.id.room_user_wheat_view);
        roomAnchorInviteUserWheatView = (RoomAnchorInviteUserWheatView) findViewById(com.quavovia.huadeng.R.id.room_anchor_invite_user_wheat_view);
        // A tap on the luxury banner asks the banner itself to navigate, using the room activity.
        roomLuxuryPaodaoView.setOnClickListener(v -> {
            roomLuxuryPaodaoView.doJump(aRoomPresenter.getActivity());
        });

        micList = findViewById(com.quavovia.huadeng.R.id.mic_list);
        // Requires the presenter to be a LiveRoomPresenter; the cast throws ClassCastException for
        // any other presenter.
        roomMicList = new RoomMicList(((LiveRoomPresenter) aRoomPresenter), micList);

        leaveView = findViewById(com.quavovia.huadeng.R.id.leaveFlag);

        //chosenLayout
        chosenLayout = findViewById(com.quavovia.huadeng.R.id.chosenLayout);
        sdv_chosen_bg = (SimpleDraweeView) findViewById(com.quavovia.huadeng.R.id.sdv_chosen_bg);
        chosenArrowView = findViewById(com.quavovia.huadeng.R.id.chosenArrow);
        // Each tap cancels any running arrow animation, rotates the arrow to 270 degrees over 200
        // ms and creates a new popup. The dismiss listener rotates the arrow back to 90 degrees
        // and clears the field.
        chosenLayout.setOnClickListener(v -> {
            //动画
            chosenArrowView.animate().cancel();
            chosenArrowView.animate().rotation(270)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            //展开列表
            chosenListPopupWindow = new ChosenListPopupWindow(aRoomPresenter.getActivity());
            //关闭列表动画
            chosenListPopupWindow.setOnDismissListener(() -> {
                chosenArrowView.animate().cancel();
                chosenArrowView.animate().rotation(90)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                chosenListPopupWindow = null;
            });
            // The popup is filled from the base room helper's chosen list and current chosen
            // value, together with the room id. The last flag is true only when the chosen value
            // equals 3.
            chosenListPopupWindow.show(v, RoomController.getInstance().getBaseRoomHelper().getChosenList(),
                    RoomController.getInstance().getBaseRoomHelper().getChosen(),
                    RoomController.getInstance().getRoomManager().getRoomId(),
                    RoomController.getInstance().getBaseRoomHelper().getChosen() == 3);
        });
        SimpleDraweeView chosenAnimatorView = (SimpleDraweeView) findViewById(com.quavovia.huadeng.R.id.chosenAnimatorView);
        // Builds a "res" scheme URI whose path is the drawable's resource id so that Fresco loads
        // the bundled animation. Passing the old controller lets the view reuse it, and autoplay
        // starts the animation without a separate call.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res").path(String.valueOf(com.quavovia.huadeng.R.drawable.zb_1_1s_webp_maker)).build())
                .setAutoPlayAnimations(true)
                .setOldController(chosenAnimatorView.getController())
                .build();
        chosenAnimatorView.setController(draweeController);
        TextView chosenCountView = (TextView) findViewById(com.quavovia.huadeng.R.id.chosenCountView);
        chosenCountHintView = (TextView) findViewById(com.quavovia.huadeng.R.id.chosenCountHintView);
        // The typeface is read from assets through chosenCountView's context but applied only to
        // the hint view.
        chosenCountHintView.setTypeface(Typeface.createFromAsset(chosenCountView.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        dragonBallBoomAnimationView = (DragonBallBoomAnimationView) findViewById(com.quavovia.huadeng.R.id.dragonBallBoom);

        upMicFavFansLayout = findViewById(com.quavovia.huadeng.R.id.upMicFavFansLayout);
        up_mic = findViewById(com.quavovia.huadeng.R.id.up_mic);
        up_mic.setOnClickListener(v -> aRoomPresenter.onClickMic());

        iv_up_mic = (ImageView) findViewById(com.quavovia.huadeng.R.id.iv_up_mic);

        connectMicLayout = (ConstraintLayout) findViewById(com.quavovia.huadeng.R.id.connectMicLayout);
        connectMicAvatar = (SimpleDraweeView) findViewById(com.quavovia.huadeng.R.id.connectMicAvatar);
        sdv_wait_up_mic_avatar = (SimpleDraweeView) findViewById(com.quavovia.huadeng.R.id.sdv_wait_up_mic_avatar);
        // The waiting avatar is set once here from the stored user avatar; later avatar changes
        // are not picked up by this line.
        sdv_wait_up_mic_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

        iv_wait_up_mic_icon = findViewById(com.quavovia.huadeng.R.id.iv_wait_up_mic_icon);

        mChangeRoom = findViewById(com.quavovia.huadeng.R.id.iv_change_room);
        mChangeRoom.setOnClickListener(v -> {
            // Moving to the next room only works when the hosting activity is a BaseRoomActivity.
            if (aRoomPresenter.getActivity() instanceof BaseRoomActivity) {
                ((BaseRoomActivity) aRoomPresenter.getActivity()).initNextRoom();
            }
        });

        iv_fav = findViewById(com.quavovia.huadeng.R.id.iv_fav);
        iv_fav.setOnClickListener(v -> doFav());

        iv_fans = findViewById(com.quavovia.huadeng.R.id.iv_fans);
        iv_fans.setOnClickListener(v -> {
            // Created on the first tap and reused afterwards, so the dialog keeps its instance
            // across openings.
            if (fansGroupDialog == null) {
                fansGroupDialog = new FansGroupDialog(aRoomPresenter.getActivity());
            }
            fansGroupDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), aRoomPresenter.getActivity());

        });

        comeOnButton = findViewById(com.quavovia.huadeng.R.id.comeOnButton);
        performanceLayout = findViewById(com.quavovia.huadeng.R.id.performanceLayout);
        mPerformance = (ImageView) findViewById(com.quavovia.huadeng.R.id.setting_performance);
        mPerformance.setOnClickListener(v -> {
            // The performance setting is handled only for a LiveRoomPresenter.
            if (aRoomPresenter instanceof LiveRoomPresenter)
              ((LiveRoomPresenter) aRoomPresenter).clickPerformance();
        });
        mScrollPerformance = (RoomPerformanceVerticalScrollTextView) findViewById(com.quavovia.huadeng.R.id.setting_performance_scroll);


	}

	/**
	 * Registers the same award views as initViews through their getters. This lets the gifts
	 * manager be pointed back at this room's views after the base class initialises it.
	 */
	@Override
    public void initRoomGiftsManager() {
	    super.initRoomGiftsManager();
        RoomGiftsManager instance = RoomGiftsManager.getInstance();
        instance.setLocalRoomCommonAwardView(getRoomCommonAwardViewBig());
        instance.setRoomCommonAwardView(getRoomCommonAwardViewSmall1(), getRoomCommonAwardViewSmall2());
    }

	public ExecutorService getmExecutorService() {
		return mExecutorService;
	}

	public View getContainer() {
		return container;
	}

	public LoadingLayout getLoadingLayout() {
		return loadingLayout;
	}

	/**
	 * Looked up on first use, so the root view must already be set. The first call also binds the
	 * presenter, which must be a LiveRoomPresenter.
	 */
	public RoomUserList getRoomUserList() {
		if(roomUserList==null){
			roomUserList = (RoomUserList) findViewById(com.quavovia.huadeng.R.id.users_container);
			roomUserList.setLiveRoomPresenter(((LiveRoomPresenter)aRoomPresenter));
		}
		return roomUserList;
	}

	/**
	 * Skips the lookup when the list was never requested, so calling this does not create the
	 * list.
	 */
	public void clearRoomUserListData() {
		if (roomUserList != null) {
			roomUserList.clearData();
		}
	}

	public HeartLayout getHeartLayout() {
		return heartLayout;
	}


	/**
	 * Created on first use and bound to the sv_danmaku view. Later calls return the same instance.
	 */
	public DanmuControl getDanmuControl() {
		if(danmuControl==null){
			danmuControl = new DanmuControl(aRoomPresenter.getActivity());
			DanmakuView danmakuView = (DanmakuView) findViewById(com.quavovia.huadeng.R.id.sv_danmaku);
			danmuControl.setDanmakuView(danmakuView);
		}
		return danmuControl;

	}

	/**
	 * Does nothing when the danmaku control was never created.
	 */
	public void destroyDanmuControl() {
		if (danmuControl != null) {
			danmuControl.destroy();
		}
	}

	public RoomUserWheatView getRoomUserWheat() {
		return roomUserWheatView;
	}

	public RoomAnchorInviteUserWheatView getRoomAnchorInviteUserWheat() {
		return roomAnchorInviteUserWheatView;
	}

	public RoomLuxuryPaodaoView getRoomLuxuryPaodaoView() {
		return roomLuxuryPaodaoView;
	}

	public View getRoomAwardLayout() {
		return roomAwardLayout;
	}

	public RoomCommonAwardView1 getRoomCommonAwardViewBig() {
		return roomCommonAwardViewBig;
	}

	public RoomCommonAwardView2 getRoomCommonAwardViewSmall1() {
		return roomCommonAwardViewSmall1;
	}

	public RoomCommonAwardView2 getRoomCommonAwardViewSmall2() {
		return roomCommonAwardViewSmall2;
	}

	public RoomMicList getRoomMicList() {
		return roomMicList;
	}

	public View getUpMicFavFansLayout() {
		return upMicFavFansLayout;
	}

	public View getUp_mic() {
		return up_mic;
	}

	public ImageView getIv_up_mic() {
		return iv_up_mic;
	}

	public View getChangeRoom() {
		return mChangeRoom;
	}

	public View getConnectMicLayout() {
		return connectMicLayout;
	}

	public SimpleDraweeView getConnectMicAvatar() {
		return connectMicAvatar;
	}

	public SimpleDraweeView getSdv_wait_up_mic_avatar() {
		return sdv_wait_up_mic_avatar;
	}

	public View getIv_wait_up_mic_icon() {
		return iv_wait_up_mic_icon;
	}

	public View getIv_fav() {
		return iv_fav;
	}

	public View getIv_fans() {
		return iv_fans;
	}

	public View getComeOnButton() {
		return comeOnButton;
	}

	public View getPerformanceLayout() {
		return performanceLayout;
	}

	public ImageView getPerformanceView() {
		return mPerformance;
	}

	public RoomPerformanceVerticalScrollTextView getScrollPerformanceTextView() {
		return mScrollPerformance;
	}

	public TextView getNetWorkDelayView() {
		return mTvNetWorkDelay;
	}

	/**
	 * Returns true when the message list consumes the back press. Otherwise it returns whether
	 * hideRoomMessageView hid something, and false when there is no message list.
	 */
	public boolean onBackPressed() {
		if (getRoomMessageList() != null && getRoomMessageList().onBackPressed()) {
			return true;
		}
		if (getRoomMessageList() != null) {
			return getRoomMessageList().hideRoomMessageView();
		}

		return false;
	}

	/**
	 * 设置网络延迟
	 */
	public void setNetWorkDelay(long delay) {
		// Returns early when called before initViews has found the views.
		if (mTvNetWorkDelay == null || mIvNetWorkDelay == null)
			return;
		int color;
		int icon;
		// Both bounds are inclusive: a delay of 100 picks the first band, 101..200 the second, and
		// 201 or more the third. A delay of 150 shows "150ms" with the middle colour and icon.
		if (delay <= 100) {
			//如果网络延迟小于等于100毫秒，用绿色ui
			color = Color.parseColor("#3fbe1c");
			icon = com.quavovia.huadeng.R.drawable.icon_wifi_gr;
		} else if (delay <= 200) {
			//如果网络延迟小于等于200毫秒，用黄色ui
			color = Color.parseColor("#f4c033");
			icon = com.quavovia.huadeng.R.drawable.icon_wifi_yell;
		} else {
			//如果网络延迟大于200毫秒，用红色ui
			color = Color.parseColor("#f43333");
			icon = com.quavovia.huadeng.R.drawable.icon_wifi_red;
		}
		mTvNetWorkDelay.setTextColor(color);
		mIvNetWorkDelay.setImageResource(icon);
		mTvNetWorkDelay.setText(delay + "ms");
	}

	/**
	 * 展示飘屏
	 * */
	public void showRoad(RoomRoadEntity chatEntity) {
		if (chatEntity == null) {
			return;
		}
		if (getRoomLuxuryPaodaoView() == null) {
			return;
		}
		// In clean mode only banners sent by the current user are shown; everyone else's are
		// dropped.
		if (RoomController.getInstance().getRoomManager().isCleanMode()) {
			long uid = chatEntity.getUid();
			if (uid == PreferenceManager.getInstance().getUserId()) {
				getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), chatEntity);
			}
		} else {
			getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), chatEntity);
		}
	}

	/**
	 * 初始化进房展示聊天飘屏
	 */
	public void initRoadView(RoomStateInfo roomStateInfo) {
		if (getRoomLuxuryPaodaoView() == null) {
			return;
		}
		// room_road holds a JSON string whose "data" field becomes the banner content. A blank
		// string or a missing "data" field shows nothing, and any parse error is printed and
		// ignored.
		try {
			String roomRoad = roomStateInfo.getRoom_road();
			if (roomRoad == null || roomRoad.trim().isEmpty()) {
				return;
			}
			JSONObject jsonObject = JSON.parseObject(roomRoad);
			if (jsonObject == null || jsonObject.get("data") == null) {
				return;
			}
			String content = jsonObject.getString("data");
			RoomRoadEntity chatEntity;

			CommonChatEntity.UIType type;
			// Voice rooms use the AUDIO layout and every other room uses VIDEO; the same choice
			// appears in initHornView.
			if (RoomController.getInstance().isVoice()) {
				type = CommonChatEntity.UIType.AUDIO;
			} else {
				type = CommonChatEntity.UIType.VIDEO;
			}
			chatEntity = new RoomRoadEntity(type, String.valueOf(roomStateInfo.getId()), content);
			getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), chatEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化小喇叭展示view
	 */
	@Override
	public void initHornView(RoomStateInfo roomStateInfo) {
        if (getmRoomLaba() == null) {
            return;
        }
        // room_speaker is parsed like room_road. room_speaker_end_in goes through Integer.valueOf,
        // so a null or non-numeric value throws; the catch then prints it and no horn is shown.
        try {
            String roomHorn = roomStateInfo.getRoom_speaker();
            String endIn = roomStateInfo.getRoom_speaker_end_in();
            if (roomHorn == null || roomHorn.trim().isEmpty()) {
                return;
            }
            JSONObject jsonObject = JSON.parseObject(roomHorn);
            if (jsonObject == null || jsonObject.get("data") == null) {
                return;
            }
            String content = jsonObject.getString("data");

            RoomHornEntity chatEntity;

            CommonChatEntity.UIType type;
            if (RoomController.getInstance().isVoice()) {
                type = CommonChatEntity.UIType.AUDIO;
            } else {
                type = CommonChatEntity.UIType.VIDEO;
            }
            chatEntity = new RoomHornEntity(type, String.valueOf(roomStateInfo.getId()), content);
            chatEntity.setEnd_in(Integer.valueOf(endIn));

            showHorn(chatEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 展示小喇叭
	 * */
    @Override
	public void showHorn(RoomHornEntity hornEntity) {
        // With no room manager, or in clean mode, the horn is not shown at all.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        if (roomManager.isCleanMode()) {
            return;
        }
        // end_in is in seconds. For example, end_in 8 gives 8000 ms: the horn shows for 8000 ms
        // and hintHornRunnable then hides it.
        int endIn = hornEntity.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(hornEntity, endIn);
        // Removing the earlier runnable first stops a previous horn's timer from hiding this new
        // horn early.
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, endIn);
    }

	/**
	 * Wraps a single bullet message into a one-element list for the danmaku control, which creates
	 * that control if needed.
	 */
	public void showFlyScrren(RoomBulletEntity bulletEntity) {
		List<Danmu> mList = new ArrayList<>();
		mList.add(new Danmu(bulletEntity.getUid(),bulletEntity.getGender(), bulletEntity.getLive_level(), bulletEntity.getWealth_level(),
				bulletEntity.getSenderName(),bulletEntity.getContent(), bulletEntity.getAvatar(), bulletEntity.getVip_data()));
		getDanmuControl().addDanmuList(mList);
	}

	/**
	 * Starting and restarting a live both only hide the loading layout.
	 */
	public void startLive(){
		hideAllLoading();

	}

	public void restartLive(){
		hideAllLoading();
	}

	/**
	 * interval is the number of hearts to play. It is split into full groups of three plus a
	 * remainder. For example, interval 7 gives groupCount 2 and groupTail 1, which queues two
	 * group tasks and one tail task. A missing heart layout or a count of zero or less queues
	 * nothing.
	 */
	public void refreshThumbUp(int interval) {
        if (getHeartLayout() != null) {
            if (interval <= 0) {
                return;
            }
            int groupCount = interval / 3;
            int groupTail = interval % 3;
            // Recreates the executor if the field was cleared, so queuing always has a thread to
            // run on.
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            for (int i = 0; i < groupCount; i++) {
                mExecutorService.execute(runnable);
            }
            if (groupTail != 0) {
                // Works like runnable but sends groupTail hearts, captured when the task is
                // queued, then pauses the same 500..749 ms.
                mExecutorService.execute(() -> {
                    for (int j = 0; j < groupTail; j++) {
                        Activity act = MyApplication.getInstance().getTopActivityStance();
                        if (act instanceof BaseRoomActivity && !((BaseRoomActivity) act).isStop()) {
                            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                            try {
                                //发送红心为3个一组，每组红心防止过于紧密，每组休眠150-300毫秒
                                Thread.sleep(new Random().nextInt(150) + 150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //每一组红心播放完以后，休息500-750毫秒，防止下一次点赞无缝对接，点赞一口气上20个或者更多
                    try {
                        Thread.sleep(new Random().nextInt(250) + 500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });

            }
        }
    }

    /**
     * While the gift picker dialog is added and not hidden, hearts are sized to the dialog's
     * height; otherwise the heart layout uses its default height.
     */
    private void setHeartLayoutHeight() {
        if (getGiftPickerDialogFragment() != null && getGiftPickerDialogFragment().isAdded() && !getGiftPickerDialogFragment().isDialoghide()) {

            heartLayout.setGiftLayoutHeght(getGiftPickerDialogFragment().getDialogHeight());
        } else {
            getHeartLayout().setFavourtHeight();
        }
    }

	/**
	 * With a background URL, the cover is shown with no drawable while the image loads into the
	 * loading layout's background view. The cover is hidden when the load completes or fails, but
	 * not when it is cancelled. If starting the load throws, or there is no URL, the default
	 * background is shown and the cover hidden at once.
	 */
	public void setRoomBackground() {
		if (getRoomStateInfo() != null
				&& getRoomStateInfo().getRoom_background() != null
				&& !getRoomStateInfo().getRoom_background().isEmpty()) {
			try {
				showLoadingCover(null);
				String backgroundUrl = getRoomStateInfo().getRoom_background();
				ImageView view = getLoadingLayout().getLoadingBgView();
				OtherUtils.loadImage2(aRoomPresenter.getActivity(), OtherUtils.getFileUrl(backgroundUrl), view, com.quavovia.huadeng.R.drawable.live_avatar_bg, new LoadImgListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view) {
						hideCover();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						hideCover();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(com.quavovia.huadeng.R.drawable.live_avatar_bg));
				hideCover();
			}
		} else {
			showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(com.quavovia.huadeng.R.drawable.live_avatar_bg));
			hideCover();
		}
	}

	/**
	 * Acts only when the presenter's activity is a BaseRoomActivity. It reports the stream as
	 * loaded before hiding the entry cover, and any exception is printed and swallowed.
	 */
	private void hideCover() {
		try {
			if (aRoomPresenter == null
					|| aRoomPresenter.getActivity() == null
					|| !(aRoomPresenter.getActivity() instanceof BaseRoomActivity)
					) {
				return;
			}
			((BaseRoomActivity) aRoomPresenter.getActivity()).onViewStreamLoadSuccess();
			((BaseRoomActivity) aRoomPresenter.getActivity()).getIvRoomEnterCover().setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped once a video has loaded, so the cover never returns over a playing stream.
	 */
	private void showLoadingCover(Drawable drawable) {
		if (!loaded_video)
			getLoadingLayout().showLoadingCover(drawable);
	}

	/**
	 * 停止加载
	 */
	public void loadingFinish() {
        // loaded_video is set only when the loading layout was visible. The cover is hidden either
        // way.
        if (getLoadingLayout().getVisibility() == View.VISIBLE) {
            loaded_video = true;
            getLoadingLayout().loadFinish();
        }
        hideCover();
    }

    /**
     * 隐藏整个加载界面，停止动画
     */
    public void hideAllLoading() {
        Log.w(TAG, "hideAllLoading: 隐藏整个加载界面，停止动画");
        getLoadingLayout().hideLoading();
    }

    /**
     * 显示整个加载界面
     */
    public void showLoading() {
        Log.w(TAG, "showLoading: 显示整个加载界面");
        // Skipped while a PK session is running, so PK mode keeps its own view in place of the
        // loading layout.
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            return;
        }
        getLoadingLayout().showLoading();
    }

    /**
     * 主播暂离
     */
    public void showAnchorOfflineView() {
		// Uses the same PK-mode check as showLoading before showing the anchor's offline view.
		if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
				&& RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
			return;
		}
		getLoadingLayout().showOfflineView();
    }

    /**
     * 重新拉流
     */
    public void rePullStream() {
        // Flags the room manager for a re-pull when there is one, then shows loading and removes
        // any finish screen.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null)
            roomManager.setRePullStream(true);
        showLoading();
        removeFinish();
    }

	/**
	 * The leave flag follows isLeave. For the anchor the dialog is built whatever isLeave is,
	 * cannot be cancelled, and its single button hides the flag.
	 */
	public void leave(boolean isLeave) {
		if (leaveView != null) {
			leaveView.setVisibility(isLeave ? View.VISIBLE : View.GONE);
		}
        if (RoomController.getInstance().isAnchor()) {
            AlertDialog.Builder(leaveView.getContext())
                    .setTitle("温馨提示")
                    .setMessage("暂离状态最多持续5分钟，超时将自动下播（不影响当日任务）；暂离时任务收益也会暂停，请尽快回来嗨！")
                    .setCancelable(false)
                    .setButtonText("我回来了")
                    .setOnSelectedListener(selected -> {
                        if (leaveView != null) {
                            leaveView.setVisibility(View.GONE);
                        }
                    })
                    .build()
                    .show();
        }
    }

	/**
	 * Removes the finish fragment only when it is attached. commitAllowingStateLoss lets the
	 * removal commit even after the host's state is saved, and the field is cleared so a second
	 * call does nothing.
	 */
	private void removeFinish() {
		try {
			if (finishFragment != null && finishFragment.isAdded()) {
				FragmentTransaction mFragmentTransaction = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
				mFragmentTransaction.remove(finishFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				finishFragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read through the controller on every call rather than cached, so callers always see the
	 * current room's state.
	 */
	public RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

	public void onDestroy() {
		// Drops every pending heart message and the horn-hiding runnable from the handler.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public View getChosenLayout() {
		return chosenLayout;
	}

	public View getChosenArrowView() {
		return chosenArrowView;
	}

	public View getMicList() {
		return micList;
	}

	public SimpleDraweeView getSdv_chosen_bg() {
		return sdv_chosen_bg;
	}

	public TextView getChosenCountHintView() {
		return chosenCountHintView;
	}

	public DragonBallBoomAnimationView getDragonBallBoomAnimationView() {
		return dragonBallBoomAnimationView;
	}

	public void hideChosenList() {
		if (chosenListPopupWindow != null) {
			chosenListPopupWindow.dismiss();
		}
	}

	/**
	 * A null popup counts as not showing.
	 */
	public boolean chosenListIsShowing() {
		return chosenListPopupWindow != null ? chosenListPopupWindow.isShowing() : false;
	}


	/**
	 * The room id is used as fuid, roomid and created_in_id, with created_in set to the ROOM
	 * value. With a null body, Volley sends this JsonObjectRequest as a GET.
	 */
	private void doFav() {
		final String apiQueryString;
		String roomId = RoomController.getInstance().getRoomManager().getRoomId();
		apiQueryString = "&fuid=" + roomId + "&roomid=" + roomId + "&created_in=" + (CreateInType.ROOM.getValue()) + "&created_in_id=" + roomId;
		String url = ApiUtils.getApiUserFavCreate(apiQueryString);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				response -> {
					try {
						// Only a response without an error code counts as success. It then shows a
						// toast, marks the room as favourited, hides the favourite button and
						// updates the fav state in the user list and message list.
						if (!MySingleton.showErrorCode(aRoomPresenter.getActivity(), response)) {
							ToastUtils.getInstance().showToast(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getResources().getString(com.quavovia.huadeng.R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
							if (getRoomStateInfo() != null) {
								getRoomStateInfo().setIs_fav(true);
							}
							iv_fav.setVisibility(View.GONE);
							getRoomStateInfo().getShow_club();
							RoomUserList roomUserList = getRoomUserList();
							if (roomUserList != null) {
								roomUserList.refreshFavInfo(true);
							}
							RoomMessageList roomMessageList = getRoomMessageList();
							if (roomMessageList != null) {
								roomMessageList.setFavOrFans(true);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				},
				error -> {
					MySingleton.showVolleyError(aRoomPresenter.getActivity(), error);

				});
		// A 5000 ms timeout with zero retries and a backoff multiplier of 1, so a failed request
		// goes straight to the error listener.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
		MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
	}


	/**
	 * The user list's horizontal offset is the current clean-mode position.
	 */
	public float getCleanModeTranslateX() {
		return getRoomUserList().getTranslationX();
	}

	/**
	 * Moves the user list, message list, change-room button, up-mic button and mic list by the
	 * same distance so they slide together.
	 */
	public void setCleanModeDistance(float distance) {
		getRoomUserList().setCleanModeDistance(distance);
		getRoomMessageList().setCleanModeDistance(distance);
		OtherUtils.setCleanModeDistance(getChangeRoom(), distance);
		OtherUtils.setCleanModeDistance(getUp_mic(), distance);
		OtherUtils.setCleanModeDistance(getMicList(), distance);
	}

	/**
	 * Showing clean mode slides the views by the full screen width, and hiding slides them back to
	 * 0. Only showing also stops the horn, hides the luxury banner, resets continued gifts, hides
	 * the other room's prize animation and turns on clean mode in the prize view and
	 * RoomGiftsManager.
	 */
	public void showCleanMode(boolean show) {
		getRoomUserList().showCleanMode(show);
		getRoomMessageList().showCleanMode(show);
		int distance = show ? OtherUtils.getScreenWidth(getChangeRoom().getContext()) : 0;
		OtherUtils.showCleanModeAnimation(getChangeRoom(), distance);
		OtherUtils.showCleanModeAnimation(getUp_mic(), distance);
		OtherUtils.showCleanModeAnimation(getMicList(), distance);
		if (show) {
			handler.removeCallbacks(hintHornRunnable);
            getmRoomLaba().destroy();
            getmRoomLaba().setVisibility(View.GONE);
			getRoomLuxuryPaodaoView().setVisibility(View.GONE);
			getRoomLuxuryPaodaoView().destroy();
			getRoomContinueGiftContainerView().reset();
			getOtherRoomGrandPrizeAnimationView().hide();

			getRoomGrandPrizeAnimationView().setCleanMode(true);
			RoomGiftsManager.getInstance().setCleanMode(true);
		}
	}

	/**
	 * Does nothing without a room manager or when the user list is already at translation 0, which
	 * counts as not being in clean mode. Otherwise it clears the flag and moves every slid view
	 * back.
	 */
	public void resetCleanMode() {
		RoomManager roomManager = RoomController.getInstance().getRoomManager();
		if (roomManager == null) {
			return;
		}
		if (getRoomUserList().getTranslationX() == 0) {
			return;
		}
		roomManager.setCleanMode(false);
		getRoomUserList().resetCleanMode();
		getRoomMessageList().resetCleanMode();
		OtherUtils.resetCleanMode(getChangeRoom());
		OtherUtils.resetCleanMode(getUp_mic());
		OtherUtils.resetCleanMode(getMicList());
	}

}
