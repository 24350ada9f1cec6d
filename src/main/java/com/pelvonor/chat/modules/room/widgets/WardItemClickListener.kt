/*
 * Opens the homepage screen for a tapped ward-list row and passes the row's id as uid; the tag
 * must hold a WardListBean.
 */
package com.pelvonor.chat.modules.room.widgets

import android.content.Context
import android.content.Intent
import android.view.View
import com.pelvonor.chat.modules.homepage.HomepageActivity

class WardItemClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        context.startActivity(Intent(context, HomepageActivity::class.java)
            .putExtra("uid", (view.tag as FansGroupMemberListDialog.WardList.WardListBean).id))
    }
}
