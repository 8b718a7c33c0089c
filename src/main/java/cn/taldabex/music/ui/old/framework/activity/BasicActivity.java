/*
 * Base activity whose onCreate runs a fixed sequence of steps: it sets the subclass layout, stores
 * this in thisActivity, reads the optional public widgets, top widget and account flag, and only
 * then calls onLoader. Subclasses' onLoader can therefore rely on all these fields already being
 * set. onDestroy unregisters the top widget's music receiver and ignores any exception from that
 * call.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

public abstract class BasicActivity extends AppCompatActivity {
    public FragmentActivity thisActivity;
    public PublicWidgets publicWidgets;
    public AppProgressDialog waitdialog;
    public TopWidget topWidget;
    public boolean isUseAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setActivity();
        publicWidgets = getPublicWidgets();
        topWidget = getTopWidget();
        // Cached here and read by the background tasks of FormActivity and InfoActivity to decide
        // whether account fields are sent.
        isUseAccount = isUseAccount();
        onLoader();
    }

    //抽象函数 ，返回是否启用账号
    public abstract boolean isUseAccount();

    //抽象函数 ，返回布局内容
    public abstract int getLayout();

    //抽象函数 返回加载动画
    public abstract void onLoader();

    //抽象函数，上拉刷新
    public abstract void onRefresh();

    //抽象函数，上拉加载
    public abstract void onLoadMore();

    //抽象函数 获取表头
    public abstract TopWidget getTopWidget();

    //抽象函数，获取页面公共组件
    public PublicWidgets getPublicWidgets() {
        // Defaults to null; subclasses override to supply their widgets.
        return null;
    }


    public void setActivity() {
        thisActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topWidget != null) {
            if (topWidget.musicInfoReceiver != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; the catch makes this call harmless.
                    unregisterReceiver(topWidget.musicInfoReceiver);
                } catch (Exception e) {
                }
            }
        }

    }

}
