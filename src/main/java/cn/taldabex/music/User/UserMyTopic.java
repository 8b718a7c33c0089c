package cn.taldabex.music.User;

import android.os.Bundle;
import android.view.View;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.frame.ViewPagerIndicatorView;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the user's topics as four swipeable tab views built in onCreate and handed to
 * ViewPagerIndicatorView. The views are keyed in a TreeMap, so tab order follows the natural
 * String order of the titles, not the order in which they are put. The draft tab is kept in a
 * field so that onResume can forward to it. This depends on setupTabs having run in onCreate
 * first.
 */
public class UserMyTopic extends BasicActivity {
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.setupDefault();
		topWidget.setTitle("我的话题");
		return topWidget;
	}

	public void onLoadMore() {
	}

	public void onLoader() {

	}

	private ViewPagerIndicatorView pager;

	public void setupTabs() {
		pager = (ViewPagerIndicatorView) findViewById(R.id.pager);
		// A TreeMap sorts by title string, so the put order below does not set the tab order.
		Map<String, View> views = new TreeMap<String, View>();
		PublishTab publishTab = new PublishTab(this);
		ReplyTab replyTab = new ReplyTab(this);
		EssenceTab essenceTab = new EssenceTab(this);
		// Only the draft tab is kept beyond setup, because onResume has to reach it.
		draftTab = new DraftTab(this);
		views.put("发表", publishTab.createView(getLayoutInflater(), this, null));
		views.put("回复", replyTab.createView(getLayoutInflater(), this, null));
		views.put("精华", essenceTab.createView(getLayoutInflater(), this, null));
		views.put("草稿", draftTab.createView(getLayoutInflater(), this, null));
		pager.setupLayout(views);

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs();
	}

	private DraftTab draftTab;
	@Override
	public void onResume() {
		super.onResume();
		// draftTab is set in setupTabs during onCreate, which the activity lifecycle runs before
		// onResume.
		draftTab.onResume();
	}
	public void onRefresh() {
	}

	public boolean isUseAccount() {
		return false;
	}

	public int getLayout() {
		return R.layout.usermybaby;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
}
