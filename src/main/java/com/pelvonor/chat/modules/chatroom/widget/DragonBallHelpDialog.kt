package com.pelvonor.chat.modules.chatroom.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.ApiUtils
import com.quavovia.huadeng.R

class DragonBallHelpDialog(context: Context) : AppCompatDialog(context, 0) {

    private val textView: TextView

    init {
        setWindowAttributes(this, DialogStyle.STYLE_NORMAL_DIALOG)
        setContentView(R.layout.dialog_dragon_ball_help)
        findViewById<View>(R.id.iKnowButton)!!.setOnClickListener { dismiss() }
        textView = findViewById(R.id.content)!!
    }

    /**
     * The request is sent before super.show on every call, so reopening the dialog fetches the
     * text again.
     */
    override fun show() {
        getDataFromServer()
        super.show()
    }

    private fun getDataFromServer() {
        val api: String = ApiUtils.getApiGiftLogLzRule()
        val jsonObjectRequest = JsonObjectRequest(api, null, { response ->
            if (!MySingleton.showErrorCode(context, response)) {
                // A missing "data" field sets empty text, and the text is changed only when
                // showErrorCode returns false.
                textView.text = response.optString("data", "")
            }
            // The loading indicator is hidden on both the success and error paths.
            PopLoading.getInstance().hide(context)
        }, { error ->
            MySingleton.showVolleyError(context, error)
            PopLoading.getInstance().hide(context)
        })
        // A 5000 ms initial timeout with up to 3 retries; Volley adds timeout times the multiplier
        // on each retry, so a multiplier of 1 doubles it: 5 s, 10 s, 20 s, 40 s.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            5000, 3, 1f
        )
        MySingleton.getInstance().requestQueue.add(jsonObjectRequest)
    }
}
