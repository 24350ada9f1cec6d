/*
 * Shows a bottom-sheet dialog for choosing a PK mode and, when the server reports blood data, for
 * buying extra blood. Construction inflates the views, wires every click to onClick and starts
 * initData, whose user-info response fills mPkInviteData and hands it to setupData for binding.
 * The add-strand click runs a two-step request chain: getCurrentBuyPriceTip fetches a price
 * message, showAskBuyDialog asks for confirmation, and buyPk performs the purchase and grows the
 * strand view. Each card click dismisses the dialog, either opening FriendPkDialog or reporting
 * the chosen type through OnClickPkListener.
 */
package com.pelvonor.chat.modules.room.widgets

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.customview.PkCardView
import com.pelvonor.chat.customview.PopConfirmView
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.dialog.RankRuleDialog
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.room.model.PKBlood
import com.pelvonor.chat.modules.room.model.PkInvite
import com.pelvonor.chat.modules.room.widgets.pkstrand.PKHaemalStrandView
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.quavovia.huadeng.R

import org.json.JSONObject

// PK邀请弹窗：选择PK方式，并可购买血量
class PKInviteDialog1(context: Context, mOnClickPkListener: OnClickPkListener) : Dialog(context), View.OnClickListener {
    /**
     * Assigned only after a successful user-info response in initData, so setupData must not run
     * before that point.
     */
    private lateinit var mPkInviteData: PkInvite
    /**
     * Parsed only when pk_blood is non-blank. Otherwise the strand view is GONE; before the user
     * info has arrived (or when it failed) the strand view shows, and its add-strand click does
     * nothing.
     */
    private lateinit var mPkBlood: PKBlood

    private val mContext: Context
    private val mPkCardView1: PkCardView
    private val mPkCardView2: PkCardView
    private val mPkCardView3: PkCardView
    private val mRule: TextView
    private val mListener: OnClickPkListener
    private val mStrandView: PKHaemalStrandView
    private val mLevelView: LevelView
    private val mSdvAvatar: SimpleDraweeView
    private val mTvName: TextView
    private val mIvLeftSeat: TextView

    /**
     * Time of the last accepted purchase attempt; it starts at 0, so the first buyPk call is never
     * throttled.
     */
    private var lastBuyClickTime: Long = 0

    init {
        // Window attributes are applied before setContentView so the bottom style, full width, dim
        // and animation are in place when the layout is attached.
        setWindow()
        setContentView(R.layout.dialog_invite_pk)

        mContext = context
        mListener = mOnClickPkListener
        mPkCardView1 = findViewById(R.id.pk_card_view1)
        mPkCardView2 = findViewById(R.id.pk_card_view2)
        mPkCardView3 = findViewById(R.id.pk_card_view3)
        mRule = findViewById(R.id.dialog_rule)
        mStrandView = findViewById(R.id.pk_strand_view)
        mStrandView.setOnAddStrandClickListener(this)


        mLevelView = findViewById(R.id.level_view)
        mSdvAvatar = findViewById(R.id.sdv_avatar)
        mTvName = findViewById(R.id.tv_name)
        mIvLeftSeat = findViewById(R.id.iv_left_seat)


        mRule.setOnClickListener(this)
        mPkCardView1.setOnClickListener(this)
        mPkCardView2.setOnClickListener(this)
        mPkCardView3.setOnClickListener(this)
        // Runs last because the response callback touches the views found above.
        initData()
    }

    private fun setWindow() {
        setWindowAttributes(this, DialogStyle.STYLE_BOTTOM_DIALOG)
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.setDimAmount(0.5f)
        window!!.setWindowAnimations(R.style.beautyDialogAnim)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_rule -> {
                // The tag is written only by setupData when pk_rule is non-blank; for a blank rule
                // the view is INVISIBLE, and an invisible view receives no clicks.
                val rule = mRule.tag as String
                if (!TextUtils.isEmpty(rule)) RankRuleDialog(context, rule, "规则").show()
            }

            R.id.pk_card_view1 -> {
                // FriendPkDialog needs a FragmentManager, so it opens only from an
                // AppCompatActivity context; the dialog is dismissed either way.
                if (mContext is AppCompatActivity) {
                    FriendPkDialog().show((mContext as AppCompatActivity?)!!.supportFragmentManager, "FriendPkDialog")
                }
                dismiss()
            }

            R.id.pk_card_view2 -> {
                // Cards 2 and 3 pass their own number as pk_type to the caller, who decides what
                // that PK mode does.
                mListener.onClickPk(2)
                dismiss()
            }

            R.id.pk_card_view3 -> {
                mListener.onClickPk(3)
                dismiss()
            }

            R.id.iv_add_strand -> {
                if (!::mPkBlood.isInitialized) return
                val now = mPkBlood.now
                val max = mPkBlood.max
                // A full strand (now equal to max, e.g. 3 of 3) makes the click do nothing; at 2
                // of 3 it starts the price lookup.
                if (now < max) getCurrentBuyPriceTip()
            }
        }
    }


    private fun setupData() {
        if (mPkInviteData.pk_rule.isBlank()) {
            mRule.visibility = View.INVISIBLE
        } else {
            mRule.visibility = View.VISIBLE
            mRule.tag = mPkInviteData.pk_rule
        }

        if (mPkInviteData.pk_blood.isBlank()) {
            mStrandView.visibility = View.GONE
        } else {
            mPkBlood = JSON.parseObject(mPkInviteData.pk_blood, PKBlood::class.java)
            mStrandView.visibility = View.VISIBLE
            mStrandView.bindData(mPkBlood)
        }

        // Prefixes the star count with "x", so a pk_level_star of 5 shows "x5".
        mIvLeftSeat.text = String.format("x%s", mPkInviteData.pk_level_star)
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mPkInviteData.avatar))
        mTvName.text = mPkInviteData.nickname
        // A missing or non-numeric live_level counts as level 0, which hides the level badge.
        mLevelView.setLevel(mPkInviteData.live_level?.toIntOrNull() ?: 0)
    }

    /**
     * 获取购买价格提示
     */
    private fun getCurrentBuyPriceTip() {
        // Only the confirmation text comes from this request; the purchase itself happens later in
        // buyPk.
        val url: String = ApiUtils.getApiPKBuyBloodText()
        PopLoading.getInstance().show(mContext)
        val request = JsonObjectRequest(url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                PopLoading.getInstance().hide(mContext)
                // A false result from showErrorCode is treated as success; otherwise the server's
                // err_msg, when present, is toasted.
                if (!MySingleton.showErrorCode(mContext, response)) {
                    showAskBuyDialog(response.optString("msg"))
                } else {
                    if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(response.optString("err_msg"))
                    }
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                PopLoading.getInstance().hide(mContext)
                ToastUtils.getInstance().showToast("网络请求失败，请重新尝试")
            }
        })
        // Timeout of 10 s with zero retries, so a slow reply is reported as a failure rather than
        // being sent again.
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
        MySingleton.getInstance().requestQueue.add(request)
    }

    private fun showAskBuyDialog(content: String) {
        LogUtil.log("showHasNoStrandDialog")
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview)
                .setTitle("提示")
                .setText(content, false)
                .setYesText("购买")
                .setYesClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        buyPk()
                    }
                })
                .setNoText("取消").show(mContext)
    }

    private fun buyPk() {
        // Drops a second confirmation within 1500 ms; with an accepted click at t=1000, a click at
        // 2200 is ignored (1200 < 1500) while one at 2600 passes (1600).
        if (System.currentTimeMillis() - lastBuyClickTime < 1500) return
        lastBuyClickTime = System.currentTimeMillis()
        val s = ApiUtils.pkBuy()
        PopLoading.getInstance().setText("购买中...").show(mContext)
        val request = JsonObjectRequest(s, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                PopLoading.getInstance().hide(mContext)
                if (!MySingleton.showErrorCode(mContext, response)) {
                    ToastUtils.getInstance().showToast("购买成功")
                    // The strand view is updated locally on success instead of reloading user
                    // info, so mPkBlood is not re-read here.
                    mStrandView.addStrand()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                PopLoading.getInstance().hide(mContext)
                ToastUtils.getInstance().showToast("网络请求失败，请重新尝试")
            }
        })
        // Zero retries, so Volley never resends the purchase request after a timeout.
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
        MySingleton.getInstance().requestQueue.add(request)
    }


    fun initData() {
        // The field list asks the server for exactly the values that setupData binds.
        val url: String = ApiUtils.getApiUserInfo("pk_rule|pk_blood|pk_level_name|pk_level_star|avatar|nickname|live_level")
        val request = JsonObjectRequest(url, null, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    mPkInviteData = JSON.parseObject(response.toString(), PkInvite::class.java)
                    setupData()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // On failure the views keep their layout defaults, mPkInviteData stays
                // uninitialised and the add-strand click is ignored.
                error.printStackTrace()
            }
        })
        // Up to 3 retries with a 5 s timeout; repeating this read-only request has no side
        // effects.
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1f)
        MySingleton.getInstance().requestQueue.add(request)
    }

    interface OnClickPkListener {
        fun onClickPk(pk_type: Int)
    }
}
