/*
 * Drives DiffUtil for a list of chat entities, with a null old or new list treated as empty.
 * Entries match as items when their content, type and bubble url agree. Matched pairs are then
 * checked with equals.
 */
package com.pelvonor.chat.modules.chatroom.widget.callback;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveChatDiffCallback extends DiffUtil.Callback {
    private List<ChatEntity> mOldList;
    private List<ChatEntity> mNewList;
    public LiveChatDiffCallback(List<ChatEntity> oldList, List<ChatEntity> newList) {
        this.mOldList=oldList;
        this.mNewList=newList;
        // Replacing null with an empty list keeps the size and get calls free of null checks, and
        // a null side counts as having no rows.
        if (mOldList==null){
            mOldList=new ArrayList<>();
        }
        if (mNewList==null){
            mNewList=new ArrayList<>();
        }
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
       // TextUtils.equals compares the strings and treats two nulls as equal. Any change of type
       // or bubble url makes the row a remove and insert rather than a change.
       return mOldList.get(oldItemPosition).getContent()==mNewList.get(newItemPosition).getContent()
               &&TextUtils.equals(mOldList.get(oldItemPosition).getType(),mNewList.get(newItemPosition).getType())
               && TextUtils.equals(mOldList.get(oldItemPosition).getBubble_url(),mNewList.get(newItemPosition).getBubble_url());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
    }
}
