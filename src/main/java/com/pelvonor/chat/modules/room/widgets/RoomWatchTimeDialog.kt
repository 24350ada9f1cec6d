/*
 * Shows a bottom-anchored dialog with two grids: reward boxes in three columns and prizes in four,
 * both filled from one watch-info response. Callers open it with show(time), which stores the
 * elapsed watch time, sends the info request and then displays the dialog. When the box adapter
 * reports a successful tap, a prize request runs. On success it shows the sign-in dialog, clears
 * the stored time, reloads both grids and passes watch_img, watch_time and watch_click to the
 * registered listener. Both requests go to the shared Volley queue with the same retry policy.
 */
package com.pelvonor.chat.modules.room.widgets

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.SignSuccessBean
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog
import com.pelvonor.chat.modules.room.adapter.RoomWatchAwardAdapter
import com.pelvonor.chat.modules.room.adapter.RoomWatchTheTimeaAdapter
import com.pelvonor.chat.modules.room.model.WatchInfo
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.JSONUtil
import com.quavovia.huadeng.R
import org.json.JSONObject

class RoomWatchTimeDialog(context: Context) : AppCompatDialog(context) {
    private lateinit var mWatchTheTimeaAdapter: RoomWatchTheTimeaAdapter
    private lateinit var mWatchAwardAdapter: RoomWatchAwardAdapter
    /**
     * Elapsed watch time given to show. Zero keeps the server's box times unchanged.
     */
    private var mTime: Long = 0

    init {
        setContentView(R.layout.dialog_room_treasure_box)
        setWindowAttributes()
        setCancelable(true)

        val treasure_box_list = findViewById<RecyclerView>(R.id.treasure_box_list)!!
        treasure_box_list.layoutManager = GridLayoutManager(getContext(), 3)
        mWatchTheTimeaAdapter = RoomWatchTheTimeaAdapter(getContext())
        treasure_box_list.adapter = mWatchTheTimeaAdapter
        // Tapping a box only fires the claim request here. The grid updates later, through the
        // reload in its success branch.
        mWatchTheTimeaAdapter.setOnGetSucListener {
            getWatchPrize()
        }

        val watch_award_list = findViewById<RecyclerView>(R.id.watch_award_list)!!
        watch_award_list.layoutManager = GridLayoutManager(getContext(), 4)
        mWatchAwardAdapter = RoomWatchAwardAdapter(getContext())
        watch_award_list.adapter = mWatchAwardAdapter
        val ll_close = findViewById<View>(R.id.ll_close)!!
        ll_close.setOnClickListener { dismiss() }
    }

    /**
     * Requests run asynchronously, so the response reads mTime when it arrives. It may refresh the
     * adapters before or after the dialog appears.
     */
    fun show(time: Long) {
        mTime = time
        initData()
        show()
    }

    private fun getWatchPrize() {
        val request = JsonObjectRequest(ApiUtils.getWatchPrize(), null,
                Response.Listener<JSONObject> { jsonObject ->
                    try {
                        if (!MySingleton.showErrorCode(context, jsonObject)) {
                            val bean = JSON.parseObject(jsonObject.toString(), SignSuccessBean::class.java)
                            // Rendered from the whole response object, parsed into
                            // SignSuccessBean.
                            RoomSignInDialog(context, bean).show()
                            // Cleared before the reload so boxes show the server's times instead
                            // of the stale elapsed time.
                            mTime = 0L
                            initData()
                            // getString and getLong throw if a key is absent. The catch below then
                            // skips the listener, though the sign-in dialog and reload have
                            // already started.
                            val watch_img = jsonObject.getString("watch_img")
                            val watch_time = jsonObject.getLong("watch_time")
                            val watch_click = jsonObject.getString("watch_click")
                            mListener?.getWatchPrizeSucListener(watch_img, watch_time, watch_click)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> error.printStackTrace() })
        // 5000 ms first timeout and up to 3 retries. Multiplier 1.0 adds the current timeout on
        // each retry: 5000, 10000, 20000, then 40000 ms.
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1.0f)
        MySingleton.getInstance().requestQueue.add(request)
    }


    fun initData() {
        val request = JsonObjectRequest(ApiUtils.getWatchInfo(), null,
                Response.Listener<JSONObject> { jsonObject ->
                    try {
                        if (!MySingleton.showErrorCode(context, jsonObject)) {
                            val data = JSONUtil.fromJSON(jsonObject, WatchInfo::class.java)
                            // Example: with mTime 120, each entry whose click is "1" gets time
                            // 120. Entries with any other click value keep the time the server
                            // sent.
                            if (mTime > 0) {
                                for (index in 0 until data.list.size) {
                                    if (TextUtils.equals(data.list[index].click, "1")) {
                                        data.list[index].time = mTime
                                    }
                                }
                            }
                            // The grids come from one response: list feeds the box grid and prize
                            // feeds the award grid.
                            mWatchTheTimeaAdapter.refreshData(data.list)
                            mWatchAwardAdapter.refreshData(data.prize)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> error.printStackTrace() })
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1.0f)
        MySingleton.getInstance().requestQueue.add(request)
    }

    /**
     * Receives the three fields read after a successful claim.
     */
    interface OnGetWatchPrizeSucListener {
        fun getWatchPrizeSucListener(watch_img: String, watch_time: Long, watch_click: String)
    }

    /**
     * 获取礼物成功监听器
     */
    private lateinit var mListener: OnGetWatchPrizeSucListener

    fun setOnGetWatchPrizeSucListener(mListener: OnGetWatchPrizeSucListener) {
        this.mListener = mListener
    }
    fun setWindowAttributes() {
        val window: Window? = getWindow()
        val checkedWindow: Window = window!!
        // Dims the activity behind the dialog to 40%.
        checkedWindow.setDimAmount(0.4f)
        // Colour 0 is fully transparent, so only the inflated layout is drawn.
        checkedWindow.setBackgroundDrawable(ColorDrawable(0))
        val lp: WindowManager.LayoutParams = window.attributes
        // Full screen width, height fitted to content, which suits a sheet pinned to the bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        // Anchors the dialog to the bottom edge.
        window.setGravity(Gravity.BOTTOM)
        // Enter and exit animations come from this style.
        window.setWindowAnimations(R.style.JifenTaskDialog)
    }

}
