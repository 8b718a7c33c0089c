/*
 * Shows an ad or web page in a WebView with JavaScript turned on, and connects that page to the
 * app. onLoader reads the Intent extras, sets up the WebView, and calls onRefresh. onRefresh then
 * does one of two things: it loads the given url, filling in stored session values or sending
 * login-API URLs through the login screen, or it runs ListTask to fetch the ad by aid and then
 * render it. The page calls back through the "nxhapp" bridge, and a successful ConfigTask sets
 * JSInit so that shareFun uses share data from the page instead of fetching it with FXTask. A
 * receiver is registered in onLoader and removed in onDestroy; it replays a deferred login-API URL
 * after login or closes the activity when login is cancelled.
 */
package cn.taldabex.music.ui.old.music.Adv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BaseWebViewActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.ImageUtils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.ProgressWebView.ProgressWebView;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class AdvActivity extends BaseWebViewActivity
{
	/**
	 * Set to the most recently loaded instance in onLoader, giving static access to it.
	 */
	public static AdvActivity mActivity;

	/**
	 * Ad id from the "aid" extra; ListTask and FXTask send it as "id", and it is passed to
	 * Utils.urlGOTO.
	 */
	private String			 aid;
	private ProgressWebView	 webview;
	/**
	 * When non-null, onRefresh loads this address directly (after formatURL) instead of fetching
	 * the ad.
	 */
	private String			 url;
	private ListTask		 listTask;
	private String			 webTitle;
	/**
	 * Selects the app-download mode: ListTask calls GetAppDownHtml and renders the returned sHTML.
	 */
	private boolean			 isAPPDown;
	/**
	 * In browser mode, ListTask hands f_url to an external viewer and finishes this activity.
	 */
	private boolean			 isBrowser;
	private PublicWidgets	 publicWidgets;
	private Transceiver		 Transceiver;
	private FragmentActivity thisActivity;
	private boolean			 gologin;
	/**
	 * Share data posted by the page; shareFun uses it only once JSInit is true. It is written on
	 * the bridge thread and read on the UI thread.
	 */
	private JSONObject		 shareObj;
	private LoginReveiver	 loginReveiver;
	/**
	 * Login-API URL held back until login finishes; LoginReveiver replays it on "loginOK".
	 */
	private String			 logoUrl;
	private boolean			 issecondresume;
	private static final int FILECHOOSER_RESULTCODE	 = 1;
	/**
	 * onActivityResult passes this callback the picked Uri, or null, then clears it, so each
	 * callback receives at most one value.
	 */
	private ValueCallback<Uri>	mUploadMessage;
	private String			 imgurl;
	/**
	 * Request code for the image picker started by JsChooserFile; its result sets path.
	 */
	private final int		 MYOPEN					 = 2;
	/**
	 * Absolute path of the picked image. JsUploadFile refuses to upload while it is null, and it
	 * is cleared after a successful upload callback.
	 */
	private String			 path;
	/**
	 * Becomes true only when the H5APPCheck response has error 0.
	 */
	private boolean			 JSInit					 = false;

	/** 处理URL */
	private String formatURL(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (Utils.isLogin() && url.contains("uid=@&sid=@&btime=@&code=@") && host != null && host.matches("(.+\\.)?taldabex\\.[a-z]+")) {
			DataSave ds = MusicApplication.INSTANCE.getDataSave();
			url = url.replace("uid=@&sid=@&btime=@&code=@",
					"uid=" + ds.Load_String("uid") + "&sid=" + ds.Load_String("sid") +
							"&btime=" + ds.Load_String("btime") + "&code=" + ds.Load_String("code"));
		}
		return url;
	}

	/** 分享链接去掉账号参数 */
	private String stripUserParams(String u) {
		if (u == null)
			return null;
		Uri uri = Uri.parse(u);
		// Opaque URIs such as "mailto:x" are returned unchanged, because getQueryParameterNames
		// throws UnsupportedOperationException for them.
		if (uri.isOpaque())
			return u;
		Uri.Builder b = uri.buildUpon().clearQuery();
		for (String name : uri.getQueryParameterNames()) {
			if (!name.equals("uid") && !name.equals("userid") && !name.equals("sid") && !name.equals("btime") && !name.equals("code")) {
				for (String v : uri.getQueryParameters(name))
					b.appendQueryParameter(name, v);
			}
		}
		return b.build().toString();
	}

	@Override
	public int getLayout()
	{
		return R.layout.act_adv;
	}

	@NonNull
	@Override
	public WebView webLoader()
	{
		return webview;
	}

	@Override
	public TopWidget getTopWidget()
	{
		return null;
	}

	@Override
	public boolean isUseAccount()
	{
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets()
	{
		return null;
	}

	/**
	 * Picks where the share data comes from. Once JSInit is set and the page has supplied
	 * shareObj, it shares with the given platform, or with the page's own "platform" field when
	 * called with null from the share button. Otherwise it fetches share info from the server.
	 */
	private void shareFun(String platform)
	{
		if (JSInit) {
			if (platform != null && shareObj != null) {
				String title = shareObj.optString("title");
				String desc = shareObj.optString("desc");
				String linkurl = shareObj.optString("linkurl");
				String imgUrl = shareObj.optString("imgUrl");
				Utils.gotoShareActivity(thisActivity, title, desc, linkurl, imgUrl, platform);
				return;
			} else if (shareObj != null) {
				String title = shareObj.optString("title");
				String desc = shareObj.optString("desc");
				String linkurl = shareObj.optString("linkurl");
				String imgUrl = shareObj.optString("imgUrl");
				String appshare = shareObj.optString("platform");
				Utils.gotoShareActivity(thisActivity, title, desc, linkurl, imgUrl, appshare);
				return;
			}
		}
		new FXTask().execute("");
	}

	/**
	 * Exposed to pages as "nxhapp". WebView calls these methods on a background thread, so
	 * AsyncTask starts and share UI are posted with runOnUiThread. Unknown func names are ignored.
	 */
	public final class NXHJavaScriptInterface
	{
		@JavascriptInterface
		public void NXHMusicBoxCallAPP(String func, String json)
		{
			if (func.equals("NXHMusicBoxNXHConfig")) {
				try {
					JSONObject obj = new JSONObject(json);
					String appId = obj.optString("appId");
					String timestamp = obj.optString("timestamp");
					String nonceStr = obj.optString("nonceStr");
					String signature = obj.optString("signature");
					runOnUiThread(() -> new ConfigTask(appId, timestamp, nonceStr, signature).execute(""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (func.equals("NXHMusicBoxNXHShare")) {
				try {
					// Replaces any earlier share data; malformed JSON keeps the previous object.
					shareObj = new JSONObject(json);
				} catch (JSONException e) {
					// 数据格式错误时忽略
				}
			}
			else if (func.equals("NXHMusicBoxAppShare")) {
				try {
					JSONObject obj = new JSONObject(json);
					String platform = obj.optString("platform");
					runOnUiThread(() -> shareFun(platform));
				} catch (JSONException e) {
					// 数据格式错误时忽略
				}
			}
		}
	}

	/**
	 * Page-driven image upload. JsChooserFile opens the picker, whose result arrives in
	 * onActivityResult under MYOPEN and sets path. JsUploadFile then starts UpLoadTask for that
	 * path.
	 */
	public class ChooserInterface
	{
		/**
		 * The Activity passed in, which shadows the outer thisActivity field.
		 */
		private Activity thisActivity;

		public ChooserInterface(Activity activity)
		{
			thisActivity = activity;
		}

		@JavascriptInterface
		public void JsChooserFile()
		{
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			thisActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), MYOPEN);
		}

		@JavascriptInterface
		public void JsUploadFile(String from, String id, String other)
		{
			if (path == null) {
				thisActivity.runOnUiThread(() -> Utils.showMessageToast(thisActivity, "请选择照片"));
				return;
			}
			thisActivity.runOnUiThread(() -> new UpLoadTask(from, id, other).execute(""));
		}
	}

	/**
	 * Posts the page's appId, timestamp, nonceStr and signature to H5APPCheck. A missing or
	 * unparsable response leaves JSInit unchanged.
	 */
	public class ConfigTask extends AsyncTask<String, Void, String>
	{
		public AppProgressDialog	waitdialog;
		public String				appId;
		public String				timestamp;
		public String				nonceStr;
		public String				signature;
		public JSONObject			jsonObject;

		public ConfigTask(String appId, String timestamp, String nonceStr, String signature)
		{
			this.appId = appId;
			this.nonceStr = nonceStr;
			this.timestamp = timestamp;
			this.signature = signature;
		}

		@Override
		public void onPreExecute()
		{
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		public String doInBackground(String... args)
		{
			Transceiver Transceiver = new Transceiver();
			FormBody.Builder pb = Transceiver.getFormBodyBuilder();
			try {
				pb.add("appId", appId);
				pb.add("timestamp", timestamp);
				pb.add("nonceStr", nonceStr);
				pb.add("signature", signature);
				jsonObject = Transceiver.getBbsJSONObject("H5APPCheck", pb);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
			Utils.hideWait(waitdialog);
		}

		@Override
		public void onPostExecute(final String result)
		{
			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				return;
			}
			// optInt returns 0 when "error" is absent, so a response without that key also counts
			// as success.
			int error = jsonObject.optInt("error");
			if (error == 0) {
				JSInit = true;
			}
		}
	};

	/** 分享数据获取 */
	public class FXTask extends AsyncTask<String, Void, String>
	{
		public AppProgressDialog	waitdialog;
		public JSONObject			obj;
		public DataSave				dataSave;
		public Transceiver			trans;
		public String				aid;

		private FXTask()
		{
		}

		/** 处理提交已运行的任务 */
		public void onPreExecute() {
			this.waitdialog = Utils.showWait(thisActivity);	 	// 耗时操作，显示转盘，通知用户等待
			this.dataSave = DataSave.getDataSave();				// 获取配置文件操作对象
			this.trans = new Transceiver();					 	// 获传输对象
			// aid is copied on the UI thread before doInBackground reads it.
			aid = AdvActivity.this.aid;
		}

		/** 后台数据传输 */
		public String doInBackground(String... files) {
			try {
				FormBody.Builder params = trans.getFormBodyBuilder();			// 通过封装类获取请求参数
				params.add("from", "D");
				params.add("id", aid);
				this.obj = trans.getMusicJSONObject("GetShareInfo", params);	// 上传数据和接收服务器数据
			}
			catch (Exception e) {			 	// 处理上传错误
				e.printStackTrace();
			}
			return null;
		}

		@Override
		/** 处理上传结果，更新UI到主线程 */
		public void onPostExecute(String result) {
			Utils.hideWait(waitdialog); 		// 隐藏进度指示员
			// Clears the "share_aid" value stored in onLoader, whatever the outcome.
			this.dataSave.Save_String("", "share_aid");
			if (this.obj != null) {				// 处理网络结果,到这里说明网络良好
				int error = this.obj.optInt("error");
				if (error == 0) {
					try {
						JSONObject info = this.obj.getJSONObject("info");
						String title = info.optString("title");
						String cont = info.optString("content");
						// Uses the URL currently shown in the WebView rather than one from the
						// server, with account parameters stripped so session values filled in by
						// formatURL are not shared.
						String url = stripUserParams(webview.getUrl());
						String icon = info.optString("picurl");
						Utils.gotoShareActivity(thisActivity, title, cont, url, icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
				 	Utils.showMessageToast(thisActivity, this.obj.optString("msg"));
				}
			} else { 						 	// 这里说明一般是解析异常，导致为空
				Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
			}
		}
	}

	/**
	 * 获取数据使用Post方法
	 */
	public class ListTask extends AsyncTask<String, Void, String>
	{
		public AppProgressDialog	waitdialog;
		public JSONObject			jsonObject;

		private ListTask()
		{
		}

		/**
		 * 在后台任务开始前显示等待提示，并清除webview缓存。
		 */
		@Override
		public void onPreExecute()
		{
			waitdialog = Utils.showWait(thisActivity);
			// Passing true also clears the disk cache, so the ad page is fetched fresh.
			webview.clearCache(true);
		}

		/**
		 * 后台线程在运行完doInBackground方法之后，就会调用onPostExecute方法。 后台线程将计算结果作为参数result传递给UI线程。
		 */
		@Override
		public void onPostExecute(final String result)
		{
			Utils.hideWait(waitdialog);

			// A null result means the request failed or threw; the network-error image is shown
			// instead.
			if (jsonObject == null) {
				Utils.showNetImg(thisActivity, false);
				return;
			}
			if (isAPPDown) {
				String html = jsonObject.optString("sHTML");
				// Only http and https download links are handed to an external viewer through
				// ACTION_VIEW; other schemes are ignored.
				webview.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				});
				webview.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			} else {
				if (isBrowser) {
					JSONObject info = jsonObject.optJSONObject("info");
					if (info == null) {
						Utils.showMessage(thisActivity, "返回数据为空");
						return;
					}
					String f_url = formatURL(info.optString("f_url"));
					if (f_url != null && (f_url.startsWith("http://") || f_url.startsWith("https://"))) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(f_url)));
					}
					// The activity finishes in browser mode whether or not f_url was a valid web
					// link.
					finish();
				} else {
					JSONObject info = jsonObject.optJSONObject("info");
					if (info == null) {
						Utils.showMessage(thisActivity, "返回数据为空");
						return;
					}
					String f_url = formatURL(info.optString("f_url"));
					webview.setDownloadListener(new DownloadListener() {
						@Override
						public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
							if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}
					});
					webview.loadUrl(f_url);
				}
			}
		}

		/** 首先在AsynTask开启异步线程执行该方法 */
		@Override
		public String doInBackground(String... arg0)
		{
			Transceiver transceiver = new Transceiver();
			FormBody.Builder pb = transceiver.getFormBodyBuilder();
			try {
				pb.add("id", aid);
				if (isAPPDown) {
					// The id is sent both in the action string and as a form field.
					jsonObject = transceiver.getBbsJSONObject("GetAppDownHtml&id=" + aid, pb);
				} else {
					DataSave dataSave = DataSave.getDataSave();
					String account = dataSave.Load_String("userId");
					// Session fields are sent when the user is logged in, or when the stored
					// userId equals "none".
					if (Utils.isLogin() || account.equals("none")) {
						String userid = dataSave.Load_String("uid");
						String sid = dataSave.Load_String("sid");
						String btime = dataSave.Load_String("btime");
						String code = dataSave.Load_String("code");
						pb.add("userid", userid);
						pb.add("sid", sid);
						pb.add("btime", btime);
						pb.add("code", code);
					}
					jsonObject = transceiver.getMusicJSONObject("GetAdById", pb);
				}
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
			Utils.hideWait(waitdialog);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage)
				return;
			// The result is null when the user cancelled or no Intent came back.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		if (requestCode == MYOPEN) {
			Uri uri = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (uri == null) {
				return;
			}
			path = Utils.getImageAbsolutePath(thisActivity, uri);
			if (path == null) {
				return;
			}
			// Keeps the text after the last slash: "/sdcard/DCIM/a.jpg" becomes "a.jpg", which is
			// passed to the page's MusicSetFilename().
			String file = path.substring(path.lastIndexOf("/") + 1, path.length());
			String url = "javascript:MusicSetFilename('" + file + "')";
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView history first and finishes only when there is none left.
		// Every key, Back or not, returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				// 后退
				webview.goBack();
			} else {
				thisActivity.finish();
			}
			return false;
		}
		return false;
	}

	/** 判断网络是否可用 */
	public static boolean isNetWorkAvailable(Context context)
	{
		// Returns true only when there is an active network and it reports connected; no active
		// network gives false.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = connManager.getActiveNetworkInfo();
		if (networkINfo != null && networkINfo.isConnected()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unRegReceiver();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onLoader()
	{
		// The receiver is registered before the login screen can be opened at the end of this
		// method, so that screen's result broadcast has a listener.
		mActivity = this;
		thisActivity = this;
		Transceiver = new Transceiver();
		regReceiver();
		url = getIntent().getStringExtra("url");
		gologin = getIntent().getBooleanExtra("gologin", false);
		Button backBut = (Button) thisActivity.findViewById(R.id.but_info_back);
		backBut.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				thisActivity.finish();
			}
		});
		// 初始化控件
		final TextView top_title = (TextView) thisActivity.findViewById(R.id.tv_info_top_title);

		// 初始化webview
		webview = (ProgressWebView) thisActivity.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		String user_agent = webSettings.getUserAgentString();
		// Pages can find the " NXHMusicBox" marker in the user agent.
		user_agent = user_agent + " NXHMusicBox";
		webSettings.setUserAgentString(user_agent);
		webSettings.setLoadWithOverviewMode(true);

		// 根据手机分辨率设置缩放
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		// 240, 320 and 213 dpi map to FAR, 120 to CLOSE, and 160 or any other density to MEDIUM.
		if (mDensity == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 320) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 213) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		// The bridge is added before onRefresh loads any content.
		webview.addJavascriptInterface(new NXHJavaScriptInterface(), "nxhapp"); 

		webview.setWebChromeClient
		(
			new WebChromeClient() 
			{
	 			// 处理alert()
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// Shows a native dialog and confirms the JsResult at once, so page script
					// continues without waiting for the tap. The dialog consumes every key, Back
					// included, and cannot be cancelled by touch, so only the OK button closes it.
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
					// 不需要绑定按键事件,屏蔽返回键
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					});
					builder.setCancelable(false); // 设置点击屏幕Dialog不消失
					AlertDialog dialog = builder.create();
					dialog.show();
					result.confirm();
					return true; // 已处理警报对话框。
				}

				@Override
				public void onProgressChanged(WebView view, int progress) {
					final ProgressBar mProgressbar = webview.getProgressBar();
					// The bar is hidden at 100 and shown again when a new load reports less.
					if (progress == 100) {
						mProgressbar.setVisibility(View.GONE);
					} else {
						if (mProgressbar.getVisibility() == View.GONE) {
							mProgressbar.setVisibility(View.VISIBLE);
						}
						mProgressbar.setProgress(progress);
					}
					super.onProgressChanged(view, progress);
				}
 			}
		);

		webview.setOnCreateContextMenuListener(thisActivity);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		publicWidgets = new PublicWidgets(this);
		publicWidgets.GoBackAndUnMiniPlay(webview);
		aid = getIntent().getStringExtra("aid");
		// Saved for the share flow; FXTask clears it after each share attempt.
		DataSave.getDataSave().Save_String(aid, "share_aid");
		isAPPDown = getIntent().getBooleanExtra("isAPPDown", false);
		isBrowser = getIntent().getBooleanExtra("isBrowser", false);
		if (isAPPDown) {
			top_title.setText("热门推荐");
		} else {
			webTitle = getIntent().getStringExtra("title");
			top_title.setText(TextUtils.isEmpty(webTitle) ? "网页" : webTitle);
			Button mRefreshButton = (Button) thisActivity.findViewById(R.id.but_top_refresh);
			mRefreshButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					webview.reload();
				}
			});
		}
		Button mShareButton = (Button) thisActivity.findViewById(R.id.but_info_share);
		mShareButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareFun(null);
			}
		});
		// Called only after aid, isAPPDown and isBrowser are read, because ListTask depends on
		// them.
		onRefresh();
		if (gologin) {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	@Override
	public void onLoadMore()
	{
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onRefresh()
	{
		// Installs a fresh WebViewClient on each call, then loads either url or the ad.
		webview.setWebViewClient
		(
			new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)//当加载网页的某个连接时回调函数
				{
					if (checkIsLogoApi(url)) {
						return true;
					}
					// Intercepted login-API links are consumed; other links go to Utils.urlGOTO
					// with the ad id and the starting url.
					return Utils.urlGOTO(thisActivity, webview, url, aid, AdvActivity.this.url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap facIcon)
				{
					super.onPageStarted(view, url, facIcon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// After each page finishes, the page's NXHMusicBoxAppInitConfig is called; a
					// page that answers with NXHMusicBoxNXHConfig starts ConfigTask.
					view.loadUrl("javascript:NXHMusicBoxAppInitConfig()");
				}
			}
		);
		if (url != null) {					 	// 传过来地址的话，显示连接
			url = formatURL(url);
			if (!isLoginApiUrl(url)) {
				webview.loadUrl(url);
			} else {
				if (Utils.isLogin()) {
					DataSave ds = MusicApplication.INSTANCE.getDataSave();
					// Session values are appended with a leading "&", so the URL is expected to
					// already carry a query: "…/login?x=1" becomes
					// "…/login?x=1&appId=123&userid=…".
					String api = url + "&appId=123&userid=" + ds.Load_String("uid") +
								 "&sid=" + ds.Load_String("sid") +
								 "&code=" + ds.Load_String("code") +
								 "&btime=" + ds.Load_String("btime");
					webview.loadUrl(api);
				}
				else {
					// Kept so LoginReveiver can replay it after login.
					logoUrl = url;
					Utils.goToActivity(thisActivity, UserLoginActivity.class);
				}
			}
		} else { 						 	// 没连接则显示广告
			disList();
		}
	}

	/* 判断URL是否指向登录API所在的主机 */
	private boolean isLoginApiUrl(String url)
	{
		String api = Host.LoginAPIURI();
		if (url == null || api == null || api.isEmpty() || !url.contains(api)) {
			return false;
		}
		String apiHost = Uri.parse(api).getHost();
		return apiHost == null || apiHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/* 判断储存的URL是否登录API */
	private boolean checkIsLogoApi(String url)
	{
		// Returns true in both branches so the WebView does not load the original link itself. A
		// null url, as when logoUrl was never set, returns false.
		if (isLoginApiUrl(url)) {
			if (Utils.isLogin()) {
				DataSave ds = MusicApplication.INSTANCE.getDataSave();
				String api = url + "&appId=123&userid=" + ds.Load_String("uid") +
							 "&sid=" + ds.Load_String("sid") + 
							 "&code=" + ds.Load_String("code") +
							 "&btime=" + ds.Load_String("btime");
				webview.loadUrl(api);
				return true;
			} else {
				logoUrl = url;
				Utils.goToActivity(thisActivity, UserLoginActivity.class);
				return true;
			}
		}
		return false;
	}

	// 分享成功回调
	public void shareSuccess()
	{
		// Calls the page's nxh.shareMessageSuccess() to report the share result.
		webview.loadUrl("javascript:nxh.shareMessageSuccess()");
	}

	// 分享取消回调
	public void shareCancel()
	{
		webview.loadUrl("javascript:nxh.shareMessageCancel()");
	}

	/**
	 * 上传图片task
	 */
	public class UpLoadTask extends AsyncTask<String, Void, String>
	{
		public String				from;
		public String				id;
		public String				other;
		public AppProgressDialog	wait;
		public JSONObject			obj;
		public Transceiver			trans;

		public UpLoadTask(String from, String id, String other)
		{
			this.from = from;
			this.id = id;
			this.other = other;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			wait = Utils.showWait(thisActivity);
			trans = new Transceiver();
		}

		/** 后台数据传输 */
		public String doInBackground(String... files)
		{
			Bitmap zBmp = ImageUtils.getimage4(path);
			if (zBmp != null) {
				try {
					FormBody.Builder params = trans.getFormBodyBuilder();					// 通过封装类获取请求参数
					String photoName = Utils.getPhotoFileName();
					Utils.saveMyBitmap(photoName, zBmp, thisActivity);
					params.add("from", from);
					params.add("id", id);
					params.add("field", other);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
			Utils.hideWait(wait);
		}

		@SuppressLint("JavascriptInterface")
		@Override
		/** 处理上传结果，更新UI到主线程 */
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Utils.hideWait(wait); 		// 隐藏进度指示员
			if (obj == null) { 			// 没有返回结果
				return;
			}
			if (path == null) {
				Utils.showMessageToast(thisActivity, "请先选择照片");
				return;
			}
			int error = obj.optInt("error");
			if (error == 0) {
				// The response JSON is placed inside a single-quoted JavaScript string argument.
				String url = "javascript:MusicUploadCallback('" + obj.toString() + "')";
				webview.loadUrl(url);
				// Clearing path means the next upload needs a new pick.
				path = null;
			} else { 					 	// 返回错误信息
				Utils.showMessageToast(thisActivity, obj.optString("msg"));
			}
		}
	}

	public void disList()
	{
		// ListTask runs only when a network is connected; otherwise the error image is shown and
		// nothing retries here.
		if (isNetWorkAvailable(thisActivity)) {
			listTask = new ListTask();
			listTask.execute("");
		} else {
			Utils.showNetImg(thisActivity, false);
		}
	}

	// 初始化广播服务
	public void regReceiver()
	{
		loginReveiver = new LoginReveiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		registerReceiver(loginReveiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void unRegReceiver()
	{
		// The null check makes a second call harmless; unregistering an unknown receiver would
		// throw IllegalArgumentException.
		if (loginReveiver != null) {
			unregisterReceiver(loginReveiver);
			loginReveiver = null;
		}
	}

	public class LoginReveiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			// "loginOK" replays the stored login-API URL, "loginCancel" closes this screen, and
			// any other msg is ignored.
			String msg = intent.getStringExtra("msg");
			if ("loginOK".equals(msg)) {
				checkIsLogoApi(logoUrl);
			}
			else if ("loginCancel".equals(msg)) {
				thisActivity.finish();
			}
		}
	}
}
