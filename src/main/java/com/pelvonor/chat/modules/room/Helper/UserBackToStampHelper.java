/*
 * Shows, from one shared instance, the dialog for poking the anchor and the dialog for the user's
 * poke back. Each dialog is kept in a public field so that repeated calls do not stack visible
 * copies. The anchor dialog also vibrates twice before showing.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import com.pelvonor.chat.modules.room.widgets.AnchorChuoDialog;
import com.pelvonor.chat.modules.room.widgets.UserBackToStampDialog;

public class UserBackToStampHelper {
    public AnchorChuoDialog mAnchorChuoDialog;
    public UserBackToStampDialog mUserBackToStampDialog;

    /**
     * The holder class creates the instance when getInstance first touches it.
     */
    public static UserBackToStampHelper getInstance() {
        return RoomUserBackToStampHolder.sInstance;
    }

    //戳一下主播的弹窗
    public void showAnchorChuo(Context context) {
        // A new dialog is built only when none is visible; a visible anchor or back-to-stamp
        // dialog blocks it.
        if (mAnchorChuoDialog == null || !mAnchorChuoDialog.isShowing()) {
            mAnchorChuoDialog = new AnchorChuoDialog(context);
        }
        if (mAnchorChuoDialog != null && !mAnchorChuoDialog.isShowing() && (mUserBackToStampDialog == null || !mUserBackToStampDialog.isShowing())) {
            // Vibrates for 200 ms, then again 300 ms later. The delay runs on a Handler tied to
            // the calling thread's looper, so the caller needs a looper thread.
            final Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null && mVibrator.hasVibrator()) {
                mVibrator.vibrate(200);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVibrator.vibrate(200);
                    }
                }, 300);
            }
            mAnchorChuoDialog.show();
        }
    }

    //用户回戳的弹窗
    public void showUserBackToStamp(Context context) {
        // Replaces the held reference with a fresh dialog unless the current one is visible.
        if (mUserBackToStampDialog == null || !mUserBackToStampDialog.isShowing()) {
            mUserBackToStampDialog = new UserBackToStampDialog(context);
        }
        if (mUserBackToStampDialog != null && !mUserBackToStampDialog.isShowing()) {
            mUserBackToStampDialog.show();
        }
    }

    private static class RoomUserBackToStampHolder {
        private static final UserBackToStampHelper sInstance = new UserBackToStampHelper();
    }
}
