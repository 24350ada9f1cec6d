/*
 * Shows a plain text message whose emoji tags are turned into inline images by MoonUtil. The one
 * TextView created in initContentView is refilled and returned on every bind. bindData's clearing
 * of both containers detaches it before it is added again.
 */
package com.pelvonor.chat.modules.happchat.viewholder;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.quavovia.huadeng.R;

public class TextEmojiViewHolder extends GroupChatBaseViewHolder {

    /**
     * Created once per holder by initContentView during the base constructor. It must keep no
     * field initializer, because an initializer would run after the base constructor and overwrite
     * the view.
     */
    private TextView tvContent;
    public TextEmojiViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        // Inflated without a parent, so the view can be added to whichever side container bindData
        // picks.
        tvContent = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.groupchat_item_text, null);
    }

    @Override
    public View setupContentView(GroupChatMessage groupChatMessage, int position) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString span = MoonUtil.makeSpannableStringTags(tvContent.getContext(), groupChatMessage.getData().getContent(), 0.6f, 0);
        stringBuilder.append(span);
        tvContent.setText(span);
        return tvContent;
    }
}
