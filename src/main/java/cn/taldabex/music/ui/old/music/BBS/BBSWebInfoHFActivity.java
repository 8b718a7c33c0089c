/*
 * Shows a single forum reply as HTML in a WebView. ListTask first asks "findpost" for the page of
 * the reply within its topic (aid, rid), then asks "GetReviewById" for that one reply. On the UI
 * thread the reply is passed through initWebView and setInfo, which fill asset HTML templates with
 * its author, content, nested replies and point records. loadWebView then closes and flattens the
 * page before it is loaded. A header pull reloads everything, while a footer pull only reports the
 * last page. Buttons open the reply editor, or login first, and the full topic view.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.PullToRefreshView;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSWebInfoHFActivity extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private WebView webview;

	private String html;

	private AppProgressDialog waitdialog;

	/**
	 * Topic id and reply id taken from the launching intent; title is passed on to the editor.
	 */
	private String aid,rid,title;

	private int nIsRead;
	private PullToRefreshView mPullToRefreshView;

	@SuppressWarnings("unused")
	private PublicWidgets publicWidgets;
	
	/**
	 * Set to this in onLoader before any view lookup or dialog that uses it.
	 */
	private FragmentActivity thisActivity;
	
	/**
	 * Points to the instance that most recently ran onLoader.
	 */
	public static BBSWebInfoHFActivity mActivity;

	// UI项
	private void actButton() {

		// When not logged in, the login screen gets the editor class name as an extra. The reply
		// id travels under the key "yid".
		Button bbsXG = (Button) thisActivity.findViewById(R.id.bbsxg);
		bbsXG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("aid", aid);
				intent.putExtra("yid", rid);
				intent.putExtra("title", title);
				
				if (Utils.isLogin()) {
					intent.setClass(thisActivity, BBSPostingActivity.class);
				} else {
					intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
					intent.setClass(thisActivity,UserLoginActivity.class);
				}
				thisActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Runs after ListTask succeeds; a JSON field missing from the reply ends in a message and
	 * stops the header spinner, so the pull does not hang.
	 */
	public void initWebView(JSONObject info) {
		
		try {
			setInfo(info);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showMessage(thisActivity, "无效的帖子数据");
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		
	}

	public void setInfo(JSONObject info) throws JSONException {
		// The page body is the read2.html template, with placeholders such as {username} and
		// {content} replaced by fields of info.
		html = getFromAssets("bbsHtml/read2.html");
		Utils.printLog(info.toString());
		int i = 0;
		// 解析
		html = html.replace("{faceImg}", TextUtils.htmlEncode(info.getString("f_avatar")));
		html = html.replace("{username}", TextUtils.htmlEncode(info.getString("f_uname")));
		html = html.replace("{sendTime}", "");
		html = html.replace("{content}", info.getString("f_content"));
		html = html.replace("{uid}",
				TextUtils.htmlEncode(info.getString("f_user_id")));
		// 看回帖，动态添加布局
		JSONArray hf = info.optJSONArray("f_replay");
		
		// Each nested reply fills its own fresh copy of hf_nei.html, and the copies are joined in
		// order into node.
		String node = "";
		for (i = 0; hf != null && i < hf.length(); i++) {

			String hfnei = getFromAssets("bbsHtml/hf_nei.html");

			JSONObject it = hf.optJSONObject(i);

			hfnei = hfnei.replace("{username}", TextUtils.htmlEncode(it.getString("name")));
			hfnei = hfnei.replace("{content}", it.getString("replay"));
			hfnei = hfnei.replace("{sendTime}",
					Utils.getStandardDate(it.getString("time")));

			node += hfnei;

		}

		// The nested-reply block gets "none" when there are no replies and "visible" otherwise.
		if (node.length() == 0)
			html = html.replace("{isShowNei}", "none");
		else
			html = html.replace("{isShowNei}", "visible");

		html = html.replace("{hf-nei}", node);

		JSONArray jf = info.optJSONArray("f_point");
		// With no point records, {jfdiv} is simply removed; otherwise one jf.html copy per record
		// is wrapped in jfdiv.html along with the record count.
		if (jf == null || jf.length() == 0) {
			html = html.replace("{jfdiv}", "");
		} else {
			String jflist = "";
			String jfdiv = getFromAssets("bbsHtml/jfdiv.html");
			for (i = 0; i < jf.length(); i++) {
				String jf2 = getFromAssets("bbsHtml/jf.html");
				JSONObject it = jf.optJSONObject(i);
				jf2 = jf2.replace("{juser}", TextUtils.htmlEncode(it.getString("f_username")));
				jf2 = jf2.replace("{jfnum}", TextUtils.htmlEncode(it.getString("f_point")));
				jf2 = jf2.replace("{hhnum}", TextUtils.htmlEncode(it.getString("f_prestige")));
				jf2 = jf2.replace("{sendtime1}",
						Utils.getStandardDate(it.getString("f_timefield")));
				jf2 = jf2.replace("{sendtime2}",
						Utils.getStandardDate(it.getString("f_timefield")));
				jf2 = jf2.replace("{context1}", TextUtils.htmlEncode(it.getString("f_record")));
				jf2 = jf2.replace("{context2}", TextUtils.htmlEncode(it.getString("f_record")));

				jflist += jf2;
			}

			jfdiv = jfdiv.replace("{jflist}", jflist);
			jfdiv = jfdiv.replace("{jnum}", jf.length() + "");
			html = html.replace("{jfdiv}", jfdiv + "");
		}
		loadWebView();
	}

	public void loadWebView() {

		// The closing tags are added here, so this must run once, on a fully filled template.
		html = html + "</body></html>";

		html = html.trim();
		// Line breaks are stripped from the whole page, content included, before it is handed to
		// the WebView.
		html = html.replaceAll("\n", "");
		html = html.replaceAll("\r", "");
		
		webWebDis(html);
	}

	public void webWebDis(String html) {

		webview.setScrollBarStyle(0);// 设置滚动条为样式0
		webview.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8",
				null);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link tap goes to Utils.urlGOTO with the topic id; its result decides
				// whether the WebView handles the URL itself.
				return Utils.urlGOTO(thisActivity, null, url, aid, null);
			}
			
		});

		// Both pull indicators are completed here, since a load may have been started by either
		// path.
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onLoader() {

		// The layout is set here explicitly, and the views below are looked up from it.
		setContentView(R.layout.bbswebinfo_hf);
		thisActivity = this;
		mActivity = this;
		
		// Read-state flag, 0 when absent, forwarded as "nIsRead" to GetReviewById.
		nIsRead = getIntent().getIntExtra("nIsRead", 0);
		
		publicWidgets = new PublicWidgets(this);
		
		publicWidgets.GoBackAndUnMiniPlay();

		webview = (WebView) thisActivity.findViewById(R.id.webviewinfo);

		mPullToRefreshView = (PullToRefreshView) thisActivity
				.findViewById(R.id.pull_refresh_view);

		if (mPullToRefreshView != null) {
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
		}

		// The wait dialog shown here is hidden in ListTask.onPostExecute, whether or not the load
		// succeeds.
		waitdialog = Utils.showWait(thisActivity);
		aid = getIntent().getStringExtra("aid");
		rid = getIntent().getStringExtra("rid");

		Button sendButton = (Button) findViewById(R.id.fanhui);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("aid", aid);
				intent.putExtra("title", "");
				// Opens the full topic for aid with an empty title.
				intent.setClass(thisActivity, BBSWebInfoActivity.class);
				thisActivity.startActivity(intent);
			}
		});

		actButton();

		AsyncTask<String, Void, String> task = new ListTask();
		task.execute("");
	}

	@Override
	public int getLayout() {
		return R.layout.bbswebinfo_hf;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

	@SuppressLint("NewApi") 
	public void refresh() {
		// Clears the page and cache, then reloads only when the network is available; offline it
		// leaves the WebView blank.
		html = null;
		if (webview != null) {
			webview.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8",
					null);
			webview.clearCache(true);
			AsyncTask<String, Void, String> task = new ListTask();
			if (Utils.isNetWorkAvailable(thisActivity))
				task.execute("");
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same reset as refresh, but offline it ends the header spinner so the pull gesture
		// finishes.
		html = null;
		webview.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8",
				null);
		webview.clearCache(true);
		AsyncTask<String, Void, String> task = new ListTask();
		if (Utils.isNetWorkAvailable(thisActivity))
			task.execute("");
		else
			mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is paged on this screen, so a footer pull only shows a last-page dialog.
		new AlertDialog.Builder(thisActivity)
				.setMessage("已经达到最后一页")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * Fetches the reply off the UI thread and hands it over through the info field rather than the
	 * String result, which is always null.
	 */
	public class ListTask extends AsyncTask<String, Void, String> {

		public JSONObject jsonObject, info;

		private ListTask() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			webview.clearCache(true);
		}

		@Override
		protected String doInBackground(String... al) {

			Transceiver ts = new Transceiver();
			FormBody.Builder params = ts.getFormBodyBuilder();
			try {
				params.add("topicid", aid);

				params.add("reviewid", rid);

				// The first request yields the page number of this reply, which the second request
				// uses as "start" with a limit of 1.
				JSONObject pageObject = ts.getBbsJSONObject("findpost", params);
				
				params = new FormBody.Builder();
				params.add("rid", rid);
				params.add("start", pageObject.optString("page"));
				params.add("limit", "1");
				params.add("nIsRead", nIsRead + "");
				
				jsonObject = ts.getBbsJSONObject("GetReviewById", params);
				
				info = jsonObject.getJSONObject("info");
				
				
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String returnStr) {
			Utils.hideWait(waitdialog);
			// A null info, from a failure or an empty reply, shows an error and ends the header
			// refresh instead of building the page.
			if (info != null) {
				initWebView(info);
			} else {
				Utils.showMessage(thisActivity, "无效的帖子数据");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}

	}
	
	/**
	 * Reads a text asset into one string. Lines are joined without separators, so template line
	 * breaks disappear. Returns null if the asset cannot be read.
	 */
	public String getFromAssets(String fileName) {
			
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					getResources().getAssets().open(fileName)))) {
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
