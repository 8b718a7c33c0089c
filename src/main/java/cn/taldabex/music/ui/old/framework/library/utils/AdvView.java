/*
 * Shows an ad banner inside the host activity's miniplay_view container and routes taps on it by
 * the ad's type code. The constructor looks up the container and inflates the banner layout once.
 * addAdv reads the stored ad JSON and the bottom-ad flag from DataSave, hides the container when
 * either is missing, loads the picture and wires the click handler. For the "W" code, AdvGoTask
 * fetches the ad record by id off the UI thread and opens its URL with ACTION_VIEW. addAdv should
 * run once per instance, because addView throws if the inflated banner already has a parent.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfo;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.Ibox.GiftActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.service.DownAppService;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvView
{
	private Activity mActivity;
	/**
	 * Inflated with a null parent, so it has no parent until addAdv attaches it to miniplay_view.
	 */
	private View adv_view_item;
	private LinearLayout miniplay_view;
    
	public AdvView(Activity mActivity)
	{
		this.mActivity = mActivity;
		// Looked up on the activity, so the activity's content view must already be set or this is
		// null and every later method fails.
		miniplay_view = (LinearLayout)this.mActivity.findViewById(R.id.miniplay_view);
		LayoutInflater localLayoutInflater = LayoutInflater.from(this.mActivity);
        adv_view_item = localLayoutInflater.inflate(R.layout.adv_item, null);
	}
	
	public void hideView()
	{
		miniplay_view.setVisibility(View.GONE);
	}
	
	public void addAdv()
    {
    	ImageView adv_img_view = (ImageView)adv_view_item.findViewById(R.id.adv_img_view);
    	ProgressBar progress_photo = (ProgressBar)adv_view_item.findViewById(R.id.progress_photo);
        DataSave dataSave = DataSave.getDataSave();
        final JSONObject advjson = dataSave.LoadObjectJson("advjson");
        // No stored ad JSON means nothing to show, so the container is hidden and the banner is
        // never attached.
        if(advjson ==null)
        {
        	miniplay_view.setVisibility(View.GONE);
        	return;
        }
        // A stored value of 0 turns the bottom banner off; the check runs after the JSON check, so
        // both must pass.
        int adbottom = dataSave.Load_Int("adbottom");
        if(adbottom == 0)
        {
        	miniplay_view.setVisibility(View.GONE);
        	return;
        }
        String imgurl = advjson.optString("f_picurl");
        // optString returns an empty string for a missing key, so an ad without f_picurl takes the
        // else branch.
        if(imgurl.length()!=0)
        {
        	Utils.asyncImageLoad(imgurl, adv_img_view, progress_photo, 0);
        }
        else
        {
        	// The fallback drawable is set but the image and spinner are then hidden, so nothing
        	// visible or tappable remains.
        	adv_img_view.setImageResource(R.drawable.adbg);
        	adv_img_view.setVisibility(View.GONE);
        	progress_photo.setVisibility(View.GONE);
        }
        adv_img_view.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View view) 
			{
				Intent localIntent = new Intent();
				// Dispatch on f_from: A, F and D open an activity with title and aid, X opens the
				// gift screen, W fetches a URL, P offers an app download; any other code does
				// nothing on tap.
				if(advjson.optString("f_from").equals("A"))
				{
					localIntent.putExtra("title", advjson.optString("f_title"));
					localIntent.putExtra("aid", advjson.optString("f_art_id"));
					// Only the knowledge screen receives the isWeekly extra.
					localIntent.putExtra("isWeekly", false);
					localIntent.setClass(mActivity,KnowledgeActivityInfo.class);
					mActivity.startActivity(localIntent);
				}
				else if(advjson.optString("f_from").equals("F"))
				{
					localIntent.putExtra("title", advjson.optString("f_title"));
					localIntent.putExtra("aid", advjson.optString("f_art_id"));
					localIntent.setClass(mActivity,ActivityViewInfo.class);
					mActivity.startActivity(localIntent);
				}
				else if(advjson.optString("f_from").equals("D"))
				{
					localIntent.putExtra("title", advjson.optString("f_title"));
					localIntent.putExtra("aid", advjson.optString("f_art_id"));
					localIntent.setClass(mActivity,AdvActivity.class);
					mActivity.startActivity(localIntent);
				}
				else if(advjson.optString("f_from").equals("X"))
				{
					localIntent.putExtra("adv", "adv");
					localIntent.setClass(mActivity,GiftActivity.class);
					mActivity.startActivity(localIntent);
				}
				else if(advjson.optString("f_from").equals("W"))
				{
					// A new task is created per tap because an AsyncTask instance can execute only
					// once.
					new AdvGoTask().execute(advjson.optString("f_art_id"));
				}
				else if(advjson.optString("f_from").equals("P"))
			    {
			    	// The returned dialog view holds btn_ok and btn_cancel, which are wired below;
			    	// both handlers close it.
			    	final View msgBox = Utils.showMsgBox(mActivity, "软件下载", "是否开始下载应用软件？",false);
			  		Button msgOK = (Button)  msgBox.findViewById(R.id.btn_ok);
			  		msgOK.setOnClickListener(new View.OnClickListener()
			  		{
			  			public void onClick(View v) 
			  			{
			  				// The download service is started only when not already running; the
			  				// request itself goes out as a broadcast carrying DOWNLOAD and the ad
			  				// id.
			  				if(!Utils.isWorked(mActivity,DownAppService.class.getName()))
			  				{
			  					Intent localIntent = new Intent();
						            localIntent.setClass(mActivity,DownAppService.class);
						            mActivity.startService(localIntent);
			  				}
			  				Intent intent = new Intent();
			  		        intent.setAction("cn.taldabex.music");
			  		        intent.putExtra("msg", "DOWNLOAD");
			  		        intent.putExtra("id", advjson.optString("f_art_id")+"");
			  			    mActivity.sendBroadcast(intent); 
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
			}
		});
        // Attached even when the image was hidden above, so the container may hold an empty
        // banner.
        miniplay_view.addView(adv_view_item);
    }
    
    /**
     * Inner (non-static) task so it can use mActivity; the private constructor limits creation to
     * AdvView.
     */
    public class AdvGoTask extends AsyncTask<String, Integer, String>
    {
    	public JSONObject jsonObject;
    	public AppProgressDialog waitdialog;
    	
    	private AdvGoTask()
    	{
    	}
    	
    	@Override
		protected void onPreExecute()//在执行线程开始前执行的 
    	{
    		// Runs on the UI thread before doInBackground; the dialog is hidden in both
    		// onCancelled and onPostExecute.
    		waitdialog = Utils.showWait(mActivity);			
        }  
		@Override
		protected String doInBackground(String... arg0) 
		{  	
			Transceiver Transceiver =new Transceiver();
			FormBody.Builder params = Transceiver.getFormBodyBuilder(); 
			try
			{
				// arg0[0] is the f_art_id passed by execute; executing with no argument would
				// throw here.
				params.add("id", arg0[0]);				
				// The response travels through this field, not the return value; on a caught JSON
				// or IO error it stays null and onPostExecute returns early.
				jsonObject = Transceiver.getMusicJSONObject("GetAdById", params);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onCancelled()//执行线程被取消时执行的 
		{
		    super.onCancelled();
		    Utils.hideWait(waitdialog);
	    }
		@Override
		protected void onPostExecute(String result) //在执行线程结束执行的
		{
			Utils.hideWait(waitdialog);
			if(jsonObject==null)
			{
				return;
			}
			JSONObject info = jsonObject.optJSONObject("info");
			// A missing info object or f_url yields an empty string, so nothing is opened.
			String url = info==null ? "" : info.optString("f_url");
			if(url.length()!=0)
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				mActivity.startActivity(intent);
			}
		}
    }
}
