/*
 * Shows a centred, wrap-content dialog whose body is a RoomNowRateFragment held in the child
 * fragment manager, with a confirm button that only dismisses it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.pelvonor.chat.modules.chatroom.fragment.RoomNowRateFragment;
import com.quavovia.huadeng.R;

public class RoomRateNowLevelDialog extends DialogFragment implements View.OnClickListener {

    private RoomNowRateFragment mRoomNowRateFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent status flag is added only on KITKAT and later, and all window settings
        // are skipped when the dialog has no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate_now, container, false);
        // A fragment already in the container, such as one restored by the child fragment manager
        // after recreation, is reused instead of a second copy being stacked on top.
        mRoomNowRateFragment = (RoomNowRateFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (mRoomNowRateFragment == null) {
            mRoomNowRateFragment = new RoomNowRateFragment();
            // commit() only schedules the transaction, so the fragment is attached after this
            // method returns rather than immediately.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mRoomNowRateFragment)
                    .show(mRoomNowRateFragment)
                    .commit();
        }

        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view has this listener, and any other id falls through without effect.
        switch (v.getId()){
            case R.id.confirm:
                dismiss();
                break;
            default:
                break;
        }
    }
}
