/*
 * Handles a failed fans-list request by showing the Volley error, stepping the page counter back
 * and stopping both spinners.
 */
package com.pelvonor.chat.modules.room.widgets

import com.android.volley.Response
import com.android.volley.VolleyError
import com.pelvonor.chat.http.MySingleton

class FansListErrorListener(private val view: FansGroupMemberListDialog.FansGroupMemberListView) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        MySingleton.showVolleyError(view.context, error)
        // The page counter is lowered only when above 1, so page 1 stays as it is.
        if (view.pageIndex > 1) {
            view.pageIndex -= 1
        }
        view.refreshLayout.setRefreshing(false)
        view.fansListView.loadingComplete()
    }
}
