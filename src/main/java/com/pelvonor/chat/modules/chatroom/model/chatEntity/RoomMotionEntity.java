/*
 * Parses a motion message into plain string fields and a list of integer points. It shows the
 * message as a system line of text. The text is kept only when the "point" array has exactly one
 * or three entries; otherwise it stays empty. getSpannableString copies that text into the content
 * and adds no spans.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;

public class RoomMotionEntity extends CommonChatEntity {
    private String text = "";
    private String created_by;
    private String id;
    private String pic;
    private String length;
    private String cover;
    /**
     * This list stays empty when "point" is missing, empty, or has a size other than 1 or 3.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();

    public RoomMotionEntity(UIType ui_type, String room_id, String message) {
        super(ui_type,room_id,message);
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_MOTION.getKey());
        try {
            JSONObject json = JSONObject.parseObject(message);
            created_by = json.getString("created_by");
            id = json.getString("id");
            cover = json.getString("cover");
            pic = json.getString("pic");
            length = json.getString("length");

            JSONArray jsonArray = json.getJSONArray("point");
            // Returning here leaves text as "", even when the message has a "text" key.
            if(jsonArray==null || jsonArray.isEmpty()){
                return;
            }
            if (jsonArray.size() == 1) {
                // Each entry is cast straight to Integer. A value of another type throws
                // ClassCastException, which is caught below. In that case text stays "", and for
                // three entries the list may be partly filled.
                arrayList.add((Integer) jsonArray.get(0));
                text = json.getString("text");
            } else if (jsonArray.size() == 3) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    arrayList.add((Integer) jsonArray.get(i));
                }
                text = json.getString("text");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // The field text is copied into the content first. The local variable of the same name
        // then shadows the field and holds only the prefixed display string.
        setContent(text);
        String text = "系统消息: " + getContent();
        SpannableString sp = new SpannableString(text);
        return new SpannableStringBuilder(sp);
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getText() {
        return text;
    }

    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getCover() {
        return cover;
    }

    public String getLength() {
        return length;
    }
}
