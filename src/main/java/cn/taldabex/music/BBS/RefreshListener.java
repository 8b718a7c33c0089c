/*
 * Forwards pull-down refresh and load-more events from the XRefreshView to the activity held in
 * BBSWebInfoActivity.instance, and after a load-more posts a StopRefreshRunnable for this listener
 * with a 2000 ms delay.
 */
package cn.taldabex.music.BBS;

import android.os.Handler;

import com.andview.refreshview.XRefreshView;

class RefreshListener extends XRefreshView.SimpleXRefreshListener {

	final XRefreshView refreshView;

	RefreshListener(BBSWebInfoActivity aActivity, XRefreshView refreshView) {
		this.refreshView = refreshView;
	}

	@Override
	public void onRefresh(boolean isPullDown) {
		BBSWebInfoActivity.instance.onRefresh();
	}
	@Override
	public void onLoadMore(boolean isSilence) {
		BBSWebInfoActivity.instance.onLoadMore();
		new Handler().postDelayed(new StopRefreshRunnable(this), 2000);
	}
}
