/*
 * Exposes a LinearLayout stored in the public rootView field as this binding's root; nothing here
 * assigns it.
 */
package cn.taldabex.music.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class XlistviewFooterBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
