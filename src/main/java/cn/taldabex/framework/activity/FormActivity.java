/*
 * Form-screen base that can load initial data and submits a list of key/value fields, with each
 * request running on an AsyncTask. onLoader shows the wait dialog and calls initViews, then either
 * starts a load through onRefresh or dismisses the dialog. submitForm validates the fields, stores
 * them in formFields and starts FormSubmitTask, whose background step reads that field. Both tasks
 * attach session parts from PrefsStore when isUseAccount is set and call the subclass request
 * method. When the response's error value is 0, they save the returned session values and pass the
 * data to the subclass on the UI thread.
 */
package cn.taldabex.framework.activity;

import android.os.AsyncTask;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.local.prefs.store.PrefsStore;

public abstract class FormActivity extends BasicActivity {

	/**
	 * The constructor turns empty strings into null, so submitForm and the submit task only need
	 * to test for null. A null argument throws NullPointerException from length().
	 */
	public class FormField {
		public String key, value, message;

		public FormField(String key, String value, String message) {
			if (key.length() != 0)
				this.key = key;
			else
				this.key = null;
			if (value.length() != 0)
				this.value = value;
			else
				this.value = null;

			if (message.length() != 0)
				this.message = message;
			else
				this.message = null;
		}

		public String getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Assigned by submitForm only after validation passes, and read on the background thread by
	 * FormSubmitTask.
	 */
	public List<FormField> formFields;
	/**
	 * Holds the output of parseList after a load, or the raw response after a successful submit.
	 */
	public JSONObject data;

	public abstract void initViews();

	/**
	 * 是否需要进行表单Load时候的请求
	 */
	public abstract boolean shouldRefreshOnLoad();

	/**
	 * 在后台线程中执行加载请求
	 * 
	 * @param api
	 * @param params
	 * @param store
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public abstract JSONObject requestList(ApiClient api,
			MultipartEntity params, PrefsStore store)
			throws ClientProtocolException, JSONException, IOException;

	/**
	 * 在后台线程中提交表单
	 */
	public abstract JSONObject requestForm(ApiClient api,
			MultipartEntity params, PrefsStore store)
			throws ClientProtocolException, JSONException, IOException;

	public abstract JSONObject parseForm(JSONObject data);

	public abstract void onFormSubmitted(JSONObject data);

	public abstract JSONObject parseList(JSONObject data);

	public abstract void onDataReceived(JSONObject data);

	@Override
	public void onLoader() {
		// The load task dismisses this dialog. When no load is needed, it is dismissed right away.
		waitdialog = AppUtils.showWaitDialog(thisActivity);
		initViews();

		if (shouldRefreshOnLoad()) {
			onRefresh();
		} else {
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);
		}
	}

	public void submitForm(List<FormField> formFields) {

		// Validation stops at the first bad field. A null key shows a fixed message and aborts. A
		// null value aborts only when the field also has a message. Example: fields ("name", "",
		// "Enter name") and ("age", "3", "") stop at the first field and show "Enter name". A
		// field with an empty value and an empty message passes validation and is simply not sent.
		for (int i = 0; i < formFields.size(); i++) {
			FormField formField = formFields.get(i);
			if (formField.getKey() == null) {
				AppUtils.showMessage(thisActivity, "key参数错误");
				return;
			}
			if (formField.getValue() == null) {
				if (formField.getMessage() != null) {
					AppUtils.showMessage(thisActivity, formField.getMessage());
					return;
				}
			}
		}
		this.formFields = formFields;
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			// FormSubmitTask shows its own wait dialog in onPreExecute, so no dialog is shown
			// here.
			new FormSubmitTask().execute("");
		} else {
			AppUtils.showNetworkUnavailable(thisActivity);
		}
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			// With no network, no load runs and onDataReceived is never called for this refresh.
			new FormLoadTask().execute("");
		} else {
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);
		}
	}

	@Override
	public void onLoadMore() {

	}

	private class FormLoadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Only a JSONException or IOException from requestList sets this flag.
		 * ClientProtocolException is a subclass of IOException, so it is caught as well.
		 */
		Boolean failed = false;
		JSONObject result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... path) {
			ApiClient api = new ApiClient(thisActivity);

			MultipartEntity params = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			PrefsStore store = new PrefsStore(thisActivity);

			if (isUseAccount) {

				try {
					// Each stored value goes out as a UTF-8 string part. The uid value is sent
					// under the part name userid.
					params.addPart("userid", new StringBody(store.getValue("uid"),
							Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"),
							Charset.forName("UTF-8")));
					params.addPart("code", new StringBody(store.getValue("code"),
							Charset.forName("UTF-8")));
					params.addPart("btime", new StringBody(store.getValue("btime"),
							Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"),
							Charset.forName("UTF-8")));

				} catch (UnsupportedEncodingException e) {
				}
			}

			try {
				// After a caught exception, result stays null.
				result = requestList(api, params, store);
			} catch (JSONException e) {
				failed = true;
			} catch (IOException e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);

			// A failure or a null result shows an error and stops. A non-zero error value ends
			// silently, without calling onDataReceived.
			if (failed) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);

			if (result == null) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}

			// optInt returns 0 when "error" is absent, so a response without that key counts as
			// success.
			if (result.optInt("error") == 0) {
				if (isUseAccount) {
					PrefsStore store = new PrefsStore(thisActivity);
					// Response values overwrite the stored session; a missing key is saved as the
					// empty string that optString returns.
					store.saveValue(result.optString("sid"), "sid");
					store.saveValue(result.optString("uid"), "uid");
					store.saveValue(result.optString("code"), "code");
					store.saveValue(result.optString("btime"), "btime");
				}

				data = parseList(result);

				onDataReceived(data);

			}

		}
	}

	private class FormSubmitTask extends AsyncTask<String, Integer, String> {
		Boolean failed = false;
		JSONObject result;

		@Override
		protected void onPreExecute() {
			// Replaces the waitdialog reference with a new dialog, which onPostExecute then
			// dismisses.
			waitdialog = AppUtils.showWaitDialog(thisActivity);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... path) {
			ApiClient api = new ApiClient(thisActivity);

			MultipartEntity params = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			PrefsStore store = new PrefsStore(thisActivity);

			if (isUseAccount) {

				try {
					params.addPart("userid", new StringBody(store.getValue("uid"),
							Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"),
							Charset.forName("UTF-8")));
					params.addPart("code", new StringBody(store.getValue("code"),
							Charset.forName("UTF-8")));
					params.addPart("btime", new StringBody(store.getValue("btime"),
							Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"),
							Charset.forName("UTF-8")));

				} catch (UnsupportedEncodingException e) {
				}
			}

			// 添加表单字段参数
			for (int i = 0; i < formFields.size(); i++) {
				FormField formField = formFields.get(i);
				// Fields with a null key or value are skipped, so an optional field left empty
				// adds no part.
				if (formField.getKey() != null && formField.getValue() != null) {
					try {
						params.addPart(formField.getKey(), new StringBody(
								formField.getValue(), Charset
										.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				result = requestForm(api, params, store);
			} catch (JSONException e) {
				failed = true;
			} catch (IOException e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);

			if (failed) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);

			if (result == null) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}
			// Defaults to 0 when "error" is missing, which takes the success branch.
			int error = result.optInt("error");
			result.toString();
			if (error == 0) {
				if (isUseAccount) {
					PrefsStore store = new PrefsStore(thisActivity);
					store.saveValue(result.optString("sid"), "sid");
					store.saveValue(result.optString("uid"), "uid");
					store.saveValue(result.optString("code"), "code");
					store.saveValue(result.optString("btime"), "btime");
				}

				// parseForm's return value is not used; the raw result is kept
				parseForm(result);
				data = result;

				data.toString();
				onFormSubmitted(data);

			} else {
				// On a non-zero error, the server's msg is shown only when it is non-empty;
				// otherwise the submit ends with no feedback.
				String msg = result.optString("msg");
				if (msg.length() != 0)
					AppUtils.showMessage(thisActivity, result.optString("msg"));
			}

		}
	}

}
