/*
 * Sends the fans club join request when the selection dialog reports choice 1; any other type is
 * ignored. It builds the query from the view's uid and the dialog's created_in, then hands success
 * to JoinFansGroupResponseListener. On failure it shows the Volley error and turns the join button
 * back on.
 */
package com.pelvonor.chat.modules.room.widgets

import android.text.TextUtils
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.widgets.SelectDialog
import com.pelvonor.chat.utils.ApiUtils

class JoinFansGroupListener(
    val view: FansGroupMemberListDialog.FansGroupMemberListView,
    val dialog: FansGroupMemberListDialog
) : SelectDialog.OnSelectedListener {
    override fun onSelected(type: Int, item: Boolean) {
        if (type == 1) {
            // The button is disabled before sending to block repeat taps; in this class only the
            // error path enables it again.
            view.joinButton.isEnabled = false
            var joinUrl = "&to_uid=" + view.uid
            // created_in is appended only when it is neither null nor empty.
            if (!TextUtils.isEmpty(dialog.created_in)) {
                joinUrl += "&created_in=" + dialog.created_in
            }
            val stringRequest = JsonObjectRequest(ApiUtils.getApiFansClubJoin(joinUrl), null, JoinFansGroupResponseListener(this), object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    MySingleton.showVolleyError(view.context, error)
                    view.joinButton.isEnabled = true
                }
            })
            // 5000 ms timeout and no retry: a resent join would be paid again.
            stringRequest.retryPolicy = DefaultRetryPolicy(5000, 0, 1f)
            MySingleton.getInstance().requestQueue.add(stringRequest)
        }
    }
}
