/*
 * Offers a viewer a one-tap follow of the anchor of the room that is open now. The view is built
 * when show(...) is called, and the follow request reads the room from the room controller.
 * Success marks the room as followed, shows a toast and closes the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Invites a viewer who watched a while to follow the anchor.
 */
public class FavAnchorDialog extends AppCompatDialog {

    /**
     * Context for error messages and the success toast.
     */
    private final Activity activity;

    public FavAnchorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Builds a new layout on each call and replaces the content view, so calling show again
     * refreshes the avatar and name.
     */
    public void show(String avatar, String nickname) {
        int pad = OtherUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        SimpleDraweeView avatarView = new SimpleDraweeView(getContext());
        // The avatar value is turned into a full file URL before loading.
        avatarView.setImageURI(OtherUtils.getFileUrl(avatar));
        root.addView(avatarView, new LinearLayout.LayoutParams(OtherUtils.dpToPx(64), OtherUtils.dpToPx(64)));

        TextView text = new TextView(getContext());
        // A null nickname is left out of the sentence instead of printing "null".
        text.setText("喜欢" + (nickname == null ? "" : nickname) + "就关注一下吧");
        text.setPadding(0, pad, 0, pad);
        root.addView(text);

        TextView fav = new TextView(getContext());
        fav.setText("关注");
        fav.setPadding(pad, pad / 2, pad, pad / 2);
        fav.setOnClickListener(v -> doFav());
        root.addView(fav);
        setContentView(root);
        show();
    }

    private void doFav() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // With no active room manager the tap does nothing, and the dialog stays open.
        if (roomManager == null) return;
        final String roomId = roomManager.getRoomId();
        // The room id is sent as the followed id, the room id and the origin id, with the room
        // origin type as created_in.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + roomId + "&roomid=" + roomId + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomId);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                response -> {
                    // Only when no error code was reported: the cached room state is marked
                    // followed and the dialog closes; an error leaves it open so the user can try
                    // again.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setIs_fav(true);
                        }
                        ToastUtils.getInstance().showToast(activity, "关注成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }, error -> MySingleton.showVolleyError(activity, error));
        // 5 s timeout with no retries, so each tap sends the follow request once.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(req);
    }
}
