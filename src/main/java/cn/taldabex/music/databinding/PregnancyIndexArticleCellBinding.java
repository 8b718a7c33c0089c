/*
 * Exposes a LinearLayout through getRoot, reading the public mutable rootView field, which is null
 * until assigned.
 */
package cn.taldabex.music.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PregnancyIndexArticleCellBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
