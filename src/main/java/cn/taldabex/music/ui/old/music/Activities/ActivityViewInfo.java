/*
 * Shows one event's detail page. onCreate reads the "aid" and "title" intent extras, then ListTask
 * loads the event record on a worker thread, renders its HTML body in the WebView and binds the
 * register and list buttons. A menu button reveals a panel whose buttons hide it, request share
 * info (FXTask), add a favourite (SCJTask) or close the screen. All three tasks share the
 * activityInfo field that ListTask writes. FXTask and SCJTask return early while it is null, so
 * sharing and favouriting only work after a successful load.
 */
package cn.taldabex.music.ui.old.music.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.model.ActivityInfo;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewInfo extends AppCompatActivity {
    private Activity thisActivity;
    private Transceiver transceiver;
    private PublicWidgets publicWidgets;
    private ListTask listTask;
    private String aid,title;
    private ActivityInfo activityInfo;
    private LinearLayout layout_box;
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs only on API level 26 and only when the window is translucent or floating, and it
        // runs ahead of super.onCreate.
        if (Build.VERSION.SDK_INT == 26 && Utils.isTranslucentOrFloating(this)) {
            Utils.fixOrientation(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_info);
        Utils.setStatusBar(this,0);

        thisActivity=this;
        transceiver = new Transceiver();
        AdvView advView=new AdvView(this);
        advView.addAdv();

        TextView title_text=(TextView) thisActivity.findViewById(R.id.common_activity_title_text);
        webview=(WebView)thisActivity.findViewById(R.id.webview);
        publicWidgets=new PublicWidgets(this);
        publicWidgets.GoBackAndUnMiniPlay(webview);

        // aid must be read before disList, because ListTask sends it as the "id" form field. A
        // missing extra leaves it null.
        aid=getIntent().getStringExtra("aid");
        title_text.setText("活动");
        title=getIntent().getStringExtra("title");
        // disList runs before layout_box is assigned. That is fine because only click handlers and
        // task callbacks touch layout_box, and they run after onCreate returns.
        disList();

        // This panel holds the close, share, favourite and exit buttons. It stays hidden until the
        // menu button is tapped.
        layout_box=(LinearLayout) thisActivity.findViewById(R.id.spend_box);
        Button menu = (Button) findViewById(R.id.common_activity_title_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.VISIBLE);
            }
        });

        Button spend1 =(Button) thisActivity.findViewById(R.id.done_spend1);
        spend1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.GONE);
            }
        });
        Button spend2 =(Button) thisActivity.findViewById(R.id.done_spend2);
        spend2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button leaves the panel visible. FXTask hides it only when the request
                // produced no response.
                new FXTask().execute("");
            }
        });
        Button spend4 =(Button) thisActivity.findViewById(R.id.done_spend4);
        spend4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel hides at once, and SCJTask reports the result later by toast.
                new SCJTask().execute("");
                layout_box.setVisibility(View.GONE);
            }
        });
        Button spend5 =(Button) thisActivity.findViewById(R.id.done_spend5);
        spend5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.GONE);
                thisActivity.finish();
            }
        });
    }
    /**
     * ListTask starts only when a network is connected. Otherwise the no-network image is shown,
     * activityInfo stays null, and the register and list buttons are never bound.
     */
    public void disList(){
        if (isNetWorkAvailable(thisActivity)) {
            listTask = new ListTask();
            listTask.execute("");
        } else {
            Utils.showNetImg(thisActivity,false);
        }
    }
    /**
     * The progress dialog is shown on the UI thread, the record is fetched on the worker thread,
     * then the WebView and buttons are filled on the UI thread. The register and list buttons get
     * listeners only here.
     */
    public class ListTask extends AsyncTask<String, String, String> {
        public AppProgressDialog waitdialog;

        private ListTask() {}

        @Override
        public void onPreExecute() {
            waitdialog =Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            // LoadAlbumList returns a default ActivityInfo when its request throws. Both share
            // keys are reset to empty strings here and again by the register button, while FXTask
            // fills them in.
            activityInfo =LoadAlbumList("GetHDinfoById",aid);
            DataSave dataSave=MusicApplication.INSTANCE.getDataSave();
            dataSave.Save_String("","sharefrom");
            dataSave.Save_String("","shareid");
            return null;
        }
        @Override
        public void onCancelled() {
            super.onCancelled();
            // A cancel from onDestroy skips onPostExecute, so the wait dialog has to be dismissed
            // here instead.
            Utils.hideWait(waitdialog);
        }
        @Override
        public void onPostExecute(String s) {
            Utils.hideWait(waitdialog);
            // The body string is rendered as UTF-8 HTML with about:blank as its base URL.
            webview.loadDataWithBaseURL("about:blank", activityInfo.getBody(), "text/html", "utf-8", null);

            Button commit = (Button) thisActivity.findViewById(R.id.ActivityReg);
            Button apply = (Button) thisActivity.findViewById(R.id.ActivityList);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataSave dataSave=MusicApplication.INSTANCE.getDataSave();
                    dataSave.Save_String("","sharefrom");
                    dataSave.Save_String("","shareid");
                    // The register button clears the share keys, then opens the share screen with
                    // fixed text and a topic link built from the record's article id.
                    Utils.gotoShareActivity(ActivityViewInfo.this,"我在星河音乐屋报名参加了一个不错的活动，推荐给大家","http://bbs.example/showtopic-"+activityInfo.getArtId()+".html");
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "" prefix turns the article id and the address flag into strings before
                    // they go to ActivityViewInfoReg as extras.
                    Intent intent = new Intent();
                    intent.putExtra("title", activityInfo.getTitle());
                    intent.putExtra("aid", "" + activityInfo.getArtId());
                    intent.putExtra("f_is_address", "" + activityInfo.getIsAddress());
                    intent.setClass(thisActivity, ActivityViewInfoReg.class);
                    thisActivity.startActivity(intent);
                }
            });
        }
    }
    /**
     * The id is posted as a form field under the given method name, and the JSON reply is
     * converted to an ActivityInfo. On a JSON or IO exception the trace is printed and the fresh
     * default object is returned.
     */
    public ActivityInfo LoadAlbumList(String method,String _id) {
        ActivityInfo activityinfo =new ActivityInfo();
        try {
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            builder.add("id", _id);
            JSONObject jsonData = transceiver.getMusicJSONObject(method, builder);

            activityinfo = transceiver.ReceiveActivityInfo(jsonData);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return activityinfo;
    }
    /**
     * Returns true only when there is an active network and it reports connected. A null
     * NetworkInfo (no active network) gives false.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Fetches share content for the event. jsonObject stays null when activityInfo is missing or
     * the request throws, and onPostExecute treats null as a network failure.
     */
    public class FXTask extends AsyncTask<String, String, String>  {
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        private FXTask() {}

        @Override
        public void onPreExecute() {
            waitdialog =Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            if (activityInfo == null) {
                return null;
            }
            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();

            DataSave dataSave=MusicApplication.INSTANCE.getDataSave();
            // The event's source and id are saved under "sharefrom" and "shareid" before the
            // request is sent.
            dataSave.Save_String(activityInfo.getFrom(),"sharefrom");
            dataSave.Save_String(aid,"shareid");

            try {
                // The from and id parameters are appended to the method string itself, not added
                // to the form builder.
                jsonObject = transceiver.SendJson("GetShareInfo&from="+activityInfo.getFrom()+"&id="+aid);

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onCancelled() {
            super.onCancelled();
        }
        @Override
        public void onPostExecute(String s) {
            Utils.hideWait(waitdialog);
            if (jsonObject==null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
                layout_box.setVisibility(View.GONE);
            }else{
                // An error value of 0 means success. The "info" object then supplies the text, URL
                // and picture for the share screen, and a missing info object does nothing. A
                // non-zero error shows the server's "msg".
                if (jsonObject.optInt("error")==0){
                    JSONObject info = jsonObject.optJSONObject("info");
                    if (info != null)
                        Utils.gotoShareActivity(ActivityViewInfo.this,info.optString("content"),info.optString("f_url"),info.optString("picurl"));
                }else{
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }
            }
        }
    }
    /**
     * Adds the event to favourites with no progress dialog. The same null-on-failure handling as
     * FXTask applies to jsonObject.
     */
    public class SCJTask extends AsyncTask<String, String, String>  {
        public JSONObject jsonObject;

        private SCJTask() {}

        @Override
        public void onPreExecute() {}
        @Override
        public String doInBackground(String... params) {
            if (activityInfo == null) {
                return null;
            }
            DataSave dataSave= DataSave.getDataSave();
            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();

            try {
                // The token sent is whatever string is saved under "userId". It is concatenated
                // into the method string along with from and aid.
                jsonObject = transceiver.SendJson("SetFavoriteBy&token="+dataSave.Load_String("userId")+"&from="+activityInfo.getFrom()+"&aid="+aid);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onCancelled() {
            super.onCancelled();
        }
        @Override
        public void onPostExecute(String s) {
            // The request failed; the panel is already hidden, so only a toast reports it.
            if (jsonObject==null) {
                Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");
                return;
            }
            // An error value of 0 is treated as success. Any other value shows the server's "msg"
            // text.
            if (jsonObject.optInt("error")==0){
                Utils.showMessageToast(thisActivity, "添加收藏成功");
            }else{
                Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
            }
        }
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
        // ListTask is the only task kept in a field, so it is the only one cancelled here.
        // cancel(true) may interrupt its worker thread and sends its completion to onCancelled.
        if (listTask != null) {
            listTask.cancel(true);
        }
        super.onDestroy();
    }
}
