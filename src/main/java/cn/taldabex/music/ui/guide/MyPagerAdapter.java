/*
 * Serves a fixed list of page views to a ViewPager, adding a page to the container when it is
 * created and removing it when it is destroyed.
 */
package cn.taldabex.music.ui.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	private final List<View> views;

	public MyPagerAdapter(List<View> views) {
		this.views = views;
	}

	// 销毁指定位置的页面
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	// 切换到指定位置的页面
	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	// 页面总数
	@Override
	public int getCount() {
		// Fixed at 3 whatever the list size, so the list must hold at least three views.
		return 3;
	}

	// 判断View是否对应该页面对象
	@Override
	public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
		// The page key is the view itself, so identity is enough.
		return arg0 == arg1;
	}
}
