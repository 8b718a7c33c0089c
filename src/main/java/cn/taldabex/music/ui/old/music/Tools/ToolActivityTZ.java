/*
 * Collects three fetal measurements and validates them on the main thread. It then requests an
 * estimated weight in a background task and shows the reply in a dialog. disList checks the
 * network, then empty fields, then parsing and zero values, and starts ListTask only when all
 * pass. ListTask stores the reply in the shared msg field in doInBackground, and onPostExecute
 * reads it back. A help icon toggles a full-screen popup, and SHOWHELP tracks whether it is
 * visible.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivityTZ extends BasicActivity {
	private EditText shuangding_text;
	private EditText fuwei_text;
	private EditText guguchang_text;
	private ListTask listTask;
	/**
	 * Written by ListTask.doInBackground and read in onPostExecute. The task's own result is
	 * always null, so this field carries the reply between them.
	 */
	private String msg;
	private Transceiver Transceiver;
	private PopupWindow pWindow;
	private View helpView;
	private ImageView tool_tz_help;
	/**
	 * Flipped only by the help icon's click handler, which relies on it to choose between showing
	 * and dismissing the popup.
	 */
	private boolean SHOWHELP = false;
	private InputMethodManager imm;

	@Override
	public TopWidget getTopWidget() {
		TopWidget tw = new TopWidget(this);
		tw.setTitle("胎儿体重测试");
		tw.hidePostInvidition();
		return tw;
	}

	@Override
	public void onLoader() {

		// Created in onLoader, before any click can start ListTask, which reaches it through
		// LoadAlbumList.
		Transceiver = new Transceiver();
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		shuangding_text = (EditText) thisActivity.findViewById(R.id.tool_tz_shuangding);
		fuwei_text = (EditText) thisActivity.findViewById(R.id.tool_tz_fuwei);
		guguchang_text = (EditText) thisActivity.findViewById(R.id.tool_tz_guguchang);
		
		tool_tz_help = (ImageView) findViewById(R.id.tool_tz_help);
		helpView = LayoutInflater.from(thisActivity).inflate(R.layout.help_tz, null);
		// Width and height of -1 are MATCH_PARENT, so the help popup fills the screen over a white
		// background.
		pWindow = new PopupWindow(helpView, -1, -1);
		pWindow.setOutsideTouchable(false);
		pWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		final Button js_button = (Button) thisActivity.findViewById(R.id.aat_setdateduaning_comfirm);
		js_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hides the soft keyboard first, then runs validation, which may start the
				// request.
				imm.hideSoftInputFromWindow(js_button.getWindowToken(), 0);
				disList();
			}
		});
		// Toggles the help popup and its icon
		tool_tz_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SHOWHELP) {
					pWindow.showAsDropDown(tool_tz_help);
					tool_tz_help.setImageResource(R.drawable.icon_help_on);
					SHOWHELP = true;
				} else {
					pWindow.dismiss();
					tool_tz_help.setImageResource(R.drawable.icon_help);
					SHOWHELP = false;
				}
			}
		});
	}

	public void disList() {

		// Checks run in order and stop at the first failure. No network gives a toast, and every
		// other failure gives a message dialog.
		if (!Utils.isNetWorkAvailable(thisActivity))
			Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
		else if (shuangding_text.getText().length() == 0) {
			Utils.showMessage(thisActivity, "双顶径不能为空");
		} else if (fuwei_text.getText().length() == 0) {
			Utils.showMessage(thisActivity, "腹围不能为空");
		} else if (guguchang_text.getText().length() == 0) {
			Utils.showMessage(thisActivity, "股骨长不能为空");
		} else if (shuangding_text.getText().toString().length() == 0) {
			Utils.showMessage(thisActivity, "双顶径不能为0");
		} else if (fuwei_text.getText().toString().length() == 0) {
			Utils.showMessage(thisActivity, "腹围不能为0");
		} else if (guguchang_text.getText().toString().length() == 0) {
			Utils.showMessage(thisActivity, "股骨长不能为0");
		} else {
			// Text such as "." passes the empty checks but is not a number.
			double BPD, AC, FL;
			try {
				BPD = Double.parseDouble(shuangding_text.getText().toString());
				AC = Double.parseDouble(fuwei_text.getText().toString());
				FL = Double.parseDouble(guguchang_text.getText().toString());
			} catch (NumberFormatException e) {
				Utils.showMessage(thisActivity, "请输入有效的数字");
				return;
			}
			// Zero is caught only after parsing, so "0", "0.0" and "00" all parse to 0.0 and show
			// the zero message.
			if (BPD == 0)
				Utils.showMessage(thisActivity, "双顶径不能为0");
			else if (AC == 0)
				Utils.showMessage(thisActivity, "腹围不能为0");
			else if (FL == 0)
				Utils.showMessage(thisActivity, "股骨长不能为0");
			else {
				// A new task is created on each tap because an AsyncTask instance can execute only
				// once. listTask keeps only the latest, and its empty-string argument is ignored.
				listTask = new ListTask();
				listTask.execute("");
			}
		}
	}

    public class ListTask extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;

        private ListTask() {}

        @Override
        public void onCancelled() {
            super.onCancelled();
            // On cancellation onPostExecute does not run, so the wait dialog opened in
            // onPreExecute is closed here instead.
            Utils.hideWait(waitdialog);
        }

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);

        }

        @Override
        public String doInBackground(String... params) {


            // Field text is appended as typed. For example, BPD 9.1, AC 30 and FL 7 give
            // "&code=babyweight&BPD=9.1&AC=30&FL=7".
            String paramsting = "&code=babyweight" + "&BPD=" + shuangding_text.getText() + "&AC=" + fuwei_text.getText() + "&FL=" + guguchang_text.getText();

            msg = LoadAlbumList("GetToolsInfo", paramsting);
            return null;
        }

        @Override
        public void onPostExecute(String result) {

            Utils.hideWait(waitdialog);
            // msg is null when LoadAlbumList caught an exception or ReceiveToolInfo returned null.
            // Otherwise the value is shown followed by the jin unit.
            if (msg == null) {
                Utils.showMessageToast(thisActivity, "网络请求数据失败");
                return;
            }
            Utils.showMessage(thisActivity, "您的宝宝体重为" + ":\n\n" + msg + "斤");
        }
    }

	/**
	 * Passes api and params to SendToolJson and reads the "value" entry of the returned JSON with
	 * ReceiveToolInfo. A JSONException or IOException is printed and leaves the result null, which
	 * onPostExecute reports as a failure.
	 */
	public String LoadAlbumList(String api, String params) {
		String mag = null;
		JSONObject json;
		try {

			json = Transceiver.SendToolJson(api, params);
			mag = Transceiver.ReceiveToolInfo("value", json);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mag;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_tool_tz;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
