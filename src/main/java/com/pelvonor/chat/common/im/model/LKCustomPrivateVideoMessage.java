/*
 * Parses a pushed private-video message into an LKMessage that holds a Video and the sender's coin
 * log, stores it at once, and later draws it as a cover image that opens
 * PrivateVideoPlayerActivity when tapped. Only the JSON constructor parses; the LKMessage
 * constructor wraps a row that is already loaded. When parsing fails, the JSON constructor still
 * leaves message non-null, so showMessage can run on it.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.PrivateVideoPlayerActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private video message (msg_type 5, data_type private_video): a paid video opened in the private
 * video player.
 */
public class LKCustomPrivateVideoMessage extends Message {
    private static final String TAG = "LKCustomPrivateVideoMessage";

    public LKCustomPrivateVideoMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomPrivateVideoMessage(JSONObject jsonObject) {
        try {
            // fromPush throws JSONException when chat_text_id, created_at_ms, uid or to_uid is
            // absent, and NumberFormatException when the three numeric ones are not numbers; the
            // catch takes both.
            message = LKMessage.fromPush(jsonObject, 5);
            JSONObject data = jsonObject.getJSONObject("data");
            Video video = new Video();
            video.setId(data.optInt("id"));
            // The video's owner is the sender's uid, which is not always the other party.
            video.setUid(message.getFrom_uid());
            video.setLength(data.optInt("length"));
            video.setCover_filename(data.optString("cover_filename"));
            video.setCover(data.optString("cover"));
            video.setFilename(data.optString("filename"));
            video.setIs_seen(data.optString("is_seen"));
            message.setVideo(video);
            // Uses the entry keyed by the sender's uid, so this is null when data.coin_log has no
            // entry for the sender.
            message.setCoin_log(LKMessage.coinLog(data, jsonObject.getString("uid")));
            // Runs only when every step above succeeded, so a failed parse stores nothing.
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomPrivateVideoMessage JSONException error");
            // Guards the case where fromPush itself threw; a bare LKMessage has no video, so the
            // tap handler below returns at once.
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        final Video video = message.getVideo();
        // Prefers cover and falls back to cover_filename when cover is null or empty; optString
        // yields "" for a missing key, so cover "" with cover_filename "a.jpg" shows "a.jpg".
        String cover = video == null ? null : (video.getCover() != null && !video.getCover().isEmpty() ? video.getCover() : video.getCover_filename());
        ImageView iv = MessageViews.image(context, cover, 140, 180);
        iv.setOnClickListener(v -> {
            if (video == null) return;
            Intent intent = new Intent(context, PrivateVideoPlayerActivity.class);
            // The id is sent as a string, e.g. 42 becomes "42", alongside the whole Video object.
            intent.putExtra("id", String.valueOf(video.getId()));
            intent.putExtra("chat_text_id", message.getChat_text_id());
            intent.putExtra("video", video);
            context.startActivity(intent);
        });
        getBubbleView(holder).addView(iv);
        showStatus(holder);
        showPayStatus(holder);
    }

    @Override
    public void repeat(Context context) {
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    @Override
    public String getSummary() {
        return "[私密视频]";
    }
}
