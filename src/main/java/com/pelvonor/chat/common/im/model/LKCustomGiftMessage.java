/*
 * Wraps an LKMessage of type 2 that carries a gift item and a coin log, built for sending from a
 * nickname, avatar and peer uid, from a received JSON payload, or from a stored LKMessage. After a
 * send, setLKCustomGiftMessageSuccess fills the server ids, timestamp, gift and the current user's
 * coin entry from the response's "msg" object, then updates the balance and stores the message.
 * setLKCustomGiftMessageFail fills generated ids and an empty gift and coin log instead.
 * showMessage inflates a gift bubble whose colours and price text depend on whether the current
 * user sent it.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomGiftMessage extends Message {
    /**
     * Used only as the tag for log output.
     */
    private String TAG = "LKCustomGiftMessage";

    public LKCustomGiftMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing gift to uid: msg_uid and to_uid both hold the peer, and from_uid is the
     * current user.
     */
    public LKCustomGiftMessage(String nickname, String avatar, int uid) {
        this.message = new LKMessage();
        this.message.setMsg_uid(uid);
        this.message.setTo_uid(uid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setMsg_type(2);
        this.message.setAvatar(avatar);
        this.message.setNickname(nickname);
    }

    /**
     * Parses a received gift; a JSONException leaves the message partly filled and skips both
     * updateMoney and save.
     */
    public LKCustomGiftMessage(JSONObject jsonObject) {
        message = new LKMessage();
        message.setMsg_type(2);
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setServer_msg_id(jsonObject.getString("msg_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            // A non-numeric value makes Long.parseLong throw NumberFormatException, which this
            // catch block does not handle, so it reaches the caller.
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            message.setFrom_uid(Long.parseLong(jsonObject.getString("uid")));
            message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));
            // 当前用户是发送方时，会话对象取接收方的字段
            boolean isTrans = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();

            // Example: if the current user 7 sends to 9, isTrans is true and msg_uid is 9 with
            // to_nickname and to_avatar; if 9 sends to 7, msg_uid is still 9, now with nickname
            // and avatar.
            message.setMsg_uid(Long.parseLong(isTrans ? jsonObject.getString("to_uid") : jsonObject.getString("uid")));
            message.setNickname(isTrans ? jsonObject.getString("to_nickname") : jsonObject.getString("nickname"));
            message.setAvatar(isTrans ? jsonObject.getString("to_avatar") : jsonObject.getString("avatar"));

            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            GiftList.GiftItem giftItem = JSON.parseObject(dataJsonObject.toString(),GiftList.GiftItem.class);
            // The filename is stored as the part after the host name; the success path below
            // stores it as received.
            giftItem.setFilename(OtherUtils.getUrlAfterHostName(giftItem.getFilename()));

            message.setGift_log(giftItem);
            // coin_log is an object keyed by user id as a string, and only the current user's
            // entry is read; a missing entry throws JSONException, so the message is neither
            // priced nor saved.
            JSONObject coinObj = dataJsonObject.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coinObj.toString(), Coin_log.class);
            message.setCoin_log(coin_log);

            // optInt yields 0 when "push" is absent.
            message.setPush(jsonObject.optInt("push"));

            // The balance is updated from the same coin entry before the message is persisted.
            updateMoney(coinObj, PreferenceManager.getInstance().getUserId()); // 更新余额
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomGiftMessageSuccess JSONException error");
        }
    }

    /**
     * Completes a sent gift from the response, whose fields sit under "msg"; uid, nickname and
     * avatar keep their values from the sending constructor, and nothing happens if message is
     * null.
     */
    public void setLKCustomGiftMessageSuccess(JSONObject jsonObject){
        if(message==null){
            return;
        }
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setServer_msg_id(jsonObject.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(jsonObject.getJSONObject("msg").getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(jsonObject.getJSONObject("msg").getString("created_at_ms")));
            JSONObject dataJsonObject = jsonObject.getJSONObject("msg").getJSONObject("data");
            GiftList.GiftItem giftItem = JSON.parseObject(dataJsonObject.toString(),GiftList.GiftItem.class);
            message.setGift_log(giftItem);
            JSONObject coinObj = jsonObject.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log coin_log = JSON.parseObject(coinObj.toString(), Coin_log.class);
            message.setCoin_log(coin_log);

            updateMoney(coinObj,PreferenceManager.getInstance().getUserId()); // 更新余额
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomGiftMessageSuccess JSONException error");
        }
    }

    /**
     * Both ids get the same generated string and the time is the local clock; the empty Coin_log
     * and GiftItem are not null, so showMessage does not return early for this message.
     */
    public void setLKCustomGiftMessageFail(){
        if(message == null){
            return;
        }
        String uuid = genRanmdomStr();
        message.setServer_msg_id(uuid);
        message.setChat_text_id(uuid);
        message.setTimestamp(System.currentTimeMillis());
        message.setCoin_log(new Coin_log());
        message.setGift_log(new GiftList.GiftItem());
    }

    public GiftList.GiftItem getData() {
        return message.getGift_log();
    }
    public Coin_log getCoin_log() {return message.getCoin_log();}

    /**
     * Clears the holder first, then shows nothing more if the gift or coin log is null.
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        if (getData() == null || getCoin_log() == null) {
            return;
        }
        View view = View.inflate(context, R.layout.nim_message_item_gift, getBubbleView(holder));
        ImageView giftImg = view.findViewById(R.id.giftImg);
        TextView giftName = view.findViewById(R.id.giftName);
        TextView giftNumber = view.findViewById(R.id.giftNumber);
        TextView giftPrice = view.findViewById(R.id.giftPrice);

        if (!TextUtils.isEmpty(getData().getFilename())) {
            OtherUtils.displayImage(context,getData().getFilename(), giftImg);
        }
        giftName.setText(getData().getName());
        // Example: a gift number of 3 shows as "x 3".
        giftNumber.setText("x " + getData().getNumber());
        String giftPriceText = "";

        Log.w(TAG, getCoin_log().toString());

        // For the sender only coins are shown: coins 10 gives "10金币", and coins 0 leaves the price
        // empty.
        if (isSelf()) {
            giftName.setTextColor(context.getResources().getColor(R.color.white));
            giftNumber.setTextColor(context.getResources().getColor(R.color.colorControlNormal));
            giftPrice.setTextColor(context.getResources().getColor(R.color.colorControlNormal));
            if (getCoin_log().getCoins() != 0) {
                giftPriceText = getCoin_log().getCoins() + "金币";
            }
            holder.rightMessage.setBackgroundResource(R.drawable.chat_bubbles_my);
            holder.rightMessage.setPadding(OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), OtherUtils.dpToPx(15), OtherUtils.dpToPx(10));
        } else {
            giftName.setTextColor(context.getResources().getColor(R.color.black80));
            giftNumber.setTextColor(context.getResources().getColor(R.color.global_color));
            giftPrice.setTextColor(context.getResources().getColor(R.color.global_color));
            // For the receiver coins take priority over money: coins 0 with money 5 gives "+5积分",
            // and both 0 leaves the price empty.
            if (getCoin_log().getCoins() != 0) {
                giftPriceText = "+" + getCoin_log().getCoins() + "金币";
            } else if (getCoin_log().getMoney() != 0) {
                giftPriceText = "+" + getCoin_log().getMoney() + "积分";
            }
        }
        giftPrice.setText(giftPriceText);
        showStatus(holder);

        // Pay icons, pay status and the system message are hidden on both sides.
        holder.leftPayIcon.setVisibility(View.GONE);
        holder.leftPayStatus.setVisibility(View.GONE);
        holder.rightPayStatus.setVisibility(View.GONE);
        holder.systemMessage.setVisibility(View.GONE);

    }

    /**
     * The cast means repeat works only when context is a ChatActivity; any other context throws
     * ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }
    /**
     * Called by the JSON constructor and by setLKCustomGiftMessageSuccess.
     */
    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * Gift messages always use this fixed label as their summary.
     */
    @Override
    public String getSummary() {
        return "[礼物]";
    }

}
