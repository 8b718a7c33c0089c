/*
 * Exposes a RelativeLayout through getRoot from the public mutable rootView field, null until
 * assigned.
 */
package cn.taldabex.music.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RefreshHeaderBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
