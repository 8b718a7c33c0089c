/*
 * A BasicActivity screen that shows the more_part_market layout. In onLoader it wires the back
 * button, which finishes the screen with a slide animation. It returns null for its widgets, does
 * not use an account, and does nothing on refresh or load more.
 */
package cn.taldabex.music.More;

import android.view.View;
import android.widget.LinearLayout;

import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

import cn.taldabex.music.R;

public class OpenLocalPhoto extends BasicActivity {

    private LinearLayout back;

    /**
     * 返回按钮处理
     */
    private void initBackButton() {
        back = (LinearLayout) thisActivity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.finish();
                // Called right after finish so this screen's exit uses the left-in, right-out
                // slide instead of the default transition.
                thisActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoader() {
        initBackButton();
    }

    public int getLayout() {
        return R.layout.more_part_market;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

}
