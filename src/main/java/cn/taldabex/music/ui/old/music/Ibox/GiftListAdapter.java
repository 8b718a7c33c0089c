/*
 * Binds each GiftBean of a list to a row showing the user's name and the gift. Rows are inflated
 * through the activity's inflater and reused through a ViewHolder kept in the row's tag.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.music.R;

import java.util.List;

/**
 * Rows of the winner list on the gift screen: the user's name and what that user got.
 */
public class GiftListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private final List<GiftBean> list;
    private final Activity activity;

    public GiftListAdapter(List<GiftBean> list, Activity activity) {
        this.list = list;
        this.activity = activity;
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
        // The id is just the position, so a row's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list gives no recycled one. The holder caches both text
        // views, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.gift_list_item_view, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_gift_user_name);
            holder.gift = (TextView) convertView.findViewById(R.id.tv_gift_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftBean bean = list.get(position);
        // Both texts are set on every bind, which replaces whatever a recycled row showed before.
        holder.name.setText(bean.getName());
        holder.gift.setText(bean.getGift());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView gift;
    }
}
