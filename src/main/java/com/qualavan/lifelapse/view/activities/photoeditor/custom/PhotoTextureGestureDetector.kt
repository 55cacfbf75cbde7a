/*
 * Turns touches on a PhotoTextureView into changes to a PhotoTextureRender's _scale, _dx, _dy and
 * _angle. A single touch listener sends each event to a double-tap detector when reset is enabled,
 * and to the drag, pinch and rotation detectors when editing is enabled; it always consumes the
 * event. Each detector writes the render fields directly and then notifies the optional listener.
 * Rotation also raises the scale to a minimum that grows with the angle, and pinch never lets the
 * scale drop below that minimum.
 */
package com.qualavan.lifelapse.view.activities.photoeditor.custom

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.qualavan.lifelapse.base.view.DragDetector
import com.qualavan.lifelapse.base.view.RotationGestureDetector
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PhotoTextureGestureDetector(
    val view: PhotoTextureView,
    val ren: PhotoTextureRender,
    val listner: PhotoTextureGestureDetectorListner? = null
) {
    /**
     * The finger span when the pinch began; gestureTolerance compares the current span with it.
     */
    var mInitialDistance: Float = 0f
    /**
     * The detector factor that was last applied, reset to 1 at the start of each pinch, so only
     * the change since the previous event is added.
     */
    var mInitScale = 0f
    /**
     * Stays 0, so any change in span passes gestureTolerance.
     */
    private var mScaleTriggerDistance = 0f
    var scaleFactor=0.0f

    init {

        val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                mInitialDistance = detector?.currentSpan ?: 0f
                mInitScale = 1.0f
                return super.onScaleBegin(detector)
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {

                if(gestureTolerance(detector)) {

                    // When scaleFactor > 1.0 it is a zoom in
                    // When scaleFactor < 1.0 it is a zoom out
                    val detectorScale = detector.scaleFactor

                    var scale = ren._scale

                    // Example: with _scale 1.2 and mInitScale 1.0, a factor of 1.05 gives 1.25. If
                    // the next factor is 1.02, the scale drops by 0.03. A factor of exactly 1.0
                    // changes nothing.
                    if (detectorScale > 1.0f) {
                        if(mInitScale > detectorScale)
                        {
                            scale -=  abs(mInitScale - detectorScale)
                        }
                        else{
                            scale +=  abs(mInitScale - detectorScale)
                        }

                        mInitScale = detector.scaleFactor

                    }
                    else if (detectorScale < 1.0f)
                    {
                        scale -=  (mInitScale - detectorScale)

                        mInitScale = detector.scaleFactor
                    }

                    // Clamps the scale to at most 2.3 and at least the minimum for the current
                    // angle; for example 18° gives a minimum of 1.4.
                    ren._scale = max(processScaleByAngle(ren._angle),min(scale, 2.3f))
                   listner?.onScaleUpdated()

                }

                // Returning false makes ScaleGestureDetector keep adding movement, so scaleFactor
                // is measured from the start of the pinch and not from the previous event.
                return false
            }
        }

        val scaleDetector = ScaleGestureDetector(view.context, scaleListener)


        var lastX = 0f
        var lastY = 0f

        val dragDetector =DragDetector(
                object :DragDetector.DragListnerListner{
                    override fun onClear() {
                        lastX=0f
                        lastY=0f
                    }

                    override fun isReqChangeX(dx: Float):Boolean {
                        // Drag deltas are divided by 1000. A pan is allowed while the offset stays
                        // under 0.3·s·(s−1): that limit is 0 at scale 1, so no panning, and 0.6 at
                        // scale 2.
                        return abs(ren._dx+dx/1000f)<ren._scale*0.3*(ren._scale-1)
                    }

                    override fun isReqChangeY(dy: Float)=abs(ren._dy+dy/1000f)<ren._scale*0.3*(ren._scale-1)



                    override fun onChangeXY(dx: Float?,dy: Float?) {
                        if(dx!=null){
                            ren._dx += dx / 1000
                        }
                        if(dy!=null){
                            ren._dy += dy / 1000
                        }
                        listner?.onMoveUpdated()
                    }
                }
        )


        var prevAngle=0f
        var lastAngle=0f

        val rotationGestureDetector = RotationGestureDetector(object :
            RotationGestureDetector.OnRotationGestureListener {
            override fun onClear() {
                prevAngle=0f
                lastAngle=0f
            }

            override fun onRotation(det: RotationGestureDetector) {

                // The angle is applied only once it differs by more than 1° from the last applied
                // value; lastAngle carries over the angle from earlier gestures.
                if(abs(abs(prevAngle-det.angle))>1) {
                    val ang=det.angle+lastAngle

                    // Angles beyond ±45° are dropped, which keeps _angle within that range.
                    if(abs(ang)>45){
                        return
                    }

                    ren._angle=ang

                    listner?.onAngleUpdated()
                    prevAngle =det.angle+ lastAngle


                    // At 45° this gives a minimum scale of 2, which is meant to keep the rotated
                    // image filling the view.
                    val resScale=processScaleByAngle(ang)

                    if(resScale>ren._scale){
                        ren._scale = resScale
                        listner?.onScaleUpdated()
                    }

                }
            }

            override fun onRotationEnd(rotationDetector: RotationGestureDetector) {
                // Saves the final angle as the starting point for the next rotation gesture.
                lastAngle=ren._angle
                prevAngle =0f
            }
        })

        val gestureDetector=GestureDetector(
            view.context,object :GestureDetector.SimpleOnGestureListener(){
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    // A double tap resets the drag and rotation detectors together with the
                    // render's transform.
                    dragDetector.reset()
                    rotationGestureDetector.reset()
                    ren.reset()
                    listner?.onReset()
                    return super.onDoubleTap(e)
                }
            }
        )

        view.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                if(listner?.isResetEnabled()==true) {
                   gestureDetector.onTouchEvent(event)
                }

                if(listner?.isEnabled()==true) {

                    dragDetector.onTouchEvent(event)
                    scaleDetector.onTouchEvent(event)
                    rotationGestureDetector.onTouchEvent(event)
                }
                return true
            }
        })

    }

    /**
     * Make sure the scale gesture is beyond the trigger distance
     */
    private fun gestureTolerance(detector: ScaleGestureDetector): Boolean {
        val currentSpan = detector.currentSpan
        return abs(mInitialDistance - currentSpan) > mScaleTriggerDistance
    }

    interface PhotoTextureGestureDetectorListner {
        fun isEnabled(): Boolean
        fun isResetEnabled(): Boolean

        fun onScaleUpdated()
        fun onAngleUpdated()
        fun onMoveUpdated()
        fun onReset()
    }

    /**
     * Rises linearly from 1 at 0° to 2 at ±45°.
     */
    fun processScaleByAngle(ang:Float):Float{
        return (1+abs(ang)/45f*(1))
    }

}
