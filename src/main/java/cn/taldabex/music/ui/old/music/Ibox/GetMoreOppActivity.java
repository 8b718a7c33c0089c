/*
 * Shows a server-supplied HTML page in a WebView. onCreate sets the layout, calls Utils.goBack and
 * Utils.setStatusBar, and then calls initView, which finds the WebView and starts a ContentTask.
 * The task posts the saved userId to iBoxConfigLottery in the background. Back on the UI thread,
 * it hides the wait dialog and loads the sHTML string found under info into the WebView.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoreOppActivity extends Activity {
	private Activity thisActivity;

	/**
	 * Shared with ContentTask: it is set in onPreExecute and hidden in onPostExecute.
	 */
	private AppProgressDialog waitdialog;
	private WebView mWv;
	ListView mLv;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The orientation step runs only on API level 26, only for translucent or floating
        // windows, and before super.onCreate.
        if (Build.VERSION.SDK_INT == 26 && Utils.isTranslucentOrFloating(this))
            Utils.fixOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_get_moreopp_view);
        thisActivity = this;
        Utils.goBack(this);
        Utils.setStatusBar(this, 0);
        initView();
    }
    private void initView(){
    	mWv=(WebView)findViewById(R.id.more_webview);
    	new ContentTask().execute("");
    }
    public class ContentTask extends AsyncTask<String, Void, String>{
    	public JSONObject conJsonObject;
    	/**
    	 * Private, so only this activity can create the task.
    	 */
    	private ContentTask() {
    	}
    	@Override
    	public void onPreExecute() {
    		waitdialog = Utils.showWait(thisActivity);
    	}
		@Override
    	public String doInBackground(String... params) {
    		Transceiver tran = new Transceiver();
    		FormBody.Builder mFormBody = tran.getFormBodyBuilder();
    		try {
				mFormBody.add("userid", DataSave.getDataSave().Load_String("userId"));
				// Only JSONException and IOException are caught here, and either one leaves
				// conJsonObject null.
				conJsonObject = tran.getBbsJSONObject("iBoxConfigLottery", mFormBody);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		return null;
    	}
    	@Override
    	public void onPostExecute(String result) {
    		super.onPostExecute(result);
    		Utils.hideWait(waitdialog);
    		// request failed, nothing to show
    		if (conJsonObject == null) {
    			return;
    		}
    		try {
				JSONObject inJsonObject=conJsonObject.getJSONObject("info");
				// The HTML is loaded with about:blank as its base URL, UTF-8 encoding and no
				// history URL. A missing info or sHTML key throws JSONException, which is logged
				// and leaves the WebView unchanged.
				mWv.loadDataWithBaseURL("about:blank", inJsonObject.getString("sHTML"),"text/html","utf-8",null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    	}  		
    }
}
