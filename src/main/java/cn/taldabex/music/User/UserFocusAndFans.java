/*
 * Shows the user's followed accounts and fans as two swipeable pages with titled tabs. onCreate
 * builds the pages once through setupPages, which asks each fragment class for a plain View and
 * hands the title-to-view map to ViewPagerIndicatorView.
 */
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

public class UserFocusAndFans  extends BasicActivity {

    private ViewPagerIndicatorView pagerIndicator;

    @Override
    public int getLayout() {
        return R.layout.user_focus_and_fans;
    }


    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.showBackButton();
        topWidget.setTitle("关注与粉丝");
        return topWidget;
    }



    public void setupPages() {

        pagerIndicator = (ViewPagerIndicatorView) findViewById(R.id.UserPageFrame);

        // A TreeMap orders pages by title string, not by insertion order. Here 我的关注 sorts before
        // 我的粉丝, so the followed page comes first.
        Map<String, View> pagers = new TreeMap<String, View>();

        FollowFragment foucus = new FollowFragment();
        pagers.put("我的关注", foucus.createView(getLayoutInflater(), this, null));
        FansFragment fans=new FansFragment();
        pagers.put("我的粉丝",fans.createView(getLayoutInflater(),this,null));

        pagerIndicator.setupLayout(pagers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupPages();


    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }
}
