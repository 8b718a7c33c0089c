/*
 * Shows one knowledge item in a WebView. onCreate binds the service connector, reads the item id
 * and the isWeekly flag from the launching Intent, and calls loadData. loadData shows a loading
 * dialog and starts a KnowledgeInfoTask, or, without a network, shows an alert whose button
 * listener gets this activity. loadKnowledge runs the request and parses the detail using the
 * weekly flag.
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

import cn.taldabex.model.KnowledgeDetail;
import cn.taldabex.library.DataLoader;
import cn.taldabex.library.LoadingDialog;
import cn.taldabex.library.ServiceConnector;
import cn.taldabex.service.ServiceHelper;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class KnowledgeActivityInfo extends Activity {

    private Activity activity;
    WebView webView;
    LoadingDialog loadingDialog;
    KnowledgeDetail knowledge;

    String knowledgeId;
    private DataLoader dataLoader;
    private KnowledgeInfoTask loadTask;
    private ServiceConnector serviceConnector;
    /**
     * Comes from the isWeekly extra, defaulting to false, and is passed to getKnowledgeDetail, so
     * it must be set before loadData.
     */
    boolean weekly;
    
    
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
     * On any caught exception this returns the empty KnowledgeDetail created here, so the result
     * is not null.
     */
    public KnowledgeDetail loadKnowledge(String func, String tag) {
    	KnowledgeDetail result = new KnowledgeDetail();
	    try {
	    	this.dataLoader.request(func, tag);
	    	result = dataLoader.getKnowledgeDetail(weekly);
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
    		loadingDialog.show();
    		loadTask = new KnowledgeInfoTask(this);
    		loadTask.execute(null);
    	} else {
    		new AlertDialog.Builder(this.activity)
    		.setTitle(activity.getResources().getText(R.string.app_name))
    		.setMessage("请将您手机的移动数据或WIFI打开")
    		.setPositiveButton("确定", new InfoOkListener(this))
    		.show();
    	} 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.knowledge_info);
		
		TextView title;
		activity = this;
		
		// Created before loadData, because loadKnowledge uses this instance.
		this.dataLoader = new DataLoader(this);
		
		ServiceHelper helper = new ServiceHelper(this);
  		helper.init();
		serviceConnector = new ServiceConnector(this);
		serviceConnector.setServiceHelper(helper);
		serviceConnector.bind();
		
		title = (TextView) activity.findViewById(R.id.title);
		webView = (WebView) activity.findViewById(R.id.content_webview);
		// The item id is read from the "aid" extra, the same key the album screen uses.
		knowledgeId = getIntent().getStringExtra("aid");
		
		title.setText("知识");

		// This is read before loadData because loadKnowledge depends on it.
		this.weekly = getIntent().getBooleanExtra("isWeekly", false);
		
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
