/*
 * Draws each chat row from a cached ViewHolder. Before anything is bound, it hides the row's
 * optional extras: system text, pay status and icon, and the error and sending marks. The Message
 * then fills the holder itself through showMessage. Afterwards the adapter sets both avatars and
 * wires two taps: the left avatar opens the sender's homepage, and the error mark calls the
 * message's repeat. The avatar given to setPeerAvatar is the fallback for received messages that
 * carry none. Rows already on screen only pick up a later value after notifyDataSetChanged.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * The private chat's message rows: each message binds itself into the row's left (received),
 * right (sent) or centre panel; a failed message is sent again by tapping its error mark.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout inflated for every new row; the same id is handed to the superclass.
     */
    private final int resourceId;
    /**
     * Stays null until setPeerAvatar is called, so received messages without their own avatar get
     * a null address until then.
     */
    private String peerAvatar;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    /**
     * The other party's avatar, used when a received message carries none.
     */
    public void setPeerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // Inflated against parent for its layout params, but attachToRoot is false because the
            // ListView attaches the row itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null item leaves the row showing whatever it was last bound to.
        final Message data = getItem(position);
        if (data == null) return view;
        // A recycled row keeps the visibility its previous message left, so every optional extra
        // is hidden here before showMessage runs for the new message.
        holder.systemMessage.setVisibility(View.GONE);
        holder.rightPayStatus.setVisibility(View.GONE);
        holder.leftPayStatus.setVisibility(View.GONE);
        holder.leftPayIcon.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);
        holder.sending.setVisibility(View.GONE);
        data.showMessage(holder, getContext());

        String avatar = data.getMessage().getAvatar();
        // An avatar of null or "" falls back to peerAvatar, and either value goes through
        // OtherUtils.getFileUrl.
        holder.leftAvatar.setImageURI(OtherUtils.getFileUrl(avatar == null || avatar.isEmpty() ? peerAvatar : avatar));
        // The right side always shows the current user's stored avatar, whatever the message
        // holds.
        holder.rightAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        // Copied into a final local so the click lambda below can capture it; 0 makes the avatar
        // tap do nothing.
        final long peer = data.getMessage().getMsg_uid();
        holder.leftAvatar.setOnClickListener(v -> {
            if (peer == 0) return;
            Intent intent = new Intent(getContext(), HomepageActivity.class);
            intent.putExtra("uid", (int) peer);
            getContext().startActivity(intent);
        });
        // Both listeners are set again on every bind, replacing those of the row's previous
        // message, so a recycled row never acts on a stale message.
        holder.error.setOnClickListener(v -> data.repeat(getContext()));
        return view;
    }

    /**
     * Looks up the row's sub-views once per inflated row instead of on every bind. The fields are
     * public so that Message implementations can fill them in showMessage.
     */
    public static class ViewHolder {
        public TextView timestamp;
        public TextView systemMessage;
        public View leftPanel;
        public View rightPanel;
        public RelativeLayout centrePanel;
        public RelativeLayout rl_left_avatar;
        public SimpleDraweeView leftAvatar;
        public SimpleDraweeView rightAvatar;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public ImageView leftPayIcon;
        public TextView leftPayStatus;
        public TextView rightPayStatus;
        public ProgressBar sending;
        public ImageView error;

        public ViewHolder(View view) {
            timestamp = view.findViewById(R.id.timestamp);
            systemMessage = view.findViewById(R.id.systemMessage);
            leftPanel = view.findViewById(R.id.leftPanel);
            rightPanel = view.findViewById(R.id.rightPanel);
            centrePanel = view.findViewById(R.id.centrePanel);
            rl_left_avatar = view.findViewById(R.id.rl_left_avatar);
            leftAvatar = view.findViewById(R.id.leftAvatar);
            rightAvatar = view.findViewById(R.id.rightAvatar);
            leftMessage = view.findViewById(R.id.leftMessage);
            rightMessage = view.findViewById(R.id.rightMessage);
            leftPayIcon = view.findViewById(R.id.leftPayIcon);
            leftPayStatus = view.findViewById(R.id.leftPayStatus);
            rightPayStatus = view.findViewById(R.id.rightPayStatus);
            sending = view.findViewById(R.id.sending);
            // The error field is bound to the sendError id, not an id named error.
            error = view.findViewById(R.id.sendError);
        }
    }
}
