/*
 * Wraps an LKMessage of type 24 whose custom_content keeps the raw "data" JSON of a recommended
 * online user list. The JSON constructor copies the received fields and stores the message;
 * showMessage parses custom_content into RecommendOnLine on each render and shows the users in a
 * wrapping flexbox list. There is no summary, and repeat does nothing.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.adapter.LKCustomOnLineUserAdapter;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.RecommendOnLine;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomOnLineUserMessage extends Message {

    private String TAG = "LKCustomOnLineUserMessage";

    public LKCustomOnLineUserMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Only to_uid is set here, not from_uid or msg_uid; a JSONException leaves the message
     * unsaved.
     */
    public LKCustomOnLineUserMessage(JSONObject jsonObject) {
        message = new LKMessage();
        message.setMsg_type(24);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            message.setServer_msg_id(jsonObject.getString("msg_id"));
            // Kept as a string and parsed only when the message is shown.
            message.setCustom_content(jsonObject.getString("data"));
            message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));
            message.setNickname(jsonObject.getString("nickname"));
            message.setAvatar(jsonObject.getString("avatar"));

            message.setPush(jsonObject.optInt("push"));

            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomOnLineUserMessage JSONException error");
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        List<RecommendOnLine.UserItem> user_list;
        // Parsed again on every call, and getUser_list is called on the result.
        user_list = JSONUtil.fromJSON(message.getCustom_content(), RecommendOnLine.class).getUser_list();
        View view = View.inflate(context, R.layout.new_user_message, getBubbleView(holder));
        RecyclerView new_userView = view.findViewById(R.id.recycler_view);

        // A row direction with wrapping and start justification lays the users out left to right,
        // moving to a new line when a row is full.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(MyApplication.getInstance());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        // The adapter also receives the message along with the user list.
        LKCustomOnLineUserAdapter onLineAdapter = new LKCustomOnLineUserAdapter(message, user_list);
        new_userView.setLayoutManager(flexboxLayoutManager);
        new_userView.setAdapter(onLineAdapter);

        showStatus(holder);

    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * Returns null, so any caller that uses the summary must handle a missing value.
     */
    @Override
    public String getSummary() {
        return null;
    }

    /**
     * Left empty, so resending this message type has no effect.
     */
    @Override
    public void repeat(Context context) {

    }
}
