/*
 * Checks a server config endpoint for a newer app version and hands any download to
 * DownAppService. The constructor reads the installed versionCode first, since every check
 * compares against it. check and check_auto both require a connected network, then run PageTask,
 * which posts province, city, device kind and channel to "config" in the background. onPostExecute
 * parses the returned version, stores the download URL in strURL and shows a confirm dialog whose
 * OK button broadcasts an UPDATE request. getMIMEType maps a file extension to a MIME type for
 * openFile, which copies a file to update.apk and asks the system to open it.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.data.FileUtils;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.service.DownAppService;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdate {
    private static final String TAG = "AutoUpdate";
      
    /**
     * Parsed from the server's "version" field in onPostExecute and compared with versionCode.
     */
    private int New_VersionCode;
      
    /**
     * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
     */
    public int versionCode = 0;
    public String versionName = "";
      
    private ProgressDialog dialog;
      
    private String currentFilePath = "";
    private String currentTempFilePath = "";
    private String fileEx = "";
    private String fileNa = "";
    /**
     * Set in onPostExecute just before the dialog is shown and read later by the OK handler.
     */
    private String strURL = "";
    
    public Activity mActivity;
    /**
     * Named like its class; PageTask builds its own local Transceiver instead of using this one.
     */
    private Transceiver Transceiver;
    
    public AutoUpdate(Activity atv)
    {
    	mActivity=atv;
    	Transceiver=new Transceiver();
    	// Must run before any check, because onPostExecute compares the server version with
    	// versionCode.
    	getCurrentVersion();
    }
    
    /**
     * Same as check but without the toast; both return silently when offline.
     */
    public void check_auto()
    {
        if (!isNetworkAvailable(mActivity))
        { // 先判断网络是否已经连接
            return;
        }
        else
        {
            checkVersion();
        }
    }
    
    public void check()
    {
        if (!isNetworkAvailable(mActivity))
        { // 先判断网络是否已经连接
            return;
        }
        else
        {
            Toast.makeText(mActivity, "正在检查更新请稍后",Toast.LENGTH_LONG).show();
            checkVersion();
        }
    }
    
	public void checkVersion()//获取可更新版本数据
    {
		// A fresh task per call because an AsyncTask runs only once; the empty-string argument is
		// not read by doInBackground.
		new PageTask().execute(""); 
    }
    
    public class PageTask extends AsyncTask<String, Integer, String>
    {
    	public JSONObject jsonObject;
    	
    	private PageTask()
    	{
    	}
    	
		@Override
		protected void onPreExecute()//在执行线程开始前执行的 
		{     		
        }  
		@Override
		protected String doInBackground(String... arg0) 
        {
			DataSave dataSave = DataSave.getDataSave();
        	// Stored region ids are sent as decimal strings.
        	int province=dataSave.Load_Int("province");
      		int city=dataSave.Load_Int("city");	
			Transceiver Transceiver = new Transceiver();
			FormBody.Builder params = Transceiver.getFormBodyBuilder(); 
			try 
			{
				params.add("province",province+"");
		 		params.add("city",city+"");
		 		// The isPad result is sent in its string form.
		 		params.add("os",Utils.isPad(mActivity)+"");
		 	    PackageManager packageManager = mActivity.getPackageManager();
	            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
	            // Bundle.getString returns null for an absent key, and null + "" sends the text
	            // "null" as the market value.
	            String markname = applicationInfo.metaData.getString("BaiduMobAd_CHANNEL");
	            params.add("market",markname+"");
				// Left null on any caught exception, which makes onPostExecute return without a
				// dialog.
				jsonObject = Transceiver.getMusicJSONObject("config", params);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			return null;
        }
		@Override
		protected void onCancelled()//执行线程被取消时执行的 
		{
		    super.onCancelled();
	    }
		@Override
		protected void onPostExecute(String result) //在执行线程结束执行的
		{     		
			if(jsonObject==null)
			{
				return;
			}
			try
			{
	            // A missing version gives an empty string and parseInt throws
	            // NumberFormatException, caught below; e.g. "12" against an installed 10 shows the
	            // dialog, "10" does not.
	            New_VersionCode = Integer.parseInt(jsonObject.optString("version"));
	            if (New_VersionCode > versionCode)//确认有新版本可以更新
		        {
	            	// URL and message are read only when an update exists, so strURL keeps its old
	            	// value otherwise.
	            	strURL = jsonObject.optString("url");
	            	String msg = jsonObject.optString("msg");
		               showUpdateDialog(msg);
		        }
	        } 
			catch (NumberFormatException e) 
	        {
	            e.printStackTrace();
	        }
        }
    }
    // 判断网络是否已经连接
    public static boolean isNetworkAvailable(Context context) 
    {
        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null with no default network, giving false; any
            // exception, such as a missing permission, also gives false.
            return (netInfo != null && netInfo.isConnected());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
      
    public void showUpdateDialog(String msg)
    {
    	final View msgBox = Utils.showMsgBox(mActivity, "系统更新", msg,false);
  		Button msgOK = (Button)  msgBox.findViewById(R.id.btn_ok);
  		msgOK.setOnClickListener(new View.OnClickListener()
  		{
  			public void onClick(View v) 
  			{
  				// Starts the download request before closing the dialog; the URL comes from the
  				// last successful check.
  				downloadTheFile(strURL);
  				Utils.hideMsgBox(mActivity, msgBox);
  			}
  		});
  		Button msgCancel = (Button)  msgBox.findViewById(R.id.btn_cancel);
  		msgCancel.setOnClickListener(new View.OnClickListener()
  		{
  			public void onClick(View v)
  			{
  				Utils.hideMsgBox(mActivity, msgBox);
  			}
  		});
    }
    
    public void showWaitDialog()
    {
        // Each call builds a new indeterminate, cancelable dialog and overwrites the field.
        dialog = new ProgressDialog(mActivity);
        dialog.setMessage("正在下载新版本...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
    } 
  
    /**
     * 获取当前客户端版本
     */
    public void getCurrentVersion() 
    {
        try
        {
            // Flags 0 fetch only basic package info, which is enough for versionCode and
            // versionName.
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } 
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    private void downloadTheFile(final String URL)
    {
    	// The download service is started only when not running; the update request then goes out
    	// as a broadcast with the URL and the fixed name update.apk.
    	if(!Utils.isWorked(mActivity,DownAppService.class.getName()))
		{
    		Intent localIntent = new Intent();
            localIntent.setClass(mActivity,DownAppService.class);
            mActivity.startService(localIntent);
		}
	    Intent intent = new Intent();
	    intent.setAction("cn.taldabex.music");
	    intent.putExtra("msg", "UPDATE");
	    intent.putExtra("url", URL);
	    intent.putExtra("name", "update.apk");
		mActivity.sendBroadcast(intent); 
    }

    private void doDownloadTheFile(final String URL) throws Exception 
    { 
       
    }
    
    /**
     * 该方法的主要作用就是设置Intent的Action,Data,Type 属性，然后启动 startActivity (intent ) ，
     * 系统将会根据我们设置的 Data 和 Type 由 Android 系统决定来选择合适的程序打开它，若有多个应用程序都可以打开，则把所有满足的应用程序都列出来，供用户选择
     * @param src
     */
    private void openFile(File src) 
    {  
    	// The app file path and the file name are joined without a separator.
    	File desc = new File(Utils.getAppFilePath(mActivity)+ "update.apk");
    	FileUtils fileUtils = new FileUtils();
    	fileUtils.CopyFileToFile(src, desc);
    	Intent intent = new Intent();  
        // NEW_TASK lets the viewer start as a separate task from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        //设置intent的Action属性  
        intent.setAction(Intent.ACTION_VIEW);  
        //获取文件file的MIME类型  
        String type = getMIMEType(desc);  
        //设置intent的data和Type属性。  
        intent.setDataAndType(Uri.fromFile(desc), type);  
        // The system picks an app for the file's MIME type and lets the user choose when several
        // match.
        mActivity.startActivity(intent);
    }  
    
    public void delFile()
	{
		// Deletes only if the file exists; the delete result is not checked.
		File theFile = new File(currentTempFilePath);
		if(theFile.exists())
		{
			theFile.delete();
		}
	}
    
    /**
	 * 根据文件后缀名获得对应的MIME类型。
	 * @param file 
	 */
	private String getMIMEType(File file) 
	{ 
		String type="*";
		String fName = file.getName();
		//获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		/* 获取文件的后缀名 */
		String end=fName.substring(dotIndex + 1,fName.length()).toLowerCase();
		//在MIME和文件类型的匹配表中找到对应的MIME类型。
		if(end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
				end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
		{
			type = "audio";
		}
		else if(end.equals("3gp") || end.equals("mp4"))
		{
			type = "video";
		}
		else if(end.equals("jpg") || end.equals("gif") || end.equals("png") ||
				end.equals("jpeg") || end.equals("bmp"))
		{
			type = "image";
		}
		else if(end.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type="*";
		}
		if(end.equals("apk"))
		{
			return type;
		}
		else
		{
			return type+"/*";
		}
	}
}
