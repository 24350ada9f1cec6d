/*
 * Shows an animated sticker taken from file_name as an image bubble. A push goes through the JSON
 * constructor, which fills the message, attaches the coin log and stores it before display. An
 * LKMessage loaded from storage uses the other constructor, which stores nothing.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gif face message (msg_type 16): an animated sticker file.
 */
public class LKCustomGifFaceMessage extends Message {
    private static final String TAG = "LKCustomGifFaceMessage";

    public LKCustomGifFaceMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Pushed message; stored once parsed.
     */
    public LKCustomGifFaceMessage(JSONObject jsonObject) {
        try {
            // Builds the common fields first, so a missing "data" object still leaves a message
            // with sender and type, just not saved.
            message = LKMessage.fromPush(jsonObject, 16);
            JSONObject data = jsonObject.getJSONObject("data");
            message.setGif_file_name(data.optString("file_name"));
            message.setCoin_log(LKMessage.coinLog(data, jsonObject.getString("uid")));
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomGifFaceMessage JSONException error");
            // Falls back to an empty LKMessage so later display calls never see null.
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // The sticker is shown in a fixed 100 by 100 image, whatever its own size.
        getBubbleView(holder).addView(MessageViews.image(context, message.getGif_file_name(), 100, 100));
        showPayStatus(holder);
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
        return "[表情]";
    }
}
