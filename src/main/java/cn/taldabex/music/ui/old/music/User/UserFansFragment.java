/*
 * Shows a pull-to-refresh list of the users who follow the current user, loaded page by page from
 * the "GetFollowToMeByUid" call with the stored "uid" and a zero-based page number. initView
 * inflates the layout and hands off to initData, which wires the XListView and starts the first
 * load; later pulls either reset to page 0 or advance one page. getRefreshData fetches in the
 * background, then on the main thread appends rows to focusArray (a fresh array for page 0) and
 * calls parseData, which installs a new FocusAdapter on page 0 or notifies the existing one. Each
 * row carries a follow button whose state lives in isfocus and in the row's own "f_is_mutualfans"
 * value, and tapping it while not followed sends "FollowUser".
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.frame.BaseFragment;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansFragment extends BaseFragment{ // 粉丝

    /**
     * page is sent as "p" and counts from 0; total is read from each response's "total" and
     * compared with page + 1 as a page count, so its starting value of 1 lets the first request
     * through.
     */
    private int page = 0,total = 1;
    /**
     * lastTime is when the last accepted refresh began and drives the 5-second refresh throttle;
     * strTimeLastResh is that time as text for the pull header.
     */
    private long lastTime;
    private String strTimeLastResh;
    private Activity thisActivity;
    private LayoutInflater inflater;
    /**
     * Holds every row loaded so far across pages; the adapter reads it directly, so appending here
     * and notifying is enough to grow the list.
     */
    private JSONArray focusArray;
    private XListView lv_focus_list;
    private FocusAdapter adapter;
    /**
     * Lets the empty-state view be shown at most once until initView runs again.
     */
    private boolean isFirst = true;

    /**
     * Follow state per list position, written by getView on every bind and read by the button's
     * click handler; it is keyed by position, not by user id, and is cleared on refresh.
     */
    private Map<Integer,Boolean> isfocus = new HashMap<Integer, Boolean>();

    @Override
    public View initView(LayoutInflater inflater, Activity activity, Bundle savedInstanceState) {
        this.thisActivity = activity;
        this.inflater = inflater;
        page = 0;
        // view must be inflated before initData, which looks up the list inside it.
        view = inflater.inflate(R.layout.focus_list, null);

        initData(new Bundle());
        // Reset after initData still takes effect before the first result, because onPostExecute
        // is posted to the main thread and runs only after this method returns.
        isFirst = true;

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        lv_focus_list = (XListView) view.findViewById(R.id.msg_list_view);
        lv_focus_list.setPullLoadEnable(true);
        lv_focus_list.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        lv_focus_list.setRefreshTime(strTimeLastResh);// 设置下拉刷新初始的文字
        // The first load starts before the listener is attached, so it does not depend on any pull
        // gesture.
        getRefreshData();
        lv_focus_list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                // A refresh within 5000 ms of the last accepted one is dropped, e.g. a pull 3 s
                // after the previous refresh only stops the spinner and sends no request.
                if ((System.currentTimeMillis() - lastTime) < 5000) {
                    lv_focus_list.stopRefresh();
                    return;
                }
                // The header gets the previous refresh time before lastTime moves, so it shows
                // when the list was last refreshed.
                lv_focus_list.setRefreshTime(strTimeLastResh);// 设置下拉刷新的时间地点
                lastTime = System.currentTimeMillis();
                strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                page = 0;
                // Positions are rebuilt from page 0, so old follow states must not linger for rows
                // that now sit at other positions.
                isfocus.clear();
                getRefreshData();
            }

            public void onLoadMore() {
                // Example: with total 3, page 1 gives 2 < 3 and loads page 2; at page 2 the check
                // fails and the last-page dialog is shown.
                if ((page + 1) < total) {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        page++;
                        getRefreshData();
                    } else {
                        // Offline, page is left unchanged, so the next pull asks for the same
                        // page.
                        lv_focus_list.stopLoadMore();
                    }
                } else {
                    new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    lv_focus_list.stopLoadMore();
                }
            }
        });
    }

    private void getRefreshData() {
        new AsyncTask<Void, Void, Void>() {
            public JSONObject jsonObject;
            public JSONArray newArray;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // When page + 1 exceeds total no request is made and jsonObject stays null, so
                // onPostExecute takes the failure path; a response without "total" gives 0 through
                // optInt, after which even page 0 is skipped.
                if ((page + 1) > total) {
                    return null;
                }
                Transceiver ts = new Transceiver();
                FormBody.Builder builder = ts.getFormBodyBuilder();
                try {
                    builder.add("userid", DataSave.getDataSave().Load_String("uid"));
                    builder.add("p", page + "");
                    // Any JSONException or IOException leaves jsonObject null, which onPostExecute
                    // treats as a failed page.
                    jsonObject = ts.getBbsJSONObject("GetFollowToMeByUid",
                            builder);
                    Utils.printLog("fans",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // On failure the page counter is stepped back so the next load-more retries the
                // same page, e.g. a failed page 2 returns page to 1.
                if(jsonObject == null) {
                    lv_focus_list.stopRefresh();
                    lv_focus_list.stopLoadMore();
                    if (page > 0) {
                        page--;
                    }
                    return;
                }
                try {
                    // Overwritten by every response, so the page limit follows the latest server
                    // answer.
                    total = jsonObject.optInt("total");
                    newArray = jsonObject.optJSONArray("list");

                    // Only a page-0 result discards old rows; later pages append to the same
                    // array.
                    if (page == 0) {
                        focusArray = new JSONArray();
                    }

                    // A missing or empty "list" hides the list view when no rows are held. The empty-state view is shown
                    // at most once per initView, and only while no more than one row is held.
                    if (newArray == null || newArray.length() < 1) {
                        lv_focus_list.stopLoadMore();
                        lv_focus_list.stopRefresh();
                        if ((focusArray == null || focusArray.length() <= 1)
                                && isFirst) {
                            view.findViewById(R.id.msg_empt).setVisibility(View.VISIBLE);
                            isFirst = false;
                        }
                        if (focusArray.length() < 1) {
                            lv_focus_list.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The loop condition also covers a missing "list", in which case nothing is
                    // appended.
                    for (int i = 0; newArray != null && i < newArray.length(); i++) {
                        focusArray.put(newArray.get(i));
                    }

                    // Runs even for an empty page, so a page-0 refresh with no rows still installs
                    // a fresh empty adapter.
                    parseData();
                } catch (JSONException e) {
                }


            }
        }.execute();
    }

    /**
     * Stops both pull indicators, then on page 0 sets a new adapter, which also returns the list
     * to its top; for later pages it only notifies, since rows were appended to the array the
     * adapter already reads.
     */
    private void parseData() {
        lv_focus_list.stopRefresh();
        lv_focus_list.stopLoadMore();
        if (page == 0) {
            adapter = new FocusAdapter();
            lv_focus_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessage() {
        // Only writes a separator line to the log.
        Utils.printLog("================");
    }

    /**
     * Binds one row per element of focusArray; getItem and getItemId both return the position
     * itself, not the row data.
     */
    public class FocusAdapter extends BaseAdapter {

        private ViewHolder holder;
        private String bir;
        private String f_frd_id;
        private TextView user_focus_post_innews;
        @Override
        public int getCount() {
            return focusArray.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final  int position, View convertView, ViewGroup viewGroup) {

            // Inflates and caches child views only for a new row; a recycled row reuses its
            // ViewHolder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userfansequare, null);
                holder = new ViewHolder();
                holder.photo = (MyCircleImageView) convertView
                        .findViewById(R.id.comment_userimg);
                holder.name = (TextView) convertView.findViewById(R.id.comment_username);
                holder.times = (TextView) convertView.findViewById(R.id.comment_date);
                holder.inNews = (TextView) convertView.findViewById(R.id.user_focus_post_innews);
                // Keeps the button's inflated text colors so a recycled row that showed the
                // followed color can be returned to the original "加关注" look.
                holder.inNewsColors = holder.inNews.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // jo is captured by the click handler below, so the request and the later
            // "f_is_mutualfans" update act on this row's object.
            JSONObject jo = focusArray.optJSONObject(position);
            f_frd_id = jo.optString("f_user_id");

            holder.name.setText(jo.optString("f_frd_name"));
            // A missing or empty "f_babybirth" shows the fixed "宝宝生日未填写" text instead.
            if(jo.has("f_babybirth") && !TextUtils.isEmpty(jo.optString("f_babybirth"))){
                 bir = jo.optString("f_babybirth");
            }else {
                 bir = "宝宝生日未填写";
            }
            holder.times.setText(bir);
            if (!TextUtils.isEmpty(jo.optString("f_avatar"))) {
                Utils.asyncImageLoad(jo.optString("f_avatar"), holder.photo, null, 0);
            }
            // optInt gives 0 when "f_is_mutualfans" is missing, so only an explicit 1 shows the
            // followed style; the same value sets isfocus for this position on every bind.
            int is_relation = jo.optInt("f_is_mutualfans");
            if(is_relation == 1){
                holder.inNews.setBackgroundResource(R.drawable.is_bg);
                holder.inNews.setText("已关注");
                holder.inNews.setTextColor(thisActivity.getResources().getColor(R.color.bg_text));
                isfocus.put(position, true);
            } else {
                isfocus.put(position, false);
                holder.inNews.setBackgroundResource(R.drawable.no_focus_bg);
                holder.inNews.setText("加关注");
                holder.inNews.setTextColor(holder.inNewsColors);
            }

            // A new listener is set on every bind so it captures this bind's position and row
            // object.
            holder.inNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isfocus is written by getView just above, so the lookup has a value for any
                    // bound row; it is set to true before the request so further taps show the
                    // "已关注！" toast instead of sending again.
                    if(!isfocus.get(position)){
                        isfocus.put(position,true);

                        new AsyncTask<Void, Void, Void>() {
                            public JSONObject js;
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    Transceiver ts = new Transceiver();
                                    // The request carries the stored session values and the row's
                                    // "f_user_id" as the user to follow.
                                    FormBody.Builder builder = new FormBody.Builder();
                                    DataSave data = DataSave.getDataSave();
                                    builder.add("userid", data.Load_String("uid"));
                                    builder.add("sid", data.Load_String("sid"));
                                    builder.add("code", data.Load_String("code"));
                                    builder.add("btime", data.Load_String("btime"));
                                    builder.add("sid", data.Load_String("sid"));
                                    builder.add("frienduid", jo.optString("f_user_id"));
                                    js = ts.getBbsJSONObject("FollowUser", builder);
                                    Utils.printLog("js",js.toString());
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
                                // With no response nothing on screen changes, but isfocus stays
                                // true until the next bind restores it from "f_is_mutualfans",
                                // which lets the user try again.
                                if(js == null)
                                    return;
                                // An "error" value of 1 is handled as success: the tapped button
                                // takes the followed style and "f_is_mutualfans" is set to 1 in
                                // the row so later binds keep that state.
                                if(js.optInt("error") == 1){
                                    ((TextView) v).setText("已关注");
                                    ((TextView) v).setTextColor(thisActivity.getResources().getColor(R.color.bg_text));
                                    ((TextView) v).setBackgroundResource(R.drawable.is_bg);
                                    try {
                                        jo.put("f_is_mutualfans", 1);
                                    } catch (JSONException e) {
                                    }
                                    FocusAdapter.this.notifyDataSetChanged();
                                    Utils.showMessageToast(thisActivity,js.optString("msg"));
                                }else {
                                    // On any other "error" value only the server's "msg" is shown,
                                    // and isfocus stays true until the row is bound again.
                                    Utils.showMessageToast(thisActivity,js.optString("msg"));
                                }
                            }
                        }.execute();
                    }else {
                        Utils.showMessageToast(thisActivity,"已关注！");
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Cached child views of one row, plus the button's inflated text colors used to restore the
     * unfollowed look.
     */
    public class ViewHolder {
        public MyCircleImageView photo;
        public TextView name;
        public TextView times;
        public TextView inNews;
        public ColorStateList inNewsColors;
    }
}
