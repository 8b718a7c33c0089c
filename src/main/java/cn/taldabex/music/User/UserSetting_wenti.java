/*
 * Shows the common-questions page by fetching a JSON object from the "question" endpoint and
 * rendering its "sHTML" field in a WebView. onCreate starts the fetch only when a network is
 * available; otherwise it just shows a message. The fetch runs in an AsyncTask that opens a
 * loading dialog first and stores the reply in the activity field questionJson from the background
 * thread. Back on the UI thread, it reads that field to choose between loading the page and
 * showing a failure message.
 */
package cn.taldabex.music.User;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题类显示系统的常见问题
 */
public class UserSetting_wenti extends BasicActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        webView = (WebView) findViewById(R.id.user_webview);
        netClient = new ApiClient(thisActivity);

        if (AppUtils.isNetworkAvailable(thisActivity))
        {
            // The string argument is never read by doInBackground.
            new LoadQuestionTask().execute("");
        }
        else
        {
            AppUtils.showMessage(thisActivity, "请先检查您的网络~");
        }
    }

    class LoadQuestionTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Kept on the task so that onPostExecute dismisses the same dialog that onPreExecute
         * opened.
         */
        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingDialog = AppUtils.showLoadingDialog(thisActivity);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Failures are only logged here. questionJson then stays null on this run, and
            // onPostExecute shows a message instead of loading the page.
            try
            {
                questionJson = netClient.fetchJson("question",
                        (MultipartEntity) null);
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // The return value is unused; the result reaches onPostExecute through questionJson
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A reply that parses to an object with no keys counts as a failure, just like null.
            if (questionJson != null && questionJson.length() != 0)
            {
                // optString returns an empty string when "sHTML" is absent, so a reply without
                // that key loads a blank page instead of the failure message.
                webView.loadDataWithBaseURL("about:blank",
                        questionJson.optString("sHTML"), "text/html", "utf-8",
                        null);
            }
            else
            {
                AppUtils.showMessage(thisActivity, "加载失败，请稍后重试~");
            }

            // Runs after both branches, so the dialog closes whether the page loaded or not.
            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
        }

    }

    @Override
    public TopWidget getTopWidget()
    {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.setTitle("常见问题");
        topWidget.showBackButton();
        return topWidget;
    }

    @Override
    public int getLayout()
    {
        return R.layout.user_wenti;
    }

    @Override
    public boolean isUseAccount()
    {
        return false;
    }

    @Override
    public void onLoader()
    {
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
    }

    @Override
    public PublicWidgets getPublicWidgets()
    {
        return null;
    }

    private ApiClient netClient;
    private JSONObject questionJson;
    private WebView webView;
}
