/*
 * Runs on a wait dialog, fetches a link by id from the "GetAdById" service in the background, and
 * opens it in an outside viewer. onPreExecute shows the dialog, and doInBackground posts the id
 * and, when allowed, the stored session fields. It keeps the parsed reply in jsonObject rather
 * than returning it, so onPostExecute reads that field after hiding the dialog. formatURL fills
 * session placeholders in the link before it is launched.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlTask extends AsyncTask<String, Integer, String> {
	/**
	 * Written on the background thread and read in onPostExecute; it stays null if the request
	 * throws.
	 */
	JSONObject jsonObject;
	private AppProgressDialog waitdialog;
	Activity thisActivity;
	
	public OpenUrlTask(Activity activity){
		thisActivity = activity;
	}

	@Override
	public void onPreExecute() {//后台线程之前，准备数据。在UI线程中执行
		waitdialog = Utils.showWait(thisActivity);
	}

	@Override
	public String doInBackground(String... id) {//后台进行任务得出结果
		Transceiver transceiver =new Transceiver();
		FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
		try {
			// The first execute argument is the id, so at least one argument is required.
			formBodyBuilder.add("id", id[0]);

			DataSave dataSave = DataSave.getDataSave();
			String userId = dataSave.Load_String("userId");
			// Session fields are sent when logged in, or when the stored userId equals "none".
			if(Utils.isLogin()||userId.equals("none")){
				String uid = dataSave.Load_String("uid");
				String sid = dataSave.Load_String("sid");
				String btime = dataSave.Load_String("btime");
				String code = dataSave.Load_String("code");
				formBodyBuilder.add("userid", uid);
				formBodyBuilder.add("sid", sid);
				formBodyBuilder.add("btime", btime);
				formBodyBuilder.add("code", code);
			}

			// A JSONException or IOException here skips the assignment, so onPostExecute sees null
			// and shows the failure toast.
			this.jsonObject = transceiver.getMusicJSONObject("GetAdById" ,formBodyBuilder);
		} catch ( JSONException | IOException e) {

		}
		return null;
	}

	@Override
	public void onCancelled() {//任务被取消时执行
	    super.onCancelled();
	}

	@Override
	public void onPostExecute(String unused) {//后台线程执行完成时
		Utils.hideWait(waitdialog);
		if(jsonObject==null){//未就绪或者出错
			Utils.showMessageToast(thisActivity, "无法获取url");
			return;
		}
		// optInt yields 0 when "error" is missing, so a reply without that field counts as
		// success.
		if(jsonObject.optInt("error")==0){
			JSONObject info = jsonObject.optJSONObject("info");
			// optString returns "" rather than null when f_url is absent, so an absent link
			// reaches the empty check below.
			String url = info==null ? "" : info.optString("f_url");
			url = formatURL(url);
			if(url==null||url.isEmpty()){
				Utils.showMessageToast(thisActivity, "无法获取url");
				return;
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent();
			intent=new Intent(Intent.ACTION_VIEW, uri);
			// Needed because the viewer is started as a separate task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			thisActivity.startActivity(intent);
		}else{
			Utils.showMessageToast(thisActivity, "无法获取url");
		}
	}

	/**
	 * Fills the session placeholders only when logged in and the link's host is in the taldabex
	 * domain. Any other link is returned unchanged.
	 */
	private String formatURL(String url){
		String host = Uri.parse(url).getHost();
		// The regex needs the whole host to be the domain name with any subdomains joined by dots,
		// so a host with extra letters glued before the name without a dot does not match.
		if (Utils.isLogin() && url.contains("uid=@&sid=@&btime=@&code=@")
				&& host != null && host.matches("(.+\\.)?taldabex\\.[a-z]+")){
			DataSave	dataSave = MusicApplication.INSTANCE.getDataSave();
			String replace = "uid="+dataSave.Load_String("uid")+
					"&sid="+dataSave.Load_String("sid")+
					"&btime="+dataSave.Load_String("btime")+
					"&code="+dataSave.Load_String("code");
			url = url.replace("uid=@&sid=@&btime=@&code=@", replace);
		}
		return url;
	}
}
