package cn.taldabex.music.ui.old.framework.activity.gesture;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Gives an activity the swipe-back gesture: onActivityCreate in onCreate, onPostCreate in
 * onPostCreate, which wraps the content view in the GestureBackLayout.
 */
public class GestureBackActivityHelper {
    private final Activity mActivity;
    private GestureBackLayout mGestureBackLayout;

    public GestureBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * The window background becomes transparent so that, once the window is translucent, the
     * activity below shows beside the content being swiped away.
     */
    public void onActivityCreate() {
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mGestureBackLayout = new GestureBackLayout(mActivity);
    }

    public void onPostCreate() {
        mGestureBackLayout.attachToActivity(mActivity);
    }

    public View findViewById(int id) {
        if (mGestureBackLayout != null) {
            return mGestureBackLayout.findViewById(id);
        }
        return null;
    }

    public GestureBackLayout getSwipeBackLayout() {
        return mGestureBackLayout;
    }
}
