/*
 * Applies a successful fans-list page to the member view: it parses the JSON, updates the user
 * rank, replaces or appends rows and sets the load-more status. On a server error code it steps
 * the page counter back instead, and both paths stop the spinners.
 */
package com.pelvonor.chat.modules.room.widgets

import com.android.volley.Response
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.JSONUtil
import org.json.JSONObject

class FansListResponseListener(private val view: FansGroupMemberListDialog.FansGroupMemberListView) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        if (!MySingleton.showErrorCode(view.context, response)) {
            val fansList = JSONUtil.fromJSON(response, FansGroupMemberListDialog.FansList::class.java)
            view.setUserRankData(fansList.user_rank)
            // Page 1 means a fresh load, so old rows are dropped before the new ones are added.
            if (view.pageIndex == 1) {
                view.fansList.clear()
            }
            view.fansList.addAll(fansList.data)
            // A short page, such as 12 rows, means no further page is loaded.
            if (fansList.data.size < 20) {
                view.fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
            } else {
                view.fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
            }
            view.fansListAdapter.notifyDataSetChanged()
        } else {
            if (view.pageIndex > 1) {
                view.pageIndex -= 1
            }
        }
        view.refreshLayout.setRefreshing(false)
        view.fansListView.loadingComplete()
    }
}
