/*
 * Shows a detail page whose HTML is fetched from the server by the id in `aid` and rendered in a
 * WebView. It also routes taps on links inside that page to other screens, an app download,
 * sharing, phone calls, or a reload of this page with a new id. `onLoader` reads the intent
 * extras, finds the WebView and starts `ListTask` through `disList`. `ListTask` loads the HTML and
 * installs the link-routing `WebViewClient`. Buttons in the bottom bar reach `AllTouch`, which
 * starts the like, favorite and share tasks or opens comments; every task reads the shared fields
 * `aid`, `f_id`, `datasave` and `thisActivity`.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfo;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.Ibox.GiftActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.ui.old.service.DownAppService;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PCPEducationWebViewAcitivity extends BasicActivity {
	private String appID = "";

	private ListTask listTask = null;
	private TopWidget topWidget;
	/**
	 * Shares its name with the `Transceiver` type; inside `ListTask` the name resolves to this
	 * field, so that request uses the instance created in `onLoader`, while the other tasks each
	 * build their own.
	 */
	private Transceiver Transceiver;
	private FragmentActivity thisActivity;
	// 主数据显示层
	private WebView webview;
	// 自身的数据参数
	private String aid;
	/**
	 * Intent title, passed on unchanged when a link opens `GiftActivity`.
	 */
	private String title;
	/**
	 * `f_id` comes from the intent's "id" extra and is the id sent for likes and comments,
	 * separate from `aid`, which selects the page content.
	 */
	private String f_id, imgurl;
	// 判断是否是周刊
	private boolean isWeekly;
	private DataSave datasave;
	private LinearLayout layout_box; // 分享容器
	/**
	 * Fetches the page only when a network is available; otherwise it only shows the no-network
	 * image, and the WebView keeps whatever it last displayed.
	 */
	public void disList() {
		if (Utils.isNetWorkAvailable(thisActivity)) {
			listTask = new ListTask();
			listTask.execute("");
		} else {
			Utils.showNetImg(thisActivity, false);
		}
	}
	/**
	 * Requests the page HTML for the current `aid`; it runs again each time a link points this
	 * screen at a new id.
	 */
	public class ListTask extends AsyncTask<String, String, String> {
		AppProgressDialog waitdialog;
		JSONObject obj;

		private ListTask() {
		}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			// Any exception is swallowed, so `obj` stays null and `onPostExecute` leaves the
			// WebView content unchanged.
			FormBody.Builder fBuilder = new FormBody.Builder();
			try {
				fBuilder.add("id", aid);
				obj = Transceiver.getMusicJSONObject("GetZSInfoByIdNew",fBuilder);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
			// An empty JSON object is treated like a failure, so nothing is loaded; the link
			// handler below is still installed.
			if (obj != null && obj.length() != 0) {
				webview.loadDataWithBaseURL("about:blank", obj.optString("sHTML"), "text/html", "utf-8",
						null);
			}
			// The client is installed after each completed fetch, replacing the previous one; link
			// routing therefore starts once the first request finishes.
			webview.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 链接形如 .../类型/id
					int lastSlash = url.lastIndexOf("/");
					String id = url.substring(lastSlash + 1, url.length());
					String s = lastSlash < 0 ? "" : url.substring(0, lastSlash);
					lastSlash = s.lastIndexOf("/");
					s = s.substring(lastSlash + 1, s.length());
					// "article", "activity" and "adment3g" open their own screens with an empty
					// title and the id as "aid"; this page stays open.
					if (s.equals("article")) {
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, KnowledgeActivityInfo.class);
						thisActivity.startActivity(intent);
						return true;
					}
					if (s.equals("activity")) {
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, ActivityViewInfo.class);
						thisActivity.startActivity(intent);
						return true;
					}

					if (s.equals("adment3g")) {
						Intent intent = new Intent();
						intent.putExtra("title", "");
						intent.putExtra("aid", id);
						intent.setClass(thisActivity, AdvActivity.class);
						thisActivity.startActivity(intent);
						return true;
					}

					// "adment" fetches the advertisement record first and opens its external URL
					// in `AdvGoTask`.
					if (s.equals("adment")) {
						new AdvGoTask().execute(id);
						return true;
					}

					if (s.equals("appdown")) {// 应用程序下载
						final View msg = Utils.showMsgBox(thisActivity, "软件下载", "是否开始下载应用软件？", false);
						Button btn_ok = (Button) msg.findViewById(R.id.btn_msgbox_ok);
						btn_ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// The download service is started only when it is not already
								// running; the broadcast that follows carries the request either
								// way.
								if (!Utils.isWorked(thisActivity, DownAppService.class.getName())) {
									Intent serviceintent = new Intent();
									serviceintent.setClass(thisActivity, DownAppService.class);
									startService(serviceintent);
								}
								// The request goes out as a broadcast with msg "DOWNLOAD" and the
								// link id, and the dialog is closed afterwards.
								Intent appdown = new Intent();
								appdown.setAction("cn.taldabex.music");
								appdown.putExtra("msg", "DOWNLOAD");
								appdown.putExtra("id", id);
								thisActivity.sendBroadcast(appdown);
								Utils.hideMsgBox(thisActivity, msg);
							}
						});
						Button btn_cancel = (Button) msg.findViewById(R.id.btn_msgbox_cancel);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Utils.hideMsgBox(thisActivity, msg);
							}
						});
						return true;
					}

					// The gift screen gets the link id plus this page's `aid` and title, and this
					// activity then finishes, so back navigation does not return here.
					if (s.equals("ibox")) {
						Intent intent = new Intent(thisActivity, GiftActivity.class);
						intent.putExtra("iboxId", id);
						intent.putExtra("aid", aid);
						intent.putExtra("title", title);
						thisActivity.startActivity(intent);
						finish();
						return true;
					}

					// "weekly" switches this screen to the new id: it blanks the WebView with a
					// single-space page, then fetches again.
					if (s.equals("weekly")) {
						isWeekly = true;
						aid = id;
						// 重新启用list
						webview.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
						disList();
						return true;
					}
					// 分享
					String strUrl = url;
					// The length comparison is a substring test: the length changes only when
					// "musicbox:share" occurs somewhere in the URL. The saved share origin and id
					// are cleared before the share screen opens, unlike `FXTask`, which stores "A"
					// and `aid`.
					if (strUrl.length() != strUrl.replace("musicbox:share", "").length()) {
						DataSave datasave = MusicApplication.INSTANCE.getDataSave();
						datasave.Save_String("", "sharefrom");
						datasave.Save_String("", "shareid");
						Utils.gotoShareActivity(thisActivity, "分享", url);

						return true;
					}

					// 电话
					if (strUrl.length() != strUrl.replace("tel:", "").length()) {
						// A URL containing "tel:" is handed to the system as ACTION_VIEW, so the
						// platform's dialer handles it.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						thisActivity.startActivity(intent);
						return true;
					}

					// Any other link reloads this page with its last path segment as the new `aid`
					// and clears the weekly flag.
					isWeekly = false;
					aid = id;
					// 重新启用list
					webview.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
					disList();
					return true;
				}
			});
		}
	}
	@Override
	public void onRefresh() {

	}
	@Override
	public void onLoadMore() {

	}
	/**
	 * Sets labels and icons on the four bottom-bar buttons that `AllTouch` dispatches on.
	 */
	private void initBottom() {
		IconTextView btn1 = (IconTextView) findViewById(R.id.icontext_like);
		btn1.setText("喜欢");
		btn1.setImageResource(R.drawable.new_like2);
		IconTextView btn2 = (IconTextView) findViewById(R.id.icontext_shoucang);
		btn2.setText("收藏");
		btn2.setImageResource(R.drawable.new_scj);
		IconTextView btn3 = (IconTextView) findViewById(R.id.icontext_share);
		btn3.setText("分享");
		btn3.setImageResource(R.drawable.new_share);
		IconTextView comment = (IconTextView) findViewById(R.id.icontext_comment);
		comment.setText("评论");
		comment.setImageResource(R.drawable.new_comment);
	}
	/**
	 * Dispatches by view id; the comment screen receives both `f_id` as "id" and `aid`, together
	 * with the list and post action names it should call.
	 */
	public void AllTouch(View view) {
		switch (view.getId()) {
			case R.id.icontext_shoucang : {
				SCJTask scj = new SCJTask();
				scj.execute("");
				break;
			}
			case R.id.icontext_comment : {// 评论
				Intent i = new Intent();
				i.putExtra("ListAction", "GetParentingReviews");
				i.putExtra("action", "ReviewParenting");
				i.putExtra("id", f_id);
				i.putExtra("aid", aid);
				i.setClass(thisActivity, PCHMCommentAcitivity.class);
				startActivity(i);
				break;
			}

			case R.id.icontext_like : {
				LikeTask like = new LikeTask();
				like.execute("");
				break;
			}
			case R.id.icontext_share : {
				FXTask fx = new FXTask();
				fx.execute("");
				break;
			}

		}
	}
	/**
	 * Sends a like for `f_id`, using the saved "userId" as token and "A" as origin.
	 */
	public class LikeTask extends AsyncTask<String, String, String> {
		// 放置对话框
		public AppProgressDialog waitdialog;
		public JSONObject jsonObject;

		private LikeTask() {
		}

		// 这里是开始前的准备工作，这里是显示提示用户等待的窗口
		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		protected String doInBackground(String... params) {
			Transceiver net = new Transceiver();
			FormBody.Builder fBuilder = net.getFormBodyBuilder();
			try {
				fBuilder.add("token", datasave.Load_String("userId"));
				fBuilder.add("id", f_id);
				fBuilder.add("from", "A");
				jsonObject = net.getMusicJSONObject("SetLike", fBuilder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		// 这里是后台任务取消时执行
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utils.hideWait(waitdialog);
		}

		// 执行结束时的处理
		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				return;
			}
			jsonObject.optInt("error");
			// The server's "msg" is shown whatever the error code; a failed request returns before
			// any toast.
			Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
		}
	}
	/**
	 * Fetches share content for `aid` and opens the share screen with it.
	 */
	public class FXTask extends AsyncTask<String, String, String> {
		// 放置对话框
		public AppProgressDialog waitdialog;
		public JSONObject jsonObject;

		private FXTask() {
		}

		// 这里是开始前的准备工作，这里是显示提示用户等待的窗口
		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		protected String doInBackground(String... params) {
			Transceiver net = new Transceiver();
			net.getFormBodyBuilder();

			// The share origin "A" and `aid` are saved before the request, so they are stored even
			// if the request then fails.
			DataSave sp = MusicApplication.INSTANCE.getDataSave();
			sp.Save_String("A", "sharefrom");
			sp.Save_String(aid, "shareid");

			try {
				jsonObject = net.SendJson("GetShareInfo&from=A&id=" + aid);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		// 这里是后台任务取消时执行
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 执行结束时的处理
		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			// A null response, which includes any caught network or JSON failure, shows a network
			// toast and hides the share container when it exists.
			if (jsonObject == null) {
				Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
				if (layout_box != null) {
					layout_box.setVisibility(View.GONE);
				}
				return;
			}
			// Only error 0 with an "info" object opens sharing, using its content, url and picurl;
			// any other code shows the server message.
			int error = jsonObject.optInt("error");
			if (error == 0) {
				JSONObject obj = jsonObject.optJSONObject("info");

				if (obj != null)
					Utils.gotoShareActivity(thisActivity, obj.optString("content"), obj.optString("url"),
							obj.optString("picurl"));

			} else {
				Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
			}
		}
	}
	/**
	 * Adds `aid` to favorites without a wait dialog.
	 */
	public class SCJTask extends AsyncTask<String, String, String> {
		public JSONObject jsonObject;

		private SCJTask() {
		}

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			DataSave datasave = DataSave.getDataSave();
			Transceiver ts = new Transceiver();
			ts.getFormBodyBuilder();
			try {
				// The "userid" parameter is added only when the saved "uid" is neither "none" nor
				// empty; otherwise the request carries only the token.
				if (!datasave.Load_String("uid").equals("none") && !"".equals(datasave.Load_String("uid"))) {
					jsonObject = ts.SendJson("SetFavoriteBy&token=" + datasave.Load_String("userId") + "&userid="
							+ datasave.Load_String("uid") + "&from=A&aid=" + aid);
				} else {
					jsonObject = ts.SendJson("SetFavoriteBy&token=" + datasave.Load_String("userId") + "&from=A&aid="
							+ aid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		// 这里是后台任务取消时执行
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		// 执行结束时的处理
		@Override
		protected void onPostExecute(String result) {
			if (jsonObject != null) {
				if (jsonObject.optInt("error") == 0) {
					Utils.showMessageToast(thisActivity, "添加收藏成功");
				} else {
					Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
				}
			} else {
				// A null result, which includes a network or parse failure caught above, shows a
				// network failure message.
				Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");
			}
		}
	}
	/**
	 * Looks up an advertisement by the id taken from an "adment" link and opens its target URL.
	 */
	public class AdvGoTask extends AsyncTask<String, String, String> {
		// 放置对话框
		public AppProgressDialog waitdialog;
		public JSONObject jsonObject;

		private AdvGoTask() {
		}

		// 这里是开始前的准备工作，这里是显示提示用户等待的窗口
		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			Transceiver net = new Transceiver();
			FormBody.Builder fBuilder = net.getFormBodyBuilder();
			try {
				// `params[0]` is the id passed to `execute` by the link handler.
				fBuilder.add("id", params[0]);
				jsonObject = net.getMusicJSONObject("GetAdById", fBuilder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		// 这里是后台任务取消时执行
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utils.hideWait(waitdialog);
		}
		// 执行结束时的处理
		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				return;
			}
			JSONObject info = jsonObject.optJSONObject("info");
			if (info == null) {
				return;
			}
			String str1 = info.optString("f_url");
			// Nothing opens when "f_url" is missing or empty; otherwise the URL is handed to the
			// system with ACTION_VIEW.
			if (str1 != null && str1.length() > 0) {
				Uri uri = Uri.parse(str1);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				thisActivity.startActivity(intent);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销的代码
		if (topWidget.musicInfoReceiver != null) {
			// `unregisterReceiver` throws when the receiver is not registered, so any exception
			// here is ignored and teardown continues.
			try {
				unregisterReceiver(topWidget.musicInfoReceiver);
			} catch (Exception e) {

			}
		}

	}
	@Override
	public boolean isUseAccount() {
		return false;
	}
	@Override
	public int getLayout() {
		return R.layout.pc_h5_activity;
	}
	/**
	 * Also stores the widget in `topWidget`, which `onDestroy` reads to unregister its receiver.
	 */
	@Override
	public TopWidget getTopWidget() {
		this.topWidget = new TopWidget(this);
		topWidget.setTitle("详情");
		topWidget.hidePostInvidition();
		return topWidget;
	}
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	@Override
	public void onLoader() {
		// Must be set first: the WebView lookup and every task below use `thisActivity`.
		thisActivity = this;
		aid = getIntent().getStringExtra("aid");
		f_id = getIntent().getStringExtra("id");
		Transceiver = new Transceiver();
		// 获得主数据
		this.webview = (WebView) thisActivity.findViewById(R.id.web_view_h5);
		// The WebView and `datasave` are assigned before `disList`, because `ListTask` uses the
		// WebView when it finishes and the other tasks read `datasave`.
		webview.setOnCreateContextMenuListener(thisActivity);
		// Taken from the intent and later overwritten by "weekly" and fallback links.
		isWeekly = getIntent().getBooleanExtra("isWeekly", false);
		title = getIntent().getStringExtra("title");
		datasave = DataSave.getDataSave();
		// 初始化底部
		initBottom();
		// 显示列表
		disList();
	}
}
