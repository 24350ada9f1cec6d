/*
 * Shows who is calling and whether it is a voice or video invite, and rings on the music stream.
 * Accepting or refusing stops the ring, hands the call to the shared AVChatController and closes
 * the screen. The screen registers itself with that controller when it is created. The back key is
 * swallowed, so a button press is the only way out that this class handles.
 */
package com.pelvonor.chat.modules.callin;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * The incoming-call screen for a chat_to message ("data"): it rings until the call is answered,
 * which opens the call screen, or refused.
 */
public class CallInActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_in);
        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        try {
            // A missing or malformed "data" extra makes this throw; the catch leaves the avatar
            // and texts unset, but the screen still registers and rings.
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            ((SimpleDraweeView) findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(data.optString("avatar")));
            ((TextView) findViewById(R.id.tv_nickname)).setText(data.optString("nickname"));
            ((TextView) findViewById(R.id.tv_content)).setText("voice".equals(data.optString("chat_type"))
                    ? R.string.avchat_invited_audio_recieve : R.string.avchat_invited_vedio_recieve);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The controller is given this screen before the ring starts.
        AVChatController.getInstance().setCallInActivity(this);
        // The stream type is set before play so the ring uses the music stream rather than the
        // player's previous one.
        AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
    }

    @Override
    public void onClick(View v) {
        // The ring stops before the id checks, so it stops on any click routed here.
        AVChatSoundPlayer.instance().stop();
        // The helper is read before the branch but only the refuse path uses it, for the call's
        // type and host id.
        AVChatHelper helper = AVChatController.getInstance().getAvChatHelper();
        if (v.getId() == R.id.tv_accept) {
            // The answer is handed to the controller first; finish() then closes this screen.
            AVChatController.getInstance().answerCallIn(this);
            finish();
        } else if (v.getId() == R.id.tv_refuse) {
            // Refusing sends the call type, the host id and the DEFAULT refuse action value.
            AVChatController.getInstance().chatRefuse(helper.getChatType(), helper.getHostId(), AVChatController.RefuseAction.DEFAULT.getValue());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the call screen, back does not leave a ringing call.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        // Every key other than back goes to the normal handling.
        return super.onKeyDown(keyCode, event);
    }
}
