package cn.taldabex.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager2.widget.ViewPager2;

/**
 * SlidingPaneLayout over the main tab pager: while the menu is closed and the pager shows another
 * tab than the first, swipes go to the pager instead of opening the menu.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {
    private ViewPager2 viewPager;

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPage(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isOpen() && viewPager != null && viewPager.getCurrentItem() != 0) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
