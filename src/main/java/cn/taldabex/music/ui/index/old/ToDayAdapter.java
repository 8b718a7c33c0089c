/*
 * List adapter for the today section. Each JSON object becomes a row with a trimmed title, a
 * description cut to 28 characters and an image loaded by URL, unless the stored isWifi flag
 * blocks downloads off Wi-Fi. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package cn.taldabex.music.ui.index.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ToDayAdapter extends BaseAdapter {
    private JSONArray array;
    private final Context context;
    /**
     * Shared store, read in getView for the isWifi setting.
     */
    DataSave dataSave;

    public ToDayAdapter(JSONArray array, Context context) {
        super();
        this.array = array;
        this.context = context;
        dataSave = DataSave.getDataSave();
    }

    @Override
    public int getCount() {
        return array.length();
    }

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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            //加载布局
            convertView = LayoutInflater.from(context).inflate(R.layout.index_news_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.index_news_title);
            holder.content = (TextView) convertView.findViewById(R.id.index_news_content);
            holder.img = (ImageView) convertView.findViewById(R.id.iv_index_news_iamgeview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-object entry sets nothing, so a recycled row keeps the previous item's text and
        // image.
        if (array.optJSONObject(position) != null) {
            JSONObject obj = array.optJSONObject(position);
            holder.title.setText(obj.optString("f_title").trim());
            String f_des = obj.optString("f_description");
            // Descriptions of 28 characters or more keep their first 28; for example, a
            // 40-character text shows its first 28, and a 20-character one is unchanged.
            if (f_des.length() >= 28) {
                f_des = f_des.substring(0, 28);
            }
            holder.content.setText(f_des);
            int isWifi = dataSave.Load_Int("isWifi");
            // A flag of 1 while not on Wi-Fi shows the face drawable instead of downloading;
            // otherwise the same drawable serves as the loader's fallback.
            if (!Utils.isWifi(context) && isWifi == 1) {
                holder.img.setImageResource(R.drawable.face);
            } else {
                Utils.asyncImageLoad(obj.optString("f_picurl"), holder.img, null, R.drawable.face);
            }
        }

        return convertView;
    }


    public static class ViewHolder {
        TextView title, content;
        ImageView img;
    }


}
