/*
 * Binds chat-room messages to RecyclerView rows, each with a background, two optional wing images
 * and a styled text. The background is chosen by guard level first, then noble level, then gender,
 * and message types outside a fixed set replace it with a tip background. System messages with an
 * image load that image asynchronously and use the text view's tag to drop results meant for a row
 * that has since been rebound. setData keeps its own copy of the list and does not refresh the
 * view itself, so the caller must notify the adapter.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class AVChatMsgListAdapter extends RecyclerView.Adapter<AVChatMsgListAdapter.ViewHolder> {



    private List<ChatEntity> listMessage = new ArrayList<>();
    private Context context;

    public AVChatMsgListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChatEntity> listMessage) {
        // The copy means later changes to the caller's list do not reach the adapter until setData
        // is called again.
        this.listMessage = new ArrayList<>(listMessage);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.item_chatmsg, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ChatEntity item = listMessage.get(position);

        // Rows are recycled, so the wings are hidden on every bind and shown again only for guard
        // levels 3 and 2.
        holder.iv_wing_left.setVisibility(View.GONE);
        holder.iv_wing_right.setVisibility(View.GONE);
        // The tag records which message this row now shows; the image callback below compares
        // against it before writing text.
        holder.tv_content.setTag(item);

        String noble_level = item.getNoble_level();
        Ward_data data = item.getWard_data();


        // Stays 0 when there is no guard data or its level is empty, which sends the row to the
        // noble or gender branches.
        int wardLevel = 0;
        if (data != null && !TextUtils.isEmpty(data.getLevel())) {
            wardLevel = Integer.parseInt(data.getLevel());
        }

        if (wardLevel > 0) {  //守护优先级
            holder.iv_msg_bg.setBackgroundResource(ImageRes.getWardMsgBg(String.valueOf(wardLevel)));

            // Level 3 shows the ward_wing_2 pair and level 2 the ward_wing_3 pair. Other positive
            // levels get the guard background but no wings.
            if (wardLevel == 3) {
                holder.iv_wing_left.setImageResource(R.drawable.ward_wing_2_left);
                holder.iv_wing_right.setImageResource(R.drawable.ward_wing_2_right);
                holder.iv_wing_left.setVisibility(View.VISIBLE);
                holder.iv_wing_right.setVisibility(View.VISIBLE);
            } else if (wardLevel == 2) {
                holder.iv_wing_left.setImageResource(R.drawable.ward_wing_3_left);
                holder.iv_wing_right.setImageResource(R.drawable.ward_wing_3_right);
                holder.iv_wing_left.setVisibility(View.VISIBLE);
                holder.iv_wing_right.setVisibility(View.VISIBLE);
            }

        } else if (!TextUtils.isEmpty(noble_level) && !TextUtils.equals("0", noble_level)) {
            holder.iv_msg_bg.setBackgroundResource(ImageRes.getNobleBg(Integer.valueOf(noble_level)));
        } else {
            // 性别
            if (item.getGender() == 1) {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_nan_bg);
            } else if (item.getGender() == 2) {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_nv_bg);
            } else {
                holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_xitong_bg);
            }
        }



        try {

            // System messages are cast to RoomSystemEntity, which can build its text around an
            // image.
            if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                if (((RoomSystemEntity) item).existImg()) {
                    // With an image, the text is cleared, then set when loading completes, using the
                    // bitmap, if the row still shows this message. Failure or cancel sets no text in this bind.
                    holder.tv_content.setText("");
                    OtherUtils.loadImage(context, roomSystemEntity.getImgUrl(), null, new LoadImgListener() {
                        @Override
                        public void onLoadingStarted(String imageUrl, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUrl, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                            if (holder.tv_content.getTag() != roomSystemEntity) {
                                return;
                            }
                            holder.tv_content.setText(roomSystemEntity.getSpannableString(context, bitmap) == null ? "" : roomSystemEntity.getSpannableString(context, bitmap));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUrl, View view) {

                        }
                    });
                } else {
                    // Without an image, the text is built with a null bitmap.
                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, null) == null ? "" : roomSystemEntity.getSpannableString(context, null));
                }
            } else {
                // These five types keep the background chosen above.
                if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_ANN.getKey())
                        || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_START_LIVE.getKey())
                        || TextUtils.equals(item.getType(), MsgTypeEnum.TEXT_TYPE.getKey())
                        || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_BULLET.getKey())
                        || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey()))
                    holder.tv_content.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
                else {
                    // Any other type overrides the guard, noble or gender background with the tip
                    // background.
                    holder.iv_msg_bg.setBackgroundResource(R.drawable.room_liaotiankuang_tip_bg);
                    holder.tv_content.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));

                }
            }
        } catch (Exception e) {
            // An exception from the cast or a null type is only printed, and binding goes on to
            // set the color and listeners below.
            e.printStackTrace();
        }

        // getTextColor supplies a color resource id, which is resolved here.
        holder.tv_content.setTextColor(context.getResources().getColor(item.getTextColor()));

        //处理超链接事件
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        // 点击消息内容
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUid() > 0 && item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {//点击开播消息，不处理
                } else if (item.getUid() > 0) { // 点击普通消息，不处理
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same message gets a new id once rows before it are added or
        // removed.
        return position;
    }

    static
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_wing_right;
        private ImageView iv_wing_left;
        private ImageView iv_msg_bg;
        private TextView tv_content;


        /**
         * Looks up the four views from the item_chatmsg layout once, so binding does not search
         * the view tree again.
         */
        public ViewHolder(View view) {
            super(view);
            this.iv_msg_bg = view.findViewById(R.id.iv_msg_bg);
            this.tv_content = view.findViewById(R.id.tv_content);
            this.iv_wing_left = view.findViewById(R.id.iv_wing_left);
            this.iv_wing_right = view.findViewById(R.id.iv_wing_right);
        }

    }

}
