/*
 * Renders a gift-log chat message as a content bubble for the shared row frame in
 * GroupChatBaseViewHolder. Each call to setupContentView inflates a new view from the left or
 * right gift layout. It then fills that view with the recipient line, the recipient avatar, the
 * gift image and the gift name with its combo count. The frame attaches the returned view to the
 * row. initContentView has nothing to prepare because no view is kept between binds.
 */
package com.pelvonor.chat.modules.happchat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.happchat.model.GiftLogData;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class GiftLogViewHolder extends GroupChatBaseViewHolder {

    /**
     * The format takes the recipient nickname from getTo_nickname and puts it after the fixed
     * prefix text.
     */
    private static final String SEND_TO_FORMAT = "送给%s";
    /**
     * Joins the gift name and the combo count with a literal "x". For example, name "Rose" and
     * combo 3 give "Rosex3".
     */
    private static final String GIFT_NAME_AND_NUMBER = "%sx%s";

    public GiftLogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
    }

    @Override
    public View setupContentView(GroupChatMessage groupChatMessage, int position) {
        // Assumes the message data carries a gift log. A message without one would fail on the
        // first getter below.
        GiftLogData giftLog = groupChatMessage.getData().getGift_log();
        View view;
        // The right-hand gift layout is used only when the current user sent the gift; any other
        // sender uses the left layout.
        if (PreferenceManager.getInstance().getUserId() == giftLog.getCreated_by()) {
            view  = LayoutInflater.from(itemView.getContext()).inflate(R.layout.groupchat_item_giftlog_right, null);
        } else {
            view  = LayoutInflater.from(itemView.getContext()).inflate(R.layout.groupchat_item_giftlog_left, null);
        }

        TextView toWho = (TextView) view.findViewById(R.id.tv_to_who);
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
        SimpleDraweeView sdvGift = (SimpleDraweeView) view.findViewById(R.id.sdv_gift);
        TextView giftName = (TextView) view.findViewById(R.id.tv_gift_name);

        toWho.setText(String.format(SEND_TO_FORMAT, giftLog.getTo_nickname()));
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(giftLog.getTo_user_avatar()));
        sdvGift.setImageURI(OtherUtils.getFileUrl(giftLog.getFilename()));
        giftName.setText(String.format(GIFT_NAME_AND_NUMBER, giftLog.getName(), giftLog.getCombo_number()));
        return view;
    }
}
