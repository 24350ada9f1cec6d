/*
 * Shows a dialog for entering a new fans-group name and submitting it to the server. onCreate
 * inflates the layout, puts the price on the submit button when one is given and stretches the
 * window to full width. Submitting trims and validates the input, then sends it as a URL-encoded
 * query parameter; any parsed response closes the dialog, while a network error leaves it open.
 */
package com.pelvonor.chat.modules.room.widgets

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.ToastUtils
import com.quavovia.huadeng.R

import org.json.JSONObject

/**
 * price is shown as the submit button text; when empty, the layout's default text stays.
 */
class RenameFansGroupNameDialog(context: Context, val price: String) : Dialog(context, R.style.CommonDialogStyle), View.OnClickListener {

    private lateinit var mEtInput: EditText
    private lateinit var mTvSubmit: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_fansgroup_name_dialog)

        mEtInput = findViewById(R.id.et_new_name)
        findViewById<View>(R.id.cancel).setOnClickListener(this)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener(this)
        if (!TextUtils.isEmpty(price)) {
            mTvSubmit.text = price
        }


        // Set after setContentView so the width and height overrides are applied to the window now
        // holding the layout.
        val lp = window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> dismiss()
            R.id.tv_submit -> updateName()

        }
    }


    private fun updateName() {
        // Leading and trailing spaces are removed, so input of only spaces is rejected like an
        // empty field.
        val newName = mEtInput.text.toString().trim()
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.getInstance().showToast("请输入新的粉丝团名称")
            return
        }

        // Uri.encode escapes characters such as spaces and '&' in the name, so they cannot split
        // the appended query string.
        val url = ApiUtils.updateFansGroupName("&name=" + Uri.encode(newName))
        val jsonObjectRequest = JsonObjectRequest(url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                try {
                    // The dialog closes before the error code is checked, so a server-side
                    // rejection also dismisses it, and showErrorCode reports the error.
                    dismiss()
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast("修改成功")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // On network failure the dialog stays open with the typed name, so the user can
                // submit again.
                MySingleton.showVolleyError(context, error)
            }
        })
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(5000, 3, 1f)
        MySingleton.getInstance().requestQueue.add(jsonObjectRequest)
    }
}
