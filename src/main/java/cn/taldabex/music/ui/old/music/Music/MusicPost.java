/*
 * Shows a screen where the user rates and comments on the item whose id arrives as the "f_id"
 * intent extra, then posts the result to the server. onLoader wires the views and a TopWidgetPost
 * header that calls back into this activity. Its post button triggers postcallback, which
 * validates the input and starts PostTask. PostTask sends the saved session values with the rating
 * and text to "ReviewSpecial" and, on success, returns a result to the caller and closes the
 * screen.
 */
package cn.taldabex.music.ui.old.music.Music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TopWidgetPost;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPost extends BasicActivity implements
		TopWidgetPost.Postcallback {
	private EditText edit;
	private DataSave dataSave;
	private RatingBar bar;
	private TopWidgetPost topPost;
	private PostTask postTask;
	private Intent intent;
	/**
	 * mIntent is the result intent handed back to the launching activity after a successful post.
	 */
	private Intent mIntent;
	/**
	 * f_id is read from the launching intent in onLoader; when it is absent, postcallback refuses
	 * to post.
	 */
	private String f_id;
	private InputMethodManager imm;

	/**
	 * Must run before postcallback or PostTask, which read edit and bar.
	 */
	private void findbyid() {
		edit = (EditText) findViewById(R.id.musicpost_edittext);
		bar = (RatingBar) findViewById(R.id.musicpost_ratingbar);// 星星
	}

	public int getLayout() {
		return R.layout.activity_post;
	}

	// 得到本页面所使用的控件
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	// 得到本页面所使用的标题
	public TopWidget getTopWidget() {
		return null;
	}

	// 是否开启账户登陆
	@Override
	public boolean isUseAccount() {
		return false;
	}

	/**
	 * Views are looked up first, so the header callback and PostTask find them ready.
	 */
	@Override
	public void onLoader() {
		findbyid();
		topPost = new TopWidgetPost(this);
		topPost.setTitle("评价");
		topPost.setPostListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dataSave = DataSave.getDataSave();
		mIntent = new Intent();
		intent = getIntent();
		f_id = intent.getStringExtra("f_id");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Checks run in order, and only the first failing check reports. A user who is not logged in
	 * is sent to the login screen and nothing is posted. Length counts characters, so 512 passes
	 * and 513 is rejected as too long.
	 */
	@Override
	public void postcallback() {
		if (!Utils.isLogin()) {
			thisActivity.startActivity(new Intent(thisActivity, UserLoginActivity.class));
		} else if (edit.getText().length() == 0) {
			Utils.showMessage(thisActivity, "请输入内容");
		} else if (Utils.isNetWorkAvailable(thisActivity) == false) {
			Utils.showMessage(thisActivity, "提交失败请检查您的网络");
		} else if (edit.getText().length() > 512) {
			Utils.showMessage(thisActivity, "输入内容过长");
		}
		else if(f_id == null) {
			Utils.showMessage(thisActivity, "评论失败");
		} else {
			postTask = new PostTask();
			postTask.execute("");
		}

	}

	/**
	 * doInBackground stores the response in jsonObject and returns null, so onPostExecute reads
	 * the response from the field and not from its argument.
	 */
	public class PostTask extends AsyncTask<String, Integer, String> {
		private JSONObject jsonObject;
		private AppProgressDialog waitdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		protected String doInBackground(String... params) {
			Transceiver transceiver = new Transceiver();
			FormBody.Builder builder = transceiver.getFormBodyBuilder();
			try {
				// The session values uid, sid, code and btime come from DataSave and are sent with
				// every review.
				builder.add("uid", dataSave.Load_String("uid"));
				builder.add("sid", dataSave.Load_String("sid"));
				builder.add("code", dataSave.Load_String("code"));
				builder.add("btime", dataSave.Load_String("btime"));
				builder.add("id", f_id);
				// The rating is sent as a float string, for example "3.5" for three and a half
				// stars.
				builder.add("mark", bar.getRating() + "");
				builder.add("comment", edit.getText() + "");
				jsonObject = transceiver.getMusicJSONObject("ReviewSpecial",
						builder);
			} catch (JSONException | IOException e) {
				// On failure jsonObject stays null, and onPostExecute shows a failure message.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideWait(waitdialog);
			// An empty or missing response shows a failure message. Only "error" equal to 0
			// counts as success, and optInt also reads a missing "error" key as 0.
			if (jsonObject != null && jsonObject.length() != 0) {
				if (jsonObject.optInt("error") == 0) {
					Utils.showMessageToast(thisActivity, "评论发表成功");
					// The caller receives result code 0 with ISTRUE set to 0 before this screen
					// finishes.
					mIntent.putExtra("ISTRUE", 0);
					thisActivity.setResult(0, mIntent);
					thisActivity.finish();
				} else {
					Utils.showMessageToast(thisActivity,
							jsonObject.optString("msg"));
				}
			} else {
				Utils.showMessageToast(thisActivity, "评论失败");
			}
		}
	}

	/**
	 * Invoked from the header's close action, and closes the screen without posting.
	 */
	@Override
	public void finishcallback() {
		finish();
	}
}
