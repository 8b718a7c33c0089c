/*
 * Shows a friends-activity page by placing UserDynamicFragment in R.id.container, with swipe-back
 * support. onLoader adds the fragment, then creates mHelper and sets up edge tracking on its
 * layout. onPostCreate, getGestureBackLayout, setGestureBackEnable and scrollToFinishActivity all
 * go through mHelper, so they depend on onLoader having created it. findViewById falls back to the
 * helper for views the activity itself cannot find.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.Bundle;
import android.view.View;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;

public class UserDynamicActivity extends BasicFragmentAcitivity implements GestureBackListener {

    @Override
    public int getLayout() {
        return R.layout.user_dynamic;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget widget = new TopWidget(this);
        widget.setTitle("好友动态");
        widget.hidePostInvidition();
        return widget;
    }

    /**
     * 常驻 {@link #mHelper } ，用于辅助Activity恢复swipe
     */
    public GestureBackActivityHelper mHelper;

    /**
     * 手势返回所用的布局，由 {@link #mHelper } 提供
     */
    public GestureBackLayout mGestureBackLayout;
    
    @Override
    public void onLoader() {

        // replace with the tag "dynamic" swaps out whatever the container holds, so a repeated
        // onLoader does not stack fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new UserDynamicFragment(), "dynamic")
                .commit();

        // 初始化Swipe
        mHelper = new GestureBackActivityHelper(this);
        // onPostCreate later calls mHelper.onPostCreate without a null check, so the helper has to
        // exist by then.
        mHelper.onActivityCreate();

        mGestureBackLayout = getGestureBackLayout();
        // 设置滑动方向
        mGestureBackLayout.setEdgeTrackingEnabled(1);

    }

    /**
     * @see android.app.Activity#onPostCreate(Bundle)
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    /**
     * 找不到的View再从 {@link GestureBackActivityHelper} 中查找
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // mHelper is checked because findViewById can be called before onLoader has created the
        // helper.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    /**
     * @return 用来监测手势操作的 {@link GestureBackLayout}
     */
    @Override
    public GestureBackLayout getGestureBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /**
     * @param enable
     * @see GestureBackLayout#setEnableGesture(boolean)
     */
    @Override
    public void setGestureBackEnable(boolean enable) {
        getGestureBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动删除返回Activity
     */
    @Override
    public void scrollToFinishActivity() {
        // The activity is made translucent through GestureUtils before the layout scrolls away, in
        // that order.
        GestureUtils.convertActivityToTranslucent(this);
        getGestureBackLayout().scrollToFinishActivity();
    }
    @Override
    public void onRefresh() {
        
    }
    @Override
    public void onLoadMore() {
        
    }

}
