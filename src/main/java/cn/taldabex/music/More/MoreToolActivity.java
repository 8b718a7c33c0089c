/*
 * Lists tools in a screen and opens each one's screen or web page when tapped. onCreate puts four
 * fixed calculator entries (types 91 to 94) into the shared tools list. When a network is
 * connected, loadTools starts LoadToolsTask and binds the list to a ToolAdapter at once. When the
 * fetch ends, the task rebuilds that same list as the fetched tools followed by the four fixed
 * entries, then refreshes the adapter. The back key asks for confirmation before stopping the
 * music service and ending the process.
 */
package cn.taldabex.music.More;

import cn.taldabex.music.ui.old.model.ToolInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Tools.ToolActivityFMQ;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTZ;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityXX;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;
import cn.taldabex.music.Tools.ToolWebActivity;
import cn.taldabex.music.ui.old.service.MusicService;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多功能activity
 */
public class MoreToolActivity extends Activity {

    /**
     * Holds this activity, so the inner listener, adapter and task can use it; it is set in
     * onCreate before loadTools runs.
     */
    private Activity activity;

    /**
     * Created by showTools. onPostExecute calls notifyDataSetChanged on it, so showTools must run
     * before the task finishes. Both run on the UI thread, and showTools is called right after
     * execute, so that order holds.
     */
    private ToolAdapter adapter;

    private Transceiver netClient;

    /**
     * Kept so onDestroy can cancel a fetch that is still running and close its wait dialog.
     */
    private LoadToolsTask loadTask;

    private ListView listView;

    private PublicWidgets utils;

    //工具列表
    private ArrayList<ToolInfo> tools;

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.app_name))
                .setMessage("是否退出")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    // The Yes button reaches the service through its static instance, which must
                    // be non-null here, and then ends the whole process.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //停止服务
                        MusicService.mService.stopSelf();
                        System.exit(0);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消窗口
                dialog.cancel();
            }
        }).show();
    }

    public void onCreate(Bundle savedInstanceState) {
        boolean isSystemBarEnable;
        // Only on SDK 26, and only when the activity is translucent or floating, is the
        // orientation fixed, and this happens before super.onCreate.
        if (android.os.Build.VERSION.SDK_INT == 26) {
            isSystemBarEnable = Utils.isTranslucentOrFloating(this);
            if (isSystemBarEnable) {
                Utils.fixOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before showTools looks up R.id.tools_list in it.
        setContentView(R.layout.more_part_ut);

        Utils.setStatusBar(this, 0);
        new AdvView(this).addAdv();

        utils = new PublicWidgets(this);
        utils.GoBackAndUnMiniPlay();

        activity = this;
        netClient = new Transceiver();

        if (tools == null) {
            tools = new ArrayList<ToolInfo>();
        }

        // These four local calculators are listed first. onPostExecute later clears the list and
        // appends the same four again after the fetched tools.
        ToolInfo tieTool = new ToolInfo();
        tieTool.setName("锌摄入计算器");
        tieTool.setDescription("亲爱的爸爸妈妈们都在为宝宝的健康成长默默地付出着，精心的呵");
        tieTool.setPicurl("");
        // The type alone tells the click handler which page to open: 91 to 94 each map to one web
        // page.
        tieTool.setType(91);
        tools.add(tieTool);

        ToolInfo hongtools = new ToolInfo();
        hongtools.setName("钙摄入计算器");
        hongtools.setDescription("所谓妈妈记账本，是用来记录妈妈日常的开销可以是关于：育儿开销");
        hongtools.setPicurl("");
        hongtools.setType(92);
        tools.add(hongtools);

        ToolInfo hongtools2 = new ToolInfo();
        hongtools2.setName("蛋白质摄入计算器");
        hongtools2.setDescription("如何计算孕产期，对于第一次当妈妈的人来说还真不知道哦");
        hongtools2.setPicurl("");
        hongtools2.setType(93);
        tools.add(hongtools2);

        ToolInfo hongtools3 = new ToolInfo();
        hongtools3.setName("铁摄入计算器");
        hongtools3.setDescription("通常在您知道自己怀孕后，医生会帮助您计算分娩日期");
        hongtools3.setPicurl("");
        hongtools3.setType(94);
        tools.add(hongtools3);


        // Needs activity and tools to be set already, because loadTools passes both on.
        loadTools();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatService.onResume in onResume, so statistics see each visible span of this
        // activity.
        StatService.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(activity);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) does not run onCancelled straight away, so the wait dialog is hidden here
        // and does not outlive the activity.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            Utils.hideWait(loadTask.progressDialog);
        }
        super.onDestroy();
    }

    public void loadTools() {
        // Without a network, showTools is never called, so the list gets no adapter and only the
        // network image is shown.
        boolean netStatus = isNetworkAvailable(activity);
        if (netStatus) {
            loadTask = new LoadToolsTask();
            // The "" argument is ignored, because doInBackground always asks for "GetTools" and
            // "NO".
            loadTask.execute("");
            // This binds the four local items at once. The task later rewrites this same list
            // object, so the rows update without a new adapter.
            showTools(tools);
        } else {
            Utils.showNetImg(activity, false);
        }
    }

    public void showTools(final ArrayList<ToolInfo> items) {

        // Each call builds a new adapter over the given list. The click listener captures that
        // list, so later changes to it are seen when a row is clicked.
        listView = (ListView) activity.findViewById(R.id.tools_list);
        adapter = new ToolAdapter(activity, items, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent tzIntent = new Intent();
                // arg3 is the row id, and ArrayAdapter returns the position as the id, so it
                // indexes items directly. Types 3, 5, 6 and 7 open local screens. Types 91 to 94
                // open ToolWebActivity with a title and a URL. For example, tapping the calcium
                // row (type 92) sends "钙摄入计算器" and gai.htm.
                if (items.get((int) arg3).getType() == 3) {
                    tzIntent.setClass(activity, ToolActivityTZ.class);
                }
                if (items.get((int) arg3).getType() == 5) {
                    tzIntent.setClass(activity, ToolActivityXX.class);
                }
                if (items.get((int) arg3).getType() == 6) {
                    tzIntent.setClass(activity, ToolActivityFMQ.class);
                }
                if (items.get((int) arg3).getType() == 7) {
                    tzIntent.setClass(activity, ToolActivityYCQ.class);
                }
                if (items.get((int) arg3).getType() == 91) {//锌
                    tzIntent.putExtra("title", items.get((int) arg3).getName());
                    tzIntent.putExtra("url", "http://app.api.toolsite.example/tools/xin.htm");
                    tzIntent.setClass(activity, ToolWebActivity.class);
                }
                if (items.get((int) arg3).getType() == 92) {//钙
                    tzIntent.putExtra("title", items.get((int) arg3).getName());
                    tzIntent.putExtra("url", "http://app.api.toolsite.example/tools/gai.htm");
                    tzIntent.setClass(activity, ToolWebActivity.class);
                }
                if (items.get((int) arg3).getType() == 93) {//蛋白质
                    tzIntent.putExtra("title", items.get((int) arg3).getName());
                    tzIntent.putExtra("url", "http://app.api.toolsite.example/tools/danbaizhi.htm");
                    tzIntent.setClass(activity, ToolWebActivity.class);
                }
                if (items.get((int) arg3).getType() == 94) {//铁
                    tzIntent.putExtra("title", items.get((int) arg3).getName());
                    tzIntent.putExtra("url", "http://app.api.toolsite.example/tools/tie.htm");
                    tzIntent.setClass(activity, ToolWebActivity.class);
                }
                activity.startActivity(tzIntent);
            }
        });
    }

    /**
     * 加载工具
     */
    public ArrayList<ToolInfo> fetchTools(String urlKey, String urlKey2) {
        // Starts empty, so any caught protocol, JSON or IO error returns an empty list instead of
        // throwing. This is a blocking network call, so it must run off the UI thread, as
        // doInBackground does.
        ArrayList<ToolInfo> showtools = new ArrayList<ToolInfo>();
        try {
            JSONObject json = netClient.SendJson(urlKey, urlKey2);
            showtools = netClient.ReceiveToolList(json);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return showtools;
    }


    public class ToolAdapter extends ArrayAdapter<ToolInfo> {

        private Activity context;

        public ToolAdapter(Activity context, List<ToolInfo> objects, ListView listView) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the one the base class keeps.
            super(context, 0, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. Each row shows
            // only the name and description, with the default image and the progress bar hidden.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.more_part_ut_item, null);
            TextView tool_title = (TextView) itemView.findViewById(R.id.tool_title);
            TextView tool_des = (TextView) itemView.findViewById(R.id.tool_des);
            ImageView tool_img = (ImageView) itemView.findViewById(R.id.tool_img);
            ProgressBar tool_progress = (ProgressBar) itemView.findViewById(R.id.tool_progress);
            ToolInfo utf = getItem(position);
            tool_title.setText(utf.getName());
            tool_des.setText(utf.getDescription());
            tool_img.setImageResource(R.drawable.default_img);
            tool_progress.setVisibility(View.GONE);
            return itemView;
        }
    }//ToolAdapter end

    /**
     * 网络状态判断
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as unavailable
        // here.
        return info != null && info.isConnected();
    }

    /**
     * 异步加载更多热门工具
     */
    private class LoadToolsTask extends AsyncTask<String, Integer, String> {
        /**
         * Created in onPreExecute. It is hidden again by onPostExecute, by onCancelled or by the
         * activity's onDestroy.
         */
        private AppProgressDialog progressDialog;

        /**
         * Written on the worker thread and read in onPostExecute on the UI thread. AsyncTask makes
         * the value written in the background visible there.
         */
        private ArrayList<ToolInfo> fetchedTools;

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread, so it only fetches. onPostExecute puts the result into the
            // shared list.
            fetchedTools = fetchTools("GetTools", "NO");
            // The result string is not used; the data travels through fetchedTools.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = Utils.showWait(activity);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(progressDialog);
            // The shared list is cleared even when the fetch failed, so the local items added in
            // onCreate are dropped until they are put back below.
            tools.clear();
            // Fetched tools come first. For example, 5 fetched tools give 9 rows: those 5, then
            // types 91, 92, 93 and 94. A failed fetch leaves just the four local rows.
            tools.addAll(fetchedTools);
            ToolInfo tieTool = new ToolInfo();
            tieTool.setName("锌摄入计算器");
            tieTool.setDescription("亲爱的爸爸妈妈们都在为宝宝的健康成长默默地付出着，精心的呵");
            tieTool.setPicurl("");
            tieTool.setType(91);
            tools.add(tieTool);

            ToolInfo hongtools = new ToolInfo();
            hongtools.setName("钙摄入计算器");
            hongtools.setDescription("所谓妈妈记账本，是用来记录妈妈日常的开销可以是关于：育儿开销");
            hongtools.setPicurl("");
            hongtools.setType(92);
            tools.add(hongtools);

            ToolInfo hongtools2 = new ToolInfo();
            hongtools2.setName("蛋白质摄入计算器");
            hongtools2.setDescription("如何计算孕产期，对于第一次当妈妈的人来说还真不知道哦");
            hongtools2.setPicurl("");
            hongtools2.setType(93);
            tools.add(hongtools2);

            ToolInfo hongtools3 = new ToolInfo();
            hongtools3.setName("铁摄入计算器");
            hongtools3.setDescription("通常在您知道自己怀孕后，医生会帮助您计算分娩日期");
            hongtools3.setPicurl("");
            hongtools3.setType(94);
            tools.add(hongtools3);

            // The adapter wraps this same tools list, so a notification is enough to redraw it.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs when the task was cancelled instead of finishing, so onPostExecute does not
            // close the dialog.
            Utils.hideWait(progressDialog);
        }

    }


}
