/*
 * Uses a ListView directly as the binding root; getRoot returns that field as a ListView.
 */
package cn.taldabex.music.databinding;

import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

public final class LeftMenuViewBinding implements ViewBinding {
    public ListView rootView;

    @Override
    public ListView getRoot() {
        return rootView;
    }
}
