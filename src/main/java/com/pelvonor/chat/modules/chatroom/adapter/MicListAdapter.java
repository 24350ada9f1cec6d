/*
 * Shows the queue of users asking for the microphone, one row per user with an avatar and a
 * nickname. Each holder remembers the position it was last bound to. Tapping its operation button,
 * wrapped in NoDoubleClickListener(1000), looks up that user, switches the room manager's mic mode
 * and then asks the room helper to approve that user's mic.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class MicListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TalkUserList.TalkUser> want_talk_list;
    private LiveRoomPresenter liveRoomPresenter;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public MicListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the caller's list by reference without copying or notifying; null gives zero rows.
     */
    public void setData(List<TalkUserList.TalkUser> list) {
        this.want_talk_list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_mic_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        TalkUserList.TalkUser talkUser = want_talk_list.get(position);

        viewHolder.textView_name.setText(talkUser.getNickname());
        viewHolder.SimpleDraweeView_avatar.setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
        // Stores the bound position so the click handler can find the user for this row.
        viewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return want_talk_list == null ? 0 : want_talk_list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView SimpleDraweeView_avatar;
        public TextView textView_name;
        public TextView textView_opera;
        /**
         * -1 until the first bind, and a click is ignored while it stays -1.
         */
        public int position = -1;

        public ViewHolder(final View view) {
            super(view);
            SimpleDraweeView_avatar = view.findViewById(R.id.SimpleDraweeView_avatar);
            textView_name = view.findViewById(R.id.textView_name);
            textView_opera = view.findViewById(R.id.textView_opera);

            textView_opera.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (v.getId() == R.id.textView_opera) {
                        if (position != -1) {
                            // Reads the list at tap time using the position saved at bind time.
                            TalkUserList.TalkUser talkUser = want_talk_list.get(position);
                            // The room manager's mic mode is switched first, then the approval for
                            // this user's id is sent.
                            RoomController.getInstance().getRoomManager().switchMicMod();
                            RoomController.getInstance().getBaseRoomHelper().agreeUserMic(talkUser.getId());
                        }
                    }
                }
            });


        }


        public void setPosition(int position) {
            this.position = position;
        }
    }


}
