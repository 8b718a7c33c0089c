/*
 * Shows each Drawable of a list in an ImageView cell of a grid. Cells the grid hands back are
 * reused instead of inflated again.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.taldabex.music.R;

import java.util.List;

/**
 * Grid cells of the gift screen, one picture each.
 */
public class GvAdaper extends BaseAdapter {
    private final Activity activity;
    private final List<Drawable> list;

    public GvAdaper(Activity activity, List<Drawable> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_item, parent, false);
        }
        // With no holder, the image view is looked up on every bind, for new and recycled cells
        // alike.
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_gv_item);
        // Setting the drawable on each bind replaces the picture a recycled cell still showed.
        image.setImageDrawable(list.get(position));
        return convertView;
    }
}
