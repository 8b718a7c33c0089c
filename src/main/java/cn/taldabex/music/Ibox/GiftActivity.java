/*
 * Runs a gift-pack screen with three tabs: about, brand and apply. If the network is up, onCreate
 * starts ConfigLoadTask, which fills the user list, the about text and the brand logo grid, then
 * chains ConfigDetailTask, which closes the loading dialog opened in onCreate. Opening the brand
 * tab fetches HTML into the WebView. Opening the apply tab checks the stored session and either
 * starts the login screen or runs OrderDetailTask, which fills a read-only form from the user's
 * saved application. Each AsyncTask keeps its response in a field during doInBackground and reads
 * it in onPostExecute on the UI thread. A broadcast receiver is registered in onCreate,
 * unregistered in onDestroy, and reloads the form after an upload broadcast.
 */
package cn.taldabex.music.Ibox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.common.data.local.storage.AreaDatabase;
import app.common.data.local.storage.PrefsStore;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.ActCity.ActCityActivity;
import cn.taldabex.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;
import cn.taldabex.service.MusicService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift pack activity with the about, brand and apply tabs.
 * */
public class GiftActivity extends ActCityActivity {
	/**
	 * Static reference to the most recently created instance; onCreate assigns it and nothing here
	 * clears it.
	 */
	public static GiftActivity instance;

	private LinearLayout headerLayout;
	/**
	 * The same object as this, kept so anonymous listeners and inner tasks can pass the activity
	 * as a Context.
	 */
	private Activity activity;
	ProgressBar progressBar;
	private WebView webView;
	private ListView userListView;
	private GridView gridView;
	private RelativeLayout aboutLayout, brandLayout, applyLayout;
	RelativeLayout formLayout, emptyFormLayout;
	ImageView moreButton, brandButton, applyButton;
	private ImageView editButton, photoView;
	private RadioGroup tabGroup;
	private BrandAdapter brandAdapter;
	TextView aboutText;
	private TextView statusText, expectedDateText;
	private EditText nameEdit,phoneEdit,addressEdit;
	UserListAdapter userListAdapter;
	/**
	 * Backing list for UserListAdapter; fillUserList appends to it, so every call adds rows after
	 * any already present.
	 */
	List<UserItem> userItems = new ArrayList<UserItem>();
	/**
	 * Starts empty. Each brand logo's drawable is appended when its image finishes loading, so the
	 * grid follows completion order, not the order in the config.
	 */
	List<Drawable> brandDrawables;
	private ScrollView scrollView;
	
	public RadioButton aboutTab, brandTab, applyTab;
	
	/**
	 * Parallel arrays filled by ConfigLoadTask: userNames[i] pairs with userTexts[i], and
	 * brandNames[i] with brandPicUrls[i].
	 */
	String [] userNames, userTexts, brandPicUrls, brandNames;
	/**
	 * configInfo is first set by ConfigLoadTask and then replaced by AboutLoadTask's info object
	 * each time the brand tab opens; detailInfo is set only by ConfigDetailTask.
	 */
	private JSONObject detailInfo, configInfo;
	private Button bottomButton;
	/**
	 * Dialog opened in onCreate. ConfigLoadTask dismisses it on failure; otherwise
	 * ConfigDetailTask dismisses it at the end of the chain.
	 */
	private LoadingDialog loadingDialog;
	private UploadReceiver uploadReceiver;
	/**
	 * Taken from the "isPush" extra; when true, the back key finishes at once instead of showing
	 * the exit dialog.
	 */
	private boolean fromPush;
	
	/**
	 * The "info" object from the last OrderDetailTask response, or null when the response had
	 * none.
	 */
	JSONObject orderInfo;
	/**
	 * These copies of the applicant's data are filled by OrderDetailTask and sent as extras when
	 * the edit button reopens GetIboxActivity.
	 */
	private String name = "";
	private String tel = "";
	private String address = "";
	private String province = "";
	private String city = "";
	private String picSubType = "";
	/**
	 * Serves both as the request code for the login activity and as the what-code of the delayed
	 * handler message.
	 */
	private int requestLogin = 273;
	private String userId;
	/**
	 * Intent extras. A non-empty iboxId or adv shows the custom header and makes the back key
	 * simply finish.
	 */
	private String iboxId = "", aid = "", title = "";
	private String adv = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift);
		AppUtils.initWindow(this, 0);
		activity = this;
		instance = this;
		// Any of these four extras is null when the intent lacks it, so each check below tests for
		// null as well as for empty.
		iboxId = getIntent().getStringExtra("iboxId");
		aid = getIntent().getStringExtra("aid");
		title = getIntent().getStringExtra("title");
		adv=getIntent().getStringExtra("adv");

		scrollView = (ScrollView) activity.findViewById(R.id.module_scrollview);
		// Opened with an iboxId: the header back button goes to KnowledgeActivityInfo with the
		// same aid and title, then finishes this activity.
		if(iboxId!=null && !iboxId.equals("")){
			headerLayout=(LinearLayout) findViewById(R.id.app_customheadertitle);
			headerLayout.setVisibility(View.VISIBLE); 
			headerLayout.findViewById(R.id.headerbackid)
			.setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View paramView)
						{  
							Intent intent=new Intent(activity,KnowledgeActivityInfo.class);
							intent.putExtra("aid", aid);
							intent.putExtra("title", title);
							startActivity(intent);
							finish();
						}
					});
		}
		// With an adv extra, the header back button only finishes. If iboxId is also set, this
		// listener replaces the one set above on the same view.
		if(adv!=null && !adv.equals("")){
			headerLayout=(LinearLayout) findViewById(R.id.app_customheadertitle);
			headerLayout.setVisibility(View.VISIBLE); 
			headerLayout.findViewById(R.id.headerbackid)
			.setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View paramView)
						{  
							finish();
						}
					});
		}
		// Without network, the error layout replaces the content and initViews is skipped, so
		// every view field stays null; onStop checks aboutTab for this case.
		if (!AppUtils.isNetworkAvailable(activity)) {
			setContentView(R.layout.error);
		} else {
			initViews();
			// This dialog stays up across ConfigLoadTask and the ConfigDetailTask it chains.
			loadingDialog = AppUtils.showLoading(activity);
			new ConfigLoadTask().execute("");
		}
		// Registered in both branches, matching the unconditional unregisterReceiver in onDestroy.
		registerUploadReceiver();
		
		fromPush = getIntent().getBooleanExtra("isPush", false);
		if(fromPush) {
			((LinearLayout)findViewById(R.id.invalid)).setVisibility(View.VISIBLE);
			PublicWidgets publicWidgets = new PublicWidgets(this);
			publicWidgets.init();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerUploadReceiver in onCreate; unregistering here keeps the receiver
		// from outliving the activity.
		unregisterReceiver(uploadReceiver);
	}

	/**
	 * Go back to the first tab when the activity stops.
	 * */
	@Override
	protected void onStop() {
		super.onStop();
		// aboutTab is null when onCreate took the no-network branch. performClick checks the about
		// button, which fires the group listener and shows the about layout.
		if(aboutTab!=null){
			aboutTab.performClick();
		}
	}

	/**
	 * Binds the views and their listeners.
	 */
	private void initViews() {
		ViewFlipper apply_viewFlipper = (ViewFlipper)this.findViewById(R.id.runanner);
		gridView = (GridView) this.findViewById(R.id.logoscontainer);
		tabGroup = (RadioGroup) this.findViewById(R.id.topTabGroup);
		
		aboutTab = (RadioButton)findViewById(R.id.about_tab);
		brandTab = (RadioButton)findViewById(R.id.brand_tab);
		applyTab = (RadioButton)findViewById(R.id.apply_tab);
		
		webView = (WebView)findViewById(R.id.paraview);
		brandLayout = (RelativeLayout)findViewById(R.id.brandlayout);
		applyLayout = (RelativeLayout)findViewById(R.id.applylayout);
		aboutLayout = (RelativeLayout)findViewById(R.id.aboutlayout);
		aboutText = (TextView)findViewById(R.id.baishi_text);
		moreButton = (ImageView)findViewById(R.id.more);
		brandButton = (ImageView)findViewById(R.id.get_brand);
		applyButton = (ImageView)findViewById(R.id.apply);
		bottomButton = (Button)findViewById(R.id.getbaishi);
		formLayout = (RelativeLayout)applyLayout.findViewById(R.id.apply_data_show_layout);
		emptyFormLayout = (RelativeLayout)applyLayout.findViewById(R.id.apply_befor_data_show_linear);
		editButton = (ImageView)formLayout.findViewById(R.id.edit);
		ImageView unusedImage = (ImageView)formLayout.findViewById(2131232489);
		photoView = (ImageView)formLayout.findViewById(R.id.uploaded_photo);
		nameEdit = (EditText)formLayout.findViewById(R.id.input_name);
		phoneEdit = (EditText)formLayout.findViewById(R.id.input_telphonenumber);
		addressEdit = (EditText)formLayout.findViewById(R.id.input_communication_address);
		statusText = (TextView)formLayout.findViewById(R.id.inputstatus);
		expectedDateText = (TextView)formLayout.findViewById(R.id.input_yuchan_text);
		// The progress bar overlays the uploaded photo while it loads, and the image-loader
		// callbacks hide it again.
		progressBar = (ProgressBar)activity.findViewById(R.id.loadingBar);
		
		// BrandAdapter shares this list, so appending a drawable and calling notifyDataSetChanged
		// is enough to update the grid.
		brandDrawables = new ArrayList<Drawable>();
		brandAdapter = new BrandAdapter(activity, brandDrawables);
		gridView.setAdapter(brandAdapter);
		bottomButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.openActivity(activity, GetIboxActivity.class);
			}
		});
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case shows one of the three layouts, hides the other two and scrolls the
				// page to the top. The brand and apply cases also load data, but only when the
				// network is up; otherwise they show a network-down tip.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.about_tab:
					aboutLayout.setVisibility(View.VISIBLE);
					brandLayout.setVisibility(View.GONE);
					applyLayout.setVisibility(View.GONE);
					scrollView.scrollTo(0, 0);
					break;
				case R.id.brand_tab:
					aboutLayout.setVisibility(View.GONE);
					brandLayout.setVisibility(View.VISIBLE);
					applyLayout.setVisibility(View.GONE);
					if(AppUtils.isNetworkAvailable(activity)) {
						// A new task runs on every selection of the brand tab, so the HTML is
						// fetched again on each visit.
						new AboutLoadTask().execute("");
					} else {
						AppUtils.showTip(activity, "亲，网络中断啦！");
					}
					scrollView.scrollTo(0, 0);
					break;
				case R.id.apply_tab:
					aboutLayout.setVisibility(View.GONE);
					brandLayout.setVisibility(View.GONE);
					applyLayout.setVisibility(View.VISIBLE);
					if(AppUtils.isNetworkAvailable(activity)) {
						checkLoginThenLoadOrder();
					} else {
						AppUtils.showTip(activity, "亲，网络中断啦！");
					}
					scrollView.scrollTo(0, 0);
					break;
				default:
					break;
				}
				
			}
		});
		
		// Starts OrderDetailTask and opens GetMoreOppActivity at the same time; the task's result
		// fills this activity's apply form behind the new screen.
		moreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new OrderDetailTask().execute("");
				AppUtils.openActivity(GiftActivity.this, GetMoreOppActivity.class);
			}
		});
		brandButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through brandTab so the group listener does the switching and loading, the
				// same as tapping the tab.
				brandTab.performClick();
				
			}
		});
		applyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With network and a login, SubmitTask first checks whether this user already
				// applied; without a login, the login screen opens instead.
				if (AppUtils.isNetworkAvailable(activity)) {
					if (AppUtils.isLoggedIn(activity)) {
						new SubmitTask().execute("");
					} else {
						AppUtils.openActivity(activity, UserLoginActivity.class);
					}
				} else {
					AppUtils.showTip(activity, "亲，网络中断啦！");
				}
			}
		});
		
	}

	/**
	 * A session counts as missing when sid is "none" or uid is empty. In that case login starts
	 * for result, and two seconds later the handler selects the about tab whether or not login has
	 * finished. Otherwise the saved application loads.
	 */
	private void checkLoginThenLoadOrder() {
		PrefsStore prefs = new PrefsStore(activity);
		if (prefs.getString("sid").equals("none")
				|| prefs.getString("uid").equals("")) {
			Intent intent = new Intent(activity, UserLoginActivity.class);
			intent.putExtra("SHENQING", "SHENGQING");
			activity.startActivityForResult(intent, requestLogin);
			handler.sendEmptyMessageDelayed(requestLogin, 2000);

		} else {
			new OrderDetailTask().execute("");
		}
		
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread; it
	 * acts only on the requestLogin code.
	 */
	Handler handler = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) { 
        	if (msg.what == requestLogin) {
        		aboutTab.performClick();
        	}
        }
	};
	/**
	 * Sets up the adapter over userItems, then appends one UserItem per index of userNames.
	 * userTexts has the same length because ConfigLoadTask sizes both from one array; a userlist
	 * of 3 entries gives 3 rows.
	 */
	private void fillUserList() {
		userListView = (ListView)findViewById(R.id.indiviuallist);
		userListAdapter = new UserListAdapter(userItems, this);
		userListView.setAdapter(userListAdapter);
		for (int i = 0; i < userNames.length; i++) {
			UserItem item = new UserItem(userNames[i], userTexts[i]);
			userItems.add(item);
		}
		userListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Shows the upload progress when the upload broadcast arrives.
	 */
	class UploadReceiver extends BroadcastReceiver {

		/**
		 * Acts only when the "msg" extra equals "uploadpackage". It shows the spinner and photo
		 * view, then posts a single delayed Runnable that reruns OrderDetailTask two seconds
		 * later, so the newly uploaded photo is fetched through the form reload.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String msg=bundle.getString("msg");
			if(msg.equals("uploadpackage")) {
				progressBar.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.VISIBLE);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					int toggle = 1;
					@Override
					public void run() {
						if(toggle == 1) {
							new OrderDetailTask().execute("");
							toggle = 0;
						} else {
							toggle = 1;
						}
					}
				}, 2000);
			}	
		}
	}
	/**
	 * Listens for one custom action string; senders must broadcast that exact action with a "msg"
	 * extra.
	 */
	public void registerUploadReceiver() {
		uploadReceiver = new UploadReceiver();
		IntentFilter uploadFilter = new IntentFilter();
		uploadFilter.addAction("cn.taldabex.music");
		registerReceiver(uploadReceiver, uploadFilter);
	}

	/**
	 * Posts the session fields to "iBoxGetDetailByUid" to learn whether the user already has an
	 * application, and decides whether to open the application form.
	 */
	private class SubmitTask extends AsyncTask<String, Void, String> {

		JSONObject response;
		private LoadingDialog dialog;
		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity params1 = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			PrefsStore prefs = new PrefsStore(activity);
			try {
				params1.addPart("userid", new StringBody(prefs
						.getString("uid"), Charset.forName("UTF-8")));
				params1.addPart("sid", new StringBody(prefs
						.getString("sid"), Charset.forName("UTF-8")));
				params1.addPart("code", new StringBody(prefs
						.getString("code"), Charset.forName("UTF-8")));
				params1.addPart("btime", new StringBody(prefs
						.getString("btime"), Charset.forName("UTF-8")));
				params1.addPart("sid", new StringBody(prefs
						.getString("sid"), Charset.forName("UTF-8")));
				// Any caught exception leaves response null, which onPostExecute treats as a
				// silent failure after closing its dialog.
				response = apiClient.post("iBoxGetDetailByUid", params1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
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
		protected void onPreExecute() {
			dialog = AppUtils.showLoading(activity);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissLoading(activity, dialog);
			if (response == null) {
				return;
			}
			
			JSONObject info = response.optJSONObject("info");
			// No "info" object means no application exists, so the application form opens.
			// Otherwise the apply tab is checked and a message says the user has already applied
			// and cannot apply again.
			if (info == null) {
				AppUtils.openActivity(GiftActivity.this,
						GetIboxActivity.class);
			} else {
				applyTab.setChecked(true);
				AppUtils.showMessage(activity, "您已申请过活动，无法再次申请");
			}
		}

	}


	/**
	 * Fetches "iBoxConfigDetail" with an empty multipart body and renders info.sHTML in the
	 * WebView, replacing configInfo with this info object on the way.
	 */
	private class AboutLoadTask extends AsyncTask<String, Void, String> {
		private LoadingDialog dialog;

		JSONObject response;
		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity params1 = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			try {
				response = apiClient.post("iBoxConfigDetail", params1);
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
		protected void onPreExecute() {
			dialog = AppUtils.showLoading(activity);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissLoading(activity, dialog);
			if (response == null) {
				return;
			}
			try {
				configInfo = response.getJSONObject("info");
				// The HTML is loaded as data with about:blank as base URL and utf-8 encoding. A
				// missing "info" or "sHTML" key only logs the exception, leaving the WebView as it
				// was.
				webView.loadDataWithBaseURL("about:blank", configInfo.getString("sHTML"), "text/html", "utf-8",null);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the same request as AboutLoadTask but only stores the info object in detailInfo,
	 * rendering nothing. It runs solely as the second step after ConfigLoadTask.
	 */
	private class ConfigDetailTask extends AsyncTask<String, Void, String> {

		JSONObject response;
		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity params1 = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			try {
				response = apiClient.post("iBoxConfigDetail", params1);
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This dismisses the loading dialog opened in onCreate. That dialog closes at the end of
			// the chain ConfigLoadTask → ConfigDetailTask, or earlier if ConfigLoadTask fails.
			AppUtils.dismissLoading(activity, loadingDialog);
			if (response == null) {
				return;
			}
			try {
				detailInfo = response.getJSONObject("info");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * First step of the startup chain: posts "iBoxConfig" and fills the user list, the about text
	 * and the brand grid.
	 */
	private class ConfigLoadTask extends AsyncTask<String, Void, String> {

		JSONObject response;
		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity params1 = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			try {
				response = apiClient.post("iBoxConfig", params1);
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure this task closes the shared dialog itself, because ConfigDetailTask will
			// not be started.
			if (response == null) {
				AppUtils.dismissLoading(activity, loadingDialog);
				return;
			}
			try {
				// Expected shape: info.userlist[] with username and text, info.about.text, and
				// info.brand[] with name and picurl. Any missing key throws JSONException; the
				// catch then skips the remaining steps, ConfigDetailTask included, and closes the
				// dialog.
				configInfo = response.getJSONObject("info");

				JSONArray jsonArray = configInfo.getJSONArray("userlist");
				userNames = new String[jsonArray.length()];
				userTexts = new String[jsonArray.length()];

				for (int i = 0 ; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					userNames[i] = object.getString("username");
					userTexts[i] = object.getString("text");
				} 
				// Runs before the about and brand parsing, so the user list still shows if a later
				// key is missing.
				fillUserList();
				JSONObject aboutObject = configInfo.getJSONObject("about");
				// The two leading tab characters indent the first line of the about text.
				aboutText.setText("\t\t" + aboutObject.getString("text"));
				
				JSONArray brandArray = configInfo.getJSONArray("brand");
				brandPicUrls = new String[brandArray.length()];
				brandNames = new String[brandArray.length()];
				for (int i = 0; i < brandArray.length(); i++) {
					JSONObject object = brandArray.getJSONObject(i);
					brandNames[i] = object.getString("name");
					brandPicUrls[i] = object.getString("picurl");
					// Each logo loads into a new ImageView that is never added to a layout. On
					// completion its drawable is copied into brandDrawables and the grid
					// refreshes. Failed or cancelled loads add nothing, so the grid can have fewer
					// cells than brandNames.
					final ImageView imageView = new ImageView(activity);
					ImageLoader imageLoader = ImageLoader.getInstance();
					MusicApplication app = (MusicApplication)activity.getApplicationContext();
					DisplayImageOptions options = MusicApplication.getImageOptions();
					imageLoader.displayImage(object.getString("picurl")
							, imageView, options, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									Drawable brand = imageView.getDrawable();
									brandDrawables.add(brand);
									brandAdapter.notifyDataSetChanged();
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
					
							});
				}
				
				// Started only after every key above parsed, so the loading dialog stays up until
				// this second request returns.
				new ConfigDetailTask().execute("");
				
			} catch (JSONException e1) {
				e1.printStackTrace();
				AppUtils.dismissLoading(activity, loadingDialog);
			}
		}
	}
	/**
	 * Posts uid, sid, code and btime to "iBoxGetDetailByUid". It shows either the filled,
	 * read-only application form or the empty-form layout on the apply tab.
	 */
	private class OrderDetailTask extends AsyncTask<String, Void, String> {
		JSONObject response;
		private LoadingDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity params1 = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			PrefsStore prefs = new PrefsStore(activity);
			try {
				params1.addPart("userid", new StringBody(prefs
						.getString("uid")));
				// Records in the activity's userId field the uid this request was sent with.
				userId = prefs.getString("uid");
				params1.addPart("sid", new StringBody(prefs
						.getString("sid")));
				params1.addPart("code", new StringBody(prefs
						.getString("code")));
				params1.addPart("btime", new StringBody(prefs
						.getString("btime")));
				response = apiClient.post("iBoxGetDetailByUid", params1);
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
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = AppUtils.showLoading(activity);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissLoading(activity, dialog);
			if (response == null) {
				return;
			}
			try {
				// A non-zero "error" shows the server's msg and switches to the empty-form layout
				// before any form field is touched.
				if (response.getInt("error") != 0) {
					AppUtils.showMessage(activity, response.getString("msg"));
					formLayout.setVisibility(View.GONE);
					emptyFormLayout.setVisibility(View.VISIBLE);
					return;
				}
				try {
					// getJSONObject throws when "info" is missing or not an object; the catch
					// turns that into null, which selects the empty-form branch below.
					orderInfo = response.getJSONObject("info");

				} catch (Exception e) {
					e.printStackTrace();
					orderInfo = null;
				}
				
				if (orderInfo == null || orderInfo.equals("")) {
					formLayout.setVisibility(View.GONE);
					emptyFormLayout.setVisibility(View.VISIBLE);
				} else {
					// Reads the same "info" object again; it is the one already held in orderInfo.
					JSONObject infoObject = response.getJSONObject("info");

					formLayout.setVisibility(View.VISIBLE);
					emptyFormLayout.setVisibility(View.GONE);
					nameEdit.setText(infoObject.getString("f_name"));
					phoneEdit.setText(infoObject.getString("f_phone"));
					// createDatabase must run before openDatabase. An IOException from it becomes
					// an Error that nothing in this method catches.
					AreaDatabase areaDb = new AreaDatabase(activity);
					try {

						areaDb.createDatabase();

					} catch (IOException ioe) {
						throw new Error("Unable to create database");
					}
					SQLiteDatabase cityDatabase = null;
					try{
						cityDatabase = areaDb.openDatabase();
					}catch(SQLException sqle)
					{
						throw sqle;
					}
					try {
						String provinceName = "";
						String cityName = "";
						String allAddress = "";
						
						// Resolves the province id and then the city id to their descriptions,
						// each followed by a space. For example, descriptions "A" and "B" with
						// address "Road 1" give "A B Road 1". A failed lookup is caught below and
						// leaves the address field unchanged.
						Cursor districtCursor = cityDatabase.rawQuery ("select f_id,f_description from em_territory where f_id = ?", new String[] { infoObject.optString("f_province") });
						districtCursor.moveToFirst();
						provinceName = districtCursor.getString(districtCursor.getColumnIndex("f_description"))+" ";
						districtCursor.close();
						
						Cursor districtCursor2 = cityDatabase.rawQuery ("select f_id,f_description from em_territory where f_id = ?", new String[] { infoObject.optString("f_city") });

						districtCursor2.moveToFirst();
						cityName = districtCursor2.getString(districtCursor2.getColumnIndex("f_description"))+" ";
						districtCursor2.close();
						allAddress = provinceName + cityName + infoObject.optString("f_address");
						addressEdit.setText(allAddress);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Closed once both lookups finish; the remaining fields come straight from the
					// JSON.
					cityDatabase.close();
					statusText.setText(infoObject.getString("f_status"));
					expectedDateText.setText(infoObject.getString("f_yuchanqi"));
					
					// These are the raw ids and address, not the resolved names, so the edit form
					// reopens with the values the server stored.
					picSubType = infoObject.getString("f_imgtype");
					name = infoObject.getString("f_name");
					tel = infoObject.getString("f_phone");
					address = infoObject.getString("f_address");
					province = infoObject.getString("f_province");
					city = infoObject.getString("f_city");
					
					String picUrl = infoObject.optString("picurl");
					// optString returns an empty string when "picurl" is missing, so the length
					// check alone skips the photo. Once shown, the spinner stays until one of the
					// callbacks hides it.
					if (picUrl != null && picUrl.length() > 0) {
						progressBar.setVisibility(View.VISIBLE);
						ImageLoader imageLoader = ImageLoader.getInstance();
						MusicApplication app = (MusicApplication)activity.getApplicationContext();
						DisplayImageOptions options = MusicApplication.getImageOptions();
						imageLoader.displayImage(picUrl, photoView, options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// Failure and cancel hide both the spinner and the photo; only a
								// completed load keeps the photo visible.
								if(progressBar != null) {
									progressBar.setVisibility(View.GONE);
									photoView.setVisibility(View.GONE);
								}
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								if(progressBar != null) {
									progressBar.setVisibility(View.GONE);
									photoView.setVisibility(View.VISIBLE);
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if(progressBar != null) {
									progressBar.setVisibility(View.GONE);
									photoView.setVisibility(View.GONE);
								}
							}
						});
					}
					// The fields are made read-only; changes go through GetIboxActivity, reached
					// by the edit button.
					EditText[] editTexts = {nameEdit,phoneEdit, addressEdit};
					disableEditing(editTexts);
					// The listener reads name, tel, province, city, address and picSubType when
					// clicked, so it sends the most recently loaded values. After starting the
					// form, it selects the about tab.
					editButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, GetIboxActivity.class);
							intent.putExtra("UPDATEINFO", "INFO");
							intent.putExtra("NAME", name);
							intent.putExtra("TEL", tel);
							intent.putExtra("province", province);
							intent.putExtra("city", city);
							intent.putExtra("ADD", address);
							intent.putExtra("picSubType", picSubType);
							activity.startActivity(intent);
							aboutTab.performClick();
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		/**
		 * Clearing both focus flags stops the keyboard from opening while the text stays visible.
		 */
		private void disableEditing(EditText[] editTexts) {
            for (EditText editText : editTexts) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
		}
	}
	@Override
	public void onBackPressed() {
		// With an adv or iboxId extra, or when opened from a push, back finishes directly.
		// Otherwise a dialog offers three choices: go to the home screen and leave the app
		// running, cancel, or quit.
		if((adv!=null && !adv.equals("")) ||
		   (iboxId!=null && !iboxId.equals("")) ){
			finish();
		}else{
			if(fromPush) {
				finish();
			} else {
				new AlertDialog.Builder(this)
				.setMessage("是否退出")
				.setPositiveButton("最小化", new DialogInterface.OnClickListener(){
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent= new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setNeutralButton("退出", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The null check covers the case where the music service is not running.
						// After stopping it, System.exit(0) ends the whole process, not just this
						// activity.
						if(MusicService.instance!=null){
							MusicService.instance.stopSelf();
						}
						System.exit(0);
					}
				}).show();
			}
		}
	}
	
}
