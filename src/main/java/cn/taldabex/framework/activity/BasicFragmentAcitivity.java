/*
 * FragmentActivity base with the same lifecycle as BasicActivity. onCreate applies the API-26
 * window fix before super.onCreate, inflates getLayout(), sets activity, runs window setup, stores
 * getTopWidget() and then calls onLoader. StatService receives activity on resume and pause.
 * onDestroy unregisters the top widget's music receiver and ignores any exception that raises.
 */
package cn.taldabex.framework.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.library.utils.AppUtils;

import com.baidu.mobstat.StatService;

public abstract class BasicFragmentAcitivity extends FragmentActivity {

	public Activity activity;
	public TopWidget topWidget;

	/**
	 * 返回当前Activity的布局LayoutId
	 */
	public abstract int getLayout();

	/**
	 * 初始化页面与数据
	 */
	public abstract void onLoader();

	/**
	 * 返回TopWidgets对象
	 */
	public abstract TopWidget getTopWidget();
	public void setActivity(){
		activity = this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if(Build.VERSION.SDK_INT == 26 && AppUtils.isWindowFixNeeded(this)){
			AppUtils.fixWindow(BasicFragmentAcitivity.this);
		}


		super.onCreate(savedInstanceState);


		// setContentView
		setContentView(getLayout());
		setActivity();
		// Here window setup runs after setContentView and setActivity, not before super.onCreate
		// as in BasicActivity.
		AppUtils.setupWindow(BasicFragmentAcitivity.this, 0);
		topWidget = getTopWidget();

		// 初始化界面
		onLoader();
	}



	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (topWidget != null && topWidget.musicReceiver != null) {
			try {
				unregisterReceiver(topWidget.musicReceiver);
			} catch (Exception ex) {

			}
		}
	}
}
