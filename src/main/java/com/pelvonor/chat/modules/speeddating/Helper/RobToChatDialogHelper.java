/*
 * Process-wide queue of incoming video-match offers, shown one at a time in a RobToChatDialog on
 * the top activity. addData filters each offer by dating state and by the foreground screen,
 * parses and de-duplicates it, queues it, and calls show. show polls the head of the queue only
 * when mIsDialogShowing is false. A cancel or a failed accept moves on to the next offer. A
 * successful accept empties the queue, dismisses the dialog and stops the timer. All of these
 * steps share the queue, the flag and mDialog.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.dialog.RobToChatDialog;
import com.pelvonor.chat.modules.speeddating.listener.RobToChatDialogListener;
import com.pelvonor.chat.modules.speeddating.model.VideoMatchBean;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class RobToChatDialogHelper {

    private static RobToChatDialogHelper _instance;

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static RobToChatDialogHelper getInstance() {
        if (_instance == null) {
            _instance = new RobToChatDialogHelper();
        }
        return _instance;
    }

    /**
     * FIFO queue: add appends and poll takes the oldest offer.
     */
    private LinkedList<VideoMatchBean> mVideoMatches;
    private boolean mIsDialogShowing = false;
    private RobToChatDialog mDialog;
    private Timer mTimer;
    private FindSpeedDatingActivityTask mTimerTask;

    public RobToChatDialogHelper() {
        mVideoMatches = new LinkedList<VideoMatchBean>();
    }

    public boolean isVideoMatchShowing() {
        return mIsDialogShowing;
    }

    /**
     * Removes every queued offer with this id. If the dialog currently shows that id, the match is
     * cancelled through the dialog.
     */
    public void removeMatch(String id) {
        if (TextUtils.isEmpty(id)) return;
        if (mVideoMatches != null && mVideoMatches.size() > 0) {
            Iterator<VideoMatchBean> iterator = mVideoMatches.iterator();
            while (iterator.hasNext()) {
                if (id.equals(iterator.next().getId())) {
                    iterator.remove();
                }
            }
        }
        if (mDialog != null && mDialog.isShowing() && mDialog.getData() != null
                && id.equals(mDialog.getData().getId())) {
            mDialog.cancelMatch();
        }
    }

    public void addData(String json) {

        // Offers are accepted only while the state is STATE_START_DATING (3).
        if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING) {
            return;
        }

        Activity topActivity = MyApplication.getInstance().getTopActivityStance();
        // Offers that arrive during an AV call are dropped, not queued.
        if (topActivity != null && topActivity instanceof AVChatActivity) {
            return;
        }

        // Unless the floating dating window is active, offers are accepted only when
        // SpeedDatingActivity is on top. A null top activity passes this check.
        if (!MyApplication.getInstance().mIsSpeedDatingFloatWindow && topActivity != null &&
                !(topActivity instanceof SpeedDatingActivity)) {
            return;
        }

        if (TextUtils.isEmpty(json)) return;

        VideoMatchBean videoMatchBean = JSON.parseObject(json, VideoMatchBean.class);

        if (videoMatchBean != null && videoMatchBean.isIntegrity()) {
            if (mVideoMatches == null) {
                mVideoMatches = new LinkedList<>();
            }
            // An offer is skipped if it is already queued (by VideoMatchBean equality) or its id
            // matches the dialog on screen. getCurrentShowStreamId returns "" rather than null, so
            // equals can be called directly.
            if (!mVideoMatches.contains(videoMatchBean) && !getCurrentShowStreamId().equals(videoMatchBean.getId())) {
                mVideoMatches.add(videoMatchBean);
            }
        }
        // show runs even when nothing was added, so every incoming message also retries offers
        // already queued.
        show();
    }

    private void show() {
        // Only one dialog at a time. The flag is set when a dialog is shown and cleared on dismiss,
        // cancel or failure.
        if (mIsDialogShowing) return;
        if (mVideoMatches == null || mVideoMatches.size() == 0) return;
        checkShowDialog();
    }

    private void checkShowDialog() {
        // poll removes the offer before showDialog checks the activity. If showDialog returns
        // early, that offer is not put back.
        VideoMatchBean bean = mVideoMatches.poll();
        if (bean == null) return;
        showDialog(bean);
    }

    private void showDialog(VideoMatchBean data) {
        Activity topActivity = MyApplication.getInstance().getTopActivityStance();
        if (topActivity == null) return;
        mDialog = new RobToChatDialog(topActivity, R.style.CommonDialogStyle);
        // The flag turns true when the dialog is shown, not when it is created.
        mDialog.setOnShowListener(dialog -> mIsDialogShowing = true);
        mDialog.setRobToChatDialogListener(new RobToChatDialogListener() {
            @Override
            public void onCancelClick() {
                next();
            }

            @Override
            public void onAcceptSucceed() {
                clearMatches();
            }

            @Override
            public void onAcceptFailed() {
                next();
            }

            @Override
            public void onDialogDismiss() {
                mIsDialogShowing = false;
            }
        });
        // If the top activity is finishing or destroyed, nothing is shown and the flag stays
        // false, so the next addData can try again.
        if (topActivity.isFinishing() || topActivity.isDestroyed()) {
            mIsDialogShowing = false;
            return;
        }
        try {
            // The flag is set before show, so a nested call to addData during show cannot open a
            // second dialog.
            mIsDialogShowing = true;
            mDialog.show();
            // The data is applied after show.
            mDialog.setData(data);
            OtherUtils.playSupeiVideo();
        } catch (Exception e) {
            e.printStackTrace();
            mIsDialogShowing = false;
        }
    }

    /**
     * The flag is cleared first; otherwise show would return immediately and the queue would
     * stall.
     */
    private void next() {
        mIsDialogShowing = false;
        show();
    }

    /**
     * Clears the flag, empties the queue, dismisses and drops the dialog, and cancels any timer
     * and task, so no queued offer appears afterwards.
     */
    private void clearMatches() {
        mIsDialogShowing = false;
        mVideoMatches.clear();
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("异常了");
        }
        mDialog = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
    }

    public void clearVideoMatches() {
        clearMatches();
    }

    private String getCurrentShowStreamId() {
        if (mDialog != null && mDialog.isShowing()) {
            if (mDialog.getData() != null) {
                return mDialog.getData().getId();
            }
        }
        return "";
    }

    /**
     * Runs on the timer thread. When SpeedDatingActivity is on top, it cancels and clears both the
     * timer and the task, then polls the next offer on the UI thread. Both fields must be non-null
     * when this runs.
     */
    private void findActivity() {
        Activity topActivity = MyApplication.getInstance().getTopActivityStance();
        if (topActivity != null && topActivity instanceof SpeedDatingActivity) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerTask = null;
            topActivity.runOnUiThread(() -> checkShowDialog());
        }
    }


    class FindSpeedDatingActivityTask extends TimerTask {

        @Override
        public void run() {
            findActivity();
        }
    }
}
