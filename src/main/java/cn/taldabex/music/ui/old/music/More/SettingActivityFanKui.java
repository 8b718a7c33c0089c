/*
 * Collects a contact email and a feedback text, then sends them to a server in the background. The
 * post button in the top widget calls postcallback, which runs disList. disList checks the
 * network, checks the email against a pattern and checks that the feedback is not empty, and only
 * then starts a ListTask. The task shows a wait dialog, sends both fields through LoadAlbumList on
 * a worker thread and stores the reply in sHtml. Back on the UI thread it shows either a network
 * notice or the reply in a dialog whose button closes the activity.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TopWidgetPost;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import cn.taldabex.music.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivityFanKui extends BasicActivity implements TopWidgetPost.Postcallback {

    /**
     * Written by the background task and read in onPostExecute; null means the send or the reply
     * handling failed.
     */
    private String sHtml;
    /**
     * One instance is made in onCreate and used by every LoadAlbumList call.
     */
    private Transceiver Transceiver;
    private EditText fankui_text,email_text;
    private PublicWidgets publicWidgets;

    public int getLayout() {
        return R.layout.setting_fankui;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidgetPost post = new TopWidgetPost(thisActivity);
        post.setTitle("意见与反馈");
        post.setPostListener(this);
        return topWidget;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoader() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Transceiver = new Transceiver();

        // Asks for the soft keyboard to stay shown while this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        email_text = (EditText) thisActivity.findViewById(R.id.address);
        fankui_text = (EditText) thisActivity.findViewById(R.id.fhfk);

    }



    /**
     * Holds the most recently started task; each valid post replaces it, and nothing here cancels
     * an earlier one.
     */
    private ListTask listTask;

    public void disList() {
        if (isNetWorkAvailable(thisActivity)) {


            Pattern pStr = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
            Matcher pre = pStr.matcher(email_text.getText().toString());

            // The email is checked before the content; each failure shows an alert and returns
            // before any task starts.
            if(!pre.matches()){

                new AlertDialog.Builder(thisActivity).setTitle(
                        thisActivity.getResources().getText(R.string.app_name))
                        .setMessage("请输入正确的邮箱地址")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();

                return;
            }

            // Only a zero length is rejected, so text made of spaces passes.
            if(fankui_text.getText().length()==0){
                new AlertDialog.Builder(thisActivity).setTitle(
                        thisActivity.getResources().getText(R.string.app_name))
                        .setMessage("反馈不能为空")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();

                return;
            }


            listTask = new ListTask();
            listTask.execute("");
        } else {
            // When offline, no task is started and only the network notice is shown.
            Utils.showNetImg(thisActivity, false);
        }
    }


    /**
     * One-shot task: each post creates a new instance, and the string passed to execute is not
     * used.
     */
    public class ListTask extends AsyncTask<String, Void, String> {

        public AppProgressDialog waitdialog;

        private ListTask() {
        }

        @Override
        protected void onPreExecute() {

            // Kept in a field so that both onCancelled and onPostExecute can hide it.
            this.waitdialog = Utils.showWait(thisActivity);

        }

        @Override
        protected String doInBackground(String... args) {

                    // The form is built as a query fragment that starts with '&'. The values are
                    // encoded as typed, and from is always 2.
                    String ss ="&mail="+Uri.encode(email_text.getText().toString())+"&content="+Uri.encode(fankui_text.getText().toString())+"&from=2";
                    // The reply goes into sHtml rather than into the return value, and
                    // onPostExecute reads it from there.
                    sHtml = LoadAlbumList("Suggest",ss);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.hideWait(waitdialog);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // A failed send keeps the screen open. Otherwise the reply is shown, and pressing the
            // button finishes the activity.
            if (sHtml == null) {
                Utils.showNetImg(thisActivity, false);
                return;
            }
            new AlertDialog.Builder(thisActivity).setTitle(
                    thisActivity.getResources().getText(R.string.app_name))
                    .setMessage(sHtml)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                    finish();
                                }
                            }).show();
        }

    }


    /**
     * Sends param under the action name i with SendJson, then passes the JSON reply and the key
     * "fk" to ReceiveToolInfo and returns what that gives. A JSON or IO exception is printed and
     * leaves the result null, which onPostExecute treats as a failed send.
     */
    public String LoadAlbumList(String i,String param) {

        String js = null;

        try {
            JSONObject json = null;

            json = Transceiver.SendJson(i,param);

            js = Transceiver.ReceiveToolInfo("fk",json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the info is null and the result is false.
     */
    public static boolean isNetWorkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        return ((info != null) && (info.isConnected()));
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
        super.onDestroy();
    }

    @Override
    public void postcallback() {
        // Entry point from the top widget's post button into validation and sending.
        disList();
    }

    @Override
    public void finishcallback() {
        // Closes the screen without sending anything.
        finish();
    }

}
