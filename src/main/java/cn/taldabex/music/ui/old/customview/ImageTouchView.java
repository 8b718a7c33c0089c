/*
 * ImageView that lets the user drag the image with one finger and pinch-zoom it with two by
 * editing the image matrix. Each gesture starts from a snapshot of the current matrix. Every move
 * rebuilds matrix from that snapshot plus the total offset or scale so far, so changes do not
 * compound across move events.
 */
package cn.taldabex.music.ui.old.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageTouchView extends ImageView {

    public ImageTouchView(Context context) {
        super(context);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PointF startPoint = new PointF();
    private Matrix matrix = new Matrix();
    private Matrix currentMaritx = new Matrix();
    
    /**
     * 0 means idle: moves leave matrix unchanged.
     */
    private int mode = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    
    private float startDis = 0;
    private PointF midPoint;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mode = DRAG;
            currentMaritx.set(this.getImageMatrix());
            startPoint.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            startDis = distance(event);
            // A second finger closer than 10px keeps drag mode, which also keeps startDis well
            // away from zero in the scale division.
            if ( startDis > 10F ) {
            	mode = ZOOM;
            	midPoint = mid(event);
            	currentMaritx.set(this.getImageMatrix());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; moving the remaining finger does nothing until
            // a new ACTION_DOWN.
            mode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
        	// The MATRIX scale type is what makes setImageMatrix take effect.
        	this.setScaleType(ScaleType.MATRIX);
			if (mode == DRAG) {
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(currentMaritx);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float endDis = distance(event);
				if (endDis > 10F) {
					// For example, fingers that start 100px apart and are now 150px apart give a
					// scale of 1.5 about the initial midpoint.
					float scale = endDis / startDis;
					matrix.set(currentMaritx);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
        	break;
        default:
        	break;
        }
        this.setImageMatrix(matrix);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
    
    /**两指间距*/
    private static float distance(MotionEvent event) {
    	float x = event.getX(1) - event.getX(0);
    	float y = event.getY(1) - event.getY(0);
    	return (float) Math.sqrt( x * x + y * y );
    }
    
    /**两指中点*/
    private static PointF mid(MotionEvent event) {
    	float midx = event.getX(1) + event.getX(0);
    	float midy = event.getY(1) + event.getY(0);
    	return new PointF(midx/2, midy/2);
    }
}
