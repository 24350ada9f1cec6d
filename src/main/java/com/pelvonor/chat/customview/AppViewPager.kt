/*
 * A ViewPager that, in right-to-left layout, turns itself and each added child 180° around the Y
 * axis; the two flips leave child content readable. It also reports the start and end of touches
 * to one listener. That listener must be set before the first touch event, because the field is
 * lateinit.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

open class AppViewPager : ViewPager {
    private lateinit var mListener: OnViewPageTouchListener

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            this.rotationY = 180f
        }
    }

    override fun onViewAdded(child: View?) {
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL && child != null) {
            child.rotationY = 180f
        }
        super.onViewAdded(child)
    }

    /**
     * DOWN and MOVE report true, UP and CANCEL report false, and other actions report nothing.
     * Every event is still passed on to ViewPager's own handling.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val action = ev?.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            mListener.onViewPageTouchListener(true)
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onViewPageTouchListener(false)
        }
        return super.onTouchEvent(ev)
    }

    fun setOnViewPageTouchListener(listener: OnViewPageTouchListener) {
        mListener = listener
    }

    interface OnViewPageTouchListener {
        fun onViewPageTouchListener(isTouch: Boolean)
    }
}
