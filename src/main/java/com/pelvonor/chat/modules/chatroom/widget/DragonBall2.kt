/*
 * Draws a ball frame over a water-wave image clipped to a circle, with the wave's top margin
 * animated to show progress from 0 to 100. onSizeChanged scales fixed design sizes by the measured
 * size, recomputes the margin range and re-applies the current progress. setProgress posts to
 * progress, which clamps the value, animates the wave margin over 200 ms and plays a show
 * animation on the whole view at full progress. setImage loads both images through Fresco,
 * skipping keys already in each view's tag.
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
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.pelvonor.chat.utils.OtherUtils
import com.quavovia.huadeng.R

class DragonBall2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**********************布局参数**************************/

    /**
     * 外层球的宽度
     */
    private val dw = 138F

    /**
     * 外层球的高度
     */
    private val dh = 168F

    /**
     * 波浪顶部偏移
     */
    private val wt = 38F


    /**
     * 波浪宽度， ww
     */
    private val ww = 138F

    /**
     * 波浪高度，wh
     */
    private val wh = 210F


    /**
     * 圆形遮罩直径
     */
    private val rd = 132F

    /**
     * 圆形遮罩距离外层球顶端偏移
     */
    private val rt = 12F


    private val wd = 217F

    /***********************布局参数*************************/


    /**
     * 水波背景
     */
    private val waterWaveView: SimpleDraweeView

    /**
     * 外面球框
     */
    private val dragonView: SimpleDraweeView

    /**
     * 裁剪框
     */
    private val clipCircle: ClipCircleLayout


    /**
     * 水波进度参照起始位置
     */
    private var startMargin: Int

    /**
     * 水波移动总距离
     */
    private var totalMargin: Int

    /**
     * 水波位置动画实体
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * 进度条当前进度
     */
    private var progress = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.dragon_ball2, this, true)
        if (Build.VERSION.SDK_INT < 18) {
            //低版本关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // Lets children draw past this view's bounds.
        this.clipChildren = false

        clipCircle = findViewById(R.id.clipCircle)
        dragonView = findViewById(R.id.dragon)
        waterWaveView = findViewById(R.id.waterWave)

        //初始化动画参数
        startMargin = (resources.displayMetrics.density * (rd - wt)).toInt()
        totalMargin = (resources.displayMetrics.density * rd).toInt()

        // The work is posted, so this.progress stays -1 until it runs.
        setProgress(0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // dp and dq are horizontal and vertical scale factors; a 276 x 336 view gives 2 and 2, so
        // the wave is 276 x 420, the clip area 264 x 264 with a 24 px top margin, startMargin 188
        // and totalMargin 264.
        if (measuredWidth != 0 && measuredHeight != 0) {
            val dp = (measuredWidth / dw)
            val dq = (measuredHeight / dh)

            //外层球框大小
            dragonView.layoutParams.width = this.measuredWidth
            dragonView.layoutParams.height = this.measuredHeight

            //水球大小
            waterWaveView.layoutParams.width = (ww * dp).toInt()
            waterWaveView.layoutParams.height = (wh * dq).toInt()

            //圆形裁剪区域大小
            clipCircle.layoutParams.width = (rd * dp).toInt()
            clipCircle.layoutParams.height = (rd * dq).toInt()
            val layoutParams = clipCircle.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = (rt * dq).toInt()

            //初始化进度条参数
            startMargin = (rd * dq - wt * dq).toInt()
            totalMargin = (rd * dq).toInt()

            // Re-applying progress puts the wave at the same level for the new size; a -1 from
            // before the first posted update clamps to 0.
            progress(progress)
        }
    }

    /**
     * 设置图片
     */
    fun setImage(dragon: String, waterWave: String) {
        if (dragon != dragonView.tag) {
            val ctrl: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(dragon))
                    .setAutoPlayAnimations(true)
                    .setOldController(dragonView.controller)
                    .build()
            dragonView.controller = ctrl
            dragonView.tag = dragon
        }
        if (waterWave != waterWaveView.tag) {
            val ctrl: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(waterWave))
                    .setAutoPlayAnimations(true)
                    .setOldController(waterWaveView.controller)
                    .build()
            waterWaveView.controller = ctrl
            waterWaveView.tag = waterWave
        }
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        // this.progress only changes inside progress, so repeated calls before the posted work
        // runs all pass this check.
        if (this.progress == progress) {
            return
        }

        post {
            progress(progress)
        }
    }

    fun progress(progress: Int) {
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
                // With startMargin 188 and totalMargin 264, progress 50 targets 188 - 132 = 56 and
                // 100 targets -76.
                endMargin = startMargin - (totalMargin * progress / 100F).toInt()
            }
        }

        //满进度时播放出现动画
        if (progress >= 100) {
            // The animation property maps to getAnimation/setAnimation; below full progress the
            // animation is cancelled and removed.
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(context, R.anim.anim_ball_show)
            }
            animation.start()
        } else if (animation != null) {
            animation.cancel()
            clearAnimation()
            animation = null
        }

        // The cast requires a FrameLayout.LayoutParams parent; starting from the current margin
        // lets an interrupted move continue.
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

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the show animation when the view leaves the window.
        if (animation != null) {
            animation.cancel()
            clearAnimation()
            animation = null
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

            val radius = Math.min(w, h) / 2F
            // 创建裁剪区域
            clipPath = Path().apply {
                // The centre is (radius, radius), so in a non-square view the circle touches the
                // top and left edges; 264 x 200 gives radius 100 at (100, 100).
                addCircle(radius, radius, radius, Path.Direction.CCW)
                close()
            }
        }

        public override fun dispatchDraw(canvas: Canvas) {
            // Only children are clipped; the software layer from init keeps clipPath working below
            // API 18.
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
        }

    }
}
