package android.support.v4.view;

/**
 * Stand-in for the support library's ScrollingView, which no registry here serves.
 * SmartRefreshLayout 2.x (io.github.scwang90) tests views against it; in a Gradle build Jetifier
 * would point it at androidx, whose interface carries the calls.
 */
public interface ScrollingView extends androidx.core.view.ScrollingView {
}
