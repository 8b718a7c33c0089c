package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's NestedScrollingParent, which no registry here serves.
 * SmartRefreshLayout 2.x (io.github.scwang90) is built against it and implements it; in a Gradle
 * build Jetifier would point it at androidx. The framework's ViewParent carries the same calls.
 */
public interface NestedScrollingParent {

    boolean onStartNestedScroll(View child, View target, int axes);

    void onNestedScrollAccepted(View child, View target, int axes);

    void onStopNestedScroll(View target);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

    boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

    boolean onNestedPreFling(View target, float velocityX, float velocityY);

    int getNestedScrollAxes();
}
