/*
 * Shows a paged carousel of room icons from the room manager's state, with a row of page-indicator
 * dots beneath it, and moves it forward one page every three seconds. Inflation finds the pager
 * and dot row, adds a page listener that keeps the dots in step and a touch listener that pauses
 * and resumes the timer, and starts the handler loop. initData must then be called to fill the
 * adapter and show the view. The pager starts at a large multiple of the icon count, and the dot
 * for any page is page modulo count. The timer is cancelled when the view leaves the window.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.model.RoomIcon
import com.pelvonor.chat.model.RoomStateInfo
import com.pelvonor.chat.modules.room.adapter.RoomActivityAdapter
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.utils.OtherUtils
import com.quavovia.huadeng.R

class ActivityListView : LinearLayout {
    private lateinit var mVpActivity: AppViewPager
    private lateinit var mLayoutScrBottom: LinearLayout
    private val iconList = ArrayList<RoomIcon>()
    private var mHandler: Handler? = null
    private var mIsTouch = false
    /**
     * Self-rescheduling auto-advance task: each run moves one page forward unless a finger is on
     * the pager, then posts itself again 3000 ms later, so the loop keeps going while the view is
     * attached.
     */
    private val mTaskRunnable = object : Runnable {
        override fun run() {
            val activity = MyApplication.getInstance().topAct as AppCompatActivity
            if (!activity.isFinishing || !activity.isDestroyed) {
                if (!mIsTouch) {
                    mVpActivity.setCurrentItem(mVpActivity.currentItem + 1)
                }
                mHandler?.postDelayed(this, 3000)
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.activity_list_view_layout, this)
    }

    /**
     * The view is hidden first and shown only after a non-empty icon list is loaded; a null list
     * throws and is caught, and an empty list skips the block, so both leave the view GONE.
     */
    fun initData() {
        visibility = View.GONE
        try {
            val roomStateInfo = getRoomStateInfo()
            val size: Int? = roomStateInfo?.room_icon_list?.size
            if (size == null) {
                throw NullPointerException()
            } else if (size > 0) {
                iconList.clear()
                iconList.addAll(roomStateInfo!!.room_icon_list!!)
                // The dots show only with two or more icons; INVISIBLE still keeps the row's space
                // in the layout.
                mLayoutScrBottom.visibility = if (iconList.size > 1) View.VISIBLE else View.INVISIBLE
                val redPacketGiftAdapter = RoomActivityAdapter()
                mVpActivity.adapter = redPacketGiftAdapter
                redPacketGiftAdapter.refreshData(iconList)
                setCurGiftPage(0)
                // With 3 icons this jumps to page 300 without animation, and 300 % 3 is 0, which
                // matches dot 0 selected just above.
                mVpActivity.setCurrentItem(iconList.size * 100, false)
                visibility = View.VISIBLE
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            visibility = View.GONE
        }

    }

    fun setCurGiftPage(position: Int) {
        setCurPage(position, iconList.size)
    }

    /**
     * Reuses the existing indicator ImageViews, hides any beyond pageCount, and adds new 10 by 4
     * dp ones when there are fewer children than pages. Example: with 5 children and 3 pages, dots
     * 0 to 2 are shown and 3 to 4 are GONE. Page 7 then selects dot 1, because 7 % 3 is 1.
     */
    fun setCurPage(page: Int, pageCount: Int) {
        val childCount = mLayoutScrBottom.childCount
        val max = childCount.coerceAtLeast(pageCount)
        for (i in 0 until max) {
            val imageView: ImageView
            if (pageCount <= childCount) {
                if (i >= pageCount) {
                    mLayoutScrBottom.getChildAt(i).visibility = View.GONE
                    continue
                } else {
                    imageView = mLayoutScrBottom.getChildAt(i) as ImageView
                }
            } else if (i < childCount) {
                imageView = mLayoutScrBottom.getChildAt(i) as ImageView
            } else {
                val appCompatActivity = MyApplication.getInstance().topAct as AppCompatActivity
                    ?: return
                imageView = ImageView(appCompatActivity)
                imageView.setImageDrawable(appCompatActivity.resources.getDrawable(R.drawable.activity_list_page_selector))
                mLayoutScrBottom.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4))
            }
                // Each dot's view id is set to its index in the row.
                imageView.setId(i)
                imageView.isSelected = i == page % pageCount
                imageView.visibility = View.VISIBLE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mVpActivity = findViewById<View>(R.id.vp_activity) as AppViewPager
        mVpActivity.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                setCurGiftPage(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Lifting the finger resumes auto-advance after 1000 ms, and touching cancels any pending
        // run; the runnable also checks mIsTouch on its own.
        mVpActivity.setOnViewPageTouchListener(object : AppViewPager.OnViewPageTouchListener {
            override fun onViewPageTouchListener(isTouch: Boolean) {
                mIsTouch = isTouch
                if (!mIsTouch) {
                    mHandler?.postDelayed(mTaskRunnable, 1000)
                } else {
                    mHandler?.removeCallbacks(mTaskRunnable)
                }
            }

        })
        mLayoutScrBottom = findViewById<LinearLayout>(R.id.layout_scr_bottom)
        // The handler is bound to the looper of the thread doing the inflation. The first
        // auto-advance is posted here, whether or not initData has run yet.
        mHandler = Handler()
        mHandler?.postDelayed(mTaskRunnable, 3000)
    }

    private fun getRoomStateInfo(): RoomStateInfo? {
        return RoomController.getInstance().roomManager.roomStateInfo
    }

    /**
     * Removing the pending runnable ends the self-posting loop, so no page change runs after the
     * view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler?.removeCallbacks(mTaskRunnable)
    }
}
