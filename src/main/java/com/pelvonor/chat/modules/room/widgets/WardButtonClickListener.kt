/*
 * Opens WardActivity with the current room state's id as a string, its nickname and avatar, and
 * the dialog's created_in.
 */
package com.pelvonor.chat.modules.room.widgets

import android.content.Context
import android.view.View
import com.pelvonor.chat.modules.protect.WardActivity
import com.pelvonor.chat.modules.room.manager.RoomController

class WardButtonClickListener(
    private val dialog: FansGroupMemberListDialog,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(view: View) {
        val roomManager = RoomController.getInstance().roomManager
        val roomStateInfo = roomManager.roomStateInfo
        // If no room state is loaded, the tap does nothing.
        roomStateInfo?.let {
            WardActivity.startWardActivity(context, it.id.toString(), it.nickname, it.avatar, dialog.created_in)
        }
    }
}
