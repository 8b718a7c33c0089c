/*
 * Binds the layout_home_head layout. inflate builds the tree without attaching it, optionally adds
 * it to a parent, and passes it to bind. bind resolves eighteen child views of mixed types in a
 * fixed order, then builds a binding whose fields are final references into that one tree. Lookup
 * stops at the first missing id and throws a NullPointerException naming it, so a layout change
 * that removes any of these views fails at bind time instead of leaving a null field.
 */
package cn.taldabex.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.taldabex.music.ui.old.music.More.MarqueeTextView;
import cn.taldabex.music.R;

public final class LayoutHomeHeadBinding implements ViewBinding {
    @NonNull
    public final LinearLayout MusicTaijiaoId;

    @NonNull
    public final LinearLayout ParentsTaijiaoId;

    @NonNull
    public final RelativeLayout PlayMusicId;

    @NonNull
    public final LinearLayout albumLayout;

    @NonNull
    public final LinearLayout allMusicId;

    /**
     * Root of the inflated tree, returned by getRoot; bind requires it to be a LinearLayout.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView homeAdImg;

    @NonNull
    public final TextView homeQinziTextId;

    @NonNull
    public final ListView homeReyiListViewId;

    @NonNull
    public final TextView homeShougongtxtId;

    @NonNull
    public final ListView homeTaijiaoListViewId;

    /**
     * Typed as the app's own MarqueeTextView, so the XML must declare that class for this id, not
     * a plain TextView.
     */
    @NonNull
    public final MarqueeTextView homeTjName;

    @NonNull
    public final TextView homeTjTime;

    @NonNull
    public final TextView homeTuijiangequId;

    @NonNull
    public final ImageView homeTuijianzuoceId;

    @NonNull
    public final ImageView homeYinyuebofangId;

    @NonNull
    public final ImageView moreTaijiaoId;

    @NonNull
    public final ImageView moreToday;

    /**
     * An androidx RecyclerView, unlike the two ListView fields, so it needs a RecyclerView.Adapter
     * rather than a ListAdapter.
     */
    @NonNull
    public final RecyclerView rlAlbum;

    /**
     * Only assigns the fields; nothing here checks that the views share rootView as their
     * ancestor, and bind is the path that ensures it.
     */
    public LayoutHomeHeadBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout MusicTaijiaoId,
                                  @NonNull LinearLayout ParentsTaijiaoId, @NonNull RelativeLayout PlayMusicId,
                                  @NonNull LinearLayout albumLayout, @NonNull LinearLayout allMusicId,
                                  @NonNull ImageView homeAdImg, @NonNull TextView homeQinziTextId,
                                  @NonNull ListView homeReyiListViewId, @NonNull TextView homeShougongtxtId,
                                  @NonNull ListView homeTaijiaoListViewId, @NonNull MarqueeTextView homeTjName,
                                  @NonNull TextView homeTjTime, @NonNull TextView homeTuijiangequId,
                                  @NonNull ImageView homeTuijianzuoceId, @NonNull ImageView homeYinyuebofangId,
                                  @NonNull ImageView moreTaijiaoId, @NonNull ImageView moreToday,
                                  @NonNull RecyclerView rlAlbum) {
        this.rootView = rootView;
        this.MusicTaijiaoId = MusicTaijiaoId;
        this.ParentsTaijiaoId = ParentsTaijiaoId;
        this.PlayMusicId = PlayMusicId;
        this.albumLayout = albumLayout;
        this.allMusicId = allMusicId;
        this.homeAdImg = homeAdImg;
        this.homeQinziTextId = homeQinziTextId;
        this.homeReyiListViewId = homeReyiListViewId;
        this.homeShougongtxtId = homeShougongtxtId;
        this.homeTaijiaoListViewId = homeTaijiaoListViewId;
        this.homeTjName = homeTjName;
        this.homeTjTime = homeTjTime;
        this.homeTuijiangequId = homeTuijiangequId;
        this.homeTuijianzuoceId = homeTuijianzuoceId;
        this.homeYinyuebofangId = homeYinyuebofangId;
        this.moreTaijiaoId = moreTaijiaoId;
        this.moreToday = moreToday;
        this.rlAlbum = rlAlbum;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutHomeHeadBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so LayoutInflater ignores the root's layout_ attributes until the
        // view is added somewhere with its own parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutHomeHeadBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false means the result is always the layout's own root, so
        // bind receives the LinearLayout rather than parent.
        View root = inflater.inflate(R.layout.layout_home_head, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws a NullPointerException here, after
            // inflation has already happened.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Any root type passes the lookups, but the constructor call casts rootView to LinearLayout,
     * so a different root class fails with ClassCastException.
     */
    @NonNull
    public static LayoutHomeHeadBinding bind(@NonNull View rootView) {
        // Children are looked up in order; the first missing one is reported by its resource name
        int id;
        // Each break leaves id set to the lookup that failed, which the code after the block uses
        // to name the missing view.
        missingId: {
            id = R.id.MusicTaijiaoId;
            // findChildViewById is generic; the inferred LinearLayout cast happens on assignment,
            // so a view of the wrong class under this id throws ClassCastException, not the
            // missing-view error.
            LinearLayout MusicTaijiaoId = ViewBindings.findChildViewById(rootView, id);
            if (MusicTaijiaoId == null) {
                break missingId;
            }

            id = R.id.ParentsTaijiaoId;
            LinearLayout ParentsTaijiaoId = ViewBindings.findChildViewById(rootView, id);
            if (ParentsTaijiaoId == null) {
                break missingId;
            }

            id = R.id.PlayMusicId;
            RelativeLayout PlayMusicId = ViewBindings.findChildViewById(rootView, id);
            if (PlayMusicId == null) {
                break missingId;
            }

            // The XML id is album_layout while the field is albumLayout; an error message would
            // show the XML form, album_layout.
            id = R.id.album_layout;
            LinearLayout albumLayout = ViewBindings.findChildViewById(rootView, id);
            if (albumLayout == null) {
                break missingId;
            }

            id = R.id.allMusicId;
            LinearLayout allMusicId = ViewBindings.findChildViewById(rootView, id);
            if (allMusicId == null) {
                break missingId;
            }

            id = R.id.home_adImg;
            ImageView homeAdImg = ViewBindings.findChildViewById(rootView, id);
            if (homeAdImg == null) {
                break missingId;
            }

            id = R.id.home_qinzi_textId;
            TextView homeQinziTextId = ViewBindings.findChildViewById(rootView, id);
            if (homeQinziTextId == null) {
                break missingId;
            }

            id = R.id.home_reyi_ListViewId;
            ListView homeReyiListViewId = ViewBindings.findChildViewById(rootView, id);
            if (homeReyiListViewId == null) {
                break missingId;
            }

            id = R.id.home_shougongtxtId;
            TextView homeShougongtxtId = ViewBindings.findChildViewById(rootView, id);
            if (homeShougongtxtId == null) {
                break missingId;
            }

            id = R.id.home_taijiao_ListViewId;
            ListView homeTaijiaoListViewId = ViewBindings.findChildViewById(rootView, id);
            if (homeTaijiaoListViewId == null) {
                break missingId;
            }

            id = R.id.home_tj_name;
            // Reaching this lookup means the first ten views were all found; a failure here
            // reports home_tj_name.
            MarqueeTextView homeTjName = ViewBindings.findChildViewById(rootView, id);
            if (homeTjName == null) {
                break missingId;
            }

            id = R.id.home_tj_time;
            TextView homeTjTime = ViewBindings.findChildViewById(rootView, id);
            if (homeTjTime == null) {
                break missingId;
            }

            id = R.id.home_tuijiangequId;
            TextView homeTuijiangequId = ViewBindings.findChildViewById(rootView, id);
            if (homeTuijiangequId == null) {
                break missingId;
            }

            id = R.id.home_tuijianzuoceId;
            ImageView homeTuijianzuoceId = ViewBindings.findChildViewById(rootView, id);
            if (homeTuijianzuoceId == null) {
                break missingId;
            }

            id = R.id.home_yinyuebofangId;
            ImageView homeYinyuebofangId = ViewBindings.findChildViewById(rootView, id);
            if (homeYinyuebofangId == null) {
                break missingId;
            }

            id = R.id.more_taijiaoId;
            ImageView moreTaijiaoId = ViewBindings.findChildViewById(rootView, id);
            if (moreTaijiaoId == null) {
                break missingId;
            }

            id = R.id.more_today;
            ImageView moreToday = ViewBindings.findChildViewById(rootView, id);
            if (moreToday == null) {
                break missingId;
            }

            id = R.id.rl_album;
            // Last of the eighteen lookups; if it fails, every earlier view was present and the
            // error names rl_album.
            RecyclerView rlAlbum = ViewBindings.findChildViewById(rootView, id);
            if (rlAlbum == null) {
                break missingId;
            }

            // The argument order must match the constructor, which takes rootView first and then
            // the children in the same order as the lookups.
            return new LayoutHomeHeadBinding((LinearLayout) rootView, MusicTaijiaoId, ParentsTaijiaoId,
                    PlayMusicId, albumLayout, allMusicId, homeAdImg, homeQinziTextId, homeReyiListViewId,
                    homeShougongtxtId, homeTaijiaoListViewId, homeTjName, homeTjTime, homeTuijiangequId,
                    homeTuijianzuoceId, homeYinyuebofangId, moreTaijiaoId, moreToday, rlAlbum);
        }
        // Converts the numeric id to its package:type/name form; for example, a missing more_today
        // yields a message ending in id/more_today.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
