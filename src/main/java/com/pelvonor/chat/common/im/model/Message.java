/*
 * Shared base for chat messages; it wraps an LKMessage and renders the parts that all message
 * types share into a ChatAdapter row. getBubbleView picks the left, right or centre panel from the
 * message type and whether the sender is the current user, styles it and returns the container
 * that subclasses fill in showMessage; clearView, showStatus and showPayStatus work on that same
 * holder. setHasTime compares against the previous message to decide whether the time header
 * shows. Equality goes by chat_text_id, and balance refreshes go to UserHelper from coin log data.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.Random;

import org.json.JSONObject;

public abstract class Message implements IMessage {
    protected String from_avatar;
    protected String from_name;
    private boolean hasTime;
    /**
     * The wrapped record, package-private so subclasses in this package set it in their
     * constructors. Most methods here use it without a null check.
     */
    LKMessage message;

    /**
     * Returns the peer's name: to_name for the current user's own messages, from_name otherwise.
     * getAvatar below follows the same rule.
     */
    public String getName(){
        if (isSelf()){
            return to_name;
        }
        return from_name;
    }
    protected String to_name;

    public String getAvatar(){
        if (isSelf()){
            return to_avatar;
        }
        return from_avatar;
    }

    protected String to_avatar;//终点的avatar

    public Message() {
    }

    /**
     * The current time in milliseconds followed by the MD5 of a random integer from 0 to 9999. Two
     * calls in the same millisecond collide only if they draw the same one of 10,000 values.
     */
    public String genRanmdomStr(){
        Random random = new Random();
        return System.currentTimeMillis() + MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }

    public LKMessage getMessage() {
        return message;
    }

    /**
     * Each call also resets the timestamp header and the panel visibility. Type 24 uses the centre
     * panel. Types 4, 5, 18, 21 and 22 get no bubble background or padding, and type 22 from
     * another user also gets a 200 dp avatar top margin. All other types get a bubble with 10 dp
     * padding and 15 dp on the right for own messages or on the left for others.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder holder) {
        holder.timestamp.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        holder.timestamp.setText(TimeUtil.getChatTimeStrMill(message.getTimestamp()));
        LinearLayout.LayoutParams avatarParam = (LinearLayout.LayoutParams) holder.rl_left_avatar.getLayoutParams();
        if (message.getMsg_type() == 24) {
            holder.leftPanel.setVisibility(View.GONE);
            holder.rightPanel.setVisibility(View.GONE);
            holder.centrePanel.setVisibility(View.VISIBLE);
            return holder.centrePanel;
        } else if (message.getMsg_type() == 4 || message.getMsg_type() == 5 || message.getMsg_type() == 18 ||
                message.getMsg_type() == 21 || message.getMsg_type() == 22) {
            if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                holder.leftPanel.setVisibility(View.GONE);
                holder.centrePanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.VISIBLE);
                holder.rightMessage.setBackgroundResource(0);
                holder.rightMessage.setPadding(0, 0, 0, 0);
                return holder.rightMessage;
            } else {
                holder.leftPanel.setVisibility(View.VISIBLE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.centrePanel.setVisibility(View.GONE);
                holder.leftMessage.setBackgroundResource(0);
                holder.leftMessage.setPadding(0, 0, 0, 0);
                if (message.getMsg_type() == 22) {
                    avatarParam.topMargin = OtherUtils.dpToPx(200);
                } else {
                    avatarParam.topMargin = OtherUtils.dpToPx(0);
                }
                return holder.leftMessage;
            }
        } else {
            avatarParam.topMargin = OtherUtils.dpToPx(0);
            if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                holder.leftPanel.setVisibility(View.GONE);
                holder.centrePanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.VISIBLE);
                holder.rightMessage.setBackgroundResource(R.drawable.bg_chat_bubbles_my);
                holder.rightMessage.setPadding(OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), OtherUtils.dpToPx(15), OtherUtils.dpToPx(10));
                return holder.rightMessage;
            } else {
                holder.leftPanel.setVisibility(View.VISIBLE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.centrePanel.setVisibility(View.GONE);
                holder.leftMessage.setBackgroundResource(R.drawable.bg_chat_bubbles_other);
                holder.leftMessage.setPadding(OtherUtils.dpToPx(15), OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), OtherUtils.dpToPx(10));
                return holder.leftMessage;
            }
        }
    }

    /**
     * Sending shows the spinner, SendSucc hides both indicators, and SendFail shows the error and
     * also hides the left panel. A state not listed here leaves the views unchanged.
     */
    public void showStatus(ChatAdapter.ViewHolder holder) {
        switch (message.getState()) {
            case Sending:
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
                break;
            case SendFail:
                holder.error.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.GONE);
                holder.leftPanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Parses the JSON string with fastjson and only sets the coin log; nothing is persisted or
     * refreshed here.
     */
    public void setCoin_log(String jsonString) {
        Coin_log coin_log = JSON.parseObject(jsonString,Coin_log.class);
        message.setCoin_log(coin_log);
    }

    /**
     * The left pay icon is hidden first and only shown again for text, gif and voice. With no coin
     * log the left status is INVISIBLE, keeping its space, while the right one is GONE. The sender
     * side shows money, or coins when there is no money, and the receiver side shows coins.
     */
    public void showPayStatus(ChatAdapter.ViewHolder holder) {
        holder.leftPayIcon.setVisibility(View.GONE);
        if ((message == null) || (message.getCoin_log() == null)) {
            holder.rightPayStatus.setVisibility(View.GONE);
            holder.leftPayStatus.setVisibility(View.INVISIBLE);
        } else if (isSelf()) {
            if (message.getCoin_log().getMoney() == 0 && message.getCoin_log().getCoins() == 0) {
                holder.rightPayStatus.setVisibility(View.GONE);
            } else {
                // When both amounts are non-zero, the money text is written last and wins; for
                // example, coins 5 and money 3 shows "+3" with the points suffix.
                if (message.getCoin_log().getCoins() != 0)
                    holder.rightPayStatus.setText(message.getCoin_log().getCoins() + "金币");
                if (message.getCoin_log().getMoney() != 0)
                    holder.rightPayStatus.setText("+"+message.getCoin_log().getMoney() + "积分");
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
                holder.rightPayStatus.setVisibility(View.VISIBLE);
            }
        } else {
            if (message.getCoin_log().getCoins() == 0) {
                holder.leftPayStatus.setVisibility(View.GONE);
            } else {
                if (message.getCoin_log().getCoins() != 0) {
                    // Text, gif and voice messages show a pay label with its icon in place of the
                    // coin amount.
                    if (this instanceof LKCustomTextMessage || this instanceof LKCustomGifFaceMessage || this instanceof LKVoiceMessage) {
                        holder.leftPayStatus.setText("付费");
                        holder.leftPayIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftPayStatus.setText(message.getCoin_log().getCoins() + "金币");
                    }
                }
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
                holder.leftPayStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isSelf() {
        return message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * lkMessage is the previous message; with none, the header shows. Otherwise the header shows
     * only when this message is more than 300,000 ms later. For example, 360,000 ms apart gives
     * true, while exactly 300,000 ms gives false.
     */
    public void setHasTime(LKMessage lkMessage) {
        if (lkMessage == null) {
            hasTime = true;
            return;
        }
        // a message not yet stamped counts as sent now
        long timestamp = message.getTimestamp() == 0 ? System.currentTimeMillis() : message.getTimestamp();
        hasTime = timestamp - lkMessage.getTimestamp() > 300*1000;
    }

    public boolean isSendFail() {
        return  message.getState() == LKMessageStatus.SendFail;
    }

    /**
     * Each getBubbleView call here also re-applies the panel and timestamp settings.
     */
    protected void clearView(ChatAdapter.ViewHolder holder) {
        getBubbleView(holder).removeAllViews();
        getBubbleView(holder).setOnClickListener(null);
    }

    public String getSender() {
        return String.valueOf(message.getFrom_uid());
    }

    /**
     * Refreshes coins for the payer uid and money for to_uid from the stored balances; a null log
     * is ignored.
     */
    protected void updateMoney(Coin_log coin_log) {
        if (coin_log == null)
            return;
        UserHelper.getInstance().sendRefreshCoinsMsgReceive(coin_log.getUid(),coin_log.getHas_coins());
        UserHelper.getInstance().sendRefreshMoneyMsgReceive(coin_log.getTo_uid(),coin_log.getHas_money());
        UserHelper.getInstance().sendRefreshMoneyMsgReceive(coin_log.getTo_uid(),coin_log.getHas_money());
    }

    /**
     * Refreshes only the balances that the JSON contains. has_money and has_beans both go to the
     * money refresh, so when both are present, the has_beans value is sent last.
     */
    public void updateMoney(JSONObject coinLogJson,long uid) {
        if (coinLogJson == null)
            return;
        if(coinLogJson.has("has_money")){
            UserHelper.getInstance().sendRefreshMoneyMsgReceive(uid,coinLogJson.optLong("has_money"));
        }
        if(coinLogJson.has("has_beans")){
            UserHelper.getInstance().sendRefreshMoneyMsgReceive(uid,coinLogJson.optLong("has_beans"));
        }
        if(coinLogJson.has("has_coins")){
            UserHelper.getInstance().sendRefreshCoinsMsgReceive(uid,coinLogJson.optLong("has_coins"));
        }

    }

    /**
     * Writes the coin log's money and coins to the repository row with this chat_text_id; it is
     * skipped when there is no coin log.
     */
    protected void updateMoneyByDb() {
        if (message.getCoin_log() == null) return;
        ChatRepository.getInstance().updateMessageById(message.getChat_text_id(), message.getCoin_log().getMoney(), message.getCoin_log().getCoins());
    }

    /**
     * Two messages are equal only when both chat_text_ids are non-null and match. A message
     * without an id is not equal even to itself, and any object that is not a Message gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof Message) && (((Message) obj).getMessage().getChat_text_id() != null) && (getMessage().getChat_text_id() != null)){
            return ((Message) obj).getMessage().getChat_text_id().equals(getMessage().getChat_text_id());
        }else {
            return false;
        }
    }

    /**
     * LKVoiceMessage shows the usual order: clearView, add content to getBubbleView, then
     * showStatus and showPayStatus.
     */
    @Override
    public abstract void showMessage(ChatAdapter.ViewHolder messageHolder, Context context);

    @Override
    public abstract void repeat(Context context);

    @Override
    public abstract void save();

    @Override
    public abstract String getSummary();
}
