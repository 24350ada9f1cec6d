/*
 * Handles taps on one message row of HappyChatActivity and picks the action by the id of the
 * tapped view. A tap on either avatar opens HomepageActivity for the message's sender, and a tap
 * on either content view goes to onContentClick.
 */
package com.pelvonor.chat.modules.happchat.listener;

import android.content.Intent;
import android.view.View;

import com.pelvonor.chat.modules.happchat.HappyChatActivity;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.quavovia.huadeng.R;

public class GCMsgClickListener implements View.OnClickListener {

    private HappyChatActivity activity;
    private GroupChatMessage msg;
    private int position;

    public GCMsgClickListener(HappyChatActivity activity, GroupChatMessage msg, int position) {
        this.activity = activity;
        this.msg = msg;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A view with any other id falls through the switch and nothing happens.
        switch (v.getId()){
            case R.id.leftAvatar:
            case R.id.rightAvatar:
                toUserHomePage();
                break;
            case R.id.leftContent:
            case R.id.rightContent:
                onContentClick();
                break;
        }
    }


    private void toUserHomePage() {
        Intent intent = new Intent(activity, HomepageActivity.class);
        // The sender id goes as a string extra named "uid". getData() and getUser() must both be
        // non-null here or this throws.
        intent.putExtra("uid",String.valueOf(msg.getData().getUser().getId()));
        activity.startActivity(intent);
    }



    private void onContentClick(){

    }
}
