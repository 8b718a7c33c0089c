/*
 * Presents handmade prenatal-education content as up to four swipeable tabs. onLoader wires the
 * ViewPager and sends one request. Its reply in finishExecute fills the static title, id and icon
 * arrays. initType then labels the header buttons, and the pager adapter builds one HMPEFragment
 * per title. Header taps move the pager, and page changes swap the header icons between the
 * selected and default sets. The adapter is static and reads the static arrays, so those arrays
 * must be filled before the adapter is set.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手工胎教
 * 
 */
public class HMPEducation extends BasicFragmentAcitivity implements
		IbaybyTask.IbabyTaskListener,GestureBackListener {

	/**
	 * Holds the latest category list from the server. Only its first three entries become tabs.
	 */
	private JSONArray arrCat;
	/**
	 * These static arrays share one index per tab. Index 0 is the fixed 全部 tab and indexes 1 to 3
	 * are server categories. finishExecute sizes all four arrays alike.
	 */
	public static String[] tabTitle;
	public static String[] typeid;
	private FragmentPagerAdapter framAdapter;
	private ViewPager mViewPager;
	private IconTextView it_type_one;
	private IconTextView it_type_two;
	private IconTextView it_type_three;
	private IconTextView it_type_four;
	/**
	 * imageres holds the selected icons and imagedefault the unselected ones, indexed the same way
	 * as tabTitle.
	 */
	public static int[] imageres;
	public static int[] imagedefault;
	private TopWidget topWidget;
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 获取类型
	 */
	private void getData() {
		IbaybyTask it;

		FormBody.Builder builder = new FormBody.Builder();
		// The form body is empty, so the request carries no fields beyond the action name given
		// here.
		it = new IbaybyTask(this, "GetSGTaijiaoList", builder,
				0);
		it.showDialog(1);
		it.setURL("music");
		it.setDataType(100);
		// With this listener, the reply is delivered to finishExecute.
		it.setListener(this);
		it.execute();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * 顶部导航菜单点击事件
	 */
	public void AllTouch(View v) {
		// Maps each header button to its page index. The page-change listener then updates the
		// icons through changeState.
		switch (v.getId()) {
		case R.id.it_tipone:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.it_tiptwo:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.it_tipthree:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.it_tipfour:
			mViewPager.setCurrentItem(3);
			break;
		}
	}

	/**
	 * 监听
	 */
	private void setListener() {
		// Only onPageSelected acts, so the header icons follow swipes as well as taps.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * 初始化顶部栏目
	 */
	private void initType() {
		// 全部
		it_type_one = (IconTextView) findViewById(R.id.it_tipone);
		// Reads indexes 0 to 3; a tab with no slot (fewer than three categories) is hidden.
		it_type_one.setImageResource(imageres[0]);
		it_type_one.setText("全部");

		it_type_two = (IconTextView) findViewById(R.id.it_tiptwo);
		if (tabTitle.length > 1) {
			it_type_two.setImageResource(imagedefault[1]);
			it_type_two.setText(tabTitle[1]);
		} else {
			it_type_two.setVisibility(View.GONE);
		}

		it_type_three = (IconTextView) findViewById(R.id.it_tipthree);
		if (tabTitle.length > 2) {
			it_type_three
					.setImageResource(imagedefault[2]);
			it_type_three.setText(tabTitle[2]);
		} else {
			it_type_three.setVisibility(View.GONE);
		}

		it_type_four = (IconTextView) findViewById(R.id.it_tipfour);
		if (tabTitle.length > 3) {
			it_type_four.setImageResource(imagedefault[3]);
			it_type_four.setText(tabTitle[3]);
		} else {
			it_type_four.setVisibility(View.GONE);
		}

	}

	/**
	 * 改变栏目状态
	 */
	private void changeState(int type) {
		// Exactly one header shows its imageres (selected) icon and the rest show imagedefault; a
		// position above 3 leaves all icons unchanged, and icons missing from short arrays are skipped.
		switch (type) {
		case 0: // 全部
			it_type_one.setImageResource(imageres[type]);
			it_type_two
					.setImageResource(imagedefault[1]);
			setTypeIcon(it_type_three, 2);
			setTypeIcon(it_type_four, 3);
			break;
		case 1:
			it_type_one.setImageResource(imagedefault[0]);
			it_type_two.setImageResource(imageres[type]);
			setTypeIcon(it_type_three, 2);
			setTypeIcon(it_type_four, 3);
			break;
		case 2:
			it_type_one.setImageResource(imagedefault[0]);
			it_type_two
					.setImageResource(imagedefault[1]);
			it_type_three.setImageResource(imageres[type]);
			setTypeIcon(it_type_four, 3);
			break;
		case 3:
			it_type_one.setImageResource(imagedefault[0]);
			it_type_two
					.setImageResource(imagedefault[1]);
			it_type_three
					.setImageResource(imagedefault[2]);
			it_type_four.setImageResource(imageres[type]);
			break;
		}

	}

	private void setTypeIcon(IconTextView view, int index) {
		// Handles arrays shorter than four. With two categories the arrays have three slots, so
		// index 3 is skipped.
		if (index < imagedefault.length) {
			view.setImageResource(imagedefault[index]);
		}
	}

	/**
	 * 内容载体
	 * 
	 */
	public static class TabFragmentPagerAdapter extends
			FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows tabTitle, so this adapter is only created after finishExecute has
			// filled the array.
			return tabTitle.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for pages not already held by the
			// FragmentManager. Each page receives its tab title and category id.
			HMPEFragment fragment = new HMPEFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", tabTitle[position]);
			bundle.putString("typeid",typeid[position]);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			super.restoreState(arg0, arg1);
		}

		@Override
		public void setPrimaryItem(ViewGroup arg0, int arg1, Object arg2) {
			super.setPrimaryItem(arg0, arg1, arg2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(topWidget.musicInfoReceiver!=null){
			// unregisterReceiver throws if the receiver is not registered. That exception is
			// swallowed so destruction still completes.
			try {
				unregisterReceiver(topWidget.musicInfoReceiver);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void finishExecute(JSONObject json, int tag) {
		// optInt returns 0 when "error" is absent, so a reply without that key is treated as
		// success.
		if(json.optInt("error")==0){
			try {
	            // If "arrCat" is missing, getJSONArray throws, and the catch below returns without
	            // building any tabs.
	            arrCat = json.getJSONArray("arrCat");
	            // An empty list keeps the static arrays an earlier reply left behind and rebuilds
	            // the tabs from them.
	            if (arrCat.length() > 0) {
	            	int length = arrCat.length();
	                // Three or more categories give four slots and cap the loop at three, so any
	                // further entries are dropped. For example, 5 entries yield 全部 plus the first
	                // three, while 2 entries yield arrays of three slots.
	                if (length > 3 || length==3) {
	                	tabTitle = new String[4];
	                    typeid = new String[4];
	                    imageres = new int[4];
	                    imagedefault = new int[4];
	                    length = 3;
	                }else{
	                	tabTitle = new String[length + 1];
	                    typeid = new String[length + 1];
	                    imageres = new int[length + 1];
	                    imagedefault = new int[length + 1];
	                }

	                // Slot 0 is always 全部 with id "11", whatever the reply contains.
	                tabTitle[0] = "全部";
	                typeid[0] = "11";
	                imageres[0] = R.drawable.ic_type_one;
	                imagedefault[0] = R.drawable.ic_type_one_default;

	                for (int i = 0; i < length; i++) {
	                    // f_code chooses the title and icons, and only f_id is taken from the
	                    // reply. An unrecognised code leaves that slot's title and id null and its
	                    // icons 0.
	                    if (arrCat.getJSONObject(i).getString("f_code").equals("bianzhi")) {

	                        tabTitle[i + 1] = "编织";
	                        typeid[i + 1] = arrCat.getJSONObject(i).getString("f_id");

	                        imageres[i + 1] = R.drawable.ic_type_two;
	                        imagedefault[i + 1] = R.drawable.ic_type_two_default;
	                    } else if (arrCat.getJSONObject(i).getString("f_code").equals("zhiyi")) {
	                        tabTitle[i + 1] = "纸艺";
	                        typeid[i + 1] = arrCat.getJSONObject(i).getString("f_id");
	                        imageres[i + 1] = R.drawable.ic_type_three;
	                        imagedefault[i + 1] = R.drawable.ic_type_three_default;

	                    } else if (arrCat.getJSONObject(i).getString("f_code").equals("sgqita")) {
	                        tabTitle[i + 1] = "其它";
	                        typeid[i + 1] = arrCat.getJSONObject(i).getString("f_id");
	                        imageres[i + 1] = R.drawable.ic_type_four;
	                        imagedefault[i + 1] = R.drawable.ic_type_four_default;
	                    }
	                }
	            } else if (tabTitle == null) {
	            	// Nothing has been loaded yet, so there are no tabs to show.
	            	return;
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return;
	        }
			// Runs only when the reply was read without a JSONException.
			initType();
			framAdapter = new TabFragmentPagerAdapter(
	                getSupportFragmentManager());
	        mViewPager.setAdapter(framAdapter);
	        // Setting the limit to the tab count keeps every page alive, so switching tabs does
	        // not rebuild the HMPEFragments.
	        mViewPager.setOffscreenPageLimit(tabTitle.length);
		}else{
			// A non-zero error shows the server's msg and builds no tabs.
			Utils.showMessageToast(HMPEducation.this, json.optString("msg"));
		}
	}

	@Override
	public TopWidget getTopWidget() {
		// The widget is stored so onDestroy can unregister its musicInfoReceiver.
		topWidget = new TopWidget(this);
		topWidget.setTitle("手工胎教");
		topWidget.hidePostInvidition();
		return topWidget;
	}

	@Override
	public void onLoader() {
		mViewPager = (ViewPager) findViewById(R.id.vp_hmpetype);
		setListener();
		getData();
		// mHelper is created only here, and onPostCreate and getGestureBackLayout both use it.
		// This step must therefore run before either of them.
		mHelper = new GestureBackActivityHelper(this);
		mHelper.onActivityCreate();
		mGestureBackLayout = getGestureBackLayout();
		mGestureBackLayout.setEdgeTrackingEnabled(1);
	}

	@Override
	public int getLayout() {
		return R.layout.a_hmpeducation;
	}

	public GestureBackActivityHelper mHelper;
	public GestureBackLayout mGestureBackLayout;
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate();
	}

	@Override
	public GestureBackLayout getGestureBackLayout() {
		// setGestureBackEnable and scrollToFinishActivity both reach the gesture layout through
		// this method.
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setGestureBackEnable(boolean isEnable) {
		getGestureBackLayout().setEnableGesture(isEnable);
	}
	@Override
	public void scrollToFinishActivity() {
		GestureUtils.convertActivityToTranslucent(this);
		getGestureBackLayout().scrollToFinishActivity();
	}

}
