/*
 * Shows the gift exchange rules as HTML supplied by the server. onCreateView inflates the layout,
 * turns on JavaScript and DOM storage in the WebView, and requests page 0 of GetGiftRules under
 * tag 200. finishExecute stores the returned sHTML string in url and loads it into the WebView.
 * onHeaderRefresh blanks the WebView, then reloads the stored HTML, or fetches it again when none
 * is stored and the network is up, with waitdialog shown meanwhile.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.PullToRefreshView;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 兑换规则
 */
public class UserIntegralGiftRuleFragment extends Fragment implements IbaybyTask.IbabyTaskListener
		,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View rootview;
	private Activity thisActivity;
	public int page = 0;
	public int total = 0;
	public WebView webView ;
	public PullToRefreshView mPullToRefreshView;
	public JSONObject infoJSON;
	public String  html;
	public String  url;
	/**
	 * Only onHeaderRefresh creates this dialog; finishExecute hides it, so a refresh that ends in
	 * a fetch closes the dialog when the reply arrives.
	 */
	public AppProgressDialog waitdialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		thisActivity = getActivity();
		rootview = inflater.inflate(R.layout.fragement_user_integral_gift_rule, null);
		webView = (WebView) rootview.findViewById(R.id.myweb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		getData(0,200);
		return rootview;
	}

	private void getData(int page,int tag){
		FormBody.Builder param = new FormBody.Builder();
		param.add("page", page+"");
		IbaybyTask myTask = new IbaybyTask(getActivity(), "GetGiftRules", param, tag);
		myTask.showDialog(1);
		myTask.setListener(this);
		myTask.execute();
	}

	@Override
	public void finishExecute(JSONObject result, int tag) {
		Utils.hideWait(waitdialog);
		// On error the WebView keeps whatever it last showed, and only the server's message is
		// displayed.
		if(result.optInt("error")==1){
			Utils.showMessageToast(thisActivity, result.optString("msg"));
			return ;
		}
		switch (tag) {
			case 200:
				// The field named url holds the HTML markup itself, which is why it is loaded as
				// data rather than navigated to.
				url = result.optString("sHTML");
				webView.loadDataWithBaseURL("about:blank",url,"text/html", "utf-8", null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		waitdialog = Utils.showWait(thisActivity);
		html = null;
		webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
		webView.clearCache(true);
		page = 0;
		// The network is checked only when no HTML is stored; stored HTML is redrawn without a
		// request, and the dialog closes at once.
		if( url == null || url.length() == 0){
			if(Utils.isNetWorkAvailable(thisActivity)){
				getData(0, 200);
			}else{
				// With no network there will be no reply to close the dialog, so it is hidden
				// here.
				Utils.hideWait(waitdialog);
			}
		}else{
			webView.loadDataWithBaseURL("about:blank",url,"text/html", "utf-8", null);
			Utils.hideWait(waitdialog);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

}
