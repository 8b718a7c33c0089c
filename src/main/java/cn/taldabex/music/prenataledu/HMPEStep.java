/*
 * Shows a step-by-step guide for the id in the "aid" extra as swipeable pages, with like,
 * favorite, share and comment actions. onLoader wires the buttons, sends GetSGByID, and sets up
 * the pager and the gesture-back layout. onResponse stores the returned articlelist in the static
 * steps array. StepPagerAdapter reads that array for its count and page arguments, and the page
 * listener reads it for the title and description. Like, favorite and share each run an AsyncTask
 * that calls the server with articleId and reports the reply through a toast or AppUtils.share.
 */
package cn.taldabex.music.prenataledu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.local.prefs.store.PrefsStore;
import cn.taldabex.customview.IconTextView;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMPEStep extends BasicFragmentAcitivity implements ApiRequestTask.ResponseListener{
	private TopWidget topWidget3;
	private String articleId;
	private Activity activity2;
	private ViewPager viewPager;
	private TextView titleView;
	private TextView descriptionView;
	/**
	 * Static so the static StepPagerAdapter can read it; it is shared by every instance of this
	 * screen, and each new response replaces it for all of them.
	 */
	static JSONArray steps;
	StepPagerAdapter pagerAdapter;
	
	/**
	 * Created in onLoader; findViewById and onPostCreate both depend on gestureHelper.
	 */
	public GestureBackLayout gestureBackLayout;
	public GestureHelper gestureHelper;
	
	
	@Override
	public int getLayout() {
		return R.layout.manual_step_layout;
	}
	
	/**
	 * Sets the label and icon of the four action buttons; it runs before gestureHelper exists, so
	 * only the normal view lookup applies.
	 */
	private void initIconButtons() {
		IconTextView praise=(IconTextView) findViewById(R.id.manual_step_like_button);
		praise.setText("喜欢");
		praise.setImageResource(R.drawable.s_button_zan);
		IconTextView stroe=(IconTextView) findViewById(R.id.manual_step_favorite_button);
		stroe.setText("收藏");
		stroe.setImageResource(R.drawable.s_button_star);
		
		IconTextView share=(IconTextView) findViewById(R.id.manual_step_share_button);
		share.setText("分享");
		share.setImageResource(R.drawable.s_button_share);
		
		IconTextView comment=(IconTextView) findViewById(R.id.manual_step_comment_button);
		comment.setText("评论");
		comment.setImageResource(R.drawable.s_button_comment);
	}
	
    /**
     * Click handler for the action buttons. Like, favorite and share each start a fresh AsyncTask,
     * since a task instance can run only once. Comment opens PCHMCommentAcitivity with the action
     * names it uses for posting and listing reviews on this id.
     */
    public void AllTouch(View v){
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.manual_step_like_button:
                new LikeTask().execute("");
                break;
            case R.id.manual_step_favorite_button:
                new FavoriteTask().execute("");
                break;
            case R.id.manual_step_share_button:
                new ShareTask().execute("");
                break;
            case R.id.manual_step_comment_button:
                intent.putExtra("action", "ReviewManual");
                intent.putExtra("id", articleId);
                intent.putExtra("ListAction", "GetManualReviews");
                intent.setClass(this, PCHMCommentAcitivity.class);
                startActivity(intent);
                break;
        }
    }
	
	public GestureBackLayout getGestureBackLayout() {
        return gestureHelper.getBackLayout();
    }

    /**
     * Falls back to gestureHelper's lookup when the activity's own content lacks the view, so
     * views placed by the gesture layer are still found; before gestureHelper is set, the null
     * from the normal lookup is returned.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view != null) {
            return view;
        } else if (gestureHelper != null) {
            return gestureHelper.findViewById(id);
        } else {
            return view;
        }
    }
    /**
     * Unregisters the receiver held by the top widget; the exception is swallowed so that a
     * receiver which was never registered, or is already removed, does not crash teardown.
     */
    @Override
    public void onDestroy()  {
    super.onDestroy();
        if(topWidget3.playReceiver!=null)
        {
            try {
                this.unregisterReceiver(topWidget3.playReceiver);
            }catch (Exception e){}
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Lets the gesture helper finish setup once the content is in place; gestureHelper must
        // already have been created in onLoader.
        gestureHelper.onPostCreate();
    }

	@Override
	public void onResponse(JSONObject jsonObject, int flag) {
		// An error value of 0 means success; any other value shows the server's msg. An empty
		// articlelist ends with a toast and leaves the pager without an adapter.
		if(jsonObject.optInt("error")==0){
            try {
            	steps=jsonObject.getJSONArray("articlelist");
            	if(steps.length()<1){
            		AppUtils.showToast(activity2, "没有您想看的数据~");
            		return;
            	}
                // Each response builds a new adapter over the new steps array. The first page's
                // text is set by hand, because the page listener fires only on later selections.
                pagerAdapter=new StepPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                titleView.setText(steps.getJSONObject(0).optString("f_title"));
                // The leading spaces indent the first line of the description.
                descriptionView.setText("         "+steps.getJSONObject(0).optString("f_description"));
            } catch (Exception e) {}
        }else{
            AppUtils.showToast(this, jsonObject.optString("msg"));
        }
	}

	@Override
	public TopWidget getTopWidget() {
		topWidget3=new TopWidget(this);
		topWidget3.showBackButton();
		topWidget3.setTitle("步骤");
		return topWidget3;
	}


	@Override
	public void onLoader() {
	
		activity2=this;
		initIconButtons();
		// A missing extra leaves articleId null, and articleId+"" then sends the text "null" as
		// the id.
		articleId=getIntent().getStringExtra("aid");
		MultipartEntity formEntity=new MultipartEntity();
        try {
            formEntity.addPart("id", new StringBody(articleId+""));
       
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         			
        // The reply is delivered to onResponse because this activity is registered as the
        // listener.
        ApiRequestTask requestTask=new ApiRequestTask(this, "GetSGByID", formEntity, 0);
        requestTask.setRequestMode(1);
        requestTask.setListener(this);
        requestTask.setAppType("music");
        requestTask.setRequestCode(100);
        requestTask.execute();
        
        // These lookups happen after the request is started; onResponse uses them, so it depends
        // on this method finishing before the reply is delivered.
        viewPager=(ViewPager) findViewById(R.id.manual_step_viewPager);
        titleView=(TextView) findViewById(R.id.manual_step_textView_titletext);
        descriptionView=(TextView) findViewById(R.id.manual_step_textView_description);
        // Starts empty so the adapter count is zero until a response supplies the list.
        steps=new JSONArray();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				try {
	                titleView.setText(steps.getJSONObject(index).optString("f_title"));
	                descriptionView.setText("         "+steps.getJSONObject(index).optString("f_description"));
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});
        gestureHelper = new GestureHelper(this);
        gestureHelper.onActivityCreate();
        gestureBackLayout = getGestureBackLayout();
        gestureBackLayout.setEdgeTrackingEnabled(1);
		
	}
	
	/**
	 * Builds one StepFragment per entry of the static steps array; getCount follows its current
	 * length, so replacing steps changes the page count.
	 */
	public static class StepPagerAdapter extends FragmentPagerAdapter {
		
		public StepPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return steps.length();
        }

        @Override
        public Fragment getItem(int position) {
            StepFragment stepFragment = new StepFragment();
            Bundle bundle = new Bundle();
            // step is 1-based and stepnum is the total: position 2 of a 5-entry list gives step 3
            // and stepnum 5. A JSONException leaves f_picurl out of the bundle.
            bundle.putInt("step", position + 1);
            bundle.putInt("stepnum", steps.length());
            try {
                bundle.putString("f_picurl", steps.getJSONObject(position).optString("f_picurl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stepFragment.setArguments(bundle);
            return stepFragment;
        }

	}
	
	/**
	 * Posts a like for articleId with token, id and from=K. The reply travels through the result
	 * field, because doInBackground always returns null.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String>{
		private LoadingDialog loadingDialog;
		private JSONObject result;
		private PrefsStore userPrefs;
		@Override
		protected String doInBackground(String... params) {
			MultipartEntity formEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ApiClient apiClient=new ApiClient(activity2);
			try {
				formEntity.addPart("token", new StringBody(userPrefs.getString("userId"),Charset.forName("UTF-8")));
				formEntity.addPart("id", new StringBody(articleId));
				formEntity.addPart("from", new StringBody("K"));
				result=apiClient.post("SetLike", formEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoadingDialog(activity2, loadingDialog);
			
		}
		@Override
		protected void onPreExecute() {
			// Both run on the UI thread before doInBackground, which needs userPrefs to exist
			// already.
			loadingDialog=AppUtils.showLoadingDialog(activity2);
			userPrefs=new PrefsStore(activity2);
		}

		@Override
		protected void onPostExecute(String s) {
			AppUtils.dismissLoadingDialog(activity2, loadingDialog);
			// result stays null when a request exception was caught; the dialog then closes with
			// no message.
			if(result==null)
				return;
			AppUtils.showToast(activity2, result.optString("msg"));
		}
	}
	
	private class FavoriteTask extends AsyncTask<String, Integer, String>{
		JSONObject result;
		@Override
		protected String doInBackground(String... params) {
			PrefsStore prefsStore=new PrefsStore(activity2);
			ApiClient apiClient=new ApiClient(activity2);
			try {
				// Sends userid only when a real uid is stored; with uid "none" or empty, the query
				// carries just token, from=K and aid. For uid 42 the path becomes
				// SetFavoriteBy&token=...&userid=42&from=K&aid=....
				if(prefsStore.getString("uid").equals("none")||"".equals(prefsStore.getString("uid")))
					result =apiClient.get("SetFavoriteBy&token="+prefsStore.getString("userId")+"&from=K&aid="+articleId);
				else
					result =apiClient.get("SetFavoriteBy&token="+prefsStore.getString("userId")+"&userid="+prefsStore.getString("uid")+"&from=K&aid="+articleId);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String s) {
	
			if(result!=null){
				if(result.optInt("error")==0){
					AppUtils.showToast(activity2, "添加收藏成功");
				}else{
					AppUtils.showToast(activity2, result.optString("msg"));
				}
			}else{
				// Any failure that leaves result null shows a network failure message.
				AppUtils.showToast(activity2, "收藏失败您的网络状态似乎不太好");
			}
		}
	}
	
	/**
	 * Fetches share text, link and picture for this id and hands them to AppUtils.share.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String>{
		private LoadingDialog loadingDialog;
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient=new ApiClient(activity2);
			PrefsStore prefs=MusicApplication.getInstance().getPrefs(activity2);
			// Writes K and articleId into prefs before the request, so they are stored even if the
			// fetch fails.
			prefs.putString("K", "sharefrom");
			prefs.putString(articleId, "shareid");
			try {
				result =apiClient.get("GetShareInfo&from=K&id="+articleId);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			loadingDialog=AppUtils.showLoadingDialog(activity2);
		}

		@Override
		protected void onPostExecute(String s) {
			AppUtils.dismissLoadingDialog(activity2, loadingDialog);
			if(result==null){
				AppUtils.showToast(activity2, "分享失败您的网络状态似乎不太好");
				return;
			}
			// On success, the info object supplies the title, content, url and picurl passed to
			// AppUtils.share.
			if(result.optInt("error")==0){
				JSONObject info=result.optJSONObject("info");
				AppUtils.share(activity2, info.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));
			}else{
				AppUtils.showToast(activity2, result.optString("msg"));
			}
		}
	}
}
