/*
 * Loads a JSONObject through the application's Transceiver on a background thread and delivers it
 * on the UI thread. Callers configure the task with setURL, showDialog, setDataType and the
 * listeners before execute(). onPreExecute may show a wait dialog, which onPostExecute hides. A
 * null result produces a toast and calls no listener, and otherwise GETDATATYPE picks between
 * finishExecute and loadmoreExecute.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class IbaybyTask extends AsyncTask<Void, Void, JSONObject> {

	private String url;
	private IbabyTaskListener listener;
	private LoadMoreDataListener loadmorelistener;
	/**
	 * The Transceiver is read from MusicApplication.INSTANCE when the task is constructed, so the
	 * application must already be initialised.
	 */
	private Transceiver transceiver = MusicApplication.INSTANCE.getTransceiver();
	private FormBody.Builder formBodyBuilder;
	private Activity activity;
	private String action;
	private int requescode;
	private int dialogtype;

	public IbaybyTask(Activity activity,String action,@NonNull FormBody.Builder builder,int requestCode){
		this.activity = activity;
		this.action = action;
		formBodyBuilder = builder;
		this.requescode = requestCode;
	}

	public IbaybyTask setURL(String url){
		this.url = url;
		return this;
	}

	private AppProgressDialog waitdialog;
	public static final int DIALOG_NEW_ACTIVITY = 1;

	public IbaybyTask showDialog(int dialogtype){
		this.dialogtype = dialogtype;
		return this;
	}
	/**
	 * Held per instance, so setDataType affects only this task. At 0
	 * the default branch runs.
	 */
	private int GETDATATYPE;
	public static final int DATA_REFRESH = 100;
	public static final int DATA_LOADMORE = 101;
	public static final int DATA_DEFAULT = 102;
	public void setDataType(int dataType){
		GETDATATYPE = dataType;
	}


	@Override
	public JSONObject doInBackground(Void... params) {
		try {
			if(url!=null){
				// Only the exact string "music" selects the music endpoint. Any other URL, or
				// none, goes to the bbs endpoint.
				if(url.equals("music"))
					return transceiver.getMusicJSONObject(action,formBodyBuilder);
				else
					return transceiver.getBbsJSONObject(action,formBodyBuilder);
			}else {
				return transceiver.getBbsJSONObject(action,formBodyBuilder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse and IO failures are printed and end here as null, which onPostExecute reports with
		// the network error toast.
		return null;
	}

	@Override
	public void onPostExecute(JSONObject jsonObject) {
		if(waitdialog!=null)Utils.hideWait(waitdialog);
		if(jsonObject==null){
			if(activity!=null)
			Utils.showMessageToast(activity,"网络状态异常,请稍后重试！");
			return;
		}
		// DATA_LOADMORE goes to loadmorelistener without the request code. DATA_REFRESH,
		// DATA_DEFAULT and any other value go to listener together with requescode.
		switch (GETDATATYPE){
			default:
				if(listener!=null)
					listener.finishExecute(jsonObject,requescode);
				break;
			case DATA_REFRESH:
				if(listener!=null)
					listener.finishExecute(jsonObject,requescode);
				break;
			case DATA_LOADMORE:
				if(loadmorelistener!=null)
					loadmorelistener.loadmoreExecute(jsonObject);
				break;
		}

	}

	@Override
	public void onPreExecute() {
		// Only DIALOG_NEW_ACTIVITY shows a dialog, and only when an activity was given. The
		// default dialogtype of 0 shows none.
		switch (dialogtype){
			case DIALOG_NEW_ACTIVITY:
				if(activity!=null)
				waitdialog = Utils.showWait(activity);
				break;
		}
	}

	public IbaybyTask setListener(IbabyTaskListener listener){
		this.listener = listener;
		return this;
	}
	public IbaybyTask setLoadmoreListener(LoadMoreDataListener listener){
		loadmorelistener = listener;
		return this;
	}

	public interface IbabyTaskListener{
		public void finishExecute(JSONObject jsonObject, int requestCode);
	}

	public interface LoadMoreDataListener{
		void loadmoreExecute(JSONObject jsonObject);
	}
}
