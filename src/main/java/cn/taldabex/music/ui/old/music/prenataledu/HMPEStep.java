/*
 * Shows the steps of one item, identified by the "aid" intent extra. onLoader sends GetSGByID, and
 * finishExecute stores the returned articlelist in a static field. The static StepFragmentAdapter
 * reads that field for its page count and each page's arguments, and the page listener reads it to
 * show the step title and description. Taps on the bottom bar go through AllTouch, either to a
 * comment screen or to three AsyncTasks that call the server and show a toast with the result.
 * mHelper is created in onLoader and used by onPostCreate and getGestureBackLayout, so those need
 * onLoader to have run first.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMPEStep extends BasicFragmentAcitivity implements IbaybyTask.IbabyTaskListener, GestureBackListener {
	private String aid;
	private FragmentActivity thisActivity;
	private TopWidget topWidget;
	private static int[] step = { 1, 2, 3, 4, 5, 6, 7, 8, 9,10,11,12 };
	private TextView steptitle;//步骤标题
	private TextView steptext;//步骤内容
	StepFragmentAdapter fragmentAdapter;
	private ViewPager mViewPager;
	public GestureBackLayout mGestureBackLayout;
	public GestureBackActivityHelper mHelper;
	@Override
	public int getLayout() {
		return R.layout.pchm_step;
	}

	private void initBottom() {
		IconTextView mLike = (IconTextView) findViewById(R.id.llt_bottom_like);
		mLike.setText("喜欢");
		mLike.setImageResource(R.drawable.ic_playingpage_likemusic_normal);
		IconTextView mFavor = (IconTextView) findViewById(R.id.llt_bottom_favor);
		mFavor.setText("收藏");
		mFavor.setImageResource(R.drawable.ic_playingpage_favor_normal);
		IconTextView mShare = (IconTextView) findViewById(R.id.llt_bottom_share);
		mShare.setText("分享");
		mShare.setImageResource(R.drawable.ic_playingpage_share_normal);
		IconTextView mComment = (IconTextView) findViewById(R.id.llt_bottom_comment);
		mComment.setText("评论");
		mComment.setImageResource(R.drawable.ic_playingpage_comment_normal);
	}

	/**
	 * Chooses the action by view id, and ids not listed here are ignored.
	 */
	public void AllTouch(View view) {
		switch (view.getId()) {

		case R.id.llt_bottom_comment:
			// 评论
			Intent intent = new Intent();
			// The comment screen gets the action ReviewManual, this item's id and the list action
			// GetManualReviews.
			intent.putExtra("action", "ReviewManual");
			intent.putExtra("id", aid);
			intent.putExtra("ListAction", "GetManualReviews");
			intent.setClass(this, PCHMCommentAcitivity.class);
			super.startActivity(intent);
			break;

		case R.id.llt_bottom_favor:
			// 收藏
			new SCJTask().execute("");
			break;

		case R.id.llt_bottom_share:
			// 分享
			new FXTask().execute("");
			break;

		case R.id.llt_bottom_like:
			// 喜欢
			new LikeTask().execute("");
			break;
		}
	}

	/**
	 * Sends SetLike with the stored "userId" as token, the item id and from=K. If either exception
	 * is caught, jsonObject stays null and a network failure message is shown.
	 */
	private class LikeTask extends AsyncTask<String, Void, String> {
		/**
		 * Written on the background thread in doInBackground, then read in onPostExecute. It stays
		 * null when either exception is caught.
		 */
		private JSONObject jsonObject;
		private AppProgressDialog waitdialog;
		private DataSave datasave;

		@Override
		protected void onPreExecute() {
			// The wait dialog is hidden again in both onPostExecute and onCancelled.
			waitdialog = Utils.showWait(thisActivity);
			datasave = DataSave.getDataSave();
		}

		@Override
		protected String doInBackground(String... arg) {
			Transceiver mIbabyTransceiver = new Transceiver();
			FormBody.Builder params = mIbabyTransceiver.getFormBodyBuilder();
			try {
				params.add("token", datasave.Load_String("userId"));
				params.add("id", aid);
				params.add("from", "K");
				jsonObject = mIbabyTransceiver.getMusicJSONObject("SetLike", params);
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
			Utils.hideWait(waitdialog);
		}

		@Override
		protected void onPostExecute(String content) {

			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				Utils.showMessageToast(thisActivity, "喜欢失败您的网络状态似乎不太好");
				return;
			}
			Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));

		}
	}

	private class FXTask extends AsyncTask<String, Void, String> {
		private JSONObject jsonObject;
		private AppProgressDialog waitdialog;

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		protected String doInBackground(String... arg) {
			Transceiver mIbabyTransceiver = new Transceiver();
			mIbabyTransceiver.getFormBodyBuilder();
			DataSave datasave = MusicApplication.INSTANCE.getDataSave();
			// Saves the pairs ("K", "sharefrom") and (aid, "shareid") through DataSave before the
			// request, whether or not the request then succeeds.
			datasave.Save_String("K", "sharefrom");
			datasave.Save_String(aid, "shareid");
			try {
				// The parameters are carried in the action string itself, and the form builder
				// made above is not used.
				jsonObject = mIbabyTransceiver.SendJson("GetShareInfo&from=K&id=" + aid);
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
		protected void onPostExecute(String content) {
			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
				return;
			}
			// On success with an "info" object, opens the share screen with its title, content,
			// url and picurl. If "info" is missing, nothing is shown.
			if (jsonObject.optInt("error") == 0) {
				JSONObject info = jsonObject.optJSONObject("info");
				if (info != null)
					Utils.gotoShareActivity(thisActivity, info.optString("title"), info.optString("content"),
							info.optString("url"), info.optString("picurl"));
			} else {
				Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
			}
		}

	};

	/**
	 * Runs with no wait dialog, unlike the like and share tasks.
	 */
	private class SCJTask extends AsyncTask<String, Void, String> {
		private JSONObject jsonObject;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg) {
			DataSave datasave = DataSave.getDataSave();
			Transceiver mIbabyTransceiver = new Transceiver();
			mIbabyTransceiver.getFormBodyBuilder();

			try {
				// When the saved uid is "none" or empty, the request leaves out the userid
				// parameter and sends only token, from and aid.
				if (datasave.Load_String("uid").equals("none") || "".equals(datasave.Load_String("uid"))) {
					jsonObject = mIbabyTransceiver.SendJson(
							"SetFavoriteBy&token=" + datasave.Load_String("userId") + "&from=K&aid=" + aid);
				} else {
					jsonObject = mIbabyTransceiver
							.SendJson("SetFavoriteBy&token=" + datasave.Load_String("userId") + "&userid="
									+ datasave.Load_String("uid") + "&from=K&aid=" + aid);
				}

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
		protected void onPostExecute(String content) {
			// A null result means an exception was caught, so the network failure message is
			// shown. A non-zero error shows the server's msg instead.
			if (jsonObject != null) {
				if (jsonObject.optInt("error") == 0) {
					Utils.showMessageToast(thisActivity, "添加收藏成功");
				} else {
					Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
				}
			} else {
				Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, for example when the receiver was never
		// registered. This line also relies on getTopWidget having set topWidget.
		if (topWidget.musicInfoReceiver != null)
			try {
				unregisterReceiver(topWidget.musicInfoReceiver);
			} catch (Exception e) {
			}
	}

	@Override
	public TopWidget getTopWidget() {
		// Kept in a field so onDestroy can reach its music info receiver.
		topWidget = new TopWidget(this);
		topWidget.hidePostInvidition();
		topWidget.setTitle("步骤");
		return topWidget;
	}

	@Override
	public void onLoader() {
		// The tasks use thisActivity as the context for toasts and dialogs.
		thisActivity = this;
		initBottom();
		aid = getIntent().getStringExtra("aid");
		FormBody.Builder params = new FormBody.Builder();
		params.add("id", "" + aid);
		// The request starts before the views below are looked up. finishExecute uses mViewPager,
		// steptitle and steptext.
		IbaybyTask mTask = new IbaybyTask(this, "GetSGByID", params, 0);
		mTask.showDialog(1);
		mTask.setListener(this);
		mTask.setURL("music");
		mTask.setDataType(100);
		mTask.execute();
        
	    mViewPager = (ViewPager) findViewById(R.id.vp_pchm_step);
        steptitle=(TextView) findViewById(R.id.tv_step_title);
        steptext=(TextView) findViewById(R.id.tv_step_text);
        // Resets the shared static list to empty, so the page listener and adapter do not see a
        // previous item's steps before the response arrives.
        articlelist = new JSONArray();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					steptitle.setText(articlelist.getJSONObject(position).optString("f_title"));
				    // Prefixes the description with a fixed run of spaces as an indent.
				    // finishExecute does the same for page 0.
				    steptext.setText("         "+articlelist.getJSONObject(position).optString("f_description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mHelper = new GestureBackActivityHelper(this);
		mHelper.onActivityCreate();
		mGestureBackLayout = getGestureBackLayout();
		mGestureBackLayout.setEdgeTrackingEnabled(1);
	}
    @Override  
    protected void onPostCreate(Bundle savedInstanceState) {  
        super.onPostCreate(savedInstanceState);  
        mHelper.onPostCreate();  
    }  
     
    @Override  
    public GestureBackLayout getGestureBackLayout() {  
        return mHelper.getSwipeBackLayout();  
    }  
     
    @Override  
    public void setGestureBackEnable(boolean enable) {  
        getGestureBackLayout().setEnableGesture(enable);  
    }  
     
    @Override  
    public void scrollToFinishActivity() {  
        GestureUtils.convertActivityToTranslucent(this);  
        getGestureBackLayout().scrollToFinishActivity();  
    }  
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
	/**
	 * Static so the static StepFragmentAdapter can read it. It is shared by every instance of this
	 * activity.
	 */
	static JSONArray articlelist;
	@Override
	public void finishExecute(JSONObject json, int outStatus) {
		if (json.optInt("error") == 0) {
			try {
				articlelist = json.getJSONArray("articlelist");
				// An empty list shows a toast and sets no adapter, so the pager stays blank.
				if (articlelist.length() < 1) {
					Utils.showMessageToast(thisActivity, "没有您想看的数据~");
					return;
				}
				// A new adapter is set on each successful response. Page 0's title and text are
				// set directly, because onPageSelected is not called for the page shown first.
				fragmentAdapter = new StepFragmentAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(fragmentAdapter);
				steptitle.setText(articlelist.getJSONObject(0).optString("f_title"));
			    steptext.setText("         "+articlelist.getJSONObject(0).optString("f_description"));
			} catch (Exception e) {

			}
		} else {
			Utils.showMessageToast(this, json.optString("msg"));
		}
	}

	public static class StepFragmentAdapter extends FragmentPagerAdapter {
		public StepFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return articlelist.length();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new HMPEStepFragment();
			Bundle args = new Bundle();
			// Steps are numbered from 1 and stepnum is the total, so with 5 items, position 2 gets
			// step 3 and stepnum 5.
			args.putInt("step", position + 1);
			args.putInt("stepnum", articlelist.length());
			try {
				args.putString("f_picurl", articlelist.getJSONObject(position).optString("f_picurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fragment.setArguments(args);
			return fragment;
		}

	}
}
