/*
 * Fetches the gift rules as an HTML string from the GetGiftRules service and shows them in a
 * WebView with JavaScript and DOM storage turned on. onCreateView requests page 0 with mark 200.
 * onRequestResult dismisses any loading dialog, and for mark 200 it stores the HTML in contentUrl
 * and loads it. A header pull reloads the stored HTML without using the network, and it fetches
 * again only when nothing has been stored yet.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.PullToRefresh.PullToRefreshView;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UserIntegralGiftRuleFragment extends Fragment implements HttpRequestTask.OnResultListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{


    private Activity activity;
    /**
     * Holds the markup read from the sHTML key, not a URL, and stays null until the first
     * successful reply.
     */
    public String contentUrl;
    public String lastUrl;
    public LoadingDialog loadingDialog;
    private View rootView;
    public WebView webView;
    public int page=0;
    public int total=0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.frag_userintegralgiftrule, null);
        webView = (WebView)rootView.findViewById(R.id.webView_info);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // No loading dialog is shown for this first request. loadingDialog is therefore still
        // null, and onRequestResult skips the dismiss.
        requestPage(0,200);//请求礼品规则
        return rootView;
    }

    private void requestPage(int pinpage,int mark) {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("page", new StringBody(pinpage + ""));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The mark comes back in onRequestResult, where only 200 is handled.
        HttpRequestTask task = new HttpRequestTask(getActivity(), "GetGiftRules", entity, mark);
        task.setMode(1);
        task.setOnResultListener(this);
        task.execute();

    }

    @Override
    public void onRequestResult(JSONObject data, int mark) {
        // 处理所有线程返回数据
        int error = data.optInt("error");
        if (loadingDialog!=null) AppUtils.dismissLoading(activity,loadingDialog);
        if (error==1)
            AppUtils.showToast(activity,data.optString("msg"));
        else switch (mark) {
            case 200:
                contentUrl= data.optString("sHTML");
                webView.loadDataWithBaseURL("about:blank",contentUrl,"text/html","utf-8",null);
                break;
        }
    }

    /**
     * The view is blanked and its cache cleared before anything is reloaded, and page and lastUrl
     * go back to their starting values. With no network and nothing stored, the dialog is
     * dismissed and the view stays blank.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadingDialog=AppUtils.showLoading(activity);
        page=0;
        lastUrl=null;
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
        webView.clearCache(true);
        if (contentUrl==null||contentUrl.length()==0) {

            // When the network is up, the dialog stays open until onRequestResult dismisses it.
            if (AppUtils.isNetworkAvailable(activity)) requestPage(0,200);
            else AppUtils.dismissLoading(activity,loadingDialog);
        }else {
            webView.loadDataWithBaseURL("about:blank",contentUrl,"text/html","utf-8",null);
            AppUtils.dismissLoading(activity,loadingDialog);
        }
    }

    /**
     * Footer pulls do nothing, since the rules arrive as one HTML string.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }
}
