/*
 * Gives typed, final references to the views of an activity layout whose root is a RelativeLayout.
 * Only bind creates it, from a view the caller has already inflated. bind looks up 26 required
 * descendants by id in a fixed order. It then either passes them all to the constructor or throws
 * a NullPointerException naming the first id it could not find. getRoot returns the root that bind
 * received, so the binding and the inflated hierarchy share the same view objects.
 */
package cn.taldabex.music.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.CustomHeaderListView;

/**
 * Every field is final and set once in the constructor, so a binding keeps pointing at the views
 * it was built with even if the hierarchy later changes.
 */
public final class PregnancyIndexActivityBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final EditText bbBithdy;

  @NonNull
  public final RelativeLayout bigImageLayout;

  @NonNull
  public final Button btnBc;

  @NonNull
  public final Button btnCj;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final Button buttonTypeOk;

  @NonNull
  public final RelativeLayout cityLayout;

  /**
   * Filled from androidx.transition.R.id.content rather than the app's own R, so this lookup
   * depends on that library's id value.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView iViewBig;

  /**
   * Declared as the app's CustomHeaderListView, so the layout must use that class for this id or
   * the cast in bind fails.
   */
  @NonNull
  public final CustomHeaderListView lView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearText;

  @NonNull
  public final LinearLayout llProvince;

  @NonNull
  public final EditText regCity;

  @NonNull
  public final EditText regProvince;

  @NonNull
  public final RecyclerView rlList;

  @NonNull
  public final LinearLayout selectTypeLayout;

  @NonNull
  public final TextView tView;

  @NonNull
  public final TextView tViewBackToday;

  @NonNull
  public final TextView tViewTime;

  @NonNull
  public final TextView unknowYuchanqi;

  /**
   * The three WheelView fields are looked up last, in the order wheelView, wheelView2, wheelView3.
   */
  @NonNull
  public final WheelView wheelView;

  @NonNull
  public final WheelView wheelView2;

  @NonNull
  public final WheelView wheelView3;

  /**
   * Stores the references without checking them; the NonNull annotations state the precondition
   * that bind enforces before it calls this constructor.
   */
  public PregnancyIndexActivityBinding(@NonNull RelativeLayout rootView, @NonNull EditText bbBithdy,
      @NonNull RelativeLayout bigImageLayout, @NonNull Button btnBc, @NonNull Button btnCj,
      @NonNull Button btnLeft, @NonNull Button btnRight, @NonNull Button buttonOk,
      @NonNull Button buttonTypeOk, @NonNull RelativeLayout cityLayout,
      @NonNull RelativeLayout content, @NonNull ImageView iViewBig,
      @NonNull CustomHeaderListView lView, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearText, @NonNull LinearLayout llProvince, @NonNull EditText regCity,
      @NonNull EditText regProvince, @NonNull RecyclerView rlList,
      @NonNull LinearLayout selectTypeLayout, @NonNull TextView tView,
      @NonNull TextView tViewBackToday, @NonNull TextView tViewTime,
      @NonNull TextView unknowYuchanqi, @NonNull WheelView wheelView, @NonNull WheelView wheelView2,
      @NonNull WheelView wheelView3) {
    this.rootView = rootView;
    this.bbBithdy = bbBithdy;
    this.bigImageLayout = bigImageLayout;
    this.btnBc = btnBc;
    this.btnCj = btnCj;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.buttonOk = buttonOk;
    this.buttonTypeOk = buttonTypeOk;
    this.cityLayout = cityLayout;
    this.content = content;
    this.iViewBig = iViewBig;
    this.lView = lView;
    this.linearLayout1 = linearLayout1;
    this.linearText = linearText;
    this.llProvince = llProvince;
    this.regCity = regCity;
    this.regProvince = regProvince;
    this.rlList = rlList;
    this.selectTypeLayout = selectTypeLayout;
    this.tView = tView;
    this.tViewBackToday = tViewBackToday;
    this.tViewTime = tViewTime;
    this.unknowYuchanqi = unknowYuchanqi;
    this.wheelView = wheelView;
    this.wheelView2 = wheelView2;
    this.wheelView3 = wheelView3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the inflated layout root itself, because the final cast expects a
   * RelativeLayout and every lookup searches beneath it.
   */
  @NonNull
  public static PregnancyIndexActivityBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it still names the view that failed.
    int id;
    // A labeled block instead of nested ifs: any null result breaks out past the return and falls
    // through to the throw.
    missingId: {
      // findChildViewById returns null when no view under rootView has the id. Its generic result
      // is cast to the declared type, so a view of another class with this id raises
      // ClassCastException instead.
      id = R.id.bbBithdy;
      EditText bbBithdy = ViewBindings.findChildViewById(rootView, id);
      if (bbBithdy == null) {
        break missingId;
      }

      id = R.id.bigImageLayout;
      RelativeLayout bigImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (bigImageLayout == null) {
        break missingId;
      }

      // Ids with underscores, such as btn_bc, are read into camel-case locals and fields like
      // btnBc.
      id = R.id.btn_bc;
      Button btnBc = ViewBindings.findChildViewById(rootView, id);
      if (btnBc == null) {
        break missingId;
      }

      id = R.id.btn_cj;
      Button btnCj = ViewBindings.findChildViewById(rootView, id);
      if (btnCj == null) {
        break missingId;
      }

      id = R.id.btn_left;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.buttonTypeOk;
      Button buttonTypeOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonTypeOk == null) {
        break missingId;
      }

      id = R.id.city_layout;
      RelativeLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = androidx.transition.R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.iViewBig;
      ImageView iViewBig = ViewBindings.findChildViewById(rootView, id);
      if (iViewBig == null) {
        break missingId;
      }

      id = R.id.lView;
      CustomHeaderListView lView = ViewBindings.findChildViewById(rootView, id);
      if (lView == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearText;
      LinearLayout linearText = ViewBindings.findChildViewById(rootView, id);
      if (linearText == null) {
        break missingId;
      }

      id = R.id.ll_province;
      LinearLayout llProvince = ViewBindings.findChildViewById(rootView, id);
      if (llProvince == null) {
        break missingId;
      }

      id = R.id.reg_city;
      EditText regCity = ViewBindings.findChildViewById(rootView, id);
      if (regCity == null) {
        break missingId;
      }

      id = R.id.reg_province;
      EditText regProvince = ViewBindings.findChildViewById(rootView, id);
      if (regProvince == null) {
        break missingId;
      }

      id = R.id.rl_list;
      RecyclerView rlList = ViewBindings.findChildViewById(rootView, id);
      if (rlList == null) {
        break missingId;
      }

      id = R.id.selectTypeLayout;
      LinearLayout selectTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTypeLayout == null) {
        break missingId;
      }

      id = R.id.tView;
      TextView tView = ViewBindings.findChildViewById(rootView, id);
      if (tView == null) {
        break missingId;
      }

      id = R.id.tViewBackToday;
      TextView tViewBackToday = ViewBindings.findChildViewById(rootView, id);
      if (tViewBackToday == null) {
        break missingId;
      }

      id = R.id.tViewTime;
      TextView tViewTime = ViewBindings.findChildViewById(rootView, id);
      if (tViewTime == null) {
        break missingId;
      }

      id = R.id.unknowYuchanqi;
      TextView unknowYuchanqi = ViewBindings.findChildViewById(rootView, id);
      if (unknowYuchanqi == null) {
        break missingId;
      }

      id = R.id.wheelView;
      WheelView wheelView = ViewBindings.findChildViewById(rootView, id);
      if (wheelView == null) {
        break missingId;
      }

      id = R.id.wheelView2;
      WheelView wheelView2 = ViewBindings.findChildViewById(rootView, id);
      if (wheelView2 == null) {
        break missingId;
      }

      id = R.id.wheelView3;
      WheelView wheelView3 = ViewBindings.findChildViewById(rootView, id);
      if (wheelView3 == null) {
        break missingId;
      }

      // Reached only after all 26 lookups return non-null; a rootView that is not a RelativeLayout
      // fails here with ClassCastException.
      return new PregnancyIndexActivityBinding((RelativeLayout) rootView, bbBithdy, bigImageLayout,
          btnBc, btnCj, btnLeft, btnRight, buttonOk, buttonTypeOk, cityLayout, content, iViewBig,
          lView, linearLayout1, linearText, llProvince, regCity, regProvince, rlList,
          selectTypeLayout, tView, tViewBackToday, tViewTime, unknowYuchanqi, wheelView, wheelView2,
          wheelView3);
    }
    // Example: if R.id.btn_left is absent, the six earlier lookups succeed, id still holds
    // R.id.btn_left, and getResourceName turns it into its package:type/entry name for the
    // message. getResourceName itself throws Resources.NotFoundException for an id the resources
    // don't know.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so a caller that wants to handle a missing
    // view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
