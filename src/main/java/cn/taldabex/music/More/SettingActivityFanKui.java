/*
 * Collects an email address and feedback text and posts them to the Suggest route. The title bar's
 * confirm callback drives submitFeedback. It checks connectivity, then the address format, then
 * that the text is non-empty, and it stops with a dialog at the first failure. Only when all
 * checks pass does FeedbackTask run: it shows a loading dialog, sends the request, and shows the
 * server's fk reply, whose OK button closes the screen.
 */
package cn.taldabex.music.More;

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

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TitleBar;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SettingActivityFanKui extends BasicActivity implements TitleBar.TitleBarDialogListener {

	private ApiClient client;
	private EditText mailView;
	private EditText contentView;
	private String str;
	private FeedbackTask actionTask;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new ApiClient(thisActivity);
		// Keeps the soft keyboard shown whenever this window has input focus, so typing can start
		// at once.
		int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		getWindow().setSoftInputMode(mode);
		// Both fields are looked up once here and read again at submit time and inside
		// FeedbackTask.
		mailView = (EditText)thisActivity.findViewById(R.id.mail);
		contentView = (EditText)thisActivity.findViewById(R.id.setting_fankui_content);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	public void submitFeedback(){
		if (isNetworkAvailable(thisActivity)) {
			String pattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			Pattern pa=Pattern.compile(pattern);
			if (!pa.matcher(mailView.getText().toString()).matches()) {
				new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getText(R.string.app_name)).setMessage("请输入正确的邮箱地址").setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				return;
			}
			// Only an empty field is rejected; text made only of spaces still passes.
			if (contentView.getText().length()==0) {
				new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getText(R.string.app_name)).setMessage("反馈不能为空").setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				return;
			}
			// A new task is created for each submit, since an AsyncTask can be executed only once.
			actionTask = new FeedbackTask();
			actionTask.execute("");	
		}else {
			AppUtils.showNoNetwork(thisActivity, false);
		}
	}
	
	private class FeedbackTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog progressDialog;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(thisActivity, progressDialog);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The typed mail and content are encoded and joined into the query, with from fixed at
			// 2.
			String data = "&mail="+Uri.encode(mailView.getText().toString())+"&content="+Uri.encode(contentView.getText().toString())+"&from=2";
			// str holds the reply's "fk" field, or null if the request failed. Only a reply is
			// shown in the dialog.
			str = requestData("Suggest",data);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(thisActivity, progressDialog);
			if (str == null) {
				AppUtils.showNetworkError(thisActivity, false);
				return;
			}
			new AlertDialog.Builder(thisActivity)
			.setTitle(thisActivity.getResources().getText(R.string.app_name))
			.setMessage(str)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Pressing OK closes the screen.
					finish();
				}
			}).show();
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = AppUtils.showLoading(thisActivity);
		}
		
		
	}
	/**
	 * Returns the fk field of the response, or null when the request or JSON parsing throws.
	 */
	public String requestData(String route,String data){
		String result=null;
		try {
			client.request(route,data);
			result = client.getResponseField("fk");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no default network, and that counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(thisActivity);
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(thisActivity);
	}

	/**
	 * Reached through the title bar listener registered in getTopWidget, so the confirm action is
	 * the only path into submitFeedback shown here.
	 */
	@Override
	public void onConfirm() {
		submitFeedback();
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_setting_fankui;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		// The title bar gets the feedback title and this activity as its TitleBarDialogListener,
		// which is how onConfirm and onBack are reached.
		TitleBar titleBar = new TitleBar(thisActivity);
		titleBar.setTitle("意见与反馈");
		titleBar.setListener(this);
		return topWidget;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLoader() {
	}

	@Override
	public void onRefresh() {

	}
}
