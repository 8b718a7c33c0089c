/*
 * Gives typed access to a LinearLayout root, the SmartRefreshLayout inside it and a RecyclerView
 * named rlList. The static bind method finds refresh first, then rlList, and builds the binding
 * only if both exist. Otherwise it throws, naming the first ID that is missing.
 */
package cn.taldabex.music.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.taldabex.music.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentHomeTaijiaoListviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final RecyclerView rlList;

  public FragmentHomeTaijiaoListviewBinding(@NonNull LinearLayout rootView,
      @NonNull SmartRefreshLayout refresh, @NonNull RecyclerView rlList) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.rlList = rlList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The cast to LinearLayout runs only after both lookups succeed, so a root of the wrong type
   * fails with ClassCastException at that point.
   */
  @NonNull
  public static FragmentHomeTaijiaoListviewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still naming the missing view. If both views
    // are absent, the error names refresh, because it is checked first.
    missingId: {
      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.rl_list;
      RecyclerView rlList = ViewBindings.findChildViewById(rootView, id);
      if (rlList == null) {
        break missingId;
      }

      return new FragmentHomeTaijiaoListviewBinding((LinearLayout) rootView, refresh, rlList);
    }
    // getResourceName converts the numeric ID into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
