/*
 * Holds a RelativeLayout root in the public rootView field; getRoot returns it, null until
 * assigned.
 */
package cn.taldabex.music.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogChangepwdBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
