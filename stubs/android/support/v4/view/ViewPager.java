package android.support.v4.view;

import android.content.Context;

/**
 * Stand-in for the support library's ViewPager, which no registry here serves.
 * SmartRefreshLayout 2.x (io.github.scwang90) tests views against it; in a Gradle build Jetifier
 * would point it at androidx, whose pager does the work here.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }
}
