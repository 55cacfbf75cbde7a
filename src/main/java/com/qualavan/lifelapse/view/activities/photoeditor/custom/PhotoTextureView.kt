/*
 * Hosts PhotoTextureRender in a GLSurfaceView with an OpenGL ES 2.0 context. Setters hand their
 * work to queueEvent, so renderer changes and GL calls run on the render thread, and delegate
 * callbacks made from those blocks arrive on that thread too. Gestures go through
 * PhotoTextureGestureDetector, which changes the renderer's transform; each change is copied into
 * a TiltParams and passed to the delegate.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.custom

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import com.qualavan.lifelapse.model.entities.Adjustments
import com.qualavan.lifelapse.model.entities.TiltParams
import com.qualavan.lifelapse.view.activities.photoeditor.PhotoEditorPresenter

class PhotoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : GLSurfaceView(context, attrs) {

    var ren: PhotoTextureRender = PhotoTextureRender(context)
    var delegate: PhotoTextureViewDelegate? = null
    private var detector: PhotoTextureGestureDetector

    init {
        setEGLContextClientVersion(2)
        setRenderer(ren)
        // With the EGL context not kept across pauses, onResume has to ask the renderer to reload
        // its texture.
        preserveEGLContextOnPause = false

        viewTreeObserver.addOnGlobalLayoutListener{
            val h = height
            val w = width
        }

        // Gestures apply only in tilt mode, while reset also works in adjust mode; with no
        // delegate both stay off.
        detector = PhotoTextureGestureDetector(this, ren, object : PhotoTextureGestureDetector.PhotoTextureGestureDetectorListner {
            override fun onScaleUpdated() {
                onTiltParamsUpdated()

            }

            override fun onMoveUpdated() {
                onTiltParamsUpdated()
            }

            override fun onAngleUpdated() {
                onTiltParamsUpdated()
            }

            // The new transform is reported first, then the delegate resets its adjustments.
            override fun onReset() {
                onTiltParamsUpdated()
                delegate?.resetAdjustments()
            }

            override fun isEnabled(): Boolean {
                return delegate?.isTiltMode() ?: false
            }

            override fun isResetEnabled(): Boolean {
                return delegate?.isTiltMode() ?: false || delegate?.isAdjustMode() ?: false
            }
        })
    }

    /**
     * Snapshots the renderer's current pan, angle and zoom into a fresh TiltParams for the
     * delegate.
     */
    private fun onTiltParamsUpdated() {
        val tp = TiltParams()
        tp.dx = ren._dx
        tp.dy = ren._dy
        tp.angle = ren._angle
        tp.scale = ren._scale
        delegate?.onTiltParamsUpdated(tp)
    }


    override fun onResume() {
        super.onResume()
        // Only a flag is set here; the upload from the kept bitmap happens in the next
        // onDrawFrame.
        ren.reloadTextures = true
    }

    fun setTexture(bmp: Bitmap) {
        queueEvent { ren.setTexture(bmp) }
    }

    fun setShader(frag: String?) {
        queueEvent { ren.setShader(frag) }
    }

    fun setAspect(x: Int, y: Int) {
        queueEvent {
            ren.setAspect(x, y)
            // Computes margins without touching the viewport, so the delegate can read
            // getMarginViewPortX and getMarginViewPortY right away; the viewport itself changes on
            // the next frame.
            ren.applyAspectsXY(false)
            delegate?.onAspectsApplied()
        }
    }

    fun setAngle(angle: Double) {
        queueEvent {
            // Zoom is replaced by the value the detector gives for this angle before the angle is
            // set, and the delegate receives both.
            val scale = detector.processScaleByAngle(angle.toFloat())
            ren._scale = scale
            ren.setAngle(angle)
            onTiltParamsUpdated()
        }
    }

    fun setMaxSize(projectParams: PhotoEditorPresenter.ProjectParams?) {
        queueEvent {
            // Null params set both limits to 0.
            ren.maxVideoHeight = projectParams?.videoHeight ?: 0
            ren.maxVideoWidth = projectParams?.videoWidth ?: 0
            ren.applyAspectsXY(false)
            delegate?.onAspectsApplied()
        }
    }

    fun setDelegates(delegate: PhotoTextureViewDelegate) {
        this.delegate = delegate
    }

    fun getMarginViewPortX(): Int {
        return ren.marginViewPortX
    }

    fun getMarginViewPortY(): Int {
        return ren.marginViewPortY
    }

    /**
     * Values are read before queueing so the block uses this call's values even if tiltParams
     * changes later. Unlike setAngle, no delegate callback follows.
     */
    fun setTiltParams(tiltParams: TiltParams) {
        val angle = tiltParams.angle
        val dx = tiltParams.dx
        val dy = tiltParams.dy
        val scale = tiltParams.scale
        queueEvent {
            ren._angle = angle
            ren._dx = dx
            ren._dy = dy
            ren._scale = scale
        }
    }

    fun setAdjustments(adjustments: Adjustments) {
        queueEvent { ren.setAdjustments(adjustments) }
    }

    interface PhotoTextureViewDelegate {
        fun onAspectsApplied()
        fun onTiltParamsUpdated(params: TiltParams)
        fun isTiltMode(): Boolean
        fun isAdjustMode(): Boolean
        fun resetAdjustments()
    }
}
