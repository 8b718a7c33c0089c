/*
 * getRoot reads the public LinearLayout field rootView, which stays null until something assigns
 * it.
 */
package cn.taldabex.music.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SettingAboutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
