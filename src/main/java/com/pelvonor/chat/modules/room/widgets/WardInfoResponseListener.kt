/*
 * Fills the ward bottom bar from a successful ward info response, taking the button text from
 * data.text and the end line from data.status. On a server error code nothing changes, so the bar
 * keeps its previous visibility.
 */
package com.pelvonor.chat.modules.room.widgets

import android.view.View
import com.android.volley.Response
import com.pelvonor.chat.http.MySingleton
import com.quavovia.huadeng.R
import org.json.JSONObject

class WardInfoResponseListener(
    private val view: FansGroupMemberListDialog.WardListView,
    private val dialog: FansGroupMemberListDialog
) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        if (!MySingleton.showErrorCode(dialog.activity, response)) {
            // If data or its field is missing, the value becomes an empty string.
            val endAt = response.optJSONObject("data")?.optString("status") ?: ""
            val btnText = response.optJSONObject("data")?.optString("text") ?: ""
            view.buyWardButton.text = btnText
            // An empty status hides the end line entirely.
            if (endAt.isNotEmpty()) {
                view.endAtView.text = view.context.getString(R.string.end_at_, endAt)
                view.endAtView.visibility = View.VISIBLE
            } else {
                view.endAtView.visibility = View.GONE
            }
            view.bottomBar.visibility = View.VISIBLE
        }
    }
}
