/*
 * Gives typed access to a RelativeLayout root and eight views inside it: four ImageViews, a
 * SmartRefreshLayout, a nested RelativeLayout and a RecyclerView. The static bind method looks
 * each child up by resource ID in a fixed order. It builds the binding only when every lookup
 * succeeds, and otherwise throws, naming the first ID it could not find. The constructor just
 * stores its arguments, and getRoot hands back the root it was given.
 */
package cn.taldabex.music.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.taldabex.music.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentBbsNewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView btSwitchFragment;

  @NonNull
  public final ImageView buttonPublish;

  @NonNull
  public final ImageView buttonQuestion;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final RelativeLayout relativelayoutBt;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ImageView selectTotopButton;

  @NonNull
  public final ImageView switchButton;

  /**
   * Stores each reference as passed, with no null checks of its own; bind only reaches this call
   * after all eight lookups have returned non-null views.
   */
  public FragmentBbsNewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btSwitchFragment, @NonNull ImageView buttonPublish,
      @NonNull ImageView buttonQuestion, @NonNull SmartRefreshLayout refresh,
      @NonNull RelativeLayout relativelayoutBt, @NonNull RecyclerView rvList,
      @NonNull ImageView selectTotopButton, @NonNull ImageView switchButton) {
    this.rootView = rootView;
    this.btSwitchFragment = btSwitchFragment;
    this.buttonPublish = buttonPublish;
    this.buttonQuestion = buttonQuestion;
    this.refresh = refresh;
    this.relativelayoutBt = relativelayoutBt;
    this.rvList = rvList;
    this.selectTotopButton = selectTotopButton;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The cast to RelativeLayout happens only after every child is found, so a root of another type
   * gets past the lookups and then fails with ClassCastException.
   */
  @NonNull
  public static FragmentBbsNewBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so when a lookup fails it still holds the ID that was
    // being searched for.
    int id;
    // A failed lookup breaks out of this labeled block, skips the return and falls through to the
    // throw. For example, if refresh is absent, the first three lookups succeed, and id equals
    // R.id.refresh when the break fires.
    missingId: {
      id = R.id.bt_switch_fragment;
      ImageView btSwitchFragment = ViewBindings.findChildViewById(rootView, id);
      if (btSwitchFragment == null) {
        break missingId;
      }

      id = R.id.button_publish;
      ImageView buttonPublish = ViewBindings.findChildViewById(rootView, id);
      if (buttonPublish == null) {
        break missingId;
      }

      id = R.id.button_question;
      ImageView buttonQuestion = ViewBindings.findChildViewById(rootView, id);
      if (buttonQuestion == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.relativelayout_bt;
      RelativeLayout relativelayoutBt = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutBt == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.select_totop_button;
      ImageView selectTotopButton = ViewBindings.findChildViewById(rootView, id);
      if (selectTotopButton == null) {
        break missingId;
      }

      id = R.id.switchButton;
      ImageView switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; swapping two ImageViews would still
      // compile but bind the wrong views.
      return new FragmentBbsNewBinding((RelativeLayout) rootView, btSwitchFragment, buttonPublish,
          buttonQuestion, refresh, relativelayoutBt, rvList, selectTotopButton, switchButton);
    }
    // getResourceName turns the numeric ID into its resource name for the message, and throws
    // Resources.NotFoundException if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
