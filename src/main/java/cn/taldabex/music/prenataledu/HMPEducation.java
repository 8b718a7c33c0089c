/*
 * Shows handcraft prenatal lessons as swipeable category pages, with a matching row of icon tabs.
 * onLoader requests the category list, and onResponse fills the static titles, typeIds and icon
 * arrays, with a fixed "all" entry at index 0 and at most three server categories after it. It
 * then builds the tabs and a pager adapter that reads those same arrays; being static, they are
 * shared with the static adapter and survive into later instances. Tabs and pages stay in step
 * because a tab tap only sets the current pager item, and the page listener swaps the icons.
 */
package cn.taldabex.music.prenataledu;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.IconTextView;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手工胎教 
 */
public class HMPEducation extends BasicFragmentAcitivity implements ApiRequestTask.ResponseListener {

	private TopWidget topWidget4;

	// 初始化tab控件组件
	private IconTextView tabAll;
	private IconTextView tabFirst;
	private IconTextView tabSecond;
	private IconTextView tabThird;

	// 标题组
	public static String[] titles;
	// 标示组
	public static String[] typeIds;
	// 点击时候的图标
	public static int[] iconsSelected;
	// 默认图标
	public static int[] iconsNormal;

	/**
	 * Raw arrCat array from the last successful reply; only its first three entries become tabs.
	 */
	private JSONArray categories;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Created in onLoader; findViewById falls back to it and onPostCreate calls into it.
	 */
	public GestureHelper gestureHelper;
	public GestureBackLayout gestureBackLayout;

	/**
	 * 切换tab图标
	 */
	private void updateTabIcons(int position) {
		// Icons missing from short arrays (fewer than three categories) are skipped. Position is
		// the page index, in tab order: all, first, second, third.
		switch (position) {
		// Exactly one tab gets its selected icon. Index 1 is read without a length check, because
		// any non-empty reply builds at least two entries.
		case 0:
			tabAll.setImageResource(iconsSelected[position]);
			tabFirst.setImageResource(iconsNormal[1]);
			setTabIcon(tabSecond, 2);
			setTabIcon(tabThird, 3);
			break;
		case 1:
			tabAll.setImageResource(iconsNormal[0]);
			tabFirst.setImageResource(iconsSelected[position]);
			setTabIcon(tabSecond, 2);
			setTabIcon(tabThird, 3);
			break;
		case 2:
			tabAll.setImageResource(iconsNormal[0]);
			tabFirst.setImageResource(iconsNormal[1]);
			tabSecond.setImageResource(iconsSelected[position]);
			setTabIcon(tabThird, 3);
			break;
		// Position 3 exists only when four titles were built, so every array has index 3 here.
		case 3:
			tabAll.setImageResource(iconsNormal[0]);
			tabFirst.setImageResource(iconsNormal[1]);
			tabSecond.setImageResource(iconsNormal[2]);
			tabThird.setImageResource(iconsSelected[position]);
			break;

		default:
			break;
		}
	}

	private void setTabIcon(IconTextView tab, int index) {
		// With one server category the arrays have length 2, so indices 2 and 3 are skipped and
		// those hidden tabs keep their current icon.
		if (index < iconsNormal.length) {
			tab.setImageResource(iconsNormal[index]);
		}
	}

	private void loadCategories() {
		// The reply is delivered to onResponse because this activity is registered as the listener
		// below.
		ApiRequestTask task = new ApiRequestTask(this, "GetSGTaijiaoList", null, 0);
		task.setType(1);
		task.setModule("music");
		task.setPageSize(100);
		task.setResponseListener(this);
		task.execute();
	}

	private void initTabs() {
		// 初始化tab
		tabAll = (IconTextView) findViewById(R.id.tab_all);
		tabAll.setImageResource(iconsSelected[0]);
		tabAll.setText("全部");
		tabFirst = (IconTextView) findViewById(R.id.tab_first);
		// A tab is hidden when its index is past the end of titles; with two server categories
		// titles has length 3, so only tabThird is hidden.
		if (titles.length > 1) {
			tabFirst.setImageResource(iconsNormal[1]);
			tabFirst.setText(titles[1]);
		} else {
			tabFirst.setVisibility(View.GONE);
		}
		tabSecond = (IconTextView) findViewById(R.id.tab_second);
		if (titles.length > 2) {
			tabSecond.setImageResource(iconsNormal[2]);
			tabSecond.setText(titles[2]);
		} else {
			tabSecond.setVisibility(View.GONE);
		}
		tabThird = (IconTextView) findViewById(R.id.tab_third);

		if (titles.length > 3) {
			tabThird.setImageResource(iconsNormal[3]);
			tabThird.setText(titles[3]);
		} else {
			tabThird.setVisibility(View.GONE);
		}
	}

	private void initPageListener() {
		// ViewPager 切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Fires both for swipes and for setCurrentItem calls from AllTouch, so icon switching
			// lives in one place.
			@Override
			public void onPageSelected(int position) {
				// 切换tab图标
				updateTabIcons(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Maps each tab's view id to its page index, in the order updateTabIcons uses; other ids are
	 * ignored.
	 */
	public void AllTouch(View v) {
		switch (v.getId()) {
		case R.id.tab_all:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_first:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tab_second:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tab_third:
			viewPager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoader() {
		// The pager and its listener must exist before onResponse attaches the adapter.
		viewPager = (ViewPager) findViewById(R.id.vp);
		initPageListener();// viewPage监听事件
		loadCategories();

		// findViewById checks this helper for null, so lookups made before this point search only
		// the activity's own views.
		gestureHelper = new GestureHelper(this);
		gestureHelper.onActivityCreate();
		gestureBackLayout = getGestureBackLayout();
		gestureBackLayout.setEdgeTrackingEnabled(1);
	}

	public GestureBackLayout getGestureBackLayout() {
		return gestureHelper.getGestureBackLayout();
	}

	@Override
	public View findViewById(int id) {
		// Views missing from the activity's own hierarchy are looked up through the gesture helper
		// once it exists.
		View v = super.findViewById(id);
		if (v == null && gestureHelper != null) {
			return gestureHelper.findViewById(id);
		}
		return v;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Uses the gestureHelper created in onLoader, so onLoader has to have run before this
		// point.
		gestureHelper.onPostCreate();
	}

	@Override
	public void onResponse(JSONObject json, int id) {
		// A non-zero error shows the server's msg as a toast and leaves the pager unchanged.
		int error = json.optInt("error");
		if (error == 0) {
			try {
				// getJSONArray throws when arrCat is missing, which lands in the catch below, so
				// no tabs are built.
				categories = json.getJSONArray("arrCat");
				if (categories.length() > 0) {
					int catSize = categories.length();
					// catSize is capped at 3, and every array gets one extra slot for "all". Two
					// categories give length 3; five categories give length 4 and use only the
					// first three.
					if (catSize < 3) { // 当大于默认分类数组时为限制在默认数组长度内
						titles = new String[catSize + 1];
						typeIds = new String[catSize + 1];
						iconsSelected = new int[catSize + 1];
						iconsNormal = new int[catSize + 1];
					} else {
						catSize = 3;
						titles = new String[catSize + 1];
						typeIds = new String[catSize + 1];
						iconsSelected = new int[catSize + 1];
						iconsNormal = new int[catSize + 1];
					}
					titles[0] = "全部";
					typeIds[0] = "11";// 全部的ID
					iconsSelected[0] = R.drawable.tab_all_selected;
					iconsNormal[0] = R.drawable.tab_all_normal;

					// 分类顺序
					for (int i = 0; i < catSize; i++) {
						if (categories.getJSONObject(i).getString("f_code").equals("bianzhi")) {
							titles[i + 1] = "编织";
							typeIds[i + 1] = categories.getJSONObject(i).getString("f_id");
							iconsSelected[i + 1] = R.drawable.tab_knitting_selected;
							iconsNormal[i + 1] = R.drawable.tab_knitting_normal;
						} else if (categories.getJSONObject(i).getString("f_code").equals("zhiyi")) {
							titles[i + 1] = "纸艺";
							typeIds[i + 1] = categories.getJSONObject(i).getString("f_id");
							iconsSelected[i + 1] = R.drawable.tab_paper_selected;
							iconsNormal[i + 1] = R.drawable.tab_paper_normal;
						} else if (categories.getJSONObject(i).getString("f_code").equals("sgqita")) {
							titles[i + 1] = "其它";
							typeIds[i + 1] = categories.getJSONObject(i).getString("f_id");
							iconsSelected[i + 1] = R.drawable.tab_others_selected;
							iconsNormal[i + 1] = R.drawable.tab_others_normal;
						}
					}
				} else if (titles == null) {
					// Nothing has been loaded yet, so there are no tabs to show.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// This runs only when the reply was read without a JSONException.
			initTabs();
			// 设置适配器

			pagerAdapter = new HMPPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// The limit equals the page count, so every category page is created and kept alive.
			viewPager.setOffscreenPageLimit(titles.length);

		} else {
			String message = json.optString("msg");
			AppUtils.showToast(this, message);
		}
	}

	@Override
	public TopWidget getTopWidget() {
		// Kept in a field so onDestroy can unregister its music receiver.
		topWidget4 = new TopWidget(this);
		topWidget4.setTitle("手工胎教");
		topWidget4.initView();
		return topWidget4;
	}

	@Override
	public int getLayout() {
		return R.layout.pcpe_wb_main;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, such as for a receiver that was never registered, is
		// ignored.
		if (this.topWidget4.musicReceiver != null) {
			try {
				unregisterReceiver(this.topWidget4.musicReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reaches page data only through the static arrays, and getCount follows titles.length, so
	 * onResponse fills them before this adapter is set.
	 */
	private static class HMPPagerAdapter extends FragmentPagerAdapter {

		public HMPPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			// Each page gets its title as "type" and its category id as "typeid", so the all page
			// gets "11".
			StepFragment f = new StepFragment();
			Bundle args = new Bundle();
			args.putString("type", titles[index]);
			args.putString("typeid", typeIds[index]);
			f.setArguments(args);
			return f;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

}
