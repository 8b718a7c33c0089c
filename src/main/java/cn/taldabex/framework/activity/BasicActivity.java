/*
 * Base activity that prepares the window, inflates the subclass layout, gathers its widgets and
 * account flag, and then hands control to onLoader. onCreate runs in a fixed order: window setup,
 * super.onCreate, setContentView, setActivity, the abstract getters, and then onLoader. Because of
 * that order, subclasses can rely on thisActivity, publicWidgets, topWidget and isUseAccount
 * already being set inside onLoader. onResume and onPause forward thisActivity to StatService.
 * onDestroy unregisters the top widget's music receiver when one exists.
 */
package cn.taldabex.framework.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;

import com.baidu.mobstat.StatService;

public abstract class BasicActivity extends Activity {

	public PublicWidgets publicWidgets;
	public TopWidget topWidget;
	public LoadingDialog waitdialog;
	/**
	 * Cached result of isUseAccount(). The load and submit tasks of subclasses read it to decide
	 * whether to send and save the stored session values.
	 */
	public boolean isUseAccount;
	/**
	 * Stays null until setActivity runs in onCreate, so the StatService calls and subclass dialogs
	 * and tasks depend on onCreate having run.
	 */
	public Activity thisActivity;

	public GestureHelper mHelper;
	public GestureBackLayout mGestureBackLayout;


	/**
	 * 返回当前Activity的布局LayoutId
	 */
	public abstract int getLayout();

	/**
	 * 返回TopWidget对象
	 */
	public abstract TopWidget getTopWidget();

	/**
	 * 返回PublicWidgets对象
	 */
	public abstract PublicWidgets getPublicWidgets();

	/**
	 * 返回是否使用账号
	 */
	public abstract boolean isUseAccount();

	/**
	 * 初始化页面与数据加载
	 */
	public abstract void onLoader();

	/**
	 * 刷新数据
	 */
	public abstract void onRefresh();

	/**
	 * 加载更多数据
	 */
	public abstract void onLoadMore();

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// The fallback to mHelper runs only when the normal lookup returns null and mHelper has
		// been assigned; nothing in this class assigns it.
		if (v == null && mHelper != null)
			return mHelper.findViewById(id);
		return v;
	}

	public GestureBackLayout getGestureBackLayout() {
		// Throws NullPointerException if mHelper has not been assigned.
		return mHelper.getGestureBackLayout();
	}

	public void setGestureBackEnable(boolean enable) {

	}

	public void scrollToFinishActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setupWindow(BasicActivity.this, 0);
		// The window fix applies only on API level 26, only when AppUtils reports it is needed,
		// and always before super.onCreate.
		if(Build.VERSION.SDK_INT == 26 && AppUtils.isWindowFixNeeded(this)){
			AppUtils.fixWindow(BasicActivity.this);
		}
		
		super.onCreate(savedInstanceState);

		// setContentView
		setContentView(getLayout());
		// Must precede the getters and onLoader, because subclasses pass thisActivity to dialogs
		// and tasks from there.
		setActivity();


		publicWidgets = this.getPublicWidgets();
		topWidget = this.getTopWidget();
		isUseAccount = this.isUseAccount();
		onLoader();



	}

	

	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}

	@Override
    public void onResume() {
        super.onResume();
    	StatService.onResume(thisActivity);
    }
	
    @Override
    public void onPause() {
        super.onPause();
    	StatService.onPause(thisActivity);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (topWidget != null && topWidget.musicReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; the catch keeps teardown from failing in that case.
				unregisterReceiver(topWidget.musicReceiver);
			} catch (Exception ex) {

			}
		}
		
	}

	public void setActivity(){
		thisActivity = this;
	}

	
}
