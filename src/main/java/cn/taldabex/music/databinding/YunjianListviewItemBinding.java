/*
 * Exposes a RelativeLayout stored in the public rootView field as this binding's root view;
 * nothing here assigns it.
 */
package cn.taldabex.music.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class YunjianListviewItemBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
