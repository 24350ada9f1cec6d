/*
 * Shows a ball frame image over a water-wave image whose top margin slides to show progress from 0
 * to 100. setProgress clamps the value, turns it into a target margin below startMargin and
 * animates the wave's FrameLayout margin toward it over 200 ms. setImage loads both images through
 * Fresco. The nested ClipCircleLayout clips its children to a centred circle.
 */
package com.pelvonor.chat.modules.chatroom.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.common.log.Log
import com.quavovia.huadeng.R

class DragonBall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 水波背景
     */
    private val waterWaveView: SimpleDraweeView

    /**
     * 外面球框
     */
    private val dragonView: SimpleDraweeView

    /**
     * 水波开始位置
     */
    private val startMargin: Int

    /**
     * 水波移动总距离
     */
    private val totalMargin: Int

    /**
     * 水波位置动画实体
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * 进度条当前进度
     */
    private var progress = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.dragon_ball, this, true)
        // Canvas.clipPath is not supported with hardware acceleration below API 18, so older
        // devices draw in software.
        if (Build.VERSION.SDK_INT < 18) {
            //低版本关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        dragonView = findViewById(R.id.dragon)
        waterWaveView = findViewById(R.id.waterWave)

        //初始化进度条参数
        startMargin = ((resources.displayMetrics.density * 41) + 0.5F).toInt()
        totalMargin = ((resources.displayMetrics.density * 47) + 0.5F).toInt()

        // progress starts at -1, so this first call always passes the equal-value check and sets
        // the empty position.
        setProgress(0)
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        if (this.progress == progress) {
            return
        }

        // Cancelling first lets the new animation start from whatever margin the wave has reached.
        progressAnimator?.cancel()
        val endMargin: Int
        when {
            progress >= 100 -> {
                this.progress = 100
                endMargin = startMargin - totalMargin
            }
            progress <= 0 -> {
                this.progress = 0
                endMargin = startMargin
            }
            else -> {
                this.progress = progress
                // At density 2 and progress 50 the target is 82 - 47 = 35; 0 gives 82 and 100
                // gives -12, so the wave rises as progress grows.
                endMargin = startMargin - (totalMargin * progress / 100F).toInt()
            }
        }

        // The cast requires the wave view's parent to supply FrameLayout.LayoutParams.
        val lp: FrameLayout.LayoutParams = waterWaveView.layoutParams as FrameLayout.LayoutParams

        progressAnimator = ValueAnimator.ofInt(lp.topMargin, endMargin)
        progressAnimator?.interpolator = DecelerateInterpolator()
        progressAnimator?.duration = 200
        progressAnimator?.addUpdateListener {
            val v = it.animatedValue as Int
            val lp: FrameLayout.LayoutParams = waterWaveView.layoutParams as FrameLayout.LayoutParams
            lp.topMargin = v
            waterWaveView.layoutParams = lp
        }
        progressAnimator?.start()
    }

    /**
     * 设置数据
     */
    fun setImage(dragon: String, waterWave: String) {
        Log.d(javaClass.simpleName, "dragon:" + OtherUtils.getFileUrl(dragon))
        // The tag holds the last key loaded, so repeating a key does not restart the load.
        if (dragon != dragonView.tag) {
            dragonView.setImageURI(OtherUtils.getFileUrl(dragon))
            dragonView.tag = dragon
        }
        if (waterWave != waterWaveView.tag) {
            // A controller with auto-play lets animated images play; passing the old controller
            // lets Fresco reuse it.
            val ctrl: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(waterWave))
                    .setAutoPlayAnimations(true)
                    .setOldController(waterWaveView.controller)
                    .build()
            waterWaveView.controller = ctrl
            waterWaveView.tag = waterWave
        }
    }


    class ClipCircleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            ConstraintLayout(context, attrs, defStyleAttr) {

        init {
            if (Build.VERSION.SDK_INT < 18) {
                //低版本关闭硬件加速
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }

        private lateinit var clipPath: Path

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)

            // A 200 x 100 view gets a circle of radius 50 centred at (100, 50).
            val radius = Math.min(w, h) / 2F
            // 创建裁剪区域
            clipPath = Path().apply {
                addCircle(w / 2F, h / 2F, radius, Path.Direction.CCW)
                close()
            }
        }

        public override fun dispatchDraw(canvas: Canvas) {
            // Clipping before super.dispatchDraw limits only the children; the layout's own
            // background is drawn earlier, unclipped.
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
        }

    }
}
