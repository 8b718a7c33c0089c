/*
 * Hosts a three-page swipe screen whose tab icons stay in step with the pager, plus a result
 * overlay that other code fills through the static instance and showHint. onLoader sets the
 * instance, looks up the views, wires the pager and tab listeners, attaches the adapter and binds
 * the overlay views last, so showHint and onBackPressed need onLoader to have run first. Swiping
 * and tapping an icon both end in selectTab, which swaps all three icons so one shows its selected
 * image.
 */
package cn.taldabex.music.Tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.R;

public class ToolActivityBaby extends BasicFragmentAcitivity {
	/**
	 * Set in onLoader, giving code outside this activity a way to reach showHint; it refers to the
	 * most recently loaded instance.
	 */
	public static ToolActivityBaby instance;

	private ImageView tab0Icon;
	private ImageView tab1Icon;
	private ImageView tab2Icon;

	private TextView hintText;
	private ImageView hintImage;
	private ImageView hintCloseButton;
	private RelativeLayout hintLayout;

	private ViewPager viewPager;

	private void bindListeners() {
		// Swipes reach selectTab through onPageSelected, so the icons follow the visible page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A tap updates the icons at once and then moves the pager; if the page changes,
		// onPageSelected repeats the same icon update.
		tab0Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(0);
				viewPager.setCurrentItem(0);
			}
		});

		tab1Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(1);
				viewPager.setCurrentItem(1);
			}
		});

		tab2Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(2);
				viewPager.setCurrentItem(2);
			}
		});
	}

	private void bindHintViews() {
		hintLayout = (RelativeLayout) activity.findViewById(R.id.hint_layout);
		hintText = (TextView) activity.findViewById(R.id.hint_text);
		hintImage = (ImageView) activity.findViewById(R.id.hint_image);
		hintCloseButton = (ImageView) activity.findViewById(R.id.hint_icon_close);
		hintCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing only hides the overlay; its text and image stay set until the next
				// showHint.
				hintLayout.setVisibility(View.GONE);
			}
		});
	}

	private void setupPager() {
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// A limit of 3 with three pages keeps every fragment alive once created, so switching tabs
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
	}

	private void findViews() {
		tab0Icon = (ImageView) activity.findViewById(R.id.tab_icon0);
		tab1Icon = (ImageView) activity.findViewById(R.id.tab_icon1);
		tab2Icon = (ImageView) activity.findViewById(R.id.tab_icon2);
		viewPager = (ViewPager) activity.findViewById(R.id.pager);
	}

	@Override
	public int getLayout() {
		return R.layout.tool_activity_baby;
	}

	@Override
	public void onLoader() {
		instance = this;

		findViews();
		bindListeners();
		setupPager();
		// showHint and onBackPressed use the overlay fields bound here, so they depend on this
		// last step.
		bindHintViews();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a visible overlay; only when it is hidden does it close the
		// activity.
		if (hintLayout.getVisibility() == View.VISIBLE) {
			hintLayout.setVisibility(View.GONE);
		} else {
			activity.finish();
		}
	}

	// Shows the result overlay; 0 means no result and leaves it hidden.
	public void showHint(int result) {
		// Values other than 0, 1 and 2 match no case and still show the overlay with whatever text
		// and image it held before.
		switch (result) {
			case 0:
				return;
			case 1:
				hintText.setText("您怀的可能是男宝宝");
				hintImage.setImageResource(R.drawable.pic_nan);
				break;
			case 2:
				hintText.setText("您怀的可能是女宝宝");
				hintImage.setImageResource(R.drawable.pic_nv);
				break;
		}
		hintLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment for a page does not already exist
	 * in the manager.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions outside 0..2 would return null, but getCount of 3 keeps the pager from
			// asking for them.
			switch (position) {
				case 0:
					fragment = new FirstGenderTabFragment();
					break;
				case 1:
					fragment = new SecondGenderTabFragment();
					break;
				case 2:
					fragment = new ThirdGenderTabFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Each case sets all three icons, so the previous selection is cleared without being tracked;
	 * positions outside 0..2 leave the icons unchanged.
	 */
	private void selectTab(int position) {
		switch (position) {
			case 0:
				tab0Icon.setImageResource(R.drawable.tab_tool_yuy_selected);
				tab1Icon.setImageResource(R.drawable.tab_tool_nan);
				tab2Icon.setImageResource(R.drawable.tab_tool_nur);
				break;
			case 1:
				tab0Icon.setImageResource(R.drawable.tab_tool_yuy);
				tab1Icon.setImageResource(R.drawable.tab_tool_nan_selected);
				tab2Icon.setImageResource(R.drawable.tab_tool_nur);
				break;
			case 2:
				tab0Icon.setImageResource(R.drawable.tab_tool_yuy);
				tab1Icon.setImageResource(R.drawable.tab_tool_nan);
				tab2Icon.setImageResource(R.drawable.tab_tool_nur_selected);
				break;
			default:
				break;
		}
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(activity);
		topWidget.initDefault();
		topWidget.setTitle("生男生女");
		return topWidget;
	}

}
