/*
 * An image view overlay that the user drags, pinch-scales and rotates, using touches a parent
 * forwards through onTouchParent, and that can move a second child view in step. One finger drags
 * it within the display. A second finger switches to ZOOM, which becomes ROTATE once the finger
 * angle changes by more than five degrees, and lifting any finger ends the gesture. saveState
 * records the positions that setDefaultState later restores, along with rotation 0 and scale 2.
 * The start point, old spacings, angle and old ratios carry gesture state from one event to the
 * next.
 */
package com.qualavan.lifelapse.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CameraGridView extends AppCompatImageView {

    // touch modes used to move, scale and rotate the grid
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
    private final int ROTATE = 3;

    /**
     * The current gesture. NONE ignores moves until the next touch-down.
     */
    private int mode = NONE;

    private View childView;

    private PointF defaultPosition;
    private PointF defaultChildPosition = null;

    /**
     * Last recorded point of the first pointer. Drag deltas and getAngle both measure from it and
     * then overwrite it.
     */
    private PointF start = new PointF();
    private float oldDistX = -1f;
    private float oldDistY = -1f;

    private float oldAngle = 0f;
    /**
     * Spacing ratios from the previous move, taken against the spacing at pointer-down. They are
     * set to 1 when a second finger lands.
     */
    private float oldScaleX = 2f;
    private float oldScaleY = 2f;

    /**
     * Needed for the display size. Without it, drags leave positions unchanged.
     */
    private Activity activity = null;

    public CameraGridView(Context context) {
        super(context);
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity act){

        this.activity = act;

    }

    public void setChildView(View v){

        this.childView = v;

    }

    public void saveState(){

        // setDefaultState needs this to have run first, since defaultPosition starts out null.
        defaultPosition = new PointF(getX(), getY());

        if (childView!=null){

            defaultChildPosition = new PointF(childView.getX(), childView.getY());

        }

    }

    public void setDefaultState(){

        setX(defaultPosition.x);
        setY(defaultPosition.y);
        setRotation(0);
        setScaleX(2);
        setScaleY(2);

        invalidate();

        if (childView!=null){

            // If no child position was saved, the child goes to the grid's own saved position.
            PointF child = defaultChildPosition == null ? defaultPosition : defaultChildPosition;

            childView.setX(child.x);
            childView.setY(child.y);
            childView.setRotation(0);
            childView.setScaleX(2);
            childView.setScaleY(2);
            childView.invalidate();

        }


    }


    public void onTouchParent(MotionEvent event){

        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                start.set(event.getX(), event.getY());

                mode = DRAG;

                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG)
                {

                    PointF pos = calculateViewPosition(this, event);

                    setX(pos.x);
                    setY(pos.y);

                    if (childView!=null){

                        PointF child = calculateViewPosition(childView, event);

                        childView.setX(child.x);
                        childView.setY(child.y);

                    }

                    // Moving start to the current point makes each move's delta relative to the
                    // previous event.
                    start.set(event.getX(), event.getY());

                }
                else if (mode == ZOOM)
                {

                    float newangle = (float) getAngle(event);

                    // A turn of more than five degrees switches to rotation for the rest of the
                    // touch and skips scaling on this event.
                    if (Math.abs(oldAngle - newangle)>5){

                        // Adds only the change since the last event to the rotation already
                        // applied. Example: rotation 30, oldAngle 100, newangle 110 gives 40.
                        float rot = getRotation() - oldAngle + newangle;

                        setRotation(rot);

                        if (childView!=null){
                            childView.setRotation(rot);
                        }

                        mode = ROTATE;

                        oldAngle = newangle;

                        return;

                    } else {

                       oldAngle = newangle;

                    }

                    float newDistX = spacingX(event);
                    float newDistY = spacingY(event);

                    // The ratio is the current spacing over the spacing at pointer-down; an axis
                    // with zero starting spacing keeps its previous ratio. Example: 200 at
                    // touch-down and 250 now gives 1.25. With a previous ratio of 1.1, the scale
                    // grows by 0.15.
                    float ratioX = oldDistX == 0 ? oldScaleX : newDistX / oldDistX;
                    float ratioY = oldDistY == 0 ? oldScaleY : newDistY / oldDistY;

                    float lastValX = ratioX - oldScaleX;
                    float lastValY = ratioY - oldScaleY;

                    calculateGridScale(lastValX, lastValY);

                    oldScaleX = ratioX;
                    oldScaleY = ratioY;

                } else if (mode==ROTATE){

                    float newangle = (float) getAngle(event);

                    float rot = getRotation() - oldAngle + newangle;

                    setRotation(rot);

                    if (childView!=null){
                        childView.setRotation(rot);
                    }

                    oldAngle = newangle;

                }

                invalidate();

                if (childView!=null){
                    childView.invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:

                mode = NONE;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                mode = ZOOM;

                // Reference values for this pinch. The ratios start at 1, so the first move adds
                // only the growth since the second finger landed.
                oldAngle = (float) getAngle(event);

                oldDistX = spacingX(event);
                oldDistY = spacingY(event);

                oldScaleX = 1f;
                oldScaleY = 1f;

                break;

        }


    }

    /**
     * Returns the direction from start to the second pointer in degrees, clockwise on screen from
     * straight up. Up is 0, right 90, down 180 and left 270. Example: dx 10, dy 10 gives atan 45°
     * + 90 = 135.
     */
    private double getAngle(MotionEvent event) {
        float dx = event.getX(1) - start.x;
        float dy = event.getY(1) - start.y;
        double radians = Math.atan(dy/dx);

        // Side effect: start moves to the first pointer's current point, so each call measures
        // from where the previous call left it.
        start.set(event.getX(), event.getY());

        if (dx==0){

            if (dy>0){

                return 180;

            } else {

                return 0;

            }

        }


        return dx > 0 ? radians * 180 / Math.PI + 90 : radians * 180 / Math.PI + 270;
    }


    /** Determine the space between the first two fingers X*/
    private float spacingX(MotionEvent event) {

        return Math.abs(event.getX(0) - event.getX(1));

    }

    /** Determine the space between the first two fingers Y*/
    private float spacingY(MotionEvent event) {

        return Math.abs(event.getY(0) - event.getY(1));

    }


    /**
     * Shifts v by the first pointer's offset from start, then clamps it so its measured box stays
     * on the display, between 0 and display size minus view size. Example: a display 1080 wide, a
     * view 300 wide and a proposed x of 900 gives 780.
     */
    private PointF calculateViewPosition(View v, MotionEvent event){


        if (activity == null) {

            return new PointF(v.getX(), v.getY());

        }


        float viewX = v.getX() + event.getX() - start.x;
        float viewY = v.getY() + event.getY() - start.y;

        Point displaySize = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);

        Point gridViewSize = new Point();

        gridViewSize.x = v.getMeasuredWidth();
        gridViewSize.y = v.getMeasuredHeight();

        if (viewX < 0) viewX = 0;
        else if (viewX + gridViewSize.x > displaySize.x) {
            viewX = displaySize.x - gridViewSize.x;
        }

        if (viewY < 0) viewY = 0;
        else if (viewY + gridViewSize.y > displaySize.y) {
            viewY = displaySize.y - gridViewSize.y;
        }

        return new PointF(viewX, viewY);

    }

    private void calculateGridScale(float scaleX, float scaleY){

        // Normalises rotation into [0, 360), so -30 becomes 330.
        double rotation = ((getRotation() % 360) + 360) % 360;

        float viewScaleX = getScaleX();
        float viewScaleY = getScaleY();

        // Near 0 or 180 degrees the finger axes match the view's axes. Near 90 or 270 they are
        // swapped, so horizontal spread grows the view's Y scale instead.
        if (rotation >=314.5 || rotation<=45.5 || (rotation>=134.5 && rotation<=224.5) ){

            viewScaleX = viewScaleX + scaleX;
            viewScaleY = viewScaleY + scaleY;

        } else {

            viewScaleX = viewScaleX + scaleY;
            viewScaleY = viewScaleY + scaleX;

        }

        // Each scale is kept within [1, 7].
        if (viewScaleX<1){

            viewScaleX = 1;

        } else if (viewScaleX>7){

            viewScaleX = 7;

        }

        if (viewScaleY<1){

            viewScaleY = 1;

        } else if (viewScaleY>7){

            viewScaleY = 7;

        }


        setScaleX(viewScaleX);
        setScaleY(viewScaleY);

    }


}
