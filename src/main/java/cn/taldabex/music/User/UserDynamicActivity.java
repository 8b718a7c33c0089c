/*
 * Screen showing friends' activity by hosting a DynamicFragment, with swipe-back navigation
 * through GestureHelper. onLoader places the fragment and creates the helper, onPostCreate then
 * finishes the helper setup, and findViewById also searches the helper's views.
 */
package cn.taldabex.music.User;

import android.os.Bundle;
import android.view.View;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.music.R;

/**
 *  动态
 */
public class UserDynamicActivity  extends BasicFragmentAcitivity{
	public GestureHelper mGestureHelper;
	public GestureBackLayout gestureBackLayout;

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("好友动态");
		topWidget.showBackButton();
		return topWidget;
	}
	
	@Override
	public int getLayout() {
		return R.layout.activity_user_dynamic;
	}
	@Override
	public void onLoader() {
		DynamicFragment mFragment = new DynamicFragment();
		// The "dynamic" tag lets the fragment be looked up later, and replace drops any fragment
		// already in R.id.content.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment, "dynamic").commit();
		// mGestureHelper is assigned only here, yet onPostCreate dereferences it, so onLoader must
		// run before onPostCreate.
		mGestureHelper = new GestureHelper(this);
		mGestureHelper.onActivityCreate();
		gestureBackLayout = getGestureBackLayout();
		gestureBackLayout.setEdgeTrackingEnabled(1);
	}
	public GestureBackLayout getGestureBackLayout() {
		return mGestureHelper.getGestureBackLayout();
	}
	@Override
	public View findViewById(int id) {
		  View v = super.findViewById(id);
	      // Before onLoader creates the helper, a view missing from the activity simply yields
	      // null.
	      if (v == null && mGestureHelper != null)
	          return mGestureHelper.findViewById(id);
		return v;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mGestureHelper.onPostCreate();
	}
}
