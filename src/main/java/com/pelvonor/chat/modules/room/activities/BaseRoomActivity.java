/*
 * Runs the chat room screen for live and voice rooms. It builds the room fragments around the
 * BaseRoomHelper that RoomController must already hold, and it handles two touch gestures. A
 * vertical drag slides the room away to show the cover of the previous or next room and then
 * starts that room; a horizontal drag moves the room widgets into or out of clean mode.
 * onTouchEvent tracks the drag and moves the views while it lasts, and dispatchTouchEvent decides
 * on release whether to commit or snap back. Neighbour rooms come from mRoomBeanList at
 * mRoomPosition, or are fetched from the server by initNextRoom and added to that list, with
 * isAnimationEnd syncing a late reply with a finished swipe.
 */
package com.pelvonor.chat.modules.room.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomSlideBean;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomMessageFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.wx.WXShareListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.GlideCacheUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Full-screen room activity; onCreate finishes at once when RoomController has no BaseRoomHelper,
 * and the rest of the class assumes a RoomManager exists.
 */
public class BaseRoomActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; on a match it closes the voice room online dialog
     * in the seat view, when a voice presenter exists.
     */
    public static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 0x012c;
    /**
     * Request code whose result may carry an "is_fav" extra; its handler syncs the follow state
     * and returns before qqLoginHelper sees the result.
     */
    public static final int REQUEST_CODE_REFRESH_HOST_INFO = 0x0064;
    private PKRoomFragment pkRoomFragment;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private FragmentManager fm;
    private RoomMessageFragment roomMessageFragment;
    private BaseRoomHelper baseRoomHelper;
    private QQLoginHelper qqLoginHelper;
    /**
     * Set by onStop and setStop; onResume calls roomManager.onResume only while this is true, then
     * clears it.
     */
    private boolean isStop = false;
    /**
     * Gesture direction codes stored in moveDirection; NONE, which is 0, is also used across the
     * class as a plain zero for positions, translations and margins.
     */
    private static final int MOVE_DIRECTION_NONE = 0;
    private static final int MOVE_DIRECTION_VER = 1;//上下滑
    private static final int MOVE_DIRECTION_HOR = 2;//左右滑
    private float downX;
    private float downY;
    /**
     * Set true by dispatchTouchEvent on up or cancel and cleared on ACTION_DOWN; while true,
     * ACTION_MOVE stops moving views for the rest of the gesture.
     */
    private boolean isUp;
    /**
     * Cleared on each ACTION_DOWN and read when a committed swipe animation ends; when true the
     * covers are snapped back at once.
     */
    private boolean isNoIntent;
    /**
     * -1 until a swipe finishes; 0 once the animation toward the previous room has ended, 1 toward
     * the next room. A late initNextRoom reply uses it to start the fetched room itself.
     */
    private int isAnimationEnd;
    /**
     * Height of the slide layout, refreshed on layout changes; hidden covers sit at -screenHeight
     * above and +screenHeight below the room.
     */
    public int screenHeight;
    public int screenWidth;
    private SimpleDraweeView mTopCover;
    private SimpleDraweeView mBottomCover;
    /**
     * Rooms already seen, ordered top to bottom; mRoomPosition is the index of the current room in
     * it.
     */
    private List<RoomSlideBean> mRoomBeanList;
    private FrameLayout mSlideLayout;
    private int mRoomPosition;
    private int mPkClick;//PK时点击的位置，1 clickImage，2 clickPkImage
    private RoomSlideBean mRoomLastBean;//上一个房间
    private RoomSlideBean mRoomNextBean;//下一个房间
    private ImageView ivRoomEnterCover;
    private int mNeedDownloadCover;//避免滑动时重复加载封面，1上方封面，2下方封面
    private int mTouchSlop;//最小滑动距离
    /**
     * Locks a gesture to one axis: once vertical, ACTION_MOVE keeps taking the vertical branch.
     * HOR is set only after setCleanModeDistance passes all its checks, and release resets it to
     * NONE.
     */
    private int moveDirection;
    private RelativeLayout rootView;

    /**
     * Touch slop starts at 0, so any movement passes it until onCreate reads the scaled slop;
     * downY -1 and isAnimationEnd -1 mean no gesture and no finished swipe yet.
     */
    public BaseRoomActivity() {
        mTouchSlop = MOVE_DIRECTION_NONE;
        downX = MOVE_DIRECTION_NONE;
        moveDirection = MOVE_DIRECTION_NONE;
        downY = -1;
        isUp = false;
        isAnimationEnd = -1;
        mRoomBeanList = new ArrayList<>();
        mRoomPosition = MOVE_DIRECTION_NONE;
        mPkClick = MOVE_DIRECTION_NONE;
        mNeedDownloadCover = MOVE_DIRECTION_NONE;
    }

    /**
     * Opens the room screen with the room id, both cover paths and the caller's task id as extras.
     * With a shared element, the scene transition uses the name "baseRoomTransitionAnimation",
     * which the target view needs for the transition to match.
     */
    public static void show(Activity activity, String roomId, String coverPath, String enterCover, View sharedElement) {
        Intent intent = new Intent(activity, BaseRoomActivity.class)
                .putExtra("roomId", roomId)
                .putExtra("roomCover", coverPath)
                .putExtra("enterCover", enterCover)
                .putExtra("fromTaskId", activity.getTaskId());

        if (sharedElement != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    sharedElement, "baseRoomTransitionAnimation");
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Falls back to the device screen height while the slide layout still has a measured height of
     * 0.
     */
    private int getScreenHeight() {
        if (mSlideLayout.getMeasuredHeight() == 0) {
            return OtherUtils.getScreenHeight(this);
        }
        return mSlideLayout.getMeasuredHeight();
    }


    /**
     * Records which PK image a touch landed on, 1 for clickImage and 2 for clickPkImage; the next
     * ACTION_UP consumes it and up or cancel reset it to 0.
     */
    public void setPkClick(int pkClick) {
        this.mPkClick = pkClick;
    }


    /**
     * Follows the gesture from down to up. Down resets per-gesture state. An up within touch slop
     * on both axes is a tap and goes to the PK fragment. A move drives the vertical room slide or
     * the horizontal clean-mode slide. Each path ends in super.onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new gesture clears the neighbour beans, so moveVertical picks them again, and
            // clears the record of which cover was loaded.
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                isNoIntent = false;
                isAnimationEnd = -1;
                downY = event.getY();
                downX = event.getX();
                mRoomLastBean = null;
                mRoomNextBean = null;
                mNeedDownloadCover = MOVE_DIRECTION_NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Tap test on both axes: with a slop of 8 px, moves of 3 px and 5 px are a tap,
                // while 10 px on either axis is not.
                if (Math.abs(downX - event.getX()) < mTouchSlop && Math.abs(downY - event.getY()) < mTouchSlop) {
                    BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                    if (helper != null) {
                        PkRoomHelper pkRoomHelper = helper.getPkRoomHelper();
                        if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                            PKRoomFragment pkRoomFragment = pkRoomHelper.getPkRoomFragment();
                            if (pkRoomFragment != null && pkRoomFragment.getOnActivityCreated()) { //这个值，作个判断，防止没有
                                if (mPkClick == 1) {
                                    pkRoomFragment.clickImage();
                                } else if (mPkClick == 2) {
                                    pkRoomFragment.clickPkImage();
                                }
                            }
                        }
                    }
                }
                // The pending PK click and horizontal origin are cleared whether or not the up was
                // a tap.
                mPkClick = 0;
                downX = MOVE_DIRECTION_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPkClick = 0;
                downX = MOVE_DIRECTION_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Anchors, users on mic and gestures already released in dispatchTouchEvent get no
                // sliding, only the default handling.
                if (RoomController.getInstance().isAnchor() || (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().isOnMic()) || isUp) {
                    return super.onTouchEvent(event);
                }
                float distanceY = event.getY() - downY;
                float distanceX = event.getX() - downX;
                // Vertical wins once it passes slop, unless the gesture is already locked to
                // horizontal; then only the horizontal branch can run.
                if (Math.abs(distanceY) >= mTouchSlop && (moveDirection == MOVE_DIRECTION_NONE || moveDirection == MOVE_DIRECTION_VER)) {//上下滑
                    // Voice rooms and users on mic cannot swipe between rooms.
                    if (!RoomController.getInstance().isVoice() && (baseRoomHelper == null || !baseRoomHelper.isOnMic())) {
                        moveVertical(distanceY);
                    }
                } else if (Math.abs(distanceX) >= mTouchSlop && rootView.getTranslationY() == MOVE_DIRECTION_NONE) {//左右滑
                    // In PK mode clean mode is forced off instead of following the finger.
                    if (baseRoomHelper != null && baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode()) {
                        resetCleanMode();
                    } else {
                        setCleanModeDistance(distanceX);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 上下移动
     *
     * @param y
     */
    private void moveVertical(float y) {
        moveDirection = MOVE_DIRECTION_VER;
        rootView.setTranslationY(y);
        mTopCover.setTranslationY(-screenHeight + y);
        mBottomCover.setTranslationY(screenHeight + y);

        // y above 100 is a downward drag showing the previous room. mNeedDownloadCover stops a
        // reload on every move event, but reversing direction loads the other side.
        if (y > 100 && mNeedDownloadCover != 1) {
            mNeedDownloadCover = 1;
            // Example: list of 3 at position 1 reads index 0; at position 0 the index is -1, so
            // the previous room is fetched with type 0.
            if (!(mRoomBeanList.size() != 0 && mRoomPosition - 1 >= 0 && mRoomBeanList.size() > mRoomPosition - 1)) {
                initNextRoom(0);
            } else {
                mRoomLastBean = mRoomBeanList.get(mRoomPosition - 1);
                mTopCover.setImageURI(OtherUtils.getFileUrl(mRoomLastBean.getRoom_enter_cover()));
            }
        } else if (y < -100 && mNeedDownloadCover != 2) {
            mNeedDownloadCover = 2;
            // Example: list of 3 at position 2 needs index 3, which is out of range, so the next
            // room is fetched with type 1.
            if (!(mRoomBeanList.size() != 0 && mRoomPosition + 1 >= 0 && mRoomBeanList.size() > mRoomPosition + 1)) {
                initNextRoom(1);
            } else {
                mRoomNextBean = mRoomBeanList.get(mRoomPosition + 1);
                mBottomCover.setImageURI(OtherUtils.getFileUrl(mRoomNextBean.getRoom_enter_cover()));
            }

        }
    }

    /**
     * Returns the widgets' clean-mode X offset, or 0 when the helper or widgets are not there yet.
     */
    public float getCleanModeTranslateX() {
        if (baseRoomHelper == null) {
            return 0;
        }
        WidgetsHelper widgetsHelper = baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper();
        if (widgetsHelper == null) {
            return 0;
        }
        return widgetsHelper.getCleanModeTranslateX();
    }

    /**
     * Reports false when RoomController has no room manager.
     */
    private boolean isCleanMode() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return roomManager.isCleanMode();
        }
        return false;
    }

    /**
     * On up or cancel, settles the gesture before the views see the event. A horizontal gesture
     * turns clean mode on or off using a quarter of the screen width. A vertical one commits a
     * room switch when the room moved at least a fifth of the height, and otherwise snaps back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isUp = true;
            if (moveDirection == MOVE_DIRECTION_HOR) {
                moveDirection = MOVE_DIRECTION_NONE;

                if (RoomController.getInstance().isAnchor() || (baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode())) {
                    return super.dispatchTouchEvent(ev);
                }

                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null && roomManager.isVoiceRoom()) {
                    return super.dispatchTouchEvent(ev);
                }

                // downX still holds the ACTION_DOWN value here, because onTouchEvent resets it
                // only after super.dispatchTouchEvent runs.
                float distanceX = ev.getX() - downX;
                if (!roomManager.isCleanMode()) {

                    // Entering clean mode needs a rightward drag over a quarter width: at width
                    // 1080, 300 px turns it on and 250 px snaps back.
                    if (distanceX > screenWidth / 4f) {
                        showCleanMode(true);
                    } else {
                        showCleanMode(false);
                    }

                } else {
                    // Leaving clean mode takes more than a quarter width in either direction;
                    // shorter drags keep clean mode on.
                    if (Math.abs(distanceX) > screenWidth / 4f) {
                        showCleanMode(false);
                    } else {
                        showCleanMode(true);
                    }
                }

                return super.dispatchTouchEvent(ev);
            }

            moveDirection = MOVE_DIRECTION_NONE;

            // The vertical result depends only on how far the room view is offset when the finger
            // lifts.
            float pctY = rootView.getTranslationY();
            // Integer division: with screenHeight 2000, an offset of 400 px or more commits the
            // switch.
            if (Math.abs(pctY) >= screenHeight / 5) {
                if (pctY > MOVE_DIRECTION_NONE) {//下滑
                    //切换到上一个房间
                    rootView.animate().translationY(screenHeight).setDuration(200).start();
                    // The top cover's animation end does the switch: it fills the screen, the room
                    // view jumps back to 0 behind it, and the previous room starts.
                    mTopCover.animate().translationY(MOVE_DIRECTION_NONE).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rootView.setTranslationY(MOVE_DIRECTION_NONE);

                            mBottomCover.setTranslationY(screenHeight);
                            // When the previous room has not arrived yet, the switch happens in
                            // initNextRoom's reply, which checks for isAnimationEnd 0.
                            if (mRoomLastBean != null) {
                                RoomController.getInstance().setRoom_cover(mRoomLastBean.getRoom_enter_cover());
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomLastBean.getId());
                                // Keeps the position from going below 0.
                                if (mRoomPosition > MOVE_DIRECTION_NONE) {
                                    mRoomPosition--;
                                }
                                resetCleanMode();
                            }
                            // Marks the swipe toward the previous room as done, so a reply that
                            // comes later starts that room.
                            isAnimationEnd = MOVE_DIRECTION_NONE;
                            if (isNoIntent) {
                                resetCovers();
                            }
                        }
                    }).start();
                } else {
                    //切换到下一个房间
                    rootView.animate().translationY(-screenHeight).setDuration(200).start();
                    // Mirror of the downward case: the bottom cover covers the screen and the next
                    // room starts when it lands.
                    mBottomCover.animate().translationY(MOVE_DIRECTION_NONE).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rootView.setTranslationY(MOVE_DIRECTION_NONE);

                            mTopCover.setTranslationY(-screenHeight);
                            if (mRoomNextBean != null) {
                                RoomController.getInstance().setRoom_cover(mRoomNextBean.getRoom_enter_cover());
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomNextBean.getId());
                                // No upper bound is needed here because mRoomNextBean came from
                                // the list or was just added to its end.
                                mRoomPosition++;
                                resetCleanMode();
                            }
                            // Marks the swipe toward the next room as done for a late
                            // initNextRoom(1) reply.
                            isAnimationEnd = 1;
                            if (isNoIntent) {
                                resetCovers();
                            }
                        }
                    }).start();
                }
            } else {//移动的太少了
                // Too short a drag: everything animates back to rest.
                rootView.animate().translationY(MOVE_DIRECTION_NONE).setDuration(200).start();
                // ViewPropertyAnimator keeps its listener for later animations, so setting null
                // here and an empty adapter below stops an earlier room-switch listener from
                // firing again on snap back.
                mTopCover.animate().translationY(-screenHeight).setDuration(200).setListener(null).start();
                mBottomCover.animate().translationY(screenHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                }).start();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 左右移动
     *
     * @param distanceX 正数是向右滑，负数是向左滑
     */
    private void setCleanModeDistance(float distanceX) {

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (RoomController.getInstance().isAnchor() || (baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode())) {
            return;
        }

        if (roomManager != null && roomManager.isVoiceRoom()) {
            return;
        }

        // Already in clean mode, a rightward drag has nothing more to reveal, so it is ignored.
        if (roomManager.isCleanMode()) {
            if (distanceX > 0) {
                return;
            } else {
                distanceX = distanceX + screenWidth;
            }
        }

        if (baseRoomHelper == null) {
            return;
        }

        // Outside clean mode a leftward drag clamps to 0, so the widgets never move past rest.
        if (distanceX < 0) {
            distanceX = 0;
        }

        WidgetsHelper widgetsHelper = baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper();
        if (widgetsHelper == null) {
            return;
        }

        widgetsHelper.setCleanModeDistance(distanceX);
        moveDirection = MOVE_DIRECTION_HOR;
    }

    /**
     * Stores the flag in the room manager first, so it is updated even when the widgets are
     * missing, then animates the widgets to match.
     */
    private void showCleanMode(boolean cleanMode) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setCleanMode(cleanMode);
        }

        if (baseRoomHelper == null) {
            return;
        }

        WidgetsHelper widgetsHelper = baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper();
        if (widgetsHelper == null) {
            return;
        }

        widgetsHelper.showCleanMode(cleanMode);
    }


    /**
     * Turns clean mode off in the room manager and resets the widgets unless the user list is
     * already at X 0, which counts as the normal layout.
     */
    private void resetCleanMode() {

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }

        roomManager.setCleanMode(false);

        if (baseRoomHelper == null) {
            return;
        }

        WidgetsHelper widgetsHelper = baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper();
        if (widgetsHelper == null) {
            return;
        }

        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
        if (roomUserList.getTranslationX() == 0) {
            return;
        }

        roomUserList.resetCleanMode();

        widgetsHelper.getRoomMessageList().resetCleanMode();

        // Stops any pending animations on these buttons, so an old clean-mode animation cannot
        // move them after the reset.
        widgetsHelper.getChangeRoom().clearAnimation();
        widgetsHelper.getUp_mic().clearAnimation();
        widgetsHelper.getMicList().clearAnimation();
    }


    public ImageView getIvRoomEnterCover() {
        return ivRoomEnterCover;
    }

    /**
     * Cancels running animations before placing views, so they cannot overwrite the rest positions
     * set here; it also hides the entry cover.
     */
    private void resetCovers() {
        rootView.animate().cancel();
        mTopCover.animate().cancel();
        mBottomCover.animate().cancel();
        rootView.setTranslationY(MOVE_DIRECTION_NONE);
        mTopCover.setTranslationY(-screenHeight);
        mBottomCover.setTranslationY(screenHeight);
        ivRoomEnterCover.setVisibility(View.GONE);
    }

    /**
     * @param type 0 上一个房间，1 下一个房间
     */
    public void initNextRoom(final int type) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a room manager there is no current id to ask about, so the covers snap back.
        if (roomManager == null) {
            resetCovers();
            return;
        }
        String url = ApiUtils.getApiRoomNext("&id=" + roomManager.getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returns true when it reported a server error; then the covers
                    // snap back.
                    if (!MySingleton.showErrorCode(BaseRoomActivity.this, response)) {
                        if (type == 0) {//上面来的房间
                            mRoomLastBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                            mTopCover.setImageURI(OtherUtils.getFileUrl(mRoomLastBean.getRoom_enter_cover()));
                            mRoomBeanList.add(MOVE_DIRECTION_NONE, mRoomLastBean);
                            mRoomPosition++;
                            if (isAnimationEnd == MOVE_DIRECTION_NONE) {
                                RoomController.getInstance().setRoom_cover(mRoomLastBean.getRoom_enter_cover());
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomLastBean.getId());
                                if (mRoomPosition > MOVE_DIRECTION_NONE) {
                                    mRoomPosition--;
                                }
                                resetCleanMode();
                            }
                        } else {//下面来的房间
                            mRoomNextBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                            mBottomCover.setImageURI(OtherUtils.getFileUrl(mRoomNextBean.getRoom_enter_cover()));
                            mRoomBeanList.add(mRoomNextBean);
                            if (isAnimationEnd == 1) {
                                RoomController.getInstance().setRoom_cover(mRoomNextBean.getRoom_enter_cover());
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomNextBean.getId());
                                mRoomPosition++;
                                resetCleanMode();
                            }
                        }
                    } else {//接口返回错误
                        resetCovers();
                    }
                } catch (Exception e) {
                    // A parse failure hides the covers through the posted reset in
                    // onViewStreamLoadSuccess.
                    e.printStackTrace();
                    onViewStreamLoadSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(BaseRoomActivity.this, error);
                resetCovers();
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Jumps straight to the server's next room without a swipe, using the id from RoomStateInfo.
     * It shows a toast when the server returns the current room, and otherwise shows that room's
     * entry cover and starts it. It leaves the slide list and covers alone.
     */
    public void initNextRoom() {
        BaseRoomActivity activity = this;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        RoomStateInfo roomStateInfo = null;
        if (roomManager != null) {
            roomStateInfo = roomManager.getRoomStateInfo();
        }
        if (roomStateInfo == null) return;
        String url = ApiUtils.getApiRoomNext("&id=" + roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RoomSlideBean roomSlideBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                    if (roomSlideBean != null && roomSlideBean.getId() != null) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null && roomSlideBean.getId().equals(roomManager.getRoomId())) {
                            ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.room_in_room));
                        } else {
                            ImageView ivRoomEnterCover = activity.getIvRoomEnterCover();
                            if (ivRoomEnterCover != null) {
                                ivRoomEnterCover.setVisibility(View.VISIBLE);
                                OtherUtils.glideLoadImage(roomSlideBean.getRoom_enter_cover(), ivRoomEnterCover, activity, false);
                            }
                            RoomController.getInstance().setRoom_cover(roomSlideBean.getRoom_enter_cover());
                            RoomController.getInstance().startVoiceRoom(activity, roomSlideBean.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Order matters: the helper must exist or the screen finishes; the layout must be set before
     * initViews, which needs baseRoomHelper; and the real touch slop is read before any touch can
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation takes the shared helper and makes one of each room fragment bound to it.
        if (baseRoomHelper == null) {
            baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper == null) {
                finish();
                return;
            }
            baseRoomHelper.setActivity(this);
            pkRoomFragment = new PKRoomFragment();
            pkRoomFragment.setBaseRoomHelper(baseRoomHelper);
            liveRoomFragment = new LiveRoomFragment();
            liveRoomFragment.setBaseRoomHelper(baseRoomHelper);
            voiceRoomFragment = new VoiceRoomFragment();
            voiceRoomFragment.setBaseRoomHelper(baseRoomHelper);
            roomMessageFragment = new RoomMessageFragment();
        } else {
            if (voiceRoomFragment != null) {
                voiceRoomFragment.setBaseRoomHelper(baseRoomHelper);
            }
        }

        // Clears the image cache on each room entry.
        GlideCacheUtil.getInstance().clearImageAllCache(BaseRoomActivity.this);

        setSwipeBackEnable(false);
        hideStatusBar();
        if (!OtherUtils.hasNotchScreen(this)) {
            statusBarHide();
        }
        setContentView(R.layout.activity_base_room);
        RoomApiManager.initTCApiManager(MyApplication.applicationContext, MyApplication.wtEnabled, "");
        ViewConfiguration configuration = ViewConfiguration.get(this);
        // Replaces the zero slop set in the constructor.
        mTouchSlop = configuration.getScaledTouchSlop();

        initViews();
        screenWidth = OtherUtils.getScreenWidth(this);

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Requires a room manager; shielded user audio ids from an earlier room are cleared.
        roomManager.setActivity(this);
        roomManager.clearShieldUserAudioIds();

        fm = getSupportFragmentManager();
        // The room id must be a numeric string; Long.valueOf throws NumberFormatException
        // otherwise.
        RoomGiftsManager.getInstance().setRoomId(Long.valueOf(roomManager.getRoomId()));

        // When the current user id equals the room id, this is the user's own room and no entry
        // cover is shown.
        if (PreferenceManager.getInstance().getUserId() == Long.valueOf(roomManager.getRoomId()).longValue()) {//主播自己进入自己的房间
            ivRoomEnterCover.setVisibility(View.GONE);
        } else {//非主播进入房间才显示启动图
            String room_cover = RoomController.getInstance().getRoom_cover();
            if (!TextUtils.isEmpty(room_cover)) {
                OtherUtils.glideLoadImage(room_cover, ivRoomEnterCover, this, false);
            }
        }

        // An anchor opening their own live room hides both room containers; the start-live panel
        // shows unless start_type is "1".
        if ("live".equals(roomManager.getRoomType()) && "anchor".equals(roomManager.getRoomRole())) {//主播进入自己的直播间发起开播
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.GONE);
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(getIntent() == null || !TextUtils.equals("1", getIntent().getStringExtra("start_type")) ? View.VISIBLE : View.GONE);
            ivRoomEnterCover.setVisibility(View.GONE);
        }

        // A successful share through QQLoginHelper reports the share type.
        qqLoginHelper = new QQLoginHelper(this);
        qqLoginHelper.setQqShareListener(new QQLoginHelper.QQShareListener() {
            @Override
            public void shareQQSuccess(String type) {
                reportShareInfo(type);
            }
        });
        // A static listener shared across instances; onDestroy clears it.
        ShareHelper.wxShareListener = new WXShareListener() {
            @Override
            public void shareWXSuccess() {
            }
        };

        // Runs last, so the helper, views and fragment manager are ready for the join.
        onParseIntent();
    }

    /**
     * Loads chosen and live counts from the "extraInfo" bundle, or 3 and 0 without one. start_type
     * "1" or "2" calls roomInSuc after 200 ms and finishes the screen if that throws. Any other
     * value joins with the password stored in RoomController, then clears it so it is used once.
     */
    private void onParseIntent() {
        if (baseRoomHelper == null) return;
        Bundle bundle = getIntent().getBundleExtra("extraInfo");
        if (bundle != null) {
            baseRoomHelper.setChosenAndLiveCount(bundle.getInt("chosen", MOVE_DIRECTION_NONE), bundle.getInt("liveCount", MOVE_DIRECTION_NONE));
        } else {
            baseRoomHelper.setChosenAndLiveCount(3, MOVE_DIRECTION_NONE);
        }
        String start_type = getIntent().getStringExtra("start_type");
        if (TextUtils.equals("1", start_type)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseRoomHelper.roomInSuc("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }, 200);
        } else if (TextUtils.equals("2", start_type)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseRoomHelper.roomInSuc("2");
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }, 200);
        } else {
            baseRoomHelper.roomIn(RoomController.getInstance().getRoomInPassword());
            RoomController.getInstance().setRoomInPassword(null);
        }
    }

    /**
     * Applies only on Lollipop and later; it goes full screen and hides any action bar.
     */
    public void statusBarHide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
    }


    /**
     * Finds the slide views and parks the covers off screen. The layout listener keeps them there
     * when the slide layout changes, and the posted block repeats this after the first layout and
     * sets default cover backgrounds. The unspecified measure gives getScreenHeight a height
     * before layout.
     */
    private void initViews() {
        ivRoomEnterCover = (ImageView) findViewById(R.id.iv_room_enter_cover);
        mTopCover = (SimpleDraweeView) findViewById(R.id.iv_room_slide_top_cover);
        mBottomCover = (SimpleDraweeView) findViewById(R.id.iv_room_slide_bottom_cover);
        mSlideLayout = (FrameLayout) findViewById(R.id.iv_room_slide_layout);
        mSlideLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bottom edge is taken as the height; the two match while the layout starts at
                // top 0.
                screenHeight = bottom;
                mTopCover.setTranslationY(-screenHeight);
                mBottomCover.setTranslationY(screenHeight);
            }
        });
        mSlideLayout.post(() -> {
            screenHeight = getScreenHeight();
            mTopCover.setTranslationY(-screenHeight);
            mTopCover.setBackgroundResource(R.drawable.default_slide_cover);
            mBottomCover.setTranslationY(screenHeight);
            mBottomCover.setBackgroundResource(R.drawable.default_slide_cover);
        });
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().initViews();
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mSlideLayout.measure(spec,spec);
        // Clears any margins on the room view so translations line up with the covers.
        resetRootViewMargin();
    }

    private void resetRootViewMargin() {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
        layoutParams1.setMargins(MOVE_DIRECTION_NONE, MOVE_DIRECTION_NONE, MOVE_DIRECTION_NONE, MOVE_DIRECTION_NONE);
        rootView.setLayoutParams(layoutParams1);
    }

    /**
     * Posts resetCovers to the root view's queue so it runs on the UI thread after pending work;
     * initNextRoom also calls it when a reply fails to parse.
     */
    public void onViewStreamLoadSuccess() {
        BaseRoomActivity activity = this;
        rootView.post(() -> activity.resetCovers());
    }

    /**
     * Seeds the list with the current room only when it is empty, so index 0 is that room; later
     * calls do nothing. It needs the room state to be loaded.
     */
    public void saveSlideCover() {
        if (mRoomBeanList.size() == 0) {
            RoomSlideBean roomSlideBean = new RoomSlideBean();
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            roomSlideBean.setId(String.valueOf(roomStateInfo.getId()));
            roomSlideBean.setRoom_enter_cover(roomStateInfo.getRoom_enter_cover());
            mRoomBeanList.add(roomSlideBean);
        }
    }

    /**
     * Replaces the stored intent so onParseIntent reads the new extras, then reloads the entry
     * cover.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onParseIntent();
        String room_cover = RoomController.getInstance().getRoom_cover();
        if (!TextUtils.isEmpty(room_cover)) {
            OtherUtils.glideLoadImage(room_cover, ivRoomEnterCover, this, false);
        }
    }

    /**
     * Takes the wake lock and resumes the camera each time; the room manager resumes only when
     * coming back from a stop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        acquireWakeLock();
        RoomController.getInstance().getRoomManager().resumeCamera();

        if (isStop) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.onResume();
            }
        }
        isStop = false;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Releases the wake lock and drops the static share listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        ShareHelper.wxShareListener = null;
    }


    public boolean isStop() {
        return isStop;
    }

    //分享回调
    @Override
    public void checkToReportShare() {
        if (ShareHelper.mShareTo == 0 || ShareHelper.mShareTo == 1) {
            reportShareInfo(ShareHelper.type);
        }
    }

    /**
     * Hides the voice fragment. On first use it adds the PK fragment hidden and the live fragment
     * to the same container, so PK can later be switched by show and hide alone.
     * commitAllowingStateLoss lets this run after the state is saved.
     */
    public void showLiveRoom() {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (fm.findFragmentByTag("VoiceRoomFragment") != null) {
                transaction.hide(voiceRoomFragment);
            }
            if (fm.findFragmentByTag("LiveRoomFragment") == null) {
                if (fm.findFragmentByTag("PKRoomFragment") == null) {
                    transaction.add(com.fy.tablayout.R.id.container, pkRoomFragment, "PKRoomFragment");
                    transaction.hide(pkRoomFragment);
                }
                transaction.add(com.fy.tablayout.R.id.container, liveRoomFragment, "LiveRoomFragment");
            }
            transaction.show(liveRoomFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the live and PK fragments, adds the voice fragment to its own container only once,
     * shows it, and clears shielded audio ids.
     */
    public void showVoiceRoom() {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (fm.findFragmentByTag("LiveRoomFragment") != null) {
                transaction.hide(liveRoomFragment);
            }
            if (fm.findFragmentByTag("PKRoomFragment") != null) {
                if (pkRoomFragment != null) {
                    transaction.hide(pkRoomFragment);
                }
            }
            if (fm.findFragmentByTag("VoiceRoomFragment") == null && !voiceRoomFragment.isAdded()) {
                transaction.add(R.id.voice_container, voiceRoomFragment, "VoiceRoomFragment");
            }
            transaction.show(voiceRoomFragment);
            transaction.commitAllowingStateLoss();
        }
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.clearShieldUserAudioIds();
        }
    }

    /**
     * Adds the PK fragment to the shared container if it is not already added, then shows it on
     * top of the live fragment.
     */
    public void showPKRoomFragment() {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag("PKRoomFragment");
            if (fragment == null || !fragment.isAdded()) {
                transaction.add(com.fy.tablayout.R.id.container, pkRoomFragment, "PKRoomFragment");
            }
            transaction.show(pkRoomFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the PK fragment when it was added; the commit is harmless when nothing changed.
     */
    public void hidePKRoomFragment() {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (fm.findFragmentByTag("PKRoomFragment") != null) {
                transaction.hide(pkRoomFragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }


    /**
     * The helper can consume back first; otherwise the room closes, the screen finishes and the
     * helper drops its activity reference.
     */
    @Override
    public void onBackPressed() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            if (!helper.onBackPressed()) {
                helper.onClose();
                finish();
                helper.setActivity(null);
            }
        } else {
            finish();
        }
    }

    /**
     * Passes the load-finished signal on to the message fragment once it exists.
     */
    @Override
    protected void loadFinish() {
        super.loadFinish();
        if (roomMessageFragment != null) {
            roomMessageFragment.loadFinish();
        }
    }

    /**
     * Handles the two room request codes; all other codes go to qqLoginHelper for share results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTNET_ONLINE_BACK_REQUIRE_CODE) {
            if (baseRoomHelper.getVoiceRoomPresenter() != null) {
                baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeRoomVoiceOnlineDialog();
            }
        }
        if (requestCode == REQUEST_CODE_REFRESH_HOST_INFO) {
            if (data != null && data.hasExtra("is_fav")) {
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                    if (roomStateInfo != null) {
                        // The current value is the default, so only a real change is applied; a
                        // new follow also removes the pending follow-anchor dialog message.
                        boolean result = data.getBooleanExtra("is_fav", roomStateInfo.is_fav());
                        if (result != roomStateInfo.is_fav()) {
                            roomStateInfo.setIs_fav(result);
                            if (result) {
                                RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                            }
                            LiveRoomPresenter presenter = baseRoomHelper.getLiveRoomPresenter();
                            if (presenter != null) {
                                presenter.getWidgetsHelper().getRoomUserList().refreshFavInfo(result);
                            }
                        }
                    }
                }
            }
            // Ends here so this result never reaches the share handler.
            return;
        }
        if (qqLoginHelper != null)
            qqLoginHelper.onActivityResultShare(requestCode, resultCode, data);
    }

    /**
     * Replacing the fragment each time ensures it is in its container; it is refreshed before
     * being shown and simply hidden when visible.
     */
    public void toggleRoomMessageView() {
        if (roomMessageFragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.room_message_fragment_container, roomMessageFragment);

        if (roomMessageFragment.isVisible()) {
            fragmentTransaction.hide(roomMessageFragment).commitAllowingStateLoss();
        } else {
            roomMessageFragment.refreshData();
            fragmentTransaction.show(roomMessageFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides the message view and returns true only when it was visible.
     */
    public boolean hideRoomMessageView() {
        if (roomMessageFragment == null) {
            return false;
        }
        if (roomMessageFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(roomMessageFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Opens the info card for the PK opponent. The uid comes from the room manager, and the name
     * and avatar from the info2 user of the PK info, staying empty strings when that data is
     * missing.
     */
    public void showPKUserInfoCard() {
        String pkHostUid = RoomController.getInstance().getRoomManager().getPkHostUid();
        String pkHostName = "";
        String pkHostAvatar = "";

        RoomStateInfo.PkInfoBean info = RoomController.getInstance().getRoomManager().getRoomStateInfo().getPk_info();
        if (info != null && info.getData() != null) {
            if (info.getData().getInfo2() != null && info.getData().getInfo2().getUser() != null) {
                PKInfo.InfoBean.UserBean userBean = info.getData().getInfo2().getUser();
                pkHostName = userBean.getNickname();
                pkHostAvatar = userBean.getAvatar();
            }
        }

        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(pkHostUid, pkHostName, pkHostAvatar);
    }

}
