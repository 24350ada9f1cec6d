/*
 * Parses a pushed staff picture into an LKMessage that holds a Photo with only its filename, and
 * stores it at once. showMessage draws the picture at 140 by 180 and opens PhotoBigViewerActivity
 * with the Photo on tap. A parse failure is logged, and message is left non-null with nothing
 * stored.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture message (msg_type 18, data_type picture), sent by the staff account.
 */
public class LKCustomStaffPhotoMessage extends Message {
    private static final String TAG = "LKCustomStaffPhotoMessage";

    public LKCustomStaffPhotoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Pushed message; stored once parsed.
     */
    public LKCustomStaffPhotoMessage(JSONObject jsonObject) {
        try {
            // Missing or non-numeric head fields throw here, and the catch takes them.
            message = LKMessage.fromPush(jsonObject, 18);
            JSONObject data = jsonObject.getJSONObject("data");
            Photo photo = new Photo();
            // A missing filename becomes "" rather than null.
            photo.setFilename(data.optString("filename"));
            message.setPhoto(photo);
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomStaffPhotoMessage JSONException error");
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        // A wrapped row may have no Photo, and then the image gets a null filename.
        final String file = message.getPhoto() == null ? null : message.getPhoto().getFilename();
        ImageView iv = MessageViews.image(context, file, 140, 180);
        iv.setOnClickListener(v -> {
            Intent intent = new Intent(context, com.pelvonor.chat.modules.me.PhotoBigViewerActivity.class);
            // The Photo is read when the tap happens, not when the row is bound.
            intent.putExtra("photo", message.getPhoto());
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
        return "[图片]";
    }
}
