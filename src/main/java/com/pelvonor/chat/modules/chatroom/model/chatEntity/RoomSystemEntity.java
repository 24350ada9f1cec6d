/*
 * Parses a room system notice from its JSON and renders it as chat text. The constructor reads the
 * text (from "text", or from "content" when "text" is absent) and an optional image address. Once
 * the caller has loaded that image, the two-argument getSpannableString puts it inline before the
 * text, scaled to the entity's scale_height. The one-argument override renders the text alone.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * System notice (type "text"): "text" with an optional leading image "img".
 */
public class RoomSystemEntity extends CommonChatEntity {
    /**
     * Raw "img" value, unchanged. It is null when the field is missing or when parsing failed;
     * getImgUrl turns it into a full address through OtherUtils.getFileUrl.
     */
    private String imgUrl;

    public RoomSystemEntity(UIType uiType, String room_id, String json) {
        super(uiType, room_id, json);
        this.ui_type = uiType;
        this.room_id = room_id;
        // The type is fixed to the system-message key whatever the JSON holds.
        setType(MsgTypeEnum.ROOM_SYS_MSG.getKey());
        try {
            JSONObject obj = JSONObject.parseObject(json);
            // A present but empty "text" is kept; only a missing or null "text" falls back to
            // "content".
            setContent(obj.getString("text") != null ? obj.getString("text") : obj.getString("content"));
            imgUrl = obj.getString("img");
        } catch (Exception e) {
            // On a parse failure the entity is still built, with content and imgUrl left unset.
            e.printStackTrace();
        }
    }

    public boolean existImg() {
        return !TextUtils.isEmpty(imgUrl);
    }

    public String getImgUrl() {
        return OtherUtils.getFileUrl(imgUrl);
    }

    public SpannableStringBuilder getSpannableString(Context context, Bitmap img) {
        String content = getContent() == null ? "" : getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (img != null) {
            Drawable drawable = new BitmapDrawable(context.getResources(), img);
            int height = scale_height;
            // Keeps the bitmap's aspect ratio at the fixed height, with integer division. For
            // example, a 200x100 bitmap with scale_height 40 gets 200*40/100 = 80 px width. A
            // zero-height bitmap is drawn square, height by height.
            int width = img.getHeight() == 0 ? height : img.getWidth() * height / img.getHeight();
            drawable.setBounds(0, 0, width, height);
            SpannableString icon = new SpannableString("img ");
            // The span covers only the three letters "img", which the picture replaces; the
            // trailing space stays as a gap before the text.
            icon.setSpan(new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(icon);
        }
        builder.append(content);
        return builder;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        return getSpannableString(context, null);
    }
}
