/*
 * getRoot returns the public rootView field, a plain View, null until something assigns it.
 */
package cn.taldabex.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SrlClassicsHeaderBinding implements ViewBinding {
  public View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
