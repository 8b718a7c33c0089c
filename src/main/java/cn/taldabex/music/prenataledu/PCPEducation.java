/*
 * Shows a paged screen of parent-child categories loaded from the server. onLoader finds the
 * ViewPager, attaches the page listener, sends the GetQZTaijiaoList request and sets up
 * gesture-back handling. On a success status, onResponse fills four parallel static arrays: a
 * fixed "全部" entry at index 0, then up to three server categories. It then builds the tab row and
 * the pager adapter from those arrays. Tab clicks in AllTouch move the pager, and page changes
 * call highlightTab, which keeps the tab icons in step with the current page.
 */
package cn.taldabex.music.prenataledu;

import android.os.Bundle;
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

public class PCPEducation  extends BasicFragmentAcitivity implements ApiRequestTask.ResponseListener {
	
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private IconTextView tabAll,tabOne,tabTwo,tabThree;
	private TopWidget topWidget5;
	/**
	 * Holds the arrCat array from the last successful response.
	 */
	private JSONArray categories;//GetQZTaijiaoList
	
	/**
	 * Filled in onResponse and read by the nested adapter and the tab methods. All four arrays
	 * share one length, from 1 to 4, and index 0 is the "全部" entry with type id "11".
	 */
	public  static String[] pageTitles;
	public  static String[] typeIds;
	public static int[] selectedIcons=null;
	public static int[] normalIcons=null;
	public GestureHelper gestureHelper;
	public GestureBackLayout gestureBackLayout;
	
	public static class EducationPagerAdapter extends FragmentPagerAdapter {
		public EducationPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			// The page count comes from the static titles, so this adapter must only be created
			// after onResponse has filled them.
			return pageTitles.length;
		}
		@Override
		public Fragment getItem(int position) {
			// Each page is a new StepFragment that gets the title and type id stored at the same
			// index.
			Fragment fragment = new StepFragment();
			Bundle realParam = new Bundle();
			realParam.putString("type", pageTitles[position]);
			realParam.putString("typeid", typeIds[position]);
			fragment.setArguments(realParam);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
	
	@Override
	public TopWidget getTopWidget() {
		topWidget5=new TopWidget(this);
		topWidget5.setTitle("亲子胎教");
		topWidget5.enableMusicPlay();	
		return topWidget5;
	}

	@Override
	public int getLayout() {
		return R.layout.band5_pcpeducation;		
	}
	

	/**
	 * Gives the tab at position its selected icon and the other tabs their normal icons. Tabs
	 * after the position go through setTabIcon, which skips missing entries. For example, with a
	 * length of 2, selecting 1 updates only tabAll and tabOne, because indices 2 and 3 are not
	 * below 2.
	 */
	private void highlightTab(int position){
		switch(position){
		case 0:
			tabAll.setImageResource(selectedIcons[position]);		
			setTabIcon(tabOne, normalIcons, 1);
			setTabIcon(tabTwo, normalIcons, 2);
			setTabIcon(tabThree, normalIcons, 3);
			break;
		case 1:
			tabAll.setImageResource(normalIcons[0]);		
			tabOne.setImageResource(selectedIcons[position]);	
			setTabIcon(tabTwo, normalIcons, 2);
			setTabIcon(tabThree, normalIcons, 3);
			break;
		case 2:
			tabAll.setImageResource(normalIcons[0]);		
			tabOne.setImageResource(normalIcons[1]);	
			tabTwo.setImageResource(selectedIcons[position]);	
			setTabIcon(tabThree, normalIcons, 3);
			break;
		case 3:
			tabAll.setImageResource(normalIcons[0]);		
			tabOne.setImageResource(normalIcons[1]);	
			tabTwo.setImageResource(normalIcons[2]);	
			tabThree.setImageResource(selectedIcons[position]);
			break;
		} 
	}
	private void setTabIcon(IconTextView tab, int[] icons, int index){
		// Skips the update when the arrays are shorter than the tab row.
		if(index<icons.length){
			tab.setImageResource(icons[index]);
		}
	}
	private void loadCategories(){
		// Asks for page 1 with up to 100 items from the music module; the answer arrives in
		// onResponse through the listener set below.
		ApiRequestTask tk = new ApiRequestTask(this, "GetQZTaijiaoList",
				null, 0);
		tk.setPage(1);
		tk.setModule("music");
		tk.setPageSize(100);
		tk.setResponseListener(PCPEducation.this);
		tk.execute();
	}
	
	private void initTabs() {
		tabAll = (IconTextView) this.findViewById(R.id.tabAll);
		tabAll.setImageResource(selectedIcons[0]);			
		tabAll.setText("全部");
		tabOne = (IconTextView) this.findViewById(R.id.tabOne);
		// A tab is shown only if a title exists at its index; otherwise it is hidden.
		if(pageTitles.length>1){
			tabOne.setImageResource(normalIcons[1]);
			tabOne.setText(pageTitles[1]);
		}else{
			tabOne.setVisibility(View.GONE);
		}
		tabTwo = (IconTextView) this.findViewById(R.id.tabTwo);
		if(pageTitles.length>2){
			tabTwo.setImageResource(normalIcons[2]);
			tabTwo.setText(pageTitles[2]);
		}else{
			tabTwo.setVisibility(View.GONE);
		}
		tabThree = (IconTextView) this.findViewById(R.id.tabThree);
		if(pageTitles.length>3){
			tabThree.setImageResource(normalIcons[3]);
			tabThree.setText(pageTitles[3]);
		}else{
			tabThree.setVisibility(View.GONE);
		}
		
	}
	
	private void initPageListener(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){			
			public void onPageScrollStateChanged(int arg0) {				
			}			
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}			
			public void onPageSelected(int arg0) {
				
				// Only page selection matters here; the tab icons follow the new page.
				highlightTab(arg0);
			}
            
        });
	}
	public void AllTouch(View view){
		// Maps each tab view id to its page index; any other id does nothing.
		switch(view.getId()){
		case R.id.tabAll:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tabOne:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tabTwo:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tabThree:
			viewPager.setCurrentItem(3);
			break;
		
		}
	}
	@Override
	public void onLoader() {	
		
		// Must be set before the request is sent, because onResponse attaches the adapter to it.
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);		
		
		initPageListener();
		
	
		loadCategories();
		
		// Edge tracking value 1 is passed to the gesture-back layout as given.
		gestureHelper = new GestureHelper(this);
		gestureHelper.onActivityCreate();
		gestureBackLayout = getGestureBackLayout();
		gestureBackLayout.setEdgeTrackingEnabled(1);

	}

	public GestureBackLayout getGestureBackLayout() {
		return this.gestureHelper.getGestureBackLayout();
	}

	@Override
	public View findViewById(int id) {
		// Falls back to the gesture helper's lookup when the activity's own view tree lacks the id
		// and the helper exists.
		View v = super.findViewById(id);
		if (v == null && this.gestureHelper != null) {
			return this.gestureHelper.findViewById(id);
		}
		return v;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Relies on gestureHelper having been created in onLoader.
		this.gestureHelper.onPostCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions are ignored, so a receiver that is not registered does not break teardown.
		if (topWidget5.musicReceiver!=null) {
			try {
				unregisterReceiver(topWidget5.musicReceiver);
			}catch (Exception e){
			}

		}
	}

	@Override
	public void onResponse(JSONObject resultObject, int requestCode) {
		// optInt yields 0 when "error" is missing, so a response without it is treated as success.
		int statusCode = resultObject.optInt("error");
		// error:0 OK;error:1 提示错误
		if (statusCode == 1)
			AppUtils.showToast(activity, resultObject.optString("msg"));
		
		if (statusCode == 0) {
			
			try {
				categories = resultObject.getJSONArray("arrCat");
				if(categories.length()>0){
					int ll=categories.length();
					// Caps the tabs at four. With 5 categories, the arrays get length 4 and the
					// loop reads categories 0 to 2. With 2 categories, the arrays get length 3 and
					// the loop reads both.
					if(ll>3||ll==3){//4个
						ll=4;
						pageTitles=new String[ll];
						typeIds=new String[ll];
						selectedIcons=new int[ll];
						normalIcons=new int[ll];
						ll=3;
					}else{
						pageTitles=new String[ll+1];
						typeIds=new String[ll+1];
						selectedIcons=new int[ll+1];
						normalIcons=new int[ll+1];
					}					
					
					pageTitles[0]="全部";
					typeIds[0]="11";
					selectedIcons[0]=R.drawable.msl5l1;
					normalIcons[0]=R.drawable.msl5;
					// Category i goes to slot i+1, and its f_code picks the icon pair. A code
					// outside the four listed leaves that slot null for text and 0 for icons.
					for(int i=0;i<ll;i++){
						if(categories.getJSONObject(i).getString("f_code").equals("yuyan")){
							pageTitles[i+1]=categories.getJSONObject(i).getString("f_description");
							typeIds[i+1]=categories.getJSONObject(i).getString("f_id");
							selectedIcons[i+1]=R.drawable.msl9l;
							normalIcons[i+1]=R.drawable.msl9;
						}else if(categories.getJSONObject(i).getString("f_code").equals("fumo")){
							pageTitles[i+1]=categories.getJSONObject(i).getString("f_description");
							typeIds[i+1]=categories.getJSONObject(i).getString("f_id");
							selectedIcons[i+1]=R.drawable.msl6l;
							normalIcons[i+1]=R.drawable.msl6;
						}else if(categories.getJSONObject(i).getString("f_code").equals("yundongtj")){
							pageTitles[i+1]=categories.getJSONObject(i).getString("f_description");
							typeIds[i+1]=categories.getJSONObject(i).getString("f_id");
							selectedIcons[i+1]=R.drawable.msl7l1;
							normalIcons[i+1]=R.drawable.msl7;
						}else if(categories.getJSONObject(i).getString("f_code").equals("qzqita")){
							pageTitles[i+1]=categories.getJSONObject(i).getString("f_description");
							typeIds[i+1]=categories.getJSONObject(i).getString("f_id");
							selectedIcons[i+1]=R.drawable.msl7l1;
							normalIcons[i+1]=R.drawable.msl7;
						}
						
					}			
				}else{
					// An empty category list leaves only the "全部" page.
					pageTitles=new String[]{"全部"};
					typeIds=new String[]{"11"};
					selectedIcons=new int[]{R.drawable.msl5l1};
					normalIcons=new int[]{R.drawable.msl5};
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Returns before the tabs and adapter are built, so the pager stays empty.
				return;
			}
			
			
			// initTabs and the adapter read the static arrays, so they run only after the arrays
			// are filled. initTabs reads indices 0 to 3 and hides tabs that have no entry.
			initTabs();
			
			this.pagerAdapter = new EducationPagerAdapter(
					getSupportFragmentManager());				
			viewPager.setAdapter((EducationPagerAdapter)this.pagerAdapter);	
			// A limit equal to the page count keeps every page's fragment alive while swiping.
			viewPager.setOffscreenPageLimit(pageTitles.length);
		} else if (statusCode != 1) {
			// Any other nonzero status also shows the server message.
			AppUtils.showToast(this, resultObject.optString("msg"));
		}		
		
		
	}
	
	

}
