/*
 * Shows a fans-group badge in an AV chat room. setData fills the name and member count and decides
 * visibility, and a tap opens a dialog for the stored uid and activity. A local-broadcast receiver
 * on "fans_club_join" hides the join animation and raises the shown count by one. setActivity and
 * setUid should be called before the first tap, and unInit when the view is discarded.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.quavovia.huadeng.R;

public class AVChatFansGroupView extends ConstraintLayout {

    private Activity activity;
    private String uid;
    private ConstraintLayout fansGroup;
    private TextView fansGroupName;
    private TextView fansGroupMemberCount;
    private FansGroupDialog fansGroupDialog;

    public AVChatFansGroupView(Context context) {
        super(context);
        init();
    }

    public AVChatFansGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatFansGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private BroadcastReceiver receiver;
    private SimpleDraweeView fansGroupAnimation;

    /**
     * Every constructor calls this, so each instance inflates its layout and registers its own
     * receiver exactly once.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_fans_group, this, true);
        fansGroupAnimation = findViewById(R.id.fansGroupAnimation);
        fansGroup = findViewById(R.id.fansGroup);
        fansGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFansGroup();
            }
        });
        fansGroupName = findViewById(R.id.fansGroupName);
        fansGroupMemberCount = findViewById(R.id.fansGroupMemberCount);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AVChatFansGroupView.this.setFansGroupJoinAnimationViewVisibility(GONE);
                // The count is read back from the label, so it only works while setData has put an
                // integer string there; "12" becomes "13".
                int memberCount = Integer.valueOf(fansGroupMemberCount.getText().toString());
                fansGroupMemberCount.setText(String.valueOf(memberCount + 1));
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("fans_club_join"));
    }

    /**
     * Undoes the registration made in init; without it LocalBroadcastManager keeps a reference to
     * this view.
     */
    public void unInit() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setData(String status, String joinStatus, String groupName, String memberCount) {
        // Only status "1" shows the badge; any other value, including null, hides it.
        setVisibility(TextUtils.equals("1", status) ? VISIBLE : GONE);
        // A joinStatus of "1" hides the join animation; every other value shows it.
        setFansGroupJoinAnimationViewVisibility(TextUtils.equals("1", joinStatus) ? GONE : VISIBLE);
        fansGroupName.setText(groupName);
        fansGroupMemberCount.setText(memberCount);
    }

    public void setFansGroupJoinAnimationViewVisibility(int visibility) {
        fansGroupAnimation.setVisibility(visibility);
    }

    private void clickFansGroup() {
        // The dialog is built lazily and then reused, so it keeps the activity given on the first
        // tap.
        if (fansGroupDialog == null) {
            fansGroupDialog = new FansGroupDialog(activity);
        }
        // The CreateInType.DATING value is passed as the origin of the dialog.
        fansGroupDialog.show(uid, activity, CreateInType.DATING.getValue());
    }

}
