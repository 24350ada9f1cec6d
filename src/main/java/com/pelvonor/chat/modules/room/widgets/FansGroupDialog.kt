/*
 * Shows a full-width bottom dialog describing one user's fan club, loaded from the server by uid:
 * avatar, name, rank, member count, up to three member avatars and a three-column grid of
 * privileges, plus help, rename and join actions. Callers must use show(uid, activity[,
 * created_in]), because the plain show() does nothing. A successful load, join or rename runs
 * getDataFromServer again, which replaces fansGroup and the privileges list that the adapter
 * reads. When the signed-in user's id equals uid, the viewer is treated as the club owner: the
 * join bar is hidden, and the review status and rename button can appear.
 */
package com.pelvonor.chat.modules.room.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.FansGroup
import com.pelvonor.chat.modules.homepage.HomepageActivity
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.modules.widgets.AlertDialog
import com.pelvonor.chat.modules.widgets.SelectDialog
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.FontsUtil
import com.pelvonor.chat.utils.JSONUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.quavovia.huadeng.R

import java.util.ArrayList

class FansGroupDialog(context: Context)
    : AppCompatDialog(context, 0) {
    /**
     * Context the dialog was built with; the detail and rename requests use it to report server
     * and network errors.
     */
    private var mContext: Context = context
    /**
     * Backing list for PrivilegeListAdapter. Each detail response clears and refills it, then
     * notifies the adapter.
     */
    private val privileges = ArrayList<FansGroup.Club.Prerogative>()
    /**
     * Set by each successful detail response. The help and rename listeners are installed in that
     * same response, so they always find it set.
     */
    private var fansGroup: FansGroup? = null
    /**
     * Created on the first tap on the member area and reused after that, so its join listener is
     * attached only once.
     */
    private var fansGroupMemberListDialog: FansGroupMemberListDialog? = null
    private val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    /**
     * Club owner's user id. show sets it, and it is sent as uid in the detail request and as
     * to_uid when joining.
     */
    private var uid: String = ""
    private var activity: Activity? = null
    /**
     * Source tag passed to the join request and the member list; when empty, the join request
     * leaves it out.
     */
    private var created_in: String = ""

    private val avatarView: SimpleDraweeView
    private val groupNameView: EditText
    private val editGroupNameButton: TextView
    private val statusView: TextView
    private val nicknameView: TextView
    private val signView: TextView
    private val peopleNumberRankingView: TextView
    private val groupMemberCountView: TextView
    private val memberAvatar1: SimpleDraweeView
    private val memberAvatar2: SimpleDraweeView
    private val memberAvatar3: SimpleDraweeView
    private val privilegeListView: RecyclerView
    private val adapter: PrivilegeListAdapter
    private val joinButton: TextView
    private val endAtView: TextView
    private val bottomBar: View

    /**
     * True while the name field is unlocked; each tap on the rename button flips it between edit
     * and save.
     */
    private var editingGroupName = false

    init {
        // Applies the bottom-dialog style first, then stretches the window to full width and turns
        // off background dimming.
        setWindowAttributes(this, DialogStyle.STYLE_BOTTOM_DIALOG)
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.setDimAmount(0F)

        setContentView(R.layout.dialog_fans_group)

        // Only the two numeric fields, rank and member count, get the condensed bold font.
        val typeface = FontsUtil.dINCondensedBoldWoff

        avatarView = findViewById<SimpleDraweeView>(R.id.avatar)!!
        groupNameView = findViewById<EditText>(R.id.groupName)!!
        editGroupNameButton = findViewById<TextView>(R.id.editGroupNameButton)!!
        statusView = findViewById<TextView>(R.id.status)!!
        nicknameView = findViewById<TextView>(R.id.nickname)!!
        signView = findViewById<TextView>(R.id.sign)!!
        peopleNumberRankingView = findViewById<TextView>(R.id.peopleNumberRanking)!!
        peopleNumberRankingView.typeface = typeface
        groupMemberCountView = findViewById<TextView>(R.id.groupMemberCount)!!
        groupMemberCountView.typeface = typeface
        memberAvatar1 = findViewById<SimpleDraweeView>(R.id.memberAvatar1)!!
        memberAvatar2 = findViewById<SimpleDraweeView>(R.id.memberAvatar2)!!
        memberAvatar3 = findViewById<SimpleDraweeView>(R.id.memberAvatar3)!!
        privilegeListView = findViewById<RecyclerView>(R.id.privilegeList)!!
        privilegeListView.layoutManager = GridLayoutManager(context, 3)
        adapter = PrivilegeListAdapter()
        privilegeListView.adapter = adapter
        joinButton = findViewById<TextView>(R.id.joinButton)!!
        endAtView = findViewById<TextView>(R.id.endAt)!!
        bottomBar = findViewById<View>(R.id.bottomBar)!!

        // One listener serves every clickable view and dispatches on the view id.
        val onClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.joinButton -> joinFansGroup()

                R.id.avatar -> {
                    context.startActivity(Intent(context, HomepageActivity::class.java).putExtra("uid", uid))
                }

                // The name and count texts are filled only by a successful detail response, so
                // this check keeps the member list closed until fansGroup is set; activity is
                // assigned in show before the dialog becomes visible.
                R.id.ren,
                R.id.next,
                R.id.membersLayout,
                R.id.groupMemberCountHint,
                R.id.groupMemberCount -> {
                    // The ?: keeps a single instance across taps. When someone joins from the
                    // member list, the details are reloaded here so the count and join state
                    // refresh.
                    fansGroupMemberListDialog = fansGroupMemberListDialog ?: FansGroupMemberListDialog(context)
                            .setOnJoinedFansGroupListener {
                                getDataFromServer()
                            }
                    if (groupNameView.text.isNotEmpty() && groupMemberCountView.text.isNotEmpty())
                        fansGroupMemberListDialog!!.show(uid, fansGroup!!, activity!!, created_in)
                }
            }
        }

        joinButton.setOnClickListener(onClickListener)
        findViewById<View>(R.id.membersLayout)!!.setOnClickListener(onClickListener)
        findViewById<View>(R.id.next)!!.setOnClickListener(onClickListener)
        findViewById<View>(R.id.ren)!!.setOnClickListener(onClickListener)
        groupMemberCountView.setOnClickListener(onClickListener)
        findViewById<View>(R.id.groupMemberCountHint)!!.setOnClickListener(onClickListener)
        avatarView.setOnClickListener(onClickListener)
    }

    /**
     * Convenience overload that passes an empty source tag.
     */
    fun show(uid: String, activity: Activity) {
        show(uid, activity, "")
    }

    /**
     * The fields must be assigned before getDataFromServer, because the request and
     * isFansGroupAnchor both read uid. The views are reset to their hidden defaults so that data
     * from a previous uid does not show while the new response is pending.
     */
    fun show(uid: String, activity: Activity, created_in: String) {
        this.uid = uid
        this.activity = activity
        this.created_in = created_in

        statusView.visibility = View.GONE
        editGroupNameButton.setText(R.string.edit)
        editGroupNameButton.visibility = View.GONE
        groupNameView.isEnabled = false
        memberAvatar1.visibility = View.GONE
        memberAvatar2.visibility = View.GONE
        memberAvatar3.visibility = View.GONE
        endAtView.visibility = View.GONE
        bottomBar.visibility = if (isFansGroupAnchor()) View.GONE else View.VISIBLE

        getDataFromServer()

        // super.show is called directly because this class's own no-argument show is empty.
        super.show()
    }

    /**
     * Left empty so that the dialog cannot open without a uid; the show overloads reach the real
     * display through super.show.
     */
    @Deprecated("")
    override fun show() {
    }

    /**
     * Loads the club details for uid and, on success, rebuilds the whole view from the response.
     * It also reinstalls the help and rename listeners so they use the latest data. When
     * showErrorCode reports a server error, nothing on screen changes.
     */
    private fun getDataFromServer() {
        val params = "&uid=$uid"
        val request = JsonObjectRequest(ApiUtils.getApiFansClubDetail(params), null, Response.Listener { response ->
            if (MySingleton.showErrorCode(mContext, response)) {
                return@Listener
            }

            fansGroup = JSONUtil.fromJSON(response, FansGroup::class.java)

            avatarView.setImageURI(OtherUtils.getFileUrl(fansGroup!!.avatar))
            groupNameView.setText(fansGroup!!.club.name.value)
            groupNameView.alpha = 1F
            // The status label starts hidden and is shown only to the owner. Name status 0 dims
            // the name to 0.6 and shows the failed text; status 1 shows the reviewing text at full
            // opacity; any other status keeps the label hidden.
            statusView.visibility = View.GONE
            val isFansGroupAnchor = isFansGroupAnchor()
            if (isFansGroupAnchor) {
                when (fansGroup!!.club.name.status) {
                    0 -> {
                        groupNameView.alpha = 0.6F
                        statusView.setText(R.string.review_fail)
                        statusView.visibility = View.VISIBLE
                    }

                    1 -> {
                        groupNameView.alpha = 1F
                        statusView.setText(R.string.reviewing)
                        statusView.visibility = View.VISIBLE
                    }
                }
            }

            nicknameView.text = fansGroup!!.nickname
            signView.text = fansGroup!!.sign
            // A rank of 0 shows as ": --"; any other rank is appended after the colon, so rank 5
            // shows ": 5".
            peopleNumberRankingView.text = ": " + if (fansGroup!!.club.club_rank == 0) "--" else fansGroup!!.club.club_rank
            groupMemberCountView.text = fansGroup!!.club.member_count.toString()

            // At most three avatars are used, filled from memberAvatar3 downward, and each
            // background depends on the count. With two avatars, the first goes into memberAvatar3
            // with the 2st icon and the second into memberAvatar2 with the 1st icon; memberAvatar1
            // is not touched.
            val showUserCount = if (fansGroup!!.club.member_avatar.size > 3) 3 else fansGroup!!.club.member_avatar.size
            for (i in 0 until showUserCount) {
                val url = fansGroup!!.club.member_avatar[i] as String
                when (i) {
                    0 -> {
                        memberAvatar3.setBackgroundResource(when (showUserCount) { 3 -> R.drawable.icon_fst_3rd; 2 -> R.drawable.icon_fst_2st; else -> R.drawable.icon_fst_1st })
                        memberAvatar3.setImageURI(OtherUtils.getFileUrl(url))
                        memberAvatar3.visibility = View.VISIBLE
                    }

                    1 -> {
                        memberAvatar2.setBackgroundResource(if (showUserCount == 3) R.drawable.icon_fst_2st else R.drawable.icon_fst_1st)
                        memberAvatar2.setImageURI(OtherUtils.getFileUrl(url))
                        memberAvatar2.visibility = View.VISIBLE
                    }

                    2 -> {
                        memberAvatar1.setBackgroundResource(R.drawable.icon_fst_1st)
                        memberAvatar1.setImageURI(OtherUtils.getFileUrl(url))
                        memberAvatar1.visibility = View.VISIBLE
                    }
                }
            }

            // The list is replaced in place and then the adapter is notified, because the adapter
            // reads privileges directly.
            privileges.clear()
            privileges.addAll(fansGroup!!.club.prerogative_list)
            adapter.notifyDataSetChanged()

            findViewById<View>(R.id.helpButton)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val html: Spanned
                    // On API 24 and later the compact HTML mode overload is used; older versions
                    // use the one-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        html = Html.fromHtml(fansGroup!!.club.club_help.content, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        html = Html.fromHtml(fansGroup!!.club.club_help.content)
                    }

                    AlertDialog.Builder(getContext())
                            .setTitle(fansGroup!!.club.club_help.title)
                            .setMessageGravity(Gravity.START)
                            .setMessage(html)
                            .setButtonText(R.string.iknow)
                            .build()
                            .show()
                }
            })

            // createJoinButtonText styles the bracketed part of join_price; the end date is
            // visible only when is_join is 1.
            joinButton.text = createJoinButtonText(fansGroup!!.club.join_price)
            endAtView.text = getContext().getString(R.string.end_at_, fansGroup!!.club.end_at)
            endAtView.visibility = if (fansGroup!!.club.is_join == 1) View.VISIBLE else View.GONE

            // The label is the edit word followed by price_text. The button is shown only to the
            // owner, and not while the name is under review (status 1).
            editGroupNameButton.text = editNameButtonText(getContext().getString(R.string.edit) + fansGroup!!.club.name.price_text)
            editGroupNameButton.visibility = if (isFansGroupAnchor && fansGroup!!.club.name.status != 1) View.VISIBLE else View.GONE
            editGroupNameButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // When is_editable is 0, the server's hint is shown and the field stays
                    // locked.
                    if (fansGroup!!.club.name.is_editable == 0) {
                        AlertDialog.Builder(getContext())
                                .setTitle(R.string.clear_title)
                                .setMessage(fansGroup!!.club.name.not_editable_hint)
                                .setButtonText(R.string.iknow)
                                .build()
                                .show()
                        return
                    }

                    // The second tap saves. saveGroupName only validates the name and queues the
                    // request, so the field is locked, the keyboard hidden and the label reset
                    // right away, whatever the outcome.
                    if (editingGroupName) {
                        saveGroupName()
                        editingGroupName = false
                        groupNameView.isEnabled = false
                        imm.hideSoftInputFromWindow(groupNameView.windowToken, 0)
                        groupNameView.clearFocus()
                        editGroupNameButton.text = editNameButtonText(getContext().getString(R.string.edit) + fansGroup!!.club.name.price_text)
                    } else {
                        // The first tap unlocks the field, puts the cursor at the end, focuses it,
                        // shows the keyboard and switches the label to save plus price.
                        editingGroupName = true
                        groupNameView.isEnabled = true
                        groupNameView.setSelection(groupNameView.text.length)
                        groupNameView.requestFocus()
                        imm.showSoftInput(groupNameView, 0)
                        editGroupNameButton.text = editNameButtonText(getContext().getString(R.string.save) + fansGroup!!.club.name.price_text)
                    }
                }
            })
        }, Response.ErrorListener { error ->
            MySingleton.showVolleyError(mContext, error)
        })
        // 5-second timeout with up to 3 retries and no backoff growth. The join request uses 0
        // retries, so a timed-out join is not sent again.
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1f)
        MySingleton.getInstance().requestQueue.add(request)
    }

    private fun isFansGroupAnchor(): Boolean {
        // The stored user id is compared as text with uid.
        return PreferenceManager.getInstance().userId.toString() == uid
    }

    /**
     * Styles the text from the first "(" through the last ")" in white at 12 dp, with a baseline
     * shift of half the gap to 16 dp. At density 3 the size is 36 px and the shift is (36 − 48) /
     * 2 = −6 px, which raises the smaller text. If either bracket is missing, the text comes back
     * unstyled.
     */
    private fun createJoinButtonText(text: String): CharSequence {
        val left = text.indexOf("(")
        val right = text.lastIndexOf(")")
        if (left == -1 || right == -1) {
            return text
        }

        val str = SpannableString(text)
        str.setSpan(object : ForegroundColorSpan(Color.WHITE) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.textSize = context.resources.displayMetrics.density * 12
                ds.baselineShift = ((ds.textSize - context.resources.displayMetrics.density * 16) / 2).toInt()
                ds.isFakeBoldText = false
            }
        }, left, right + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * Colors the text from index 2 to the end pink at 8 dp, shifted by (8 − 10) / 2 dp. At density
     * 2 that is 16 px with a shift of −2 px.
     */
    private fun editNameButtonText(text: String): CharSequence {
        val textLength = text.length
        val left = textLength - 1
        // left is −1 only for empty text, which comes back unchanged.
        if (left == -1) {
            return text
        }
        val right = textLength
        val str = SpannableString(text)
        // Everything after the two-character label is drawn as the smaller price text
        str.setSpan(object : ForegroundColorSpan(context.resources.getColor(R.color.pink_1)) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.textSize = context.resources.displayMetrics.density * 8
                ds.baselineShift = ((ds.textSize - context.resources.displayMetrics.density * 10) / 2).toInt()
                ds.isFakeBoldText = false
            }
        }, 2, right, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * Asks for confirmation using the server's renew title and content, and only the option at
     * index 1 starts the join. The join button stays disabled while the request runs and is
     * re-enabled on every outcome.
     */
    private fun joinFansGroup() {
        SelectDialog.Builder(getContext())
                .setTitle(fansGroup!!.club.renew_title)
                .setMessageGravity(Gravity.START)
                .setMessage(fansGroup!!.club.renew_content)
                .setOnSelectedListener(object : SelectDialog.OnSelectedListener {
                    override fun onSelected(index: Int, fromUser: Boolean) {
                        if (index == 1) {
                            joinButton.isEnabled = false
                            val params = StringBuilder()
                            params.append("&to_uid=$uid")
                            // created_in is sent only when it is not empty.
                            if (!TextUtils.isEmpty(created_in)) {
                                params.append("&created_in=$created_in")
                            }
                            val request = JsonObjectRequest(ApiUtils.getApiFansClubJoin(params.toString()), null, Response.Listener { response ->
                                if (MySingleton.showErrorCode(activity, response)) {
                                    joinButton.isEnabled = true
                                    return@Listener
                                }

                                // Sends the "fans_club_join" local broadcast and marks the room
                                // state as joined. Any exception here is swallowed, so the toast
                                // and the reload still run.
                                try {
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(Intent("fans_club_join"))
                                    RoomController.getInstance().roomManager.roomStateInfo.fans_club_isJoin = 1
                                } catch (e: Exception) {
                                }

                                // The toast depends on is_join from before the reload. An existing
                                // member gets the renewal message with end_at from the response,
                                // or empty if that field is missing; anyone else gets the join
                                // message.
                                val endAt = response.optString("end_at", "")
                                ToastUtils.getInstance().showToast(
                                        getContext(),
                                        if (fansGroup!!.club.is_join == 1)
                                            getContext().getString(R.string.renewals_fans_group_success, endAt)
                                        else
                                            getContext().getString(R.string.join_fans_group_success)
                                )
                                joinButton.isEnabled = true
                                // Reloads so that the end date, member count and join button
                                // reflect the new membership.
                                getDataFromServer()
                            }, Response.ErrorListener { error ->
                                MySingleton.showVolleyError(activity, error)
                                joinButton.isEnabled = true
                            })
                            request.retryPolicy = DefaultRetryPolicy(5000, 0, 1f)
                            MySingleton.getInstance().requestQueue.add(request)
                        }
                    }
                })
                .build()
                .show()
    }

    /**
     * Trims the input and sends nothing if the name is unchanged. An invalid name puts the old
     * text back and shows a hint. Otherwise the trimmed text is written back, the button is
     * disabled and the request is queued. A server or network error restores the old name; on
     * success, a reload shows the new name and its review status.
     */
    private fun saveGroupName() {
        val updateGroupName = groupNameView.text.toString().trim()
        val oldGroupName = fansGroup!!.club.name.value
        if (updateGroupName == oldGroupName) {
            return
        }
        if (!checkGroupName(updateGroupName)) {
            groupNameView.setText(oldGroupName)
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.check_fans_group_name_hint))
            return
        }

        groupNameView.setText(updateGroupName)
        // The trimmed name is appended as the name parameter.
        val params = "&name=$updateGroupName"
        editGroupNameButton.isEnabled = false
        val request = JsonObjectRequest(ApiUtils.getApiFansClubEditName(params), null, Response.Listener { response ->
            if (MySingleton.showErrorCode(mContext, response)) {
                groupNameView.setText(oldGroupName)
            } else {
                ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.save_succ))
                getDataFromServer()
            }
            editGroupNameButton.isEnabled = true
        }, Response.ErrorListener { error ->
            MySingleton.showVolleyError(mContext, error)
            groupNameView.setText(oldGroupName)
            editGroupNameButton.isEnabled = true
        })
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1f)
        MySingleton.getInstance().requestQueue.add(request)
    }

    // Accepts 2 to 3 characters, each an uppercase Latin letter or a CJK ideograph
    private fun checkGroupName(groupName: String): Boolean {
        // Length is checked first, so "A" or "ABCD" fails before any character test.
        if (groupName.length < 2 || groupName.length > 3) {
            return false
        }
        // Only allowed characters are copied, so the name passes only if none was dropped: "AB"
        // keeps 2 of 2 and passes, while "Ab" keeps 1 of 2 and fails.
        val chars = StringBuilder()
        for (char in groupName) {
            if (('A' <= char && char <= 'Z') || ('一' <= char && char <= '龥')) {
                chars.append(char)
            }
        }
        return chars.length == groupName.length
    }

    /**
     * Holds the icon and name views of one privilege cell.
     */
    private inner class PrivilegeListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<SimpleDraweeView>(R.id.icon)!!
        val nameView = itemView.findViewById<TextView>(R.id.name)!!
    }

    /**
     * Inner class, so it reads the dialog's privileges list directly; the item count always equals
     * that list's size.
     */
    private inner class PrivilegeListAdapter : RecyclerView.Adapter<PrivilegeListViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(getContext())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivilegeListViewHolder {
            return PrivilegeListViewHolder(inflater.inflate(R.layout.fans_group_privilege_list_item, parent, false))
        }

        override fun getItemCount(): Int {
            return privileges.size
        }

        /**
         * Loads the privilege picture through getFileUrl and shows its name.
         */
        override fun onBindViewHolder(holder: PrivilegeListViewHolder, position: Int) {
            val item = privileges[position]
            holder.iconView.setImageURI(OtherUtils.getFileUrl(item.pic))
            holder.nameView.text = item.name
        }
    }
}
