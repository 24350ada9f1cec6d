/*
 * Handles a failed ward-list request by showing the error through the dialog's activity, stepping
 * the page back and stopping both spinners.
 */
package com.pelvonor.chat.modules.room.widgets

import com.android.volley.Response
import com.android.volley.VolleyError
import com.pelvonor.chat.http.MySingleton

class WardListErrorListener(
    private val view: FansGroupMemberListDialog.WardListView,
    private val dialog: FansGroupMemberListDialog
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        MySingleton.showVolleyError(dialog.activity, error)
        // Page 1 is never decremented.
        if (view.pageIndex > 1) {
            view.pageIndex -= 1
        }
        view.refreshLayout.setRefreshing(false)
        view.wardListView.loadingComplete()
    }
}
