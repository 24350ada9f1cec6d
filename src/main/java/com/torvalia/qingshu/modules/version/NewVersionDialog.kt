/*
 * Shows a new-version prompt and then the download progress in the same dialog. show() stores
 * versionName, filename and isForce, resets the retry count and shows the description layout. The
 * update button checks permissions through the top activity. startUpdate then swaps to the
 * downloading layout and runs a DownloadRunnable on a new thread. retry counts failures, and after
 * three of them it swaps in the retry button.
 */
package com.torvalia.qingshu.modules.version

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pelvonor.chat.AppHelper
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.utils.FontsUtil
import com.quavovia.huadeng.R
import java.io.File

class NewVersionDialog(context: Context) : AppCompatDialog(context, 0) {

    val permissionMustNeedManifest = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    )

    // The content view must be set before the views below are looked up
    init {
        setWindowAttributes(DialogStyle.STYLE_NORMAL_DIALOG)
        setContentView(R.layout.dialog_new_version1)
    }

    /**
     * The !! turns a missing view id in the layout into an immediate exception while the dialog is
     * being built.
     */
    val titleView = findViewById<TextView>(R.id.title)!!
    private val versionNameView = findViewById<TextView>(R.id.versionName)!!
    private val tipsView = findViewById<TextView>(R.id.tips)!!
    private val cancelButton = findViewById<View>(R.id.cancelButton)!!
    private val versionDescLayout = findViewById<View>(R.id.versionDescLayout)!!
    private val downloadingLayout = findViewById<View>(R.id.downloadingLayout)!!
    private val progressText = findViewById<TextView>(R.id.progressText)!!
    private val progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
    private val retryButton = findViewById<View>(R.id.retryButton)!!

    private var isForce = false
    private var retryCount = 0
    var filename = ""
    var versionName = ""

    init {
        initView()
    }

    private fun initView() {
        progressText.typeface = FontsUtil.dINCondensedBoldWoff
        cancelButton.setOnClickListener { dismiss() }
        findViewById<View>(R.id.updateButton)!!.setOnClickListener {
            try {
                val mApplication = MyApplication.getInstance()
                val activity = mApplication.topAct as BaseActivity
                // When permissionCheck returns true, the download starts at once; otherwise
                // starting it is left to the listener callback.
                if (activity.permissionCheck(permissionMustNeedManifest, 8, object : BaseActivity.OnPermissionManifestListener {
                    override fun onPermissionManifest() {
                        setProgress(0)
                        startUpdate()
                    }
                })) {
                    setProgress(0)
                    startUpdate()
                }
            }catch (e :Exception){
                e.printStackTrace()
                setProgress(0)
                startUpdate()
            }
        }
        retryButton.setOnClickListener {
            // Manual retry gives the user a fresh set of three automatic attempts.
            retryCount = 0
            startUpdate()
        }
    }

    internal fun startUpdate() {
        retryButton.visibility = View.GONE
        titleView.setText(R.string.updateing_title)
        downloadingLayout.visibility = View.VISIBLE
        versionDescLayout.visibility = View.GONE
        // The dialog cannot be dismissed while a download runs, whether or not the update is
        // forced.
        setCancelable(false)
        startDownload()
    }

    internal fun retry() {
        // Each call counts one failure: counts 1 and 2 restart the download, and count 3 stops and
        // shows the retry button.
        retryCount++
        if (retryCount == 3) {
            // A non-forced update becomes dismissible again once it has failed.
            setCancelable(!isForce)
            // update failed
            titleView.setText(R.string.update_failed)
            retryButton.visibility = View.VISIBLE
        } else {
            startDownload()
        }
    }

    private fun startDownload() {
        Thread(DownloadRunnable(this)).start()
    }

    internal fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = "$progress%"
        val width = progressBar.width
        if (width > 0) {
            // This keeps the label over the bar's filled end: with a width of 400 px at 25%, the
            // label shifts 400 / 100 × 25 = 100 px. Before layout the width is 0, so no shift is
            // applied.
            progressText.translationX = width / 100f * progress
        }
    }

    fun show(versionName: String, tips: String, filename: String, isForce: Boolean) {
        this.filename = filename
        this.versionName = versionName
        this.isForce = isForce
        retryCount = 0
        downloadingLayout.visibility = View.GONE
        versionDescLayout.visibility = View.VISIBLE
        titleView.setText(R.string.new_version_title)
        versionNameView.text = versionName.let { context.getString(R.string.new_version_, it) }
        tipsView.text = tips
        if (isForce) {
            cancelButton.visibility = View.GONE
            setCancelable(false)
        } else {
            cancelButton.visibility = View.VISIBLE
            setCancelable(true)
        }

        // try delete old apk
        val file = File(AppHelper.getLBApkCachePathDir() + versionName + ".apk")
        if (file.exists()) file.delete()

        show()
    }

}
