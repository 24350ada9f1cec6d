/*
 * Uses the same call-in layout as the fake call screen, but takes its offer from the shared
 * RoomPopVideoChat held by PopVideoChatHelper rather than from an intent extra. Accept places a
 * video call to the offered user. Refuse first sends coin/pop-chat-cancel for that user and then
 * closes.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * The pop-up video-call advert of room/pop-video-chat: answering calls the user, refusing tells
 * the server (coin/pop-chat-cancel).
 */
public class PopVideoChatActivity extends BaseActivity implements View.OnClickListener {
    private RoomPopVideoChat.UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_in);
        RoomPopVideoChat popVideoChat = PopVideoChatHelper.getInstance().getRoomPopVideoChat();
        // Null-safe chain: a missing offer and a missing user both end up as null and close the
        // screen.
        user = popVideoChat == null ? null : popVideoChat.getUser();
        if (user == null) {
            finish();
            return;
        }
        ((SimpleDraweeView) findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.getNickname());
        ((TextView) findViewById(R.id.tv_content)).setText(user.getContent());
        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_accept) {
            // Closes once the call is placed; on a refusal (no coins) the screen stays under the prompt.
            AVChatController.getInstance().startVideoChat(this, user.getUid(), CreateInType.AVCHAT.getValue(), new AVChatController.ApiCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("ok".equals(response.optString("status"))) finish();
                }

                // Network errors keep the screen open; the controller already reports them.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Returns so that the shared finish below runs only for refuse.
            return;
        } else {
            // Fire-and-forget: both handlers are empty, and the screen closes without waiting for
            // the reply.
            JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinPopChatCancel("&to_uid=" + user.getUid()), null, response -> {
            }, error -> {
            });
            // No retries, so a slow server does not receive the cancel twice.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }
        // Reached only from the refuse branch.
        finish();
    }
}
