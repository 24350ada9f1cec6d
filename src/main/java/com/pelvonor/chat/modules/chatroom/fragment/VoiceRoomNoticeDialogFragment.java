/*
 * Builds an alert dialog around a length-capped text box, filled with the current room notice from
 * RoomController's room state. Save trims the text, URL-encodes it and sends it as the room_notice
 * user setting in a Volley request. Only after the server answers without an error code does it
 * update the local RoomStateInfo and ask the voice room seat view to redraw its notice. When no
 * room state is available, the dialog still opens but Save does nothing.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.net.URLEncoder;

/**
 * Lets the owner of a voice room edit its notice; the new text is saved as the room's
 * "room_notice" setting and shown at once.
 */
public class VoiceRoomNoticeDialogFragment extends DialogFragment {
    /**
     * The LengthFilter stops typing or pasting past 200 characters, so a longer pasted text is cut
     * to its first 200.
     */
    private static final int MAX_LENGTH = 200;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // info is null when no room manager exists; it is captured once here and reused by the
        // Save button.
        final RoomStateInfo info = roomManager == null ? null : roomManager.getRoomStateInfo();
        final EditText editText = new EditText(getActivity());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setHint("请输入房间公告");
        editText.setMinLines(3);
        // A null notice leaves the box empty, so the hint shows.
        if (info != null && info.getRoom_notice() != null) {
            editText.setText(info.getRoom_notice());
        }
        FrameLayout frame = new FrameLayout(getActivity());
        int pad = OtherUtils.dpToPx(20);
        // Top padding is half the side padding (10 dp against 20 dp) and the bottom has none.
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(editText);
        // The Save lambda trims the text before saving, so an all-space entry is saved as an empty
        // notice; Cancel passes a null listener and just closes.
        return new AlertDialog.Builder(getActivity())
                .setTitle("编辑房间公告")
                .setView(frame)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> save(info, editText.getText().toString().trim()))
                .create();
    }

    private void save(final RoomStateInfo info, final String notice) {
        // Without room state there is no room id to send, so nothing is requested.
        if (info == null) {
            return;
        }
        String value;
        try {
            // Encoding keeps characters such as & and = inside the value: "a&b" is sent as "a%26b"
            // instead of splitting the query.
            value = URLEncoder.encode(notice, "UTF-8");
        } catch (Exception e) {
            value = notice;
        }
        // The activity is taken now so the response callbacks use the reference from when Save was
        // pressed.
        final android.content.Context context = getActivity();
        // The room state id goes in the uid parameter, with the setting key and the encoded value
        // appended to the user-set API URL.
        String url = ApiUtils.getApiUserSet("&uid=" + info.getId() + "&key=room_notice&value=" + value);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // Local state changes only when showErrorCode returns false for the response;
            // otherwise the old notice stays.
            if (!MySingleton.showErrorCode(context, response)) {
                // The raw, unencoded text is stored locally, because that is what the seat view
                // shows.
                info.setRoom_notice(notice);
                BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                // Each link of the chain is checked, so a room without a voice presenter or seat
                // view just skips the redraw.
                if (helper != null && helper.getVoiceRoomPresenter() != null
                        && helper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                    // This runs after setRoom_notice above, so the seat view reads the new text.
                    helper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setNotice();
                }
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // The request is queued and runs asynchronously; the dialog has already closed by the time
        // a response arrives.
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
