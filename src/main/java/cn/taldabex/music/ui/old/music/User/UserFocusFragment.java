/*
 * Shows a pull-to-refresh list of the users the current user follows, loaded page by page from the
 * "GetFollowByUid" call with the stored "uid" and a zero-based page number. initView resets state
 * and inflates the layout, then initData wires the XListView and starts the first load; pulls
 * either reset to page 0 or advance one page. getRefreshData shows a wait dialog, fetches in the
 * background, then appends rows to focusArray (a fresh array for page 0) and calls parseData to
 * set or notify the adapter. Each row's button opens UserMsgBoxPostActivity for that user, using
 * names and ids that getView records per position.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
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

public class UserFocusFragment extends BaseFragment {
    /**
     * page is sent as "p" from 0; total comes from each response's "total" and is compared with
     * page + 1, so its starting value of 1 lets the first request through.
     */
    private int page = 0,total = 1;
    private long lastTime;
    private String strTimeLastResh;
    private Activity thisActivity;
    private LayoutInflater inflater;
    private JSONArray focusArray;
    private XListView lv_focus_list;
    private FocusAdapter adapter;
    /**
     * Lets the empty-state view appear at most once per initView.
     */
    private boolean isFirst = true;

    /**
     * Name and id per list position, written on each bind and read when a row's button is clicked;
     * they are cleared only in initView, and a refresh relies on rebinding to overwrite them.
     */
    private Map<Integer,String> userNames = new HashMap<Integer, String>();
    private Map<Integer,String> userIDs = new HashMap<Integer, String>();

    @Override
    public View initView(LayoutInflater inflater, Activity activity, Bundle savedInstanceState) {
        // Resetting before the first load starts keeps the empty-state check ready for this view.
        isFirst = true;
        this.thisActivity = activity;
        this.inflater = inflater;
        userNames.clear();
        userIDs.clear();
        page = 0;
        view = inflater.inflate(R.layout.focus_list, null);

        initData(new Bundle());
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
        getRefreshData();
        lv_focus_list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                // A refresh within 5000 ms of the last accepted one only stops the spinner, e.g. a
                // pull after 2 s sends nothing.
                if ((System.currentTimeMillis() - lastTime) < 5000) {
                    lv_focus_list.stopRefresh();
                    return;
                }
                // The header shows the previous refresh time before lastTime is moved to now.
                lv_focus_list.setRefreshTime(strTimeLastResh);// 设置下拉刷新的时间地点
                lastTime = System.currentTimeMillis();
                strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                page = 0;
                getRefreshData();
            }

            public void onLoadMore() {
                // Example: total 2 and page 0 gives 1 < 2 and loads page 1; at page 1 the
                // last-page dialog appears instead.
                if ((page + 1) < total) {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        page++;
                        getRefreshData();
                    } else {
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
            public AppProgressDialog waitdialog;
            @Override
            protected void onPreExecute() {
                // The wait dialog is hidden first thing in onPostExecute, on both the failure and
                // the success path.
                waitdialog = Utils.showWait(thisActivity);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // If page + 1 exceeds total no request is sent and jsonObject stays null, so the
                // result is handled as a failure.
                if ((page + 1) > total) {
                    return null;
                }
                Transceiver ts = new Transceiver();
                FormBody.Builder builder = ts.getFormBodyBuilder();
                try {
                    builder.add("userid", DataSave.getDataSave().Load_String("uid"));
                    builder.add("p", page + "");
                    // Any JSONException or IOException leaves jsonObject null.
                    jsonObject = ts.getBbsJSONObject("GetFollowByUid", builder);
                    Utils.printLog("focus", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                Utils.hideWait(waitdialog);
                if (jsonObject == null) {
                    // A failed page steps the counter back so the next load-more asks for the same
                    // page again.
                    if (page > 0) {
                        page--;
                    }
                    lv_focus_list.stopRefresh();
                    lv_focus_list.stopLoadMore();
                    return;
                }
                try {
                    total = jsonObject.optInt("total");
                    newArray = jsonObject.optJSONArray("list");
                    // Only page 0 replaces the held rows; later pages append.
                    if (page == 0) {
                        focusArray = new JSONArray();
                    }

                    // Example: a first load with an empty "list" leaves 0 rows, so the empty view
                    // is shown, isFirst becomes false and the list is hidden.
                    if (newArray == null || newArray.length() < 1) {
                        lv_focus_list.stopLoadMore();
                        lv_focus_list.stopRefresh();
                        if ((focusArray == null || focusArray.length() <= 1) && isFirst) {
                            view.findViewById(R.id.msg_empt).setVisibility(View.VISIBLE);
                            isFirst = false;
                        }
                        if (focusArray.length() < 1) {
                            lv_focus_list.setVisibility(View.INVISIBLE);
                        }
                    }

                    for (int i = 0; newArray != null && i < newArray.length(); i++) {
                        focusArray.put(newArray.get(i));
                    }
                    // Undoes the hiding above once any later load brings rows, e.g. a refresh
                    // after an empty first load.
                    if (focusArray.length() > 0) {
                        lv_focus_list.setVisibility(View.VISIBLE);
                    }

                    parseData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.execute();

    }

    /**
     * Stops both pull indicators; page 0 installs a new adapter over the fresh array, later pages
     * only notify because rows were appended to the array the adapter reads.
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

    }

    /**
     * Binds one row per element of focusArray; getItem and getItemId return the position itself.
     */
    public class FocusAdapter extends BaseAdapter {
        private String acepterid;
        private String aceptername;
        private ViewHolder holder;
        private String bir;

        @Override
        public int getCount() {
            return focusArray.length();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Rows use their own layout, in which the action control is an ImageButton.
                view = inflater.inflate(R.layout.userfansequare_message, null);
                holder = new ViewHolder();
                holder.photo = (MyCircleImageView) view
                        .findViewById(R.id.comment_userimg);
                holder.name = (TextView) view.findViewById(R.id.comment_username);
                holder.times = (TextView) view.findViewById(R.id.comment_date);
                holder.inNews = (ImageButton) view.findViewById(R.id.user_focus_post_innews);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JSONObject jo = focusArray.optJSONObject(position);
            aceptername = jo.optString("f_frd_name");
            acepterid = jo.optString("f_frd_id");
            // The per-position maps exist because aceptername and acepterid are shared by all rows
            // and overwritten on every bind; the click handler reads the maps by its own position
            // instead.
            userNames.put(position,aceptername);
            userIDs.put(position,acepterid);
            holder.name.setText(aceptername);

            // A missing or empty "f_babybirth" falls back to the fixed "宝宝生日未填写" text.
            if(jo.has("f_babybirth") && !TextUtils.isEmpty(jo.optString("f_babybirth"))){
                bir = jo.optString("f_babybirth");
            }else {
                bir = "宝宝生日未填写";
            }
            holder.times.setText(bir);
            // Visibility is set on every bind so a recycled row does not keep the previous row's
            // hidden or shown avatar.
            if(TextUtils.isEmpty(jo.optString("f_frd_avatar"))) {
                holder.photo.setVisibility(View.GONE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                Utils.asyncImageLoad(jo.optString("f_frd_avatar"), holder.photo, null, 0);
            }


            holder.inNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the followed user's name and id as "acepter" and "acepterid" to
                    // UserMsgBoxPostActivity.
                    Intent intent = new Intent();
                    intent.putExtra("acepter",userNames.get(position));
                    intent.putExtra("acepterid",userIDs.get(position));
                    intent.setClass(thisActivity,UserMsgBoxPostActivity.class);
                    thisActivity.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public class ViewHolder {
        public MyCircleImageView photo;
        public TextView name;
        public TextView times;
        public ImageButton inNews;
    }
}
