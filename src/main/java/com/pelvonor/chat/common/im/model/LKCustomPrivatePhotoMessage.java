/*
 * Covers two kinds of message. A paid photo, built from a type 4 push or from storage, shows as a
 * 140 by 180 image that opens PrivatePhotoViewerActivity on tap. A type 22 card shows a 200 by 200
 * photo over an info line and an optional sign line. The push constructor fills a Photo from
 * "data", taking the owner from the message sender, then saves through ChatRepository. getSummary
 * picks its preview text from the same msg_type.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PrivatePhotoViewerActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private photo message (msg_type 4, data_type private_photo): a paid photo opened in the private
 * photo viewer. msg_type 22 is the local user card (UserInfoCardMessageHelper): the user's photo
 * with nickname, age, city, distance and sign under it.
 */
public class LKCustomPrivatePhotoMessage extends Message {
    private static final String TAG = "LKCustomPrivatePhotoMessage";

    public LKCustomPrivatePhotoMessage(LKMessage message) {
        this.message = message;
    }

    public LKCustomPrivatePhotoMessage(JSONObject jsonObject) {
        try {
            // The push path always builds type 4. A type 22 message only arrives through the
            // LKMessage constructor.
            message = LKMessage.fromPush(jsonObject, 4);
            JSONObject data = jsonObject.getJSONObject("data");
            Photo photo = new Photo();
            photo.setFilename(data.optString("filename"));
            photo.setCover(data.optString("cover"));
            // A missing id becomes 0.
            photo.setId(data.optInt("id"));
            // The photo owner is the sender of the message, not a value from "data".
            photo.setUid(message.getFrom_uid());
            photo.setIs_seen(data.optString("is_seen"));
            message.setPhoto(photo);
            message.setCoin_log(LKMessage.coinLog(data, jsonObject.getString("uid")));
            save();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "LKCustomPrivatePhotoMessage JSONException error");
            // On a parse error the message is kept as far as it got and is not saved; it is only
            // replaced when it is still null.
            if (message == null) message = new LKMessage();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        final Photo photo = message.getPhoto();
        // Uses the cover when it is non-empty and the filename otherwise. A message without a
        // photo passes a null source to the image.
        String cover = photo == null ? null : (photo.getCover() != null && !photo.getCover().isEmpty() ? photo.getCover() : photo.getFilename());
        if (message.getMsg_type() == 22) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.addView(MessageViews.image(context, cover, 200, 200));
            // Joins the parts that are present with two spaces. For example, nickname "A", age 25,
            // no city and distance "1km" give "A  25岁  1km".
            StringBuilder info = new StringBuilder(message.getNickname() == null ? "" : message.getNickname());
            if (message.getAge() != null) info.append("  ").append(message.getAge()).append("岁");
            if (message.getCity() != null) info.append("  ").append(message.getCity());
            if (message.getDistance_text() != null) info.append("  ").append(message.getDistance_text());
            // Passes false as the self flag, so the card text always takes the style of a received
            // message.
            card.addView(MessageViews.text(context, info, false));
            // The sign line is added only when the sign is non-empty, so an empty sign leaves no
            // blank row.
            if (message.getSign() != null && !message.getSign().isEmpty()) {
                card.addView(MessageViews.text(context, message.getSign(), false));
            }
            getBubbleView(holder).addView(card);
        } else {
            ImageView iv = MessageViews.image(context, cover, 140, 180);
            iv.setOnClickListener(v -> {
                // With no photo the image still shows, but a tap does nothing.
                if (photo == null) return;
                Intent intent = new Intent(context, PrivatePhotoViewerActivity.class);
                // The viewer gets the id as a string, along with the chat text id and the Photo
                // object itself.
                intent.putExtra("id", String.valueOf(photo.getId()));
                intent.putExtra("chat_text_id", message.getChat_text_id());
                intent.putExtra("photo", photo);
                context.startActivity(intent);
            });
            getBubbleView(holder).addView(iv);
        }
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
        // Type 22 gets the card preview; every other type reads as a private photo.
        return message.getMsg_type() == 22 ? "[快来跟我聊天吧]" : "[私照]";
    }
}
