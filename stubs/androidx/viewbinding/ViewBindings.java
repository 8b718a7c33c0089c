// Stand-in (stubs/) for androidx.viewbinding.ViewBindings of the view binding runtime, which the
// registry here does not serve. The binding classes in cn.taldabex.music.databinding call it.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Looks for the view with the given id among the descendants of rootView (rootView itself is
     * not a candidate). Returns null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
