package com.pelvonor.chat.modules.avchat.resembleliveroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Conversation rows. The list is held by reference, so the caller's changes appear once it
 * notifies.
 */
public class AVChatPrivateLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private List<LKChatMessage> list;

    public AVChatPrivateLetterAdapter(Context context, List<LKChatMessage> lkChatMessages) {
        this.context = context;
        this.list = lkChatMessages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

       final ConversationViewHolder conversationHolder = (ConversationViewHolder) holder;
        // The position is stored at bind time and reported on click. It is stale if items move
        // without a rebind.
        conversationHolder.position = position;

        final  LKChatMessage mMessages= list.get(position);
        // Pinned rows get black at alpha 0x08, which is 8 of 255, about 3%.
        if (mMessages.getSort() > 0 && mMessages.isCan_sort()) {
            conversationHolder.root.setBackgroundColor(0x08000000);
        } else
            conversationHolder.root.setBackgroundColor(Color.TRANSPARENT);

        // uid 0 is the system row and -1 is customer service. uid -2 matches none of the three
        // branches, so its name, avatar and red packet are not set here.
        if (mMessages.getUid() == 0) {
            // Example: a 1080 px screen at density 3 gives 1080 - 360 = 720 px. The limit applies
            // only when positive.
            final int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120.0F);
            if (maxWidth > 0)
                conversationHolder.tvName.setMaxWidth(maxWidth);
            conversationHolder.tvName.setTextColor(context.getResources().getColor(R.color.gray_3));

            String msgLogo = "系统消息" + "logo";
            SpannableString div = new SpannableString(msgLogo);
            Drawable d = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int logoSize = OtherUtils.dpToPx(15);
            d.setBounds(0, 0, logoSize, logoSize);
            CenterImageSpan span = new CenterImageSpan(d, 1);
            // "系统消息" is 4 chars, so the span covers exactly the 4-char "logo" placeholder.
            div.setSpan(span, 4, msgLogo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//用官方图标替换"logo"占位文字

            conversationHolder.tvName.setText(div);
            conversationHolder.avatar.setImageResource(R.drawable.system_message);
        } else if(mMessages.getUid()==-1 ){
            final int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120.0F);
            if (maxWidth > 0)
                conversationHolder.tvName.setMaxWidth(maxWidth);

            conversationHolder.tvName.setTextColor(0xFFFF4D81);

            String msgLogo = "客服" + "logo";
            SpannableString div = new SpannableString(msgLogo);
             Drawable d = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int logoSize = OtherUtils.dpToPx(15);
            d.setBounds(0, 0, logoSize, logoSize);
            CenterImageSpan span = new CenterImageSpan(d, 1);
            // "客服" is 2 chars, so the span starts at 2 and covers "logo".
            div.setSpan(span, 2, msgLogo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//用官方图标替换"logo"占位文字


            conversationHolder.tvName.setText(div);
            conversationHolder.avatar.setImageResource(R.drawable.customer_avatar);
        }else if(mMessages.getUid()!=-2){
            int color = context.getResources().getColor(R.color.gray_3);
            conversationHolder.tvName.setTextColor(color);
            conversationHolder.tvName.setText(mMessages.getNickname());
            conversationHolder.avatar.setImageURI(OtherUtils.getFileUrl(mMessages.getAvatar()));


            LKChatMessage.LastMsgBean lastMsgBean = mMessages.getLast_msg();
            if(lastMsgBean != null){
                long myuid = PreferenceManager.getInstance().getUserId();
                // A strike-up from someone else shows the red packet. end_time is compared with
                // currentTimeMillis, so it must be in milliseconds.
                if ("strike_up_text".equalsIgnoreCase(lastMsgBean.getData_type()) && lastMsgBean.getFrom_uid() != 0L && myuid != lastMsgBean.getFrom_uid()) {
                    conversationHolder.ivRedPacket.setVisibility(View.VISIBLE);
                    if (lastMsgBean.getEnd_time() > System.currentTimeMillis()) {
                        //红包没过期
                        conversationHolder.ivRedPacket.setImageResource(R.drawable.redpacket);
                    } else {
                        conversationHolder.ivRedPacket.setImageResource(R.drawable.redpacket_disable);
                    }

                    // This overwrites the model's content, so the Html line below shows this label
                    // instead of the original text on every bind.
                    lastMsgBean.setContent("<font color='#FF538D'>[对方发来搭讪礼物]</font>");
                } else {
                    // Hidden explicitly because holders are recycled.
                    conversationHolder.ivRedPacket.setVisibility(View.GONE);
                }
            } else {
                conversationHolder.ivRedPacket.setVisibility(View.GONE);

            }
        }


        // A draft takes precedence over content. A null last_msg clears the text.
        if (mMessages.getLast_msg() == null)
            conversationHolder.lastMessage.setText("");
        else if (mMessages.getLast_msg().getDraft() != null && !mMessages.getLast_msg().getDraft().isEmpty())
            conversationHolder.lastMessage.setText(LkMessageUtil.getDraft(mMessages.getLast_msg().getDraft()));
        else conversationHolder.lastMessage.setText(Html.fromHtml(mMessages.getLast_msg().getContent()));

        // A last_time of 0 means no time; the field is hidden.
        if (mMessages.getLast_time() != 0) {
            conversationHolder.time.setVisibility(View.VISIBLE);
            conversationHolder.time.setText(TimeUtil.getTimeStrMill(mMessages.getLast_time()));
        } else
            conversationHolder.time.setVisibility(View.GONE);


        // 0 or less hides the badge but keeps its space. 1–9 uses point1, 10–99 uses point2 with
        // the count, and over 99 uses point2 with time_more, so 150 shows that string.
        long unread = mMessages.getUnreads();
        if (unread <= 0) {
            conversationHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            conversationHolder.unread.setVisibility(View.VISIBLE);

            String unreads = String.valueOf(unread);
            if (unread < 10) {
                conversationHolder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                conversationHolder.unread.setBackgroundResource(R.drawable.point2);
                if (unread > 99) {
                    unreads = context.getResources().getString(R.string.time_more);
                }
            }
            conversationHolder.unread.setText(unreads);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(AVChatPrivateLetterAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);

        void onItemLongClick(View itemView, int pos);
    }


    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        RelativeLayout root;
        TextView tvName,lastMessage,time, unread;
        SimpleDraweeView avatar;
        int position;
        ImageView ivRedPacket;
        ConversationViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            tvName = (TextView) itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);

            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            time = (TextView) itemView.findViewById(R.id.message_time);
            unread = (TextView) itemView.findViewById(R.id.unread_num);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ivRedPacket = (ImageView) itemView.findViewById(R.id.iv_red_packet);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemLongClick(view, position);
            }
            // Not consumed, so the click may also fire when the long press is released.
            return false;
        }

    }
}
