/*
 * Shows a paged two-column list of items for the category id passed in the launching intent,
 * fetched from the "TbListByCateId" service. Opening the screen, pull-to-refresh and load-more
 * each start a MyTask that reads the shared page counter. The task sends the id and page, then
 * either replaces the shared Array (page 0) or appends to it, and makes MyAdapter redraw.
 * MyAdapter pairs consecutive Array entries into one row. A tap on either half opens that entry's
 * url in AdvActivity or in an external viewer, according to its "from" field.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivityBuy extends BasicActivity implements
        XListView.IXListViewListener {
    private XListView listView;
    private MyAdapter adapter;
    /**
     * Every item received so far, in server order. Page 0 replaces it, later pages grow it, and
     * MyAdapter reads it for its rows.
     */
    private JSONArray Array;
    private int id;
    /**
     * Zero-based index of the page last asked for. The refresh and load-more handlers move it
     * before each request.
     */
    private int page = 0;
    /**
     * Page count from the server's "total" field. Starting at 1 means load-more stops at page 0
     * until the first reply arrives.
     */
    private int total = 1;

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(thisActivity);
        top.hidePostInvidition();
        // The title comes from the "name" extra and otherwise falls back to a fixed default, the
        // same text ToolActivityBuyCate sends when a child has no cate_name.
        if (getIntent().getStringExtra("name") != null) {
            top.setTitle(getIntent().getStringExtra("name"));
        } else {
            top.setTitle("妈妈必备");
        }
        return top;
    }

    @Override
    public void onLoader() {
        // initView must run before the task starts, because the task's onPostExecute uses
        // listView.
        initView();
        id = getIntent().getIntExtra("id", 0);
        // An id of 0 means the extra was missing or zero; the message is shown, but the request
        // below is still sent with id 0.
        if (id == 0) {
            Utils.showMessage(thisActivity, "错误的类型", true);
        }
        new MyTask().execute();
    }

    private void initView() {
        listView = (XListView) thisActivity.findViewById(R.id.buy_list);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // With both pull gestures enabled, the list calls back into onRefresh and onLoadMore
        // below.
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 0, so the reply replaces Array instead of being appended to it.
        page = 0;
        new MyTask().execute();
    }

    @Override
    public void onLoadMore() {
        // With total 3 and page 2, page + 1 is 3, so nothing is loaded; stopLoadMore clears the
        // footer's loading state because no task will do it.
        if (page + 1 >= total) {
            Utils.showMessageToast(thisActivity, "没有更多了");
            listView.stopLoadMore();
            return;
        }
        // The page moves forward before the request, and onPostExecute steps it back if the
        // request throws.
        page = page + 1;
        new MyTask().execute();
    }

    @Override
    public int getLayout() {
        return R.layout.tool_buy;
    }

    public class MyAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public MyAdapter() {
            inflater = LayoutInflater.from(thisActivity);
        }

        // two items per row
        @Override
        public int getCount() {
            if (Array == null || Array.length() == 0) {
                return 0;
            }
            // Rows are the item count halved and rounded up. For example, 5 items give 5/2 +
            // 1*(5%2) = 2 + 1 = 3 rows, and the last row holds only item 4.
            return Array.length() / 2 + 1 * (Array.length() % 2);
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
            // A recycled row reuses the holder from the view tag, so every field below is rebound
            // on each call, including the visibility of the second slot.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tool_buy_list,
                        viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.buy_list_img1 = (ImageView) convertView
                        .findViewById(R.id.buy_list_img1);
                viewHolder.buy_list_img2 = (ImageView) convertView
                        .findViewById(R.id.buy_list_img2);
                viewHolder.buy_list_layout1 = (LinearLayout) convertView
                        .findViewById(R.id.buy_list_layout1);
                viewHolder.buy_list_layout2 = (LinearLayout) convertView
                        .findViewById(R.id.buy_list_layout2);
                viewHolder.buy_list_look1 = (TextView) convertView
                        .findViewById(R.id.buy_list_look1);
                viewHolder.buy_list_look2 = (TextView) convertView
                        .findViewById(R.id.buy_list_look2);
                viewHolder.buy_list_name1 = (TextView) convertView
                        .findViewById(R.id.buy_list_name1);
                viewHolder.buy_list_name2 = (TextView) convertView
                        .findViewById(R.id.buy_list_name2);
                viewHolder.buy_list_money1=(TextView)convertView
                        .findViewById(R.id.buy_list_money1);
                viewHolder.buy_list_money2=(TextView)convertView
                        .findViewById(R.id.buy_list_money2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Row i shows items 2i and 2i+1.
            final JSONObject item1 = Array.optJSONObject(2 * i);
            // The second slot is filled only when 2i+1 is in range. With 5 items, row 2 would need
            // index 5, which is out of range, so it takes the else branch.
            if ((2 * i + 1) < Array.length()) {
                final JSONObject item2 = Array.optJSONObject(2 * i + 1);
                viewHolder.buy_list_layout2.setVisibility(View.VISIBLE);
                viewHolder.buy_list_look2.setText(item2.optInt("view") + "人看过");
                viewHolder.buy_list_money2.setText("￥"+item2.optInt("money"));
                viewHolder.buy_list_name2.setText(item2.optString("name"));
                Utils.asyncImageLoad(item2.optString("picurl"),
                        viewHolder.buy_list_img2, null, 0);
                // Listeners are set again on each bind, so a recycled row opens the item it now
                // shows and not the one it showed before.
                viewHolder.buy_list_layout2
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String from = item2.optString("from");
                                Intent intent = new Intent();
                                intent.putExtra("url", item2.optString("url"));
                                // "D" opens the link in AdvActivity and "W" hands it to an
                                // external viewer. Any other value opens nothing.
                                if (from.equals("D")) {
                                    intent.setClass(thisActivity,
                                            AdvActivity.class);
                                } else if (from.equals("W")) {
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(item2
                                            .optString("url"));
                                    intent.setData(content_url);
                                } else {
                                    return;
                                }
                                startActivity(intent);
                            }
                        });
            } else {
                // INVISIBLE, unlike GONE, keeps the empty slot's space in the row layout.
                viewHolder.buy_list_layout2.setVisibility(View.INVISIBLE);
            }
            viewHolder.buy_list_look1.setText(item1.optInt("view")+"人看过");
            viewHolder.buy_list_money1.setText("￥"+item1.optInt("money"));
            viewHolder.buy_list_name1.setText(item1.optString("name"));
            Utils.asyncImageLoad(item1.optString("picurl"),
                    viewHolder.buy_list_img1, null, 0);
            // The first slot uses the same dispatch on "from" as the second slot above.
            viewHolder.buy_list_layout1
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String from = item1.optString("from");
                            Intent intent = new Intent();
                            intent.putExtra("url", item1.optString("url"));
                            if (from.equals("D")) {
                                intent.setClass(thisActivity, AdvActivity.class);
                            } else if (from.equals("W")) {
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(item1
                                        .optString("url"));
                                intent.setData(content_url);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });
            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView buy_list_img1;
        public ImageView buy_list_img2;
        public LinearLayout buy_list_layout1;
        public LinearLayout buy_list_layout2;
        public TextView buy_list_look1;
        public TextView buy_list_look2;
        public TextView buy_list_name1;
        public TextView buy_list_name2;
        public TextView buy_list_money1;
        public TextView buy_list_money2;
    }

    /**
     * Loads page `page` of category `id`. A failed request leaves obj null, changes no list
     * data and steps a load-more page back.
     */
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
            // This runs off the main thread. Any JSON or IO failure is printed and leaves obj null
            // for onPostExecute.
            Transceiver ts = new Transceiver();
            try {
                FormBody.Builder builder = new FormBody.Builder();
                // The id and page are sent as form strings, e.g. id=12 and page=0.
                builder.add("id", "" + id);
                builder.add("page", "" + page);
                obj = ts.getMusicJSONObject("TbListByCateId", builder);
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
            // Both indicators are stopped because either gesture, or onLoader, may have started
            // this task.
            listView.stopLoadMore();
            listView.stopRefresh();

            if (obj == null) {
                // Only a load-more page is stepped back; a refresh or the first load already sits
                // at page 0.
                if (page > 0) page -= 1;
                return;
            }
            // A nonzero "error" shows the server's "msg" and leaves Array and the list as they
            // are.
            if (obj.optInt("error", 0) != 0) {
                Utils.showMessageToast(thisActivity,
                        obj.optString("msg", ""));
                return;
            }
            // optInt gives 0 when "total" is absent, and then onLoadMore will not load another
            // page.
            total = obj.optInt("total");
            if (page == 0) {
                Array = obj.optJSONArray("info");
                // The adapter is created and attached only on the first successful page-0 reply;
                // later replies just notify it.
                if (adapter == null) {
                    adapter = new MyAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // New items are appended after the current end. For example, with 10 items held
                // and 6 received, put fills indices 10 to 15.
                JSONArray temp = obj.optJSONArray("info");
                int length = Array.length();
                for (int i = 0; i < temp.length(); i++) {
                    try {
                        Array.put(length + i, temp.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
