/*
 * Hosts two tabs, the users the current user follows and the user's followers, in a
 * ViewPagerIndicatorView. Both fragments are used only as view builders: initView is called on
 * each directly, which inflates its list and starts its first network load right away, and the
 * returned views are handed to the pager keyed by tab title. Refresh and paging run inside each
 * fragment's own list listener, so the activity's own callbacks are left empty.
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

public class UserFocusAndFans extends BasicActivity {


    private ViewPagerIndicatorView viewPagerIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initeView looks up the pager by id in the activity's content, so it runs only after
        // super.onCreate.
        initeView();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.hidePostInvidition();
        topWidget.setTitle("关注与粉丝");
        return topWidget;
    }

    public void initeView(){
        viewPagerIndicatorView = (ViewPagerIndicatorView)findViewById(R.id.viewPagerIndicatorView1);
        // A TreeMap orders the tabs by String.compareTo of their titles, not by the order of the
        // put calls below.
        Map<String,View> map = new TreeMap<>();
        UserFocusFragment userFocusFragment = new UserFocusFragment();
        UserFansFragment fansFragment = new UserFansFragment();
        // No saved state is passed; each fragment keeps this activity for its dialogs, toasts and
        // started activities.
        View view = userFocusFragment.initView(getLayoutInflater(),this,null);
        View view2 = fansFragment.initView(getLayoutInflater(),this,null);
        map.put("我的关注",view);
        map.put("我的粉丝",view2);
        viewPagerIndicatorView.setupLayout(map);

    }

    @Override
    public int getLayout() {
        return R.layout.contentview2;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoader() {

    }
}
