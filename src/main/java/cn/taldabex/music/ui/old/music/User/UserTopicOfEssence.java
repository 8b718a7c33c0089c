/*
 * Shows the signed-in user's essence (digest) forum posts as a paged list that supports
 * pull-to-refresh and load-more. initView inflates the layout and calls initData, which wires the
 * list listeners and starts the first fetch. Each fetch runs getRefreshData's background task,
 * which posts the page number and saved credentials to the forum endpoint; onPostExecute then
 * merges the returned posts into essenceArray and calls parseData to bind or refresh the adapter.
 * The page, total and essenceArray fields are shared by the listeners, the task and the adapter,
 * and together they decide which page is requested next.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.frame.BaseFragment;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserTopicOfEssence extends BaseFragment {

    /**
     * Host activity used for dialogs, intents, inflation and network checks; initView overwrites
     * whatever the constructor stored.
     */
    private Activity thisActivity;
    private XListView                lv_topic_dynmic;
    private LinearLayout             waitLayout;
    /**
     * Zero-based index of the page last requested; onRefresh sets it back to 0, and a failed
     * response undoes a load-more increment.
     */
    private int                      page                  = 0;
    /**
     * Time of the last accepted refresh, used to ignore pulls that come within five seconds of it.
     */
    private long                     lastTime;
    /**
     * All posts loaded so far, in page order; it is replaced when page 0 arrives, and the adapter
     * reads its rows from it.
     */
    private JSONArray                essenceArray;
    private MyPublishedAdapter       adapter;
    /**
     * Page count reported by the server. It starts at 1, so a load-more before the first response
     * counts as reaching the last page.
     */
    private int                      total                 = 1;
    private String                   strTimeLastResh;
    private AppProgressDialog        waitdialog;
    /**
     * Lets the empty-list hint appear only once per initView.
     */
    private boolean                  isFirst;

    public UserTopicOfEssence() {
    }

    @SuppressLint("ValidFragment")
    public UserTopicOfEssence(Activity thisActivity){
        this.thisActivity = thisActivity;
    }

    @Override
    public View initView(LayoutInflater inflater, final Activity thisActivity, Bundle bundle) {
        this.thisActivity = thisActivity;
        isFirst = true;

        // 设置加载布局
        view = inflater.inflate(R.layout.fragment_user_topic_main, null);

        // 等待动画
        waitLayout = (LinearLayout) view.findViewById(R.id.viewLoadPg);

        // initData looks up the list inside view, so it must run after the inflate above.
        initData(new Bundle());

        return view;
    }

    @Override
    public void initData(Bundle bundle) {
        // 设置布局
        this.lv_topic_dynmic = (XListView) view.findViewById(R.id.lv_topicOfInitiator);
        lv_topic_dynmic.setPullLoadEnable(true);
        lv_topic_dynmic.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        lv_topic_dynmic.setRefreshTime(strTimeLastResh);

        // 获取数据
        getRefreshData();

        // Android -- ListView中item监听器 1 --被点击时的响应
        lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long longId) {
                // The adapter's getItemId returns the row position, so the row id is used directly
                // as the index into essenceArray.
                int intId = (int) longId;
                JSONObject jsonObj = essenceArray.optJSONObject(intId);
                if (jsonObj != null) {
                    Intent it = new Intent();
                    it.putExtra("isJP", true);
                    // The post id is passed as a string under "aid", and "isJP" marks the opened
                    // post as an essence post.
                    it.putExtra("aid", "" + jsonObj.optInt("f_id"));
                    it.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(it);
                }
            }
        });

        // 控件监听 2--事件改变时的响应
        lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Throttles refreshes: if the last one was at t and the user pulls again at
                // t+3000, then 3000 < 5000, so the spinner stops and nothing is fetched.
                if ((System.currentTimeMillis() - lastTime) < 5000) {
                    lv_topic_dynmic.stopRefresh();
                    return;
                }
                // Shows the previous refresh time in the header before lastTime and
                // strTimeLastResh are moved to now.
                lv_topic_dynmic.setRefreshTime(strTimeLastResh);
                lastTime = System.currentTimeMillis();
                strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                page = 0;
                getRefreshData();
            }

            @Override
            public void onLoadMore() {

                // page is zero-based and total is a count. With total 3 and page 2, 3 >= 3 shows
                // the last-page dialog; with page 1, page becomes 2 and is fetched.
                if ((page + 1) >= total) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setMessage("已经达到最后一页")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                    lv_topic_dynmic.stopLoadMore();
                    return;
                }

                if (Utils.isNetWorkAvailable(thisActivity)) {
                    // The increment comes before the fetch because the task reads page when it
                    // runs; onPostExecute undoes it if the request fails.
                    page++;
                    getRefreshData();
                } else {
                    lv_topic_dynmic.stopLoadMore();
                }
            }
        });
    }

    /**
     * 刷新信息
     */
    public void getRefreshData() {
        new AsyncTask<Void, Void, Void>() {

            public JSONObject jsonObject;
            public JSONArray  newArray;

            @Override
            protected void onPreExecute() {
                // The wait dialog is kept in a field so onPostExecute can hide it.
                waitdialog = Utils.showWait(thisActivity);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Requests only while the page is within the reported total, or always for page 0.
                // Otherwise jsonObject stays null and onPostExecute takes the failure branch.
                if (((page + 1) <= total) || (page == 0)) {
                    Transceiver trans = new Transceiver();
                    FormBody.Builder forms;
                    try {
                        forms = trans.getFormBodyBuilder();
                        DataSave dataSave = DataSave.getDataSave();
                        // Session values saved by DataSave are sent with every request alongside
                        // the page number.
                        forms.add("userid", dataSave.Load_String("uid"));
                        forms.add("sid", dataSave.Load_String("sid"));
                        forms.add("code", dataSave.Load_String("code"));
                        forms.add("btime", dataSave.Load_String("btime"));
                        forms.add("page", "" + page);
                        jsonObject = trans.getBbsJSONObject("GetMyDigestPosts", forms);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void result) {
                Utils.hideWait(waitdialog);
                try {
                    // An "error" value of 0 means success; the reported total replaces the stored
                    // page count before the posts are merged.
                    if ((jsonObject != null) && (jsonObject.optInt("error") == 0)) {
                        total = jsonObject.optInt("total");

                        newArray = jsonObject.optJSONArray("digest");
                        // 如果是第一页，则设置最外层数组为空
                        if (page == 0) {
                            essenceArray = new JSONArray();
                        }

                        // 判断如果获取数据为null或长度小于1，则返回（因为子为null，所以最外层不存入值）
                        if ((newArray == null) || (newArray.length() < 1)) {
                            // An empty page still has to stop both pull indicators and hide the
                            // loading layout before returning early.
                            lv_topic_dynmic.stopRefresh();
                            lv_topic_dynmic.stopLoadMore();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            waitLayout.setVisibility(View.INVISIBLE);

                            // 如果此用户没有任何精华帖则显示空提示
                            if (((essenceArray == null) || (essenceArray.length() <= 1)) && isFirst) {
                                view.findViewById(R.id.llyt_no_collect_topic).setVisibility(View.VISIBLE);
                                isFirst = false;
                            }

                            // Hides the list itself when nothing at all has been loaded.
                            if (essenceArray.length() < 1) {
                                lv_topic_dynmic.setVisibility(View.INVISIBLE);
                            }
                            return;

                        } else {
                            // 存入数据
                            for (int i = 0; i < newArray.length(); i++) {
                                try {
                                    // Appends rather than replaces, so later pages add to the rows
                                    // already shown; an entry that fails to read is skipped.
                                    essenceArray.put(newArray.get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 处理数据
                            parseData();
                        }
                    } else {
                        if (jsonObject != null) {
                            // The server's "msg" text is shown only when a response actually
                            // arrived.
                            Utils.showMessage(thisActivity, jsonObject.optString("msg"));
                        }
                        lv_topic_dynmic.stopRefresh();
                        lv_topic_dynmic.stopLoadMore();
                        if (page > 0) {
                            // Rolls back the load-more increment, so a failed request for page 2
                            // leaves page at 1 and the next load-more asks for page 2 again.
                            page--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached only when posts were merged or the request failed; the empty-page branch
                // returns after setting the layout to INVISIBLE.
                waitLayout.setVisibility(View.GONE);
            }
        }.execute();

    }

    /**
     * 设置适配器
     */
    public void parseData() {
        // Both indicators are stopped because either a refresh or a load-more may have started
        // this fetch.
        lv_topic_dynmic.stopRefresh();
        lv_topic_dynmic.stopLoadMore();
        lv_topic_dynmic.setVisibility(View.VISIBLE);

        // Page 0 means essenceArray was just replaced, so a new adapter is bound; later pages only
        // tell the existing adapter that rows were appended.
        if (page == 0) {
            adapter = new MyPublishedAdapter();
            lv_topic_dynmic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 精华话题适配器
    public class MyPublishedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows essenceArray, so appended pages show up after
            // notifyDataSetChanged.
            return essenceArray.length();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Recycles rows: a new row is inflated and its child views cached in a ViewHolder tag
            // only when convertView is null; otherwise the cached holder is reused.
            ViewHolder holder = null;
            View view = convertView;

            if (view == null) {
                // 得到一个LayoutInflater实例
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // 加载想要显示的View
                view = mInflater.inflate(R.layout.fragment_user_topic_list_item, null);
                holder.topic = (TextView) view.findViewById(R.id.tv_topic_title);
                holder.rnum = (TextView) view.findViewById(R.id.tv_topic_respone_num);
                holder.area = (TextView) view.findViewById(R.id.tv_topic_area);
                holder.rtime = (TextView) view.findViewById(R.id.tv_topic_time);
                holder.tv_looks = (TextView) view.findViewById(R.id.tv_topic_looks);
                holder.tv_topic_menuImg = (ImageView) view.findViewById(R.id.tv_topic_menuImg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The menu icon in the shared item layout is always hidden in this list.
            holder.tv_topic_menuImg.setVisibility(View.GONE);

            JSONObject obj = essenceArray.optJSONObject(index);
            holder.topic.setText(obj.optString("f_title"));
            holder.area.setText(obj.optString("f_typename"));
            // Reply count gets a leading space, while the view count is shown as received.
            holder.rnum.setText(" " + obj.optString("f_reviews"));
            // The post's timestamp is converted by Utils into a time relative to now.
            holder.rtime.setText(Utils.parseTimeToHourFromNow(obj.optLong("f_timefield")));
            holder.tv_looks.setText(obj.optString("f_views"));
            return view;
        }
    }

    // 列表项视图缓存
    public class ViewHolder {
        /**
         * Cached child views of one list row, kept so getView skips repeated findViewById lookups
         * on recycled rows.
         */
        public TextView  topic;
        public TextView  area;
        public TextView  rnum;
        public TextView  rtime;
        public TextView  tv_looks;
        public ImageView tv_topic_menuImg;
    }

    @Override
    public void showMessage() {
        // Shows the notice when essenceArray is null or empty.
        if ((essenceArray == null) || (essenceArray.length() < 1)) {
            Utils.showMessage(thisActivity, "您没有精华的信息");
        }
    }
}
