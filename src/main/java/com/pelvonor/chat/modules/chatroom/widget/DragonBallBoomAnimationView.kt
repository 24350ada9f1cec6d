/*
 * Shows queued chat messages one at a time over a two-layer animated effect. addMessage either
 * starts show directly or leaves the message in the queue. show loads two animated images through
 * Fresco, and only the dragon layer's load result moves things forward: a failure skips to the
 * next message, and a success plays a sound and slides the message panel in and then back out. The
 * shared working flag and message list hold the sequence together, and every step that ends a run
 * clears working before it takes the next queued message.
 */
package com.pelvonor.chat.modules.chatroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.graphics.drawable.Animatable

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.pelvonor.chat.utils.OtherUtils
import com.quavovia.huadeng.R

class DragonBallBoomAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val animationLayout: View
    private val messageView: TextView
    private val bgView: SimpleDraweeView
    private val dragonView: SimpleDraweeView
    /**
     * The panel's resting translationY as inflated; the exit animation returns here, and the enter
     * animation slides from it to 0.
     */
    private val ty: Float
    private var mediaPlayer: MediaPlayer? = null

    /**
     * True from the moment show starts a load until that message's exit animation ends or its
     * dragon image fails, so addMessage only queues while a run is in progress.
     */
    private var working = false
    private val messages: ArrayList<CharSequence> = arrayListOf()

    init {
        LayoutInflater.from(context).inflate(R.layout.dragon_ball_boom_animation, this, true)
        animationLayout = findViewById(R.id.animationLayout)
        messageView = findViewById(R.id.messageView)
        bgView = findViewById(R.id.bgView)
        dragonView = findViewById(R.id.dragon)
        // The dragon is sized to the full screen width and twice that height, e.g. 1080 px wide
        // gives 2160 px tall.
        val layoutParams = dragonView.layoutParams as LayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.height = layoutParams.width * 2
        dragonView.layoutParams = layoutParams
        ty = animationLayout.translationY
    }

    /**
     * Messages that arrive during a run wait here in arrival order; the next one starts only after
     * the current exit animation ends or its image fails to load, so only one message is on
     * screen at a time.
     */
    fun addMessage(message: CharSequence) {
        messages.add(message)
        if (!working) {
            show(messages.removeAt(0))
        }
    }

    /**
     * working is set before the images load, so messages added while loading are queued; only the
     * dragon controller carries the listener, so the background image's outcome never affects the
     * queue.
     */
    private fun show(message: CharSequence) {
        working = true
        val listener: ControllerListener<ImageInfo> =
            object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?, imageInfo: ImageInfo?, anim: Animatable?
                ) {
                    if (imageInfo == null) {
                        working = false
                        // Posting defers the restart to a later main-thread pass, and the re-check
                        // of working skips it if addMessage has already started another run in the
                        // meantime.
                        post { if (!working && messages.isNotEmpty()) show(messages.removeAt(0)) }
                        return
                    }
                    loadingSuccess(message)
                }

                override fun onIntermediateImageSet(
                    id: String?, imageInfo: ImageInfo?
                ) {
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    working = false
                    post { if (!working && messages.isNotEmpty()) show(messages.removeAt(0)) }
                }
            }

        val bgController = Fresco.newDraweeControllerBuilder().setUri(
            OtherUtils.getFileUrl("assets/api/dragon/boom_anim.webp")
        ).setAutoPlayAnimations(true).setOldController(bgView.controller).build()
        bgView.controller = bgController

        val dragonController = Fresco.newDraweeControllerBuilder().setControllerListener(
            listener
        ).setUri(OtherUtils.getFileUrl("assets/api/dragon/boom_anim2.webp")).setAutoPlayAnimations(
            true
        ).setOldController(dragonView.controller).build()
        dragonView.controller = dragonController
    }

    private fun loadingSuccess(message: CharSequence) {
        playSound()
        messageView.text = message
        // Fades the panel to fully opaque while sliding it to translationY 0 over 200 ms, then the
        // nested animator reverses both over another 200 ms.
        animationLayout.animate().alpha(1.0f).translationY(0.0f).setInterpolator(
            DecelerateInterpolator()
        ).setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Move the message back out, then continue with the next queued one
                animationLayout.animate().alpha(0.0f).translationY(ty).setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Cleared before the next show so that show can set it again; if the
                            // queue is empty, the next addMessage starts immediately.
                            working = false
                            if (messages.isNotEmpty()) {
                                show(messages.removeAt(0))
                            }
                        }
                    }).start()
            }
        }).start()
    }

    /**
     * The previous player is stopped and released first, so sounds from back-to-back messages
     * never overlap; any setup failure leaves mediaPlayer null and the animation continues
     * silently.
     */
    private fun playSound() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        try {
            context.assets.openFd("dragonball.mp3").use { fd ->
                mediaPlayer?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            }
        } catch (e: Exception) {
            mediaPlayer?.release()
            mediaPlayer = null
            return
        }
        mediaPlayer?.setOnPreparedListener { mp -> mp.start() }
        mediaPlayer?.setOnCompletionListener { mp ->
            mp.release(); mediaPlayer = null
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer?.setOnErrorListener { mp, _, _ ->
            mp.release(); mediaPlayer = null; true
        }
        try {
            // Preparation runs asynchronously, and playback starts only in the prepared listener
            // set above.
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }
}
