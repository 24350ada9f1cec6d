package com.pelvonor.chat.common.im.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * The rows of the conversation list: avatar, name, last message (or draft), time and unread
 * count; pinned rows are tinted, the system conversation (uid 0) has its own name and picture, an
 * open accost gift shows a red packet. While chat is forbidden (not noble) user messages are
 * hidden.
 */
public class LKConversationAdapter extends RecyclerView.Adapter<LKConversationAdapter.ConversationViewHolder> {
    private final Context context;
    private final int resource;
    private final List<LKChatMessage> list;

    public LKConversationAdapter(Context context, int resource, List<LKChatMessage> list) {
        this.context = context;
        this.resource = resource;
        this.list = list;
    }

    public String getChatType(int position) {
        if (position < 0 || position >= list.size()) return null;
        return list.get(position).getChat_type();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        LKChatMessage conversation = list.get(position);
        holder.root.setBackgroundColor(conversation.getSort() > 0 && conversation.isCan_sort() ? 0x08000000 : 0);
        if (conversation.getUid() == 0 || "system".equals(conversation.getChat_type())) {
            holder.name.setText("系统消息");
            holder.avatar.setImageResource(R.drawable.system_message);
        } else {
            holder.name.setText(conversation.getNickname());
            holder.avatar.setImageURI(OtherUtils.getFileUrl(conversation.getAvatar()));
        }
        holder.redPacket.setVisibility(View.GONE);
        LKChatMessage.LastMsgBean last = conversation.getLast_msg();
        if (last != null && "strike_up_text".equalsIgnoreCase(last.getData_type()) && last.getFrom_uid() != 0
                && last.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            holder.redPacket.setVisibility(View.VISIBLE);
            holder.redPacket.setImageResource(last.getEnd_time() > System.currentTimeMillis() ? R.drawable.redpacket : R.drawable.redpacket_disable);
        }
        if (last == null) {
            holder.lastMessage.setText("");
        } else if (last.getDraft() != null && !last.getDraft().isEmpty()) {
            holder.lastMessage.setText(LkMessageUtil.getDraft(last.getDraft()));
        } else if (PreferenceManager.getInstance().getChatForbid() == 1 && !"system".equals(conversation.getChat_type())) {
            holder.lastMessage.setText("[开通贵族后可查看消息]");
        } else {
            holder.lastMessage.setText(Html.fromHtml(last.getContent() == null ? "" : last.getContent()));
        }
        if (conversation.getLast_time() != 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(TimeUtil.getTimeStrMill(conversation.getLast_time()));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        int unread = conversation.getUnreads();
        if (unread <= 0) {
            holder.unread.setVisibility(View.INVISIBLE);
        } else {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setBackgroundResource(unread < 10 ? R.drawable.point1 : R.drawable.point2);
            holder.unread.setText(unread > 99 ? context.getString(R.string.time_more) : String.valueOf(unread));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final SimpleDraweeView avatar;
        final TextView name, lastMessage, time, unread;
        final ImageView redPacket;

        ConversationViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            avatar = v.findViewById(R.id.avatar);
            name = v.findViewById(R.id.name);
            lastMessage = v.findViewById(R.id.last_message);
            time = v.findViewById(R.id.message_time);
            unread = v.findViewById(R.id.unread_num);
            redPacket = v.findViewById(R.id.iv_red_packet);
        }
    }
}
