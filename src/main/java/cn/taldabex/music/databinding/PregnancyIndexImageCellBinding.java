/*
 * Builds typed references to the views of the pregnancy_index_image_cell layout, whose root is a
 * LinearLayout. The inflate overloads inflate that layout and hand its root to bind. bind looks up
 * eight required descendants in a fixed order. It then either constructs the binding or throws a
 * NullPointerException naming the first id it did not find.
 */
package cn.taldabex.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;

/**
 * All fields are final, set once by the constructor from the views bind located.
 */
public final class PregnancyIndexImageCellBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MyCircleImageView iViewBaby;

  @NonNull
  public final RelativeLayout relativelayoutBaby;

  @NonNull
  public final TextView tViewHeight;

  @NonNull
  public final TextView tViewHeightDescribe;

  @NonNull
  public final TextView tViewWeight;

  @NonNull
  public final TextView tViewWeightDescribe;

  @NonNull
  public final TextView tViewYuchanqi;

  @NonNull
  public final TextView tViewYuchanqiDescribe;

  public PregnancyIndexImageCellBinding(@NonNull LinearLayout rootView,
      @NonNull MyCircleImageView iViewBaby, @NonNull RelativeLayout relativelayoutBaby,
      @NonNull TextView tViewHeight, @NonNull TextView tViewHeightDescribe,
      @NonNull TextView tViewWeight, @NonNull TextView tViewWeightDescribe,
      @NonNull TextView tViewYuchanqi, @NonNull TextView tViewYuchanqiDescribe) {
    this.rootView = rootView;
    this.iViewBaby = iViewBaby;
    this.relativelayoutBaby = relativelayoutBaby;
    this.tViewHeight = tViewHeight;
    this.tViewHeightDescribe = tViewHeightDescribe;
    this.tViewWeight = tViewWeight;
    this.tViewWeightDescribe = tViewWeightDescribe;
    this.tViewYuchanqi = tViewYuchanqi;
    this.tViewYuchanqiDescribe = tViewYuchanqiDescribe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false: the returned root is detached, and the caller must
   * add it to a hierarchy.
   */
  @NonNull
  public static PregnancyIndexImageCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PregnancyIndexImageCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this call returns the layout's own root rather than the
    // parent, while a given parent still supplies layout params. Adding is a separate step, so
    // bind always receives that root.
    View root = inflater.inflate(R.layout.pregnancy_index_image_cell, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PregnancyIndexImageCellBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block to the throw below, with id still holding the value
    // of the lookup that failed.
    missingId: {
      id = R.id.iViewBaby;
      // A view with this id but of another class raises ClassCastException from the generic cast
      // rather than being reported as missing.
      MyCircleImageView iViewBaby = ViewBindings.findChildViewById(rootView, id);
      if (iViewBaby == null) {
        break missingId;
      }

      id = R.id.relativelayoutBaby;
      RelativeLayout relativelayoutBaby = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutBaby == null) {
        break missingId;
      }

      id = R.id.tView_Height;
      TextView tViewHeight = ViewBindings.findChildViewById(rootView, id);
      if (tViewHeight == null) {
        break missingId;
      }

      id = R.id.tView_HeightDescribe;
      TextView tViewHeightDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tViewHeightDescribe == null) {
        break missingId;
      }

      id = R.id.tView_Weight;
      TextView tViewWeight = ViewBindings.findChildViewById(rootView, id);
      if (tViewWeight == null) {
        break missingId;
      }

      id = R.id.tView_WeightDescribe;
      TextView tViewWeightDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tViewWeightDescribe == null) {
        break missingId;
      }

      id = R.id.tView_Yuchanqi;
      TextView tViewYuchanqi = ViewBindings.findChildViewById(rootView, id);
      if (tViewYuchanqi == null) {
        break missingId;
      }

      id = R.id.tView_YuchanqiDescribe;
      TextView tViewYuchanqiDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tViewYuchanqiDescribe == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast requires rootView to be the layout
      // root, a LinearLayout.
      return new PregnancyIndexImageCellBinding((LinearLayout) rootView, iViewBaby,
          relativelayoutBaby, tViewHeight, tViewHeightDescribe, tViewWeight, tViewWeightDescribe,
          tViewYuchanqi, tViewYuchanqiDescribe);
    }
    // Example: if tView_Weight is absent, id still equals R.id.tView_Weight here and its resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
