/*
 * Builds the "my topics" screen as four tabs, for published, replied, essence and draft topics.
 * Each tab's view comes from its helper's initView and is handed to ViewPagerIndicatorView keyed
 * by tab label. The draft helper is kept in a field so its list can be reloaded on every onResume.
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

public class UserMyTopic extends BasicActivity {

    private ViewPagerIndicatorView viewPagerIndicatorView;
    /**
     * Kept as a field because onResume must reach it after initeView has created it.
     */
    private UserTopicdraft userTopicdraft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initeView();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(this);
        top.hidePostInvidition();
        top.setTitle("我的话题");
        return top;
    }

    public void initeView() {
        viewPagerIndicatorView = (ViewPagerIndicatorView) findViewById(R.id.usertopic_ViewPagerIndicatorView);

        // A TreeMap sorts its keys by String.compareTo, so the tab order follows that ordering of
        // the labels, not the order of the put calls.
        Map<String, View> map = new TreeMap<>();

        UserTopicOfPublished userTopicOfPublished = new UserTopicOfPublished(this);
        UserTopicOfReplied userTopicOfReplied = new UserTopicOfReplied(this);
        UserTopicOfEssence userTopicOfEssence = new UserTopicOfEssence(this);
        userTopicdraft = new UserTopicdraft(this);

        map.put("发表", userTopicOfPublished.initView(getLayoutInflater(), this, null));
        map.put("回复", userTopicOfReplied.initView(getLayoutInflater(), this, null));
        map.put("精华", userTopicOfEssence.initView(getLayoutInflater(), this, null));
        map.put("草稿", userTopicdraft.initView(getLayoutInflater(), this, null));

        viewPagerIndicatorView.setupLayout(map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate, and so initeView, always runs before onResume in the activity lifecycle, so
        // the field is set by the time this runs.
        userTopicdraft.onResume();
    }

    @Override
    public int getLayout() {
        return R.layout.user_mytopic;
    }

    @Override
    public void onLoader() {

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
