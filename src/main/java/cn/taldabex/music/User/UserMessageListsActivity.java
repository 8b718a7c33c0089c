/*
 * Shows the message screen as two tabs, an inbox page and an outbox page. Their views are built
 * and handed to a ViewPagerIndicatorView keyed by tab title.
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

public class UserMessageListsActivity extends BasicActivity{
    private ViewPagerIndicatorView viewPagerIndicator;

    /**
     * 初始化标签元素
     */
    public void initTabs(){
        viewPagerIndicator = (ViewPagerIndicatorView) findViewById(R.id.message_tabs);
        // TreeMap orders the tabs by title. The leading space in the inbox title sorts it before
        // the outbox title, because a space comes before any CJK character.
        Map<String,View> viewMap = new TreeMap<>();
        InboxPage inboxPage = new InboxPage();
        OutboxPage outboxPage = new OutboxPage();

        viewMap.put(" 收件箱", inboxPage.createView(getLayoutInflater(),this,null));
        viewMap.put("发件箱", outboxPage.createView(getLayoutInflater(),this,null));
        viewPagerIndicator.setupLayout(viewMap);
    }
    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(this);
        top.setTitle("站内信");
        top.showBackButton();
        return top;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.user_messagelists;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, since initTabs looks up message_tabs in the screen's
        // layout.
        initTabs();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }
}
