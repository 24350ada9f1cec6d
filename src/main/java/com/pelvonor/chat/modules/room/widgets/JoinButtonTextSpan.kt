/*
 * Colors the join button's text and draws it at 12 dp, without fake bold.
 */
package com.pelvonor.chat.modules.room.widgets

import android.text.TextPaint
import android.text.style.ForegroundColorSpan

class JoinButtonTextSpan(
    private val view: FansGroupMemberListDialog.FansGroupMemberListView,
    color: Int
) : ForegroundColorSpan(color) {
    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        val density = view.context.resources.displayMetrics.density
        textPaint.apply {
            textSize = 12 * density
            // This shifts the baseline by half the gap to 16 dp; at density 2 that is (24 - 32) /
            // 2 = -4 px.
            baselineShift = ((textSize - 16 * density) / 2).toInt()
            isFakeBoldText = false
        }
    }
}
