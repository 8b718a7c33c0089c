/*
 * Shows the index list. onCreate seeds indexItems from the DataLoader cache, or an empty list if
 * there is none, then calls loadData and runs an UpdateChecker. loadData starts an IndexLoadTask
 * and binds indexItems to the list view, so the cached items show first. loadIndex runs the
 * request through the shared dataLoader, clears indexItems and returns the newly parsed list. Back
 * presses ask before exiting, and onResume may start another load task.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ListView;

import cn.taldabex.library.DataLoader;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class IndexActivity extends Activity {
    
    Activity activity;
    IndexAdapter adapter;
    ArrayList indexItems;
    private ListView listView;
    private DataLoader dataLoader;
    private IndexLoadTask loadTask;
    /**
     * onResume compares this against System.currentTimeMillis(), so it is a millisecond timestamp.
     */
    long lastRefreshTime;
    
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
     * Caught request and parse exceptions are printed, and the empty list created here is returned
     * instead. The parsed items are returned rather than written into indexItems.
     */
    public ArrayList loadIndex(String func, String tag) {
    	ArrayList result = new ArrayList();
	    try {
	    	this.dataLoader.request(func, tag);
	    	result = dataLoader.getIndexList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // The clear runs after the request whether or not it succeeded, so the displayed items are
	    // dropped even when result is empty.
	    indexItems.clear();
		return result;
    }
    
    public void loadData(){
    	if (isNetworkAvailable(this.activity)) {
    		loadTask = new IndexLoadTask(this);
    		loadTask.execute(null);
    		// The adapter is bound right after the task is started, so it first shows the cached
    		// items read in onCreate.
    		showList(this.indexItems);
    	} else {
    		new AlertDialog.Builder(this.activity)
    		.setTitle(activity.getResources().getText(R.string.app_name))
    		.setMessage("请将您手机的移动数据或WIFI打开")
    		.setPositiveButton("确定", new IndexNetworkAlertListener(this))
    		.show();
    	} 
    }
     
    public void showList(ArrayList indexList)
    {
	    this.listView = (ListView) this.activity.findViewById(R.id.index_listview);
	    this.adapter = new IndexAdapter(this, this.activity, indexList, this.listView);
	    this.listView.setAdapter(this.adapter);
	    // The click listener gets the same list instance as the adapter, so click positions map
	    // onto the rows shown.
	    this.listView.setOnItemClickListener(new ItemClickListener(this, indexList));
    }
    
    
    @Override  
    public void onBackPressed() {  
    	// Replaces the default back behaviour with a yes/no exit dialog; each button's listener
    	// receives this activity.
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getText(R.string.app_name))
    	.setMessage("是否退出")
    	.setPositiveButton("是", new IndexExitYesListener(this))
    	.setNegativeButton("否", new IndexExitNoListener(this))                
    	.show();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.index);

        activity = this;
        
        // The loader is created before the cache read and loadData; loadIndex reuses this same
        // instance.
        this.dataLoader = new DataLoader(this);
        
        try {
			this.indexItems = dataLoader.getCachedIndexList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // Covers both a null cache and a JSONException, which leaves the field at its default
        // null.
        if (this.indexItems == null) {
        	this.indexItems = new ArrayList();
        }
        
        loadData();
        
        UpdateChecker checker = new UpdateChecker(this);
        checker.check();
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
      // The difference is in milliseconds, so any gap over 3600 ms (3.6 seconds) starts another
      // IndexLoadTask.
      if (System.currentTimeMillis() - lastRefreshTime > 3600) {
	    loadTask = new IndexLoadTask(this);
  		loadTask.execute(null);
      }
    }
   

}
