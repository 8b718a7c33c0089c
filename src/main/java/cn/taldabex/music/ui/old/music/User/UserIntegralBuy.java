/*
 * Shows an exchange screen with three pages in a pager under a row of tabs, and keeps the tabs and
 * pager in step. A tab click stores its position and posts mR, which moves the pager. A page
 * change reaches FragmentAdapter.onPageSelected, which highlights the matching tab.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import androidx.fragment.app.FragmentPagerAdapter;
import cn.taldabex.music.ui.old.customview.MyPager;
import cn.taldabex.music.ui.old.customview.Tabs;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;

public class UserIntegralBuy extends BasicFragmentAcitivity{
	private  FragmentAdapter mAdapter;
	private  MyPager mPager;
	private  int mPosition;
	private  Tabs mTabs;
	private  int[] tabs;
	@Override
	public int getLayout() {
		return R.layout.browse_main;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget   widget=new TopWidget(this);
		widget.setTitle("积分兑换");
		widget.hidePostInvidition();
		return widget;
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoader() {
		// The order of tab titles must match the positions in getItem, and the array length gives
		// the page count.
		tabs=new int[]{R.string.jifen_hot_gift,R.string.jifen_hot,R.string.buy_history};
		mAdapter=new FragmentAdapter(getSupportFragmentManager());
		mPager=(MyPager) findViewById(R.id.browse_fragment_pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mAdapter);
		mTabs=(Tabs) findViewById(R.id.browse_fragment_tabhorizontalscrollview);
		mTabs.setOnTabClickListener(new Tabs.onTabClickListener() {

			@Override
			public void onTabClick(int position) {
				mPosition=position;
				// Removing any pending runnable first means rapid clicks leave one queued move,
				// which uses the latest value of mPosition.
				mHandler.removeCallbacks(mR);
				mHandler.post(mR);
			}
		});
		mTabs.initTabs(tabs);
		mPager.setCurrentItem(0);

	}

	@Override
	public void onLoadMore() {

	}

	public class FragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			return tabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no stored fragment for a position.
			// getCount limits positions to 0 to 2, so the null fallback is not reached.
			switch(position){
				case 0:
					return new UserIntegralExchangeGiftFragment();
				case 1:
					return new UserIntegralGiftRuleFragment();
				case 2:
					return new UserIntegralRecordFragment();
			}
			return null;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			mTabs.setItemSelected(pos);
		}

	}
	Handler  mHandler=new Handler();
	Runnable  mR=new Runnable() {

		@Override
		public void run() {
			int pos=mPosition;
			// mR can run after the handler posts it, so the pager is checked for null before it is
			// moved.
			if(mPager!=null)
				mPager.setCurrentItem(pos);
		}
	};
}
