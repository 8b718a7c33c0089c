/*
 * Shows a paged list of online activities fetched with the GetActivitys request, sending one page
 * number p per request. onLoader wires up the list and requests page 0. Pull-to-refresh resets p
 * to 0, and load-more advances p while p+1 is below the total taken from the first page. Each
 * fetch runs in HuoDongTask, which disables both pull gestures until the response is handled,
 * replaces the list and adapter for page 0, and appends rows for later pages. Tapping a row passes
 * that row's f_from and f_art_id, taken from its ViewHolder, to Utils.checkGoto.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSOnLineActivity extends BasicActivity {

    /**
     * Zero-based page index sent as the p form field. It is moved before a fetch and moved back
     * when a later-page fetch fails.
     */
    private int p = 0;
    /**
     * All rows loaded so far; replaced on page 0 and extended on later pages.
     */
    private JSONArray list;
    private DataSave dataSave;
    private Transceiver trans;
    private HuoDongTask huoTask;
    private XListView listView;
    private HuodongAdapter adapter;
    /**
     * Taken from the first page's total field and compared with p+1, so it acts as a page count.
     * With total 3, pages 0 to 2 load and the next pull shows the last-page toast.
     */
    private int total;

    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.hidePostInvidition();
        tw.setTitle("在线活动");
        return tw;
    }

    @Override
    public void onLoader() {

        listView = (XListView) findViewById(R.id.huodong_listview);
        listView.setDividerHeight(0);
        dataSave = DataSave.getDataSave();
        trans = new Transceiver();
        getData();

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // p is reset only when a request can go out. Without a network, getData shows a
                // message and stops the spinners, so the current page stays.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    p = 0;
                }
                getData();
            }

            @Override
            public void onLoadMore() {
                // Advancing p before the request makes HuoDongTask send the next page; if that
                // fetch fails, onPostExecute undoes the increment.
                if ((p + 1) < total) {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        p++;
                    }
                    getData();
                } else {
                    listView.stopLoadMore();
                    Utils.showMessageToast(thisActivity, "已经是最后一页了");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag is the ViewHolder set in getView, which carries the item's fields, so
                // the click needs no lookup into list.
                ViewHolder mViewHolder = (ViewHolder) view.getTag();
                Utils.checkGoto(thisActivity, mViewHolder.f_from, mViewHolder.f_art_id, null);

            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Caches a row's views along with the fields the item click handler needs.
     */
    public class ViewHolder {
        public TextView huodong_curNum;
        public ImageView huodong_img, huodong_end;
        public TextView huodong_time, huodong_title, huodong_totalNum;
        public String f_from;
        public String f_art_id;
        public ProgressBar bar;
        public int isEnd;
    }

    /**
     * Fetches page p in the background and merges it into list on the UI thread.
     */
    public class HuoDongTask extends AsyncTask<String, Integer, String> {
        public AppProgressDialog waitdialog;//加载的提示框
        public JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
            // Disabling both pull gestures keeps a second request from starting and changing p
            // while this one runs.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Any failure is logged and leaves obj null. The String result is always null, so the
            // response reaches onPostExecute through the obj field.
            try {

                FormBody.Builder body = trans.getFormBodyBuilder();
                body.add("p", "" + p);

                obj = trans.getMusicJSONObject("GetActivitys", body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A missing or empty response counts as a failure.
            if (obj != null && obj.length() != 0) {
                // Page 0 replaces list and builds a new adapter through setData; total is read
                // only here.
                if (p == 0) {
                    list = obj.optJSONArray("list");
                    setData();
                    total = obj.optInt("total");

                } else {
                    JSONArray temp = obj.optJSONArray("list");
                    // Later pages are appended after the current last index. For example, 10
                    // loaded rows plus 10 new ones fill indices 10 to 19.
                    int last = list.length();
                    for (int i = 0; i < temp.length(); i++) {
                        try {
                            list.put(last + i, temp.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            } else if (p > 0) {
                // Undoes the load-more increment, so the next pull asks for the same page again.
                p--;
            }
            // The wait dialog, both spinners and both pull gestures are reset on every outcome.
            Utils.hideWait(waitdialog);
            listView.stopLoadMore();
            listView.stopRefresh();
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
        }
    }

    public class HuodongAdapter extends BaseAdapter {
        /**
         * The activity passed in by setData, used to inflate rows.
         */
        public Activity thisActivity;

        public HuodongAdapter(Activity thisActivity) {
            this.thisActivity = thisActivity;

        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder mViewHolder = null;
            // Rows are recycled: a new view and holder are made only when no convertView is given.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                view = LayoutInflater.from(thisActivity).inflate(R.layout.huodong_item,
                        null);
                mViewHolder.huodong_curNum = (TextView) view
                        .findViewById(R.id.huodong_curNum);
                mViewHolder.huodong_img = (ImageView) view.findViewById(R.id.huodong_img);
                mViewHolder.huodong_time = (TextView) view.findViewById(R.id.huodong_time);
                mViewHolder.huodong_title = (TextView) view
                        .findViewById(R.id.huodong_title);
                mViewHolder.huodong_totalNum = (TextView) view
                        .findViewById(R.id.huodong_totalNum);
                mViewHolder.huodong_end = (ImageView) view.findViewById(R.id.huodong_end);
                mViewHolder.bar = (ProgressBar) view.findViewById(R.id.info_img_progress);
                view.setTag(mViewHolder);
            } else {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            }
            JSONObject obj = list.optJSONObject(position);
            mViewHolder.isEnd = obj.optInt("f_is_end");
            mViewHolder.f_art_id = obj.optString("f_art_id");
            mViewHolder.f_from = obj.optString("f_from");
            mViewHolder.huodong_curNum.setText(obj.optString("f_success") + " ");
            mViewHolder.huodong_totalNum.setText("/ " + obj.optString("f_show_num"));
            mViewHolder.huodong_title.setText(obj.optString("f_title"));

            // An f_is_end of 1 shows the ended badge and 0 hides it; any other value leaves the
            // badge as the reused view last had it.
            if (mViewHolder.isEnd == 1) {
                mViewHolder.huodong_end.setVisibility(View.VISIBLE);
            } else if (mViewHolder.isEnd == 0) {
                mViewHolder.huodong_end.setVisibility(View.GONE);
            }

            mViewHolder.huodong_time.setText(obj.optString("f_endtime"));
            String url = obj.optString("f_picurl");
            // On Wi-Fi the picture always loads. Off Wi-Fi, a stored isWifi value of 1 shows the
            // placeholder instead of loading from the network.
            int iswifi = dataSave.Load_Int("isWifi");
            if (Utils.isWifi(thisActivity)) {
                Utils.asyncImageLoad(url, mViewHolder.huodong_img, mViewHolder.bar,
                        R.drawable.app_icon_2);
            } else {
                if (iswifi == 1) {
                    mViewHolder.huodong_img.setImageResource(R.drawable.app_icon_2);
                } else {
                    Utils.asyncImageLoad(url, mViewHolder.huodong_img, mViewHolder.bar,
                            R.drawable.app_icon_2);
                }
            }

            return view;
        }

    }

    /**
     * Starts a new HuoDongTask for the current p when the network is up. Otherwise it shows a
     * message and stops both spinners itself, since no task will run to stop them.
     */
    private void getData() {

        if (Utils.isNetWorkAvailable(thisActivity)) {

            huoTask = new HuoDongTask();
            huoTask.execute("");
        } else {
            Utils.showMessage(thisActivity, "当前网络不可用，请检查您的网络");
            listView.stopLoadMore();
            listView.stopRefresh();
        }

    }

    /**
     * Called only for page 0, so a refresh replaces the adapter as well as the data.
     */
    private void setData() {
        adapter = new HuodongAdapter(thisActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_huodong;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
