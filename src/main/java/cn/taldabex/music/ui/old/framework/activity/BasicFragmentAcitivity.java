/*
 * Base activity that sets up subclass screens much as BasicActivity does, without public widgets
 * or the account flag. onCreate sets the layout, stores this in thisActivity, reads the top widget
 * and then calls onLoader. onDestroy unregisters the top widget's music receiver and prints any
 * exception from that call.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public abstract class BasicFragmentAcitivity extends AppCompatActivity {
    public FragmentActivity thisActivity;
    public TopWidget topWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only on API 26 and only for a translucent or floating activity is Utils.fixOrientation
        // called, and it runs before super.onCreate.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Utils.isTranslucentOrFloating(this)){
            Utils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setActivity();
        topWidget=getTopWidget();
        onLoader();
    }

    //抽象函数 ，返回布局内容
    public abstract int getLayout();


    //抽象函数 加载
    public abstract void onLoader();

    //抽象函数，上拉刷新
    public abstract void onRefresh();

    //抽象函数，上拉加载
    public abstract void onLoadMore();

    //抽象函数 获取表头
    public abstract TopWidget getTopWidget();


    public void setActivity(){
        thisActivity=this;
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
        if(topWidget!=null){
            if(topWidget.musicInfoReceiver!=null) {
                try {
                    // A receiver that was never registered makes this throw, which the catch
                    // prints and otherwise ignores.
                    unregisterReceiver(topWidget.musicInfoReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
