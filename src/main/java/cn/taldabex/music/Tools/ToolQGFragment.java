/*
 * Takes an age and a lunar month of conception, as the prompts ask for, and checks them locally.
 * It then sends them to the server's "GetTableResult" call, and the reply's "msg" decides whether
 * the hosting ToolActivityBaby shows result 1 or 2. bindViews looks up the fields, colours their
 * hints and loads the chart image, and bindListeners wires the button to query. query starts a
 * TableQueryTask only after every check passes and a network is available. The task holds age and
 * month from its constructor and stores the reply in result for showResult on the UI thread.
 */
package cn.taldabex.music.Tools;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ToolQGFragment extends Fragment {

	private View rootView;

	private EditText ageEdit;

	private EditText monthEdit;

	private Button calcButton;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_qinggong_view, container, false);

		bindViews();
		bindListeners();

		return rootView;
	}

	private void bindViews() {
		ageEdit = (EditText) rootView.findViewById(R.id.ageEdit);
		ageEdit.setHintTextColor(Color.parseColor("#939393"));

		monthEdit = (EditText) rootView.findViewById(R.id.monthEdit);
		monthEdit.setHintTextColor(Color.parseColor("#939393"));

		calcButton = (Button) rootView.findViewById(R.id.js_button);

		ImageView qinggongbiaoImg = (ImageView) rootView.findViewById(R.id.qinggongbiaoImg);
		qinggongbiaoImg.setImageBitmap(AppUtils.readBitmap(getActivity(), R.drawable.qinggongbiao));
	}

	private void bindListeners() {
		calcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				query();
			}
		});
	}

	final void query() {
		// Checks run in order, so only the first failing field is reported.
		if (ageEdit.getText().toString() == null || ageEdit.getText().toString().length() < 1) {
			AppUtils.showToast(getActivity(), "年龄不能为空");
		} else if (monthEdit.getText().toString() == null || monthEdit.getText().toString().length() < 1) {
			AppUtils.showToast(getActivity(), "受孕农历月份不能为空");
		} else {
			int age;
			try {
				// Non-integer text becomes -1 so it fails the range check, e.g. "abc" gives the
				// 18-45 message; both 18 and 45 are accepted.
				age = Integer.parseInt(ageEdit.getText().toString());
			} catch (NumberFormatException e) {
				age = -1;
			}
			
			if (age < 18 || age > 45) {
				AppUtils.showToast(getActivity(), "年龄请填写18-45之间的整数");
			} else {
				int month;
				try {
					// Non-integer text becomes 0, which fails the 1-12 check, e.g. "1.5" shows the
					// month message.
					month = Integer.parseInt(monthEdit.getText().toString());
				} catch (NumberFormatException e) {
					month = 0;
				}
				if (month < 1 || month > 12) {
					AppUtils.showToast(getActivity(), "月份请填写1-12之间的整数");
				} else {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						// The string argument is not read by requestResult; age and month reach
						// the request through the constructor.
						new TableQueryTask(age, month).execute(new String[]{""});
					} else {
						AppUtils.showToast(getActivity(), "请先检查您的网络");
					}

				}
			}
		}
	}

	class TableQueryTask extends AsyncTask {

		ApiClient client;
		JSONObject result;
		LoadingDialog loadingDialog;
		int age;
		int month;

		@Override
		protected Object doInBackground(Object... params) {
			return requestResult((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showResult((String) o);
		}

		public TableQueryTask(int age, int month) {
			this.age = age;
			this.month = month;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = AppUtils.showLoadingDialog(getActivity());
			client = new ApiClient(getActivity());
		}

		/**
		 * Any exception is printed and leaves result null, which showResult reports as a failed
		 * query; the return value is always null.
		 */
		protected String requestResult(String... args) {

			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("age", new StringBody("" + age, Charset.forName("UTF-8")));
				entity.addPart("month", new StringBody("" + month, Charset.forName("UTF-8")));
				result = client.post("GetTableResult", entity);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void showResult(String res) {
			super.onPostExecute(res);

			AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);

			// Both a missing reply and a non-zero "error" show the same generic failure toast, not
			// the server's message.
			if (result == null || result.optInt("error") != 0) {
				AppUtils.showToast(getActivity(), "查询失败");
			} else {
				String sex = result.optString("msg");
				// Only an exact "男" maps to 1 and "女" to 2, the same codes the AFP/HCG calculator
				// uses; any other text is treated as a failure.
				if (sex.equals("男")) {
					((ToolActivityBaby) getActivity()).showGender(1);
				}else if(sex.equals("女")){
					((ToolActivityBaby) getActivity()).showGender(2);
				}else {
					AppUtils.showToast(getActivity(), "查询失败");
				}
			}
		}
	}
}
