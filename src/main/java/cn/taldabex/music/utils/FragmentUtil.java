/*
 * Switches the visible fragment in one container by adding, showing and hiding within a single
 * transaction, so fragments already added keep their state instead of being replaced.
 */
package cn.taldabex.music.utils;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class FragmentUtil {

    /**
     * 切换fragment
     * @param id         根布局id
     * @param fm
     * @param toFragment 目标fragment
     * @param lastFragment 上一个fragment
     */
    @SuppressLint("CommitTransaction")
    public static void changeFragment(int id,
                                      FragmentManager fm,
                                      Fragment toFragment,
                                      Fragment lastFragment) {
        //如果打开的是同一个界面不处理
        if (toFragment.equals(lastFragment)) return;

        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();

        // 如果当前fragment没有被添加则先添加
        if (!toFragment.isAdded()) {
            // toFragment must be non-null because equals is called on it; the first switch adds it
            // with its full class name as tag, and later switches only show it.
            transaction.add(id, toFragment, toFragment.getClass().getName());
        }

        // 如果是隐藏状态显示fragment
        if (toFragment.isHidden()){
            transaction.show(toFragment);
        }

        //如果之前有fragment并且有fragment显示则隐藏
        if(lastFragment != null && lastFragment.isVisible()){
            // Hiding happens only when the last fragment is visible; with a null lastFragment, as
            // on a first switch, only the add or show is committed.
            transaction.hide(lastFragment);
        }

        //  提交事务
        transaction.commit();
    }
}
