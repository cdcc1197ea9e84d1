/*
 * The spinner of the loading dialog: a three-quarter circle that turns once a second while the
 * drawable runs (ProgressBar starts and stops it as its indeterminate drawable).
 */
package com.calvonex.smart.gk.m.widget.loading

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

class LoadingCircleAnim : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xFF860212.toInt()
    }

    private val arcBounds = RectF()

    private var angle = 0f

    /**
     * Runs 0 to 360 degrees each second, repeating without end; every update stores the angle and
     * invalidates, so draw starts the arc there.
     */
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // The circle fits the smaller side; with 100x80 bounds, size is 80, stroke 8 and radius
        // 36, so the stroke's outer edge reaches 36 + 4 = 40, half of 80.
        val size = Math.min(bounds.width(), bounds.height()).toFloat()
        // Before bounds are set, nothing is drawn.
        if (size <= 0f) return
        val stroke = size / 10f
        paint.strokeWidth = stroke
        val radius = (size - stroke) / 2f
        arcBounds.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius)
        // A 270-degree sweep leaves a quarter gap that turns with angle.
        canvas.drawArc(arcBounds, angle, 270f, false, paint)
    }

    override fun start() {
        // The check keeps a second start from restarting the turn at 0 degrees.
        if (!animator.isStarted) animator.start()
    }

    override fun stop() {
        // Cancelling keeps the last angle, so the arc stays where it stopped.
        animator.cancel()
    }

    override fun isRunning(): Boolean = animator.isRunning

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Only the arc's pixels are painted, so the rest shows through.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
