/*
 * Shows a web page whose title and address come from the DataSave keys "pagename" and "page_url",
 * where "none" marks an unset key. onLoader wires the header buttons: one reloads, one closes the
 * activity, and one runs ShareTask, which clears the share keys and opens the share screen with
 * the page's current title and URL. A long press on an image stores its address in imageUrl and
 * offers a menu item that runs SaveImageTask. SaveImageTask downloads that address into the app
 * file directory off the main thread and toasts the result.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

/**
 * 普通explain
 */
public class SettingActivityOther extends BasicActivity {
	/**
	 * Set to this in onLoader; the listeners and tasks below use it, so it is null until onLoader
	 * has run.
	 */
	private Activity		activity;
	/**
	 * Written by onCreateContextMenu and read later by SaveImageTask, so a save always downloads
	 * the image from the most recent menu opening.
	 */
	private String			imageUrl;

	/**
	 * Read by ShareTask for the title and URL of whatever page is showing when it finishes.
	 */
	public WebView			webView;

	private PublicWidgets	widgetHelper;

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; the activity closes only when there is no earlier
		// page.
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
		} else {
			activity.finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Returns true, consuming the click, only for the save item, which it matches by title
		// rather than by item id.
		MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getTitle() == "保存到手机") {
					new SaveImageTask().execute();
					return true;
				}
				return false;
			}
		};

		// The save item is added only when the pressed view is a WebView and the hit is an image
		// or an image inside a link; any other press adds nothing here.
		if (v instanceof WebView) {
			WebView webview = (WebView) v;
			WebView.HitTestResult result = webview.getHitTestResult();
			if (result != null) {
				int type = result.getType();
				if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					imageUrl = result.getExtra();
					menu.setHeaderTitle("提示");
					menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(handler);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onLoader() {
		activity = SettingActivityOther.this;

		new Transceiver();

		new AdvView(this).addAdv();

		TextView template_title = (TextView) activity.findViewById(R.id.template_title);
		webView = (WebView) activity.findViewById(R.id.more_explain_webview);
		// Registering the activity as the listener sends long presses on the page to
		// onCreateContextMenu above.
		webView.setOnCreateContextMenuListener(this.activity);

		DataSave p = DataSave.getDataSave();

		String str = p.Load_String("pagename");

		// A stored "none" leaves the title empty.
		if (!str.equals("none")) {
			template_title.setText(str);
		} else {
			template_title.setText("");
		}

		((Button) activity.findViewById(R.id.template_btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		getWindowManager().getDefaultDisplay().getWidth();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Addresses with the mailto:, geo: or tel: schemes go to another app through ACTION_VIEW,
		// and every other address loads in this same WebView. Both branches return true because
		// the load was handled here. For example, a tel: link leaves the page, while an http link
		// stays in the view.
		WebViewClient webClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (!url.startsWith("mailto:") && !url.startsWith("geo:") && !url.startsWith("tel:")) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		};

		webView.setWebViewClient(webClient);

		String pageUrl = p.Load_String("page_url");

		// With "none" stored, nothing is loaded and the WebView stays blank.
		if (!pageUrl.equals("none")) {
			webView.loadUrl(pageUrl);
		}

		widgetHelper = new PublicWidgets(this);
		widgetHelper.GoBackAndUnMiniPlay(webView);

		((Button) activity.findViewById(R.id.template_btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		((Button) activity.findViewById(R.id.template_btn_handle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareTask().execute("");
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

	/**
	 * The background step does no work. The task only shows a wait dialog first, then on the main
	 * thread hides it and opens the share screen.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String> {

		private AppProgressDialog	progressDialog;

		@Override
		protected String doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			Utils.hideWait(progressDialog);

			DataSave p = DataSave.getDataSave();
			// Both share keys are overwritten with empty strings before the share screen opens.
			p.Save_String("","sharefrom");
			p.Save_String("","shareid");
			
			Utils.gotoShareActivity(activity, webView.getTitle(), webView.getUrl());
		}

		@Override
		protected void onPreExecute() {
			progressDialog = Utils.showWait(activity);
		}
	}

	/**
	 * Returns a message string in every case, and onPostExecute toasts it on the main thread.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				File dir = new File(Utils.getAppFilePath(activity));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The extension is everything from the last dot onward, so ".../pic.jpg" gives
				// ".jpg". An address with no dot makes substring(-1) throw, and the outer catch
				// turns that into the failure text.
				int lastPointPos = imageUrl.lastIndexOf(".");
				String ext = imageUrl.substring(lastPointPos);

				// The file name is the current millisecond count followed by that extension, so
				// repeated saves of one image get different names.
				File file = new File(Utils.getAppFilePath(activity) + (new Date().getTime()) + ext);
				HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				InputStream inputStream = null;
				FileOutputStream fos = null;
				// The finally block closes both streams and disconnects whether the copy succeeds
				// or throws.
				try {
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(20 * 1000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream = conn.getInputStream();
					}
					// Copies in 4096-byte chunks until read returns -1.
					byte[] getData = new byte[1024 * 4];
					fos = new FileOutputStream(file);
					int len;
					while ((len = inputStream.read(getData)) != -1) {
						fos.write(getData, 0, len);
					}
					// Closing here lets a flush error reach the catch before success is reported;
					// the second close in finally is harmless.
					fos.close();
					return "图片已保存至：SD卡的DCIM的ibabyzone目录中";
				} finally {
					closeQuietly(fos);
					closeQuietly(inputStream);
					conn.disconnect();
				}
			} catch (Exception e) {
				return "保存失败！" + e.getLocalizedMessage();
			}
		}

		@Override
		protected void onPostExecute(String done) {
			Utils.showMessageToast(activity, done);
		}
	}

	/**
	 * Skips null and swallows IOException, so cleanup in a finally block cannot replace the
	 * exception already in flight.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.setting_explain_activity;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

}
