/*
 * Shows one knowledge article in a WebView, loaded as JSON from the server by the id in the
 * launching intent. onLoader reads the intent, starts ArticleLoadTask and wires the favorite,
 * share, previous and next buttons. It uses topWidget, so getTopWidget must have run first. Each
 * load result renders the HTML, updates prevId and nextId, and installs a link handler that opens
 * other screens or loads a new id into this page. articleId and weekly are shared state: the
 * buttons and the link handler change them before calling loadArticle, and the background tasks
 * read them. A long press on an image stores its URL in imageUrl, and SaveImageTask downloads that
 * URL to a file.
 */
package cn.taldabex.music.Knowledge;

import app.base.data.prefs.store.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Adv.AdvActivity;
import cn.taldabex.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.Ibox.GiftActivity;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.User.UserLoginActivity;
import cn.taldabex.service.DownAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeActivityInfo extends BasicActivity {
	private ApiClient api;
	private WebView webView;
	private ArticleLoadTask articleTask;
	/**
	 * Set from the "aid" extra, the prev and next buttons and the link handler. Read by the
	 * article, share and favorite tasks and passed on by the ibox link.
	 */
	private String articleId;
	/**
	 * Written on the UI thread by onCreateContextMenu and read on a background thread by
	 * SaveImageTask.
	 */
	private String imageUrl;
	private TopWidget topWidget;
	/**
	 * 0 means there is no neighbouring article. It is also 0 before the first load finishes, and
	 * optInt returns 0 when the key is missing.
	 */
	private int prevId;
	private int nextId;
	private String title;
	private LinearLayout contentLayout;
	/**
	 * Chooses both the endpoint and the HTML key read from the response.
	 */
	private boolean weekly;

	// 页面顶部设置
	@Override
	public TopWidget getTopWidget() {
		// Kept in a field so that onLoader can replace the title later.
		topWidget = new TopWidget(thisActivity);
		topWidget.setup();
		topWidget.setTitle("知识");
		topWidget.setStyle(0);
		return topWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public int getLayout() {
		return 2131361950;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The listener handles only the single item added below. For anything else it returns
		// false and leaves the click to default handling.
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
			WebView webView = (WebView) v;
			// The hit test describes the element under the last touch. Only image hits store a URL
			// and add the save item.
			WebView.HitTestResult hitTestResult = webView.getHitTestResult();
			if (hitTestResult != null) {
				// 仅处理图片类型
				if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// 获得图片的路径
					imageUrl = hitTestResult.getExtra();
					menu.setHeaderTitle("提示");
					// 添加长按图片菜单项
					menu.add(0, v.getId(), 0, "保存到手机")
							.setOnMenuItemClickListener(listener);

				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		api = new ApiClient(thisActivity);
		webView = (WebView) thisActivity.findViewById(R.id.webview);
		// Registering the activity here routes long presses on the WebView into
		// onCreateContextMenu.
		webView.setOnCreateContextMenuListener(thisActivity);
		articleId = getIntent().getStringExtra("aid");
		weekly = getIntent().getBooleanExtra("isWeekly", false);
		title = getIntent().getStringExtra("title");
		// Only the presence of "newtitle" is checked. Its value is never used, and the title
		// becomes a fixed string.
		if (getIntent().getStringExtra("newtitle") != null) {
			topWidget.setTitle("每周变化");
		}
		loadArticle();
		TextView favorite = (TextView) findViewById(R.id.favorite);
		TextView share = (TextView) findViewById(R.id.share);
		TextView prev = (TextView) findViewById(R.id.prev);
		TextView next = (TextView) findViewById(R.id.next);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A user who is not logged in is sent to the login screen, and the favorite is not
				// retried after returning.
				if (AppUtils.isLoggedIn(thisActivity)) {
					(new FavoriteTask()).execute("");
				} else {
					Intent intent = new Intent(thisActivity,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				(new ShareTask()).execute("");
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (prevId == 0) {
					AppUtils.showToast(thisActivity, "没有上一篇了");
					return;
				}
				// Only the id changes. The current weekly flag is kept, so the next load uses the
				// same endpoint as before.
				articleId = prevId + "";
				loadArticle();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nextId == 0) {
					AppUtils.showToast(thisActivity, "没有下一篇了");
					return;
				}
				articleId = nextId + "";
				loadArticle();
			}
		});
	}

	/**
	 * Each call starts a fresh task and overwrites articleTask, without cancelling a task that is
	 * still running. With no connection, it only shows a toast.
	 */
	public void loadArticle() {
		if (isNetworkAvailable(thisActivity)) {
			articleTask = new ArticleLoadTask();
			articleTask.execute("");
		} else {
			AppUtils.showToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as
		// unavailable.
		return (ni != null) && (ni.isConnected());
	}

	private class ShareTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog dialog;
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			ApiClient api = new ApiClient(thisActivity);
			// putValue takes the value first and the key second. These two entries record the
			// source and the id being shared. The musicbox:share link handler blanks them again.
			PrefsStore ps = MusicApplication.getInstance().getPrefs(thisActivity);
			ps.putValue("A", "sharefrom");
			ps.putValue(articleId, "shareid");
			try {
				// The request name and its query are passed as one string. Any exception leaves
				// result null.
				result = api.getJson("GetShareInfo&from=A&id="
						+ articleId);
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
		}

		@Override
		protected void onPreExecute() {
			dialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected void onPostExecute(String result2) {
			AppUtils.dismissLoading(thisActivity, dialog);
			
			// A null result gives a network toast. Error code 0 opens the share sheet with the
			// title, content, url and picurl from "info". Any other code shows the server's msg.
			if (result == null) {
				AppUtils.showToast(thisActivity, "分享失败您的网络状态似乎不太好");
				if (contentLayout != null) {
					contentLayout.setVisibility(View.GONE);
				}
				return;
			}
			if (result.optInt("error") == 0) {
				JSONObject info = result.optJSONObject("info");
				AppUtils.showShare(thisActivity, info
						.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));
			} else {
				AppUtils.showToast(thisActivity, result.optString("msg"));
			}
		}

	}

	private class FavoriteTask extends AsyncTask<String, Integer, String> {

		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			PrefsStore ps = new PrefsStore(thisActivity);
			ApiClient api = new ApiClient(thisActivity);
			try {
				// A uid of "none" or "" sends the request without a userid parameter. In both
				// forms the token comes from the "userId" preference.
				if (ps.getValue("uid").equals("none")
						|| "".equals(ps.getValue("uid"))) {

					result = api.getJson("SetFavoriteBy&token="
							+ ps.getValue("userId") + "&from=A&aid="
							+ articleId);
				} else {
					result = api.getJson("SetFavoriteBy&token="
							+ ps.getValue("userId") + "&userid="
							+ ps.getValue("uid") + "&from=A&aid="
							+ articleId);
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
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result2) {
			if (result != null) {
				if (result.optInt("error") == 0) {
					AppUtils.showToast(thisActivity, "添加收藏成功");
				} else {
					AppUtils.showToast(thisActivity, result.optString("msg"));
				}
			} else {
				AppUtils.showToast(thisActivity, "已经收藏过此篇文章");
			}
		}

	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Posts the ad id given in params[0]. It opens the returned f_url in an external viewer, and
	 * only when that URL is non-empty.
	 */
	private class AdFetchTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog dialog;
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {

			// Unlike ArticleLoadTask, this entity uses BROWSER_COMPATIBLE multipart mode.
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			ApiClient api = new ApiClient(thisActivity);

			try {
				entity.addPart("id", new StringBody(params[0]));
				result = api.postJson("GetAdById", entity);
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
			// After a cancel, onPostExecute does not run, so the dialog is dismissed here instead.
			AppUtils.dismissLoading(thisActivity, dialog);
		}

		@Override
		protected void onPreExecute() {

			dialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected void onPostExecute(String result2) {
			AppUtils.dismissLoading(thisActivity, dialog);
			if (result == null) {
				return;
			}
			JSONObject info = result.optJSONObject("info");
			if (info == null) {
				return;
			}
			String murl = info.optString("f_url");
			// optString returns "" for a missing key, so an absent URL fails this check and
			// nothing opens.
			if (murl.length() > 0) {
				Uri uri = Uri.parse(murl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				thisActivity.startActivity(it);
			}
		}

	}

	private class ArticleLoadTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog dialog;
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {

			// The current articleId is sent as the multipart field "id". weekly picks
			// GetWeeklyById or GetZSInfoByIdNew.
			MultipartEntity entity = new MultipartEntity();

			try {
				entity.addPart("id", new StringBody(articleId));
				if (weekly) {
					result = api.postJson("GetWeeklyById", entity);
				} else {
					result = api.postJson("GetZSInfoByIdNew", entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(thisActivity, dialog);
		}

		@Override
		protected void onPreExecute() {

			dialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected void onPostExecute(String result2) {
			AppUtils.dismissLoading(thisActivity, dialog);
			// A null result, an empty JSON object or a non-zero error closes the screen after a
			// toast. A weekly result reads "html" and leaves prevId and nextId unchanged. A normal
			// result reads "sHTML" and then "pre" and "next".
			if (result == null || result.length() == 0) {
				AppUtils.showToast(thisActivity, "该文章不存在");
				thisActivity.finish();
			} else {
				if (result.optInt("error") != 0) {
					AppUtils.showToast(thisActivity, result.optString("msg"));
					thisActivity.finish();
				} else if (weekly) {
					webView.loadDataWithBaseURL("about:blank",
							result.optString("html"), "text/html", "utf-8",
							null);
				} else {
					webView.loadDataWithBaseURL("about:blank",
							result.optString("sHTML"), "text/html", "utf-8",
							null);
					prevId = result.optInt("pre");
					nextId = result.optInt("next");
				}
			}

			// The link handler is attached again after every load result. Each link is routed by
			// its last two path segments. Each matched type returns, so only other links reach
			// the checks below.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 链接最后一段为id，倒数第二段为类型
					int end = url.lastIndexOf("/");
					final String id = url.substring(end + 1, url.length());
					String path = end >= 0 ? url.substring(0, end) : "";
					String type = path.substring(path.lastIndexOf("/") + 1, path.length());
					if (type.equals("module")) {
						Intent intent = new Intent();
						// Only id "1" opens a screen. Any other module id is still consumed, so
						// nothing happens.
						if ("1".equals(id)) {
							intent.setClass(thisActivity,
									ToolActivityBuyCate.class);
							thisActivity.startActivity(intent);
						}
						return true;
					} else if (type.equals("article")) {
						// Opens a new instance of this activity for the linked article instead of
						// reloading this page.
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, KnowledgeActivityInfo.class);
						thisActivity.startActivity(intent);
						return true;
					} else if (type.equals("activity")) {
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, BBSWebInfoActivity.class);
						thisActivity.startActivity(intent);
						return true;
					} else if (type.equals("adment3g")) {
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, AdvActivity.class);
						thisActivity.startActivity(intent);
						return true;
					} else if (type.equals("adment")) {
						new AdFetchTask().execute(id);
						return true;
					} else if (type.equals("appdown")) {
						// The dialog's own confirm and cancel buttons are rewired here. Confirm
						// starts DownAppService if it is not already running, broadcasts DOWNLOAD
						// with the id, and then closes the dialog.
						View appDownView = AppUtils.showConfirmDialog(thisActivity, "软件下载",
								"是否开始下载应用软件？", false);
						final View downViewDialog = appDownView;
						Button confirm = (Button) appDownView
								.findViewById(R.id.confirm_dialog);
						confirm.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The service is checked by its class name as a string, so
								// renaming the service class would make this check fail.
								if (!AppUtils
										.isServiceRunning(thisActivity,
												"cn.taldabex.service.DownAppService")) {
									Intent service = new Intent();
									service.setClass(thisActivity,
											DownAppService.class);
									startService(service);
								}
								Intent broadcast = new Intent();
								broadcast.setAction("cn.taldabex.music");
								broadcast.putExtra("msg", "DOWNLOAD");
								broadcast.putExtra("id", id);
								thisActivity.sendBroadcast(broadcast);
								AppUtils.dismissDialog(thisActivity, downViewDialog);
							}
						});
						Button cancel = (Button) appDownView
								.findViewById(R.id.cancel_dialog);
						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AppUtils.dismissDialog(thisActivity, downViewDialog);
							}
						});
						return true;
					} else if (type.equals("ibox")) {
						// Passes the current article id and title along with the ibox id, then
						// finishes this screen.
						Intent intent = new Intent(thisActivity,
								GiftActivity.class);
						intent.putExtra("iboxId", id);
						intent.putExtra("aid", articleId);
						intent.putExtra("title", title);
						thisActivity.startActivity(intent);
						finish();
						return true;
					}

					// Switches this page to weekly mode for the id. The blank page replaces the
					// old content while the new load runs.
					if (type.equals("weekly")) {
						weekly = true;
						articleId = id;
						webView.loadDataWithBaseURL("about:blank", " ",
								"text/html", "utf-8", null);
						loadArticle();
						return true;
					}
					if (url.length() != url.replace("musicbox:share", "")
							.length()) {
						PrefsStore ps = MusicApplication.getInstance().getPrefs(thisActivity);
						ps.putValue("", "sharefrom");
						ps.putValue("", "shareid");
						AppUtils.shareUrl(thisActivity, "分享", url);
						return true;
					} else if (url.length() != url
							.replace("tel:", "").length()) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						thisActivity.startActivity(intent);
						return true;
					} else {
						// Any remaining link is treated as a normal article id and reloaded in
						// place. Every branch returns true, so the WebView itself never navigates.
						weekly = false;
						articleId = id;
						webView.loadDataWithBaseURL("about:blank", " ",
								"text/html", "utf-8", null);
						loadArticle();
						return true;
					}
				}

			});
		}
	}

	private class SaveImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String msg;
			try {
				// 判断父路径是否存在
				File fileDir = new File(
						AppUtils.getSaveDir(thisActivity));
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// 取得文件后缀名。如果图片丢失，此处有可能出错
				int idx = imageUrl.lastIndexOf(".");
				String ext = imageUrl.substring(idx);
				// No separator is inserted, so the name is appended directly to the string that
				// getSaveDir returns.
				File file = new File(
						AppUtils.getSaveDir(thisActivity)
								+ new Date().getTime() + ext);
				InputStream inputStream = null;
				FileOutputStream outStream = null;
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				try {
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(20 * 1000);
					// Any status other than 200 is turned into an IOException, which becomes the
					// failure message below.
					if (conn.getResponseCode() != 200) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int len = 0;
					outStream = new FileOutputStream(file);
					// Copies the response in 4096-byte chunks until read returns -1 at the end of
					// the stream.
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					// The nested finally still disconnects and closes the input stream when
					// closing the output stream throws.
					try {
						if (outStream != null) {
							outStream.close();
						}
					} finally {
						conn.disconnect();
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
				msg = "图片" + "已保存至：SD卡的DCIM的ibabyzone目录中";
			} catch (Exception e) {
				// Every exception, including one from parsing the URL or the extension, becomes a
				// failure message with its localized text.
				msg = "保存失败！" + e.getLocalizedMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and shows whichever message doInBackground returned.
			AppUtils.showToast(thisActivity, result);
		}
	}

}
