/*
 * Opens the homepage screen for a tapped fans-list row and passes the row's uid; the view's tag
 * must hold a FansListBean, or the cast throws.
 */
package com.pelvonor.chat.modules.room.widgets

import android.content.Context
import android.content.Intent
import android.view.View
import com.pelvonor.chat.modules.homepage.HomepageActivity

class FansItemClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        context.startActivity(Intent(context, HomepageActivity::class.java)
            .putExtra("uid", (view.tag as FansGroupMemberListDialog.FansList.FansListBean).uid))
    }
}
