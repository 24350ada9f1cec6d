/*
 * Applies a successful ward-list page: it sets the ward tab title to the total count, replaces or
 * appends rows, sets the load-more status and refreshes the adapter. On a server error code it
 * steps the page back instead, and both paths stop the spinners.
 */
package com.pelvonor.chat.modules.room.widgets

import com.android.volley.Response
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.JSONUtil
import com.quavovia.huadeng.R
import org.json.JSONObject

class WardListResponseListener(
    private val view: FansGroupMemberListDialog.WardListView,
    private val dialog: FansGroupMemberListDialog
) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        if (!MySingleton.showErrorCode(dialog.activity, response)) {
            val wardList = JSONUtil.fromJSON(response, FansGroupMemberListDialog.WardList::class.java)
            dialog.wardTabView.text = view.context.getString(R.string.ward_, wardList.ward_count.toString())
            // Page 1 clears the old rows first, so a refresh does not duplicate them.
            if (view.pageIndex == 1) {
                view.wardList.clear()
            }
            view.wardList.addAll(wardList.ward_list)
            // Loading stops once the list holds ward_count rows or a page is short, for example 40
            // of 40 loaded or a page of 15.
            if (view.wardList.size == wardList.ward_count || wardList.ward_list.size < 20) {
                view.wardListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
            } else {
                view.wardListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
            }
            view.wardListAdapter.notifyDataSetChanged()
        } else {
            if (view.pageIndex > 1) {
                view.pageIndex -= 1
            }
        }
        view.refreshLayout.setRefreshing(false)
        view.wardListView.loadingComplete()
    }
}
