/*
 * Lets the user drag an activity's content off to the right to finish the activity.
 * attachToActivity must run before any drag or scrollToFinishActivity, since both act on
 * mContentView. ViewDragHelper decides which touches to take and drives the slide, DragCallback
 * limits capture to the content view from the tracked edge, and computeScroll keeps the settle
 * animation going frame by frame.
 */
package cn.taldabex.music.ui.old.framework.activity.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets it be dragged to the right from the tracked screen edge.
 * Released past a third of the width, or flung, the content slides off and the activity finishes;
 * otherwise it slides back.
 */
public class GestureBackLayout extends FrameLayout {
    /**
     * Example: at a width of 1080 px, a release with no velocity past 324 px finishes the
     * activity.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private int mEdgeFlags = ViewDragHelper.EDGE_LEFT;
    private boolean mEnable = true;
    private int mContentLeft;

    public GestureBackLayout(Context context) {
        this(context, null);
    }

    public GestureBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // ViewDragHelper reports velocities below this, 400 dp per second, as zero, so a slow
        // release falls to the distance rule in onViewReleased.
        mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
    }

    /**
     * @param edgeFlags ViewDragHelper edge flags; 1 is the left edge
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void scrollToFinishActivity() {
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), 0);
        invalidate();
    }

    /**
     * Moves the activity's content from the decor view into this layout, and this layout into the
     * decor view. The content gets the theme's window background, since the window's own is
     * transparent.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (background != 0) {
            content.setBackgroundResource(background);
        }
        // The content must leave the decor view before it is added here, because a view has only
        // one parent.
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            // While disabled, touches pass to the children untouched.
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContentView != null) {
            // Layout puts the content back at x = 0, so the drag offset saved in mContentLeft is
            // applied again to keep a dragged view where it was.
            mContentView.offsetLeftAndRight(mContentLeft);
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only a touch that starts at the tracked edge captures the content.
            return child == mContentView && mDragHelper.isEdgeTouched(mEdgeFlags, pointerId);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            GestureUtils.convertActivityToTranslucent(mActivity);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Only rightward moves are allowed, from 0 to the full width.
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            invalidate();
            // Reaching the full width finishes the activity with no exit animation. The
            // isFinishing check stops later position updates from calling finish again.
            if (left >= changedView.getWidth() && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // A rightward fling always finishes and a leftward one always slides back. Only a
            // release with zero velocity is decided by distance.
            boolean finish = xvel > 0 || (xvel == 0 && mContentLeft > width * FINISH_THRESHOLD);
            mDragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            invalidate();
        }
    }
}
