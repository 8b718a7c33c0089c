/*
 * List adapter that shows one row per JSON object in a fixed array. The title comes from f_title,
 * and the author, date and review count come from the nested f_serialize object. Rows are recycled
 * through a ViewHolder kept in the view's tag, so getView has to reset every field it might leave
 * unset.
 */
package cn.taldabex.music.ui.index.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MomHotAdapter extends BaseAdapter {
    /**
     * Held as passed in; getCount and getView read it directly, so list positions index straight
     * into this array.
     */
    private final JSONArray array;
    private final Context context;


    public MomHotAdapter(Context context, JSONArray jsonArray) {
        array = jsonArray;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag is reused only when convertView already exists; inflating with parent and false
        // gives list layout params without attaching the row.
        if (convertView == null) {
            //加载布局
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_index_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_index_news_title);
            holder.auther = (TextView) convertView.findViewById(R.id.tv_index_news_daburl);
            holder.time = (TextView) convertView.findViewById(R.id.tv_index_news_time);
            holder.nums = (TextView) convertView.findViewById(R.id.tv_index_news_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(array.optJSONObject(position).optString("f_title"));

        // Author, time and count are set only when f_serialize is a non-empty object. Otherwise
        // those three views are left blank and the counter is hidden.
        holder.auther.setText("");
        holder.time.setText("");
        holder.nums.setVisibility(View.GONE);
        if (array.optJSONObject(position).optJSONObject("f_serialize") != null) {
            JSONObject seria = array.optJSONObject(position).optJSONObject("f_serialize");
            if (seria != null && seria.length() != 0) {
                holder.auther.setText(seria.optString("f_uname"));
                String f_lasttime = seria.optString("f_lasttime");
                String strTime = Utils.getStrTimeYearAndDay(f_lasttime);
                holder.time.setText(strTime);

                String num = seria.optString("f_reviews");
                // A review count of "0" or an empty one hides the counter; a count of "12", for
                // example, shows as "  12" with two leading spaces.
                if (num == null || num.equals("0") || num.length() == 0) {
                    holder.nums.setVisibility(View.GONE);
                } else {
                    holder.nums.setVisibility(View.VISIBLE);
                    holder.nums.setText("  " + num);
                }
            }


        }

        return convertView;

    }

    @Override
    public int getCount() {
        return array.length();
    }

    /**
     * Returns the raw JSON element; if array.get throws, for example for an index out of range,
     * the position itself is returned as an Integer instead.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = array.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = position;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    /**
     * Caches the four text views, found once per inflated row.
     */
    public static class ViewHolder {
        TextView title, auther, time, nums;
    }
}
