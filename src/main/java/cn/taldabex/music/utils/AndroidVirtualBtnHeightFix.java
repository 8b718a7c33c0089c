package cn.taldabex.music.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the screen's layout within the part of the window that is visible, so the on-screen
 * navigation buttons (or the keyboard) do not cover its bottom.
 */
public class AndroidVirtualBtnHeightFix {
    private final View child;
    private int usableHeightPrevious;

    /**
     * content is the activity's android.R.id.content; its first child is resized.
     */
    public static void assistActivity(View content) {
        new AndroidVirtualBtnHeightFix(content);
    }

    private AndroidVirtualBtnHeightFix(View content) {
        child = ((ViewGroup) content).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    /**
     * Sets the child's height to the bottom of the visible frame when that changes. The status
     * bar is drawn over the layout (StatusBarUtils), so the height is counted from the top.
     */
    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
