package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LKChatMessage> list = new ArrayList<>();

    public RoomMessageAdapter(Context context, List<LKChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isVoice = RoomController.getInstance().isVoice();
        ConversationViewHolder mHolder = (ConversationViewHolder) holder;
        mHolder.position = position;
        LKChatMessage conversation = list.get(position);
        if (isVoice) {
            mHolder.root.setBackgroundColor(conversation.getSort() > 0 && conversation.isCan_sort() ? 0xFF171326 : Color.TRANSPARENT);
        } else {
            mHolder.root.setBackgroundColor(conversation.getSort() > 0 && conversation.isCan_sort() ? 0x08000000 : Color.TRANSPARENT);
        }
        if (conversation.getUid() == 0) {
            int nameMaxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
            if (nameMaxWidth > 0) {
                mHolder.tvName.setMaxWidth(nameMaxWidth);
            }
            mHolder.tvName.setTextColor(context.getResources().getColor(isVoice ? R.color.white : R.color.gray_3));
            String logo = "logo";
            String content = "系统消息" + logo;
            SpannableString sp = new SpannableString(content);
            Drawable d = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int size = OtherUtils.dpToPx(15);
            d.setBounds(0, 0, size, size);
            sp.setSpan(new CenterImageSpan(d, 1), 4, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.tvName.setText(sp);
            mHolder.avatar.setImageResource(R.drawable.system_message);
        } else if (conversation.getUid() == -1) {
            int nameMaxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
            if (nameMaxWidth > 0) {
                mHolder.tvName.setMaxWidth(nameMaxWidth);
            }
            mHolder.tvName.setTextColor(0xffff4d81);
            String logo = "logo";
            String content = "客服" + logo;
            SpannableString sp = new SpannableString(content);
            Drawable d = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int size = OtherUtils.dpToPx(15);
            d.setBounds(0, 0, size, size);
            sp.setSpan(new CenterImageSpan(d, 1), 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.tvName.setText(sp);
            mHolder.avatar.setImageResource(R.drawable.customer_avatar);
        } else if (conversation.getUid() != -2) {
            mHolder.tvName.setTextColor(context.getResources().getColor(isVoice ? R.color.white : R.color.gray_3));
            mHolder.tvName.setText(conversation.getNickname());
            mHolder.avatar.setImageURI(OtherUtils.getFileUrl(conversation.getAvatar()));
            LKChatMessage.LastMsgBean lastMsgBean = conversation.getLast_msg();
            if (lastMsgBean != null) {
                long uid = PreferenceManager.getInstance().getUserId();
                String dataType = lastMsgBean.getData_type();
                if ("strike_up_text".equalsIgnoreCase(dataType) && lastMsgBean.getFrom_uid() != 0 && uid != lastMsgBean.getFrom_uid()) {
                    mHolder.ivRedPacket.setVisibility(View.VISIBLE);
                    if (lastMsgBean.getEnd_time() > System.currentTimeMillis()) {
                        mHolder.ivRedPacket.setImageResource(R.drawable.redpacket);
                    } else {
                        mHolder.ivRedPacket.setImageResource(R.drawable.redpacket_disable);
                    }
                    lastMsgBean.setContent("<font color='#FF538D'>[对方发来搭讪礼物]</font>");
                } else {
                    mHolder.ivRedPacket.setVisibility(View.GONE);
                }
            } else {
                mHolder.ivRedPacket.setVisibility(View.GONE);
            }
        }
        if (conversation.getLast_msg().getDraft() != null && !conversation.getLast_msg().getDraft().isEmpty()) {
            mHolder.lastMessage.setText(LkMessageUtil.getDraft(conversation.getLast_msg().getDraft()));
        } else {
            mHolder.lastMessage.setText(Html.fromHtml(conversation.getLast_msg().getContent()));
        }
        if (conversation.getLast_time() != 0) {
            mHolder.time.setVisibility(View.VISIBLE);
            mHolder.time.setText(TimeUtil.getTimeStrMill(conversation.getLast_time()));
        } else {
            mHolder.time.setVisibility(View.GONE);
        }
        long up = conversation.getUnreads();
        if (up <= 0) {
            mHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            mHolder.unread.setVisibility(View.VISIBLE);
            String upStr = String.valueOf(up);
            if (up < 10) {
                mHolder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                mHolder.unread.setBackgroundResource(R.drawable.point2);
                if (up > 99)
                    upStr = context.getResources().getString(R.string.time_more);
            }
            mHolder.unread.setText(upStr);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public SimpleDraweeView avatar;
        public TextView tvName, lastMessage, time, unread;
        public int position;
        public RelativeLayout root;
        public ImageView ivRedPacket;

        public ConversationViewHolder(View v) {
            super(v);

            root = (RelativeLayout) v.findViewById(R.id.root);
            tvName = (TextView) v.findViewById(R.id.name);
            avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
            lastMessage = (TextView) v.findViewById(R.id.last_message);
            time = (TextView) v.findViewById(R.id.message_time);
            unread = (TextView) v.findViewById(R.id.unread_num);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            ivRedPacket = (ImageView) v.findViewById(R.id.iv_red_packet);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemLongClick(view, position);
            }
            return false;
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
