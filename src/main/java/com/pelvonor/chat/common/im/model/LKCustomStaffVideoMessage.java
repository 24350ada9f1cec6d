/*
 * Parses a pushed staff short video into an LKMessage that holds a Video with its file, covers and
 * optional length, and stores it at once. showMessage draws a slightly dimmed cover that opens
 * VideoPlayerActivity on tap. A parse failure is logged, and message is left non-null with nothing
 * stored.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Video;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short video message (msg_type 19, data_type video), sent by the staff account.
 */
public class LKCustomStaffVideoMessage extends Message {
    private static final String TAG = "LKCustomStaffVideoMessage";

    public LKCustomStaffVideoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Pushed message; stored once parsed.
     */
    public LKCustomStaffVideoMessage(JSONObject jsonObject) {
        try {
            message = LKMessage.fromPush(jsonObject, 19);
            JSONObject data = jsonObject.getJSONObject("data");
            Video video = new Video();
            video.setFilename(data.optString("filename"));
            video.setCover(data.optString("cover"));
            video.setCover_filename(data.optString("cover_filename"));
            String length = data.optString("length");
            // Length is set only for an all-digit string: "125" gives 125, while "12.5", "" or
            // "-3" leave the Video's default. A digit string too large for an int makes parseInt
            // throw, so the catch runs and nothing is saved.
            if (length.matches("\\d+")) video.setLength(Integer.parseInt(length));
            message.setVideo(video);
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomStaffVideoMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        final Video video = message.getVideo();
        // This prefers cover_filename, the reverse of the private video. Only null falls back to
        // cover, and an empty cover_filename from optString does not.
        ImageView iv = MessageViews.image(context, video == null ? null : (video.getCover_filename() != null ? video.getCover_filename() : video.getCover()), 140, 180);
        // Alpha 230 out of 255 dims the cover a little.
        iv.setImageAlpha(230);
        iv.setOnClickListener(v -> {
            // Rows without a Video ignore the tap.
            if (video == null) return;
            Intent intent = new Intent(context, com.pelvonor.chat.modules.me.VideoPlayerActivity.class);
            intent.putExtra("video", video);
            context.startActivity(intent);
        });
        getBubbleView(holder).addView(iv);
        showStatus(holder);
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
        return "[视频]";
    }
}
