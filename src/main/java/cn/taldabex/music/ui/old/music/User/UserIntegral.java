/*
 * Hosts two integral screens in R.id.fragment, switched by a pair of radio buttons, and lets the
 * user close the activity with an edge swipe. onLoader finds the buttons, places an integral
 * fragment, and creates the gesture helper. onPostCreate and getGestureBackLayout both use
 * mHelper, which onLoader creates. AllTouch restyles the two buttons and swaps in a cached
 * fragment according to the clicked view's id.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentTransaction;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;

public class UserIntegral extends BasicFragmentAcitivity implements GestureBackListener{
	public GestureBackLayout mGestureBackLayout;
	public GestureBackActivityHelper mHelper;
	private  RadioButton title_jifen;
	private  RadioButton title_detail;
	private  UserIntegralFragment integralFragment;
	private  UserIntegralDetailFragment detailFragment;
	@Override
	public int getLayout() {
		return R.layout.user_account_integral;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public void onLoader() {
		title_jifen=(RadioButton) findViewById(R.id.title_jifen);
		title_detail=(RadioButton) findViewById(R.id.title_detail);
		title_jifen.setTextColor(getResources().getColor(R.color.white));

		integralFragment=new UserIntegralFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A separate new instance is shown first. The instance held in integralFragment is placed
		// only when the integral button is pressed.
		ft.replace(R.id.fragment, new UserIntegralFragment());
		// Each switch is added to the back stack, but onBackPressed finishes the activity, so the
		// back key never pops these entries.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		mHelper = new GestureBackActivityHelper(this);
		mHelper.onActivityCreate();
		mGestureBackLayout=getGestureBackLayout();
		mGestureBackLayout.setEdgeTrackingEnabled(1);
	}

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
		GestureUtils.convertActivityToTranslucent(this);
		getGestureBackLayout().scrollToFinishActivity();
	}
	public void AllTouch(View v){
		switch (v.getId()) {
			// Fragments are created on first use and kept in fields, so later clicks reuse the
			// same instance for each button.
			case R.id.title_jifen:
				if (integralFragment==null){
					integralFragment=new UserIntegralFragment();
				}
				// The selected button gets the highlighted background and white text, and the
				// other button gets the plain background and the task colour.
				title_jifen.setBackgroundResource(R.drawable.jifen_buy_left_s);
				title_jifen.setTextColor(getResources().getColor(R.color.white));
				title_detail.setBackgroundResource(R.drawable.jifen_buy_right);
				title_detail.setTextColor(getResources().getColor(R.color.topic_task_color));
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment, integralFragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				break;
			case R.id.title_detail:
				if (detailFragment==null){
					detailFragment=new UserIntegralDetailFragment();
				}
				title_detail.setBackgroundResource(R.drawable.jifen_buy_right_s);
				title_detail.setTextColor(getResources().getColor(R.color.white));
				title_jifen.setBackgroundResource(R.drawable.jifen_buy_left);
				title_jifen.setTextColor(getResources().getColor(R.color.topic_task_color));
				FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
				ft1.replace(R.id.fragment, detailFragment);
				ft1.addToBackStack(null);
				ft1.commitAllowingStateLoss();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back closes the whole activity instead of returning to the previously shown fragment.
		finish();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
