/*
 * Models a voice chat message on top of the shared Message base, built either locally before
 * sending or from a server JSON object; the JSON form is written to the repository as soon as it
 * is built. After a send, the caller marks the local form as succeeded, which copies the server
 * id, time, audio URL and any coin log, or as failed, which fills in local ids. showMessage builds
 * an icon-and-duration row inside the bubble that the base class picks. A tap plays the audio from
 * a cache file named after the URL's last path segment, downloading it first when absent, and
 * playback drives the icon's frame animation.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LKVoiceMessage extends Message {

    private static final String TAG = "LKVoiceMessage";

    public LKVoiceMessage(LKMessage message) {
        this.message = message;
    }
    /**
     * Builds an outgoing message from the current user with msg_type 15, the same type the JSON
     * constructor sets. msg_uid gets the recipient id, the same value as to_uid. No timestamp, ids
     * or path are set here; they come later from setLKVoiceMessageSuccess or
     * setLKVoiceMessageFail.
     */
    public LKVoiceMessage(String nickname, String avatar, long voice_duration, int to_uid) {
        this.message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(15);
        message.setVoice_duration(voice_duration);

        message.setAvatar(avatar);
        message.setNickname(nickname);
    }

    /**
     * Applies the server reply, reading every field from result.msg, with the audio URL under
     * msg.data.url. A missing key throws JSONException, which is only logged, so the state stays
     * SendSucc and any fields set before the failing key stay set.
     */
    public void setLKVoiceMessageSuccess(JSONObject result){
        if (message == null) return;

        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));
            message.setVoice_path(result.getJSONObject("msg").getJSONObject("data").getString("url"));

            // The coin log object is keyed by user id as a string. Only the current user's entry
            // is parsed, stored on the message and passed to updateMoney to refresh balances. If
            // that key is absent, getJSONObject throws and the catch below runs.
            if (result.getJSONObject("msg").getJSONObject("data").has("coin_log")) {
                JSONObject log = result.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                Coin_log coin_log = JSON.parseObject(log.toString(), Coin_log.class);
                message.setCoin_log(coin_log);
                updateMoney(log,PreferenceManager.getInstance().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKVoiceMessageSuccess JSONException error");
        }
    }

    /**
     * The same generated id goes into both server_msg_id and chat_text_id, so Message.equals can
     * still match this instance. The empty voice path makes playVoice return without doing
     * anything.
     */
    public void setLKVoiceMessageFail(){
        if (message == null) return;

        String chat_text_id = genRanmdomStr();

        message.setState(LKMessageStatus.SendFail);

        message.setTimestamp(System.currentTimeMillis());

        message.setServer_msg_id(chat_text_id);
        message.setChat_text_id(chat_text_id);
        message.setVoice_path("");
    }



    /**
     * Builds a received message from server JSON. The sender uid fills both msg_uid and from_uid.
     * push is read with optInt, so a missing key gives 0 instead of throwing. Fields parsed before
     * an error are kept, and save runs in every case, even after a JSONException.
     */
    public LKVoiceMessage(JSONObject message) {
        this.message=new LKMessage();
        this.message.setMsg_type(15);
        this.message.setState(LKMessageStatus.SendSucc);
        try {

            this.message.setMsg_uid(Long.parseLong(message.getString("uid")));
            this.message.setChat_text_id(message.getString("chat_text_id"));
            this.message.setNickname(message.getString("nickname"));
            this.message.setAvatar(message.getString("avatar"));
            this.message.setServer_msg_id(message.getString("msg_id"));
            this.message.setTimestamp(Long.parseLong(message.getString("created_at_ms")));
            this.message.setVoice_path(message.getJSONObject("data").getString("url"));
            this.message.setVoice_duration(Long.parseLong(message.getJSONObject("data").getString("duration")));
            this.message.setFrom_uid(Long.parseLong(message.getString("uid")));
            this.message.setTo_uid(Long.parseLong(message.getString("to_uid")));
            this.message.setPush(message.optInt("push"));

            // Unlike setLKVoiceMessageSuccess, the coin log entry here is looked up under the
            // sender's uid, and updateMoney is not called.
            if (message.getJSONObject("data").has("coin_log")) {
                JSONObject log = message.getJSONObject("data").getJSONObject("coin_log").getJSONObject(message.getString("uid"));
                Coin_log coin_log = JSON.parseObject(log.toString(), Coin_log.class);
                this.message.setCoin_log(coin_log);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKVoiceMessage JSONException error");
        }

        save();
    }

    /**
     * Own messages put the duration text first and the icon on the right. Other users' messages
     * put the tinted icon first and the text after it. The 10 given to setMargins is in raw
     * pixels, not dp.
     */
    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {

        LinearLayout ll = new LinearLayout(MyApplication.applicationContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);

        ImageView iv = new ImageView(MyApplication.applicationContext);
        iv.setImageResource(message.getFrom_uid() == PreferenceManager.getInstance().getUserId() ? R.drawable.right_voice : R.drawable.left_voice);
        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            iv.setColorFilter(context.getResources().getColor(R.color.black80));
        }
        // The cast only works while right_voice and left_voice are animation drawables. This same
        // instance is captured by the click listener so playback can start and stop it.
        final AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();

        TextView tv = new TextView(MyApplication.applicationContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(MyApplication.applicationContext.getResources().getColor(isSelf() ? R.color.white : R.color.black80));
        tv.setText(message.getVoice_duration() + "″");

        // Converts 18 by 14 dp to pixels with the screen density; for example, density 2.0 gives a
        // 28 px wide and 36 px high icon.
        int iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);

        if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            ll.addView(tv);
            iconParams.setMargins(10, 0, 0, 0);
            iv.setLayoutParams(iconParams);
            ll.addView(iv);
        } else {
            iv.setLayoutParams(iconParams);
            ll.addView(iv);
            textParams.setMargins(10, 0, 0, 0);
            tv.setLayoutParams(textParams);
            ll.addView(tv);
        }

        // clearView empties the bubble and drops any earlier click listener before the new row is
        // added, so views and listeners from a previous bind on this holder do not pile up.
        clearView(holder);
        getBubbleView(holder).addView(ll);
        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read at click time, so a URL set later by setLKVoiceMessageSuccess
                // is the one played.
                playVoice(frameAnimation, message.getVoice_path());
            }
        });

        // showPayStatus runs after showStatus because, when a coin log is present, it hides the
        // error and sending views again.
        showStatus(holder);
        showPayStatus(holder);
    }

    /**
     * The cast means any context other than ChatActivity throws ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity)context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        return MyApplication.applicationContext.getString(R.string.summary_voice);
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void playVoice(final AnimationDrawable frameAnimation, String url) {
        if (url == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "该版本不支持旧版数据");
            return;
        } else if (url.equals(""))
            return;

        String[] strings = url.split("/");
        if (strings.length < 4) return;

        final String filename = strings[strings.length - 1];
        final String filePath = FileUtil.getCacheFilePath(filename);

        File file = new File(filePath);
        if (file.exists()) {
            playLocalVoice(frameAnimation, filePath);
        } else {
            // The part after the host name is turned back into a full URL by OtherUtils and
            // downloaded into the cache directory under the same file name, so filePath points at
            // that file once onResponse runs.
            String fullImgFileNameUrl = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(url));
            OkHttpUtils.get()
                    .url(fullImgFileNameUrl)
                    .build()
                    .execute(new FileCallBack(FileUtil.getCache(), filename) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a download error only a network toast is shown, and nothing is
                            // played.
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.no_network_tips));
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            playLocalVoice(frameAnimation, filePath);
                        }
                    });
        }
    }

    /**
     * Playback starts before the animation, and the stop listener then halts the animation and
     * resets it to frame 0. Any exception from these steps is only printed.
     */
    private void playLocalVoice(final AnimationDrawable frameAnimation, String filePath) {
        try {
            MediaUtil.getInstance().play(filePath);

            frameAnimation.start();

            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    frameAnimation.stop();
                    frameAnimation.selectDrawable(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
