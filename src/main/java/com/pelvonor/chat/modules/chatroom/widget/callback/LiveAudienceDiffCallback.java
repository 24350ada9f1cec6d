/*
 * Drives DiffUtil for a list of chat room members, with a null old or new list treated as empty.
 * An item keeps its identity only when its id and default avatar frame both match. Its contents
 * are then compared with equals.
 */
package com.pelvonor.chat.modules.chatroom.widget.callback;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;

import java.util.ArrayList;
import java.util.List;

public class LiveAudienceDiffCallback extends DiffUtil.Callback{
    private List<ChatRoomMemberList.ChatRoomMember> mOldList;
    private List<ChatRoomMemberList.ChatRoomMember> mNewList;
    public LiveAudienceDiffCallback(List<ChatRoomMemberList.ChatRoomMember> oldList, List<ChatRoomMemberList.ChatRoomMember> newList) {
        this.mOldList=oldList;
        this.mNewList=newList;
        // A null list becomes an empty one, so the size and get calls below never meet null, and
        // diffing from null simply inserts every new member.
        if (mOldList==null) mOldList=new ArrayList<>();
        if (mNewList==null) mNewList=new ArrayList<>();
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // TextUtils.equals treats two null frames as equal. A member whose frame changes is not
        // the same item, so DiffUtil removes and reinserts that row instead of updating it in
        // place.
        return mOldList.get(oldItemPosition).getId() == mNewList.get(newItemPosition).getId()
                && TextUtils.equals(mOldList.get(oldItemPosition).getDefault_avatar_frame(),mNewList.get(newItemPosition).getDefault_avatar_frame());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Only runs for pairs that areItemsTheSame matched, and relies on ChatRoomMember's own
        // equals.
        return mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
    }
}
