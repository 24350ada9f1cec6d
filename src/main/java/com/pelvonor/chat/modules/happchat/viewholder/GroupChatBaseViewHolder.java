/*
 * Binds one group-chat row by showing one of three things: a left-side bubble for other users, a
 * right-side bubble for the current user, or a centered notice when the sender id is 0. The base
 * class owns the shared frame views and fills in the avatar, name, gender/age and noble badge.
 * Subclasses supply only the message body through setupContentView, and bindData places that body
 * into leftContent or rightContent. The adapter must call bindData on every bind, because it first
 * hides all sections and clears both containers, so a recycled holder keeps nothing from its
 * previous message. Notice images load asynchronously, and boundTip stops a late image result from
 * writing into a holder that has since been rebound.
 */
package com.pelvonor.chat.modules.happchat.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lihang.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.modules.happchat.listener.GCMsgClickListener;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessageData;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessageUserInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.tencent.qcloud.timchat.model.NoticeText;

/**
 * 基本消息类型 显示userInfo
 */
public abstract class GroupChatBaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Views that bindData toggles and fills: the two side frames, their content containers and
     * profile widgets, the time label, the notice area, and the send-state indicators used on the
     * right side.
     */
    public View left, right;
    public LinearLayout leftContent, rightContent;
    public SimpleDraweeView leftAvatar, rightAvatar;
    public TextView leftName, rightName;
    public ImageView leftNoble, rightNoble;
    public GenderAndAgeView leftGenderAgerView;
    public GenderAndAgeView rightGenderAgerView;
    public TextView time, tip;
    public View tipContainer;
    public ImageView tipIcon, sendError;
    public ProgressBar sending;
    /**
     * The notice most recently passed to setTip. The image-load callback compares it by identity
     * to tell whether the holder still shows the notice that started the load.
     */
    private GroupChatMessage boundTip;

    /**
     * Looks up all shared frame views, then calls initContentView last so a subclass can prepare
     * its body view. This happens while the base constructor is still running, before the
     * subclass's own field initializers run.
     */
    public GroupChatBaseViewHolder(View itemView) {
        super(itemView);
        left = itemView.findViewById(R.id.left);
        right = itemView.findViewById(R.id.right);
        time = (TextView) itemView.findViewById(R.id.time);
        tipContainer = itemView.findViewById(com.quavovia.huadeng.R.id.tipContainer);
        tipIcon = itemView.findViewById(com.quavovia.huadeng.R.id.tip_picture);
        tip = itemView.findViewById(com.quavovia.huadeng.R.id.tip);

        leftAvatar = (SimpleDraweeView) itemView.findViewById(com.quavovia.huadeng.R.id.leftAvatar);
        leftName = (TextView) itemView.findViewById(com.quavovia.huadeng.R.id.leftName);
        leftGenderAgerView = (GenderAndAgeView) itemView.findViewById(com.quavovia.huadeng.R.id.leftGenderAgerView);
        leftContent = (LinearLayout) itemView.findViewById(com.quavovia.huadeng.R.id.leftContent);
        leftNoble = (ImageView) itemView.findViewById(com.quavovia.huadeng.R.id.leftNoble);

        rightAvatar = (SimpleDraweeView) itemView.findViewById(com.quavovia.huadeng.R.id.rightAvatar);
        rightName = (TextView) itemView.findViewById(com.quavovia.huadeng.R.id.rightName);
        rightGenderAgerView = (GenderAndAgeView) itemView.findViewById(com.quavovia.huadeng.R.id.rightGenderAgerView);
        rightContent = (LinearLayout) itemView.findViewById(com.quavovia.huadeng.R.id.rightContent);
        rightNoble = (ImageView) itemView.findViewById(com.quavovia.huadeng.R.id.rightNoble);

        sending = (ProgressBar) itemView.findViewById(com.quavovia.huadeng.R.id.sending);
        sendError = (ImageView) itemView.findViewById(com.quavovia.huadeng.R.id.sendError);
        initContentView();
    }

    /**
     * Hook for subclasses to create any view they reuse across binds. It runs once, from the base
     * constructor.
     */
    public abstract void initContentView();

    /**
     * Returns the body view for this message, or null for no body. bindData adds a non-null result
     * to the chosen side's container.
     */
    public abstract View setupContentView(GroupChatMessage groupChatMessage, int position);

    /**
     * Fills the left profile widgets from the sender's info. A null userInfo leaves them as they
     * were from the previous bind.
     */
    public void showLeftInfo(GroupChatMessageUserInfo userInfo) {
        if (userInfo == null) return;
        leftAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));

        String age = userInfo.getAge();
        // A missing or empty age is shown as "18" instead of being left blank.
        if (TextUtils.isEmpty(age)) {
            age = "18";
        }
        leftGenderAgerView.setData(userInfo.getGender(), age);

        leftName.setText(userInfo.getNickname());
        String nobleLevel = userInfo.getNoble_level();
        int nobleIndex = nobleImageIndex(nobleLevel);
        if (nobleIndex < 0) {
            leftNoble.setVisibility(View.GONE);
        } else {
            leftNoble.setVisibility(View.VISIBLE);
            leftNoble.setImageResource(ImageRes.imageNoble[nobleIndex]);
        }
    }

    /**
     * Turns a 1-based noble level string into an index into ImageRes.imageNoble, or returns -1 to
     * hide the badge. For example, "1" gives 0, and "0" gives -1. A value past the array length, a
     * non-numeric string such as "abc", or an empty string also gives -1.
     */
    private static int nobleImageIndex(String nobleLevel) {
        if (TextUtils.isEmpty(nobleLevel)) {
            return -1;
        }
        try {
            int index = Integer.parseInt(nobleLevel) - 1;
            return index >= 0 && index < ImageRes.imageNoble.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same steps as showLeftInfo, applied to the right-side widgets.
     */
    public void showRightInfo(GroupChatMessageUserInfo userInfo) {
        if (userInfo == null) return;
        rightAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));

        String age = userInfo.getAge();
        if (TextUtils.isEmpty(age)) {
            age = "18";
        }
        rightGenderAgerView.setData(userInfo.getGender(), age);

        rightName.setText(userInfo.getNickname());
        String nobleLevel = userInfo.getNoble_level();
        int nobleIndex = nobleImageIndex(nobleLevel);
        if (nobleIndex < 0) {
            rightNoble.setVisibility(View.GONE);
        } else {
            rightNoble.setVisibility(View.VISIBLE);
            rightNoble.setImageResource(ImageRes.imageNoble[nobleIndex]);
        }
    }

    /**
     * Both avatars get the same listener, so the listener must work out which message and side
     * were tapped by itself.
     */
    private void setClickListener(final GCMsgClickListener listener) {
        leftAvatar.setOnClickListener(listener);
        rightAvatar.setOnClickListener(listener);
    }

    /**
     * Entry point for each bind. userId is the current user, and it decides which side the message
     * appears on.
     */
    public void bindData(final GroupChatMessage groupChatMessage, int position, long userId, GCMsgClickListener listener) {
        // Everything starts hidden. An early return for null data or a null user therefore leaves
        // an empty row instead of stale content.
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        tipContainer.setVisibility(View.GONE);
        time.setVisibility(View.GONE);

        GroupChatMessageData data = groupChatMessage.getData();
        if (data == null) {
            return;
        }
        GroupChatMessageUserInfo userInfo = data.getUser();
        if (userInfo == null) {
            return;
        }
        setClickListener(listener);
        // A sender id of 0 marks a system notice. Only the tip area is shown, and setupContentView
        // is not called.
        if (userInfo.getId() == 0) {
            setTip(groupChatMessage, position);
            return;
        }
        // The body is built before the side is chosen, so the subclass decides the body from the
        // message alone.
        View gcmsgContentView = setupContentView(groupChatMessage, position);
        if (userId != userInfo.getId()) {
            left.setVisibility(View.VISIBLE);
            showLeftInfo(userInfo);
            // Clearing first drops the bubble from the previous bind, on either side. Adding a view
            // that still has a parent would throw.
            leftContent.removeAllViews();
            rightContent.removeAllViews();
            if (gcmsgContentView != null) {
                leftContent.addView(gcmsgContentView);
            }
        } else {
            right.setVisibility(View.VISIBLE);
            showRightInfo(userInfo);
            leftContent.removeAllViews();
            rightContent.removeAllViews();
            if (gcmsgContentView != null) {
                rightContent.addView(gcmsgContentView);
            }

            // Only the current user's messages show send progress. Any state other than the three
            // listed hides both the spinner and the error icon.
            if (groupChatMessage.getState()== LKMessageStatus.SendSucc){
                sendError.setVisibility(View.GONE);
                sending.setVisibility(View.GONE);;
            }else if (groupChatMessage.getState()==LKMessageStatus.Sending){
                sendError.setVisibility(View.GONE);
                sending.setVisibility(View.VISIBLE);;
            }else if (groupChatMessage.getState()==LKMessageStatus.SendFail){
                sendError.setVisibility(View.VISIBLE);
                sending.setVisibility(View.GONE);;
            }else{
                sendError.setVisibility(View.GONE);
                sending.setVisibility(View.GONE);;
            }
        }
    }


    /**
     * Notice rendering. If the image URL is blank, the text is set at once. Otherwise the text is
     * cleared and set in onLoadingComplete only while this holder still shows the same notice, so a
     * failed or cancelled load leaves the tip empty.
     */
    public void setTip(GroupChatMessage c, int position) {
        Context context = tipContainer.getContext();

        tipContainer.setVisibility(View.VISIBLE);
        boundTip = c;
        GroupChatMessageData data = c.getData();
        // The notice's custom content is parsed into text and an optional image URL. A message
        // with no custom content depends on how NoticeText handles that input.
        NoticeText noticeText = new NoticeText(data.getCustom_content());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(MoonUtil.makeSpannableStringTags(context, noticeText.getContent(), 0.6f, 0));
        if (noticeText.getImgUrl().trim().isEmpty()) {
            // A null spannable from getSpannableString is shown as an empty string. The method is
            // called a second time to get the value that is actually set.
            tip.setText(noticeText.getSpannableString(context, null, com.quavovia.huadeng.R.color.room_msg_text_nickname_new) == null ? "" : noticeText.getSpannableString(context, null, com.quavovia.huadeng.R.color.room_msg_text_nickname_new));
        } else {
            tip.setText("");
            // The loaded bitmap is passed into getSpannableString, so the image becomes part of
            // the notice text once loading finishes.
            OtherUtils.loadImage(context, noticeText.getImgUrl(), null, new LoadImgListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (boundTip != c) {
                        return;
                    }
                    tip.setText(noticeText.getSpannableString(context, loadedImage, com.quavovia.huadeng.R.color.room_msg_text_nickname_new) == null ? "" : noticeText.getSpannableString(context, loadedImage, com.quavovia.huadeng.R.color.room_msg_text_nickname_new));
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // Lets clickable spans inside the notice text react to taps.
        tip.setMovementMethod(ClickableMovementMethod.getInstance());
    }
}
