/*
 * Loads a category list from the server through IbaybyTask and turns it into a fixed "all" tab
 * plus up to three category tabs, each paging to its own PCPEFragment. onLoader finds the pager
 * and starts the request. finishExecute fills four static parallel arrays from the reply, then
 * initType labels the tab views and a TabFragmentPagerAdapter built on those arrays is attached.
 * Selecting a page, by swiping or by AllTouch, calls changeState to swap the tab icons. A
 * GestureBackActivityHelper provides swipe-to-close.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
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

public class PCPEducation extends BasicFragmentAcitivity implements IbaybyTask.IbabyTaskListener,GestureBackListener{
	
	private ViewPager mViewPager;
	
	private FragmentPagerAdapter framAdapter;
	
	private TopWidget topWidget;
	
	private JSONArray arrCat;
	
	private static JSONArray arrArticles;
	
	/**
	 * tabTitle, typeid, imageres and imagedefault are parallel arrays indexed by tab position and
	 * built with equal lengths. Because they are static, the static TabFragmentPagerAdapter and
	 * any other instance of this activity share them.
	 */
	public static String[] tabTitle;
	
	public static String[] typeid;
	/**
	 * changeState shows imageres for the selected tab and imagedefault for the others.
	 */
	public static int[] imageres;
	
	private IconTextView it_type_one;
	private IconTextView it_type_two;
	private IconTextView it_type_three;
	private IconTextView it_type_four;
	
	public static int[] imagedefault;
	
	private void getData(){
		
		// The request sends an empty form. The listener is set before execute so that the reply is
		// delivered to finishExecute.
		FormBody.Builder paramsBuilder = new FormBody.Builder();
		IbaybyTask task = new IbaybyTask(this,"GetQZTaijiaoList", paramsBuilder,0);
		task.showDialog(1);
		task.setURL("music");
		task.setDataType(100);
		task.setListener(this);
		task.execute();
	}
	
	/**
	 * Maps each of the four tab views to a page. Changing the page fires onPageSelected, which
	 * updates the icons. Tabs that initType set to GONE take no clicks.
	 */
	public void AllTouch(View paramView) {
		switch (paramView.getId()) {
		case R.id.pecl_type_one:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.pecl_type_two:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.pecl_type_three:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.pecl_type_four:
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
	private void setListener() {
		// Only onPageSelected does any work here, keeping the tab icons in step with the visible
		// page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeState(position);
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
	 * Reads indices 0 to 3 of the static arrays, which finishExecute must first have filled, and
	 * hides tabs that have no entry.
	 */
	private void initType() {
		it_type_one = (IconTextView) findViewById(R.id.pecl_type_one);
		it_type_one.setImageResource(PCPEducation.imageres[0]);
		it_type_one.setText("全部");
		
		it_type_two = (IconTextView) findViewById(R.id.pecl_type_two);
		if(PCPEducation.tabTitle.length>1){
			it_type_two.setImageResource(PCPEducation.imagedefault[1]);
			it_type_two.setText(PCPEducation.tabTitle[1]);
		}else{
			it_type_two.setVisibility(View.GONE);
		}
		
		it_type_three = (IconTextView) findViewById(R.id.pecl_type_three);
		if(PCPEducation.tabTitle.length>2){
			it_type_three.setImageResource(PCPEducation.imagedefault[2]);
			it_type_three.setText(PCPEducation.tabTitle[2]);
		}else{
			it_type_three.setVisibility(View.GONE);
		}
		
		it_type_four = (IconTextView) findViewById(R.id.pecl_type_four);
		if(PCPEducation.tabTitle.length>3){
			it_type_four.setImageResource(PCPEducation.imagedefault[3]);
			it_type_four.setText(PCPEducation.tabTitle[3]);
		}else{
			it_type_four.setVisibility(View.GONE);
		}
	}

	@Override
	public void finishExecute(JSONObject ret, int order) {
		// optInt gives 0 when "error" is absent, so such a reply takes the success branch, where
		// getJSONArray throws if "arrCat" is also missing.
		int error = ret.optInt("error");
		if (error == 1) {
			Utils.showMessageToast(thisActivity, ret.optString("msg"));
		}else if (error == 0) {
			try {
				arrCat = ret.getJSONArray("arrCat");
				if(arrCat.length()>0){
					int lengtharr=arrCat.length();
					// at most three categories are shown next to the "all" tab
					if(lengtharr>3||lengtharr==3){
						tabTitle=new String[4];
						typeid=new String[4];
						imageres = new int[4];
						imagedefault=new int[4];
						lengtharr=3;
					}else{
						tabTitle=new String[lengtharr+1];
						typeid=new String[lengtharr+1];
						imageres = new int[lengtharr+1];
						imagedefault=new int[lengtharr+1];
					}
					// Slot 0 is the all tab, and the empty-list branch builds it the same way.
					tabTitle[0]="全部";
					typeid[0]="11";
					imageres[0]=R.drawable.pel_bg_all_up;
					imagedefault[0]=R.drawable.pel_bg_all_default;
					
					for(int i=0;i<lengtharr;i++){
						// The f_code picks the icon pair, and qzqita reuses the yundongtj
						// drawables. A code matching none of the four leaves that slot's title and
						// id null and its icons 0.
						if (arrCat.getJSONObject(i).getString("f_code").equals("yuyan")) {
							tabTitle[i+1]=arrCat.getJSONObject(i).getString("f_description");
							typeid[i+1]=arrCat.getJSONObject(i).getString("f_id");
							imageres[i+1]=R.drawable.pel_bg_yy_up;
							imagedefault[i+1]=R.drawable.pel_bg_yy_default;
						}else if (arrCat.getJSONObject(i).getString("f_code").equals("fumo")) {
							tabTitle[i+1]=arrCat.getJSONObject(i).getString("f_description");
							typeid[i+1]=arrCat.getJSONObject(i).getString("f_id");
							imageres[i+1]=R.drawable.pel_bg_fm_up;
							imagedefault[i+1]=R.drawable.pel_bg_fm_default;
						}else if (arrCat.getJSONObject(i).getString("f_code").equals("yundongtj")) {
							tabTitle[i+1]=arrCat.getJSONObject(i).getString("f_description");
							typeid[i+1]=arrCat.getJSONObject(i).getString("f_id");
							imageres[i+1]=R.drawable.pel_bg_ydtj_up;
							imagedefault[i+1]=R.drawable.pel_bg_ydtj_default;
						}else if(arrCat.getJSONObject(i).getString("f_code").equals("qzqita")){
							tabTitle[i+1]=arrCat.getJSONObject(i).getString("f_description");
							typeid[i+1]=arrCat.getJSONObject(i).getString("f_id");
							imageres[i+1]=R.drawable.pel_bg_ydtj_up;
							imagedefault[i+1]=R.drawable.pel_bg_ydtj_default;
						}
					}
				}else{
					// An empty category list gives a single all tab.
					tabTitle=new String[]{"全部"};
					typeid=new String[]{"11"};
					imageres=new int[]{R.drawable.pel_bg_all_up};
					imagedefault=new int[]{R.drawable.pel_bg_all_default};
				}
				
			} catch (JSONException e) {
				// Returning here skips initType and the adapter, so no tab pages are shown.
				e.printStackTrace();
				return;
			}
			
			// This runs only when the reply was read without a JSONException.
			initType();
			framAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(framAdapter);
			// A limit equal to the page count keeps every tab's fragment in memory instead of
			// rebuilding it while swiping.
			mViewPager.setOffscreenPageLimit(tabTitle.length);
		}else {
			// Error codes other than 0 and 1 also show the server message, here using this instead
			// of thisActivity.
			Utils.showMessageToast(this, ret.optString("msg"));
		}
	}
	
	/**
	 * Reads the static arrays directly, so it must be built only after finishExecute has filled
	 * them. Its page count follows tabTitle.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private FragmentTransaction ft;

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
			// The arguments carry the tab title as "type" and its id as "typeid".
			Fragment fragment = new PCPEFragment();
			Bundle args = new Bundle();
			
			args.putString("type", tabTitle[position]);
			args.putString("typeid", typeid[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
	
	/**
	 * The selected tab shows its imageres icon and the other three show imagedefault. Entries
	 * missing from short arrays are skipped.
	 */
	private void changeState(int position) {
		// For a valid position p, the page count equals tabTitle.length, so indices 0 to p exist
		// and are read directly. Only higher indices need setTypeIcon's bounds check; for example,
		// with two tabs and position 1, slots 2 and 3 are skipped.
		switch (position) {
		case 0:
			it_type_one.setImageResource(PCPEducation.imageres[position]);
			setTypeIcon(it_type_two, 1);
			setTypeIcon(it_type_three, 2);
			setTypeIcon(it_type_four, 3);
			break;
		case 1:
			it_type_one.setImageResource(PCPEducation.imagedefault[0]);
			it_type_two.setImageResource(PCPEducation.imageres[position]);
			setTypeIcon(it_type_three, 2);
			setTypeIcon(it_type_four, 3);
			break;
		case 2:
			it_type_one.setImageResource(PCPEducation.imagedefault[0]);
			it_type_two.setImageResource(PCPEducation.imagedefault[1]);
			it_type_three.setImageResource(PCPEducation.imageres[position]);
			setTypeIcon(it_type_four, 3);
			break;
		case 3:
			it_type_one.setImageResource(PCPEducation.imagedefault[0]);
			it_type_two.setImageResource(PCPEducation.imagedefault[1]);
			it_type_three.setImageResource(PCPEducation.imagedefault[2]);
			it_type_four.setImageResource(PCPEducation.imageres[position]);
			break;
		}
	}
	
	private void setTypeIcon(IconTextView view, int index) {
		// A skipped view keeps its icon, but initType has already hidden it.
		if(index<PCPEducation.imagedefault.length){
			view.setImageResource(PCPEducation.imagedefault[index]);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// topWidget is assigned in getTopWidget. Any exception from unregistering, such as for a
		// receiver that is not registered, is swallowed so destruction goes on.
		if(topWidget.musicInfoReceiver!=null){
			try {
				unregisterReceiver(topWidget.musicInfoReceiver);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public TopWidget getTopWidget() {
		// Each call builds a new TopWidget and replaces the stored one, which onDestroy later
		// reads.
		topWidget = new TopWidget(this);
		topWidget.setTitle("亲子胎教");
		topWidget.hidePostInvidition();
		return topWidget;
	}

	@Override
	public int getLayout() {
		return R.layout.pcp_education;
	}

	@Override
	public void onLoader() {
		// mViewPager must be found before getData, because finishExecute sets its adapter. mHelper
		// is created before getGestureBackLayout runs, since that method and onPostCreate both go
		// through it.
		mViewPager =(ViewPager)findViewById(R.id.pecl_viewpager);
		setListener();
		getData();
		mHelper = new GestureBackActivityHelper(this);
		mHelper.onActivityCreate();
		mGestureBackLayout = getGestureBackLayout();
		mGestureBackLayout.setEdgeTrackingEnabled(1);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

	public GestureBackLayout mGestureBackLayout;
	public GestureBackActivityHelper mHelper;

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate();
	}

	@Override
	public GestureBackLayout getGestureBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setGestureBackEnable(boolean enable) {
		getGestureBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		// The activity is made translucent before the gesture layout scrolls it off screen.
		GestureUtils.convertActivityToTranslucent(this);
		getGestureBackLayout().scrollToFinishActivity();
	}
}
