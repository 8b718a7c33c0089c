/*
 * Holds a FrameLayout root in the public rootView field; getRoot returns it, null until assigned.
 */
package cn.taldabex.music.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FeItemBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
