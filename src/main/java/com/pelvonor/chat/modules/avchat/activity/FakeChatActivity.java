/*
 * Call-in style screen for a call advert passed as a Serializable FakeAVChatInfo extra. It shows
 * the caller and the per-minute price, places a real video call through AVChatController on
 * accept, and simply closes on refuse.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * The system video-call advert (FakeAVChat): a user offers a video call; answering calls them.
 */
public class FakeChatActivity extends BaseActivity implements View.OnClickListener {
    private FakeAVChatInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_in);
        // Without the extra there is nothing to show, so the screen closes before any view is
        // filled or any listener is set.
        info = (FakeAVChatInfo) getIntent().getSerializableExtra("fake_avchat_data");
        if (info == null) {
            finish();
            return;
        }
        ((SimpleDraweeView) findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        ((TextView) findViewById(R.id.tv_nickname)).setText(info.getNickname());
        ((TextView) findViewById(R.id.tv_content)).setText(info.getContent() + "\n" + info.getVideo_chat_price() + "金币/分钟");
        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_accept) {
            // Closes once the call is placed; on a refusal (no coins) the screen stays under the prompt.
            AVChatController.getInstance().startVideoChat(this, String.valueOf(info.getUid()), CreateInType.AVCHAT.getValue(), new AVChatController.ApiCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("ok".equals(response.optString("status"))) finish();
                }

                // A network error leaves the screen open; the controller shows the error itself
                // after this callback.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Returning skips the finish below, so only refuse closes the screen at once.
            return;
        }
        // Refuse closes without telling the server.
        finish();
    }
}
