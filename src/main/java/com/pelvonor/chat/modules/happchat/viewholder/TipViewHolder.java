/*
 * Holder for notice rows: it has no body of its own, and setupContentView returns null, so only
 * the frame's tip area is used.
 */
package com.pelvonor.chat.modules.happchat.viewholder;

import android.view.View;

import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;

public class TipViewHolder extends GroupChatBaseViewHolder {

    public TipViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
    }

    @Override
    public View setupContentView(GroupChatMessage groupChatMessage, int position) {
        return null;
    }
}
