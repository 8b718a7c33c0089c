/*
 * Shows web content inside the app, starting either from a URL passed in the launching intent or
 * from ad content fetched from the server by the intent's "aid". onLoader configures the WebView,
 * registers MsgReceiver and then calls onRefresh, which loads the URL or, if there is none, runs
 * AdLoadTask. URLs containing the auth keyword are routed through handleLoginUrl: when logged in
 * they get session parameters appended, otherwise they wait in pendingUrl until a "loginOK"
 * broadcast replays them. Page scripts call NXHJavaScriptInterface to have a signature checked,
 * which sets shareReady, and to supply shareInfo. share() uses that page data when both are
 * present and otherwise falls back to ShareTask, which fetches share text from the server.
 */
package cn.taldabex.music.Adv;

import app.common.data.store.prefs.PrefsStore;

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
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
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

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ServerConfig;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.ProgressWebView.ProgressWebView;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvActivity extends BasicActivity {

	/**
	 * Set to this in onLoader; the inner classes and tasks use it as their Context.
	 */
	private Activity activity;
	private ProgressWebView webView;
	private AdLoadTask adTask;
	/**
	 * Ad id from the intent; sent as "id" by AdLoadTask and ShareTask, and passed to
	 * AppUtils.handleUrl for link handling.
	 */
	private String aid;
	private PublicWidgets webHelper;
	private boolean isAppDown;
	private boolean isBrowser;
	private MsgReceiver msgReceiver;
	/**
	 * Consumed once in onActivityResult for request code 1, then reset to null so a second result
	 * is not delivered to the same callback.
	 */
	private ValueCallback<Uri> uploadCallback;
	private String filePath;
	/**
	 * Set when an image in the page is long-pressed; SaveImageTask reads it on its background
	 * thread.
	 */
	private String imageUrl;
	/**
	 * Share data sent by the page through NXHMusicBoxNXHShare; each valid call replaces it, and
	 * malformed JSON leaves the previous value.
	 */
	private JSONObject shareInfo;
    /**
     * Becomes true only when SignCheckTask gets error 0 back; nothing in this class sets it false
     * again.
     */
    private boolean shareReady = false;
	/**
	 * Starting URL; onRefresh overwrites it with the parameter-filled version, which
	 * shouldOverrideUrlLoading then passes to AppUtils.handleUrl.
	 */
	private String url;
	/**
	 * Auth URL held while the login screen is open, so MsgReceiver can load it after login
	 * succeeds.
	 */
	private String pendingUrl;
	private boolean needLogin;

	/**
	 * Receives broadcasts matching the filter from registerMsgReceiver. A "loginOK" msg re-runs
	 * handleLoginUrl on pendingUrl, which now takes the logged-in branch and loads the URL with
	 * session parameters. "loginCancel" closes the screen, and any other value is ignored.
	 */
	class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String msg = bundle.getString("msg");

			if (msg.equals("loginOK")) {
				handleLoginUrl(pendingUrl);
			} else if (msg.equals("loginCancel")) {
				activity.finish();// 取消登录，退出
			}
		}

	}


	/**
	 * The null check plus reset makes repeated calls harmless, for example onDestroy after an
	 * earlier unregister.
	 */
	public void unregisterMsgReceiver() {
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 hands the chosen file Uri to the waiting upload callback; a cancel or
		// missing data delivers null, which tells the page nothing was chosen.
		if (requestCode == 1) {
			if (this.uploadCallback == null)
				return;

			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			this.uploadCallback.onReceiveValue(result);
			this.uploadCallback = null;
		}

		// Request code 2 resolves the picked file to a path and passes only its file name to the
		// page's MusicSetFilename function. Example: "/sdcard/Music/song.mp3" gives "song.mp3". A
		// path with no "/" gives lastIndexOf -1, then +1 is 0, so the whole path is passed.
		if (requestCode == 2) {
			Uri uri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (uri == null)
				return;

			filePath = AppUtils.getPathFromUri(activity, uri);
			if (filePath == null) {
				return;
			}

			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

			String url = "javascript:MusicSetFilename('" + fileName + "')";
			webView.loadUrl(url);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.webview;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	/**
	 * Offers a single save item when an image in the WebView is long-pressed; the URL from the hit
	 * test is kept in imageUrl for SaveImageTask.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getTitle() == "保存到手机") {
					new SaveImageTask().execute();
					return true;
				}

				return false;
			}
		};

		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (null == result) {
				return;
			}

			int type = result.getType();
			// Only plain images and images inside links get the menu; any other hit type adds
			// nothing.
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

				imageUrl = result.getExtra();

				menu.setHeaderTitle("提示");
				menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(listener);
			}
		}

	};

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterMsgReceiver();
	}

	/**
	 * Back steps through the WebView history first and closes the screen only when there is no
	 * history left; false is returned in both branches.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				activity.finish();
			}

			return false;
		} else {
			return false;
		}

	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onLoader() {
		activity = this;
		new ApiClient(this);

		registerMsgReceiver();
		url = getIntent().getStringExtra("url");
		needLogin = getIntent().getBooleanExtra("gologin", false);
		((Button) activity.findViewById(R.id.topbarleftbutton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});

		TextView tv_title = (TextView) activity.findViewById(R.id.topbar_tv_title);

		webView = (ProgressWebView) activity.findViewById(R.id.web_view);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本语言
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 可以打开js窗口
		// The appended token lets pages tell they are running inside the app.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " NXHMusicBox");
		webSettings.setLoadWithOverviewMode(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Known densities map to fixed zoom levels: 240, 320 and 213 use FAR, 160 uses MEDIUM and
		// 120 uses CLOSE. Any other value, such as 480, falls back to MEDIUM.
		int densityDpi = dm.densityDpi;
		if (densityDpi == 240) { // 系数 1.5
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == 160) { // 系数1.0
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDpi == 120) { // 系数0.75
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDpi == 320) { // 系数2.0
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == 213) { // 系数1.33
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else { // 默认设置
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);

		// Page scripts reach NXHJavaScriptInterface as nxhapp, calling
		// nxhapp.NXHMusicBoxCallAPP(method, jsonData).
		webView.addJavascriptInterface(new NXHJavaScriptInterface(), "nxhapp");

		this.webView.setWebChromeClient(new WebChromeClient() {

			// Shows page alerts as a native dialog that swallows key presses and cannot be
			// cancelled, so only the OK button closes it. result.confirm() runs at once, so the
			// page script continues without waiting for the user.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);

				b.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				b.setCancelable(false);
				b.create().show();

				result.confirm();

				return true;
			}

			public void onProgressChanged(WebView view, int newProgress) {

				ProgressBar pb = (ProgressBar) webView.getProgressBar();

				// At 100 the bar is hidden; any lower value re-shows it if hidden and updates the
				// progress.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					if (pb.getVisibility() == View.GONE)

						pb.setVisibility(View.VISIBLE);

					pb.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		// The activity's onCreateContextMenu builds the image menu for long presses on the
		// WebView.
		webView.setOnCreateContextMenuListener(activity);

		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);


		webHelper = new PublicWidgets(this);
		webHelper.bindWebView(webView);

		aid = getIntent().getStringExtra("aid");

		// ShareTask.onPostExecute later makes the same putString call with "share_aid" and an
		// empty string after each share attempt.
		PrefsStore shared = new PrefsStore(activity);
		shared.putString(aid, "share_aid");
		isAppDown = getIntent().getBooleanExtra("isAPPDown", false);
		isBrowser = getIntent().getBooleanExtra("isBrowser", false);
		// In app-download mode the title changes and the reload button gets no handler.
		if (isAppDown) {
			tv_title.setText("热门推荐");
		} else {
			tv_title.setText("网页");
			((Button) activity.findViewById(R.id.topbarrightbutton1)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					webView.reload();
				}
			});
		}

		((Button) activity.findViewById(R.id.topbarrightbutton2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(null);
			}
		});
		// Content loading starts first; with the "gologin" extra, the login screen then opens on
		// top of it.
		onRefresh();
		if(needLogin){
			startActivity(new Intent(AdvActivity.this, UserLoginActivity.class));
		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// A new client is installed on every refresh, so the latest aid and url are what link
		// handling sees.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs the page's init function after every load so the page can answer through
				// NXHMusicBoxNXHConfig.
				view.loadUrl("javascript:NXHMusicBoxAppInitConfig()");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Auth URLs are taken over by handleLoginUrl; every other link is decided by
			// AppUtils.handleUrl.
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

				if (handleLoginUrl(url)) {
					return true;
				}

				return AppUtils.handleUrl(activity, webView, url, aid, AdvActivity.this.url);

			};

		});

		String u = url;
		if (u != null) {

			// The filled URL is stored back into url so later link handling sees the same value.
			u = fillUserParams(u);
			url = u;

			// Removing the keyword shortens the string only if it occurs, so a length difference
			// means the URL contains it. This is the same test and parameter appending that
			// handleLoginUrl performs.
			if (u != null && u.length() != u.replace(ServerConfig.getAuthUrlKeyword(), "").length()) {
				if (AppUtils.isLoggedIn(activity)) {

					PrefsStore ps = MusicApplication.getInstance().getPrefs(activity);

					// Parameters are joined with "&", so they extend an existing query string.
					u += "&appId=123&userid=" + ps.getString("uid") + "&sid=" + ps.getString("sid") + "&code=" + ps.getString("code")+ "&btime=" + ps.getString("btime");
					webView.loadUrl(u);
				} else {
					pendingUrl = u;
					AppUtils.openActivity(activity, UserLoginActivity.class);
				}
			} else {
				webView.loadUrl(u);
			}
		} else
			loadAd();
	}

	@Override
	public void onLoadMore() {
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts AdLoadTask only when a network is connected; otherwise an error is shown and nothing
	 * is loaded.
	 */
	public void loadAd() {
		if (isNetworkAvailable(activity)) {
			adTask = new AdLoadTask();
			adTask.execute("");
		} else {
			AppUtils.showNetworkError(activity, false);
		}
	}

	/**
	 * Posts the ad id and keeps the JSON reply in result. Exceptions are only logged, so a failed
	 * call leaves result null, and onPostExecute then shows the network error.
	 */
	private class AdLoadTask extends AsyncTask<String, Integer, String> {

		LoadingDialog loadingDialog;
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {

			ApiClient api = new ApiClient(activity);
			try {

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				reqEntity.addPart("id", new StringBody(aid, Charset.forName(HTTP.UTF_8)));
				if (isAppDown) {
					// In app-download mode the id travels both in the method string and in the
					// form.
					result = api.callWebApi("GetAppDownHtml&id=" + aid, reqEntity);
				} else {
					PrefsStore sp = new PrefsStore(activity);
					String uid = sp.getString("userId");
					// Session fields are attached when the user is logged in or when the stored
					// "userId" equals "none".
					if (AppUtils.isLoggedIn(activity) || uid.equals("none")) {
						String puid = sp.getString("uid");
						String sid = sp.getString("sid");
						String btime = sp.getString("btime");
						String code = sp.getString("code");
						reqEntity.addPart("userid", new StringBody(puid, Charset.forName(HTTP.UTF_8)));
						reqEntity.addPart("sid", new StringBody(sid, Charset.forName(HTTP.UTF_8)));
						reqEntity.addPart("btime", new StringBody(btime, Charset.forName(HTTP.UTF_8)));
						reqEntity.addPart("code", new StringBody(code, Charset.forName(HTTP.UTF_8)));
					}

					result = api.callApi("GetAdById", reqEntity);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(activity, loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = AppUtils.showLoading(activity);

			// Clears the WebView cache before the request so earlier content is not reused.
			webView.clearCache(true);
		}

		@Override
		protected void onPostExecute(String results) {
			AppUtils.dismissLoading(activity, loadingDialog);

			if (result == null) {
				AppUtils.showNetworkError(activity, false);
				return;
			}
			// App-download mode renders the server's "sHTML" with an about:blank base. Downloads
			// the page starts are handed to an external viewer only for http/https URLs.
			if (isAppDown) {
				String html = result.optString("sHTML");

				webView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent,

					String contentDisposition, String mimetype, long contentLength) {

						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

						}
					}
				});
				webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			} else {
				// Browser mode opens f_url outside the app and closes this screen; a non-http(s)
				// f_url closes it without opening anything.
				if (isBrowser) {
					JSONObject info = result.optJSONObject("info");
					if (info == null) {
						AppUtils.showAlert(activity, "返回数据为空");
						return;
					}

					String fUrl = fillUserParams(info.optString("f_url"));

					if (fUrl != null && (fUrl.startsWith("http://") || fUrl.startsWith("https://"))) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fUrl)));
					}

					finish();
				} else {
					JSONObject info = result.optJSONObject("info");
					if (info == null) {
						AppUtils.showAlert(activity, "返回数据为空");
						return;
					}

					// Default mode loads f_url in this WebView; optString gives "" when the field
					// is absent.
					String fUrl = fillUserParams(info.optString("f_url"));
					webView.setDownloadListener(new DownloadListener() {

						@Override
						public void onDownloadStart(String url, String userAgent,

						String contentDisposition, String mimetype, long contentLength) {

							if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

							}
						}
					});
					webView.loadUrl(fUrl);
				}
			}
		}
	}

	/**
	 * Requests share text for the current aid with "from" set to "D". The shared link is the
	 * current page URL with session parameters removed. aid is copied in onPreExecute on the main
	 * thread.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String> {
		private ApiClient api;
		private LoadingDialog loadingDialog;
		private JSONObject shareResult;
		private PrefsStore userPrefs;
		private String aid;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				reqEntity.addPart("from", new StringBody("D"));
				reqEntity.addPart("id", new StringBody(aid));

				shareResult = api.callApi("GetShareInfo", reqEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = AppUtils.showLoading(activity);
			userPrefs = new PrefsStore(activity);
			api = new ApiClient(activity);
			aid = AdvActivity.this.aid;
		}

		@Override
		protected void onPostExecute(String result) {

			AppUtils.dismissLoading(activity, loadingDialog);
			userPrefs.putString("", "share_aid");
			if (shareResult != null) {
				// Error 0 opens the share sheet; any other code shows the server's "msg", and a
				// null reply shows a network message.
				if (shareResult.optInt("error") == 0) {
					try {
						JSONObject info = shareResult.getJSONObject("info");
						AppUtils.showShare(activity, info.optString("title"), info.optString("content"), stripUserParams(webView.getUrl()),
								info.optString("picurl"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.showToast(activity, shareResult.optString("msg"));
				}
			} else {
				AppUtils.showToast(activity, "分享失败您的网络状态似乎不太好");
			}
		}
	}

	private class SaveImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {

				// 保存目录不存在时创建
				File save_dir = new File(AppUtils.getImageSaveDir(activity));
				if (!save_dir.exists())
					save_dir.mkdirs();

				final int s = imageUrl.lastIndexOf(".");
				String suffix = imageUrl.substring(s);

				// The directory string is joined directly to the file name, so it is expected to
				// end with a separator.
				File f = new File(AppUtils.getImageSaveDir(activity) + new Date().getTime() + suffix);

				URL path = new URL(imageUrl);
				HttpURLConnection con = (HttpURLConnection) path.openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(20 * 1000);
				InputStream inStream = null;
				// Any non-200 status returns the failure text before an output file is created.
				if (con.getResponseCode() == 200)
					inStream = con.getInputStream();
				else {
					con.disconnect();
					return "保存失败！";
				}

				// write stream to local file
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(f);
				try {
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					outStream.close();
					con.disconnect();
				}

				return "图片已保存至：SD卡的DCIM的ibabyzone目录中";

			} catch (Exception e) {
				return "保存失败！" + e.getLocalizedMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread, so the toast can be shown directly.
			AppUtils.showToast(activity, result);
		}

	}

	/**
	 * Sends the page-supplied appId, timestamp, nonceStr and signature to H5APPCheck. Only an
	 * error 0 reply sets shareReady; a failure leaves it unchanged.
	 */
	private class SignCheckTask extends AsyncTask<String, Integer, String> {
		LoadingDialog loadingDialog;
		JSONObject result;
		private String appId;
		private String timestamp;
		private String nonceStr;
		private String signature;
		

		public SignCheckTask(String appId, String timestamp, String nonceStr, String signature) {
			this.appId = appId;
			this.timestamp = timestamp;
			this.nonceStr = nonceStr;
			this.signature = signature;
		}

		@Override
		protected String doInBackground(String... params) {

			ApiClient api = new ApiClient(activity);
			try {

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				reqEntity.addPart("appId", new StringBody(appId, Charset.forName(HTTP.UTF_8)));
				reqEntity.addPart("timestamp", new StringBody(timestamp, Charset.forName(HTTP.UTF_8)));
				reqEntity.addPart("nonceStr", new StringBody(nonceStr, Charset.forName(HTTP.UTF_8)));
				reqEntity.addPart("signature", new StringBody(signature, Charset.forName(HTTP.UTF_8)));
				result = api.callWebApi("H5APPCheck", reqEntity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(activity, loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = AppUtils.showLoading(activity);
			
		}

		@Override
		protected void onPostExecute(String results) {
			AppUtils.dismissLoading(activity, loadingDialog);
			if(result != null && result.optInt("error")==0){
			    shareReady = true;
			}
		}
	}

	/**
	 * Returns true for any URL containing the auth keyword. When logged in, it appends session
	 * parameters and loads the URL. Otherwise it saves the URL in pendingUrl and opens login, and
	 * MsgReceiver calls this method again on success. It returns false for null or other URLs, so
	 * the caller handles them.
	 */
	private boolean handleLoginUrl(String u) {

		if (u != null && u.length() != u.replace(ServerConfig.getAuthUrlKeyword(), "").length()) {
			if (AppUtils.isLoggedIn(activity)) {

				PrefsStore ps = MusicApplication.getInstance().getPrefs(activity);

				u += "&appId=123&userid=" + ps.getString("uid") + "&sid=" + ps.getString("sid") + "&code=" + ps.getString("code")+ "&btime=" + ps.getString("btime");
				webView.loadUrl(u);
				return true;
			} else {
				pendingUrl = u;
				AppUtils.openActivity(activity, UserLoginActivity.class);
				return true;
			}
		}
		return false;
	}


	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
	 */
	public void registerMsgReceiver() {
		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Fills the literal placeholder "uid=@&sid=@&btime=@&code=@" with stored session values. This
	 * happens only when the user is logged in and the whole host matches the pattern: optional
	 * subdomains, the fixed name, then one lowercase letters-only suffix. A host with a two-part
	 * suffix such as ".co.uk" does not match, and such URLs are returned unchanged.
	 */
	private String fillUserParams(String url) {
		if (AppUtils.isLoggedIn(activity)) {
			String host = Uri.parse(url).getHost();
			if (url.contains("uid=@&sid=@&btime=@&code=@") && host != null && host.matches("(.+\\.)?taldabex\\.[a-z]+")) {
				PrefsStore ps = MusicApplication.getInstance().getPrefs(activity);

				url = url
						.replace(
								"uid=@&sid=@&btime=@&code=@",
								("uid=" + ps.getString("uid") + "&sid=" + ps.getString("sid") + "&btime=" + ps.getString("btime") + "&code=" + ps.getString("code")));
			}
		}

		return url;
	}

	private String stripUserParams(String u) {
		if (u == null)
			return null;
		Uri uri = Uri.parse(u);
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

	/**
	 * With shareReady and shareInfo set, it shares directly, using the given platform or else
	 * shareInfo's "platform". In every other case it falls through to ShareTask.
	 */
	private void share(String share_platform) {
		if (this.shareReady) {
		    String title;
		    String desc;
		    String url;
		    String imgUrl;

			if (share_platform != null && shareInfo != null) {
				title = shareInfo.optString("title");
				desc = shareInfo.optString("desc");
				url = shareInfo.optString("linkurl");
				imgUrl = shareInfo.optString("imgUrl");
				AppUtils.shareToPlatform(activity, title, desc, url, imgUrl, share_platform);
				return;
			} else if (this.shareInfo != null) {
				title = this.shareInfo.optString("title");
				desc = this.shareInfo.optString("desc");
				url = this.shareInfo.optString("linkurl");
				imgUrl = this.shareInfo.optString("imgUrl");
				share_platform = this.shareInfo.optString("platform");
				AppUtils.shareToPlatform(activity, title, desc, url, imgUrl, share_platform);
				return;
			}

		}
		new ShareTask().execute("");
	}

	/**
	 * These methods run on a WebView thread, not the main thread, so task starts and share() are
	 * posted with runOnUiThread; AsyncTask.execute must be called from the main thread.
	 */
	final class NXHJavaScriptInterface {
		@JavascriptInterface
		public void NXHMusicBoxCallAPP(String m, String d) {

			// Config requests start the server signature check that can enable page-supplied
			// sharing.
			if (m.equals("NXHMusicBoxNXHConfig")) {
				try {
					JSONObject json = new JSONObject(d);
					String appId = json.optString("appId");
					String timestamp = json.optString("timestamp");
					String nonceStr = json.optString("nonceStr");
					String signature = json.optString("signature");
					
					runOnUiThread(new Runnable() {
						public void run() {
							new SignCheckTask(appId, timestamp, nonceStr, signature).execute("");
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (m.equals("NXHMusicBoxNXHShare")) {
				try {
					shareInfo = new JSONObject(d);
				} catch (JSONException e) {
					// 忽略格式错误的数据
				}

			}else if (m.equals("NXHMusicBoxAppShare")) {
				try {
					
					JSONObject json = new JSONObject(d);
					String platform = json.optString("platform");
					runOnUiThread(new Runnable() {
						public void run() {
							share(platform);
						}
					});
				} catch (JSONException e) {
					// 忽略格式错误的数据
				}

			}
		}
	}
}
