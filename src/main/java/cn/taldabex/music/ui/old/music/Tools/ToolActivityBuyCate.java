/*
 * Shows a two-pane category browser loaded by one "TbCategory" request sent with an empty form.
 * The reply's "info" array holds parent categories, each with a "child" array. The left list shows
 * the parents, and the right list shows the children of the selected parent, starting with the
 * first one. Tapping a parent restyles the left rows through the shared holder list and swaps the
 * shared ChildArray under the single ChildAdapter. Tapping a child opens ToolActivityBuy with that
 * child's cate_id and cate_name.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 妈妈必备
 */
public class ToolActivityBuyCate extends BasicActivity {
    /**
     * Parent categories from the last successful reply, read by ParentAdapter.
     */
    private JSONArray ParentArray;
    /**
     * Children of the selected parent. It is set on load to the first parent's children and
     * replaced on each parent tap.
     */
    private JSONArray ChildArray;
    private ListView parent_list;
    private ListView child_list;
    /**
     * The latest holder bound for each parent row. The click handler uses them to reset every row
     * to the unselected style.
     */
    private List<Holder> list = new ArrayList<>();
    /**
     * Created once and kept, so later changes to ChildArray only need notifyDataSetChanged.
     */
    private ChildAdapter childAdapter;

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(thisActivity);
        top.hidePostInvidition();
        top.setTitle("妈妈必备");
        return top;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onLoader() {
        // initView must run first, because the task's onPostExecute sets adapters on both lists.
        initView();
        initValue();
        new MyTask().execute();
    }

    private void initView() {
        parent_list = (ListView) thisActivity.findViewById(R.id.buycate_parent);
        child_list = (ListView) thisActivity.findViewById(R.id.buycate_child);
        parent_list.setDividerHeight(0);
        child_list.setDividerHeight(0);
    }

    private void initValue() {
    }

    @Override
    public int getLayout() {
        return R.layout.tool_buy_cate;
    }

    /**
     * Left empty because this screen has no refresh or load-more.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    public class MyTask extends AsyncTask<Void, Void, Void> {
        public AppProgressDialog wait;
        public JSONObject obj;

        private MyTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Transceiver ts = new Transceiver();
            FormBody.Builder builder = new FormBody.Builder();
            try {
                obj = ts.getMusicJSONObject("TbCategory", builder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Utils.hideWait(wait);
            // obj is null when the request threw, and then nothing on screen changes.
            if (obj == null) {
                Utils.showMessageToast(thisActivity, "网络异常，请稍后重试");
                return;
            }
            if (obj.optInt("error", 0) != 0) {
                Utils.showMessageToast(thisActivity,
                        obj.optString("msg", ""));
                return;
            }
            ParentArray = obj.optJSONArray("info");
            // A new ParentAdapter on each load starts its selection at row 0, which matches
            // ChildArray being set from the first parent below.
            parent_list.setAdapter(new ParentAdapter());
            // A missing or empty "info" array leaves ChildArray null, and ChildAdapter then
            // reports 0 rows.
            JSONObject first = ParentArray == null ? null : ParentArray.optJSONObject(0);
            ChildArray = first == null ? null : first.optJSONArray("child");
            if (childAdapter == null) {
                childAdapter = new ChildAdapter();
                child_list.setAdapter(childAdapter);
            } else {
                childAdapter.notifyDataSetChanged();
            }
        }
    }

    public class ParentAdapter extends BaseAdapter {
        public ColorDrawable draw = new ColorDrawable(Color.WHITE);
        /**
         * Position of the highlighted parent. getView reads it, so rows drawn again after a tap
         * keep the right style.
         */
        private int selected = 0;

        @Override
        public int getCount() {
            if (ParentArray != null) {
                return ParentArray.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // Each call inflates a fresh row instead of reusing convertView, so every position
            // gets its own holder, and the list stores that one.
            final Holder viewHolder = new Holder();
            convertView = LayoutInflater.from(thisActivity).inflate(
                    R.layout.buycate_list_name, null);
            viewHolder.buycate_name = (TextView) convertView.findViewById(R.id.buycate_name);
            final JSONObject item = ParentArray.optJSONObject(i);
            viewHolder.buycate_name.setText(item.optString("cate_name"));
            while (list.size() <= i) list.add(viewHolder);
            // Before this line, the list is padded up to index i with this holder. For example, a
            // first call for i = 2 on an empty list adds three entries, and rows 0 and 1 replace
            // theirs when they are bound.
            list.set(i, viewHolder);
            // The selected row (row 0 at first) is drawn in the selected style (white background,
            // pink text) and the other rows in the unselected style.
            if (i == selected) {
                viewHolder.buycate_name.setBackground(draw);
                viewHolder.buycate_name.setTextColor(Color.parseColor("#f26685"));
            } else {
                viewHolder.buycate_name.setBackgroundResource(R.drawable.buycate_line);
                viewHolder.buycate_name.setTextColor(Color.parseColor("#525252"));
            }
            viewHolder.buycate_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every stored holder is reset first and then the tapped one is styled, so one
                    // row looks selected.
                    for (int j = 0; j < list.size(); j++) {
                        Holder holder = list.get(j);
                        holder.buycate_name.setBackgroundResource(R.drawable.buycate_line);
                        holder.buycate_name.setTextColor(Color.parseColor("#525252"));
                    }
                    viewHolder.buycate_name.setBackground(draw);
                    viewHolder.buycate_name.setTextColor(Color.parseColor("#f26685"));
                    selected = i;
                    // ChildArray is taken from the tapped parent. It is null if that parent has no
                    // "child" array, which leaves the right list empty.
                    ChildArray = item.optJSONArray("child");
                    if (childAdapter == null) {
                        childAdapter = new ChildAdapter();
                        child_list.setAdapter(childAdapter);
                    } else {
                        childAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    public class Holder {
        public TextView buycate_name;
    }

    public class ChildAdapter extends BaseAdapter {
        private ChildAdapter() {
        }

        @Override
        public int getCount() {
            if (ChildArray == null || ChildArray.length() < 1) {
                return 0;
            }
            return ChildArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Unlike the parent list, rows here are recycled through the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(thisActivity).inflate(
                        R.layout.buycate_list, null);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.buycate_list_img);
                viewHolder.name = (TextView)convertView
                        .findViewById(R.id.buycate_list_name);
                viewHolder.number = (TextView)convertView
                        .findViewById(R.id.buycate_list_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final JSONObject item = ChildArray.optJSONObject(i);
            viewHolder.name.setText(item.optString("cate_name"));
            // The count falls back to "0" only when the key is absent.
            viewHolder.number.setText("共"+item.optString("count","0")+"件");
            Utils.asyncImageLoad(item.optString("cate_img"),
                    viewHolder.img, null, 0);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing cate_id sends 0, which makes ToolActivityBuy show its error
                    // message; a missing cate_name sends the same default title that screen uses.
                    int id = item.optInt("cate_id", 0);
                    String name = item.optString("cate_name", "妈妈必备");
                    Intent intent = new Intent(thisActivity,
                            ToolActivityBuy.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView number;
    }
}
