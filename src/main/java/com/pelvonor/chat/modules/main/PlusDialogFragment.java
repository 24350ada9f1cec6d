/*
 * Shows a bottom-anchored, full-width menu dialog of create actions and starts the screen for the
 * tapped one. onCreateView inflates the menu once, wires its buttons to onClick through initView,
 * and styles the dialog window on every call. onClick always dismisses first, then opens the post
 * editor, a live room, a voice room or speed dating. The room and speed-dating actions need the
 * host to be MainActivity, and the two room actions also need RoomController's push permission
 * check to pass.
 */
package com.pelvonor.chat.modules.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.quavovia.huadeng.R;

public class PlusDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Lives as long as the fragment instance; null until the first onCreateView.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and later calls reuse it, but each new dialog's window is
        // set up again.
        Window window = getDialog().getWindow();
        if (rootView == null) {
            // Passing the content frame as parent gives the root its layout params, while
            // attachToRoot false leaves adding it to the dialog machinery.
            rootView = inflater.inflate(R.layout.dialog_fragment_plus,(ViewGroup) window.findViewById(android.R.id.content),false);

            initView();

        }
        // The decor is installed first, because installing it sizes a floating window to wrap its
        // content and would undo the full width set below.
        window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimationFloatingActionButton);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still sit in the previous dialog's content; a view can have only one
        // parent, so returning it without detaching would make adding it throw an
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voice_room).setOnClickListener(this);
        rootView.findViewById(R.id.btn_live).setOnClickListener(this);
        rootView.findViewById(R.id.btn_speed_dating).setOnClickListener(this);
        // btn_close shares this listener and falls into the default case, where the dismiss at the
        // top of onClick is all that happens.
        rootView.findViewById(R.id.btn_dynamic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()){
            case R.id.btn_dynamic:
                startActivity(new Intent(getContext(), DynamicAddActivity.class));
                break;
            case R.id.btn_live:
            {
                FragmentActivity context = getActivity();
                // If the host is not MainActivity, or getActivity returns null because the
                // fragment is detached, the tap only closes the dialog.
                if (context instanceof MainActivity)
                    if (RoomController.checkPushPermissions((MainActivity) context))
                        RoomController.getInstance().startLiveRoom(context);
            }
                break;

            case R.id.btn_speed_dating:
            {
                FragmentActivity context = getActivity();
                if (context instanceof MainActivity)
                    SpeedDatingActivity.start((MainActivity) context);
            }
                break;

            case R.id.btn_voice_room:
            {
                FragmentActivity context = getActivity();
                if (context instanceof MainActivity)
                    if (RoomController.checkPushPermissions((MainActivity) context))
                        RoomController.getInstance().startVoiceRoom(context);
            }
                break;

            default:
                break;
        }
    }
}
