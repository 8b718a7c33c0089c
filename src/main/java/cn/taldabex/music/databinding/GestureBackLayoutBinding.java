/*
 * Exposes a GestureBackLayout root through the public rootView field; getRoot returns whatever it
 * holds, null until a caller sets it.
 */
package cn.taldabex.music.databinding;

import androidx.viewbinding.ViewBinding;

import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;

public final class GestureBackLayoutBinding implements ViewBinding {
  public GestureBackLayout rootView;

  @Override
  public GestureBackLayout getRoot() {
    return rootView;
  }
}
