/*
 * Detail-screen base that loads once on start. onLoader shows the wait dialog, calls initViews and
 * then onRefresh. onRefresh starts InfoLoadTask when the network is available and otherwise only
 * dismisses the dialog. The task sends the stored session parts when isUseAccount is set and calls
 * requestInfo on a background thread. Back on the UI thread, when the error value is 0, it saves
 * the returned session values and passes parseInfo's output to onInfoLoaded.
 */
package cn.taldabex.framework.activity;

import android.os.AsyncTask;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.local.prefs.store.PrefsStore;

public abstract class InfoActivity extends BasicActivity {
	/**
	 * Holds parseInfo's output from the last successful load. The task's own result field shadows
	 * it, which is why the task writes it through InfoActivity.this.
	 */
	public JSONObject result;

	public abstract void initViews();

	public abstract JSONObject requestInfo(ApiClient api,
			MultipartEntity params, PrefsStore store)
			throws ClientProtocolException, JSONException, IOException;

	public abstract void onInfoLoaded(JSONObject result);

	public abstract JSONObject parseInfo(JSONObject result);

	@Override
	public void onLoader() {
		waitdialog = AppUtils.showWaitDialog(thisActivity);
		initViews();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			new InfoLoadTask().execute("");
		} else {
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);
		}
	}

	private class InfoLoadTask extends AsyncTask<String, Integer, String> {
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
				// ClientProtocolException is an IOException, so it also sets failed, and result
				// then stays null.
				result = requestInfo(api, params, store);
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

			// failed does not return here. A caught exception leaves result null, so the null
			// check below then returns.
			if (failed) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
			}
			AppUtils.dismissWaitDialog(thisActivity, waitdialog);

			if (result == null) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}

			// error defaults to 0 when missing. A non-zero value skips onInfoLoaded and shows no
			// message.
			if (result.optInt("error") == 0) {
				if (isUseAccount) {
					PrefsStore store = new PrefsStore(thisActivity);
					// Response values replace the stored session values; missing keys are saved as
					// empty strings.
					store.saveValue(result.optString("sid"), "sid");
					store.saveValue(result.optString("uid"), "uid");
					store.saveValue(result.optString("code"), "code");
					store.saveValue(result.optString("btime"), "btime");
				}

				InfoActivity.this.result = parseInfo(result);
				onInfoLoaded(InfoActivity.this.result);

			}

		}
	}

	@Override
	public void onLoadMore() {

	}
}
