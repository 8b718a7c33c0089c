/*
 * Shows a tab row above a ViewPager of prepared views. setupLayout rebuilds the tabs, the page
 * list and the adapter from a map. A page change recolours the tabs through setItemSelected. Page
 * scrolling moves barPosition, which dispatchDraw turns into an underline on top of the tab row.
 */
package cn.taldabex.music.ui.old.framework.library.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of tabs above a pager. setupLayout makes one tab per map entry, in the map's iteration
 * order, with the entry's key as the tab title and its view as the page. A bar under the tabs
 * follows the pager.
 */
public class ViewPagerIndicatorView extends LinearLayout {
    private final LinearLayout tabLayout;
    private final ViewPager viewPager;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final Paint barPaint = new Paint();
    private final float density;
    private float barPosition;

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#f26685"));
        tabLayout = new LinearLayout(context);
        tabLayout.setBackgroundColor(Color.WHITE);
        // Tabs take a fixed 44 dp. The pager, with height 0 and weight 1, takes the rest.
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // barPosition is fractional while scrolling: halfway from page 1 to page 2 it is
                // 1.5.
                barPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                setItemSelected(position);
            }
        });
    }

    public void setupLayout(Map<String, View> map) {
        tabLayout.removeAllViews();
        tabs.clear();
        pages.clear();
        for (Map.Entry<String, View> entry : map.entrySet()) {
            // Read before the tab is added, this is the tab's index, kept final for the click
            // listener.
            final int position = tabs.size();
            TextView tab = new TextView(getContext());
            tab.setText(entry.getKey());
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
            pages.add(entry.getValue());
        }
        // A limit equal to the page count keeps every page instantiated. The max keeps the limit
        // at least 1 for an empty map.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page object is the page view itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view is removed so it can be added to the container again later, since it
                // can have only one parent at a time.
                container.removeView((View) object);
            }
        });
        barPosition = 0;
        // A fresh layout starts with both the bar and the highlighted tab on the first tab.
        setItemSelected(0);
    }

    private void setItemSelected(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(Color.parseColor(i == position ? "#f26685" : "#555555"));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children, so it lies on top of the tab row.
        super.dispatchDraw(canvas);
        if (tabs.isEmpty()) {
            return;
        }
        float tabWidth = tabLayout.getWidth() / (float) tabs.size();
        // Example: a tab row 900 px wide with 3 tabs gives tabs of 300 px. At barPosition 1.5 the
        // bar starts 450 px into the row.
        float left = tabLayout.getLeft() + tabWidth * barPosition;
        // The bar is 2 dp high, along the bottom edge of the tab row.
        canvas.drawRect(left, tabLayout.getBottom() - 2 * density, left + tabWidth, tabLayout.getBottom(), barPaint);
    }
}
