/*
 * Lets the room owner pick a voice room category. show asks the user info API for "voice_tags",
 * parses it as a JSON array of strings, and shows a single-choice list with the room's current tag
 * preselected. Picking an item closes the list and at once sends the room-set-tags request with
 * the room id and the URL-encoded tag. That request's reply is only checked for an error code.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * Lets the owner pick the voice room's category from the server's list ("voice_tags"); the room
 * then carries it as its tag.
 */
public class RoomClassifyDialog {
    private final Context context;
    private final long roomId;
    /**
     * Matched against the tag list with equals. A value not in the list gives index -1, which
     * preselects nothing.
     */
    private final String current;

    public RoomClassifyDialog(Context context, long roomId, String current) {
        this.context = context;
        this.roomId = roomId;
        this.current = current;
    }

    public void show() {
        String url = ApiUtils.getApiUserInfo("voice_tags");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // An error code or a missing key ends here without showing anything.
            if (MySingleton.showErrorCode(context, response) || !response.has("voice_tags")) {
                return;
            }
            final List<String> tags = JSON.parseArray(response.optString("voice_tags"), String.class);
            // A null or empty tag list shows no dialog.
            if (tags == null || tags.isEmpty()) {
                return;
            }
            String[] items = tags.toArray(new String[0]);
            new AlertDialog.Builder(context)
                    .setTitle("选择房间分类")
                    .setSingleChoiceItems(items, tags.indexOf(current), (dialog, which) -> {
                        // Picking sends the request right away, even when the already-current tag
                        // is chosen again.
                        setTag(items[which]);
                        dialog.dismiss();
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }, error -> MySingleton.showVolleyError(context, error));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setTag(String tag) {
        String value;
        try {
            // Encoded as UTF-8 form data: a space becomes "+", non-ASCII characters become
            // %-escaped bytes. UTF-8 is always supported, so the raw fallback is not expected to
            // run.
            value = URLEncoder.encode(tag, "UTF-8");
        } catch (Exception e) {
            value = tag;
        }
        String url = ApiUtils.getApiRoomSetTags("&id=" + roomId + "&tags=" + value);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> MySingleton.showErrorCode(context, response),
                error -> MySingleton.showVolleyError(context, error));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
