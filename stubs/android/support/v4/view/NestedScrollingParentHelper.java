package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's NestedScrollingParentHelper, which no registry here serves.
 * SmartRefreshLayout 2.x (io.github.scwang90) is built against it; in a Gradle build Jetifier would
 * point it at androidx, whose helper does the work here.
 */
public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {

    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
