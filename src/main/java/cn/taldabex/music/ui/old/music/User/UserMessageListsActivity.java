/*
 * Builds a two-tab message screen. It asks an inbox helper and an outbox helper for their views,
 * maps each view to its tab title, and hands the map to the pager indicator in the layout from
 * getLayout. The top bar gets a fixed title and no post button, and the loader and refresh hooks
 * do nothing.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.Bundle;
import android.view.View;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.frame.ViewPagerIndicatorView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

import java.util.Map;
import java.util.TreeMap;

public class UserMessageListsActivity extends BasicActivity {
    private ViewPagerIndicatorView viewPagerIndicatorView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initeView();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("站内信");
        topWidget.hidePostInvidition();
        return topWidget;
    }

    public void initeView() {
        viewPagerIndicatorView = (ViewPagerIndicatorView) findViewById(R.id.message);
        // A TreeMap orders the tabs by title string. The leading space in the inbox key sorts
        // before any Chinese character, so the inbox tab comes first.
        Map<String, View> map = new TreeMap<String, View>();
        UserInboxFragment userInboxFragment = new UserInboxFragment();
        UserOutboxFragment userOutboxFragment = new UserOutboxFragment();
        map.put(" 收件箱", userInboxFragment.initView(getLayoutInflater(), this, null));
        map.put("发件箱", userOutboxFragment.initView(getLayoutInflater(), this, null));
        viewPagerIndicatorView.setupLayout(map);
    }

    @Override
    public int getLayout() {
        return R.layout.useractivity_user_message;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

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
    public boolean isUseAccount() {
        return false;
    }
}
