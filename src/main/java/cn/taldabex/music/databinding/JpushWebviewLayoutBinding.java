package cn.taldabex.music.databinding;

import androidx.viewbinding.ViewBinding;

import cn.jpush.android.ui.FullScreenView;

public final class JpushWebviewLayoutBinding implements ViewBinding {
    public FullScreenView rootView;

    @Override
    public FullScreenView getRoot() {
        // Returns the public FullScreenView root as is; null until something assigns it.
        return rootView;
    }
}
