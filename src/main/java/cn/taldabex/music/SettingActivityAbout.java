/*
 * Shows the about page. onCreate creates a DataLoader, binds the service connector, sets the title
 * and calls loadData. loadData shows a loading dialog and starts an AboutLoadTask, or, without a
 * network, shows an alert. loadAbout runs the request and returns the content string from
 * DataLoader.getContent().
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.taldabex.library.DataLoader;
import cn.taldabex.library.LoadingDialog;
import cn.taldabex.library.ServiceConnector;
import cn.taldabex.service.ServiceHelper;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SettingActivityAbout extends Activity {

    private Activity activity;
    WebView webView;
    LoadingDialog loadingDialog;
    private DataLoader dataLoader;
    private AboutLoadTask loadTask;
    private ServiceConnector serviceConnector;
    String content;
    
    
    public static boolean isNetworkAvailable(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context
    	.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netinfo = cm.getActiveNetworkInfo();
    	if (netinfo != null && netinfo.isConnected()) {
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Returns null if a caught exception occurs before getContent, unlike the other screens' empty
     * defaults, so callers must handle null.
     */
    public String loadAbout(String func, String tag) {
    	String result = null;
	    try {
	    	this.dataLoader.request(func, tag);
	    	result = dataLoader.getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    public void loadData(){
    	if (isNetworkAvailable(this.activity)) {
    		loadingDialog = new LoadingDialog(this.activity);
    		// The dialog is shown before the task starts.
    		loadingDialog.show();
    		loadTask = new AboutLoadTask(this);
    		loadTask.execute(null);
    	} else {
    		new AlertDialog.Builder(this.activity)
    		.setTitle(activity.getResources().getText(R.string.app_name))
    		.setMessage("请将您手机的移动数据或WIFI打开")
    		.setPositiveButton("确定", new AboutOkListener(this))
    		.show();
    	} 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		activity = this;
		
		// Created before loadData, because loadAbout uses this instance.
		this.dataLoader = new DataLoader(this);
		
		ServiceHelper helper = new ServiceHelper(this);
  		helper.init();
		serviceConnector = new ServiceConnector(this);
		serviceConnector.setServiceHelper(helper);
		serviceConnector.bind();
		
		TextView title = (TextView) activity.findViewById(R.id.title);
		webView = (WebView) activity.findViewById(R.id.content_webview);
		
		title.setText("关于我们");
		
		loadData();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the service binding made in onCreate.
    	this.serviceConnector.unbind();
    }
    
    @Override
    public void onPause() {
      super.onPause();
      StatService.onPause(this.activity);
    }

    @Override
    public void onResume() {
      super.onResume();
      StatService.onResume(this.activity);
    }

}
