/*
 * A minimal ViewBinding over a LinearLayout; getRoot only returns the mutable public rootView
 * field.
 */
package cn.taldabex.music.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class GvItemBinding implements ViewBinding {
    public LinearLayout rootView;

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
