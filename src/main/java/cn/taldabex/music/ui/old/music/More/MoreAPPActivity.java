/*
 * Lists recommended apps fetched from the server and opens a tapped entry's URL with a VIEW
 * intent. onLoader prepares the shared appInfoList and calls disList, which starts ListTask and
 * binds the list to the ListView at once. The task later refills that same list and notifies the
 * adapter. Without a network, only the no-network image is shown. onDestroy cancels the task and
 * hides its wait dialog.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.model.APPInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAPPActivity extends BasicActivity {
    private Activity thisActivity;
    private Transceiver Transceiver;
    private RadioButton rb_left;
    private RadioButton rb_right;
    private ListAdapter adapter;
    private ArrayList<APPInfo> appInfoList;
    private ListView listView;
    private ListTask listTask;

    /**
     * Binding right after execute works because listItem runs on the main thread before the task's
     * result is delivered there, so adapter is already set when onPostExecute calls
     * notifyDataSetChanged.
     */
    public void disList() {
        if (isNetWorkAvailable(thisActivity)) {
            listTask = new ListTask();
            // The string argument is ignored by doInBackground.
            listTask.execute("");
            listItem(appInfoList);

        } else {
            Utils.showNetImg(thisActivity, false);
        }
    }

    /**
     * Runs the request off the main thread while a wait dialog is shown; onPostExecute hides the
     * dialog on success and onCancelled hides it on cancellation.
     */
    public class ListTask extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;
        private ArrayList<APPInfo> loaded;

        private ListTask() {
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            Utils.hideWait(waitdialog);
        }

        @Override
        public void onPreExecute() {
            // The dialog is kept in a public field so that onDestroy can hide it too.
            waitdialog = Utils.showWait(thisActivity);

        }


        @Override
        public String doInBackground(String... type) {
            // onPostExecute clears appInfoList before adding these, so this replaces the old entries
            // rather than appending to them.
            loaded = LoadAlbumList("GetCommendImg", "&mobile_type=" + 0);
            return null;
        }


        @Override
        public void onPostExecute(String resullt) {
            appInfoList.clear();
            appInfoList.addAll(loaded);
            // The adapter holds this same appInfoList instance, so refilling it in place and
            // notifying is enough to redraw the rows.
            adapter.notifyDataSetChanged();
            Utils.hideWait(waitdialog);
        }

    }

    /**
     * items is the list the adapter reads, and the click listener looks up entries in it by row
     * id.
     */
    public void listItem(final ArrayList<APPInfo> items) {
        listView = thisActivity.findViewById(R.id.list);
        // 讲 listView 与 adapter 关联
        adapter = new ListAdapter(thisActivity, items, listView);
        listView.setAdapter(adapter);
        // 为 listView 列表添加事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter returns the position as the row id, so id indexes items directly; a
                // URL that no app can open only logs the ActivityNotFoundException.
                String path = items.get((int)id).getUrl();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_uri = Uri.parse(path);
                intent.setData(content_uri);
                try {
                    MoreAPPActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates a fresh row on every call, starts an async icon load when the entry has a picture
     * URL, and otherwise shows the default icon and hides the loading bar.
     */
    public class ListAdapter extends ArrayAdapter<APPInfo> {

        private Activity mActivity;
        int count = 0; //初始化为0

        public ListAdapter(Activity activity, List<APPInfo> items, ListView listview) {
            // Resource id 0 is passed because getView inflates its own layout instead of relying
            // on the ArrayAdapter default.
            super(activity, 0, items);
            mActivity = activity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.app_list_item, null);

            TextView title = mView.findViewById(R.id.title);
            TextView describe = mView.findViewById(R.id.describe);
            ImageView image = mView.findViewById(R.id.img);
            ProgressBar bar = mView.findViewById(R.id.list_img_loading);

            final APPInfo item = getItem(position);

            title.setText(item.getTitle());
            // Two full-width spaces indent the description like the start of a paragraph.
            describe.setText("　　"+item.getDescription());

            String path = item.getPicurl();

            if (path.length() != 0) {
                Utils.asyncImageLoad(path, image, bar, 0);
            } else {
                image.setImageResource(R.drawable.more_app_default);
                bar.setVisibility(View.GONE);
            }

            return mView;
        }
    }

    /**
     * Returns the parsed list, or an empty list when the request or the parsing fails.
     */
    public ArrayList<APPInfo> LoadAlbumList(String url, String para) {
        JSONObject json;
        ArrayList<APPInfo> arraylist = new ArrayList<APPInfo>();
        try {
            json = Transceiver.SendIDEJson(url, para);
            arraylist = Transceiver.ReceiveAPPList(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arraylist;
    }

    //判断网络
    public static boolean isNetWorkAvailable(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the adapter
        // isn't touched after destruction; the dialog is hidden here as well.
        if (listTask != null) {
            listTask.cancel(true);
            Utils.hideWait(listTask.waitdialog);
        }
        super.onDestroy();
    }



    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget t = new TopWidget(this);
        t.hidePostInvidition();
        t.setTitle("应用推荐");
        return t;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * thisActivity and Transceiver must be set before disList, which uses both; appInfoList is
     * created only on the first call, so a later call keeps the existing list.
     */
    @Override
    public void onLoader() {
        AdvView adv = new AdvView(this);
        adv.addAdv();
        thisActivity = this;
        Transceiver = new Transceiver();
        if (appInfoList == null) {
            appInfoList = new ArrayList<>();
        }
        disList();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_app_list;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }
}
