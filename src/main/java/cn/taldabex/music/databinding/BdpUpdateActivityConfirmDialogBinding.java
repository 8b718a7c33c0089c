/*
 * Exposes a LinearLayout root via the public rootView field; getRoot returns whatever it holds,
 * null if unset.
 */
package cn.taldabex.music.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class BdpUpdateActivityConfirmDialogBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
