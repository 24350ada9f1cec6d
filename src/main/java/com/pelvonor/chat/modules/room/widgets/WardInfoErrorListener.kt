/*
 * Shows the Volley error for a failed ward info request through the dialog's activity; no ward
 * view is changed.
 */
package com.pelvonor.chat.modules.room.widgets

import com.android.volley.Response
import com.android.volley.VolleyError
import com.pelvonor.chat.http.MySingleton

class WardInfoErrorListener(
    private val dialog: FansGroupMemberListDialog
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        MySingleton.showVolleyError(dialog.activity, error)
    }
}
