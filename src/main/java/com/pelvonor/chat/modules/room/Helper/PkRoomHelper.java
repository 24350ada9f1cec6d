/*
 * Tracks a live room's PK stage and switches the room between live mode and PK mode as stage
 * updates arrive. Updates enter through pkInfo, or through initPKInfo when joining mid-session.
 * Each update is compared with the last stored stage to pick a transition, such as idle to PK, PK
 * to punish or punish to PK, and only afterwards is the new stage stored. The helper also keeps
 * the MQTT topic list, the PK opponent's stream details in RoomManager, the invite and answer
 * dialogs, and a delayed retry that reconnects to the opponent's room through a weakly held
 * Handler.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.PKInviteDialog1;
import com.pelvonor.chat.modules.room.widgets.PkAnswerDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class PkRoomHelper {

    private static final String TAG = PkRoomHelper.class.getSimpleName();
    /**
     * Set true by switchPkMode and false by switchLiveMode; pkComplete only tears down while it is
     * true, and the invite dialog is only shown while it is false.
     */
    private boolean isPKMode;//是否在pk的模式下
    private BaseRoomHelper mBaseRoomHelper;
    private PKRoomFragment mPkRoomFragment;
    private PkAnswerDialog mPkAnswerDialog;
    private Activity mActivity;
    private PKInviteDialog1 mPKInviteDialog;
    /**
     * Holds the stage that was last applied, starting as UNKNOWN and reset to UNKNOWN by
     * switchLiveMode; transition methods read it as the previous stage before pkInfo or initPKInfo
     * overwrite it.
     */
    private PKInfo.PKStageEnum pkStageEnum = PKInfo.PKStageEnum.UNKNOWN;
    /**
     * A non-empty list stops subcrible from subscribing again; it is emptied by switchPkMode,
     * clearTopic or a successful unsubscribe.
     */
    private ArrayList<String> mTopic = new ArrayList<>();
    /**
     * Reset to false on every entry into PK or punish; the first PUNISH update that arrives while
     * already in PUNISH does a full refresh and sets it, and later ones only refresh the punish
     * timer.
     */
    private boolean initPunish = false; // 惩罚阶段是否已初始化


    /**
     * MyHandler uses Handler's no-argument constructor, so this helper must be built on a thread
     * that has a Looper, and retries run on that thread.
     */
    public PkRoomHelper(BaseRoomHelper baseRoomHelper, PKRoomFragment pkRoomFragment, Activity activity) {
        mBaseRoomHelper = baseRoomHelper;
        mPkRoomFragment = pkRoomFragment;
        mActivity = activity;
        mHandler = new MyHandler(this);
    }

    public boolean isPKMode() {
        return isPKMode;
    }

    private void setPKMode(boolean PKMode) {
        isPKMode = PKMode;
    }

    /**
     * When this equals "1" the PK start animation is skipped; each switchPkMode fragment path sets
     * it back to null, so it affects one start only.
     */
    private String startType = null;

    public void setStartType(String startType) {
        this.startType = startType;
    }

    private PKInfo.PKStageEnum getPkStageEnum() {
        return pkStageEnum;
    }

    public boolean isPkPunish() {
        return getPkStageEnum() == PKInfo.PKStageEnum.PUNISH;
    }

    private void setPkStageEnum(PKInfo.PKStageEnum pkStageEnum) {
        this.pkStageEnum = pkStageEnum;
    }

    public PKRoomFragment getPkRoomFragment() {
        return mPkRoomFragment;
    }

    public void clearTopic() {
        mTopic.clear();
    }

    /**
     * The star count is refreshed first, then the transition is chosen from the incoming stage
     * together with the stored previous stage. Example: stored PK and incoming PUNISH leads to
     * pkInfoSetPunish, then pkToPunish, and only after that does the stored stage become PUNISH.
     */
    public void pkInfo(PKInfo info) {
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null && pkFragment.getOnActivityCreated()) {
            pkFragment.updatePkStarNumber(info);
        }
        if (info.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
            subcrible(info);
            updatePKInfo(info);
        } else if (info.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
            subcrible(info);
            pkInfoSetPunish(info);
        } else {
            updateIdle();
        }
        // This must come after the dispatch above, because the transition methods compare against
        // the old value.
        setPkStageEnum(info.getPkStageEnum());

        // 闭麦
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The mute rules apply only to the info2 user. If stop_audio is above 0, that anchor is
        // shielded. Otherwise the remote stream is muted or unmuted to match the room's
        // isShieldPkHostAudio flag.
        if (roomManager != null) {
            // Keeps the room state's own PK data in step with each update so that other readers of
            // RoomStateInfo see it.
            RoomStateInfo.PkInfoBean pkInfoBean = roomManager.getRoomStateInfo().getPk_info();
            if (pkInfoBean != null) {
                pkInfoBean.setData(info);
            }
            if (info.getInfo2().getUser() != null) {
                String uid = info.getInfo2().getUser().getUid();
                if (info.getInfo2().getStop_audio() > 0) {
                    roomManager.operateShieldAnchorAudio(uid, true);
                } else {
                    if (roomManager.isShieldPkHostAudio()) {
                        roomManager.muteRemoteAudioStream(uid, true);
                    } else {
                        roomManager.muteRemoteAudioStream(uid, false);
                    }
                }
            }
        }
    }

    /**
     * The path is chosen by the previous stage: a PK that is already running only refreshes, a PK
     * that follows punish is rebuilt, and any other previous stage starts a new PK.
     */
    private void updatePKInfo(PKInfo info) {
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) {// pk中
            updatePK(info);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) { // 惩罚中
            punishToPK(info);
        } else {
            idleToPK(info);
        }
    }

    /**
     * Clearing initPunish here means the coming punish phase begins with a full refresh.
     */
    private void idleToPK(PKInfo info) {
        initPunish = false;
        pkStart(info);
    }

    /**
     * pkComplete tears the old PK down through switchLiveMode, which also resets the stage to
     * UNKNOWN, before pkStart builds the new one.
     */
    private void punishToPK(PKInfo info) {
        pkComplete();
        pkStart(info);
    }

    /**
     * Updates that arrive before the fragment's activity is created are dropped, not queued.
     */
    private void updatePK(PKInfo info) {
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null && pkFragment.getOnActivityCreated()) {
            pkFragment.updateRoomInfo(info);
        }
    }

    private void pkInfoSetPunish(PKInfo info) {
        if (getPkStageEnum() == PKInfo.PKStageEnum.PK) {// pk中
            pkToPunish(info);
        } else if (getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
            // Only the first punish update after entering this branch does the full updatePK;
            // later ones only restart the countdown and refresh level, avatar and award.
            if (!initPunish) {
                initPunish = true;
                updatePK(info);
            } else {
                updatePunishTime(info);
            }
            // Any exception here, such as one from a null fragment, is swallowed, so the winner
            // cache is updated only when possible and the rest of the update goes on.
            try {
                String winUid = info.getWin_uid();
                PKRoomFragment pkFragment = getPkRoomFragment();
                // The fragment's cache is written only when the winner uid differs from the cached
                // one.
                if (!TextUtils.equals(winUid, pkFragment.getCacheWinUid())) {
                    pkFragment.setCacheWinUid(winUid);
                }
            } catch (Exception e) {
                //ignore
            }
        } else {
            // Joining during punish with no PK seen before takes the full initPKInfo path, which
            // switches into PK mode and shows the result.
            idleToPunish(info);
        }
    }

    /**
     * The winner is cached before the result view is drawn, then the punish countdown starts and
     * the room info is refreshed.
     */
    private void pkToPunish(PKInfo info) {
        getPkRoomFragment().setCacheWinUid(info.getWin_uid());
        pkResultView(info);
        updatePunishTime(info);
        updatePK(info);
    }

    /**
     * A null info is ignored; the countdown is started from punish_time only when the fragment's
     * activity has been created.
     */
    private void updatePunishTime(PKInfo info) {
        if (info == null) {
            return;
        }
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null && pkFragment.getOnActivityCreated()) {
            int punishTime = info.getPunish_time();
            pkFragment.setCountDownTimeStart(punishTime);
            pkFragment.updatePkLevelAndAvatar(info);
            pkFragment.updatePkAward(info);
        }
    }

    /**
     * Delegates to initPKInfo with isFirstClick false, after resetting initPunish.
     */
    private void idleToPunish(PKInfo info) {
        if (info != null) {
            initPunish = false;
            initPKInfo(info);
        }
    }

    /**
     * Any update that is neither PK nor PUNISH ends the PK if one is active and drops all topic
     * subscriptions.
     */
    private void updateIdle() {
        pkComplete();
        clearSbucrible();
    }

    /**
     * The isPKMode guard makes repeated idle updates harmless, because teardown runs only once per
     * PK.
     */
    public void pkComplete() {
        if (isPKMode()) {
            initPunish = false;
            switchLiveMode();
        }
    }

    /**
     * updateCountDownTimeInfo(true) is called before the winner banner and award are shown, and
     * nothing happens until the fragment is ready.
     */
    private void pkResultView(PKInfo pkInfo) {
        String winUid = pkInfo.getWin_uid();
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null && pkFragment.getOnActivityCreated()) {
            pkFragment.updateCountDownTimeInfo(true);
            pkFragment.showPkResultView(winUid);
            pkFragment.updatePkAward(pkInfo);
        }
    }

    /**
     * The toast is shown only when result equals the current user id in string form; any other
     * result is ignored.
     */
    public void pkRefuse(String result) {
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), result)) {
            ToastUtils.getInstance().showToast(mActivity, "对方正忙");
        }
    }

    /**
     * Subscribes once per session, only while mTopic is empty and info2 carries topics, and leaves
     * the other room's subscription first. The cast requires the topic list to be an ArrayList.
     */
    private void subcrible(PKInfo info) {
        if (mTopic.isEmpty() && info != null && info.getInfo2() != null && info.getInfo2().getTopic() != null) {
            mTopic.addAll(info.getInfo2().getTopic());
            MqttReceiver.getInstance().unsubcribeOtherRoom();
            MqttReceiver.getInstance().subscribe((ArrayList<String>) info.getInfo2().getTopic());
        }
    }

    /**
     * mTopic is emptied only in the success callback. If unsubscribing fails, the list keeps its
     * entries and subcrible will not subscribe again until something else clears it.
     */
    private void clearSbucrible() {
        if (mTopic != null && !mTopic.isEmpty()) {
            MqttReceiver.getInstance().unSubscribe(mTopic, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.e(TAG, "clearSbucrible onSuccess");
                    mTopic.clear();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable throwable) {
                    Log.e(TAG, "clearSbucrible onFailure:");
                }
            });
        }
        // Runs whether or not any topics were stored.
        MqttReceiver.getInstance().unsubcribeOtherRoom();
    }

    /**
     * The dialog opens only outside voice rooms and only when the apply is addressed to the
     * current user. It is attached to the application's top activity, not to mActivity, and it is
     * shown before its info is set.
     */
    public void showAnswerPKDialog(PKApplyEntity entity) {
        if (entity != null && !RoomController.getInstance().isVoice()) {
            if (TextUtils.equals(entity.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                mPkAnswerDialog = new PkAnswerDialog(MyApplication.getInstance().getTopActivityStance());
                mPkAnswerDialog.show();
                mPkAnswerDialog.setInfo(entity);
            }
        }
    }

    /**
     * Any invite dialog that is showing is closed and replaced. The new dialog's callback starts
     * matching for the chosen room id through the room user list, but only once the live
     * fragment's activity exists.
     */
    public void showInvitePKDialog() {
        if (mActivity == null) {
            return;
        }
        if (mPKInviteDialog != null && mPKInviteDialog.isShowing()) {
            mPKInviteDialog.dismiss();
        }
        mPKInviteDialog = new PKInviteDialog1(mActivity, (roomId -> {
            LiveRoomFragment baseRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
            if (baseRoomFragment != null && baseRoomFragment.getOnActivityCreated()) {
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().startMatching(roomId);
            }
        }));

        // The dialog is built even in PK mode but is shown only outside it.
        if (!isPKMode && !mPKInviteDialog.isShowing()) {
            mPKInviteDialog.show();
        }
    }

    private void dismissAnswerPKDialog() {
        if (mPkAnswerDialog != null && mPkAnswerDialog.isShowing()) {
            mPkAnswerDialog.dismiss();
        }
    }

    /**
     * The invite dialog reference is dropped so that showInvitePKDialog builds a new one. Any
     * exception from reaching the user list is caught, so dismissal never throws from here.
     */
    public void dismissPKDialog() {
        if (mPKInviteDialog != null) {
            mPKInviteDialog.dismiss();
            mPKInviteDialog = null;
        }
        try {
            LiveRoomFragment baseRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
            if (baseRoomFragment != null && baseRoomFragment.getOnActivityCreated()) {
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updatePkImage(2);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Forwards to the fragment when it exists, whether or not its activity has been created.
     */
    public void initWatchThePoliteData(String name, long number, String pkMode) {
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null) {
            pkFragment.initWatchThePoliteData(name, number, pkMode);
        }

    }

    /**
     * Used for mid-session entry where the entry was not started by a click.
     */
    public void initPKInfo(PKInfo pkInfo) {
        initPKInfo(pkInfo, false);
    }

    /**
     * An UNKNOWN stage ends a running PK. Any other stage needs an info1 user, then sets the PK
     * host and enters PK mode with isNeedDelay true, adding the result and punish timer when in
     * PUNISH. The stage is stored in every case, including when info1 has no user.
     */
    public void initPKInfo(PKInfo pkInfo, boolean isFirstClick) {
        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.UNKNOWN) {
            if (getPkStageEnum() != PKInfo.PKStageEnum.UNKNOWN) {
                pkComplete();
            }
        } else {
            if (pkInfo.getInfo1() != null && pkInfo.getInfo1().getUser() != null) {
                setPkUser(pkInfo);
                switchPkMode(pkInfo, isFirstClick, true);
                updatePK(pkInfo);
                if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                    pkResultView(pkInfo);
                    updatePunishTime(pkInfo);
                }
            }
        }
        setPkStageEnum(pkInfo.getPkStageEnum());

        LogCollect.writeLog("PK半途进入 initPKInfo：" + JSON.toJSONString(pkInfo));
    }

    /**
     * The opponent is whichever side is not this room. Example: room id 100 with info1 uid "100"
     * stores info2's live code, uid and room server; any other id stores info1's.
     */
    public void setPkUser(PKInfo pkInfo) {
        if (pkInfo == null) {
            return;
        }
        String pkHostStreamId;
        String pkHostUid;
        String roomServer;
        if (TextUtils.equals(String.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), pkInfo.getInfo1().getUser().getUid())) {
            pkHostStreamId = pkInfo.getInfo2().getUser().getLive_code();
            pkHostUid = pkInfo.getInfo2().getUser().getUid();
            roomServer = pkInfo.getInfo2().getUser().getRoom_server();
        } else {
            pkHostStreamId = pkInfo.getInfo1().getUser().getLive_code();
            pkHostUid = pkInfo.getInfo1().getUser().getUid();
            roomServer = pkInfo.getInfo1().getUser().getRoom_server();
        }
        RoomController.getInstance().getRoomManager().setPkHostStreamId(pkHostStreamId);
        RoomController.getInstance().getRoomManager().setPkHostUid(pkHostUid);
        RoomController.getInstance().getRoomManager().setPkHostRoomServer(roomServer);
    }

    /**
     * Nothing happens without a base helper and activity. Open dialogs are closed, the PK host is
     * set the same way setPkUser does it, and then the user's own video on a seat above 0 is ended
     * before PK mode starts with no animation delay.
     */
    private void pkStart(PKInfo pkInfo) {
        if (mBaseRoomHelper == null || mActivity == null) {
            return;
        }
        dismissPKDialog();
        dismissAnswerPKDialog();
        PKInfo.InfoBean userLeft = pkInfo.getInfo1();
        PKInfo.InfoBean userRight = pkInfo.getInfo2();

        String pkHostStreamId;
        String pkHostUid;
        String roomServer;
        if (TextUtils.equals(String.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), userLeft.getUser().getUid())) {
            pkHostStreamId = userRight.getUser().getLive_code();
            pkHostUid = userRight.getUser().getUid();
            roomServer = userRight.getUser().getRoom_server();
        } else {
            pkHostStreamId = userLeft.getUser().getLive_code();
            pkHostUid = userLeft.getUser().getUid();
            roomServer = userLeft.getUser().getRoom_server();
        }
        RoomController.getInstance().getRoomManager().setPkHostStreamId(pkHostStreamId);
        RoomController.getInstance().getRoomManager().setPkHostUid(pkHostUid);
        RoomController.getInstance().getRoomManager().setPkHostRoomServer(roomServer);

        // A seat of 0 or below means no seat is taken, so there is no video to stop.
        int seat = mBaseRoomHelper.getSeat();
        if (seat > 0 && mBaseRoomHelper.isVideoPlaying()) {
            mBaseRoomHelper.endVideo(seat);
        }
        switchPkMode(pkInfo, true, false);
        LogCollect.writeLog("PK开始 pkStart：" + JSON.toJSONString(pkInfo));
    }

    /**
     * Teardown order: mode flag, dialogs, stage reset, background, topics, fragment end and hide,
     * stop of the opponent stream, and the live presenter last.
     */
    private void switchLiveMode() {
        if (mActivity == null || mBaseRoomHelper == null) {
            return;
        }
        setPKMode(false);
        dismissPKDialog();
        // pkInfo overwrites this with the incoming stage after dispatch, so the reset lasts only
        // within the current call.
        setPkStageEnum(PKInfo.PKStageEnum.UNKNOWN);
        ImageView pkBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (pkBg != null) {
            pkBg.setVisibility(View.GONE);
        }
        clearSbucrible();
        hidePkBothBg();
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null && pkFragment.getOnActivityCreated()) {
            LogCollect.writeLog("PK结束 pkEnd");
            pkFragment.pkEnd();
        }
        // The fragment is hidden only when the activity is a BaseRoomActivity.
        if (mActivity instanceof BaseRoomActivity) {
            ((BaseRoomActivity) mActivity).hidePKRoomFragment();
        }
        // 停止播放pk主播流
        RoomController.getInstance().getRoomManager().stopPlayPKStream(mBaseRoomHelper.getMicList());
        LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
        if (liveRoomFragment.getOnActivityCreated()) {
            mBaseRoomHelper.getLiveRoomPresenter().switchLiveMode();
        }
    }

    /**
     * If the PK fragment's activity is not created yet, the countdown, stream start and animation
     * are deferred to its onActivityCreated callback. Otherwise they run at once after showing the
     * fragment. Either way the live presenter switches last.
     */
    private void switchPkMode(PKInfo pkInfo, boolean isFirstClick, boolean isNeedDelay) {
        if (mActivity == null || mBaseRoomHelper == null) {
            return;
        }
        // Only the local list is cleared, with no unsubscribe, so the next update's subcrible call
        // can fill it again.
        mTopic.clear();
        setPKMode(true);
        dismissPKDialog();
        ImageView pkBg = mBaseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getPkBg();
        if (pkBg != null) {
            pkBg.setVisibility(View.VISIBLE);
        }
        showPkBothBg(pkInfo);
        PKRoomFragment pkFragment = getPkRoomFragment();
        if (pkFragment != null) {
            if (!pkFragment.getOnActivityCreated()) {
                // The callback captures pkInfo, so the countdown it starts uses the times from
                // this call and not from later updates.
                pkFragment.setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                            int pkTime = pkInfo.getPk_time();
                            pkFragment.setCountDownTimeStart(pkTime);
                        } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                            int punishTime = pkInfo.getPunish_time();
                            pkFragment.setCountDownTimeStart(punishTime);
                        }
                        connectOtherRoom();
                        // The start animation runs only in the PK stage and only when startType is
                        // not "1".
                        if (!"1".equals(startType) && pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                            pkFragment.startPkAnimation(isNeedDelay);

                        }
                        setStartType(null);

                    }
                });
                ((BaseRoomActivity) mActivity).showPKRoomFragment();
            } else {
                ((BaseRoomActivity) mActivity).showPKRoomFragment();
                // Chooses pk_time or punish_time to match the stage; other stages start no
                // countdown.
                if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                    int pkTime = pkInfo.getPk_time();
                    pkFragment.setCountDownTimeStart(pkTime);
                } else if (pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH) {
                    int punishTime = pkInfo.getPunish_time();
                    pkFragment.setCountDownTimeStart(punishTime);
                }
                // 开始播放pk主播流
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {

                    roomManager.startPlayPKStream(mBaseRoomHelper.getMicList());
                    // trtcOnUserEnter is called for the PK host only when the host's room server
                    // equals "qq".
                    if (TextUtils.equals("qq", roomManager.getPkHostRoomServer())) {
                        roomManager.trtcOnUserEnter(roomManager.getPkHostUid());
                    }
                }
                if (!"1".equals(startType) && pkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                    pkFragment.startPkAnimation(isNeedDelay);
                }
                setStartType(null);
            }
        }
        // liveRoomFragment is dereferenced without a null check, so a live fragment must exist
        // here.
        LiveRoomFragment liveRoomFragment = mBaseRoomHelper.getLiveRoomFragment();
        if (liveRoomFragment.getOnActivityCreated()) {
            mBaseRoomHelper.getLiveRoomPresenter().switchPkMode();
        }
    }

    /**
     * 显示PK模式背景
     */
    private void showPkBothBg(PKInfo pkInfo) {
        // Both room covers are set only when both sides, the room manager and both background
        // views all exist.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (pkInfo != null && pkInfo.getInfo1() != null && pkInfo.getInfo2() != null && roomManager != null && roomManager.getSdvPkAnchorBg() != null && roomManager.getSdvPkNegativeSideBg() != null) {
            roomManager.getSdvPkAnchorBg().setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo1().getUser().getRoom_cover()));
            roomManager.getSdvPkNegativeSideBg().setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo2().getUser().getRoom_cover()));
        }
    }

    /**
     * 隐藏PK两边背景
     */
    private void hidePkBothBg() {
        // Hides the two-side background container when the room manager provides it.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && roomManager.getLlPkBothBg() != null) {
            roomManager.getLlPkBothBg().setVisibility(View.GONE);
        }
    }

    /**
     * Ball type 1 shows the ball with progress from ball_percent, and its images are replaced only
     * when both URLs are present; any other type hides it.
     */
    public void showDragonBall(RoomStateInfo roomStateInfo) {
        DragonBall2 dragonBall = getPkRoomFragment().getDragonBall();
        if (roomStateInfo.getBall_type() == 1) {
            if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
            }
            dragonBall.setProgress(roomStateInfo.getBall_percent());
            dragonBall.setVisibility(View.VISIBLE);
        } else {
            dragonBall.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the helper and room manager from RoomController, not from this instance, and does
     * nothing unless PK mode is active, so a delayed retry that fires after PK has ended is
     * ignored.
     */
    private void connectOtherRoom() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && baseRoomHelper != null && baseRoomHelper.getPkRoomHelper() != null && baseRoomHelper.getPkRoomHelper().isPKMode()) {
            // 连接对方房间并播放流
            roomManager.startPlayPKStream(baseRoomHelper.getMicList());
            if (TextUtils.equals("qq", roomManager.getPkHostRoomServer())) {
                roomManager.trtcOnUserEnter(roomManager.getPkHostUid());
            }
        }
    }

    // 重新连接对方房间
    public void retryConnectOtherRoom() {
        // Schedules up to 6 attempts, each 2 seconds after its call. Example: calls 1 to 6 see
        // counts 0 to 5 and each queue a message; call 7 sees 6, resets the count and removes
        // pending messages without scheduling. A successful connection does not reset the count.
        if (mHandler != null) {
            if (mPkRetryConnectCount < 6) {
                mHandler.sendEmptyMessageDelayed(RETRY_CONNECTOTHREROOM_WHAT, RETRY_CONNECTOTHREROOM_DELAY_MILLIS);
                mPkRetryConnectCount++;
            } else {
                restyConnectOtherRoom();
            }
        }
    }

    /**
     * Created in the constructor and bound to that thread's Looper.
     */
    private Handler mHandler;
    /**
     * Delay of 2000 ms between a retry request and its attempt.
     */
    private static final long RETRY_CONNECTOTHREROOM_DELAY_MILLIS = 2 * 1000;
    /**
     * Message code that MyHandler routes to connectOtherRoom.
     */
    private static final int RETRY_CONNECTOTHREROOM_WHAT = 101;
    /**
     * Counts the retries scheduled since the last reset; it is changed only by
     * retryConnectOtherRoom and restyConnectOtherRoom.
     */
    private int mPkRetryConnectCount;

    /**
     * removeCallbacksAndMessages(null) drops every pending message on this handler, including
     * queued retries.
     */
    private void restyConnectOtherRoom() {
        mPkRetryConnectCount = 0;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Has no fragment checks, unlike dismissPKDialog, so the live presenter and its widgets must
     * exist.
     */
    public void updatePkImage() {
        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updatePkImage(2);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the helper alive; a
     * message that arrives after the helper is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PkRoomHelper> mPkRoomHelper;

        private MyHandler(PkRoomHelper pkRoomHelper) {
            mPkRoomHelper = new WeakReference<>(pkRoomHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            PkRoomHelper pkRoomHelper = mPkRoomHelper.get();
            if (pkRoomHelper == null) {
                return;
            }
            if (msg != null) {
                // Only the retry code is acted on; other codes are ignored.
                switch (msg.what) {
                    case RETRY_CONNECTOTHREROOM_WHAT:
                        pkRoomHelper.connectOtherRoom();
                        break;
                    default:
                }
            }
        }
    }

}
