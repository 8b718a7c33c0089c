/*
 * Shows the minjian_activity layout under a top bar with a fixed title and no data loading;
 * onLoader, onRefresh and onLoadMore are all empty.
 */
package cn.taldabex.music.Tools;

import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

public class MinJianInfo extends BasicActivity {

	@Override
	public void onLoader() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("民间预测");
		return topWidget;
	}

	@Override
	public int getLayout() {
		return R.layout.minjian_activity;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

}
