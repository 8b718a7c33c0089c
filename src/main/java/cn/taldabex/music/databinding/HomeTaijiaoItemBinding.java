/*
 * Provides ViewBinding access to a RelativeLayout held in a public field, which stays null until
 * something assigns it.
 */
package cn.taldabex.music.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class HomeTaijiaoItemBinding implements ViewBinding {
    public RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
