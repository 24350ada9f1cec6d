/*
 * Backs the group chat message list, binding each GroupChatMessage with a view holder chosen from
 * its getTypeInt code. refresh loads a page and either replaces the list or appends to it.
 * insertNewOne adds a live message. A gift-log message from the same user as one of the last four
 * rows replaces that row instead of adding a new one. Each inserted message is then saved, and
 * each replacing message is updated.
 */
package com.pelvonor.chat.modules.happchat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;
import com.pelvonor.chat.modules.happchat.HappyChatActivity;
import com.pelvonor.chat.modules.happchat.listener.GCMsgClickListener;
import com.pelvonor.chat.modules.happchat.listener.OnHappyChatContentClickListener;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.happchat.utils.GroupChatMsgUtil;
import com.pelvonor.chat.modules.happchat.viewholder.GiftLogViewHolder;
import com.pelvonor.chat.modules.happchat.viewholder.GroupChatBaseViewHolder;
import com.pelvonor.chat.modules.happchat.viewholder.TextEmojiViewHolder;
import com.pelvonor.chat.modules.happchat.viewholder.TipViewHolder;
import com.pelvonor.chat.modules.happchat.viewholder.VoiceViewHolder;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class HappyChatMsgAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflatr;
    private List<GroupChatMessage> mData;
    private HappyChatActivity activity;
    /**
     * Read once when the adapter is built; every bind passes it to the holder.
     */
    private long mCurrentUserId;
    private OnHappyChatContentClickListener mListener;

    public HappyChatMsgAdapter(HappyChatActivity activity) {
        this.activity = activity;
        mInflatr = LayoutInflater.from(activity);
        mData = new ArrayList<>();
        mCurrentUserId = PreferenceManager.getInstance().getUserId();
    }

    public void setOnMsgContentClick(OnHappyChatContentClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Codes 1, 2, 17 and 15 each pick their own holder, all on one shared layout; any other
        // code falls back to the text and emoji holder.
        switch (viewType) {
            case 1:
                holder = new TextEmojiViewHolder(mInflatr.inflate(R.layout.groupchat_common_item,
                        parent, false));
                break;
            case 2:
                holder = new GiftLogViewHolder(mInflatr.inflate(R.layout.groupchat_common_item,
                        parent, false));
                break;
            case 17:
                holder = new TipViewHolder(mInflatr.inflate(R.layout.groupchat_common_item,
                        parent, false));
                break;
            case 15:
                holder = new VoiceViewHolder(mInflatr.inflate(R.layout.groupchat_common_item,
                        parent, false));
                break;
            default:
                // 未知消息类型
                holder = new TextEmojiViewHolder(mInflatr.inflate(R.layout.groupchat_common_item,
                        parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Builds a new click listener on every bind with the message and its position; the cast
        // expects each holder created above to be a GroupChatBaseViewHolder.
        GCMsgClickListener listener = new GCMsgClickListener(activity, mData.get(position), position);
        ((GroupChatBaseViewHolder) holder).bindData(mData.get(position), position, mCurrentUserId, listener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getTypeInt();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void refresh(boolean isFirst, List<GroupChatMessage> source) {
        // Null or empty input returns early, so the old rows are kept even when isFirst is set.
        if (source == null || source.size() == 0) {
            return;
        }
        if (isFirst) {
            mData.clear();
        }
        // Appending 5 messages to 10 rows notifies an insert of 5 items starting at index 10.
        int start = mData.size();
        mData.addAll(source);
        if (isFirst) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, source.size());
        }
    }

    // 接受到新消息
    public void insertNewOne(GroupChatMessage gcMessage) {
        if (gcMessage == null) return;
        int size = mData.size();
        // The first message is always appended and saved.
        if (size == 0) {
            mData.add(gcMessage);
            notifyItemInserted(size);
            gcMessage.save();
        } else {
            String type = gcMessage.getType();
            // The type is matched against the gift-log key ignoring case.
            if (ChatMsgTypeEnum.GIFT_LOG.getKey().equalsIgnoreCase(type)) {
                // Looks back at most four rows from the end; lookbacks past the start of the list
                // are null.
                GroupChatMessage lastOne = mData.get(size - 1);
                GroupChatMessage twoLast = size >= 2 ? mData.get(size - 2) : null;
                GroupChatMessage threeLast = size >= 3 ? mData.get(size - 3) : null;
                GroupChatMessage fourLast = size >= 4 ? mData.get(size - 4) : null;
                // Checked newest first, so only the nearest matching row is replaced; with five
                // rows, a match two from the end replaces index 3. A replacing message is updated
                // rather than saved.
                if (GroupChatMsgUtil.isSameUserGiftMsg(lastOne, gcMessage)) {
                    // 同一用户的礼物消息，替换并更新，不用插入消息
                    mData.set(size - 1, gcMessage);
                    notifyItemChanged(size - 1);
                    gcMessage.update();
                } else if (GroupChatMsgUtil.isSameUserGiftMsg(twoLast, gcMessage)) {
                    mData.set(size - 2, gcMessage);
                    notifyItemChanged(size - 2);
                    gcMessage.update();
                } else if (GroupChatMsgUtil.isSameUserGiftMsg(threeLast, gcMessage)) {
                    mData.set(size - 3, gcMessage);
                    notifyItemChanged(size - 3);
                    gcMessage.update();
                } else if (GroupChatMsgUtil.isSameUserGiftMsg(fourLast, gcMessage)) {
                    mData.set(size - 4, gcMessage);
                    notifyItemChanged(size - 4);
                    gcMessage.update();
                } else {
                    // 前面几个都没有，新增
                    mData.add(gcMessage);
                    notifyItemInserted(size);
                    gcMessage.save();
                }
            } else {
                // 其他情况，新增
                mData.add(gcMessage);
                notifyItemInserted(size);
                gcMessage.save();
            }
        }
    }
}
