package cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;

/**
 * Banner pages from a JSONArray of ads (f_picurl, f_from, f_art_id). Subclasses may build their
 * own pages in getView; pages taken off the pager come back there as convertView. In an infinite
 * loop the pager positions run on without end and are folded back into the data.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final boolean isInfiniteLoop;
    private JSONArray data;
    private final List<View> recycledViews = new ArrayList<>();

    public ImagePagerAdapter(Context context, boolean isInfiniteLoop, JSONArray data) {
        this.context = context;
        this.isInfiniteLoop = isInfiniteLoop;
        this.data = data;
    }

    /** Takes effect with notifyDataSetChanged. */
    public void setData(JSONArray data) {
        this.data = data;
    }

    private int getSize() {
        return data == null ? 0 : data.length();
    }

    private int getPosition(int position) {
        return isInfiniteLoop ? position % getSize() : position;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop && getSize() > 0 ? Integer.MAX_VALUE : getSize();
    }

    /**
     * The default page shows the ad's picture; a tap opens what the ad points to.
     */
    public View getView(int position, View convertView, ViewGroup container) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final JSONObject ad = data.optJSONObject(getPosition(position));
        if (ad == null) {
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(null);
            return imageView;
        }
        Glide.with(context).load(ad.optString("f_picurl")).into(imageView);
        imageView.setOnClickListener(v -> Utils.checkGoto(context, ad.optString("f_from"),
                ad.optString("f_art_id"), ad));
        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Every page is rebuilt on notifyDataSetChanged, so new data shows at once.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
