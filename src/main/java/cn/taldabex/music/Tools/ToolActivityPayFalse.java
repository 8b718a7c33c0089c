/*
 * Payment-failed screen: a static page with a top bar titled "Payment failed" and a back button,
 * drawn from the layout that getLayout returns. onLoader is empty, so nothing on the page is wired
 * to code and no data is loaded.
 */
package cn.taldabex.music.Tools;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

public class ToolActivityPayFalse extends BasicActivity {
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("支付失败");

        return topWidget;
    }

    @Override
    public void onLoader() {

    }

    @Override
    public int getLayout() {
        return R.layout.tool_activity_pay_false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
