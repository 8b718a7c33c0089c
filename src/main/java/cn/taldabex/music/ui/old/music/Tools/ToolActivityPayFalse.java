/*
 * Shows a static "payment failed" page with its title bar and layout. No data is loaded, and every
 * lifecycle and paging callback is left empty.
 */
package cn.taldabex.music.ui.old.music.Tools;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

public class ToolActivityPayFalse extends BasicActivity {

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("支付失败");
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_payfalse;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    /**
     * Nothing to set up, because the layout shows only fixed content.
     */
    @Override
    public void onLoader() {

    }
}
