/*
 * Binds the item_home_footer layout. The inflate overloads build the view tree without attaching
 * it, optionally add it to a parent themselves, and then pass it to bind. bind looks up eight
 * ImageView children by id and hands them, with the root, to the constructor. Every field is final
 * and set exactly once, so a binding always describes one inflated tree. If any child is absent,
 * bind stops at the first one and throws a NullPointerException naming it, rather than returning a
 * partly filled binding.
 */
package cn.taldabex.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.taldabex.music.R;

public final class ItemHomeFooterBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView liuchanzaochanId;

    @NonNull
    public final ImageView moreknowId;

    @NonNull
    public final ImageView taierfayuId;

    @NonNull
    public final ImageView taijiaoId;

    @NonNull
    public final ImageView yangyubaikeId;

    @NonNull
    public final ImageView yunqijianchaId;

    @NonNull
    public final ImageView yunqijibingId;

    @NonNull
    public final ImageView zaoyunfanyingId;

    /**
     * Stores the references without checking them; it is bind that ensures each view was actually
     * found under rootView.
     */
    public ItemHomeFooterBinding(@NonNull LinearLayout rootView, @NonNull ImageView liuchanzaochanId,
                                  @NonNull ImageView moreknowId, @NonNull ImageView taierfayuId,
                                  @NonNull ImageView taijiaoId, @NonNull ImageView yangyubaikeId,
                                  @NonNull ImageView yunqijianchaId, @NonNull ImageView yunqijibingId,
                                  @NonNull ImageView zaoyunfanyingId) {
        this.rootView = rootView;
        this.liuchanzaochanId = liuchanzaochanId;
        this.moreknowId = moreknowId;
        this.taierfayuId = taierfayuId;
        this.taijiaoId = taijiaoId;
        this.yangyubaikeId = yangyubaikeId;
        this.yunqijianchaId = yunqijianchaId;
        this.yunqijibingId = yunqijibingId;
        this.zaoyunfanyingId = zaoyunfanyingId;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attachment, so LayoutInflater ignores the layout_ attributes
     * on the XML root.
     */
    @NonNull
    public static ItemHomeFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeFooterBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps parent only as the source of layout parameters; attaching separately
        // means the returned root is always the inflated view, never parent.
        View root = inflater.inflate(R.layout.item_home_footer, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null; a null parent makes this call
            // throw a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose subtree contains all eight ids, but the root itself must be a
     * LinearLayout or the final cast fails with ClassCastException.
     */
    @NonNull
    public static ItemHomeFooterBinding bind(@NonNull View rootView) {
        // Children are looked up in order; the first missing one is reported by its resource name
        int id;
        // Breaking out of this labelled block skips the return and leaves id holding the lookup
        // that failed, which the code after the block then reports.
        missingId: {
            id = R.id.liuchanzaochanId;
            // ViewBindings.findChildViewById searches the views below rootView, not rootView
            // itself, and returns null when no view has the id.
            ImageView liuchanzaochanId = ViewBindings.findChildViewById(rootView, id);
            if (liuchanzaochanId == null) {
                break missingId;
            }

            id = R.id.moreknowId;
            ImageView moreknowId = ViewBindings.findChildViewById(rootView, id);
            if (moreknowId == null) {
                break missingId;
            }

            id = R.id.taierfayuId;
            ImageView taierfayuId = ViewBindings.findChildViewById(rootView, id);
            if (taierfayuId == null) {
                break missingId;
            }

            id = R.id.taijiaoId;
            ImageView taijiaoId = ViewBindings.findChildViewById(rootView, id);
            if (taijiaoId == null) {
                break missingId;
            }

            id = R.id.yangyubaikeId;
            ImageView yangyubaikeId = ViewBindings.findChildViewById(rootView, id);
            if (yangyubaikeId == null) {
                break missingId;
            }

            id = R.id.yunqijianchaId;
            ImageView yunqijianchaId = ViewBindings.findChildViewById(rootView, id);
            if (yunqijianchaId == null) {
                break missingId;
            }

            id = R.id.yunqijibingId;
            ImageView yunqijibingId = ViewBindings.findChildViewById(rootView, id);
            if (yunqijibingId == null) {
                break missingId;
            }

            id = R.id.zaoyunfanyingId;
            ImageView zaoyunfanyingId = ViewBindings.findChildViewById(rootView, id);
            if (zaoyunfanyingId == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned non-null views.
            return new ItemHomeFooterBinding((LinearLayout) rootView, liuchanzaochanId, moreknowId,
                    taierfayuId, taijiaoId, yangyubaikeId, yunqijianchaId, yunqijibingId, zaoyunfanyingId);
        }
        // getResourceName gives the full package:type/name form; for example, if moreknowId is
        // missing, the message ends with id/moreknowId.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
