// Stand-in (stubs/) for androidx.viewbinding.ViewBinding of the view binding runtime, which the
// registry here does not serve. The binding classes in cn.taldabex.music.databinding implement it.
package androidx.viewbinding;

import android.view.View;

/**
 * A binding class: it holds the views of one layout and hands out the root view.
 */
public interface ViewBinding {

    View getRoot();
}
