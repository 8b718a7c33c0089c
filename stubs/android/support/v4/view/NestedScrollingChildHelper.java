package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's NestedScrollingChildHelper, which no registry here serves.
 * SmartRefreshLayout 2.x (io.github.scwang90) is built against it; in a Gradle build Jetifier would
 * point it at androidx, whose helper does the work here.
 */
public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {

    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
